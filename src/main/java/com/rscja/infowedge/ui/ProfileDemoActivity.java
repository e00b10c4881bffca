/*
 * Test screen for scanning with the current profile, with four text fields cleared by a button and
 * a button that starts a scan. When the profile's intent output is enabled, a broadcast receiver
 * shows the fields of each result intent. The receiver is registered in onCreate and unregistered
 * in onDestroy. If the global config is disabled, the screen shows a prompt and closes before any
 * views or the receiver are set up.
 */
package com.rscja.infowedge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.IntentOutput;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

public class ProfileDemoActivity extends AppCompatActivity {
    private static final String TAG = "ProfileDemoActivity";

    private TextView textBroadcast;
    private EditText edit1, edit2, edit3, edit4;
    private Button btnClear;
    private ImageButton btnStartScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_demo);
        Logs.d(TAG, "onCreate()");
        // Finishing here leaves barcodeDataReceiver null, so onDestroy still runs and relies on
        // its null check.
        if (!ConfigUtils.getConfig().isEnable()) {
            Toast.makeText(this, R.string.enable_infoWedge_prompt, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.profile_scan_test);
        }
        edit1 = findViewById(R.id.edit_text1);
        edit2 = findViewById(R.id.edit_text2);
        edit3 = findViewById(R.id.edit_text3);
        edit4 = findViewById(R.id.edit_text4);
        edit1.requestFocus();
        textBroadcast = findViewById(R.id.text_view_broadcast);
        btnStartScan = findViewById(R.id.button_start_scan);
        btnStartScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan button calls onKeyUp with 0 on the device input context's current state
                // object.
                DeviceManager.getInstance().getInputContext().getState().onKeyUp(0);
            }
        });
        btnClear = findViewById(R.id.button_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit1.setText("");
                edit2.setText("");
                edit3.setText("");
                edit4.setText("");
                // Focus goes back to the first field after clearing, as it does on open.
                edit1.requestFocus();
            }
        });
        // The receiver listens for the action and data key of the current profile as they are when
        // this screen opens; later edits take effect only on reopening. An empty action, like an
        // empty data key, means the default that the intent output then sends under.
        IntentOutput intent = ConfigUtils.getCurrentConfigProfile().getIntent();
        if (intent.isEnable()) {
            barcodeDataReceiver = new BarcodeDataReceiver();
            // setDataName falls back to the default data key when the profile's key is empty.
            barcodeDataReceiver.setDataName(intent.getData());
            IntentFilter filter = new IntentFilter();
            filter.addAction(TextUtils.isEmpty(intent.getAction()) ? IntentOutput.DEFAULT_ACTION_NAME : intent.getAction());
            registerReceiver(barcodeDataReceiver, filter);
        } else {
            // With intent output off, the broadcast area is hidden; INVISIBLE keeps its space in
            // the layout.
            findViewById(R.id.text_intent_output_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.divider_intent_output).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_broadcast).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when intent output was off or the screen closed early, and only a
        // registered receiver may be unregistered.
        if (barcodeDataReceiver != null) {
            unregisterReceiver(barcodeDataReceiver);
            barcodeDataReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is set only in onCreate, and only when intent output is enabled.
     */
    private BarcodeDataReceiver barcodeDataReceiver;
    class BarcodeDataReceiver extends BroadcastReceiver {
        /**
         * The default key is set up front so a receiver never given a name still reads the default
         * extra.
         */
        private String dataName = IntentOutput.DEFAULT_DATA_NAME;

        public void setDataName(String dataName) {
            // A null or empty name maps to the default key.
            if (TextUtils.isEmpty(dataName)) {
                this.dataName = IntentOutput.DEFAULT_DATA_NAME;
            } else {
                this.dataName = dataName;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.d(TAG, "onReceive()");
            StringBuilder sb = new StringBuilder();
            // Missing int extras show as -1 and missing string extras as null.
            sb.append(getString(R.string.intent_output_result)).append(":  ").append(intent.getIntExtra("result", -1)).append("\n");
            sb.append(getString(R.string.intent_output_code_string)).append(":  ").append(intent.getStringExtra(dataName)).append("\n");
            sb.append(getString(R.string.intent_output_source)).append(":  ").append(intent.getStringExtra("source")).append("\n");
            sb.append(getString(R.string.intent_output_symbology)).append(":  ").append(intent.getIntExtra("symbology", -1)).append("\n");
            sb.append(getString(R.string.intent_output_decode_time)).append(":  ").append(intent.getIntExtra("decode_time", -1)).append(" ms\n");
            byte[] decodeData = intent.getByteArrayExtra("decode_data");
            // The raw decode bytes are turned into text with the platform default charset, and an
            // absent array prints "null".
            sb.append(getString(R.string.intent_output_decode_data)).append(":  ").append(decodeData == null ? "null" : new String(intent.getByteArrayExtra("decode_data"))).append("\n");
            // A receiver registered without a handler runs onReceive on the main thread, so the
            // TextView can be updated directly.
            textBroadcast.setText(sb.toString());
        }
    }

}
