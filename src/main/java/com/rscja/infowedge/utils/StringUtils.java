package com.rscja.infowedge.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

public class StringUtils {

    public static final String unescapeJava(String text) {
        Pattern pattern = Pattern.compile("\\\\x([0-9a-fA-F]{2})");
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                char c = (char) Integer.parseInt(matcher.group(1), 16);
                matcher.appendReplacement(sb, "");
                sb.append(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        matcher.appendTail(sb);
        return StringEscapeUtils.unescapeJava(sb.toString());
    }

    /**
     * Split the string according to the specified number of characters
     *<br />
     *<p> such as action =` 12345678 ', charCount= 3, will string is divided into three segments, that is {` 1/3:123`, `2 / 3: 456`, `3 / 3: 78`}
     * @param action
     * @param charCount how much each segment
     * @return string array
     */
    public static List<String> splitString(String action, int charCount) {
        List<String> result = new ArrayList<>();

        // Get the size of the string
        int length = action.length();
        if (length == 0)
            return result;

        // Calculate the number of segments
        int count = (length + charCount - 1) / charCount;

        // Calculate the size of each segment after the segmentation
        int size = length / count;
        while (size * count < length) {
            size++;
        }

        Logs.d("StringUtils", "length=" + length + ", count=" + count + ", size=" + size + "/" + charCount);

        for (int i = 0, iTemp = 1; i < length; i += size, iTemp++) {
            String segment = action.substring(i, Math.min(i + size, length));
            result.add(String.format("%d/%d:%s", iTemp, count, segment));
        }
        return result;
    }

    public interface OnJoinResultListener {
        void onJoinStart(final int partCount);
        void onJoinResult(final int partIndex);
        void onJoinEnd(final int ret, final String content);
    }

    private int joinTotalCount = 0;
    private final Map<Integer, String> joinParts = new HashMap<>();
    String[] joinResult;

    /**
     * Collect one segment produced by splitString; onJoinEnd is called once all segments have arrived
     * @param content
     * @param listener
     * @return 0 if the segment was accepted, -1 otherwise
     */
    public int joinString(String content, OnJoinResultListener listener) {
        String flag = ":";

        int i = content.indexOf(':');
        if (i == -1 || listener == null)
            return -1;


        String head =  content.substring(0, i);
        try {
            int partIndex = Integer.parseInt(head.split("/")[0]);
            int partCount = Integer.parseInt(head.split("/")[1]);

            if (partCount <= 0 || partIndex <= 0 || partIndex > partCount)
                return -1;

            String segment = content.substring(i + flag.length());
            // A part number already held with another text starts a new message.
            if (partCount != joinTotalCount || !segment.equals(joinParts.getOrDefault(partIndex, segment))) {
                joinTotalCount = partCount;
                joinParts.clear();
                
                listener.onJoinStart(partCount);
            }

            joinParts.put(partIndex, segment);
            listener.onJoinResult(partIndex);

            if (joinParts.size() == joinTotalCount) {
                joinResult = new String[joinTotalCount];
                for (Map.Entry<Integer, String> part : joinParts.entrySet()) {
                    joinResult[part.getKey() - 1] = part.getValue();
                }
                joinParts.clear();
                listener.onJoinEnd(0, String.join("", joinResult));
                
                joinTotalCount = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }
}
