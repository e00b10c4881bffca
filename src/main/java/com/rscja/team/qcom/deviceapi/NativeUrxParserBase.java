package com.rscja.team.qcom.deviceapi;

import java.util.Arrays;

/**
 * The URx network reader's codec: the frames of the Java codec, and getDeviceApi() for the commands that go
 * through the device's native codec, whose answers [status, length, bytes...] nativeAnswerData() unwraps.
 */
public abstract class NativeUrxParserBase extends QcomUhfProtocolParser {

    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    /** The bytes of a native answer; null when its status is not 0. */
    protected byte[] nativeAnswerData(byte[] answer) {
        if (answer == null || answer.length < 2 || answer[0] != 0)
            return null;
        // The length byte is unsigned (up to 255), and copyOfRange zero-pads past the answer's
        // end, e.g. {0, 5, a} gives {a, 0, 0, 0, 0}.
        return Arrays.copyOfRange(answer, 2, 2 + (answer[1] & 0xFF));
    }
}
