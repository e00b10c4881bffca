/*
 * Keeps a single shared BLE link whose GATT handle, write characteristic and status are set from
 * Android's callback thread and read by callers. init must succeed before scanning or connecting
 * works. Writes and reads wait on semaphores that the GATT callbacks release. Notified bytes are
 * fed to the frame parser under its own lock, and sendAndReceiveData waits on that same lock. Each
 * request therefore blocks its caller until the reply frame arrives or receiveTimeout runs out.
 */
package com.rscja.team.qcom.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.rscja.team.qcom.protocol.UhfBleProtocolParser;
import com.rscja.team.qcom.protocol.UhfFrameParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth LE link to a reader. It scans for readers, connects one over GATT (the service that has a
 * characteristic to write and one that notifies carries the frames), writes each frame in pieces of 20 bytes, and
 * splits the notified bytes into frames with {@link UhfBleProtocolParser}: a reply is the frame of the request's
 * command + 1, key frames go to the key callback. The reader's Bluetooth versions and its name are the standard
 * Device Information and Generic Access characteristics; its own functions (battery, barcode, LED, beeper, main board
 * version) are frames of {@link QcomUhfProtocolParser}.
 */
public class FrameParser implements IBluetoothReader {

    private static final String TAG = "FrameParser";
    /**
     * uuid() expands each 16-bit assigned number into the Bluetooth base UUID. 0x2902 is the
     * descriptor whose write switches a characteristic's notifications on.
     */
    private static final UUID CCCD = uuid(0x2902), DEVICE_INFORMATION = uuid(0x180A), HARDWARE_REVISION = uuid(0x2A27),
            GENERIC_ACCESS = uuid(0x1800), DEVICE_NAME = uuid(0x2A00);
    /** The revisions of getBluetoothVersion: hardware, firmware and software revision strings. */
    private static final int[] REVISIONS = {0x2A27, 0x2A26, 0x2A28};
    /**
     * Each entry names the revision at the same index in REVISIONS.
     */
    private static final String[] REVISION_NAMES = {"hardware", "firmware", "software"};
    /** What one write carries at the default ATT MTU of 23 bytes. */
    private static final int CHUNK = 20;

    private static FrameParser instance;

    /** How long a request waits for its reply, and a write or read for its confirmation (ms). */
    protected int receiveTimeout = 1000;

    /**
     * Besides splitting frames, this object is the monitor: onCharacteristicChanged notifies on it
     * and sendAndReceiveData waits on it.
     */
    private final UhfBleProtocolParser frames = new UhfBleProtocolParser();
    private final QcomUhfProtocolParser protocol = QcomUhfProtocolParser.getInstance();
    /**
     * written is released by onCharacteristicWrite and read by onCharacteristicRead. Both are
     * drained before each operation so that a late confirmation cannot count for a new one.
     */
    private final Semaphore written = new Semaphore(0), read = new Semaphore(0);
    private Context context;
    private BluetoothAdapter adapter;
    private ScanCallback scanCallback;
    /**
     * These fields are volatile because the GATT callback thread sets them while caller threads
     * read them.
     */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic writer;
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusCallback<Object> statusCallback;
    private volatile BluetoothReader.OnDataChangeListener dataListener;

    protected FrameParser() {
    }

    public static synchronized FrameParser getInstance() {
        if (instance == null) {
            instance = new FrameParser();
        }
        return instance;
    }

    /**
     * For example, 0x2902 becomes "00002902-0000-1000-8000-00805f9b34fb".
     */
    private static UUID uuid(int assigned) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", assigned));
    }

    @Override
    public boolean init(Context context) {
        // With no context the adapter stays unset, so scanning and connecting fail until a later
        // init succeeds.
        if (context == null) {
            return false;
        }
        // The application context is kept because connectGatt needs a context later.
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    @Override
    public boolean free() {
        // The scan is stopped before the link is dropped. The method returns true whatever either
        // step found.
        stopScanBTDevices();
        disconnect();
        return true;
    }

    private BluetoothLeScanner scanner() {
        // This is null when init has not set an adapter or Bluetooth is off; starting and stopping
        // a scan then do nothing.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    public synchronized void startScanBTDevices(final ScanBTCallback callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null || callback == null) {
            LogUtility_qcom.myLogErr(TAG, "startScanBTDevices: Bluetooth is off or not initialised");
            return;
        }
        // An earlier scan is stopped first, so only one ScanCallback is ever registered and it can
        // always be stopped later.
        stopScanBTDevices();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                // The raw advertisement bytes are passed on, or null when the result carries no
                // scan record.
                callback.getDevices(result.getDevice(), result.getRssi(), record == null ? null : record.getBytes());
            }
        };
        scanner.startScan(scanCallback);
    }

    @Override
    public synchronized void stopScanBTDevices() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        // The callback is forgotten even when Bluetooth was already off, so the next start begins
        // fresh.
        scanCallback = null;
    }

    @Override
    public void connect(String address) {
        // This uses whichever status callback was set last.
        connect(address, statusCallback);
    }

    /** Tells the callback CONNECTING, then CONNECTED once the reader's notifications are on, or DISCONNECTED. */
    @Override
    public synchronized void connect(String address, ConnectionStatusCallback<Object> callback) {
        // The old link is closed while the old callback is still in place, so that callback is the
        // one told DISCONNECTED.
        disconnect();
        statusCallback = callback;
        // checkBluetoothAddress rejects null as well as malformed addresses such as lower-case
        // hex.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            LogUtility_qcom.myLogErr(TAG, "connect: no Bluetooth adapter or a wrong address " + address);
            report(ConnectionStatus.DISCONNECTED, null);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        report(ConnectionStatus.CONNECTING, device);
        // autoConnect is false, so this is a direct connection attempt. TRANSPORT_LE keeps the
        // link on LE even for dual-mode devices.
        BluetoothGatt g = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (status == ConnectionStatus.CONNECTING) {
            gatt = g; // where the link came up or went down at once, its callback has kept or closed it
        }
    }

    @Override
    public void disconnect() {
        // The handle is copied once, so a callback clearing gatt in the meantime cannot make this
        // call act on null.
        BluetoothGatt g = gatt;
        if (g != null) {
            g.disconnect();
            // The handle is closed straight away, without waiting for the disconnection callback.
            // When that callback arrives later, closed finds a different or null gatt and reports
            // nothing a second time.
            closed(g);
        }
    }

    private synchronized void closed(BluetoothGatt g) {
        g.close();
        // Only the current link clears the state and reports. A link left over from an earlier
        // connect is just closed and stays silent.
        if (g == gatt) {
            gatt = null;
            writer = null;
            report(ConnectionStatus.DISCONNECTED, g.getDevice());
        }
    }

    private void report(ConnectionStatus s, Object device) {
        // The status is set before the callback runs, so getConnectStatus called inside the
        // callback already sees the new state.
        status = s;
        ConnectionStatusCallback<Object> callback = statusCallback;
        if (callback != null) {
            callback.getStatus(s, device);
        }
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return status;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        statusCallback = connectionStatusCallback;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int result, int newState) {
            // gatt is recorded here as well, since this callback can run before connectGatt has
            // returned. CONNECTED is reported only after discovery and the notification setup.
            if (newState == BluetoothProfile.STATE_CONNECTED && result == BluetoothGatt.GATT_SUCCESS) {
                gatt = g;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A dropped link and a failed connection attempt both end up here and are closed.
                closed(g);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int result) {
            // The first service that has both a writable and a notifying characteristic wins.
            // Inside a service, the last matching characteristic of each kind is kept.
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic out = null, in = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int properties = c.getProperties();
                    if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
                        out = c;
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                        in = c;
                }
                // setCharacteristicNotification only enables delivery on the phone's side; the
                // descriptor write below is what asks the reader to send notifications.
                if (out != null && in != null && g.setCharacteristicNotification(in, true)) {
                    writer = out;
                    BluetoothGattDescriptor cccd = in.getDescriptor(CCCD);
                    // Connected once the reader confirms the notifications (onDescriptorWrite).
                    if (cccd == null || !cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                            || !g.writeDescriptor(cccd)) {
                        // If the descriptor is missing or its write cannot be started, CONNECTED
                        // is reported at once instead of waiting for onDescriptorWrite.
                        report(ConnectionStatus.CONNECTED, g.getDevice());
                    }
                    return;
                }
            }
            // With no usable service the link is dropped and closed, and DISCONNECTED is reported
            // through closed.
            LogUtility_qcom.myLogErr(TAG, "the device offers no frame service");
            g.disconnect();
            closed(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int result) {
            // CONNECTED is reported whatever status the descriptor write returned.
            report(ConnectionStatus.CONNECTED, g.getDevice());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int result) {
            // Wakes the write() waiting in await, whatever the status of the write.
            written.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int result) {
            read.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (value == null) {
                return;
            }
            synchronized (frames) {
                // The parser gets a copy, not the characteristic's own array.
                frames.feedBytes(Arrays.copyOf(value, value.length));
                // Tag frames are the UHF board's: it splits them from the same bytes (data listener).
                frames.clearTagQueue();
                // This wakes every sendAndReceiveData waiter, and each one checks again for its
                // own reply command.
                frames.notifyAll();
            }
            BluetoothReader.OnDataChangeListener listener = dataListener;
            if (listener != null) {
                // The listener runs outside the frames lock, so a slow listener does not block
                // waiting requests.
                listener.receive(value);
            }
        }
    };

    /**
     * Returns true only when a permit arrives within receiveTimeout. On interruption the interrupt
     * flag is restored and the result is false.
     */
    private boolean await(Semaphore done) {
        try {
            return done.tryAcquire(receiveTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** One GATT write, confirmed by the reader; a link takes one at a time. */
    private synchronized boolean write(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null || c == null) {
            return false;
        }
        // Drops any confirmation left over from a write that had already timed out, so it cannot
        // confirm this write.
        written.drainPermits();
        c.setValue(value);
        // Returns false when the write cannot be started or no confirmation comes within
        // receiveTimeout.
        return g.writeCharacteristic(c) && await(written);
    }

    private synchronized String readText(UUID service, UUID characteristic) {
        BluetoothGatt g = gatt;
        BluetoothGattService s = g == null ? null : g.getService(service);
        BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(characteristic);
        if (c == null) {
            return null;
        }
        read.drainPermits();
        // Returns null when the read cannot start, times out, or leaves no value.
        if (!g.readCharacteristic(c) || !await(read) || c.getValue() == null) {
            return null;
        }
        return new String(c.getValue(), StandardCharsets.UTF_8);
    }

    /** Writes the bytes as they are, in pieces of one write each. */
    @Override
    public boolean sendData(byte[] data) {
        // writer stays null until service discovery finds a frame service, so sending fails before
        // the link is ready.
        if (data == null || writer == null) {
            return false;
        }
        // A 45-byte frame goes out as pieces of 20, 20 and 5 bytes. Sending stops at the first
        // piece that fails, and the pieces before it have already been sent.
        for (int i = 0; i < data.length; i += CHUNK) {
            if (!write(writer, Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK)))) {
                return false;
            }
        }
        return true;
    }

    /** Sends a request frame and returns the whole reply frame (command + 1), or null when none came within timeout ms. */
    public byte[] sendAndReceiveData(byte[] data, int timeout) {
        // The command byte sits at index 4, so anything shorter than 5 bytes is not treated as a
        // frame.
        if (data == null || data.length < 5) {
            return null;
        }
        // The & 0xFF keeps commands above 0x7F positive; for example, 0xE4 expects reply 0xE5
        // (229), and 0x30 expects 0x31.
        int reply = (data[4] & 0xFF) + 1;
        synchronized (frames) {
            // A reply that came after its request gave up is not this request's.
            frames.takeFramesByCmd(reply);
        }
        if (!sendData(data)) {
            return null;
        }
        // The deadline is fixed up front, so wake-ups caused by frames for other commands do not
        // extend the wait.
        long end = System.currentTimeMillis() + timeout;
        synchronized (frames) {
            while (true) {
                // When several reply frames have arrived, only the first one's raw bytes are
                // returned and the rest are taken out of the parser.
                List<UhfFrameParser.Frame> got = frames.takeFramesByCmd(reply);
                long left = end - System.currentTimeMillis();
                if (got != null || left <= 0) {
                    return got == null ? null : got.get(0).rawFrame;
                }
                try {
                    // Waiting releases the frames lock, which lets onCharacteristicChanged feed
                    // the reply in.
                    frames.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    private byte[] request(byte[] frame) {
        // Every reader function below waits receiveTimeout for its reply. A missed reply reaches
        // the parser as null.
        return sendAndReceiveData(frame, receiveTimeout);
    }

    @Override
    public int getBattery() {
        return protocol.parseBatteryData(request(protocol.getBatterySendData()));
    }

    @Override
    public String scanBarcode() {
        byte[] bytes = scanBarcodeToBytes();
        // The bytes are decoded with the platform's default charset.
        return bytes == null ? null : new String(bytes);
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        return protocol.parseBarcodeData(request(protocol.getScanBarcodeSendData()));
    }

    @Override
    public boolean openLed() {
        return protocol.parseOpenLedData(request(protocol.openLedSendData()));
    }

    @Override
    public boolean closeLed() {
        return protocol.parseCloseLedData(request(protocol.closeLedSendData()));
    }

    @Override
    public boolean blinkOfLed(int onTime, int offTime, int times) {
        return protocol.parseBlinkOfLedData(request(protocol.blinkOfLedSendData(onTime, offTime, times)));
    }

    @Override
    public boolean setBeep(boolean enable) {
        return protocol.parseBeepData(request(protocol.getBeepSendData(enable)));
    }

    @Override
    public boolean triggerBeep(int time) {
        return protocol.parseSetBeepTimeOfDuration(request(protocol.setBeepTimeOfDurationSendData(time)));
    }

    @Override
    public String getSTM32Version() {
        return protocol.parseSTM32VersionData(request(protocol.getSTM32VersionSendData()));
    }

    /** The Bluetooth chip, e.g. "nRF52832": the hardware revision of the Device Information service. */
    @Override
    public String getBleHardwareVersion() {
        // Returns null when there is no link or the reader lacks that characteristic.
        return readText(DEVICE_INFORMATION, HARDWARE_REVISION);
    }

    /** The revisions the reader's Bluetooth module gives ("hardware", "firmware", "software"); null when not connected. */
    @Override
    public HashMap<String, String> getBluetoothVersion() {
        if (gatt == null) {
            return null;
        }
        HashMap<String, String> versions = new HashMap<>();
        // The revisions are read one after another, each waiting up to receiveTimeout. Revisions
        // the reader cannot give are left out, so the map can be empty.
        for (int i = 0; i < REVISIONS.length; i++) {
            String text = readText(DEVICE_INFORMATION, uuid(REVISIONS[i]));
            if (text != null) {
                versions.put(REVISION_NAMES[i], text);
            }
        }
        return versions;
    }

    /** Renames the reader: the Device Name of its Generic Access service. */
    @Override
    public boolean setRemoteBluetoothName(String name) {
        BluetoothGatt g = gatt;
        // A null name or no link gives false without anything being written.
        BluetoothGattService access = g == null || name == null ? null : g.getService(GENERIC_ACCESS);
        // If the Device Name characteristic is missing, write gets null and returns false.
        return access != null && write(access.getCharacteristic(DEVICE_NAME), name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        // Key frames are dispatched by the frame parser as it splits the notified bytes.
        frames.setKeyEventCallback(keyEventCallback);
    }

    @Override
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener onDataChangeListener) {
        // The listener receives every notification's raw bytes, including bytes that belong to
        // reply frames.
        dataListener = onDataChangeListener;
    }
}
