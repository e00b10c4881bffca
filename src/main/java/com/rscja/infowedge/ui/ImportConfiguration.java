/*
 * Imports a whole configuration from a series of scanned barcodes. onResume broadcasts a
 * SET_CONFIG command that enables intent output and sets trigger mode 1, then 200 ms later a
 * SWITCH_TO_PROFILE command. Scanned strings arrive at BarcodeDataReceiver and are fed to
 * mStringUtils.joinString. That call drives onJoinResultListener: one checkbox per part is ticked
 * as it arrives. When the parts are joined, scanning stops, the text is parsed with fromZip,
 * readers are fitted to this device, and the config is saved and reported in a dialog.
 */
package com.rscja.infowedge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.config.IntentOutput;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.input.newland.NewlandReaderProfile;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.utils.CheckFlowLayout;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.StringUtils;

import java.util.ArrayList;

/**
 * 通过条码扫描导入配置界面
 */
public class ImportConfiguration extends AppCompatActivity {
    private static final String TAG = "ImportConfiguration";

    private Handler mHandler = new Handler();

    private BarcodeDataReceiver barcodeDataReceiver;
    private CheckFlowLayout layoutScanResult;
    /**
     * Set to null from the end of a join until 500 ms later. During that window, scans are dropped
     * by the receiver.
     */
    private StringUtils mStringUtils = new StringUtils();

    private StringUtils.OnJoinResultListener onJoinResultListener = new StringUtils.OnJoinResultListener() {
        @Override
        public void onJoinStart(int totalCount) {
            Logs.d(TAG, "onJoinStart(), totalCount=" + totalCount);
            // Makes the checkbox count equal the part count, with labels "1" to "n". For example,
            // with 3 boxes and 5 parts, "4" and "5" are added; with 2 parts, "3" is removed. All
            // boxes are then unticked.
            int count = layoutScanResult.getCheckBoxCount();
            if (totalCount > count) {
                for (int i = count + 1; i <= totalCount; i++) {
                    layoutScanResult.addCheckBox(String.format("%d", i));
                }
            } else if (totalCount < count) {
                for (int i = count; i > totalCount; i--) {
                    layoutScanResult.removeCheckBox(String.format("%d", i));
                }
            }

            layoutScanResult.setAllChecked(false);
        }

        @Override
        public void onJoinResult(int currentItem) {
            Logs.d(TAG, "onJoinResult(), currentItem=" + currentItem);
            // Ticks the box whose label is the number of the part just received.
            layoutScanResult.setChecked(String.format("%d", currentItem), true);
        }

        @Override
        public void onJoinEnd(int totalCount, final String strResult) {
            Logs.d(TAG, "onJoinEnd(), strResult=" + strResult);

            // Drops further scans until a fresh joiner is created, so the stop command and scans
            // still in flight cannot start a new join.
            mStringUtils = null;

            //停止扫描
            sendBroadcast(new Intent("com.symbol.infowedge.api.ACTION")
                    .putExtra("com.symbol.infowedge.api.SOFT_SCAN_TRIGGER"
                            , "STOP_SCANNING"));

            // Posted before parsing, so the joiner is recreated even when the data turns out
            // invalid and the method returns early.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //启用下一次扫描字符串拼接
                    mStringUtils = new StringUtils();
                }
            }, 500);

            // A null result means the joined text could not be read as a configuration; the
            // current config is left unchanged.
            final Config config = ConfigUtils.getConfig().fromZip(strResult);
            if (config == null) {
                Logs.w(TAG, "onJoinEnd(), load config is null!");
                new AlertDialog.Builder(ImportConfiguration.this)
                        .setTitle(R.string.import_configuration_title)
                        .setMessage(R.string.import_configuration_data_format_error_msg)
                        .setPositiveButton(R.string.button_ok, null)
                        .create().show();
                return;
            }

            //读头类型与当前设备不一致时改用默认读头；Newland读头的触发方式3改为0
            Reader currReader = DeviceManager.getInstance().getInputFactory().createReaderProfile();
            // A profile whose reader is missing or has a different type from this device gets this
            // device's default reader. Newland readers do not keep trigger 3; it becomes 0. Each
            // reader tells DeviceManager of its changes, as the readers loaded from file do.
            for (Profile profile : config.getProfiles()) {
                // Profiles without barcode settings are saved as imported.
                if (profile.getBarcode() != null) {
                    Reader reader = profile.getBarcode().getReader();
                    if (reader == null || !reader.getType().equals(currReader.getType())) {
                        Logs.d(TAG, "onJoinEnd(), set reader to default");
                        reader = DeviceManager.getInstance().getInputFactory().createReaderProfile();
                        profile.getBarcode().setReader(reader);
                    }
                    // Kept readers and default readers alike get DeviceManager as their listener.
                    reader.setParamListener(DeviceManager.getInstance());

                    if (reader instanceof NewlandReaderProfile) {
                        if (profile.getBarcode().getTrigger() == 3) {
                            profile.getBarcode().setTrigger(0);
                        }
                    }
                }
            }

            // The imported config replaces the current one as a whole and is written to file
            // before the success dialog.
            ConfigUtils.setConfig(config);
            ConfigUtils.saveToFile();

            new AlertDialog.Builder(ImportConfiguration.this)
                    .setTitle(R.string.import_configuration_title)
                    .setMessage(R.string.import_configuration_success_msg)
                    .setPositiveButton(R.string.button_ok, null)
                    .create().show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logs.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_configuration);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.import_configuration_title);
        }

        layoutScanResult = findViewById(R.id.layout_scan_result);

        barcodeDataReceiver = new BarcodeDataReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentOutput.DEFAULT_ACTION_NAME);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which carry the
        // scanned data on IntentOutput.DEFAULT_ACTION_NAME.
        ContextCompat.registerReceiver(this, barcodeDataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(barcodeDataReceiver);
        barcodeDataReceiver = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Logs.d(TAG, "onResume()");

        super.onResume();

        //通过命令配置PROFILE：启用INTENT输出，BARCODE触发方式设为1
        Bundle bundle = new Bundle();
        bundle.putString("PROFILE_NAME", "");
        bundle.putString("CONFIG_MODE", "OVERWRITE");
        ArrayList<Bundle> plugins1 = new ArrayList<>();
        Bundle bundleIntent = new Bundle();
        bundleIntent.putString("PLUGIN_NAME", "INTENT");
        bundleIntent.putString("RESET_CONFIG", "true");
        Bundle paramListIntent = new Bundle();
        paramListIntent.putString("intent_output_enabled", "true");
        bundleIntent.putBundle("PARAM_LIST", paramListIntent);
        plugins1.add(bundleIntent);
        Bundle bundleBarcode = new Bundle();
        bundleBarcode.putString("PLUGIN_NAME", "BARCODE");
        bundleBarcode.putString("RESET_CONFIG", "true");
        Bundle paramListBarcode = new Bundle();
        paramListBarcode.putInt("trigger_mode", 1);
        bundleBarcode.putBundle("PARAM_LIST", paramListBarcode);
        plugins1.add(bundleBarcode);
        bundle.putParcelableArrayList("PLUGIN_CONFIG", plugins1);

        Intent intent = new Intent();
        intent.setAction("com.symbol.infowedge.api.ACTION");
        intent.putExtra("com.symbol.infowedge.api.SET_CONFIG", bundle);
        sendBroadcast(intent);

        //延迟后切换到该PROFILE
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.symbol.infowedge.api.ACTION");
                intent.putExtra("com.symbol.infowedge.api.SWITCH_TO_PROFILE", "");
                sendBroadcast(intent);
            }
        }, 200);
    }

    /**
     * 条码数据接收
     */
    class BarcodeDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.d(TAG, "onReceive()");

            String strValue = intent.getStringExtra(IntentOutput.DEFAULT_DATA_NAME);
            // Intents without data, or with an empty string, are ignored.
            if (TextUtils.isEmpty(strValue)) {
                return;
            }

            Logs.d(TAG, strValue);

            if (mStringUtils == null) return;

            // Each part goes to the joiner, which calls the listener's start, result and end
            // methods.
            mStringUtils.joinString(strValue, onJoinResultListener);
        }
    }
}
