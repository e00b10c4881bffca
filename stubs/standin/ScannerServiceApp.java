package standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.scanservice.IBarcodeScanCW;
import com.rscja.scanservice.IBarcodeScanZebra;
import com.rscja.scanservice.IScanCallbackListener;
import com.rscja.scanservice.dl.AttrHelpInfo;
import com.rscja.scanservice.dl.CodeEnableInfo;
import com.rscja.scanservice.dl.IBarcodeScanDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the scanner service app (package com.rscja.scanservice, bound with the action
 * com.rscja.scanservice.BARCODE_SCAN), not the real service. onBind hands over the binder of the engine that the
 * device reports (Barcode2DSHardwareInfo): IBarcodeScanZebra, IBarcodeScanCW or dl.IBarcodeScanDL ("NEWLAND"). A
 * started scan session looks at the barcode that a run holds in {@link BarcodeInFront} and calls the app back through
 * IScanCallbackListener with what it decoded (the Zebra and CW engines in the result map, the DL engine in the
 * arguments alone, with an empty map); with nothing readable in front until the session timeout (Zebra
 * parameter 136, in tenths of a second) it calls back a no-read. A symbology whose decoder is switched off (its Zebra
 * enable parameter, or the DL decoder's "Enable" attribute) is not read.
 */
public class ScannerServiceApp extends Service {
    public static final String ACTION = "com.rscja.scanservice.BARCODE_SCAN";
    public static final String PACKAGE = "com.rscja.scanservice";

    private static final int LOOK_INTERVAL_MS = 20;
    private static final int SESSION_TIMEOUT_PARAM = 136;

    /**
     * The symbologies the engine reads: the name a run gives in BarcodeInFront, the Zebra engine's code, the code
     * that the DL engine reports, the Zebra parameter that enables it, the DL decoder, its group (1D, 2D), whether the
     * DL decoder has length limits, and whether the DL decoder is on when the engine leaves the factory.
     */
    private static final Object[][] SYMBOLOGIES = {
            {"CODE128", 3, 3, 8, "CODE128", "1D", true, 0},
            {"GS1_128", 15, 46, 14, "UCCEAN128", "1D", true, 1},
            {"CODE39", 1, 4, 0, "CODE39", "1D", true, 1},
            {"EAN13", 11, 7, 3, "EAN13", "1D", false, 1},
            {"EAN8", 10, 6, 4, "EAN8", "1D", false, 1},
            {"UPCA", 8, 12, 1, "UPCA", "1D", false, 1},
            {"QR", 28, 25, 293, "QR", "2D", false, 1},
            {"DATAMATRIX", 27, 43, 292, "DM", "2D", false, 1},
            {"PDF417", 17, 11, 15, "PDF417", "2D", false, 1},
    };

    private final Map<Integer, Integer> parameters = new ConcurrentHashMap<>();
    /** DL decoders by name, each with its attributes ("Enable" first), and the group of each. */
    private final Map<String, List<AttrHelpInfo>> decoders = new LinkedHashMap<>();
    private final Map<String, String> groups = new HashMap<>();

    private boolean dl;
    private volatile IScanCallbackListener listener;
    private volatile boolean open;
    private volatile boolean enabled;
    private volatile Thread session;
    private volatile boolean callingBack;

    public ScannerServiceApp() {
        parameters.put(SESSION_TIMEOUT_PARAM, 99);
        for (Object[] s : SYMBOLOGIES) {
            parameters.put((Integer) s[3], 1);
            List<AttrHelpInfo> attrs = new ArrayList<>();
            attrs.add(attribute("Enable", "switch", (Integer) s[7]));
            if ((Boolean) s[6]) {
                attrs.add(attribute("Minlen", "edit", 1));
                attrs.add(attribute("Maxlen", "edit", 127));
            }
            decoders.put((String) s[4], attrs);
            groups.put((String) s[4], (String) s[5]);
        }
        decoders.put("AUSPOST", new ArrayList<>(List.of(attribute("Enable", "switch", 1))));
        groups.put("AUSPOST", "OTHER");
    }

    @Override
    public IBinder onBind(Intent intent) {
        switch (Barcode2DSHardwareInfo.getInstance().getManufactor()) {
            case "CW":
                return new CwBinder();
            case "NEWLAND":
                dl = true;
                return new DlBinder();
            default:
                return new ZebraBinder();
        }
    }

    /** The scanner service app ends: its engine closes. */
    @Override
    public void onDestroy() {
        close();
    }

    /** Whether a scan session is handing its result to the app. */
    public boolean isCallingBack() {
        return callingBack;
    }

    /** Whether the engine is open (powered for scanning). */
    public boolean isOpen() {
        return open && (enabled || !dl);
    }

    private static AttrHelpInfo attribute(String name, String type, int value) {
        AttrHelpInfo a = new AttrHelpInfo();
        a.name = name;
        a.cnName = name;
        a.type = type;
        a.valueText = type.equals("switch") ? "0:off,1:on" : "0-127";
        a.saveValue = value;
        return a;
    }

    private boolean open() {
        open = true;
        return true;
    }

    private boolean close() {
        stopScan();
        open = false;
        return true;
    }

    private synchronized boolean startScan() {
        if (!isOpen() || listener == null)
            return false;
        session = new Thread(this::decode, "scan session");
        session.start();
        return true;
    }

    private synchronized void stopScan() {
        session = null;
    }

    /** One scan session: looks at what is in front until it reads it, the scan is stopped or the session times out. */
    private void decode() {
        Thread self = Thread.currentThread();
        long start = System.currentTimeMillis();
        long timeout = parameters.getOrDefault(SESSION_TIMEOUT_PARAM, 99) * 100L;
        byte[] data = null;
        Object[] symbology = null;
        try {
            while (session == self && System.currentTimeMillis() - start < timeout) {
                Thread.sleep(LOOK_INTERVAL_MS);
                data = BarcodeInFront.data();
                symbology = readable(BarcodeInFront.symbology());
                if (data != null && symbology != null)
                    break;
            }
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (session != self)
                return;
            session = null;
            callingBack = true;
        }
        boolean read = data != null && symbology != null;
        int code = read ? (Integer) symbology[dl ? 2 : 1] : 0;
        Map<String, Object> result = new HashMap<>();
        if (!dl) {
            result.put("ResultCode", read ? 1 : 0);
            result.put("DecodeTime", (int) (System.currentTimeMillis() - start));
            result.put("BarcodeCode", code);
            if (read)
                result.put("BarcodeByteData", data);
        }
        try {
            listener.onScanComplete(code, read ? data.length : 0, read ? data : new byte[0], result);
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            callingBack = false;
        }
    }

    /** The row of a symbology that the engine reads now, or null. */
    private Object[] readable(String name) {
        for (Object[] s : SYMBOLOGIES) {
            if (s[0].equals(name)) {
                boolean on = dl ? decoders.get((String) s[4]).get(0).saveValue != 0
                        : parameters.get((Integer) s[3]) != 0;
                return on ? s : null;
            }
        }
        return null;
    }

    private List<CodeEnableInfo> codes(String group) {
        List<CodeEnableInfo> list = new ArrayList<>();
        for (Map.Entry<String, List<AttrHelpInfo>> d : decoders.entrySet()) {
            if (!groups.get(d.getKey()).equals(group))
                continue;
            CodeEnableInfo info = new CodeEnableInfo();
            info.codeName = d.getKey();
            info.fullCodeName = d.getKey();
            info.enableValue = String.valueOf(d.getValue().get(0).saveValue);
            list.add(info);
        }
        return list;
    }

    /** Copies, as a binder call hands them over. */
    private List<AttrHelpInfo> attributes(String codeName) {
        List<AttrHelpInfo> list = new ArrayList<>();
        for (AttrHelpInfo a : decoders.getOrDefault(codeName, List.of()))
            list.add(attribute(a.name, a.type, a.saveValue));
        return list;
    }

    private boolean scanSet(String codeName, String attrName, String value) {
        for (AttrHelpInfo a : decoders.getOrDefault(codeName, List.of())) {
            if (a.name.equals(attrName)) {
                a.saveValue = Integer.parseInt(value.trim());
                return true;
            }
        }
        return false;
    }

    private class ZebraBinder extends IBarcodeScanZebra.Stub {
        public boolean open() { return ScannerServiceApp.this.open(); }
        public boolean close() { return ScannerServiceApp.this.close(); }
        public boolean isOpen() { return ScannerServiceApp.this.isOpen(); }
        public boolean startScan() { return ScannerServiceApp.this.startScan(); }
        public void stopScan() { ScannerServiceApp.this.stopScan(); }
        public boolean startHandsFree() { return ScannerServiceApp.this.startScan(); }
        public boolean stopHandsFree() { ScannerServiceApp.this.stopScan(); return true; }
        public boolean setTimeOut(int timeout) { return false; }
        public void setScanCallback(IScanCallbackListener l) { listener = l; }
        public boolean setParameter(int num, int value) { parameters.put(num, value); return true; }
        public int getNumParameter(int num) { return parameters.getOrDefault(num, -1); }
    }

    private class CwBinder extends IBarcodeScanCW.Stub {
        public boolean open() { return ScannerServiceApp.this.open(); }
        public boolean close() { return ScannerServiceApp.this.close(); }
        public boolean startScan() { return ScannerServiceApp.this.startScan(); }
        public void stopScan() { ScannerServiceApp.this.stopScan(); }
        public void setScanCallback(IScanCallbackListener l) { listener = l; }
        public boolean setParameter(int num, int value) { parameters.put(num, value); return true; }
        public int getNumParameter(int num) { return parameters.getOrDefault(num, -1); }
    }

    private class DlBinder extends IBarcodeScanDL.Stub {
        public boolean open() { return ScannerServiceApp.this.open(); }
        public boolean close() { return ScannerServiceApp.this.close(); }
        public boolean scanEnable() { enabled = true; return true; }
        public boolean scanDisable() { enabled = false; return true; }
        public boolean startScan() { return ScannerServiceApp.this.startScan(); }
        public void stopScan() { ScannerServiceApp.this.stopScan(); }
        public void setScanCallback(IScanCallbackListener l) { listener = l; }
        public List<CodeEnableInfo> get1DCodeEnableList() { return codes("1D"); }
        public List<CodeEnableInfo> get2DCodeEnableList() { return codes("2D"); }
        public List<CodeEnableInfo> getOtherCodeEnableList() { return codes("OTHER"); }
        public List<AttrHelpInfo> getAttrHelpsBeans(String codeName) { return attributes(codeName); }
        public boolean ScanSet(String codeName, String attrName, String value) { return scanSet(codeName, attrName, value); }
    }
}
