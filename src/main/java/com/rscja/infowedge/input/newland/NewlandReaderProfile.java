/*
 * Holds a Newland reader's parameter overrides as a list of key/value pairs, with keys of the form
 * codeName$attributeName and int values. Lookups are linear scans by key, and getParamValue
 * returns -1 when no entry exists, which callers treat as "use the default". setParamValue adds or
 * updates an entry and removeParam deletes one. Each notifies mParamListener only when the list
 * actually changes.
 */
package com.rscja.infowedge.input.newland;

import com.rscja.infowedge.config.Reader;

import java.util.ArrayList;
import java.util.List;

public class NewlandReaderProfile extends Reader {
    private List<NewlandParam> param_list;

    public NewlandReaderProfile() {
        // The type string names this class, identifying which Reader subclass a profile holds.
        type = "com.rscja.infowedge.input.newland.NewlandReaderProfile";
        param_list = new ArrayList<>();
    }

    public void removeParam(String key) {
        for (NewlandParam param : param_list) {
            if (param.key.equals(key)) {
                // break follows the removal at once, so the for-each iterator is never advanced
                // after the list changed and no ConcurrentModificationException occurs.
                param_list.remove(param);
                mParamListener.onReaderParamChanged();
                break;
            }
        }
    }

    public void setParamValue(String key, int value) {
        for (NewlandParam param : param_list) {
            if (param.key.equals(key)) {
                // Writing the value already stored is silent; only a real change notifies the
                // listener.
                if (param.value != value) {
                    param.value = value;
                    mParamListener.onReaderParamChanged();
                }
                return;
            }
        }
        // A key not yet present is appended, so each key appears at most once when entries are
        // added only through this method.
        param_list.add(new NewlandParam(key, value));
        mParamListener.onReaderParamChanged();
    }

    public int getParamValue(String key) {
        for (NewlandParam param : param_list) {
            if (param.key.equals(key)) {
                return param.value;
            }
        }
        // A stored value of -1 cannot be told apart from a missing entry.
        return -1;
    }

    @Override
    public String toString() {
        return "NewlandReaderProfile(param_list=" + this.getParam_list() + ")";
    }

    public List<NewlandParam> getParam_list() {
        return this.param_list;
    }

    public void setParam_list(List<NewlandParam> param_list) {
        this.param_list = param_list;
    }

    public static class NewlandParam {
        private String key;
        private int value;

        public NewlandParam(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getValue() {
            return this.value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "NewlandReaderProfile.NewlandParam(key=" + this.getKey() + ", value=" + this.getValue() + ")";
        }
    }
}
