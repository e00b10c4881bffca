package com.rscja.infowedge.utils;

import android.content.Context;

import com.rscja.infowedge.R;

import java.util.Arrays;

public class RuleActionUtils {

    /**
     *Get the action name for an action type
     *@param context
     *@param type
     *@return action name, or empty if unknown
     */
    public static String getActionStr(Context context, int type) {

        // The two arrays are parallel: entry i of adf_rule_action_index is the type of action name
        // i in adf_rule_action.
        String[] configArray1 = context.getResources().getStringArray(R.array.adf_rule_action_index);
        String[] configArray2 = context.getResources().getStringArray(R.array.adf_rule_action);

        int index = Arrays.asList(configArray1).indexOf(String.valueOf(type));
        // The bounds check also covers arrays of different lengths.
        return (index >= 0 && index < configArray2.length) ? configArray2[index] : "";
    }

    /**
     *Get action type name corresponds to the
     *@param context
     *@param actionName
     *@return action type, or -1 if unknown
     */
    public static int getActionType(Context context, String actionName) {

        String[] configArray1 = context.getResources().getStringArray(R.array.adf_rule_action_index);
        String[] configArray2 = context.getResources().getStringArray(R.array.adf_rule_action);

        int index = Arrays.asList(configArray2).indexOf(String.valueOf(actionName));
        return (index >= 0 && index < configArray1.length) ? IntegerUtils.parseInt(configArray1[index]) : -1;
    }

    /**
     *Can be transcoded into characters hexadecimal data fields
     * @param data data
     * @return Alternative Data Content
     */
    public static String updateHexCharToString(String data) {

        int startIndex = 0;

        // Each "\xHH" is replaced by the character with hex code HH, for example "a\x41" gives
        // "aA". A "\x" in the last three characters has no full pair after it and ends the loop.
        while ((startIndex = data.indexOf("\\x")) >= 0 && startIndex <= data.length() - 4) {

            try {
                String CharHead = data.substring(startIndex + 2, startIndex + 4);
                char unicodeChar = (char) IntegerUtils.parseInt(CharHead, 0, 16);

                // replace swaps every copy of this escape at once, so "\x41\x41" becomes "AA" in
                // one pass.
                data = data.replace(data.substring(startIndex, startIndex + 4), String.valueOf(unicodeChar));

            } catch (NumberFormatException e) {
                e.printStackTrace();
                break;
            }
        }

        return data;
    }
}
