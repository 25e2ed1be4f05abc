package com.zalmedor.io.ui.modules.smartdoor;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE lock found while scanning: its name, MAC address (the unique id), signal and selection.
 */
public class Device {

    private final String name;
    private final String uniqueId;
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private boolean selected;

    public Device(String name, String uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
