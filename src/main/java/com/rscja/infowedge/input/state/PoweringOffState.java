package com.rscja.infowedge.input.state;

import android.os.Handler;
import android.os.Looper;

import com.rscja.infowedge.utils.Logs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Waiting to cut power; a power-on request in this window cancels the timer and returns straight
 * to POWER_ON without reopening the input, applying the working profile's parameters again.
 */
public class PoweringOffState extends InputState{
    private final static String TAG = "PoweringOffState";
    public final static String NAME = "POWERING_OFF";

    //断电定时器，空闲时间超过预设值，执行断电
    private Timer mPowerOffTimer = null;

    public PoweringOffState(StateContext context){
        super(context);
    }

    @Override
    public void onPowerOn() {
        super.onPowerOn();
        if (mPowerOffTimer != null) {
            Logs.d(TAG, "power off timer cancel()" );
            mPowerOffTimer.cancel();
            mPowerOffTimer = null;
        }
        mStateContext.getInput().init();
        mStateContext.changeState(StateContext.STATE_POWER_ON);
    }

    @Override
    public void onEnterState() {
        super.onEnterState();
        // Entering with mPowerOffDelay 0 powers off synchronously, so changeState to POWER_OFF
        // happens inside this entry call.
        schedulePowerOff(mStateContext.mPowerOffDelay);
    }

    @Override
    public void onPowerOff(int time) {
        super.onPowerOff(time);
        // A repeated power-off request restarts the countdown with the newest delay rather than
        // adding a second timer.
        schedulePowerOff(mStateContext.mPowerOffDelay);
    }

    /**
     * Any pending timer is cancelled first so at most one power-off task is ever scheduled.
     */
    protected void schedulePowerOff(int time) {
        if (mPowerOffTimer != null) {
            Logs.d(TAG, "power off timer cancel()" );
            mPowerOffTimer.cancel();
            mPowerOffTimer = null;
        }

        /**
         * time 两种情况
         * 0 立即断电
         * 非0 延迟time毫秒后断电
         */
        if (time != 0) {
            //空闲断电
            final Timer timer = new Timer();
            mPowerOffTimer = timer;
            // The task runs on the Timer's own thread and hands powerOff() to the main thread, where
            // power-on, key and profile events change the state too; a timer cancelled or replaced
            // by then does nothing.
            mPowerOffTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPowerOffTimer != timer) {
                                return;
                            }
                            Logs.d(TAG, "power off task run()" );
                            powerOff();
                        }
                    });
                }
            }, time);
        } else {
            //立即断电
            powerOff();
        }



    }


    private void powerOff() {
        Logs.d(TAG, "powerOff()" );
        // Clears the reference before closing so a later schedulePowerOff does not cancel an
        // already finished timer.
        mPowerOffTimer = null;
        mStateContext.getInput().close();
        mStateContext.changeState(StateContext.STATE_POWER_OFF);
        if (null != mStateContext.getResultListener()) {
            mStateContext.getResultListener().onCloseResult(0);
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
