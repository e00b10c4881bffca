/*
 * Holds the application's configuration in static state and persists it as JSON in a single file
 * on external storage. init fixes the file path once, and saveToFile and loadFromFile use it.
 * loadFromFile replaces the in-memory Config and attaches the DeviceManager singleton to each
 * profile's barcode reader. getProfile searches the loaded profiles first and then falls back to
 * two built-in profiles, one disabled and one temporary. The current working and config profile
 * names are stored as strings and resolved through getProfile on each call.
 */
package com.rscja.infowedge.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.manager.DeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Load & Save configuration file
 * */
public class ConfigUtils {

    private static final String TAG = "ConfigUtils";
    /**
     * Stays empty until init runs, and init uses that emptiness to tell whether it has already
     * run.
     */
    public static String SAVE_PATH = "";

    private static Context mContext;

    private static Config mConfig = new Config();
    /**
     * An empty name means no profile is selected, and the matching getter then returns null.
     */
    private static String currentWorkingProfileName = "";
    private static String currentConfigProfileName = "";

    private static Profile mDisabledAppProfile = new Profile("DiSaBlEdApP");
    private static Profile mTemporaryProfile;

    static {
        // The built-in disabled profile is returned only when no loaded profile has the same name,
        // because getProfile searches the loaded profiles first.
        mDisabledAppProfile.setEnable(false);
        mTemporaryProfile = new Profile("TEMPORARY_PROFILE");
        // The temporary profile starts with its intent output enabled.
        mTemporaryProfile.getIntent().setEnable(true);
    }

    public static void init(Context context) {
        Logs.d(TAG, "init(), save path="+SAVE_PATH);
        // Only the first call does any work, so mContext keeps the context from that call and
        // later calls change nothing.
        if (TextUtils.isEmpty(SAVE_PATH)) {
            mContext = context;

            SAVE_PATH = Environment.getExternalStorageDirectory() + "/InfoWedge";
            File file = new File(SAVE_PATH);
            if (!file.exists())
                file.mkdirs();

            // The directory is created before the file name is appended, giving a path that ends
            // in /InfoWedge/Config.json.
            SAVE_PATH += "/Config.json";
            Logs.d(TAG, "init(), set save path="+SAVE_PATH);
        }
    }

    public static void setCurrentConfigProfileName(String name) {
        Logs.d(TAG, "setCurrentConfigProfileName(), name=" + name);
        currentConfigProfileName = name;
    }

    public static void setCurrentWorkingProfileName(String name) {
        Logs.d(TAG, "setCurrentWorkingProfileName(), name=" + name);
        currentWorkingProfileName = name;
    }

    public static Profile getCurrentConfigProfile() {
        if (currentConfigProfileName.isEmpty())
            return null;

        return getProfile(currentConfigProfileName);
    }

    public static Profile getCurrentWorkingProfile() {
        if (currentWorkingProfileName.isEmpty())
            return null;

        return getProfile(currentWorkingProfileName);
    }

    public static Config getConfig() {
        return mConfig;
    }

    public static void setConfig(Config config) {
        mConfig = config;
    }

    public static Profile getProfile(String name) {
        if (name == null || name.isEmpty())
            return null;

        for (Profile profile : mConfig.getProfiles()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }

        switch (name) {
            case "DiSaBlEdApP":
                return mDisabledAppProfile;
            case "TEMPORARY_PROFILE":
                return mTemporaryProfile;
        }

        Logs.w(TAG, "getProfile(), no profile, name="+name);
        return null;
    }

    public static synchronized void saveToFile() {
        Logs.d(TAG, "saveToFile()");

        // Without a prior init, SAVE_PATH is empty.
        File file = new File(SAVE_PATH);

        if (!file.exists()) {
            try {
                file.createNewFile();
                // Sets permissions so that any user can read and write the file.
                Runtime.getRuntime().exec("chmod 0666 " + file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        try {
            // Opening the stream truncates the file, and the JSON is written with the platform
            // default charset.
            out = new FileOutputStream(file);
            out.write(mConfig.toJson().getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized Config loadFromFile() {
        File file = new File(SAVE_PATH);
        String json = "";
        StringBuilder stringBuilder = new StringBuilder();

        Logs.d(TAG, "loadFromFile()");

        if (!file.exists()) {
            Logs.d(TAG, "loadFromFile(), file not exists");
            return null;
        }

        FileInputStream inputStream = null;
        InputStreamReader isr = null;
        BufferedReader bufReader = null;

        try {
            inputStream = new FileInputStream(file);
            isr = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(isr);

            // readLine drops the line breaks, so the lines are joined without separators. That is
            // harmless for JSON whitespace.
            while ((json = bufReader.readLine()) != null) {
                stringBuilder.append(json);
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (isr != null)
                    isr.close();
                if (bufReader != null)
                    bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If reading failed, the text parsed here may be partial or empty. When parsing gives
        // null, mConfig is kept as it was.
        Config config = mConfig.fromJson(stringBuilder.toString());
        if (config != null) {
            mConfig = config;

            // Each profile that has barcode settings gets the DeviceManager singleton as its
            // reader's parameter listener.
            for (Profile profile : config.getProfiles()) {
                if(profile.getBarcode() != null){
                    profile.getBarcode().getReader().setParamListener(DeviceManager.getInstance());
                }
            }
        }
        // Returns null when the file doesn't exist or fromJson returns null.
        return config;
    }

    public synchronized static int setToTestConfig() {

        Logs.d(TAG, "loadTestConfig()");
        // Needs init to have set mContext and SAVE_PATH first.
        InputStream input = mContext.getResources().openRawResource(R.raw.test_config);

        try {

            // Overwrites the save file with the bundled raw resource, copying 1024 bytes at a
            // time, and then reloads from that file.
            FileOutputStream fos = new FileOutputStream(SAVE_PATH);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1 ) {
                fos.write(buffer, 0, len);
            }

            input.close();
            fos.close();

            // loadFromFile takes the same class lock again, which a synchronized method may do
            // because the lock is reentrant. Its result isn't checked, so 0 is returned even if
            // parsing yields nothing.
            loadFromFile();

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}
