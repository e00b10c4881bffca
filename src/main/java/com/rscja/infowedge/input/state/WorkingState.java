/*
 * Scanning state that limits each scan with a timer of getMaxScanTimeoutSeconds seconds. The timer
 * starts on entry and is cancelled on exit. A key release or a finished scan stops the input and
 * returns to POWER_ON, and power-off stops it and moves to POWERING_OFF.
 */
package com.rscja.infowedge.input.state;

import com.rscja.infowedge.utils.Logs;

import java.util.Timer;
import java.util.TimerTask;

public class WorkingState extends InputState {
    private final static String TAG = "WorkingState";
    public final static String NAME = "WORKING";

    //工作定时器，限制扫描的最大时长，超时关闭
    private Timer mWorkTimeout = null;

    public WorkingState(StateContext context){
        super(context);
    }

    /**
     * Cancels any running timer before arming a new one, so only the latest deadline fires. With
     * the default of 15 seconds the delay is 15 * 1000 = 15000 ms.
     */
    private void initTimer() {
        if (mWorkTimeout != null) {
            mWorkTimeout.cancel();
        }
        mWorkTimeout = new Timer();
        mWorkTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // On timeout the input is stopped and closed, and the move to POWERING_ON opens it
                // again.
                Logs.d(TAG, "work state time out!");
                mStateContext.getInput().stop();
                mStateContext.getInput().close();
                mStateContext.changeState(StateContext.STATE_POWERING_ON);
            }
        }, mStateContext.getMaxScanTimeoutSeconds() * 1000);
    }

    @Override
    public void onEnterState() {
        super.onEnterState();
        initTimer();
    }

    @Override
    public void onExitState() {
        super.onExitState();
        mWorkTimeout.cancel();
        mWorkTimeout = null;
    }

    @Override
    public void onKeyUp(int keyCode) {
        super.onKeyUp(keyCode);
        mStateContext.getInput().stop();
        mStateContext.changeState(StateContext.STATE_POWER_ON);
    }

    @Override
    public void onPowerOff(int time) {
        super.onPowerOff(time);
        mStateContext.getInput().stop();
        mStateContext.changeState(StateContext.STATE_POWERING_OFF);
    }

    @Override
    public void onScanFinish() {
        super.onScanFinish();
        // Trigger type 1 keeps scanning: the timeout restarts for the next scan and the input
        // starts again. Any other type ends after one scan.
        if (mStateContext.getTriggerType() == 1) {
            initTimer();
            mStateContext.getInput().start();
        } else {
            mStateContext.getInput().stop();
            mStateContext.changeState(StateContext.STATE_POWER_ON);
        }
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
