/*
 * Keeps a built-in table of default values for Newland decoder attributes, keyed
 * "codeName$attrName", and uses it to bring the scanner back to a known state before a profile's
 * parameters are applied. refreshDecoders runs on a background thread and reads the 1D, 2D and
 * other decoder lists from the scanner. It wraps each entry in a DecoderBean, records in
 * initParamList every key whose device value differs from the table, and then resets the in-memory
 * beans to defaults. initParams then writes a profile's parameters and restores defaults for every
 * recorded key the profile did not name. Finally it makes the profile's keys the new
 * initParamList, so the next call can undo them. setInput must be called first, because every
 * scanner access goes through checkScannerIsNull, and all state here is static and shared by every
 * caller.
 */
package com.rscja.infowedge.input.newland;

import android.os.RemoteException;

import com.rscja.infowedge.utils.Logs;
import com.rscja.scanservice.dl.AttrHelpInfo;
import com.rscja.scanservice.dl.CodeEnableInfo;
import com.rscja.scanservice.dl.IBarcodeScanDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewlandParamUtils {
    private static final String TAG = "NewlandParamUtils";

    /**
     * Source of the scanner binder. It stays null until setInput is called, and until then every
     * method that needs the scanner logs an error and returns early.
     */
    private static NewlandInput mInput;
    /**
     * Cached binder, replaced on each checkScannerIsNull call. The DecoderBean constructor reads
     * it directly, so beans should only be built right after a successful check, as
     * refreshDecoders does.
     */
    private static IBarcodeScanDL mScanner;

    /**
     * These three lists are filled only by refreshDecoders. The getters return them without
     * copying, so callers see the same lists that a later refresh clears and refills.
     */
    private static List<DecoderBean> defaultDecoderBeans1D = new ArrayList<>();
    private static List<DecoderBean> defaultDecoderBeans2D = new ArrayList<>();
    private static List<DecoderBean> defaultDecoderBeansOthers = new ArrayList<>();

    /**
     * Holds the keys that must be reset before the next profile is applied. After refreshDecoders
     * it holds the device keys that differ from the table; after initParams it holds the keys the
     * last profile set. It can contain duplicates.
     */
    public static List<String> initParamList = new ArrayList<>();
    /**
     * Default value per "codeName$attrName" key. This is the same format that DecoderBean builds
     * and that setParamValue splits. -1 cannot serve as a stored default, because getDefaultValue
     * returns -1 for a missing key.
     */
    private static Map<String, Integer> mParamMap = new HashMap<>();

    static {
        // Filled once at class load. Key spellings must match the attribute names the scanner
        // reports exactly. Otherwise diffFromDefault gets -1 for that attribute and counts it as
        // differing, and setToDefault leaves it unchanged.
        mParamMap.put("AIM128$Enable", 0);
        mParamMap.put("AIM128$Minlen", 1);
        mParamMap.put("AIM128$Maxlen", 127);
        mParamMap.put("AIM128$CodeNum", 1);
        mParamMap.put("AIM128$NumFixed", 0);
        mParamMap.put("CODE11$Enable", 0);
        mParamMap.put("CODE11$Minlen", 6);
        mParamMap.put("CODE11$Maxlen", 127);
        mParamMap.put("CODE11$CodeNum", 1);
        mParamMap.put("CODE11$NumFixed", 0);
        mParamMap.put("CODE11$ChkMode", 0);
        mParamMap.put("CODE11$TrsmtChkChar", 0);
        mParamMap.put("CODE128$Enable", 0);
        mParamMap.put("CODE128$Minlen", 1);
        mParamMap.put("CODE128$Maxlen", 127);
        mParamMap.put("CODE128$CodeNum", 1);
        mParamMap.put("CODE128$NumFixed", 0);
        mParamMap.put("CODE16K$Enable", 0);
        mParamMap.put("CODE16K$Minlen", 1);
        mParamMap.put("CODE16K$Maxlen", 127);
        mParamMap.put("CODE16K$CodeNum", 1);
        mParamMap.put("CODE16K$NumFixed", 0);
        mParamMap.put("CODE39$Enable", 1);
        mParamMap.put("CODE39$Check", 0);
        mParamMap.put("CODE39$TrsmtChkChar", 0);
        mParamMap.put("CODE39$TrsmtStasrtStop", 0);
        mParamMap.put("CODE39$FullAscii", 0);
        mParamMap.put("CODE39$Minlen", 1);
        mParamMap.put("CODE39$Maxlen", 127);
        mParamMap.put("CODE39$BitCode32Prech", 0);
        mParamMap.put("CODE39$Code32SpecEdit", 0);
        mParamMap.put("CODE39$Code32TrsmtChkChar", 0);
        mParamMap.put("CODE39$Code32TrsmtStasrtStop", 0);
        mParamMap.put("CODE39$CodeNum", 1);
        mParamMap.put("CODE39$NumFixed", 0);
        mParamMap.put("CODE49$Enable", 0);
        mParamMap.put("CODE49$Minlen", 1);
        mParamMap.put("CODE49$Maxlen", 127);
        mParamMap.put("CODE49$CodeNum", 1);
        mParamMap.put("CODE49$NumFixed", 0);
        mParamMap.put("CODE93$Enable", 0);
        mParamMap.put("CODE93$Minlen", 2);
        mParamMap.put("CODE93$Maxlen", 127);
        mParamMap.put("CODE93$CodeNum", 1);
        mParamMap.put("CODE93$NumFixed", 0);
        mParamMap.put("CODEBAR$Enable", 1);
        mParamMap.put("CODEBAR$TrsmtStasrtStop", 0);
        mParamMap.put("CODEBAR$Minlen", 4);
        mParamMap.put("CODEBAR$Maxlen", 127);
        mParamMap.put("CODEBAR$CodeNum", 1);
        mParamMap.put("CODEBAR$NumFixed", 0);
        mParamMap.put("EAN13$Enable", 1);
        mParamMap.put("EAN13$TrsmtChkChar", 0);
        mParamMap.put("EAN13$Digit2", 0);
        mParamMap.put("EAN13$Digit5", 0);
        mParamMap.put("EAN13$AddonRequired", 0);
        mParamMap.put("EAN13$CodeNum", 1);
        mParamMap.put("EAN13$NumFixed", 0);
        mParamMap.put("EAN8$Enable", 1);
        mParamMap.put("EAN8$TrsmtChkChar", 0);
        mParamMap.put("EAN8$Digit2", 0);
        mParamMap.put("EAN8$Digit5", 0);
        mParamMap.put("EAN8$AddonRequired", 0);
        mParamMap.put("EAN8$CodeNum", 1);
        mParamMap.put("EAN8$NumFixed", 0);
        mParamMap.put("IND25$Enable", 0);
        mParamMap.put("IND25$Check", 0);
        mParamMap.put("IND25$TrsmtChkChar", 0);
        mParamMap.put("IND25$Minlen", 6);
        mParamMap.put("IND25$Maxlen", 127);
        mParamMap.put("IND25$CodeNum", 1);
        mParamMap.put("IND25$NumFixed", 0);
        mParamMap.put("ISBN$Enable", 0);
        mParamMap.put("ISBN$Length", 0);
        mParamMap.put("ISBN$Digit2", 0);
        mParamMap.put("ISBN$Digit5", 0);
        mParamMap.put("ISBN$AddonRequired", 0);
        mParamMap.put("ISBN$CodeNum", 1);
        mParamMap.put("ISBN$NumFixed", 0);
        mParamMap.put("ISSN$Enable", 0);
        mParamMap.put("ISSN$Digit2", 0);
        mParamMap.put("ISSN$Digit5", 0);
        mParamMap.put("ISSN$AddonRequired", 0);
        mParamMap.put("ISSN$CodeNum", 1);
        mParamMap.put("ISSN$NumFixed", 0);
        mParamMap.put("ITF$Enable", 1);
        mParamMap.put("ITF$Check", 0);
        mParamMap.put("ITF$TrsmtChkChar", 0);
        mParamMap.put("ITF$Minlen", 6);
        mParamMap.put("ITF$Maxlen", 127);
        mParamMap.put("ITF$CodeNum", 1);
        mParamMap.put("ITF$NumFixed", 0);
        mParamMap.put("ITF14$Enable", 0);
        mParamMap.put("ITF14$TrsmtChkChar", 0);
        mParamMap.put("ITF14$CodeNum", 1);
        mParamMap.put("ITF14$NumFixed", 0);
        mParamMap.put("ITF6$Enable", 0);
        mParamMap.put("ITF6$TrsmtChkChar", 0);
        mParamMap.put("ITF6$CodeNum", 1);
        mParamMap.put("ITF6$NumFixed", 0);
        mParamMap.put("MATRIX25$Enable", 0);
        mParamMap.put("MATRIX25$Check", 0);
        mParamMap.put("MATRIX25$TrsmtChkChar", 0);
        mParamMap.put("MATRIX25$Minlen", 6);
        mParamMap.put("MATRIX25$Maxlen", 127);
        mParamMap.put("MATRIX25$CodeNum", 1);
        mParamMap.put("MATRIX25$NumFixed", 0);
        mParamMap.put("MSIPLSY$Enable", 0);
        mParamMap.put("MSIPLSY$TrsmtChkChar", 0);
        mParamMap.put("MSIPLSY$Minlen", 4);
        mParamMap.put("MSIPLSY$Maxlen", 127);
        mParamMap.put("MSIPLSY$CodeNum", 1);
        mParamMap.put("MSIPLSY$NumFixed", 0);
        mParamMap.put("MSIPLSY$ChkMode", 0);
        mParamMap.put("PLSY$Enable", 0);
        mParamMap.put("PLSY$Check", 0);
        mParamMap.put("PLSY$TrsmtChkChar", 0);
        mParamMap.put("PLSY$Minlen", 2);
        mParamMap.put("PLSY$Maxlen", 127);
        mParamMap.put("PLSY$CodeNum", 1);
        mParamMap.put("PLSY$NumFixed", 0);
        mParamMap.put("RSS$Enable", 1);
        mParamMap.put("RSS$TrsmtAi", 0);
        mParamMap.put("RSS$CodeNum", 1);
        mParamMap.put("RSS$NumFixed", 0);
        mParamMap.put("STD25$Enable", 0);
        mParamMap.put("STD25$Check", 0);
        mParamMap.put("STD25$TrsmtChkChar", 0);
        mParamMap.put("STD25$Minlen", 6);
        mParamMap.put("STD25$Maxlen", 127);
        mParamMap.put("STD25$CodeNum", 1);
        mParamMap.put("STD25$NumFixed", 0);
        mParamMap.put("UCCEAN128$Enable", 1);
        mParamMap.put("UCCEAN128$Minlen", 1);
        mParamMap.put("UCCEAN128$Maxlen", 127);
        mParamMap.put("UCCEAN128$CodeNum", 1);
        mParamMap.put("UCCEAN128$NumFixed", 0);
        mParamMap.put("UPCA$Enable", 1);
        mParamMap.put("UPCA$TrsmtChkChar", 0);
        mParamMap.put("UPCA$Digit2", 0);
        mParamMap.put("UPCA$Digit5", 0);
        mParamMap.put("UPCA$AddonRequired", 0);
        mParamMap.put("UPCA$SysData", 0);
        mParamMap.put("UPCA$UsSysData", 0);
        mParamMap.put("UPCA$OnlyData", 1);
        mParamMap.put("UPCA$Coupon", 0);
        mParamMap.put("UPCA$ReqCoupon", 0);
        mParamMap.put("UPCA$Gs1Coupon", 0);
        mParamMap.put("UPCA$CodeNum", 1);
        mParamMap.put("UPCA$NumFixed", 0);
        mParamMap.put("UPCE$Enable", 1);
        mParamMap.put("UPCE$TrsmtChkChar", 0);
        mParamMap.put("UPCE$Digit2", 0);
        mParamMap.put("UPCE$Digit5", 0);
        mParamMap.put("UPCE$MsgToupca", 0);
        mParamMap.put("UPCE$AddonRequired", 0);
        mParamMap.put("UPCE$SysData", 0);
        mParamMap.put("UPCE$UsSysData", 0);
        mParamMap.put("UPCE$OnlyData", 1);
        mParamMap.put("UPCE$CodeNum", 1);
        mParamMap.put("UPCE$NumFixed", 0);
        mParamMap.put("AZTEC$Enable", 0);
        mParamMap.put("AZTEC$Minlen", 1);
        mParamMap.put("AZTEC$Maxlen", 3832);
        mParamMap.put("AZTEC$CodeNum", 1);
        mParamMap.put("AZTEC$NumFixed", 0);
        mParamMap.put("AZTEC$VideoMode", 0);
        mParamMap.put("AZTEC$Mirror", 1);
        mParamMap.put("AZTEC$CloseECI", 1);
        mParamMap.put("CSC$Enable", 0);
        mParamMap.put("CSC$Minlen", 1);
        mParamMap.put("CSC$Maxlen", 7827);
        mParamMap.put("CSC$CodeNum", 1);
        mParamMap.put("CSC$NumFixed", 0);
        mParamMap.put("CSC$VideoMode", 0);
        mParamMap.put("CSC$Mirror", 1);
        mParamMap.put("CSC$CloseECI", 1);
        mParamMap.put("DM$Enable", 1);
        mParamMap.put("DM$Minlen", 1);
        mParamMap.put("DM$Maxlen", 3116);
        mParamMap.put("DM$CodeNum", 1);
        mParamMap.put("DM$NumFixed", 0);
        mParamMap.put("DM$RectAngle", 0);
        mParamMap.put("DM$VideoMode", 0);
        mParamMap.put("DM$Mirror", 1);
        mParamMap.put("DM$CloseECI", 1);
        mParamMap.put("GM$Enable", 0);
        mParamMap.put("GM$Minlen", 1);
        mParamMap.put("GM$Maxlen", 2751);
        mParamMap.put("GM$CloseECI", 1);
        mParamMap.put("DOTCODE$Enable", 1);
        mParamMap.put("MAXIC$Enable", 0);
        mParamMap.put("MAXIC$Minlen", 1);
        mParamMap.put("MAXIC$Maxlen", 150);
        mParamMap.put("MAXIC$CodeNum", 1);
        mParamMap.put("MAXIC$NumFixed", 0);
        mParamMap.put("MAXIC$Mirror", 1);
        mParamMap.put("MICROPDF$Enable", 0);
        mParamMap.put("MICROPDF$Minlen", 1);
        mParamMap.put("MICROPDF$Maxlen", 366);
        mParamMap.put("MICROPDF$CodeNum", 1);
        mParamMap.put("MICROPDF$NumFixed", 0);
        mParamMap.put("MICROPDF$Mirror", 1);
        mParamMap.put("MICROPDF$CloseECI", 1);
        mParamMap.put("MICROQR$Enable", 1);
        mParamMap.put("MICROQR$Minlen", 1);
        mParamMap.put("MICROQR$Maxlen", 35);
        mParamMap.put("MICROQR$CodeNum", 1);
        mParamMap.put("MICROQR$NumFixed", 0);
        mParamMap.put("MICROQR$Mirror", 1);
        mParamMap.put("PDF417$Enable", 1);
        mParamMap.put("PDF417$Minlen", 1);
        mParamMap.put("PDF417$Maxlen", 2710);
        mParamMap.put("PDF417$CodeNum", 1);
        mParamMap.put("PDF417$NumFixed", 0);
        mParamMap.put("PDF417$VideoMode", 0);
        mParamMap.put("PDF417$Mirror", 1);
        mParamMap.put("PDF417$CloseECI", 1);
        mParamMap.put("QR$Enable", 1);
        mParamMap.put("QR$Minlen", 1);
        mParamMap.put("QR$Maxlen", 7089);
        mParamMap.put("QR$VideoMode", 0);
        mParamMap.put("QR$CloseECI", 1);
        mParamMap.put("QR$CodeNum", 1);
        mParamMap.put("QR$NumFixed", 0);
        mParamMap.put("QR$Mirror", 1);
        mParamMap.put("AUSPOST$Enable", 1);
        mParamMap.put("CHNPOST$Enable", 0);
        mParamMap.put("CHNPOST$Check", 0);
        mParamMap.put("CHNPOST$TrsmtChkChar", 0);
        mParamMap.put("CHNPOST$Minlen", 1);
        mParamMap.put("CHNPOST$Maxlen", 127);
        mParamMap.put("CHNPOST$CodeNum", 1);
        mParamMap.put("CHNPOST$NumFixed", 0);
        mParamMap.put("INTELLIMAIL$Enable", 0);
        mParamMap.put("JAPANPOST$Enable", 0);
        mParamMap.put("JAPANPOST$TrsmtChkChar", 0);
        mParamMap.put("KIXCODE$Enable", 0);
        mParamMap.put("PLANET$Enable", 0);
        mParamMap.put("PLANET$TrsmtChkChar", 0);
        mParamMap.put("POSTNET$Enable", 0);
        mParamMap.put("POSTNET$TrsmtChkChar", 0);
        mParamMap.put("RM4SCC$Enable", 0);
        mParamMap.put("OCR$Enable", 0);

    }

    /**
     * Only stores the input. The scanner itself is fetched lazily on each check, so setInput may
     * be called before the scanner exists.
     */
    public static void setInput(NewlandInput input) {
        Logs.d(TAG, "setInput()");
        mInput = input;
    }

    /**
     * Returns -1 for any key absent from the table. For example, "QR$Enable" gives 1 and
     * "QR$Unknown" gives -1. Callers treat -1 as "no default".
     */
    public static int getDefaultValue(String key) {
        return mParamMap.getOrDefault(key, -1);
    }

    /**
     * Returns the live 1D list, which is empty until a refresh completes.
     */
    public static List<DecoderBean> getDefaultDecoderBeans1D() {
        return defaultDecoderBeans1D;
    }

    public static List<DecoderBean> getDefaultDecoderBeans2D() {
        return defaultDecoderBeans2D;
    }

    public static List<DecoderBean> getDefaultDecoderBeansOthers() {
        return defaultDecoderBeansOthers;
    }

    /**
     * Set to true inside the worker thread and cleared in its finally block. While it is true,
     * initParams refuses to run and refreshDecoders will not start a second worker.
     */
    private static boolean refreshingDecoders = false;
    /**
     * The method returns true when it cannot work, meaning no input has been set or the input has
     * no scanner yet. The scanner is fetched from the input on every check, so that the binder of a
     * restarted scan service is used.
     */
    private static boolean checkScannerIsNull() {
        if (mInput == null) {
            Logs.e(TAG, "checkScanner(), please set input first!");
            return true;
        }
        // Re-read on every check instead of cached once, so a replaced scanner instance from the
        // input is picked up.
        mScanner = mInput.getScanner();
        if (mScanner == null) {
            Logs.e(TAG, "checkScanner(), please init scanner first!");
            return true;
        }
        return false;
    }

    public static boolean isRefreshingDecoders() {
        return refreshingDecoders;
    }

    /**
     * Returns at once; all the work happens on a new thread. Callers that need the result must
     * poll isRefreshingDecoders, because nothing signals when the work is done.
     */
    public static void refreshDecoders() {
        if (checkScannerIsNull()) {
            Logs.e(TAG, "refreshDecoders(), scanner is null!");
            return;
        }

        // Prevents two workers from clearing and filling the shared lists at the same time.
        if (refreshingDecoders) {
            Logs.e(TAG, "refreshDecoders(), refreshing now");
            return;
        }
        Logs.d(TAG, "refreshDecoders()");

        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshingDecoders = true;
                try {
                    // The open, a 1000 ms pause, close and a 200 ms pause all run before any list
                    // is read, so the worker blocks for at least 1.2 s before collecting data.
                    mScanner.open();
                    Thread.sleep(1000);
                    mScanner.close();
                    Thread.sleep(200);
                    // Cleared here so the collected diff reflects only this refresh. Any keys
                    // remembered from a previous initParams are dropped.
                    initParamList.clear();

                    // Each list is cleared just before its fetch. If get1DCodeEnableList returns
                    // null, the 1D list ends up empty while the 2D and other lists keep their old
                    // contents, because the exception skips their clearing.
                    defaultDecoderBeans1D.clear();
                    List<CodeEnableInfo> list1D = mScanner.get1DCodeEnableList();
                    if (list1D == null) {
                        throw new Exception("get1DCodeEnableList returns null");
                    }
                    for (CodeEnableInfo info : list1D) {
                        // diffFromDefault must run before setToDefault. setToDefault overwrites
                        // saveValue with the default, so reversing the order would report no
                        // differences for any key that has a default.
                        DecoderBean db = new DecoderBean(info);
                        initParamList.addAll(db.diffFromDefault());
                        db.setToDefault();
                        defaultDecoderBeans1D.add(db);
                    }
                    Logs.d(TAG, "refreshDecoders(), 1D count=" + defaultDecoderBeans1D.size());


                    defaultDecoderBeans2D.clear();
                    List<CodeEnableInfo> list2D = mScanner.get2DCodeEnableList();
                    if (list2D == null) {
                        throw new Exception("get2DCodeEnableList returns null");
                    }
                    for (CodeEnableInfo info : list2D) {
                        DecoderBean db = new DecoderBean(info);
                        initParamList.addAll(db.diffFromDefault());
                        db.setToDefault();
                        defaultDecoderBeans2D.add(db);
                    }
                    Logs.d(TAG, "refreshDecoders(), 2D count=" + defaultDecoderBeans2D.size());

                    defaultDecoderBeansOthers.clear();
                    List<CodeEnableInfo> listOthers = mScanner.getOtherCodeEnableList();
                    if (listOthers == null) {
                        throw new Exception("getOtherCodeEnableList returns null");
                    }
                    for (CodeEnableInfo info : listOthers) {
                        DecoderBean db = new DecoderBean(info);
                        initParamList.addAll(db.diffFromDefault());
                        db.setToDefault();
                        defaultDecoderBeansOthers.add(db);
                    }
                    Logs.d(TAG, "refreshDecoders(), others count=" + defaultDecoderBeansOthers.size());

                    Logs.d(TAG, "refreshDecoders(), diff count=" + initParamList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failure, so the flag cannot stay stuck at true and block
                    // initParams forever.
                    refreshingDecoders = false;
                }
            }
        }).start();
    }

    /**
     * Returns -1 without writing anything while a refresh is running, and 0 otherwise. The results
     * of the individual setParamValue calls are not checked, so 0 does not mean every write
     * reached the scanner.
     */
    public static int initParams(List<NewlandReaderProfile.NewlandParam> params) {
        List<String> newList = new ArrayList<>();
        if (refreshingDecoders) {
            Logs.d(TAG, "initParams() fail, refreshing data");
            return -1;
        }
        for (NewlandReaderProfile.NewlandParam param : params) {
            // Every profile parameter is written, even if it already equals its default. Its key
            // is kept in newList even when setParamValue rejects the key format.
            setParamValue(param.getKey(), param.getValue());
            newList.add(param.getKey());
            // A loop is needed because the list can hold the same key more than once, and
            // List.remove(Object) removes only the first match.
            while (initParamList.contains(param.getKey())) {
                initParamList.remove(param.getKey());
            }
        }
        // 把剩余的diff全部恢复默认
        if (!initParamList.isEmpty()) {
            // Keys the table has no default for are logged and left at their device value. An
            // example is an attribute that diffFromDefault flagged only because its default lookup
            // returned -1.
            Logs.d(TAG, "set params to default, count=" + initParamList.size());
            for (String key : initParamList) {
                int value = getDefaultValue(key);
                if (value != -1) {
                    setParamValue(key, value);
                } else {
                    Logs.e(TAG, "newland param no default value! key=" + key);
                }
            }
        }
        // This is what lets one profile undo another. If profile A sets QR$Enable to 0 and profile
        // B omits it, B's initParams finds QR$Enable here and writes the default 1 back.
        initParamList = newList;
        return 0;
    }

    /**
     * Searches 1D, then 2D, then others, and returns the first bean whose code name matches. It
     * returns null when nothing matches, including before any refresh has filled the lists.
     */
    public static DecoderBean findDecoder(String codeName) {
        for (DecoderBean db : defaultDecoderBeans1D) {
            if (db.codeEnableInfo.codeName.equals(codeName)) {
                return db;
            }
        }
        for (DecoderBean db : defaultDecoderBeans2D) {
            if (db.codeEnableInfo.codeName.equals(codeName)) {
                return db;
            }
        }
        for (DecoderBean db : defaultDecoderBeansOthers) {
            if (db.codeEnableInfo.codeName.equals(codeName)) {
                return db;
            }
        }
        return null;
    }

    /**
     * Pairs a decoder entry with its attribute list, fetched once from the scanner when the bean
     * is built. When the first attribute has type "switch", it is treated as the enable flag and
     * mirrored into codeEnableInfo.enableValue.
     */
    public static class DecoderBean {
        CodeEnableInfo codeEnableInfo;
        List<AttrHelpInfo> listAttr;

        public DecoderBean(CodeEnableInfo codeEnableInfo) {
            this.codeEnableInfo = codeEnableInfo;
            try {
                // Uses the static mScanner set by the last checkScannerIsNull. If this call throws
                // RemoteException, listAttr stays null, and the null checks in
                // isDecoderSingleEnable and isEnabled then return false.
                this.listAttr = mScanner.getAttrHelpsBeans(codeEnableInfo.codeName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * 是否只有一个enable属性
         */
        public boolean isDecoderSingleEnable() {
            // An attribute list that could not be fetched is reported as false, the same as a list
            // of several attributes.
            if (listAttr == null) {
                return false;
            }
            if (listAttr.size() != 1) {
                return false;
            }
            return listAttr.get(0).type.equals("switch");
        }

        /**
         * Reads the in-memory saveValue of the first attribute, where 1 means enabled. After
         * refreshDecoders this holds the table default rather than the value read from the device.
         */
        public boolean isEnabled() {
            if (listAttr == null) {
                return false;
            }
            if (!listAttr.get(0).type.equals("switch")) {
                return false;
            }
            return listAttr.get(0).saveValue == 1;
        }

        /**
         * A code "QR" whose first attribute is "Enable" gives "QR$Enable". Without attributes, the
         * key is just "QR", which setParamValue rejects because it contains no "$".
         */
        public String getEnableItemKey() {
            if (listAttr != null && listAttr.size() > 0) {
                return codeEnableInfo.codeName + "$" + listAttr.get(0).name;
            }
            return codeEnableInfo.codeName;
        }

        /**
         * Compares each attribute's saved value with the table. A missing default compares as -1,
         * so such an attribute counts as differing unless its saved value happens to be -1.
         */
        public List<String> diffFromDefault() {
            List<String> diffList = new ArrayList<>();
            for (AttrHelpInfo info : listAttr) {
                // key = codeName$attrName
                String key = codeEnableInfo.codeName + "$" + info.name;
                int defaultValue = getDefaultValue(key);
                if (defaultValue != info.saveValue) {
                    diffList.add(key);
                    Logs.d(TAG, "diffFromDefault(),  key=" + key + ", value=" + info.saveValue + ", default=" + defaultValue);
                }
            }
            return diffList;
        }

        /**
         * Changes only the in-memory attribute objects and sends nothing to the scanner. It
         * returns how many attributes were changed and skips keys with no default or already at
         * their default.
         */
        public int setToDefault() {
            int num = 0;
            // 先恢复attr属性
            for (int i = 0; i < listAttr.size(); i++) {
                AttrHelpInfo info = listAttr.get(i);
                String key = codeEnableInfo.codeName + "$" + info.name;
                int defaultValue = getDefaultValue(key);
                if (defaultValue != -1 && defaultValue != info.saveValue) {
                    info.saveValue = defaultValue;
                    // 第一项是enable
                    if (i == 0 && "switch".equals(info.type)) {
                        codeEnableInfo.enableValue = String.valueOf(defaultValue);
                    }
                    num++;
                }
            }
            return num;
        }

        /**
         * Updates the first attribute whose name matches and returns false when none does. Like
         * setToDefault, it changes only the in-memory bean and does not write to the scanner.
         */
        public boolean setAttrValue(String name, int value){
            for (int i = 0; i < listAttr.size(); i++) {
                AttrHelpInfo info = listAttr.get(i);
                if (info.name.equals(name)) {
                    info.saveValue = value;
                    // 第一项是enable
                    if (i == 0 && "switch".equals(info.type)) {
                        codeEnableInfo.enableValue = String.valueOf(value);
                    }
                    Logs.d(TAG, "setAttrValue() OK, attr=" + name + ", value=" + value + ", item=" + i);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * set attr value by "key"
     * @param key "key=codeName$AttrName"
     * @param v attr value
     */
    public static boolean setParamValue(String key, int v) {
        // Needs the scanner, so it logs and returns early when none is available. A
        // RemoteException from the write is printed and not passed on.
        if (checkScannerIsNull()) {
            Logs.e(TAG, "setParamValue(), scanner is null!");
            return false;
        }
        // The "$" is escaped because split takes a regular expression, in which a bare "$" matches
        // end of input. "CODE39$Minlen" gives ["CODE39", "Minlen"], while "QR" or "A$B$C" fail the
        // length check.
        String[] arr = key.split("\\$");
        if (arr.length != 2) {
            Logs.w(TAG, "setParamValue(), key format error! key=" + key);
            return false;
        }
        String codeName = arr[0];
        String attrName = arr[1];
        Logs.d(TAG, "setParamValue(), code=" + codeName + ", attr=" + attrName + ", value=" + v);

        try {
            // The value is sent as its decimal string, so 127 is passed as "127".
            mScanner.ScanSet(codeName, attrName, String.valueOf(v));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 打印所有参数
     */
    public static void printAllParams() {
        // Reads attributes straight from the scanner rather than from the cached beans, so it
        // shows device values even after the beans were reset to defaults.
        if (checkScannerIsNull()) {
            Logs.e(TAG, "printAllParams(), scanner is null!");
            return;
        }
        // i picks the category: 0 for 1D, 1 for 2D, 2 for others.
        for (int i = 0; i < 3; i++) {
            try {
                List<CodeEnableInfo> ceList = i == 0 ? mScanner.get1DCodeEnableList() : (i == 1 ? mScanner.get2DCodeEnableList() : mScanner.getOtherCodeEnableList());
                for (CodeEnableInfo codeEnableInfo : ceList) {
                    List<AttrHelpInfo> attrHelpInfos = mScanner.getAttrHelpsBeans(codeEnableInfo.codeName);
                    for (AttrHelpInfo attrInfo : attrHelpInfos) {
                        // Logs one line per attribute, with the key in the same
                        // "codeName$attrName" form used by the default table.
                        Logs.d(TAG, String.format("\"%s$%s\" ,\"%s\",eNd", codeEnableInfo.codeName, attrInfo.name, attrInfo.saveValue));
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException in any category stops the whole loop, so the later categories
                // are not printed.
                e.printStackTrace();
                break;
            }
        }
    }

}
