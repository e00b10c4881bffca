/*
 * Contract for an output sink that receives each scan's data map.
 */
package com.rscja.infowedge.output;

import android.content.Context;

import java.util.Map;

public interface IOutput {

    public void outputData(Context context, Map<String, Object> data);
}
