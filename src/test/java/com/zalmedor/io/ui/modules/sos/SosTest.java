package com.zalmedor.io.ui.modules.sos;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zalmedor.io.R;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SosTest {

    static Host sos(Servers s) throws Exception {
        Host h = Device.home(s, "3");
        h.click("lyt_services_see_all");
        h.click("lyt_services_sos");
        h.waitMs(1500);
        return h;
    }

    @Test
    public void longPressSendsTheAlarmOnceAnInterval() throws Exception {
        Servers s = Servers.start();
        Host h = sos(s);
        assertEquals("SosActivity", h.top().getClass().getSimpleName());
        h.find("bt_sos").performLongClick();
        h.waitFor(RuntimeEnvironment.getApplication().getString(R.string.sos_data_saved), 10000);
        assertEquals(1, s.hr.table("sos").size());
        assertEquals("3", s.hr.table("sos").get(0).get("emp_pin").getAsString());
        assertEquals(1, s.hr.table("sos").get(0).get("sos_source").getAsInt());
        assertNotNull(h.find(RuntimeEnvironment.getApplication().getString(R.string.sos_data_saved)));
        h.find("bt_sos").performLongClick();
        assertNotNull(h.waitFor(RuntimeEnvironment.getApplication().getString(R.string.sos_data_interval_msg, 5), 10000));
        assertEquals(1, s.hr.table("sos").size());
    }

    @Test
    public void theCompanyNumberCanBeCalledOrMessaged() throws Exception {
        Servers s = Servers.start();
        Host h = sos(s);
        assertNotNull(h.waitFor("112", 10000));
        h.click("bt_call");
        assertEquals(Intent.ACTION_DIAL, h.opened.getAction());
        assertEquals("tel:112", h.opened.getDataString());
        h.click("bt_wa");
        assertTrue(h.opened.getDataString(), h.opened.getDataString().startsWith("https://wa.me/112"));
    }
}
