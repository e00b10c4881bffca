/*
 * Holds the current input state and the resources the states share: the input device, the trigger
 * type, the scan timeout, the power-off delay and the listeners. The state handlers call
 * changeState to move on; it runs exit on the old state and entry on the new one, then notifies
 * the state listeners with both names. Code that runs off the main thread uses changeStateSafe,
 * which posts the switch to the main looper. The states call getInput() directly, so setInput is
 * needed before any event reaches them.
 */
package com.rscja.infowedge.input.state;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rscja.infowedge.input.IInput;
import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:
 * 上下文，用于管理输入状态
 * @see InputState
 */
public class StateContext {
    private final static String TAG = "InputContext";
    private Context mContext;
    //记录状态的变化
    private InputState mInputState;
    private InputState mOldInputState;
    private OnResultListener mResultListener;

    //输入设备，供各种状态操作设备
    private IInput mInput;

    private List<OnStateListener> mListStateListener;

    /**
     * Selects how key events start and end scanning; PowerOnState and WorkingState act on values
     * 0, 1 and 2.
     */
    private int mTriggerType ;

    //最大扫描时长，超过该值会关闭扫描
    private int maxScanTimeoutSeconds = 15;

    //延迟断电时间，单位为毫秒
    public int mPowerOffDelay ;

    public StateContext(Context c) {

        mContext = c;
        maxScanTimeoutSeconds = 15;
        mTriggerType = 0;
        mListStateListener = new ArrayList<>();

        // These static fields are shared by all instances, and each constructor call replaces them
        // with states bound to the new context.
        STATE_POWER_OFF = new PowerOffState(this);
        STATE_POWERING_ON = new PoweringOnState(this);
        STATE_POWER_ON = new PowerOnState(this);
        STATE_WORKING = new WorkingState(this);
        STATE_POWERING_OFF = new PoweringOffState(this);

        // Starts in POWER_OFF without calling onEnterState, and the old state stays null until the
        // first change.
        mInputState = STATE_POWER_OFF;
    }

    /************************ state single instance **************************************/
    public static InputState STATE_POWER_OFF;
    public static InputState STATE_POWERING_ON;
    public static InputState STATE_POWER_ON;
    public static InputState STATE_WORKING;
    public static InputState STATE_POWERING_OFF;

    /********************* getter ***********************/
    public InputState getState() {
        return mInputState;
    }

    public InputState getOldState() {
        return mOldInputState;
    }

    public Context getContext() {
        return mContext;
    }

    public IInput getInput() {
        return mInput;
    }

    public StateContext setInput(IInput input) {
        mInput = input;
        return this;
    }

    public int getTriggerType() {
        return mTriggerType;
    }

    public void setTriggerType(int mTriggerType) {
        this.mTriggerType = mTriggerType;
    }


    public StateContext.OnResultListener getResultListener() {
        return mResultListener;
    }

    public void setResultListener(StateContext.OnResultListener mResultListener) {
        this.mResultListener = mResultListener;
    }

    public void addStateListener(OnStateListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (!mListStateListener.contains(listener))
            mListStateListener.add(listener);
    }

    public void removeStateListener(OnStateListener listener) {
        mListStateListener.remove(listener);
    }

    public int getMaxScanTimeoutSeconds() {
        return maxScanTimeoutSeconds;
    }

    public void setMaxScanTimeoutSeconds(int maxScanTimeoutSeconds) {
        this.maxScanTimeoutSeconds = maxScanTimeoutSeconds;
    }

    /**
     * Replaces the static WORKING state with a caller-supplied one; it takes effect only for
     * switches made after this call.
     */
    public StateContext setWorkingState(InputState state) {
        STATE_WORKING = state;
        return this;
    }


    /********************* action ***********************/
    public InputState changeState(InputState state) {
        // Switching to the current state does nothing. Entry runs before the listeners are told,
        // so a state that switches again on entry nests a change: POWERING_OFF entered with delay
        // 0 moves on to POWER_OFF inside onEnterState, and the listeners hear POWERING_OFF to
        // POWER_OFF before the outer change.
        if (state != mInputState) {
            Logs.d(TAG, "input plugin state changed, old="
                    + (mInputState == null ? "NULL" : mInputState) + ", new=" + state);
            if (mInputState != null)
                mInputState.onExitState();
            mOldInputState = mInputState;
            final InputState oldState = mInputState;
            mInputState = state;
            if (state != null)
                state.onEnterState();

            for (OnStateListener l : mListStateListener) {
                l.onStateChanged(oldState.toString(), state.toString());
            }
        }
        // Returns the state that is current now, which differs from the argument if the entered
        // state switched again.
        return mInputState;
    }

    /**
     * 统一在主线程抛出
     * 开启线程做回调时，防止状态错乱
     */
    public InputState changeStateSafe(final InputState newState) {
        // The comparison uses the state as seen now on the caller's thread; changeState compares
        // again on the main thread when the post runs.
        if(newState != mInputState){
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changeState(newState);
                }
            });
        }
        // Always null, because the switch has not happened yet when this returns.
        return null;
    }

    public interface OnStateListener {
        void onStateChanged(String oldState, String newState);
    }

    public interface OnResultListener {
        void onOpenResult(int code);

        void onCloseResult(int code);
    }
}
