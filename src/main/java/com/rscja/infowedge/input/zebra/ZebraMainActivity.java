/*
 * Opens the shared Zebra settings screen on its main fragment by naming that fragment in the
 * launching intent.
 */
package com.rscja.infowedge.input.zebra;

import android.content.Intent;
import android.os.Bundle;

public class ZebraMainActivity extends ZebraSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        intent.putExtra("FragmentRes", "zebra_main_settings");

        super.onCreate(savedInstanceState);
    }
}
