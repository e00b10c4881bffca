/*
 * Singleton that turns the barcode wedge on and off and routes scanner events. Enabling picks an
 * input factory by hardware manufacturer, creates the input and a StateContext, binds the input
 * service and selects a profile. Each input result goes through ProcessUtils, then OutputUtils,
 * then the current state's onScanFinish. Key, screen and foreground-activity events reach the
 * state only while enabled. onActivityChanged chooses the working profile: disabled apps first,
 * then app-bound profiles other than Profile0, then this app's own rule, then Profile0. setContext
 * must run before enabling, since later calls use mContext.
 */
package com.rscja.infowedge.manager;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.infowedge.config.AppActivity;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.input.IInput;
import com.rscja.infowedge.input.IInputFactory;
import com.rscja.infowedge.input.chainway.ChainwayInputFactory;
import com.rscja.infowedge.input.newland.NewlandInputFactory;
import com.rscja.infowedge.input.state.StateContext;
import com.rscja.infowedge.input.zebra.ZebraInputFactory;
import com.rscja.infowedge.output.OutputUtils;
import com.rscja.infowedge.process.ProcessUtils;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.EncodingUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.SoundUtils;

import java.util.Map;

public class DeviceManager implements Reader.OnReaderParamListener {
    private static final String TAG = "DeviceManager";

    IInput mInput;
    IInputFactory mInputFactory;

    private String mLastLoadProfileName = "";

    /**
     * True between enableInfoWedge and disableInfoWedge; each event handler checks it first, so
     * mInputContext, created on enable, is not touched before then.
     */
    private boolean mInfoWedgeEnabled = false;

    /**
     * Package of the last foreground app seen, compared against each new one to detect an app
     * switch.
     */
    private String mCurrentForegroundApp = "";

    private DeviceManager() {
    }

    public boolean isInfoWedgeEnabled() {
        return mInfoWedgeEnabled;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class DeviceManagerInstance {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return DeviceManagerInstance.INSTANCE;

    }

    public IInputFactory getInputFactory(){
        if(mInputFactory == null) {
            String manufacture = Barcode2DSHardwareInfo.getInstance().getManufactor();
            Log.d(TAG, "getInputFactory(), manufacture=" + manufacture);
            // The factory is chosen once by scanner manufacturer and cached. An unknown
            // manufacturer leaves it null, and enableInfoWedge then leaves InfoWedge
            // disabled.
            if(manufacture.equals("Zebra"))
                mInputFactory = new ZebraInputFactory();
            else if(manufacture.equals("CW"))
                mInputFactory = new ChainwayInputFactory();
            else if(manufacture.equals("NEWLAND"))
                mInputFactory = new NewlandInputFactory();
        }
        return mInputFactory;
    }

    private Context mContext;

    /**
     * Only the first context is kept; later calls are ignored.
     */
    public void setContext(Context context) {
        Logs.d(TAG, "setContext()");
        if (mContext == null) {
            this.mContext = context;
        }
    }

    private StateContext mInputContext;

    public StateContext getInputContext() {
        return mInputContext;
    }

    /**
     * Handles each scan on the callback's thread: processing first, then output, then the state is
     * told the scan finished.
     */
    private IInput.OnInputListener onInputListener = new IInput.OnInputListener() {
        @Override
        public void onInputResult(Map<String, Object> data) {
            Logs.d(TAG, "onInputResult(), size=" + data.size());
            ProcessUtils.processData(mContext, data);
            OutputUtils.outputData(mContext, data);

            mInputContext.getState().onScanFinish();
        }
    };

    public IInput getInput() {
        return mInput;
    }

    private StateContext.OnResultListener onResultListener = new StateContext.OnResultListener() {
        @Override
        public void onOpenResult(int success) {
            Logs.d(TAG, "onOpenResult(), result=" + success);
        }

        @Override
        public void onCloseResult(int success) {
            Logs.d(TAG, "onCloseResult(), result=" + success);
        }
    };

    /**
     * Order matters: the state context must hold the input before the service is bound and the
     * listeners are set, and the working profile name is cleared so the following profile
     * selection is not skipped as a repeat of the old name.
     */
    public void enableInfoWedge() {
        Logs.d(TAG, "enableInfoWedge()");

        if (mInfoWedgeEnabled) {
            Logs.d(TAG, "InfoWedge has already enabled");
            return;
        }

        IInputFactory factory = getInputFactory();
        // An unsupported manufacturer returns before the flag is set, so the wedge stays disabled.
        if (factory == null) {
            Logs.d(TAG, "No input factory for this scanner");
            return;
        }

        // Persists the enabled setting only when it differs, avoiding a redundant file write.
        if (!ConfigUtils.getConfig().isEnable()) {
            ConfigUtils.getConfig().setEnable(true);
            ConfigUtils.saveToFile();
        }
        mInfoWedgeEnabled = true;

        SoundUtils.init(mContext);

        mInput = factory.createInput(mContext);
        mInputContext = new StateContext(mContext);
        factory.replaceState(mInputContext);

        mInputContext.setInput(mInput);
        mInputContext.getInput().setInputListener(onInputListener);
        mInputContext.getInput().bindService();
        mInputContext.setResultListener(onResultListener);

        ConfigUtils.setCurrentWorkingProfileName("");
        DeviceManager.getInstance().onActivityChanged();
    }

    /**
     * Persists the disabled setting, releases sound and unbinds the service, but keeps mInput and
     * mInputContext; a later enable creates new ones.
     */
    public void disableInfoWedge() {
        if (!mInfoWedgeEnabled) {
            Logs.d(TAG, "InfoWedge has already disabled");
            return;
        }

        if (ConfigUtils.getConfig().isEnable()) {
            ConfigUtils.getConfig().setEnable(false);
            ConfigUtils.saveToFile();
        }
        mInfoWedgeEnabled = false;

        SoundUtils.release();
        mInputContext.getInput().unbindService();
    }

    /**
     * Status 0 means key up and 1 means key down; any other status is ignored.
     */
    public void onKeyStatusChanged(int status, int keyCode) {

        if (!mInfoWedgeEnabled)
            return;

        if (status == 0)  // 抬起按键
            mInputContext.getState().onKeyUp(keyCode);
        else if (status == 1) // 按下按键
            mInputContext.getState().onKeyDown(keyCode);
    }

    /**
     * 发送广播，停止扫描器的后台进程(service)
     */
    public void disableScanner() {
        Logs.d(TAG, "disableScanner()");

        // Asks the vendor scanner app to turn off its barcode function, then to close, then stops
        // its keyboard helper service; this needs mContext to be set.
        Intent disableIntent = new Intent("com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID")
                .putExtra("function", 101);
        disableIntent.setPackage("com.rscja.scanner");
        mContext.sendBroadcast(disableIntent);

        mContext.sendBroadcast(new Intent("com.rscja.scanner.action.CLOSE_BARCODE_RFID")
                .setPackage("com.rscja.scanner"));
        mContext.stopService(
                new Intent()
                        .setClassName("com.rscja.scanner", "com.rscja.scanner.service.KeyboardHelperService"));

    }

    /**
     * On enable, the vendor scanner is stopped before the wedge takes over. Re-selecting the
     * profile here also covers the case where enableInfoWedge returned early because the wedge was
     * already on.
     */
    public void onInfoWedgeEnableChanged(boolean enable) {
        Logs.d(TAG, "onInfoWedgeEnableChanged(), enable=" + enable);

        if (enable) {
            disableScanner();
            enableInfoWedge();

            ConfigUtils.setCurrentWorkingProfileName("");
            DeviceManager.getInstance().onActivityChanged();
        } else if (mInfoWedgeEnabled) {
            // Powers off immediately (delay 0) before unbinding; a wedge never enabled has nothing to power off.
            mInputContext.getState().onPowerOff(0);
            disableInfoWedge();
        }
    }

    /**
     * 读取当前的activity，根据app和当前的activity来决定使用哪个profile
     */
    public void onActivityChanged() {
        // The setting holds "package:activity"; a null setting makes split throw, and the catch
        // ends the method.
        String activity = Settings.Global.getString(mContext.getContentResolver(), "RSCJA_FOREGROUND_ACTIVITY_CHANGED");

        if (!mInfoWedgeEnabled)  // 首先判断是否开启扫描服务
            return;

        String[] tmp = null;
        try {
            tmp = activity.split(":");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String app = tmp[0].trim();
        String act = tmp[1].trim();

        Logs.d(TAG, "onActivityChanged, content=" + activity + ", app=" + app + ", activity=" + act);
        if (!app.equals(mCurrentForegroundApp)) {
            // app 发生了变化，重启扫描服务
            if (mInfoWedgeEnabled && (mCurrentForegroundApp.equals("com.rscja.scanner") || mCurrentForegroundApp.equals("com.rscja.ht"))) {
                disableScanner();
                DeviceManager.getInstance().getInput().unbindService();
                DeviceManager.getInstance().getInput().bindService();
            }
            mCurrentForegroundApp = app;
        }

        // Disabled-app entries win over every profile; "*" matches any activity of the package.
        for (AppActivity info : ConfigUtils.getConfig().getDisabledApps()) {
            if (info.getAppPackage().equals(app)) {
                if (info.getActivity().equals("*") || info.getActivity().equals(act)) {
                    Logs.d(TAG, "find disabled app, app=" + info.getAppPackage() + ", activity=" + info.getActivity());
                    changeWorkingProfile("DiSaBlEdApP");
                    return;
                }
            }
        }

        // Profile0 is skipped here and used only as the final fallback; the first matching profile
        // in list order wins.
        for (Profile profile : ConfigUtils.getConfig().getProfiles()) {
            if (profile.getName().equals("Profile0"))
                continue;

            for (AppActivity info : profile.getApp()) {
                if (info.getAppPackage().equals(app)) {
                    if (info.getActivity().equals("*") || info.getActivity().equals(act)) {
                        Logs.d(TAG, "find profile, name=" + profile.getName() + ", app=" + info.getAppPackage() + ", activity=" + info.getActivity());
                        changeWorkingProfile(profile.getName());
                        return;
                    }
                }
            }
        }

        // 本应用中只有ProfileDemoActivity和ContinuousTestActivity使用当前配置的profile，其他页面禁用
        if (app.equals("com.rscja.infowedge")) {
            if (act.equals("com.rscja.infowedge.ui.ProfileDemoActivity") || act.equals("com.rscja.infowedge.ui.ContinuousTestActivity"))
                changeWorkingProfile(ConfigUtils.getCurrentConfigProfile().getName());
            else
                changeWorkingProfile("DiSaBlEdApP");
            return;
        }

        // Any other foreground app falls back to Profile0.
        changeWorkingProfile("Profile0");
    }

    /**
     * 处理灭屏/点亮事件，更新扫描服务的状态
     */
    public void onScreenChanged(int status) {
        Logs.d(TAG, "onScreenChanged(), status=" + status);

        if (!mInfoWedgeEnabled)
            return;

        // Screen off powers down with a 5000 delay; status 2 powers on only if the working profile
        // has barcode enabled; other statuses are ignored.
        if (status == 0) { // 关闭扫描服务
            mInputContext.getState().onPowerOff(5000);

        } else if (status == 2) { // 开启扫描服务
            Profile profile = ConfigUtils.getCurrentWorkingProfile();
            if (profile != null && profile.isBarcodeEnable())
                mInputContext.getState().onPowerOn();
        }
    }

    /**
     * 切换当前的profile
     */
    public void changeWorkingProfile(String name) {
        // A request for the current name returns at once, and a missing old profile counts as
        // barcode off. Trigger and charset are applied only for a barcode-enabled new profile.
        // Then on→on reloads parameters, on→off powers off (at once for "DiSaBlEdApP", else after
        // 5000), off→on powers on, and off→off does nothing. E.g. moving from an enabled Profile0
        // to "DiSaBlEdApP" with barcode off calls onPowerOff(0).
        Logs.d(TAG, "changeWorkingProfile(), name=" + name);
        Profile oldProfile = ConfigUtils.getCurrentWorkingProfile();
        if (oldProfile != null && name.equals(ConfigUtils.getCurrentWorkingProfile().getName()))
            return;

        ConfigUtils.setCurrentWorkingProfileName(name);

        Profile newProfile = ConfigUtils.getProfile(name);
        if (newProfile.isBarcodeEnable()) {
            mInputContext.setTriggerType(newProfile.getBarcode().getTrigger());
            EncodingUtils.setCharsetName(newProfile.getBarcode().getCharset());
        }

        if (oldProfile != null && oldProfile.isBarcodeEnable()) {
            if (newProfile.isBarcodeEnable()) {  // 旧的开启，新的开启，更新参数
                Logs.d(TAG, "update params");
                mInputContext.getState().onInitParam();
            } else  // 旧的开启，新的关闭
            {
                Logs.d(TAG, "new profile disable barcode input");
                mInputContext.getState().onPowerOff(name.equals("DiSaBlEdApP") ? 0 : 5000);
            }
        } else {
            if (newProfile.isBarcodeEnable()) {  // 旧的关闭，新的开启
                Logs.d(TAG, "new profile enable barcode input");
                mInputContext.getState().onPowerOn();
            }
        }
    }

    @Override
    public void onReaderParamChanged() {
        if (!mInfoWedgeEnabled)
            return;
        if (ConfigUtils.getCurrentWorkingProfile() == null || !ConfigUtils.getCurrentWorkingProfile().getName().equals(ConfigUtils.getCurrentConfigProfile().getName()))
            return;
        Logs.d(TAG, "onReaderParamChanged()");
        mInputContext.getState().onInitParam();
    }
}
