package com.minedex.blelock;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

public final class BleLockController {
    /**
     * Set by init; every operation compares the device's app id with this value right after
     * connecting, so init must run first.
     */
    private static String mUserAppId;

    static String getUserAppId() {
        return mUserAppId;
    }

    public static void bindDevice(Context context, BluetoothDevice bluetoothDevice, Long createdAt, String passcode, int needSet, BleCallback callback) {
        // The current passcode is only sent along when needSet is non-zero
        bindDevice(context, bluetoothDevice, createdAt, needSet != 0 ? passcode : null, passcode, callback);
    }

    /**
     * Up to two attempts, each with a fresh connect, app id check, serial request and bind, then a
     * disconnect. A null createdAt is sent as the text "null".
     */
    private static void bindDevice(Context context, BluetoothDevice device, Long createdAt, String openPasscode, String newPasscode, BleCallback callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] requestsn;
                boolean success;
                int retry = 2;
                do {
                    success = connect(context, device);
                    if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                        success = false;
                    }
                    // The command runs only once a serial has been obtained, and that serial is
                    // passed into it.
                    requestsn = success ? requestSN() : null;
                    success = requestsn != null;
                    if (requestsn != null) {
                        success = bindDevice(String.valueOf(createdAt), requestsn, openPasscode, newPasscode, result);
                    }
                    // Disconnecting on every attempt makes a retry start from a new connection.
                    Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                    // Only the first attempt waits here; the final wait comes after the callback.
                    if (retry > 1) {
                        waitToRedo(success);
                    }
                    if (success) break;
                    retry--;
                } while (retry > 0);
                // A failed run replaces whatever status the command left in result with 1.
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus());
                waitToRedo(success);
            }
        }.start();
    }

    /**
     * Single attempt that reads the unlock time, then the user role, then the version, each only
     * if the previous step succeeded. All three write into one result, which reaches the callback
     * as extra, code and message. userId is unboxed, so null throws.
     */
    public static void getDeviceInfo(Context context, BluetoothDevice device, Long userId, String passcode, BleCallback.ResultCallback3<Integer, Integer, String> callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] requestsn;
                boolean success = connect(context, device);
                if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                    success = false;
                }
                requestsn = success ? requestSN() : null;
                success = requestsn != null;
                if (requestsn != null) {
                    success = getUnlockTime(requestsn, passcode, result);
                }
                if (success) {
                    success = getUserRole(requestsn, userId.longValue(), result, false);
                }
                if (success) {
                    success = getDeviceVersion(result);
                }
                Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus(), result.getExtra(), result.getCode(), result.getMessage());
                waitToRedo(success);
            }
        }.start();
    }

    /**
     * At most two attempts, with a wait after each one including the last, and none after the
     * callback. The role reaches the callback as the result code.
     */
    public static void getUserRole(Context context, BluetoothDevice device, Long userId, BleCallback.ResultCallback1<Integer> callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] requestsn;
                boolean success;
                int retry = 2;
                do {
                    success = connect(context, device);
                    if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                        success = false;
                    }
                    requestsn = success ? requestSN() : null;
                    success = requestsn != null;
                    if (requestsn != null) {
                        success = getUserRole(requestsn, userId.longValue(), result, true);
                    }
                    Log.d("cwf", "-----waiting---getUserRole------executing=" + success);
                    Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                    waitToRedo(success);
                    if (success) break;
                    retry--;
                } while (retry > 0);
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus(), result.getCode());
            }
        }.start();
    }

    public static void init(String appId) {
        mUserAppId = appId;
    }

    public static void openLock(Context context, BluetoothDevice device, Long userId, String passcode, BleCallback callback) {
        CommandResult result = new CommandResult();
        // No command is passed here; each attempt installs a fresh BleContract, whereas the other
        // retrying operations reuse one contract across attempts.
        new BleOperation() {
            @Override
            public void execute() {
                boolean success;
                byte[] requestsn;
                int retry = 2;
                do {
                    setContract(new BleContract());
                    success = connect(context, device);
                    if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                        success = false;
                    }
                    requestsn = success ? requestSN() : null;
                    success = requestsn != null;
                    if (requestsn != null) {
                        success = openLock(requestsn, passcode, result);
                    }
                    Log.d("cwf", "-----waiting---open------executing=" + success);
                    // A status of 2 from the open step triggers a role lookup on the same
                    // connection, and its return value is ignored. A role code of 0 or 3 turns the
                    // status into 4, which is kept only if the open step itself succeeded.
                    if (requestsn != null && result.getStatus() == 2) {
                        getUserRole(requestsn, userId.longValue(), result, true);
                        if (result.getCode() == 3 || result.getCode() == 0) {
                            result.setStatus(4);
                        }
                    }
                    Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                    if (retry > 1) {
                        waitToRedo(success);
                    }
                    if (success) break;
                    retry--;
                } while (retry > 0);
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus());
                waitToRedo(success);
            }
        }.start();
    }

    /**
     * Single attempt, as in resetDevice, setUnlockDuration and unbindDevice: connect, app id
     * check, serial, command and disconnect, then the callback and a final wait.
     */
    public static void reboot(Context context, BluetoothDevice device, String passcode, BleCallback callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] sn;
                boolean success = connect(context, device);
                if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                    success = false;
                }
                sn = success ? requestSN() : null;
                success = sn != null;
                if (sn != null) {
                    success = reboot(sn, passcode, result);
                }
                Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus());
                waitToRedo(success);
            }
        }.start();
    }

    public static void resetDevice(Context context, BluetoothDevice device, String passcode, BleCallback callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] requestsn;
                boolean success = connect(context, device);
                if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                    success = false;
                }
                requestsn = success ? requestSN() : null;
                success = requestsn != null;
                if (requestsn != null) {
                    success = reset(requestsn, passcode, result);
                }
                Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus());
                waitToRedo(success);
            }
        }.start();
    }

    public static void setUnlockDuration(Context context, BluetoothDevice device, String passcode, int openTime, BleCallback callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] requestsn;
                boolean success = connect(context, device);
                if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                    success = false;
                }
                requestsn = success ? requestSN() : null;
                success = requestsn != null;
                if (requestsn != null) {
                    success = setUnlockTime(requestsn, passcode, openTime, result);
                }
                Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus());
                waitToRedo(success);
            }
        }.start();
    }

    /**
     * createdAt goes through String.valueOf, so null is sent as "null".
     */
    public static void unbindDevice(Context context, BluetoothDevice device, Long createdAt, String passcode, BleCallback callback) {
        BleContract command = new BleContract();
        CommandResult result = new CommandResult();
        new BleOperation(command) {
            @Override
            public void execute() {
                byte[] sn;
                boolean success = connect(context, device);
                if (success && !checkAppId(device, BleLockController.getUserAppId())) {
                    success = false;
                }
                sn = success ? requestSN() : null;
                success = sn != null;
                if (sn != null) {
                    success = unbindDevice(String.valueOf(createdAt), sn, passcode, result);
                }
                Log.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnect(context));
                if (!success) {
                    result.setStatus(1);
                }
                callback.onResult(result.getStatus());
                waitToRedo(success);
            }
        }.start();
    }
}
