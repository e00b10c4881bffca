package com.rscja.infowedge.input.newland;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The reader settings of the Newland engine. Its settings are the decoders of the current config
 * profile, so it leads straight on to NewlandDecoderActivity.
 */
public class NewlandMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NewlandDecoderActivity.class));
        // Finishing at once keeps this screen off the back stack, so back from the decoders
        // returns to the profile page.
        finish();
    }
}
