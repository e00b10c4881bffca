/*
 * Root of the settings tree, holding global enable and logging flags, the profile list and the
 * disabled-app list. It turns itself into JSON with Gson, using dedicated Reader adapters so
 * subclass readers keep their own fields. It also wraps that JSON in gzip and Base64 to give a
 * single string. fromJson and fromZip never change the receiver; they return a new Config, and the
 * receiver only supplies the Gson setup. setToDefault replaces both lists with a starting set that
 * depends on the installed apps.
 */
package com.rscja.infowedge.config;

import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.rscja.infowedge.utils.AppUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Config {
    private boolean enable;
    private boolean logging;
    /**
     * Transient, so Gson leaves the builder out of the JSON; a Config read back gets a fresh
     * builder from its no-argument constructor.
     */
    private transient GsonBuilder gsonBuilder;
    private List<Profile> profiles;
    private List<AppActivity> disabledApps;
    public Config() {
        // The serializer and deserializer are registered separately for Reader.class; Gson uses
        // the first when writing and the second when reading.
        this.gsonBuilder = (new GsonBuilder()).enableComplexMapKeySerialization().serializeNulls().disableHtmlEscaping()
                .registerTypeAdapter(Reader.class, new ReaderDeserializer())
                .registerTypeAdapter(Reader.class, new ReaderSerializer());
        this.profiles = new ArrayList();
        this.disabledApps = new ArrayList();
    }

    public void setDisabledApps(List<AppActivity> disabledApps) {
        this.disabledApps = disabledApps;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setGsonBuilder(GsonBuilder gsonBuilder) {
        this.gsonBuilder = gsonBuilder;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public String toString() {
        return "Config(enable=" + this.isEnable() + ", logging=" + this.isLogging() + ", disabledApps=" + this.getDisabledApps() + ", profiles=" + this.getProfiles() + ", gsonBuilder=" + this.getGsonBuilder() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isLogging() {
        return this.logging;
    }

    public List<AppActivity> getDisabledApps() {
        return this.disabledApps;
    }

    public List<Profile> getProfiles() {
        return this.profiles;
    }

    public GsonBuilder getGsonBuilder() {
        return this.gsonBuilder;
    }

    public void setToDefault() {
        this.enable = true;
        this.logging = true;
        String[] defaultDisabledApps = new String[]{"com.mediatek.camera", "org.codeaurora.snapcam", "com.rscja.scanner", "com.rscja.ht", "com.rscja.preferences"};
        this.disabledApps = new ArrayList();

        // Only packages that AppUtils reports as installed are added, each with "*" as its
        // activity.
        for(int i = 0; i < defaultDisabledApps.length; ++i) {
            String app = defaultDisabledApps[i];
            if (AppUtils.isAppInstalled(app)) {
                this.disabledApps.add(new AppActivity(app, "*"));
            }
        }

        // The default profile is added first, then the launcher profile.
        this.profiles = new ArrayList<Profile>();
        this.profiles.add(new Profile(Profile.DEFAULT_PROFILE_NAME));
        Profile launcherProfile = new Profile(Profile.LAUNCHER_PROFILE_NAME);
        if (AppUtils.isAppInstalled("com.android.launcher3")) {
            launcherProfile.getApp().add(new AppActivity("com.android.launcher3", "*"));
        }

        if (AppUtils.isAppInstalled("com.android.launcher")) {
            launcherProfile.getApp().add(new AppActivity("com.android.launcher", "*"));
        }

        if (AppUtils.isAppInstalled("com.android.settings")) {
            launcherProfile.getApp().add(new AppActivity("com.android.settings", "com.android.settings.FallbackHome"));
        }

        // The launcher profile turns barcode and keystroke output off and intent output on. It is
        // added even if none of its three apps is installed, leaving its app list empty.
        launcherProfile.getBarcode().setEnable(false);
        launcherProfile.getKeystroke().setEnable(false);
        launcherProfile.getIntent().setEnable(true);
        this.profiles.add(launcherProfile);
    }

    public String toJson() {
        // A new Gson is created from the builder on each call.
        return this.gsonBuilder.create().toJson(this);
    }

    public Config fromJson(String json) {
        Config r = new Config();
        // Gson builds the result itself; r only supplies the class.
        return (Config)this.gsonBuilder.create().fromJson(json, r.getClass());
    }

    public String toZip() {
        ByteArrayOutputStream zipStream = new ByteArrayOutputStream();

        try {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(zipStream);
            // getBytes uses the platform default charset, which is also the default charset of the
            // reader in fromZip.
            gzipOutputStream.write(this.toJson().getBytes());
            gzipOutputStream.close();
        } catch (Exception e) {
            // On failure the stack trace is printed and whatever bytes reached the buffer are
            // still encoded, so the result may be empty or partial rather than an error.
            e.printStackTrace();
        }

        return Base64.encodeToString(zipStream.toByteArray(), 0);
    }

    public Config fromZip(String zipString) {
        Config config = new Config();

        try {
            byte[] bytes = Base64.decode(zipString, 0);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzipInputStream));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // readLine drops line terminators. This loses nothing here because toJson writes
            // compact JSON and escapes newlines inside strings.
            while((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            gzipInputStream.close();
            bufferedReader.close();
            config = this.fromJson(stringBuilder.toString());
        } catch (Exception e) {
            // Any failure yields null instead of an exception. That covers text that is not valid
            // Base64, data that is not gzip, and JSON that does not parse.
            e.printStackTrace();
            config = null;
        }

        return config;
    }
}
