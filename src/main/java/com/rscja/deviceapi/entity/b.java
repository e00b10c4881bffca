package com.rscja.deviceapi.entity;

/**
 * A tag found by the radar location (RadarLocationController), under the short names it calls: the tag's bank data
 * {@link #b()}, its signal value {@link #d()} and the heading {@link #a()} where it was strongest; built by {@link a}.
 */
public class b {
    private String tag;
    private int angle;
    private int value;
    /**
     * bank is set only by the builder and appears only in toString, with no getter.
     */
    private int bank;

    public String b() {
        return tag;
    }

    public int d() {
        return value;
    }

    /**
     * b(int) replaces the signal value and a(int) the heading, after the entity is built.
     */
    public void b(int value) {
        this.value = value;
    }

    public int a() {
        return angle;
    }

    public void a(int angle) {
        this.angle = angle;
    }

    @Override
    public String toString() {
        return "RadarLocationEntity{tag=" + tag + ", value=" + value + ", angle=" + angle + ", bank=" + bank + "}";
    }

    /** Builder: tag, angle, value, bank, then {@link #a()} builds. */
    public static class a {
        /**
         * The builder fills one entity, and a() returns that same object. Builder calls made after
         * a() change an entity already handed out.
         */
        private final b entity = new b();

        public a a(String tag) {
            entity.tag = tag;
            return this;
        }

        public a a(int angle) {
            entity.angle = angle;
            return this;
        }

        public a c(int value) {
            entity.value = value;
            return this;
        }

        public a b(int bank) {
            entity.bank = bank;
            return this;
        }

        public b a() {
            return entity;
        }
    }
}
