/*
 * Supplies the Zebra-specific pieces of the input framework: the scanner input, its power-on
 * state, both settings screens and the reader profile type.
 */
package com.rscja.infowedge.input.zebra;

import android.content.Context;

import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.input.IInput;
import com.rscja.infowedge.input.IInputFactory;
import com.rscja.infowedge.input.state.StateContext;

/**
 * 斑马输入通道工厂类
 *
 */
public class ZebraInputFactory  implements IInputFactory {

    @Override
    public IInput createInput(Context context) {
        ZebraInput input =  new ZebraInput(context);

        // Registers the new input as the one ZebraParamUtils talks to. Each call replaces the
        // previous registration.
        ZebraParamUtils.setInput(input);
        return input;
    }

    @Override
    public void replaceState(StateContext ctx) {
        // Overwrites the shared static power-on state, so all later lookups of STATE_POWER_ON get
        // the Zebra version.
        StateContext.STATE_POWER_ON = new ZebraPowerOnState(ctx);
    }

    @Override
    public Class getSettingsMainActivityClass() {
        return ZebraMainActivity.class;
    }

    @Override
    public Class getSettingsDecoderActivityClass() {
        return ZebraDecoderActivity.class;
    }

    @Override
    public Reader createReaderProfile() {
        return new ZebraReaderProfile();
    }
}
