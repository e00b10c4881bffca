/*
 * Runs a continuous scan test that counts successful, failed and mismatched decodes and shows
 * their shares, the symbology, and the latest and average decode time. A test starts or stops from
 * the button, or when the input context enters or leaves the WORKING state. While a test runs, the
 * activity is registered as an output target, so outputData receives each decode result and posts
 * it to mHandler. mHandler updates the counters and views on the main thread. The chronometer
 * keeps its elapsed time in lastTestTime across stop and start, so a resumed test continues
 * counting time.
 */
package com.rscja.infowedge.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rscja.infowedge.R;
import com.rscja.infowedge.input.state.StateContext;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.output.IOutput;
import com.rscja.infowedge.output.OutputUtils;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 连续测试界面
 * 统计解码成功/失败/错误次数
 */
public class ContinuousTestActivity extends AppCompatActivity implements View.OnClickListener, IOutput, StateContext.OnStateListener {
    private static final String TAG = "ContinuousTestActivity";

    //缓存200次解码时间用于计算平均解码时间
    private static final int DECODE_TIME_COUNT = 200;

    private CheckBox chkCompareCode;//是否校验条码
    private Button btnStartTest;//启动（停止）连续测试
    private Button btnReset;//重置为零

    //条码校验数据
    private EditText edtCompareCode;
    private EditText edtScanLog;

    //测试数据
    private TextView txtTotalCount;
    private Chronometer chronometerTest;
    private TextView txtSuccessCount;
    private TextView txtSuccessPercent;
    private TextView txtFailCount;
    private TextView txtFailPercent;
    private TextView txtErrorCount;
    private TextView txtErrorPercent;

    //统计数据
    private TextView txtSymbology;
    private TextView txtDecodeTime;
    private TextView txtAverageDecodeTime;

    //是否在连续测试中
    private boolean mTesting = false;

    /**
     * Each handled message raises totalCount and exactly one of the other three. The three add up
     * to totalCount until the compare checkbox is switched on again, which zeroes errorCount
     * alone.
     */
    private int totalCount = 0;
    private int successCount = 0;
    private int failCount = 0;
    private int errorCount = 0;

    //最近一次计时器读取到的时间
    private long lastTestTime = 0;
    //总解码时间(用于计算平均解码时间)
    private long summaryDecodeTime = 0;
    //最后一批解码时间(用于计算平均解码时间)
    private List<Integer> decodeTimeList;

    /**
     * The Handler is built while the activity is constructed, so it uses the main looper and may
     * touch views. msg.obj is the decode map, whose result and decode_time entries are unboxed as
     * int.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;

            totalCount++;

            if ((int) map.get("result") == 1) {
                successCount++;

                int decode_time = (int) map.get("decode_time");
                txtDecodeTime.setText(String.valueOf(decode_time));

                //维护解码时间列表，只记录最后200次解码时间
                if (decodeTimeList.size() >= DECODE_TIME_COUNT) {
                    summaryDecodeTime -= decodeTimeList.get(0);
                    decodeTimeList.remove(0);
                }
                //添加当前解码到列表中
                decodeTimeList.add(decode_time);
                //累加解码时间
                summaryDecodeTime += decode_time;

                txtSymbology.setText(map.get("symbology").toString());

                String code = (String) map.get("code_string");
                appendLog(code);

                if (chkCompareCode.isChecked()) {
                    String compareCode = edtCompareCode.getText().toString();
                    // With an empty reference field, the first decoded code becomes the reference
                    // and still counts as a success.
                    if (compareCode.isEmpty()) {
                        edtCompareCode.setText(code);
                    } else {
                        if (!compareCode.equals(code)) {
                            // A mismatch moves this scan from success to error. Its decode time
                            // has already entered the average window.
                            successCount--;
                            errorCount++;
                            appendLog(", ");
                            appendLog(getString(R.string.scan_error_msg));
                        }
                    }
                }
            } else {
                appendLog(getString(R.string.scan_fail_msg));
                failCount++;
            }

            // Each scan ends its log line here, whether it succeeded, failed or mismatched.
            appendLog("\r\n");

            refreshData();

            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuous_test);

        Logs.d(TAG, "onCreate()");

        // When the feature is disabled, the activity closes before any view is bound or listener
        // added. mTesting stays false, so the stopTest call in onDestroy does nothing.
        if (!ConfigUtils.getConfig().isEnable()) {
            Toast.makeText(ContinuousTestActivity.this, R.string.enable_infoWedge_prompt, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.profile_continuous_test);
        }

        chkCompareCode = findViewById(R.id.check_compare_code);
        chkCompareCode.setOnClickListener(this);
        btnStartTest = findViewById(R.id.button_start_continuous_test);
        btnStartTest.setOnClickListener(this);
        btnReset = findViewById(R.id.button_reset_test);
        btnReset.setOnClickListener(this);
        edtCompareCode = findViewById(R.id.edit_compare_code);
        edtScanLog = findViewById(R.id.edit_scan_log);
        txtTotalCount = findViewById(R.id.text_total_count);
        chronometerTest = findViewById(R.id.timer_test_time);
        txtSuccessCount = findViewById(R.id.text_success_count);
        txtSuccessPercent = findViewById(R.id.text_success_percent);
        txtFailCount = findViewById(R.id.text_fail_count);
        txtFailPercent = findViewById(R.id.text_fail_percent);
        txtErrorCount = findViewById(R.id.text_error_count);
        txtErrorPercent = findViewById(R.id.text_error_percent);
        txtSymbology = findViewById(R.id.text_symbology_code);
        txtDecodeTime = findViewById(R.id.text_decode_time);
        txtAverageDecodeTime = findViewById(R.id.text_average_decode_time);

        // Sets trigger type 1 once, 500 ms after creation, through a separate Handler on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置条码扫描触发方式
                DeviceManager.getInstance().getInputContext().setTriggerType(1);
            }
        }, 500);

        //注册输入环境状态监听器
        DeviceManager.getInstance().getInputContext().addStateListener(this);

        // Created here, before startTest can register the output, so mHandler never sees a null
        // list.
        decodeTimeList = new ArrayList<>();
        summaryDecodeTime = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DeviceManager.getInstance().getInputContext() != null) {
            DeviceManager.getInstance().getInputContext().removeStateListener(this);
        }
        //停止连续测试
        stopTest(true);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start_continuous_test:
                // A button press passes true, so the input state also receives onKeyUp(0) in both
                // directions.
                if (mTesting) {
                    stopTest(true);
                } else {
                    startTest(true);
                }
                break;
            case R.id.button_reset_test:
                // Clears every counter, the log, the reference code and the decode-time window,
                // then redraws the views.
                totalCount = 0;
                successCount = 0;
                failCount = 0;
                errorCount = 0;
                lastTestTime = 0;
                edtCompareCode.setText("");
                edtScanLog.setText("");
                txtSymbology.setText("0");
                txtDecodeTime.setText("0");
                chronometerTest.setText("00:00");
                decodeTimeList.clear();
                summaryDecodeTime = 0;

                // While a test is running, moving the base to now restarts the chronometer from
                // zero. When no test is running, lastTestTime = 0 makes the next start begin at
                // zero.
                if (mTesting) {
                    chronometerTest.setBase(SystemClock.elapsedRealtime());
                }
                refreshData();
                break;
            case R.id.check_compare_code:
                // Switching comparison on clears the reference, so the next decode sets it, and
                // zeroes errorCount. Switching it off hides the fields but keeps errorCount.
                if (chkCompareCode.isChecked()) {
                    edtCompareCode.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_compare_code_stat).setVisibility(View.VISIBLE);

                    edtCompareCode.setText("");
                    errorCount = 0;
                } else {
                    edtCompareCode.setVisibility(View.GONE);
                    findViewById(R.id.layout_compare_code_stat).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Percentages use two decimals: for example, 3 successes out of 4 scans gives "75.00%". A zero
     * total shows "0%" rather than dividing by zero. The average uses long division: a sum of 250
     * over 3 entries shows 83.
     */
    private void refreshData() {
        txtTotalCount.setText(String.valueOf(totalCount));
        txtSuccessCount.setText(String.valueOf(successCount));
        txtSuccessPercent.setText(totalCount == 0 ? "0%" : String.format("%.2f%%", (double) successCount * 100 / totalCount));
        txtFailCount.setText(String.valueOf(failCount));
        txtFailPercent.setText(totalCount == 0 ? "0%" : String.format("%.2f%%", (double) failCount * 100 / totalCount));
        txtErrorCount.setText(String.valueOf(errorCount));
        txtErrorPercent.setText(totalCount == 0 ? "0%" : String.format("%.2f%%", (double) errorCount * 100 / totalCount));
        txtAverageDecodeTime.setText(decodeTimeList.size() == 0 ? "0" : String.format("%d", summaryDecodeTime / decodeTimeList.size()));
    }

    private void startTest(Boolean isRunCmd) {
        if (mTesting) return;

        if (isRunCmd) {
            // The onKeyUp(0) is sent to the current state before the output is registered and
            // mTesting is set.
            DeviceManager.getInstance().getInputContext().getState().onKeyUp(0);
        }

        //将本界面注册为输出目标，以收到解码数据
        OutputUtils.addOutput(this);
        btnStartTest.setText(R.string.button_stop_continuous_test);
        // A new test starts with lastTestTime 0, so the base is the current time.
        chronometerTest.setBase(SystemClock.elapsedRealtime() - lastTestTime);
        chronometerTest.start();
        mTesting = true;
    }

    private void stopTest(Boolean isRunCmd) {
        if (!mTesting) return;

        if (isRunCmd) {
            DeviceManager.getInstance().getInputContext().getState().onKeyUp(0);
        }

        //将本界面从输出目标中移除，不再接收解码数据
        OutputUtils.removeOutput(this);
        btnStartTest.setText(R.string.button_start_continuous_test);
        // Saves the elapsed time before stopping, so the next startTest can continue from it.
        lastTestTime = SystemClock.elapsedRealtime() - chronometerTest.getBase();
        chronometerTest.stop();
        mTesting = false;
    }

    private void appendLog(String text) {
        // Once the log passes 1000 characters it is cleared before the next piece is appended. A
        // cleared log therefore can exceed the limit by one piece. A lone line terminator is
        // dropped after clearing, so the new log does not begin with an empty line.
        if (edtScanLog.getText().length() > 1000) {
            edtScanLog.setText("");
            if (text.equals("\r\n")) {
                return;
            }
        }
        edtScanLog.append(text);
    }

    @Override
    public void outputData(Context context, Map<String, Object> map) {
        // May be called off the main thread; the map is passed unchanged to mHandler, which does
        // all counting and view updates.
        final Message msg = mHandler.obtainMessage(0);
        msg.obj = map;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onStateChanged(String oldState, String newState) {
        // State changes pass false, so no key command is sent back to the input context that
        // reported the change.
        if (newState.equals("WORKING") && !mTesting) {
            startTest(false);
        } else if (oldState.equals("WORKING") && mTesting) {
            stopTest(false);
        }
    }

}
