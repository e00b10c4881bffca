/*
 * Runs each scan's data map through a fixed chain of processors, built once on first use and kept
 * in a static list. Order matters because the steps share one map, so each sees what earlier steps
 * wrote. No step runs when no working profile is set.
 */
package com.rscja.infowedge.process;

import android.content.Context;

import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessUtils {
    private static final String TAG = "ProcessUtils";

    private static List<IProcess> processList = null;

    public static void processData(Context context, Map<String, Object> config) {
        Logs.d(TAG, "processData(), size=" + config.size());
        if (processList == null) {
            processList = new ArrayList<>();
            processList.add(new ChainwayProcess());
            processList.add(new GS1Process());
            processList.add(new BdfProcess());
            processList.add(new AdfProcess());
        }

        if (ConfigUtils.getCurrentWorkingProfile() == null) {
            Logs.e(TAG, "processData(), profile is null!");
            return;
        }

        for (IProcess p : processList) {
            p.processData(context, config);
        }
    }
}
