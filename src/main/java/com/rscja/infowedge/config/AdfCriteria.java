/*
 * Holds the matching conditions of an advanced formatting rule: a check string with a position and
 * length, and either all decoders or a listed set of decoder ids. A fresh instance has an empty
 * check, zero position and length, allDecoders set and an empty decoder list.
 */
package com.rscja.infowedge.config;

import java.util.ArrayList;
import java.util.List;

public class AdfCriteria {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    String check;
    int pos;
    int length;
    boolean allDecoders;
    List<Integer> decoders;
    public AdfCriteria(){
        this.check = "";
        this.pos = 0;
        this.length = 0;
        this.allDecoders = true;
        this.decoders = new ArrayList<>();
    }

    public void setAllDecoders(boolean allDecoders) {
        this.allDecoders = allDecoders;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setDecoders(List<Integer> decoders) {
        this.decoders = decoders;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String toString() {
        return "AdfCriteria(check=" + this.getCheck() + ", pos=" + this.getPos() + ", length=" + this.getLength() + ", allDecoders=" + this.isAllDecoders() + ", decoders=" + this.getDecoders() + ")";
    }

    public String getCheck() {
        return this.check;
    }

    public int getPos() {
        return this.pos;
    }

    public int getLength() {
        return this.length;
    }

    public boolean isAllDecoders() {
        return this.allDecoders;
    }

    public List<Integer> getDecoders() {
        return this.decoders;
    }
}
