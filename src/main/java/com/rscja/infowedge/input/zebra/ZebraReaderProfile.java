/*
 * Keeps a Zebra reader's parameter settings as a list of number/value pairs, starting with one
 * entry from the constructor, and offers lookup, update and removal by number. Updates and
 * removals call the inherited mParamListener, so a listener can react to each actual change.
 */
package com.rscja.infowedge.input.zebra;

import com.rscja.infowedge.config.Reader;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

public class ZebraReaderProfile extends Reader {

    private List<ZebraParam> param_list;

    public void setParam_list(List<ZebraParam> param_list) {
        this.param_list = param_list;
    }

    @Override
    public String toString() {
        return "ZebraReaderProfile(param_list=" + this.getParam_list() + ")";
    }

    public List<ZebraParam> getParam_list() {
        return this.param_list;
    }

    @AllArgsConstructor
    @Getter
    @Setter
    @ToString
    public static class ZebraParam {
        private int num;
        private int val;
    }

    public ZebraReaderProfile() {
        super();
        type = "com.rscja.infowedge.input.zebra.ZebraReaderProfile";
        param_list = new ArrayList<>();


        param_list.add(new ZebraParam(136, 30));  // 默认添加的参数

    }

    /**
     * Removes only the first entry with this number and notifies; an absent number does nothing
     * and fires no callback.
     */
    public void removeParam(int num) {
        for (ZebraParam ele : param_list) {
            if (ele.num == num) {
                param_list.remove(ele);
                mParamListener.onReaderParamChanged();
                return;  // 因为循环中删除了元素，所以必须立即返回，否则要重新循环
            }
        }
    }

    /**
     * Updates the first entry with this number, but notifies only if the value really differs;
     * with no match it appends a new pair and notifies. E.g. setParamValue(136, 30) on a fresh
     * profile changes nothing and fires no callback.
     */
    public void setParamValue(int num, int val) {
        for (ZebraParam ele : param_list) {
            if (ele.num == num) {
                if (ele.val != val) {
                    ele.val = val;
                    mParamListener.onReaderParamChanged();
                }
                return;
            }
        }
        param_list.add(new ZebraParam(num, val));
        mParamListener.onReaderParamChanged();
    }

    /**
     * Returns the first match's value; -1 is the "not set" sentinel, so callers must substitute
     * the parameter's default themselves, as refreshPreferences does.
     */
    public int getParamValue(int num) {
        for (ZebraParam ele : param_list) {
            if (ele.num == num) {
                return ele.val;
            }
        }
        return -1;  // -1表示无效, 表示读取该参数的默认值
    }
}
