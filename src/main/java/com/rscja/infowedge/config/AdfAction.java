/*
 * Models one step of an advanced formatting rule as an integer type code plus an ordered list of
 * string parameters. The int constructor fills in default parameters according to the code. The
 * string constructor parses the code first and then does the same. The no-argument constructor
 * yields an action with an empty list. Numeric parameters are kept as strings, so a default skip
 * count is the text "1", not a number.
 */
package com.rscja.infowedge.config;

import com.rscja.infowedge.utils.IntegerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An advanced data formatting action: a type code and its string parameters.
 */
public class AdfAction {
    /**
     * Type codes fall in three bands with gaps between them: 0 to 4 for the skip and move actions,
     * 20 to 22 for the remove and replace actions, and 40 to 45 for the send actions.
     */
    public static final int SKIP_AHEAD       = 0;
    public static final int SKIP_BACK        = 1;
    public static final int SKIP_TO_START    = 2;
    public static final int MOVE_TO          = 3;
    public static final int MOVE_PAST        = 4;
    public static final int REMOVE_ALL_SPACES= 20;
    public static final int REPLACE_STRING   = 21;
    public static final int REMOVE_CHARACTERS= 22;
    public static final int SEND_NEXT        = 40;
    public static final int SEND_REMAINING   = 41;
    public static final int SEND_UP_TO       = 42;
    public static final int SEND_PAUSE       = 43;
    public static final int SEND_STRING      = 44;
    public static final int SEND_CHAR        = 45;
    private int    type;
    private List<String> params;

    /**
     * Same content as new AdfAction(SEND_REMAINING), because that code gets no default parameters
     * and the list starts empty.
     */
    public AdfAction() {
        this.type = SEND_REMAINING;
        this.params = new ArrayList<String>();
    }

    /**
     * Parses the text as the type code through IntegerUtils.parseInt, then applies the same
     * defaults as the int constructor.
     */
    public AdfAction(String s) {
        this(IntegerUtils.parseInt(s));
    }

    public AdfAction(int type) {
        this.type = type;
        this.params      = new ArrayList<String>();
        // Default parameters for the given action type
        switch (type) {
            case SKIP_AHEAD:    // 00
            case SKIP_BACK:     // 01
                this.params.add("1");
                break;
            case MOVE_TO:       // 03
            case MOVE_PAST:     // 04
                this.params.add("");
                break;
            case SEND_NEXT:     // 40
                this.params.add("0");
                break;
            case SEND_STRING:   // 44
            case SEND_UP_TO:    // 42
                this.params.add("");
                break;
            case SEND_PAUSE:    // 43
                this.params.add("50");
                this.params.add("32");
                break;
            case SEND_CHAR:     // 45 - Space
                this.params.add("32");
                break;
        }
        // This second switch adds the multi-parameter defaults. Its cases do not overlap the first
        // switch, so at most one of the two adds anything. Codes in neither switch, such as
        // SKIP_TO_START, REMOVE_ALL_SPACES, SEND_REMAINING or an unknown value, keep an empty
        // list.
        switch (type) {
            case REPLACE_STRING:
                this.params.add("");
                this.params.add("");
                break;
            case REMOVE_CHARACTERS:
                this.params.add("0");
                this.params.add("0");
                this.params.add("0");
                break;
        }

    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this action.
     */
    public void setParams(List<String> params) {
        this.params = params;
    }

    /**
     * Changes only the code; the parameter list keeps whatever defaults the previous type set up.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return "AdfAction(type=" + this.getType() + ", params=" + this.getParams() + ")";
    }

    public int getType() {
        return this.type;
    }

    public List<String> getParams() {
        return this.params;
    }
}
