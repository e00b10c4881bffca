/*
 * Reuses ZebraMainActivity unchanged as this factory's main settings screen.
 */
package com.rscja.infowedge.input.chainway;

import com.rscja.infowedge.input.zebra.ZebraMainActivity;

public class ChainwayMainActivity extends ZebraMainActivity {
}
