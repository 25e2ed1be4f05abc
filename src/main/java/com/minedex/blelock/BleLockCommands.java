/*
 * Builds framed command packets for a BLE lock and writes them over GATT in chunks. Each frame
 * built here has two fixed header bytes, a sequence byte from the shared snCounter, a command byte
 * and a length byte, and ends with a byte-sum checksum. Authenticated frames also carry a 4-byte
 * AUTH code derived from the device serial and a challenge, and some add the PIN XORed with that
 * code. Each command method builds its frame and hands it to sendPacket. sendPacket splits the
 * frame into chunks of at most maxChunkSize bytes and calls writeChunk for each one. writeChunk
 * waits until the contract's waitingWriteCall flag clears or its time runs out. connectGatt and
 * enableNotification set up the link and the subscription to the receive characteristic.
 */
package com.minedex.blelock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.minedex.blelock.protocol.ByteUtils;

/**
 * Protocol command builders for the BLE lock.
 */
final class BleLockCommands {

    /**
     * Shared sequence counter: every frame builder reads it and post-increments it once. Only its
     * low 8 bits reach the SEQ byte, so the sequence wraps after 256 frames while the int keeps
     * growing.
     */
    public static int snCounter = 0;
    /**
     * Largest number of bytes sendPacket writes per chunk.
     */
    public static int maxChunkSize = 20;

    /**
     * Opens a GATT connection with autoConnect false, so Android tries a direct connection to this
     * device. It returns null without trying when the device is null; otherwise it returns the
     * gatt that gattCallback will report on.
     */
    public static BluetoothGatt connectGatt(Context context,
            BluetoothDevice device,
            BluetoothGattCallback gattCallback) {
        if (device == null) {
            Log.e("cwf", "Device not found.  Unable to connect.");
            return null;
        }

        Log.d("cwf", "Trying to create a new connection.");
        return device.connectGatt(context, false, gattCallback);
    }

    /**
     * Turns on notifications in two steps. setCharacteristicNotification enables local delivery,
     * and writing ENABLE_NOTIFICATION_VALUE to the client configuration descriptor asks the
     * peripheral to start sending.
     */
    public static void enableNotification(BluetoothGatt bluetoothGatt,
            BluetoothGattCharacteristic receiveCharacteristic) {
        Log.e("cwf", "---enableNotification----gatt=" + bluetoothGatt
                + "---characteristic=" + receiveCharacteristic);
        Log.i("cwf", "geyun write CCC    +");
        bluetoothGatt.setCharacteristicNotification(receiveCharacteristic, true);

        BluetoothGattDescriptor notifyDes =
                receiveCharacteristic.getDescriptor(BleContract.CLIENT_CONFIG_UUID);
        notifyDes.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(notifyDes);
        Log.i("cwf", "geyun write CCC   -");
    }

    /**
     * Sends a 6-byte frame with command 0x02 and no payload; it consumes one sequence number and
     * ends with the byte sum of the five bytes before it.
     */
    public static void sendSnRequest(BleContract contract) {
        byte[] buf = new byte[6];
        buf[0] = (byte) 0xa6;
        buf[1] = 0x5a;
        buf[2] = (byte) snCounter++; //SEQ
        buf[3] = 0x02; //CMD
        buf[4] = 0x00; //DL
        buf[5] = PacketCodec.byteSum(buf, 5); // checksum
        Log.d("cwf", "---postRequestSN-------byte2String=" +ByteUtils.toHexString(buf, " "));
        sendPacket(contract, buf);
    }

    /**
     * Frames an authenticated command without a PIN: header, SEQ, command, DL, 4 AUTH bytes,
     * payload, checksum. The frame is 10 + dataLength bytes, and DL counts AUTH plus payload. With
     * a 4-byte payload, DL is 8 and the 14-byte frame goes out as one chunk.
     */
    public static void sendMessageNoPin(BleContract contract,
            byte command,
            byte[] data,
            byte dataLength,
            byte[] DeviceSN) {
        byte[] AUTH = new byte[4];
        byte[] CHAL = new byte[2];
        // The challenge is the sequence number this frame is about to use and the one after it. It
        // is read before the increment below, so CHAL[0] matches the SEQ byte; both are truncated
        // to 8 bits.
        CHAL[0] = (byte) snCounter;
        CHAL[1] = (byte) (snCounter + 1);

        // With a 4-byte serial and a 2-byte challenge, AUTH[0..1] echo the challenge and
        // AUTH[2..3] are check values over the six bytes. DeviceSN must hold at least 4 bytes.
        PacketCodec.scrambleData(DeviceSN, (byte) 4, CHAL, (byte) 2, AUTH);
        Log.d("cwf", "--SendMessageToRemoteApiNoPin--SN:" + ByteUtils.toHexString(DeviceSN, " ")+ ", auth:" + ByteUtils.toHexString(AUTH, " "));

        byte[] transarry = new byte[10 + dataLength];
        transarry[0] = (byte) 0xa6;
        transarry[1] = 0x5a;
        transarry[2] = (byte)snCounter++;
        transarry[3] = command;
        transarry[4] = (byte) (dataLength + 4);
        for (int i = 0; i < 4; i++) {
            transarry[5 + i] = AUTH[i];
        }
        // The payload copy reads exactly dataLength bytes, so data may be null when dataLength is
        // 0, as the payload-less commands below pass.
        for (int i = 0; i < dataLength; i++) {
            transarry[9 + i] = data[i];
        }
        transarry[9 + dataLength] = PacketCodec.byteSum(transarry, 9 + dataLength);
        sendPacket(contract, transarry);
    }

    /**
     * Like sendMessageNoPin, but it also inserts the PIN XORed byte by byte with AUTH after AUTH.
     * The frame is 14 + dataLength bytes and DL is dataLength + 8. With an 8-byte payload the
     * frame is 22 bytes and goes out as a 20-byte chunk and a 2-byte chunk.
     */
    public static void sendMessage(BleContract contract,
            byte command,
            byte[] data,
            byte dataLength,
            byte[] DeviceSN,
            byte[] PIN) {

        byte[] AUTH = new byte[4];
        byte[] CHAL = new byte[2];
        CHAL[0] = (byte) snCounter;
        CHAL[1] = (byte) (snCounter + 1);

        PacketCodec.scrambleData(DeviceSN, (byte) 4, CHAL, (byte) 2, AUTH);

        byte[] retArray = new byte[4];
        // PIN must hold at least 4 bytes; for example, a PIN byte 0x12 XORed with an AUTH byte
        // 0x34 gives 0x26.
        PacketCodec.xorData(PIN, (byte) 4, AUTH, (byte) 4, retArray);

        Log.d("cwf","--SendMessageToRemoteApi--SN:" + ByteUtils.toHexString(DeviceSN, " ")
                + ", auth:" + ByteUtils.toHexString(AUTH, " "));
        byte[] transarry = new byte[14 + dataLength];
        transarry[0] = (byte) 0xa6;
        transarry[1] = 0x5a;
        transarry[2] = (byte)snCounter++;
        transarry[3] = command;
        transarry[4] = (byte) (dataLength + 4 + 4);
        for (int i = 0; i < 4; i++) {
            transarry[5 + i] = AUTH[i];
        }
        for (int i = 0; i < 4; i++) {
            transarry[9 + i] = retArray[i];
        }
        for (int i = 0; i < dataLength; i++) {
            transarry[13 + i] = data[i];
        }
        transarry[13 + dataLength] = PacketCodec.byteSum(transarry, 13 + dataLength);
        sendPacket(contract, transarry);
    }

    /**
     * Writes the frame in order, chunk by chunk, and stops at the first chunk that fails; a
     * 34-byte frame goes out as bytes 0–19, then 20–33. The listener receives the last chunk's
     * result, so true means every chunk was written. When the test characteristic is null, nothing
     * is sent and the listener is not notified.
     */
    public static void sendPacket(BleContract contract, byte[] data) {
        Log.d("cwf", "----SendMessageToToRemote---send data is: " + ByteUtils.toHexString(data, " "));
        if (contract.getTestCharacteristic() == null) {
            // Not ready
            return;
        }

        int remainLength = data.length;
        byte[] thisTime;

        int idx = 0;
        boolean nRet = false;
        do {
            if (remainLength <= maxChunkSize) {
                thisTime = new byte[remainLength];
                // The offset idx * maxChunkSize is correct because every earlier chunk was a full
                // maxChunkSize bytes.
                System.arraycopy(data, idx * maxChunkSize, thisTime, 0, remainLength);
                remainLength = 0;
            } else {
                thisTime = new byte[maxChunkSize];
                System.arraycopy(data, idx * maxChunkSize, thisTime, 0, maxChunkSize);
                remainLength -= maxChunkSize;
            }
            idx++;

            nRet = writeChunk(contract, thisTime);
        } while ((nRet) && (remainLength != 0));

        contract.notifyBoolListener(nRet);
    }

    /**
     * Requests a disconnect on the current gatt if there is one, and logs any exception instead of
     * throwing it. It returns true in every case, including when there is no gatt.
     */
    public static boolean disconnectDevice(BleContract contract) {
        BluetoothGatt bluetoothGatt = contract.getGatt();

        Log.d("cwf", "-----waiting---disconnectDevice---bluetoothGatt=" + bluetoothGatt);

        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                Log.i("cwf", "-----disconnectDevice---do---disconnect---bluetoothGatt=" + bluetoothGatt);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cwf", "-----disconnectDevice-----Exception=" + e.getMessage());
            }
        }


        return true;
    }

    /**
     * Parses userID into 4 bytes and sends it as the payload of command 57, authenticated with the
     * PIN from passwordBytes. The true result says nothing about delivery.
     */
    public static boolean bindDevice(BleContract contract, String userID, byte[] DeviceSN, String pin) {
        byte[] id = ByteUtils.parseToBytes(userID, 4);
        Log.d("cwf", "---bindDevice---ID:" + ByteUtils.toHexString(id, " "));
        sendMessage(contract, (byte) 57, id, (byte) 4, DeviceSN, passwordBytes(pin));
        return true;
    }

    /**
     * The payload is 8 bytes: the parsed user ID followed by the parsed npin, authenticated with
     * the current pin.
     */
    public static boolean bindDeviceWithPin(BleContract contract, String userID, byte[] DeviceSN, String pin, String npin) {
        byte[] id = ByteUtils.parseToBytes(userID, 4);
        byte[] npinbytes = ByteUtils.parseToBytes(npin, 4);
        byte[] datab = ByteUtils.concatBytes(id,4,npinbytes,4);

        Log.d("cwf", "---bindDevice---ID:" + ByteUtils.toHexString(id, " "));
        sendMessage(contract, (byte) 56, datab, (byte) 8, DeviceSN, passwordBytes(pin));
        return true;
    }

    /**
     * This and the next three commands carry no payload, so each sends a 14-byte frame holding
     * only the header, AUTH, the masked PIN and the checksum.
     */
    public static boolean sendAuthCommand(BleContract contract, byte[] DeviceSN, String PW) {
        sendMessage(contract, (byte) 55, null, (byte) 0, DeviceSN, passwordBytes(PW));
        return true;
    }

    public static boolean sendPasscodeCommand(BleContract contract, byte[] DeviceSN, String PW) {
        sendMessage(contract, (byte) 49, null, (byte) 0, DeviceSN, passwordBytes(PW));
        return true;
    }

    public static boolean sendUnbindCommand(BleContract contract, byte[] DeviceSN, String PW) {
        sendMessage(contract, (byte) 54, null, (byte) 0, DeviceSN, passwordBytes(PW));
        return true;
    }

    public static boolean sendQueryCommand(BleContract contract, byte[] DeviceSN, String PW) {
        sendMessage(contract, (byte) 53, null, (byte) 0, DeviceSN, passwordBytes(PW));
        return true;
    }

    /**
     * Only the low 8 bits of deviceStat are sent; for example, 257 goes out as 0x01.
     */
    public static boolean sendValueCommand(BleContract contract, byte[] DeviceSN, String PW, int deviceStat) {
        byte[] b = new byte[1];
        b[0] = (byte) deviceStat;
        sendMessage(contract, (byte) 52, b, (byte) 1, DeviceSN, passwordBytes(PW));
        return true;
    }

    /**
     * Sends the same 6-byte payload-less frame as sendSnRequest, but with command 0x01.
     */
    public static boolean queryStatus(BleContract contract) {
        byte[] buf = new byte[6];
        buf[0] = (byte) 0xa6;
        buf[1] = 0x5a;
        buf[2] = (byte) snCounter++; //SEQ
        buf[3] = 0x01; //CMD
        buf[4] = 0x00; //DL
        buf[5] = PacketCodec.byteSum(buf, 5); // checksum
        sendPacket(contract, buf);
        return true;
    }

    /**
     * Builds the same frame as queryStatus.
     */
    public static boolean queryStatusRetry(BleContract contract) {
        byte[] buf = new byte[6];
        buf[0] = (byte) 0xa6;
        buf[1] = 0x5a;
        buf[2] = (byte) snCounter++; //SEQ
        buf[3] = 0x01; //CMD
        buf[4] = 0x00; //DL
        buf[5] = PacketCodec.byteSum(buf, 5); // checksum
        sendPacket(contract, buf);
        return true;
    }

    /**
     * Uses the PIN-less frame, so only the serial and the challenge authenticate it; the 4-byte
     * user ID makes a 14-byte frame.
     */
    public static boolean getUserRole(BleContract contract, byte[] DeviceSN, String userID) {
        byte[] id = ByteUtils.parseToBytes(userID, 4);
        Log.d("cwf", "---getUserRole---ID:" + ByteUtils.toHexString(id, " "));
        sendMessageNoPin(contract, (byte) 0x11, id, (byte) 4, DeviceSN);
        return true;
    }

    /**
     * Writes one chunk and blocks the calling thread, polling every 10 ms until waitingWriteCall
     * becomes false. The outer loop rewrites the chunk for as long as writeError stays true. Both
     * flags are set before the first write, so the wait cannot end on values left over from an
     * earlier chunk. Returns false when no write characteristic is found.
     */
    public static boolean writeChunk(BleContract contract, byte[] data) {
        Log.d("cwf", "--sendData2Device---send data is: " + ByteUtils.toHexString(data, " "));
        long startTime = System.currentTimeMillis();
        contract.writeError = true;
        contract.waitingWriteCall = true;
        while (contract.writeError) {
            // Re-arms the wait flag on each retry, because the previous attempt ended with it
            // cleared.
            contract.waitingWriteCall = true;
            Log.e("cwf", "sendData2Device-----start-----waiting--00000--waitWriteCall=" + contract.waitingWriteCall);
            BluetoothGattCharacteristic testChar1 = contract.findWriteCharacteristic();
            if (testChar1 == null) {
                return false;
            }
            testChar1.setValue(data);
            contract.gatt.writeCharacteristic(testChar1);
            Log.e("cwf", "sendData2Device-----start-----waiting--11111--waitWriteCall=" + contract.waitingWriteCall);
            while (contract.waitingWriteCall) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Elapsed time is measured from before the first attempt, so all retries share the
                // same 3000 ms.
                if (System.currentTimeMillis() - startTime > 3000) {
                    Log.e("cwf", "GKI get buffer error close the BT and exit");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Falls back to a fixed default string when PW is null or empty, then parses it into the 4
     * bytes that sendMessage XORs with AUTH.
     */
    private static byte[] passwordBytes(String PW) {
        if ((PW == null) || (PW.length() == 0)) {
            PW = "954781";
        }
        return ByteUtils.parseToBytes(PW, 4);
    }

}
