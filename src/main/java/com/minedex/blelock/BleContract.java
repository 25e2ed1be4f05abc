/*
 * Acts as the GATT callback for one lock connection. It tracks the connection and starts service
 * discovery, after an MTU request when that is enabled. It records the notifying TX characteristic
 * and forwards header-checked notification frames to whichever data listener is installed. A
 * caller installs one listener per kind, starts a step and waits for the matching callback.
 * Failure paths report a null characteristic, so a waiting connect is woken instead of running to
 * its timeout. The caller assigns the gatt field after connecting, and discovery and MTU calls
 * here read that field. Write acknowledgements on the RX characteristic are published through two
 * volatile flags.
 */
package com.minedex.blelock;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minedex.blelock.protocol.ByteUtils;

import java.util.Arrays;
import java.util.UUID;

/*
*会处理蓝牙的一些部分交互,比如特征等
**/
class BleContract extends BluetoothGattCallback {
    private static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID SERVICE_UUID = UART_SERVICE_UUID;
    public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard client characteristic configuration descriptor, written to switch notifications on;
     * only writes to this descriptor reach descriptorListener.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Public so the connecting code can store the handle returned by connectGatt; discovery and
     * MTU calls here use this field rather than the callback argument.
     */
    public BluetoothGatt gatt;
    /**
     * TX characteristic found during discovery; it stays null until one is found, and the
     * connecting code treats null as a failed connection.
     */
    public BluetoothGattCharacteristic testCharacteristic;
    /**
     * Each listener is a single slot: setting one replaces the previous one, and a null slot means
     * that callback is only logged.
     */
    private CharacteristicListener characteristicListener;
    private DisconnectListener disconnectListener;
    private DescriptorListener descriptorListener;
    private BoolListener boolListener;
    private DataListener dataListener;
    /**
     * While true, a new connection goes straight to service discovery instead of first requesting
     * a 300-byte MTU.
     */
    private boolean useDefaultMtu = true;
    /**
     * Set on a disconnect or any failed status and never cleared here; disconnect() reads it to
     * skip waiting for a disconnect that already happened.
     */
    private boolean disconnected = false;

    public BluetoothGattCallback getGattCallback() {
        return this;
    }

    /**
     * Returns null when the service is absent; it needs gatt to be set and discovery to have
     * finished.
     */
    public BluetoothGattCharacteristic findWriteCharacteristic() {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(RX_CHARACTERISTIC_UUID);
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public void setCharacteristicListener(CharacteristicListener listener) {
        this.characteristicListener = listener;
    }

    public void setDescriptorListener(DescriptorListener listener) {
        this.descriptorListener = listener;
    }

    public void setDisconnectListener(DisconnectListener listener) {
        this.disconnectListener = listener;
    }

    /**
     * Posts to the main looper so the listener runs on the main thread whatever thread the GATT
     * callback used; nothing is posted when no listener is set.
     */
    public void notifyBoolListener(final boolean result) {
        if (boolListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolListener.onBoolResult(result);
            }
        });
    }

    public BluetoothGattCharacteristic getTestCharacteristic() {
        return testCharacteristic;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		String c = ByteUtils.toHexString(value, " ");
        Log.e("cwf", "----onCharacteristicChanged----uuid=" + characteristic.getUuid()+ "----value="+c);
        // Only TX notifications carry protocol frames; any other characteristic is logged and
        // dropped.
        if (TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            onDataReceive(characteristic.getValue());
        } else {
            Log.w("cwf", "receive other notification");
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.e("cwf", "----onCharacteristicWrite----characteristic uuid=" + characteristic.getUuid()+"---status="+status);
        // Only RX writes update the flags. writeError is written before waitingWriteCall is
        // cleared, so a thread that sees the cleared volatile flag also sees the matching error
        // value.
        if (RX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            Log.d("cwf", "onCharacteristicWrite data value:" + Arrays.toString(characteristic.getValue()));
            Log.e("cwf", "Characteristic write is " + (status == BluetoothGatt.GATT_SUCCESS));
            writeError = status != BluetoothGatt.GATT_SUCCESS;
            waitingWriteCall = false;
            Log.e("cwf", "Characteristic --waitWriteCall=" + waitingWriteCall);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        Log.e("cwf", "---onConnectionStateChange---status=" + status + "---newState=" + newState + "----bluetoothGatt=" + bluetoothGatt + "---this=" + this);
        switch (status) {
			case BluetoothGatt.GATT_SUCCESS:
				switch (newState) {
					case BluetoothGatt.STATE_CONNECTED:
						Log.i("cwf", "Connected to GATT server.");
						// When the MTU is requested, discovery is not started here but from
						// onMtuChanged once the new size is known.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !useDefaultMtu) {
							Log.i("cwf", "request mtu is " + gatt.requestMtu(300) + "----MTU_SIZE_EXPECT=" + String.valueOf(300));
						} else {

							if (gatt == null) {
								try {
									Thread.sleep(5);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// A discovery that fails to start is reported as a null characteristic
							// so the waiting connect returns at once.
							boolean result = gatt.discoverServices();
							Log.i("cwf", "Attempting to start service discovery:" + result);
							if (!result && characteristicListener != null) {
								characteristicListener.onCharacteristicFound(null);
							}
						}
						break;
					case BluetoothGatt.STATE_DISCONNECTED:
						Log.e("cwf", "Disconnected close------mBluetoothGatt=" + gatt + "----bluetoothGatt=" + bluetoothGatt);
						Log.e("cwf", "Disconnected close------mConnectedListener=" + characteristicListener);
						// Both listeners are told: the null characteristic wakes a connect still
						// waiting, and the disconnect listener wakes a disconnect waiting for this
						// callback.
						disconnected = true;
						if (characteristicListener != null) {
							characteristicListener.onCharacteristicFound(null);
						}
						if (disconnectListener != null) {
							disconnectListener.onDisconnected(bluetoothGatt);
						}
						break;
				}
				break;
			// Any non-success status is handled as a disconnect, whatever newState says.
			default:
				Log.e("cwf", "---onConnectionStateChange---error-----status=" + status);
				disconnected = true;
				if (characteristicListener != null) {
					characteristicListener.onCharacteristicFound(null);
				}
				if (disconnectListener != null) {
					disconnectListener.onDisconnected(bluetoothGatt);
				}
				break;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.e("cwf", "----onDescriptorWrite----descriptor uuid=" + descriptor.getUuid()+ "----status="+status);
        if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
            Log.d("cwf", "Descriptor write is " + (status == BluetoothGatt.GATT_SUCCESS));
            boolean success = status == BluetoothGatt.GATT_SUCCESS;

            if (descriptorListener != null) {
                descriptorListener.onDescriptorWritten(success);
            }
        } else {
            Log.w("cwf", "receive other Descriptor wrote");
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.e("cwf", "---onMtuChanged--- new mtu=" + mtu + "---status=" + String.valueOf(status));
        // The ATT payload is the MTU minus its 3-byte header, so an MTU of 300 gives 297-byte
        // chunks.
        BleLockCommands.maxChunkSize = mtu - 3;
        Log.i("cwf", "Attempting to start service discovery:" + this.gatt.discoverServices());
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.e("cwf", "---onServicesDiscovered---status="+status);
        // A failed discovery status notifies nobody, so a waiting connect runs until its own
        // timeout.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Look for the TX characteristic that carries the notifications.
            for (BluetoothGattService service : gatt.getServices()) {
                Log.d("cwf", "the GATT server uuid is " + service.getUuid());
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    for (BluetoothGattDescriptor d : c.getDescriptors()) {
                        Log.d("cwf", "the Characteristics include descriptor uuid is " + d.getUuid());
                    }
                    // Each matching characteristic is reported as it is found, and the last one
                    // found stays in testCharacteristic.
                    if (c.getUuid().equals(TX_CHARACTERISTIC_UUID)) {
                        testCharacteristic = c;
                        Log.d("cwf", "--find the right character---");
                        if (characteristicListener != null) {
                            characteristicListener.onCharacteristicFound(testCharacteristic);
                        }
                    }
                }
            }
            // Null is reported only when no TX characteristic is held, from this discovery or an
            // earlier one.
            if (testCharacteristic == null) {
                Log.e("cwf", "--failed--- find the right character---");
                if (characteristicListener != null) {
                    characteristicListener.onCharacteristicFound(null);
                }
            }
        }
    }

    private void onDataReceive(byte[] data) {
        Log.d("cwf","---onDataReceive---data="+ByteUtils.toHexString(data, " "));
        // Frames shorter than 7 bytes are dropped silently; longer ones must start with AA 55. For
        // example, AA 55 followed by five bytes is forwarded, while 55 AA followed by five bytes
        // is only logged.
        if(data.length < 7){
            return;
        }
        
        if ((data[0] & 0xff) == 0xaa && (data[1] & 0xff) == 0x55) {
            if(dataListener != null) {
                dataListener.onDataReceived(data);
            }
        }else{
            Log.d("cwf", "receive data ,process PRO IS ERROR");
        }
    }

    public interface CharacteristicListener {
        void onCharacteristicFound(BluetoothGattCharacteristic characteristic);
    }

    public interface DisconnectListener {
        void onDisconnected(BluetoothGatt deviceMac);
    }

    public interface DescriptorListener {
        void onDescriptorWritten(boolean success);
    }

    public interface BoolListener {
        void onBoolResult(boolean result);
    }

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

    /**
     * Volatile because the callback thread writes these flags while another thread reads them.
     */
    public volatile boolean waitingWriteCall = false;
    public volatile boolean writeError = false;
}
