/*
 * Adds handling for trigger type 3 to the power-on state. Key down writes parameter 138 as 14. Key
 * up writes it back to 0 and starts a scan, and leaving the state undoes a change still pending.
 * triggerMode records that 138 currently holds 14.
 */
package com.rscja.infowedge.input.zebra;

import com.rscja.infowedge.input.state.PowerOnState;
import com.rscja.infowedge.input.state.StateContext;

/**
 * 电源开启状态
 *
 */
public class ZebraPowerOnState extends PowerOnState {

    private boolean triggerMode = false;

    public ZebraPowerOnState(StateContext context) {
        super(context);
    }

    @Override
    public void onKeyUp(int keyCode) {
        super.onKeyUp(keyCode);

        if (mStateContext.getTriggerType() == 3) {

            if (triggerMode) {
                ZebraInput input = (ZebraInput) mStateContext.getInput();
                input.setParameter(138, 0);
                triggerMode = false;

                // The state moves to working only if the scan actually started.
                if (input.start()) {
                    mStateContext.changeState(StateContext.STATE_WORKING);
                }
            }
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        super.onKeyDown(keyCode);

        if (mStateContext.getTriggerType() == 3) {
            ZebraInput input = (ZebraInput) mStateContext.getInput();

            input.setParameter(138, 14);
            triggerMode = true;

            //picklist mode不在配置参数中时设为2，并记录以便之后还原默认值
            if (!input.getInitParamNumList().contains(402)) {
                input.setParameter(402, 2);
                input.getInitParamNumList().add(402);
            }
        }
    }

    @Override
    public void onExitState() {
        super.onExitState();

        // Covers leaving the state between key down and key up.
        if (triggerMode) {
            ZebraInput input = (ZebraInput) mStateContext.getInput();
            input.setParameter(138, 0);
            triggerMode = false;
        }
    }
}
