/*
 * Idle state with the input closed: a power-on request moves to POWERING_ON, while a repeated
 * power-off only records the delay and reports close result 0 to the listener.
 */
package com.rscja.infowedge.input.state;

public class PowerOffState extends InputState {
    public final static String NAME = "POWER_OFF";

    public PowerOffState(StateContext context){
        super(context);
    }

    @Override
    public void onPowerOn() {
        super.onPowerOn();
        mStateContext.changeState(StateContext.STATE_POWERING_ON);
    }

    @Override
    public void onPowerOff(int time) {
        super.onPowerOff(time);
        if (null != mStateContext.getResultListener()) {
            mStateContext.getResultListener().onCloseResult(0);
        }
    }

    @Override
    public String toString() {
        return NAME;
    }
}
