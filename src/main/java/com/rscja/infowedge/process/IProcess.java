/*
 * One processing step that reads, and may rewrite, entries of the shared scan-data map.
 */
package com.rscja.infowedge.process;

import android.content.Context;

import java.util.Map;

public interface IProcess {
    void processData(Context context, Map<String, Object> config);
}
