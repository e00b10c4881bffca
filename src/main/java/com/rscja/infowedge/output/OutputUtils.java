/*
 * Fans each scan's data map out to a list of output sinks: keystroke, intent, clipboard and device
 * feedback by default, in that order. One lock guards the list, so sinks can be added or removed
 * during delivery without disturbing the loop. Every sink sees the same map.
 */
package com.rscja.infowedge.output;

import android.content.Context;

import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutputUtils {

    private final static String TAG = "OutputUtils";
    private static List<IOutput> outputList = new ArrayList<IOutput>();
    private static Object lock = new Object();

    static {
        outputList.add(new KeystrokeOutput());
        outputList.add(new IntentOutput());
        outputList.add(new ClipboardOutput());
        outputList.add(new DeviceOutput());
    }

    public static void outputData(Context context, Map<String, Object> data) {

        Logs.d(TAG, "outputData(), size=" + data.size());
        synchronized (lock) {
            for (IOutput output : outputList) {
                output.outputData(context, data);
            }
        }
    }

    public static void addOutput(IOutput output) {

        synchronized (lock) {
            // A sink already in the list by equals is not added again, so it still runs once per
            // scan.
            if (!outputList.contains(output)) {
                outputList.add(output);
            }
        }
    }

    public static void removeOutput(IOutput output) {

        synchronized (lock) {
            outputList.remove(output);
        }
    }
}
