package com.zalmedor.io.ui.modules.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** Dina's Social tab, then the post at that place of the feed (newest first). */
    private static Host post(Servers s, int index, String title) throws Exception {
        s.loginEmployee("3");
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        ((BottomNavigationView) h.find("navigation")).setSelectedItemId(R.id.navigation_social);
        h.waitMs(1500);
        RecyclerView feed = (RecyclerView) h.find("recyclerView");
        assertEquals(3, feed.getAdapter().getItemCount());
        feed.scrollToPosition(index);
        h.waitMs(300);
        h.click(title);
        h.waitMs(1500);
        assertEquals("SocialDetailActivity", h.top().getClass().getSimpleName());
        return h;
    }

    @Test
    public void theFeedListsThePostsAndOpensOne() throws Exception {
        Host h = post(Servers.start(), 2, "Welcome to the new HR app");
        assertNotNull(h.find("Clock in, request leave and follow approvals from your phone."));
    }

    @Test
    public void aLikeAndACommentAreStoredAndShownAndAnEmptyCommentIsCaught() throws Exception {
        Servers s = Servers.start();
        Host h = post(s, 2, "Welcome to the new HR app");
        h.click("bt_toggle_comment");
        h.click("bt_submit_comment");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_add_comment")).getError().toString());
        assertEquals(0, s.hr.table("social_comments").size());
        h.type("et_add_comment", "Very helpful, thanks");
        h.click("bt_submit_comment");
        h.waitMs(2000);
        h.click("fab_like");
        h.waitMs(2000);
        assertEquals("Very helpful, thanks", s.hr.table("social_comments").get(0).get("comment").getAsString());
        assertEquals("3", s.hr.table("social_likes").get(0).get("emp_pin").getAsString());
        assertNotNull(h.find("Very helpful, thanks"));
        assertTrue(((TextView) h.top().findViewById(R.id.tv_like)).getText().toString().contains("1"));
    }

    @Test
    public void aMeetingRoomLinkOpensInTheAppWithTheEmployeeName() throws Exception {
        Host h = post(Servers.start(), 0, "Monthly town hall");
        h.click("btn_open_here");
        h.waitMs(1000);
        assertEquals("WebViewActivity", h.top().getClass().getSimpleName());
        String url = shadowOf((WebView) h.find("webview")).getLastLoadedUrl();
        assertTrue(url, url.contains("meetroom/townhall?display_name=Dina") && url.endsWith("pin=3"));
    }

    @Test
    public void aPostThatAsksForAScanLeadsToTheAttendanceScreen() throws Exception {
        Servers s = Servers.start();
        // a phone as shipped: date, time and time zone set automatically (the post's scan gate checks it)
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        Host h = post(s, 1, "Safety briefing attendance");
        h.click("bt_toggle_action");
        h.click("lyt_add_attendance");
        h.waitMs(1500);
        String fromSocial = new PreferencesHelper(h.top()).getScanFromSocial();
        assertTrue(fromSocial, fromSocial.contains("\"social_type_id\":2"));
        assertTrue(h.top().getClass().getSimpleName(), h.top().getClass().getSimpleName().startsWith("Attendance"));
    }
}
