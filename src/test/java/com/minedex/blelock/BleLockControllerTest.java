package com.minedex.blelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.minedex.blelock.common.BleConstants;
import com.zalmedor.io.dev.BleLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The library against a stand-in lock holding its own app id: the app's key is the placeholder it ships with, so
 * every operation stops at the app-id check right after connecting, and the lock is asked nothing but its app id.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLockControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

    @Before
    public void grantBluetooth() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    private void assertRefused(int operations, BleLock lock) throws InterruptedException {
        for (int i = 0; i < operations; i++) {
            assertEquals(Integer.valueOf(BleConstants.RESULT_CONNECT_FAILED), statuses.poll(20, TimeUnit.SECONDS));
        }
        assertEquals(List.of(0x01), lock.commands);
    }

    @Test
    public void theAppsKeyRefusesTheLockBeforeAnythingIsOpened() throws Exception {
        assertEquals("YOUR_BLELOCK_APP_KEY", BleLockController.getUserAppId()); // set by the app's start
        BleLock lock = new BleLock("AA:BB:CC:DD:EE:11", 42, "246810");
        BleLockController.openLock(app, lock.device, 3L, "246810", statuses::add);
        assertRefused(1, lock);
    }

    @Test
    public void everyManagementOperationEndsAtTheAppKeyCheck() throws Exception {
        BleLock lock = new BleLock("AA:BB:CC:DD:EE:12", 42, "246810");
        BluetoothDevice d = lock.device;
        BleLockController.bindDevice(app, d, 1767000000L, "246810", 1, statuses::add);
        BleLockController.unbindDevice(app, d, 1767000000L, "246810", statuses::add);
        BleLockController.getDeviceInfo(app, d, 3L, "246810", (status, unlockTime, role, version) -> statuses.add(status));
        BleLockController.getUserRole(app, d, 3L, (status, role) -> statuses.add(status));
        BleLockController.reboot(app, d, "246810", statuses::add);
        BleLockController.resetDevice(app, d, "246810", statuses::add);
        BleLockController.setUnlockDuration(app, d, "246810", 5, statuses::add);
        assertRefused(7, lock);
    }
}
