package com.zalmedor.io.ui.modules.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmedor.io.R;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.dev.BleLock;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartDoorTest {

    private Servers servers;
    private Host host;

    /** Home, See all, Smart door: the doors the employee may open. */
    private void openDoorList() throws Exception {
        servers = Servers.start();
        servers.loginEmployee("3");
        host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.waitMs(3000);
        host.click("lyt_services_see_all");
        host.click("lyt_services_smart_door");
        host.waitMs(1500);
    }

    private void openFirstDoor() {
        host.click("lyt_parent");
        host.permissions(true);
        host.waitMs(300);
    }

    /** The ripple layout hands its click listener to its child, the button's label. */
    private void tapOpenTheDoor() {
        android.view.ViewGroup button = (android.view.ViewGroup) host.find("btn_open_the_door");
        button.getChildAt(0).performClick();
        host.settle();
    }

    @Test
    public void theListShowsTheDoorsIMayOpen() throws Exception {
        openDoorList();
        assertEquals("SmartDoorActivity", host.top().getClass().getSimpleName());
        assertNotNull(host.find("Main entrance"));
        assertEquals(null, host.find("Server room"));
    }

    @Test
    public void openingTheLockEndsAtTheLibrarysAppKeyCheck() throws Exception {
        openDoorList();
        BleLock lock = new BleLock("AA:BB:CC:DD:EE:01", 42, "246810");
        openFirstDoor();
        lock.advertise(BLEManager.self().getBluetoothAdapter()); // the app keeps one adapter for the process
        host.waitFor(host.top().getString(R.string.connected), 15000);
        assertEquals(host.top().getString(R.string.connected), ((android.widget.TextView) host.find("tv_status")).getText().toString());

                tapOpenTheDoor();
        assertNotNull(host.waitFor(ZalmedorApplication.getInstance().getMessage("IO_APK_SD_3"), 15000));
        assertFalse(lock.commands.contains(0x31));
        assertTrue(servers.hr.table("smart_door_log").isEmpty());
    }

    @Test
    public void aDoorOutOfRangeStaysDisconnectedAndCannotBeOpened() throws Exception {
        openDoorList();
        BleLock lock = new BleLock("AA:BB:CC:DD:EE:01", 42, "246810");
        openFirstDoor();
        host.waitMs(4500);
        assertEquals(host.top().getString(R.string.disconnected), ((android.widget.TextView) host.find("tv_status")).getText().toString());
        tapOpenTheDoor();
        host.waitMs(1000);
        assertTrue(lock.commands.isEmpty());
        assertEquals("SmartDoorDetailActivity", host.top().getClass().getSimpleName());
    }
}
