/*
 * Base class for the input states: each event handler here only logs, so subclasses override the
 * events they react to and call super to keep the log. All states share one StateContext, through
 * which they reach the input and switch states.
 */
package com.rscja.infowedge.input.state;

import com.rscja.infowedge.utils.Logs;

public abstract class InputState {
    private final static String TAG = "InputState";

    protected StateContext mStateContext;

    public InputState(StateContext context){
        mStateContext = context;
    }

    public void onKeyDown(int keyCode) {
        Logs.d(TAG, toString() + ": onKeyDown(), keyCode=" + keyCode);
    }

    public void onKeyUp(int keyCode) {
        Logs.d(TAG, toString() + ": onKeyUp(), keyCode=" + keyCode);
    }

    public void onPowerOn() {
        Logs.d(TAG, toString() + ": onPowerOn()");
    }

    public void onPowerOff(int time) {
        Logs.d(TAG, toString() + ": onPowerOff(), delay=" + time);
        // Stored on the shared context so that POWERING_OFF can read the delay when it is entered.
        mStateContext.mPowerOffDelay = time;
    }

    public void onScanFinish() {
        Logs.d(TAG, toString() + ": onScanFinish()");
    }

    public void onInitParam(){
        Logs.d(TAG, toString() + ": onInitParam()");
    }

    public void onEnterState(){
    }

    public void onExitState(){
    }
}
