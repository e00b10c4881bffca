package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in: a handheld UHF reader on Bluetooth LE, not a real one. It advertises its name, offers a GATT service whose
 * one characteristic takes the host's frames (write) and whose other one notifies the reader's frames (20 bytes a
 * notification, in order, from a thread of its own, as a radio link delivers them), the Device Information revisions
 * of its Bluetooth module and a writable Device Name. One {@link UhfFrameReader} answers the frames; the tags of an
 * inventory go out as batches (0xE1). A run hooks it behind Android's Bluetooth classes (under Robolectric, the
 * Bluetooth shadows: the device's GATT connection interceptor calls {@link #connect}, the LE scanner gets
 * {@link #advertisement}).
 */
public class UhfBluetoothReader {

    private static final int CHUNK = 20;

    public final UhfFrameReader reader = new UhfFrameReader();
    public final String address;
    public volatile String name;
    /** The Device Information revisions: the Bluetooth chip, its firmware and its software. */
    public volatile String hardwareRevision = "nRF52832", firmwareRevision = "V1.0.4", softwareRevision = "V2.3.1";

    public final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(uuid("0002"),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(uuid("0003"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final BluetoothGattCharacteristic deviceName = characteristic(0x2A00, BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic[] revisions = {characteristic(0x2A27, 0), characteristic(0x2A26, 0),
            characteristic(0x2A28, 0)};
    /** The frame service, Device Information and Generic Access. */
    public final List<BluetoothGattService> services;

    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stand-in Bluetooth reader");
        thread.setDaemon(true);
        return thread;
    });
    private volatile UhfFrameReader.Line current;

    public UhfBluetoothReader(String address, String name) {
        this.address = address;
        this.name = name;
        BluetoothGattService frames = new BluetoothGattService(uuid("0001"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx.addDescriptor(new BluetoothGattDescriptor(sig(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        frames.addCharacteristic(rx);
        frames.addCharacteristic(tx);
        BluetoothGattService information = new BluetoothGattService(sig(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic revision : revisions) information.addCharacteristic(revision);
        BluetoothGattService access = new BluetoothGattService(sig(0x1800), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        access.addCharacteristic(deviceName);
        services = Arrays.asList(frames, information, access);
    }

    private static UUID uuid(String id) {
        return UUID.fromString("5f6d" + id + "-7c1e-4b7a-9a51-0d2f3c4b5a69");
    }

    private static UUID sig(int assigned) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", assigned));
    }

    private static BluetoothGattCharacteristic characteristic(int assigned, int write) {
        return new BluetoothGattCharacteristic(sig(assigned), BluetoothGattCharacteristic.PROPERTY_READ | write,
                BluetoothGattCharacteristic.PERMISSION_READ | (write == 0 ? 0 : BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** What a scan finds: the reader, -55 dBm, advertising flags and its complete local name. */
    public ScanResult advertisement() {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, ScanRecord.DATA_TYPE_FLAGS, 0x06, (byte) (text.length + 1), ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE}, 0, 5);
        ad.write(text, 0, text.length);
        // RSSI is fixed at -55 dBm, and the timestamp comes from System.nanoTime, whereas
        // Android's scanner stamps results with the time since boot.
        return new ScanResult(device(), ScanRecord.parseFromBytes(ad.toByteArray()), -55, System.nanoTime());
    }

    /**
     * A host connected: returns the callback to put in the place of the host's own, which takes the host's writes and
     * passes every event on to the host; the reader's frames go to the host as notifications.
     */
    public BluetoothGattCallback connect(BluetoothGatt gatt, BluetoothGattCallback host) {
        revisions[0].setValue(hardwareRevision);
        revisions[1].setValue(firmwareRevision);
        revisions[2].setValue(softwareRevision);
        deviceName.setValue(name);
        UhfFrameReader.Line line = new UhfFrameReader.Line() {
            @Override
            public void send(byte[] frame) {
                if ((frame[4] & 0xFF) == 0x83) {
                    reader.sendBatch(frame);
                    return;
                }
                UhfFrameReader.Line line = this;
                // This notifies even if the host never enabled notifications in the 0x2902
                // descriptor; a BLE server sends notifications only after the host has enabled
                // them there.
                air.execute(() -> {
                    for (int i = 0; i < frame.length && current == line; i += CHUNK) {
                        // Pieces are always 20 bytes, the payload of the default ATT MTU, even if
                        // the host negotiated a larger MTU.
                        byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK));
                        tx.setValue(piece);
                        host.onCharacteristicChanged(gatt, tx, piece);
                    }
                });
            }
        };
        current = line;
        reader.connect(line);
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && current == line) {
                    current = null;
                    reader.disconnect(line);
                }
                host.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                host.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                host.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                if (c == rx && current == line) reader.feed(value, value.length);
                if (c == deviceName) name = new String(value, StandardCharsets.UTF_8);
                host.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                host.onCharacteristicRead(g, c, value, status);
            }
        };
    }
}
