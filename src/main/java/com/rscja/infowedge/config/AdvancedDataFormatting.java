/*
 * Holds the advanced formatting switch and the ordered rule list that a profile carries.
 */
package com.rscja.infowedge.config;

import java.util.ArrayList;
import java.util.List;

public class AdvancedDataFormatting {
    private boolean enable;
    private List<AdfRule> rules;

    /**
     * Starts disabled but already holds one default rule, so the list is non-empty until setRules
     * replaces it.
     */
    public AdvancedDataFormatting() {
        this.enable = false;
        this.rules = new ArrayList<>();
        this.rules.add(new AdfRule());
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setRules(List<AdfRule> rules) {
        this.rules = rules;
    }

    public String toString() {
        return "AdvancedDataFormatting(enable=" + this.isEnable() + ", rules=" + this.getRules() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public List<AdfRule> getRules() {
        return this.rules;
    }
}
