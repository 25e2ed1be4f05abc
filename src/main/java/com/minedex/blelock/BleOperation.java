/*
 * Base for a background thread that runs one lock task through a BleContract. Subclasses implement
 * execute, and run holds a lock shared by every instance, so tasks started through run never
 * overlap. Each device step follows one handshake: set waiting, install a listener on the
 * contract, send the command through BleLockCommands, and poll until the listener clears waiting
 * or a timeout passes. The listener is then removed. Connecting, enabling notifications and
 * disconnecting wait on connection, descriptor and disconnect callbacks, while lock commands wait
 * for a data frame and write the parsed outcome into a caller-supplied CommandResult. Most methods
 * return true only to say that a reply came in time.
 */
package com.minedex.blelock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.minedex.blelock.protocol.ByteUtils;
import com.minedex.blelock.protocol.PacketParser;
import com.minedex.blelock.protocol.TextChecker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class BleOperation extends Thread {
    private BleContract contract;
    /**
     * Keyed by device address and shared by all instances for the life of the process. An entry is
     * stored only after a pid was fetched, so a failed fetch is tried again next time.
     */
    private static Map<String,Boolean> appIdCache = new HashMap<>();
    /**
     * Static, so operation threads exclude one another even when they use different contracts.
     */
    private static Lock operationLock = new ReentrantLock();

    public BleOperation(){
        
    }
    
    public BleOperation(BleContract contract){
        this.contract = contract;
    }

    /**
     * Cleared by listeners on the GATT callback thread and volatile so the polling loop sees that.
     * Each step sets it to true before sending its command, so a fast reply's clear is not
     * overwritten afterwards.
     */
    private volatile boolean waiting = true;

    public abstract void execute();

    public void setContract(BleContract contract) {
        this.contract = contract;
    }

    /**
     * Looks up the refresh method by reflection and invokes it. A missing method or a failing call
     * throws, and any such exception is only logged, so disconnecting always goes on to close.
     */
    private void refreshGatt(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean success = (Boolean) refresh.invoke(gatt);
                Log.d("cwf", "Refreshing result: " + success);
            }
        } catch (Exception e) {
            Log.e("cwf", "An exception occured while refreshing device", e);
        }
    }

    /**
     * Sleeps 200 ms after a step that executed and 1000 ms otherwise; an interrupt only cuts the
     * sleep short and is logged.
     */
    public void waitToRedo(boolean executing){
        Log.e("cwf","-----waitToRedo------------executing="+executing);
        long delay = executing ? 200 : 1000;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 5 ms and returns true once waiting is cleared, or false once more than timeout
     * ms have passed. A 4000 ms timeout allows about 800 polls. An interrupt is logged and does
     * not end the loop early.
     */
    private boolean waitForSignal(int timeout) {
        long start = System.currentTimeMillis();
        while (waiting) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(System.currentTimeMillis() - start > timeout){
                Log.d("cwf", "-------waitDone----timeout=" + timeout);
                return false;
            }
        }
        return true;
    }

    public boolean checkAppId(BluetoothDevice device, String appId) {
		String address = device.getAddress();
        // A cached comparison is returned without contacting the device, whether it was true or
        // false.
        Boolean cache = appIdCache.get(address);
        if(cache != null){
            Log.d("cwf","-----check AppId result="+cache);
            return cache;
		}
		
        String strAppId = requestAppId();
        Log.d("cwf", "-----requestAppId=" + strAppId);
        // Blank means no reply, or a frame that did not parse; the answer is false and nothing is
        // cached.
        if(TextChecker.isBlankText(strAppId)){
            Log.e("cwf","-----failed to get AppId------");
            return false;
        }
        // The device value is compared case-insensitively, so upper- and lower-case hex digests
        // both match.
        boolean result = appId.equalsIgnoreCase(strAppId);
        appIdCache.put(address, result);
        Log.d("cwf", "-----check AppId result=" + result);
        return result;
    }

    private String requestAppId(){
        Log.d("cwf","-----waiting---requestAppId---");
        // The result starts with status 1 and only a parsed pid sets status 0, so a timeout or an
        // unparsable frame leaves it unsuccessful.
        final CommandResult result = new CommandResult(1);
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                byte[] pid = new byte[1];
                boolean parsed = PacketParser.parseVersionPid(data, pid);
                if(parsed){
                    result.setStatus(0);
                    result.setPayload(pid);
                }
                waiting = false;
            }
        });
        BleLockCommands.queryStatus(contract);
        // The timeout result is ignored here; success is judged only from the result object.
        waitForSignal(4000);
        contract.setDataListener(null);
        String strPid = result.isSuccess() ? String.valueOf(ByteUtils.toLittleEndianInt(result.getPayload())) : "";
        Log.d("cwf", "-----waiting---requestAppId---executing=" + result.isSuccess()+", strPid="+strPid);
        // On success the returned string is the MD5 hex of the pid's decimal text, otherwise it is
        // blank. For example, pid bytes {0x05} read little-endian give "5", which is then hashed.
        return result.isSuccess() ? PacketCodec.md5Hex(strPid) : "";
    }

    private boolean enableNotification(){
        Log.d("cwf","-----waiting---enableNotification---mTestCharacter="+contract.testCharacteristic);
        // Needs the TX characteristic found during discovery; without it the method fails without
        // sending anything.
        if (contract.testCharacteristic == null) {
            return false;
		}
		
        waiting = true;
        contract.setDescriptorListener(new BleContract.DescriptorListener() {
            @Override
            public void onDescriptorWritten(boolean success) {
                // The write status is not passed on: any descriptor callback within 4 s makes this
                // method return true.
                waiting = false;
            }
        });
        BleLockCommands.enableNotification(contract.gatt, contract.testCharacteristic);
        boolean executing = waitForSignal(4000);
        contract.setDescriptorListener(null);
        return executing;
    }

    private boolean connectDevice(Context context, BluetoothDevice device) {
        if (device == null) {
            return false;
		}
		
        waiting = true;
        // The contract also calls this with null on failure or disconnect, so being woken does not
        // by itself mean success.
        contract.setCharacteristicListener(new BleContract.CharacteristicListener() {
            @Override
            public void onCharacteristicFound(BluetoothGattCharacteristic characteristic) {
                waiting = false;
            }
        });
        Log.d("cwf", "-----waiting---connected---bluetoothGatt---remoteDevice=" + device);
        BluetoothGatt bluetoothGatt = BleLockCommands.connectGatt(context, device, contract.getGattCallback());
        // The contract reads its gatt field to start service discovery once connected, so the
        // handle is stored right after connectGatt returns.
        contract.gatt = bluetoothGatt;
        Log.d("cwf", "-----waiting---connected---bluetoothGatt=" + bluetoothGatt+"-----bleContract="+contract);
        boolean executing = false;
        // A null handle returns false without waiting.
        if (bluetoothGatt != null) {
            executing = waitForSignal(60000);
		}
		
        contract.setCharacteristicListener(null);
        // Success needs both a wake-up within 60 s and a TX characteristic stored by discovery.
        return executing && contract.testCharacteristic != null;
    }

    @Override
    public void run() {
        operationLock.lock();
        try {
            execute();
        } finally {
            operationLock.unlock();
        }
    }

    public boolean disconnect(Context context) {
        BluetoothGatt mBluetoothGatt = contract.gatt;
        // With no handle there is nothing to disconnect or close, so this counts as success.
        if (mBluetoothGatt == null) {
            return true;
		}
		
        boolean executing = true;
        // If the contract already saw a disconnect, no disconnect command is sent and the wait is
        // skipped.
        if (!contract.isDisconnected()) {
            contract.setDisconnectListener(new BleContract.DisconnectListener() {
                @Override
                public void onDisconnected(BluetoothGatt gatt) {
                    waiting = false;
                }
            });
            waiting = true;
            BleLockCommands.disconnectDevice(contract);
            // The shared sequence counter restarts at zero, so the next session begins numbering
            // afresh.
            BleLockCommands.snCounter = 0;
            executing = waitForSignal(60000);
            contract.setDisconnectListener(null);
        }

        // Refresh runs on the still-open handle, before close releases it.
        refreshGatt(contract.gatt);

        contract.gatt.close();

        return executing;
    }

    public boolean connect(Context context, BluetoothDevice device) {
        if (device == null) {
            return false;
		}
		
        // Notifications are enabled only after a successful connect; a failure at either step
        // returns false.
        boolean executing = connectDevice(context, device);
        Log.d("cwf", "-----waiting---connected----executing=" + executing);
        if(executing){
			executing = enableNotification();
        }
        Log.d("cwf", "-----waiting---enableNotification---executing=" + executing);
        return executing;
    }

    public boolean getDeviceVersion(final CommandResult result) {
        Log.d("cwf","-----waiting---getDeviceVersion------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // The four version bytes become hex with no separators, so bytes 01 02 00 0A give
                // "0102000A". When parsing fails the message is left unchanged, yet true is still
                // returned because a frame arrived.
                byte[] version = new byte[4];
                boolean parsed = PacketParser.parseVersionInfo(data, version);
                if(parsed){
                    result.setMessage(ByteUtils.toHexString(version, ""));
                }
                waiting = false;
            }
        });
        BleLockCommands.queryStatusRetry(contract);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean unbindDevice(String appId, byte[] francewareId, String passcode, final CommandResult result) {
        Log.d("cwf","-----waiting---unbindDevice------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // The status is whatever the parser returns for the first frame, malformed frames
                // included.
                int status = PacketParser.parseUnbindResult(data);
                result.setStatus(status);
                waiting = false;
            }
        });
        BleLockCommands.bindDevice(contract, appId, francewareId, passcode);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean bindDevice(String appId, byte[] francewareId, String bindPasscode, String passcode, final CommandResult result) {
        Log.d("cwf","-----waiting---bindDevice------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                int result1 = PacketParser.parseBindResult(data);
                result.setStatus(result1);
                waiting = false;
            }
        });
        BleLockCommands.bindDeviceWithPin(contract, appId, francewareId, bindPasscode, passcode);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean getUserRole(byte[] francewareId, long pid, final CommandResult result,final boolean is_old_role) {
        Log.d("cwf","-----waiting---getUserRole------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // -1 means the frame did not parse, which sets status -1. Otherwise status is 0,
                // and the code is set only for an old-style role or for roles 1 and 2. For
                // example, role 3 with is_old_role false gives status 0 and leaves the code
                // unchanged.
                int role = PacketParser.parseUserRole(data);
                if (role != -1) {
                    if (is_old_role || role == 1 || role == 2) {
                        result.setCode(role);
                    }
                    result.setStatus(0);
                } else {
                    result.setStatus(-1);
                }
                waiting = false;
            }
        });
        // The pid is sent as its decimal text, so 42 goes out as "42".
        BleLockCommands.getUserRole(contract, francewareId, String.valueOf(pid));
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean setUnlockTime(byte[] francewareId, String passcode, int seconds, final CommandResult result) {
        Log.d("cwf","-----waiting---setUnlockTime------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // The status comes straight from the parser for whatever frame arrives first.
                int status = PacketParser.parseSetTimeResult(data);
                result.setStatus(status);
                waiting = false;
            }
        });
        BleLockCommands.sendValueCommand(contract, francewareId, passcode, seconds);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean getUnlockTime(byte[] francewareId, String passcode, final CommandResult result) {
        Log.d("cwf","-----waiting---getUnlockTime------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                int time = PacketParser.parseUnlockTime(data);
                // A negative value means no valid time was read, and the extra field is left
                // unchanged.
                if (time >= 0) {
                    result.setExtra(time);
                }
                waiting = false;
            }
        });
        BleLockCommands.sendQueryCommand(contract, francewareId, passcode);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean openLock(byte[] francewareId, String passcode, final CommandResult result) {
        Log.d("cwf","-----waiting---openLock------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // The unlock status is stored as parsed, even when it reports a failure; the
                // return value only reflects whether a frame arrived.
                int status = PacketParser.parseUnlockResult(data);
                result.setStatus(status);
                waiting = false;
            }
        });
        BleLockCommands.sendPasscodeCommand(contract, francewareId, passcode);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean reboot(byte[] francewareId, String passcode, final CommandResult result) {
        Log.d("cwf","-----waiting---reboot------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // The reboot outcome is whatever status the parser derives from the first frame.
                int status = PacketParser.parseRebootResult(data);
                result.setStatus(status);
                waiting = false;
            }
        });
        BleLockCommands.sendAuthCommand(contract, francewareId, passcode);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    public boolean reset(byte[] francewareId, String passcode, final CommandResult result) {
        Log.d("cwf","-----waiting---reset------");
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                // The reset outcome is whatever status the parser derives from the first frame.
                int status = PacketParser.parseResetResult(data);
                result.setStatus(status);
                waiting = false;
            }
        });
        BleLockCommands.sendUnbindCommand(contract, francewareId, passcode);
        boolean executing = waitForSignal(4000);
        contract.setDataListener(null);
        return executing;
    }

    /**
     * Returns the 4-byte serial, or null when no frame arrives within 4 s or the frame does not
     * parse.
     */
    public byte[] requestSN() {
        Log.d("cwf","-----waiting---requestSN---");
		// Starts unsuccessful with status 1; only a parsed serial sets status 0 and stores the
		// reply.
		final CommandResult result = new CommandResult(1);
        waiting = true;
        contract.setDataListener(new BleContract.DataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                byte[] payload = new byte[4];
                boolean parsed = PacketParser.parseSerialNumber(data, payload);
                if (parsed) {
                    result.setStatus(0);
                    result.setReply(payload);
                }
                waiting = false;
            }
        });
        BleLockCommands.sendSnRequest(contract);
        // The timeout result is ignored; the outcome is read from the result object.
        waitForSignal(4000);
        contract.setDataListener(null);
        byte[] francewareId = null;
        if (result.isSuccess()) {
            francewareId = result.getReply();
        }
        Log.d("cwf","-----waiting---requestSN---executing=" + result.isSuccess());
        return francewareId;
    }

}
