package com.zalmedor.io.ui.modules.offlinemode;

import static org.junit.Assert.*;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.attendance.AttendanceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    static String top(Host h) {
        return h.top().getClass().getSimpleName();
    }

    /** offline.enter, offline.clock and offline.my_history: the server stops answering after the login. */
    @Test
    public void whenTheServerIsDownTheOfflineShellClocksAndListsOnTheDevice() throws Exception {
        Servers s = Servers.start();
        Host h = AttendanceTest.home(s, "3");
        s.hr.stop();
        h.click("navigation_add");
        h.waitMs(1000);
        h.click("navigation_home");
        h.waitFor("lyt_offline_mode", 10000);
        h.click("lyt_offline_mode");
        assertEquals("MainOfflineModeActivity", top(h));
        h.click("navigation_add");
        h.waitMs(1000);
        h.click("Offline attendance");
        h.waitMs(1500);
        assertEquals("AttendanceOfflineModeActivity", top(h));
        h.click("lyt_type");
        // an offline clock-in offers the attendance types only (the login's list also holds the spot types)
        assertEquals(5, ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        AttendanceTest.pickItem(h, 1);
        assertNotNull(h.find("Check out"));
        h.click("btn_process");
        assertEquals("MainOfflineModeActivity", top(h));
        assertNotNull(h.find("Data saved"));
        List<DocumentSnapshot> docs = FirebaseFirestore.getInstance().collection("offlineAttendances").get().getResult().getDocuments();
        assertEquals(1, docs.size());
        assertEquals("3", docs.get(0).get("empPin"));
        assertEquals(2, ((Number) docs.get(0).get("logTypeId")).intValue());
        h.click("navigation_home");
        h.waitMs(1000);
        h.click("My attendance");
        assertEquals("MyAttendanceOfflineModeActivity", top(h));
        assertNotNull(h.waitFor("Check out", 10000));
    }
}
