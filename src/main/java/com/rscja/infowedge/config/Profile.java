/*
 * A named settings bundle that ties a list of app activities to scanner, formatting and output
 * settings. These cover barcode, basic, advanced and GS1 formatting, keystroke and intent output,
 * and a clipboard flag. The constructor builds every sub-object with its defaults, which includes
 * creating a Barcode and so a reader through DeviceManager. Config keeps a list of these and
 * serializes them with Gson, so field names become the JSON keys.
 */
package com.rscja.infowedge.config;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    /**
     * Config.setToDefault names its profiles with DEFAULT_PROFILE_NAME and LAUNCHER_PROFILE_NAME.
     */
    public static final String DEFAULT_PROFILE_NAME = "Profile0";
    public static final String TEMPORARY_PROFILE_NAME = "TEMPORARY_PROFILE";
    public static final String LAUNCHER_PROFILE_NAME = "Launcher";
    public static final String DISABLED_APP_PROFILE_NAME = "DiSaBlEdApP";
    private String name;
    private boolean enable;
    private List<AppActivity> app;
    private Barcode barcode;
    /**
     * Field names BDF, ADF and GS1 appear unchanged as JSON keys, so renaming them changes the
     * stored format.
     */
    private BasicDataFormatting BDF;
    private AdvancedDataFormatting ADF;
    private GS1Formatting GS1;
    private KeystrokeOutput keystroke;
    private IntentOutput intent;
    private boolean clipboard;

    public Profile(String name) {
        this.name = name;
        this.enable = true;
        // A new profile starts enabled with an empty app list.
        this.app = new ArrayList();
        this.barcode = new Barcode();
        this.BDF = new BasicDataFormatting();
        this.ADF = new AdvancedDataFormatting();
        this.GS1 = new GS1Formatting();
        this.keystroke = new KeystrokeOutput();
        this.intent = new IntentOutput();
        this.clipboard = false;
    }

    public void setADF(AdvancedDataFormatting ADF) {
        this.ADF = ADF;
    }

    public void setApp(List<AppActivity> app) {
        this.app = app;
    }

    public void setBDF(BasicDataFormatting BDF) {
        this.BDF = BDF;
    }

    public void setBarcode(Barcode barcode) {
        this.barcode = barcode;
    }

    public void setClipboard(boolean clipboard) {
        this.clipboard = clipboard;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setGS1(GS1Formatting GS1) {
        this.GS1 = GS1;
    }

    public void setIntent(IntentOutput intent) {
        this.intent = intent;
    }

    public void setKeystroke(KeystrokeOutput keystroke) {
        this.keystroke = keystroke;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return "Profile(name=" + this.getName() + ", enable=" + this.isEnable() + ", app=" + this.getApp() + ", barcode=" + this.getBarcode() + ", BDF=" + this.getBDF() + ", ADF=" + this.getADF() + ", GS1=" + this.getGS1() + ", keystroke=" + this.getKeystroke() + ", intent=" + this.getIntent() + ", clipboard=" + this.isClipboard() + ")";
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public List<AppActivity> getApp() {
        return this.app;
    }

    public Barcode getBarcode() {
        return this.barcode;
    }

    public BasicDataFormatting getBDF() {
        return this.BDF;
    }

    public AdvancedDataFormatting getADF() {
        return this.ADF;
    }

    public GS1Formatting getGS1() {
        return this.GS1;
    }

    public KeystrokeOutput getKeystroke() {
        return this.keystroke;
    }

    public IntentOutput getIntent() {
        return this.intent;
    }

    public boolean isClipboard() {
        return this.clipboard;
    }

    /**
     * True only when the profile is enabled, a barcode object is present and that barcode is
     * enabled. The null check covers a barcode cleared by setBarcode(null) or read as null from
     * JSON.
     */
    public boolean isBarcodeEnable() {
        return this.enable && this.barcode != null && this.barcode.isEnable();
    }
}
