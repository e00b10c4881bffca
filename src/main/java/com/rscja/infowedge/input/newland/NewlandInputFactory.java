/*
 * Supplies the Newland pieces to the generic input layer: a NewlandInput that is also handed to
 * NewlandParamUtils, an empty NewlandReaderProfile, and the two settings activity classes.
 * replaceState leaves the state context unchanged.
 */
package com.rscja.infowedge.input.newland;

import android.content.Context;

import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.input.IInput;
import com.rscja.infowedge.input.IInputFactory;
import com.rscja.infowedge.input.state.StateContext;

public class NewlandInputFactory implements IInputFactory {
    @Override
    public IInput createInput(Context context) {
        NewlandInput input = new NewlandInput(context);
        NewlandParamUtils.setInput(input);
        return input;
    }

    @Override
    public Reader createReaderProfile() {
        return new NewlandReaderProfile();
    }

    @Override
    public void replaceState(StateContext context) {
    }

    @Override
    public Class getSettingsMainActivityClass() {
        return NewlandMainActivity.class;
    }

    @Override
    public Class getSettingsDecoderActivityClass() {
        return NewlandDecoderActivity.class;
    }
}
