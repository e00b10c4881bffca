/*
 * Types the decoded text into the focused app when the active profile enables keystroke output.
 * The text is the "output_array" that AdfProcess builds, or a one-element list holding the whole
 * code. That list goes to a new KeystrokeThread, so the sleeps and blocking key injection stay off
 * the caller's thread. The thread walks the list in order, sleeping on pause entries and sending
 * every other entry by broadcast or by injected keys, as the profile's type says.
 */
package com.rscja.infowedge.output;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.process.AdfProcess;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeystrokeOutput implements IOutput {

    private final static String TAG = "KeystrokeOutput";

    @Override
    public void outputData(Context context, Map<String, Object> data) {

        String code = (String)data.get("code_string");
        if (code == null || code.isEmpty()) {
            return;
        }

        Profile curProfile = ConfigUtils.getCurrentWorkingProfile();
        if (curProfile == null) {
            return;
        }
        com.rscja.infowedge.config.KeystrokeOutput output = curProfile.getKeystroke();
        if (!output.isEnable()) {
            Logs.d(TAG, "outputData(), keystroke output is disabled");
            return;
        }

        int type = output.getType();
        // Without ADF this entry is absent, so the whole code becomes one chunk; with ADF it holds
        // text chunks with pause markers between them.
        List<String> outputArray = (List<String>)data.get("output_array");
        if (outputArray == null) {
            outputArray = new ArrayList<String>();
            outputArray.add(code);
        }

        Logs.d(TAG, "outputData(), type=" + type + ", code=[" + code + "]");

        new KeystrokeThread(context, type, outputArray).start();
    }

    class KeystrokeThread extends Thread {
        private Context context;
        private List<String> outputArray;
        private String code;
        private int type;

        public KeystrokeThread(Context context, int type, List<String> outputArray) {
            this.context = context;
            this.type = type;
            this.code = code;
            if (outputArray == null) {
                this.outputArray = new ArrayList<String>();
                this.outputArray.add(code);
            } else {
                this.outputArray = outputArray;
            }
        }

        @Override
        public void run() {
            // Locking the class object makes threads of successive scans run one after another, so
            // their chunks never interleave.
            synchronized (KeystrokeThread.class) {
                super.run();

                for(String str : outputArray) {
                    // a pause entry: sleep for the given milliseconds
                    if (str.startsWith(AdfProcess.ACTION_PAUSE)) {
                        try {
                            // A pause entry is the marker followed by milliseconds; for example
                            // "pAuSe500" gives 500. The value is then clamped to 0 through 120000
                            // ms.
                            String strPause = str.replace(AdfProcess.ACTION_PAUSE, "");
                            int time = IntegerUtils.parseInt(strPause);
                            if (time < 0) {
                                time = 0;
                            }
                            if (time > 120 * 1000) {
                                time = 120 * 1000;
                            }
                            Logs.d(TAG, "pause " + time);
                            Thread.sleep(time);
                        } catch (NumberFormatException e) {
                            // A bad number or an interruption drops only this pause, and the loop
                            // moves on to the next entry.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    Logs.d(TAG, "output: " + str);
                    // Types 0 and 2 hand the text to a system receiver by broadcast, with type 2
                    // asking it to overwrite the field. Type 1 injects key events, and any other
                    // type sends nothing.
                    if(type == 0 || type == 2) {
                        // type 2 overwrites the existing content
                        SystemProperties.set("persist.sys.rscja.over", type == 2 ?"1":"0");

                        // The overwrite choice goes out both as the system property set just above
                        // and as the "overwrite" extra.
                        Intent intent = new Intent("com.rscja.android.DATA_RESULT");
                        intent.putExtra("data", str);
                        intent.putExtra("overwrite", type == 2);
                        context.sendBroadcast(intent);
                    } else if(type == 1) {
                        // sendStringSync waits until the keys are delivered and may not be called
                        // on the main thread.
                        Instrumentation m_Instrumentation = new Instrumentation();
                        m_Instrumentation.sendStringSync(str);
                    }
                }
            }
        }
    }
}
