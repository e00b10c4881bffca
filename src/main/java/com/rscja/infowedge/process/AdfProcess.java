/*
 * Rewrites the decoded text by the active profile's advanced data formatting rules before output.
 * processData picks the first enabled rule whose criteria match the code's length, a check string
 * at a position and the symbology. It builds one action object per configured action and runs them
 * in order against a shared AdfContext. Actions move a cursor over the source text, edit the
 * source, or send pieces to the result. The result text replaces "code_string", and the chunk list
 * with pause markers becomes "output_array" for KeystrokeOutput.
 */
package com.rscja.infowedge.process;

import android.content.Context;

import com.rscja.infowedge.config.AdfAction;
import com.rscja.infowedge.config.AdfCriteria;
import com.rscja.infowedge.config.AdfRule;
import com.rscja.infowedge.config.AdvancedDataFormatting;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.RuleActionUtils;
import com.rscja.infowedge.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdfProcess implements IProcess {

    private final static String TAG = "AdfProcess";
    /**
     * Prefix of a pause chunk, followed by the pause in milliseconds. Any chunk starting with it
     * is treated as a pause both here and in KeystrokeOutput.
     */
    public final static String ACTION_PAUSE = "pAuSe";

    /**
     * Each action reads and updates the AdfContext in place; every implementation here returns 0,
     * and processData ignores the value.
     */
    private interface AdfActionProcess {
        /**
         * process the code with an Action
         * @param ctx AdfContext include source code, target code, output array
         * @return 0: process succeed
         */
        public int process(AdfContext ctx);
    }

    /**
     * State shared by one rule's actions: the source text they edit, the cursor into it, the
     * result text built so far, and the chunk list. The send actions take substrings from the
     * cursor, so actions that move it or shorten the source keep it within the source length.
     */
    private class AdfContext {
        public String codeSrc;
        public String codeDest;
        public int cursor;
        public List<String> outputArray;

        public AdfContext(String code) {
            this.codeSrc = code;
            this.codeDest = "";
            this.cursor = 0;
            this.outputArray = new ArrayList<String>();
        }

        /**
         * Merges consecutive text chunks and starts a new entry for each pause and for the text
         * after it. Example: send "ABC", send "-", pause 500, send "DEF" gives ["ABC-",
         * "pAuSe500", "DEF"].
         */
        public void AddToOutputArray(String code) {
            int size = this.outputArray.size();
            if(!code.startsWith(AdfProcess.ACTION_PAUSE) &&
                size != 0 && !this.outputArray.get(size - 1).startsWith(AdfProcess.ACTION_PAUSE)) {
                //If the last element in the array is not a pause, keep adding
                this.outputArray.set(size -1, this.outputArray.get(size - 1) + code);
            } else {
                //If pause is encountered, add an element
                this.outputArray.add(code);
            }
        }
    }

    private class AdfActionBuilder {
        /**
         * Maps an action type code to its implementation, reading parameters as strings from the
         * action's list. Numbers go through IntegerUtils.parseInt and texts through
         * StringUtils.unescapeJava. Types 0 to 4 move the cursor, 20 to 22 edit the source, and 40
         * to 45 send output; other codes return null.
         */
        public AdfActionProcess build(AdfAction action) {

            switch (action.getType()) {
                case 0:
                    return new AdfActionSkipAhead(IntegerUtils.parseInt((String) action.getParams().get(0)));

                case 1:
                    return new AdfActionSkipBack(IntegerUtils.parseInt((String) action.getParams().get(0)));

                case 2:
                    return new AdfActionSkipToStart();

                case 3:
                    return new AdfActionMoveTo(StringUtils.unescapeJava((String) action.getParams().get(0)));

                case 4:
                    return new AdfActionMovePast(StringUtils.unescapeJava((String) action.getParams().get(0)));

                case 20:
                    return new AdfActionRemoveAllSpaces();

                case 21:
                    return new AdfActionReplaceString(StringUtils.unescapeJava((String) action.getParams().get(0)),
                            StringUtils.unescapeJava((String) action.getParams().get(1)));

                case 22:
                    return new AdfActionRemoveCharacters(IntegerUtils.parseInt((String) action.getParams().get(0)),
                            IntegerUtils.parseInt((String) action.getParams().get(1)),
                            IntegerUtils.parseInt((String) action.getParams().get(2)));

                case 40:
                    return new AdfActionSendNext(IntegerUtils.parseInt((String) action.getParams().get(0)));

                case 41:
                    return new AdfActionSendRemaining();

                case 42:
                    return new AdfActionSendUpTo(StringUtils.unescapeJava((String) action.getParams().get(0)));

                case 43:
                    return new AdfActionSendPause(IntegerUtils.parseInt((String) action.getParams().get(0)));

                case 44:
                    return new AdfActionSendString(StringUtils.unescapeJava((String) action.getParams().get(0)));

                case 45:
                    return new AdfActionSendChar(IntegerUtils.parseInt((String) action.getParams().get(0)));
            }

            return null;
        }
    }

    private class AdfActionSkipAhead implements AdfActionProcess {

        private int skipCount;

        public AdfActionSkipAhead(int value) {
            this.skipCount = value;
        }

        @Override
        public int process(AdfContext ctx) {

            // Moves forward but stops at the end; for example, cursor 4 plus 5 on a 6-character
            // code gives 6.
            ctx.cursor += skipCount;
            if(ctx.cursor > ctx.codeSrc.length()) {
                ctx.cursor = ctx.codeSrc.length();
            }

            Logs.d(TAG, "SkipAhead, count=" + skipCount + ", cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSkipBack implements AdfActionProcess {

        private int skipCount;

        public AdfActionSkipBack(int value) {
            this.skipCount = value;
        }

        @Override
        public int process(AdfContext ctx) {

            // Moves back but stops at 0.
            ctx.cursor -= skipCount;
            if(ctx.cursor < 0) {
                ctx.cursor = 0;
            }

            Logs.d(TAG, "SkipBack, count=" + skipCount + ", cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSkipToStart implements AdfActionProcess {

        @Override
        public int process(AdfContext ctx) {

            ctx.cursor = 0;

            Logs.d(TAG, "SkipToStart, cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionMoveTo implements AdfActionProcess {

        private String moveToString;

        public AdfActionMoveTo(String value) {
            // Text parameters of the move, replace and send actions pass through
            // RuleActionUtils.updateHexCharToString once, when the action is built.
            this.moveToString = RuleActionUtils.updateHexCharToString(value);
        }

        @Override
        public int process(AdfContext ctx) {

            // Puts the cursor on the first match at or after the cursor, or at the end when there
            // is none; "12-34" with "-" gives 2.
            int index = ctx.codeSrc.indexOf(moveToString, ctx.cursor);
            ctx.cursor = index < 0 ? ctx.codeSrc.length() : index;

            Logs.d(TAG, "MoveTo, str=" + moveToString + ", cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionMovePast implements AdfActionProcess {

        private String movePastString;

        public AdfActionMovePast(String value) {
            this.movePastString = RuleActionUtils.updateHexCharToString(value);
        }

        @Override
        public int process(AdfContext ctx) {

            // Like MoveTo, but lands just after the match: "12-34" with "-" gives 3, and no match
            // gives the end.
            int index = ctx.codeSrc.indexOf(movePastString, ctx.cursor);
            ctx.cursor = index < 0 ? ctx.codeSrc.length() : index + movePastString.length();

            Logs.d(TAG, "MovePast, str=" + movePastString + ", cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionRemoveAllSpaces implements AdfActionProcess {

        @Override
        public int process(AdfContext ctx) {

            // when remove all spaces, need to update the cursor position
            int count = 0;
            // Counts only the spaces before the cursor, so it still points at the same character
            // after removal. Example: "A B C" with cursor 4 on "C" has 2 spaces before it, giving
            // "ABC" with cursor 2.
            for (int i = 0; i < ctx.cursor; i ++) {
                if(ctx.codeSrc.charAt(i) == ' ') {
                    count ++;
                }
            }
            ctx.cursor -= count;
            ctx.codeSrc = ctx.codeSrc.replace(" ", "");

            Logs.d(TAG, "RemoveAllSpaces, cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionReplaceString implements AdfActionProcess {

        private String findString;
        private String replaceString;

        public AdfActionReplaceString(String find, String replace) {
            this.findString = RuleActionUtils.updateHexCharToString(find);
            this.replaceString = RuleActionUtils.updateHexCharToString(replace);
        }

        @Override
        public int process(AdfContext ctx) {

            // Replaces every occurrence in the whole source, not only after the cursor, then
            // clamps the cursor if the text got shorter.
            ctx.codeSrc = ctx.codeSrc.replace(findString, replaceString);
            if (ctx.cursor > ctx.codeSrc.length()) {
                ctx.cursor = ctx.codeSrc.length();
                Logs.d(TAG, "ReplaceString, find=" + findString + ", replace=" + replaceString + ", cursor=" + ctx.cursor);
            }
            return 0;
        }
    }

    private class AdfActionRemoveCharacters implements AdfActionProcess {

        private int posType;
        private int startPos;
        private int removeCount;

        public AdfActionRemoveCharacters(int posType, int start, int count) {
            this.posType = posType;
            this.startPos = start;
            this.removeCount = count;
        }

        @Override
        public int process(AdfContext ctx) {

            // posType 0 cuts from the start, 1 from startPos, 2 from the end and 3 from the
            // middle; only type 1 uses startPos. For types 0 and 2, a count at least the length
            // empties the text; "ABCDEF" with count 2 gives "CDEF" for type 0.
            String temp = null;
            switch (posType) {
                case 0: // start
                    if (removeCount >= ctx.codeSrc.length()) {
                        ctx.codeSrc = "";
                    } else {
                        ctx.codeSrc = ctx.codeSrc.substring(removeCount, ctx.codeSrc.length());
                    }
                    break;

                case 1: // from the given position
                    // Example: "ABCDEF" with start 2 and count 2 gives "ABEF"; a start past the
                    // end leaves the text as it is.
                    temp = startPos < ctx.codeSrc.length() ? ctx.codeSrc.substring(0, startPos) : ctx.codeSrc;
                    ctx.codeSrc = startPos + removeCount < ctx.codeSrc.length() ?
                            temp + ctx.codeSrc.substring(startPos + removeCount, ctx.codeSrc.length()) : temp;
                    break;

                case 2: // end
                    if (removeCount >= ctx.codeSrc.length()) {
                        ctx.codeSrc = "";
                    } else {
                        // Example: "ABCDEF" with count 2 gives "ABCD".
                        ctx.codeSrc = ctx.codeSrc.substring(0, ctx.codeSrc.length() - removeCount);
                    }
                    break;

                case 3: // middle
                    // The middle is length / 2, rounded down. "ABCDEF" with count 2 starts cutting
                    // at 3 and gives "ABCF"; a count reaching the end keeps only the first half.
                    int pos = ctx.codeSrc.length() / 2;
                    temp = ctx.codeSrc.substring(0, pos);
                    ctx.codeSrc = removeCount + pos < ctx.codeSrc.length() ?
                            temp + ctx.codeSrc.substring(pos + removeCount, ctx.codeSrc.length()) : temp;
                    break;
            }

            // Removal can leave the cursor past the end; clamping keeps later substrings taken
            // from it valid.
            if (ctx.cursor > ctx.codeSrc.length()) {
                ctx.cursor = ctx.codeSrc.length();
            }

            Logs.d(TAG, "RemoveCharacters, type=" + posType + ", start=" + startPos + ", count=" + removeCount + ", cursor: " + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSendNext implements AdfActionProcess {

        private int sendCount;

        public AdfActionSendNext(int value) {
            this.sendCount = value;
        }

        @Override
        public int process(AdfContext ctx) {

            // Nothing is sent once the cursor is at the end or for a count of 0. Otherwise up to
            // sendCount characters go out; cursor 4 and count 5 on "ABCDEF" sends "EF" and leaves
            // the cursor at 6.
            if (ctx.cursor >= ctx.codeSrc.length() || sendCount == 0) {
                return 0;
            }

            int end = ctx.cursor + sendCount > ctx.codeSrc.length() ?
                    ctx.codeSrc.length() : ctx.cursor + sendCount;
            String str = ctx.codeSrc.substring(ctx.cursor, end);
            ctx.codeDest += str;
            ctx.AddToOutputArray(str);
            ctx.cursor = end;

            Logs.d(TAG, "SendNext, count=" + sendCount + ", cursor: " + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSendRemaining implements AdfActionProcess {

        @Override
        public int process(AdfContext ctx) {

            // Sends everything from the cursor to the end, possibly an empty string, and leaves
            // the cursor at the end.
            String str = ctx.codeSrc.substring(ctx.cursor);
            ctx.codeDest += str;
            ctx.AddToOutputArray(str);

            ctx.cursor = ctx.codeSrc.length();

            Logs.d(TAG, "SendRemaining, cursor=" + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSendUpTo implements AdfActionProcess {

        private String strUpTo;

        public AdfActionSendUpTo(String value) {
            this.strUpTo = RuleActionUtils.updateHexCharToString(value);
        }

        @Override
        public int process(AdfContext ctx) {

            // An empty target is ignored, since indexOf would match right at the cursor.
            if (strUpTo.isEmpty()) {
                return 0;
            }

            String str;
            // Sends the text before the next match and leaves the cursor on the match, so a second
            // SendUpTo of the same string sends nothing. With no match, the rest is sent. Example:
            // "AB#CD" up to "#" sends "AB" with cursor 2.
            int index = ctx.codeSrc.indexOf(strUpTo, ctx.cursor);
            if (index >= 0) {
                str = ctx.codeSrc.substring(ctx.cursor, index);
                ctx.cursor = index;
            } else {
                str = ctx.codeSrc.substring(ctx.cursor, ctx.codeSrc.length());
                ctx.cursor = ctx.codeSrc.length();
            }

            ctx.codeDest += str;
            ctx.AddToOutputArray(str);
            Logs.d(TAG, "SendUpTo, str=" + strUpTo + ", cursor: " + ctx.cursor);

            return 0;
        }
    }

    private class AdfActionSendString implements AdfActionProcess {

        private String strSend;

        public AdfActionSendString(String value) {
            this.strSend = RuleActionUtils.updateHexCharToString(value);
        }

        @Override
        public int process(AdfContext ctx) {

            // Adds literal text and leaves the cursor where it is.
            if (!strSend.isEmpty()) {
                ctx.codeDest = ctx.codeDest + strSend;
                ctx.AddToOutputArray(strSend);
            }

            Logs.d(TAG, "SendString, str=" + strSend + ", cursor: " + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSendPause implements AdfActionProcess {

        private int pauseTime;

        public AdfActionSendPause(int value) {
            this.pauseTime = value;
        }

        @Override
        public int process(AdfContext ctx) {

            // Adds only a pause chunk and no result text, so "code_string" is unaffected; a time
            // of 0 or less adds nothing.
            if (pauseTime > 0) {
                ctx.AddToOutputArray(ACTION_PAUSE + pauseTime);
            }

            Logs.d(TAG, "SendPause, time=" + pauseTime + ", cursor: " + ctx.cursor);
            return 0;
        }
    }

    private class AdfActionSendChar implements AdfActionProcess {

        private int charSend;

        public AdfActionSendChar(int value) {
            this.charSend = value;
        }

        @Override
        public int process(AdfContext ctx) {

            // The number is cast to a single char, so 13 sends a carriage return; 0 and negatives
            // are ignored.
            if (charSend > 0) {
                ctx.codeDest = ctx.codeDest + (char) charSend;

                String str = String.valueOf((char)charSend);
                ctx.AddToOutputArray(str);
            }

            Logs.d(TAG, "SendChar, char=" + charSend + ", cursor: " + ctx.cursor);
            return 0;
        }
    }

    @Override
    public void processData(Context mContext, Map<String, Object> data) {

        Profile curProfile = ConfigUtils.getCurrentWorkingProfile();
        if (curProfile == null) {
            return;
        }
        AdvancedDataFormatting adf = curProfile.getADF();

        // A missing ADF section counts as disabled.
        boolean enable = adf != null ? adf.isEnable() : false;
        if (!enable) {
            Logs.d(TAG, "processData(), ADF is disabled");
            return;
        }

        String code = (String)data.get("code_string");
        if (code == null || code.isEmpty()) {
            return;
        }

        Logs.d(TAG, "before: " + code);

        // One context per scan, shared by all actions of the chosen rule.
        AdfContext actionContext = new AdfContext(code);

        List<AdfRule> rules = adf.getRules();
        // Rules are tried in list order; the first whose criteria all pass runs, and the loop
        // stops, so at most one rule applies per scan.
        for (AdfRule rule: rules) {
            if (!rule.isEnable()) {
                continue;
            }

            Logs.d(TAG, "check rule criteria, name=" + rule.getName());
            // check criteria
            AdfCriteria criteria = rule.getCriteria();
            // A length of 0 or less matches any code; otherwise it must equal the code length
            // exactly.
            if (criteria.getLength() > 0 && criteria.getLength() != code.length()) {
                Logs.d(TAG, "code length invalid. criteria=" + criteria.getLength() + ", code=" + code.length());
                continue;
            }

            // An empty check string skips this test. Otherwise the unescaped string must start at
            // getPos(), and an out-of-range position fails the test rather than throwing.
            if (!criteria.getCheck().isEmpty()) {
                // The check string must stand at the given position.
                if (!code.startsWith(StringUtils.unescapeJava(criteria.getCheck()), criteria.getPos())) {
                    Logs.d(TAG, "code check string invalid. string=" + criteria.getCheck() +
                            ", pos=" + criteria.getPos());
                    continue;
                }
            }

            if (!criteria.isAllDecoders()) {
                // Unboxes the map's "symbology" Integer and looks it up in the rule's decoder
                // list.
                int symbology = (int)data.get("symbology");
                List<Integer> decoders = criteria.getDecoders();
                if (!decoders.contains(symbology)) {
                    Logs.d(TAG, "code symbology invalid. symbology=" + symbology);
                    continue;
                }
            }

            // execute actions
            Logs.d(TAG, "execute a rule, name=" + rule.getName());
            AdfActionBuilder builder = new AdfActionBuilder();
            List<AdfAction> actions = rule.getActions();
            for (AdfAction action: actions) {
                // Fresh action objects are built on every run of a rule, so no action keeps state
                // between scans.
                AdfActionProcess process = builder.build(action);
                process.process(actionContext);
            }

            break;
        }

        Logs.d(TAG, "after: " + actionContext.codeDest);
        // Both entries are written even when no rule ran. Then code and list are empty, so
        // KeystrokeOutput and ClipboardOutput, which return on an empty code, output nothing,
        // while IntentOutput still broadcasts an empty string.
        data.put("code_string", actionContext.codeDest);
        data.put("output_array", actionContext.outputArray);
    }

}
