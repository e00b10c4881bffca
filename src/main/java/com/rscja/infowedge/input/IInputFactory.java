/*
 * Abstracts per-vendor scanner wiring: each implementation supplies the IInput for a context, a
 * power-on state replacement, a reader profile and the settings activity classes.
 */
package com.rscja.infowedge.input;

import android.content.Context;

import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.input.state.StateContext;

public interface IInputFactory {

    IInput createInput(Context context);

    void replaceState(StateContext stateContext);

    Reader createReaderProfile();
    Class getSettingsMainActivityClass();
    Class getSettingsDecoderActivityClass();

}
