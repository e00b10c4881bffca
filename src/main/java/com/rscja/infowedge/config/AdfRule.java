/*
 * Groups a rule's name, its enable flag, its matching criteria and its ordered action list for
 * advanced data formatting.
 */
package com.rscja.infowedge.config;

import java.util.ArrayList;
import java.util.List;

public class AdfRule {
    private boolean enable;
    private String name;
    private AdfCriteria criteria;
    private List<AdfAction> actions;

    /**
     * A new rule starts disabled and named "Rule0". It has default criteria and a single action
     * from the AdfAction no-argument constructor, which is SEND_REMAINING with no parameters.
     */
    public AdfRule() {
        this.enable = false;
        this.name = "Rule0";
        this.criteria = new AdfCriteria();
        this.actions = new ArrayList<>();
        this.actions.add(new AdfAction());
    }

    /**
     * Stores the list reference as given, so the caller and this rule then share one list.
     */
    public void setActions(List<AdfAction> actions) {
        this.actions = actions;
    }

    public void setCriteria(AdfCriteria criteria) {
        this.criteria = criteria;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return "AdfRule(enable=" + this.isEnable() +
                ", name=" + this.getName() +
                ", criteria=" + this.getCriteria() +
                ", actions=" + this.getActions() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public String getName() {
        return this.name;
    }

    public AdfCriteria getCriteria() {
        return this.criteria;
    }

    public List<AdfAction> getActions() {
        return this.actions;
    }
}
