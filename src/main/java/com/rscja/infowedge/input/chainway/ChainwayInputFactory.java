/*
 * Supplies the Chainway variant of the input layer from Zebra parts. createInput builds a
 * ChainwayInput and registers it with ZebraParamUtils so parameter helpers act on that instance.
 * replaceState swaps the shared static STATE_POWER_ON for a ZebraPowerOnState. The reader profile
 * comes from ZebraReaderProfile, and the settings screens are the Chainway activity subclasses.
 */
package com.rscja.infowedge.input.chainway;

import android.content.Context;

import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.input.IInput;
import com.rscja.infowedge.input.IInputFactory;
import com.rscja.infowedge.input.state.StateContext;
import com.rscja.infowedge.input.zebra.ZebraParamUtils;
import com.rscja.infowedge.input.zebra.ZebraPowerOnState;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;

public class ChainwayInputFactory implements IInputFactory {

    @Override
    public IInput createInput(Context context) {
        ChainwayInput chainwayInput = new ChainwayInput(context);
        ZebraParamUtils.setInput(chainwayInput);
        return chainwayInput;
    }

    @Override
    public void replaceState(StateContext stateContext) {
        StateContext.STATE_POWER_ON = new ZebraPowerOnState(stateContext);
    }

    @Override
    public Reader createReaderProfile() {
        return new ZebraReaderProfile();
    }

    @Override
    public Class getSettingsMainActivityClass() {
        return ChainwayMainActivity.class;
    }

    @Override
    public Class getSettingsDecoderActivityClass() {
        return ChainwayDecoderActivity.class;
    }
}
