package com.zalmedor.io.dev;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.minedex.blelock.protocol.ByteUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a BLE door lock ("Nordic_BLEM822", Nordic UART service), played through Robolectric's Bluetooth
 * shadows: it advertises to the running LE scans, accepts a GATT connection, receives the packets written to RX
 * (a6 5a seq cmd len data sum) and answers each with a notification on TX (aa 55 seq cmd len status data sum).
 * It holds its own app id (pid) and passcode, and answers every command whatever the phone's app key is.
 */
public class BleLock {

    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** The commands (byte 3 of each packet) the lock received, in order. */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
    private final int pid;
    private final byte[] serial = {0x12, 0x34, 0x56, 0x78};
    private final String passcode;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public BleLock(String mac, int pid, String passcode) {
        this.pid = pid;
        this.passcode = passcode;
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName("Nordic_BLEM822");
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Sends one advertisement to every LE scan the phone's adapter runs now. */
    public void advertise(BluetoothAdapter phone) {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(phone).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService uart = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        shadow.addDiscoverableService(uart);
        BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                phone.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue();
                phone.onCharacteristicWrite(g, c, status);
                byte[] reply = receive(chunk);
                if (reply != null) {
                    tx.setValue(reply);
                    phone.onCharacteristicChanged(g, tx);
                }
            }
        });
        // The link comes up a moment later, on the radio's thread.
        new Thread(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            gatt.connect();
        }).start();
    }

    /** Collects the written chunks into a packet and answers it once complete. */
    private synchronized byte[] receive(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] p = pending.toByteArray();
        if (p.length < 6 || p.length < 6 + (p[4] & 0xff)) {
            return null;
        }
        pending.reset();
        int cmd = p[3] & 0xff;
        commands.add(cmd);
        switch (cmd) {
            case 0x01: // status: version pid, algorithm, software, hardware
                return reply(p, 0, pid, 1, 2, 1);
            case 0x02: // serial
                return reply(p, 0, serial[0], serial[1], serial[2], serial[3]);
            case 0x11: // the user's role: a bound lock knows every user as a normal one
                return reply(p, 0, 2);
            case 0x35: // unlock time in seconds
                return reply(p, passcodeOk(p) ? 0 : 1, 5);
            default: // open, set time, reset, reboot, bind, unbind
                return reply(p, passcodeOk(p) ? 0 : 1);
        }
    }

    /** The passcode field is the passcode (the protocol's 4 bytes) xor the packet's auth bytes. */
    private boolean passcodeOk(byte[] p) {
        byte[] code = ByteUtils.parseToBytes(passcode, 4);
        for (int i = 0; i < 4; i++) {
            if ((byte) (p[9 + i] ^ p[5 + i]) != code[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] reply(byte[] request, int status, int... data) {
        byte[] r = new byte[7 + data.length];
        r[0] = (byte) 0xaa;
        r[1] = 0x55;
        r[2] = request[2];
        r[3] = request[3];
        r[4] = (byte) (1 + data.length);
        r[5] = (byte) status;
        for (int i = 0; i < data.length; i++) {
            r[6 + i] = (byte) data[i];
        }
        int sum = 0;
        for (int i = 0; i < r.length - 1; i++) {
            sum += r[i];
        }
        r[r.length - 1] = (byte) sum;
        return r;
    }
}
