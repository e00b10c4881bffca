/*
 * Opens the input on a separate thread so the event thread is not blocked, then uses
 * changeStateSafe to make the switch on the main thread. On success the switch goes to POWER_ON,
 * or to POWERING_OFF if power-off was requested meanwhile. The volatile mPowerOff flag is shared
 * between the open thread and the event thread: a first power-off during the open only sets it,
 * and a second one leaves for POWERING_OFF at once.
 */
package com.rscja.infowedge.input.state;

import com.rscja.infowedge.utils.Logs;

/**
 * @Description: 上电状态
 * 控制输入设备上电，成功后切换到POWER_ON，上电期间收到断电则切换到POWERING_OFF
 */
public class PoweringOnState extends InputState {
    private final static String TAG = "InputPoweringOnState";
    public final static String NAME = "POWERING_ON";

    private Thread mThread;
    private volatile boolean mPowerOff;


    public PoweringOnState(StateContext context){
        super(context);
    }

    @Override
    public void onEnterState() {
        super.onEnterState();
        // Reset on each entry, because the same state instance is reused across power cycles.
        mPowerOff = false;
        startOpenThread();
    }

    /**
     * 开启一个线程用于防止阻塞
     */
    private void startOpenThread(){
        // A thread still opening the input blocks a second open.
        if(mThread != null && mThread.isAlive()){
            return;
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean open = mStateContext.getInput().open();
                    if (open) {
                        //开启成功
                        if(null != mStateContext.getResultListener()){
                            mStateContext.getResultListener().onOpenResult(0);
                        }
                        mStateContext.getInput().init();
                        // If power-off arrived during the open, POWER_ON is skipped and control
                        // falls through to the POWERING_OFF switch below; the listener has already
                        // received 0.
                        if (!mPowerOff) {
                            mStateContext.changeStateSafe(StateContext.STATE_POWER_ON);
                            return;
                        }
                    } else {
                        //开启失败
                        Logs.d(TAG, "open scanner fail");
                        if(null != mStateContext.getResultListener()){
                            mStateContext.getResultListener().onOpenResult(-1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a failed open, an exception or a deferred power-off; with no
                // power-off pending the state stays POWERING_ON and a later key release retries
                // the open.
                if(mPowerOff){
                    mStateContext.changeStateSafe(StateContext.STATE_POWERING_OFF);
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onKeyUp(int keyCode) {
        super.onKeyUp(keyCode);
        if(mThread == null || !mThread.isAlive()){
            startOpenThread();
        }
    }

    @Override
    public void onPowerOff(int time) {
        super.onPowerOff(time);
        if(mThread.isAlive()){
            if(mPowerOff){
                mStateContext.changeState(StateContext.STATE_POWERING_OFF);
            } else{
                mPowerOff = true;
            }
        }else{
            // No open is running, so the state goes straight to POWER_OFF through the main-thread
            // queue.
            mStateContext.changeStateSafe(StateContext.STATE_POWER_OFF);
        }
    }

    @Override
    public String toString() {
        return NAME;
    }
}
