/*
 * Reuses ZebraDecoderActivity unchanged under a Chainway class name.
 */
package com.rscja.infowedge.input.chainway;

import com.rscja.infowedge.input.zebra.ZebraDecoderActivity;

public class ChainwayDecoderActivity extends ZebraDecoderActivity {
}
