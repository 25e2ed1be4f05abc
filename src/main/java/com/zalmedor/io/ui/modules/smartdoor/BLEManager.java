/*
 * Wraps the device's Bluetooth adapter in a single process-wide instance for Bluetooth LE scans.
 * startScan turns Bluetooth on if needed and starts a scan that reports to a BleScanner. It then
 * posts a ScanQuitRunnable on the main looper, which stops the scan after the timeout and passes
 * the scanner's collected devices to its Callback.onFinish. Only the latest quit runnable is
 * tracked, under mLock; starting a new scan cancels the earlier scan's pending timeout.
 */
package com.zalmedor.io.ui.modules.smartdoor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalmedor.io.ZalmedorApplication;

import java.util.ArrayList;
import java.util.List;

public class BLEManager {
    /**
     * Guards mScanQuitRunnable, which startScan and releaseScanQuitRunnable both read and replace.
     */
    private final Object mLock = new Object();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Bound to the main looper, so timeouts and onFinish run on the main thread whichever thread
     * started the scan.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanQuitRunnable mScanQuitRunnable;

    private BLEManager() {
        BluetoothManager bluetoothManager = (BluetoothManager) ZalmedorApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private void releaseScanQuitRunnable(ScanQuitRunnable scanRunnable) {
        synchronized (mLock) {
            // Cleared only if it is still the current one; a newer scan may already have replaced
            // it, and clearing that would lose the reference startScan needs to cancel it.
            if (mScanQuitRunnable == scanRunnable) {
                mScanQuitRunnable = null;
            }
        }
    }

    private static BLEManager instance;
    /**
     * Created on the first call and reused for the life of the process.
     */
    public static BLEManager self() {
        if (instance == null) {
            synchronized (BLEManager.class) {
                if (instance == null) {
                    instance = new BLEManager();
                }
            }
        }
        return instance;
    }

    public void disableBluetooth() {
        if (mBluetoothAdapter.isEnabled()) {
            boolean result = mBluetoothAdapter.disable();
            Log.d("cwf", "---disableBluetooth---" + result);
        }
    }

    public void enableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            boolean result = mBluetoothAdapter.enable();
            Log.d("cwf", "---enableBluetooth---" + result);
            // If the direct enable fails, the system's enable-Bluetooth prompt is shown instead;
            // NEW_TASK is needed because it is started from the application context rather than an
            // activity.
            if (!result) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZalmedorApplication.getInstance().startActivity(intent);
            }
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean startScan(BleScanner scanner) {
        // 默认扫描 4000 ms
        return startScan(scanner, 4000);
    }

    /**
     * Stops the scan but leaves the quit runnable posted, so onFinish still fires for this scanner
     * when the timeout expires.
     */
    public void stopScan(BleScanner scanner) {
        self().getBluetoothAdapter().stopLeScan(scanner);
    }

    public boolean startScan(BleScanner scanner, long overTime) {
        enableBluetooth();
        boolean result = mBluetoothAdapter.startLeScan(scanner);
        if (result) {
            synchronized (mLock) {
                mHandler.removeCallbacks(mScanQuitRunnable);
                mScanQuitRunnable = new ScanQuitRunnable(scanner);
                mHandler.postDelayed(mScanQuitRunnable, overTime);
            }
        }
        return result;
    }

    public static class BleScanner implements BluetoothAdapter.LeScanCallback {
        private Callback callback;
        private List<BluetoothDevice> deviceList = new ArrayList<>();

        public BleScanner(Callback callback) {
            this.callback = callback;
        }

        /**
         * onFinish receives the scanner's own list, which is cleared as soon as the callback
         * returns, so a callback that keeps the devices must copy them.
         */
        void deliverResults() {
            callback.onFinish(deviceList);
            deviceList.clear();
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // BluetoothDevice equality is by address, so a device that advertises repeatedly is
            // listed once while onLeScan still fires for every advertisement.
            if (!deviceList.contains(device)) {
                deviceList.add(device);
            }
            callback.onLeScan(device, rssi, scanRecord);
        }

        public interface Callback {
            void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord);
            void onFinish(List<BluetoothDevice> deviceList);
        }
    }

    private static class ScanQuitRunnable implements Runnable {
        final BleScanner scanner;
        public ScanQuitRunnable(BleScanner scanner) {
            this.scanner = scanner;
        }

        @Override
        public void run() {
            // Stops the scan before delivering, so no results are added to the list while onFinish
            // reads it.
            BLEManager.self().getBluetoothAdapter().stopLeScan(scanner);
            if (scanner != null) {
                scanner.deliverResults();
            }
            BLEManager.self().releaseScanQuitRunnable(this);
        }
    }

}
