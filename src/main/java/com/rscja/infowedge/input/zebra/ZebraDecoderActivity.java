/*
 * Opens the shared Zebra settings screen on its decoder fragment by naming that fragment in the
 * launching intent.
 */
package com.rscja.infowedge.input.zebra;

import android.content.Intent;
import android.os.Bundle;

public class ZebraDecoderActivity extends ZebraSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        intent.putExtra("FragmentRes", "zebra_decoder_settings");

        super.onCreate(savedInstanceState);
    }
}
