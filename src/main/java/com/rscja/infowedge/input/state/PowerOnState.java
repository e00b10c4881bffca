/*
 * The input is open and initialized but not scanning. A key event starts the input and moves to
 * WORKING only if start() returns true; otherwise the state stays here and logs. Power-off moves
 * to POWERING_OFF, and a parameter reload runs init() on the input again.
 */
package com.rscja.infowedge.input.state;

import com.rscja.infowedge.utils.Logs;

public class PowerOnState extends InputState{
    private final static String TAG = "PowerOnState";
    public final static String NAME = "POWER_ON";

    public PowerOnState(StateContext context){
        super(context);
    }

    @Override
    public void onKeyUp(int keyCode) {
        super.onKeyUp(keyCode);
        int trigger = mStateContext.getTriggerType();
        // Trigger types 0 and 1 start on key release, while type 2 starts on key press in
        // onKeyDown, so each type starts at most once per press.
        if(trigger == 0 || trigger == 1){
            if(mStateContext.getInput().start()){
                mStateContext.changeState(StateContext.STATE_WORKING);
            }else{
                Logs.d(TAG, "start() failed");
            }
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        super.onKeyDown(keyCode);
        if(mStateContext.getTriggerType() == 2){
            if(mStateContext.getInput().start()){
                mStateContext.changeState(StateContext.STATE_WORKING);
            }else{
                Logs.d(TAG, "start() failed");
            }
        }
    }

    @Override
    public void onPowerOff(int time) {
        super.onPowerOff(time);
        mStateContext.changeState(StateContext.STATE_POWERING_OFF);
    }

    @Override
    public void onInitParam() {
        super.onInitParam();
        mStateContext.getInput().init();
    }

    @Override
    public String toString() {
        return NAME;
    }
}
