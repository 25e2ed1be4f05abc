package com.zalmedor.io.ui.modules.mealcoupon;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MealCouponTest {

    static Host scanMerchant(Servers s) throws Exception {
        Host h = Device.home(s, "3");
        h.click("lyt_services_scan_qr");
        Activity scanner = h.top();
        scanner.setResult(Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, s.hr.qrCodes().get("merchant_canteen")));
        scanner.finish();
        h.settle();
        h.waitMs(1500);
        return h;
    }

    @Test
    public void redeemAtTheMerchantThenSeeItInTheList() throws Exception {
        Servers s = Servers.start();
        Host h = scanMerchant(s);
        assertEquals("MealCouponActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Canteen Sari Rasa"));
        h.click("btn_confirmation_yes");
        h.waitMs(1500);
        assertEquals(1, s.hr.table("meal_coupons").size());
        Device.slide(h, "btn_swipe");
        h.waitFor(() -> h.find("btn_swipe") == null, 10000);
        h.waitMs(1500); // the countdown ticks
        assertEquals(1, s.hr.table("meal_coupons").get(0).get("status").getAsInt());
        assertNull(h.find("btn_swipe"));
        assertEquals("14", ((android.widget.TextView) h.find("tv_minute")).getText().toString());
        h.top().finish();
        h.settle();
        h.click("lyt_services_see_all");
        h.click("lyt_services_meal_coupon");
        assertNotNull(h.waitFor("Canteen Sari Rasa", 10000));
        assertNotNull(h.find("lyt_countdown_coupon"));
        assertNull(h.find("btn_swipe"));
    }

    @Test
    public void aCouponPastItsTimeShowsExpired() throws Exception {
        Servers s = Servers.start();
        Host h = scanMerchant(s);
        h.click("btn_confirmation_no");
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(0, s.hr.table("meal_coupons").size());
        h = scanMerchant(s);
        h.click("btn_confirmation_yes");
        h.waitMs(1500);
        JsonObject c = s.hr.table("meal_coupons").get(0);
        c.addProperty("created_at", "2026-01-01 08:00:00");
        h.top().finish();
        h.settle();
        h.click("lyt_services_see_all");
        h.click("lyt_services_meal_coupon");
        assertNotNull(h.waitFor("tv_coupon_expired", 10000));
        assertNull(h.find("btn_swipe"));
    }
}
