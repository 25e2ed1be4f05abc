package com.zalmedor.io.ui.modules.payslip;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayslipTest {

    @Test
    public void listThenViewAndKeepACopy() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "3");
        h.click("lyt_services_see_all");
        h.click("lyt_services_payslip");
        h.waitFor("Salary November 2026", 10000);
        assertNotNull(h.find("cv_package_info"));
        assertNotNull(h.find("Salary November 2026"));
        h.click("lyt_parent");
        h.waitMs(1500);
        assertEquals("PayslipDetailActivity", h.top().getClass().getSimpleName());
        h.click("btn_payslip_jpg");
        h.waitFor(() -> h.opened != null, 10000);
        assertEquals(Intent.ACTION_VIEW, h.opened.getAction());
        assertEquals("image/*", h.opened.getType());
        assertEquals("com.zalmedor.io.provider", h.opened.getData().getAuthority());
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "fio_screenshots").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(h.opened.getData().toString().endsWith(saved[0].getName()));
        h.click("btn_payslip_pdf");
        h.waitMs(500);
        assertTrue(h.opened.getDataString(), h.opened.getDataString().endsWith("doc/payslip/2.pdf"));
    }
}
