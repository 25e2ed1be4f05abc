package com.zalmedor.io.ui.modules.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.employeelist.EmployeeListTest;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (int i = 0; i < 60 && (feed.getAdapter() == null || feed.getAdapter().getItemCount() < 3); i++) h.waitMs(500);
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
        assertNotNull(h.waitFor("Clock in, request leave and follow approvals from your phone.", 10000));
    }

    @Test
    public void aLikeAndACommentAreStoredAndShownInTheRefreshedDetailAndAnEmptyCommentIsCaught() throws Exception {
        Servers s = Servers.start();
        Host h = post(s, 2, "Welcome to the new HR app");
        h.click("bt_toggle_comment");
        h.click("bt_submit_comment");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_add_comment")).getError().toString());
        assertEquals(0, s.hr.table("social_comments").size());
        h.click("fab_like");
        h.waitMs(1500);
        h.type("et_add_comment", "Very helpful, thanks");
        h.click("bt_submit_comment");
        h.waitFor(() -> s.hr.table("social_comments").size() == 1 && s.hr.table("social_likes").size() == 1, 10000);
        assertEquals("Very helpful, thanks", s.hr.table("social_comments").get(0).get("comment").getAsString());
        assertEquals("3", s.hr.table("social_likes").get(0).get("emp_pin").getAsString());
        // pull to refresh
        SwipeRefreshLayout pull = (SwipeRefreshLayout) h.find("swipe_refresh_layout");
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) EmployeeListTest.field(pull, "mListener")).onRefresh();
        h.waitFor(h.top().getString(R.string.fragment_social_total_like, 1), 10000);
        assertNotNull(h.find("Very helpful, thanks"));
        assertEquals(h.top().getString(R.string.fragment_social_total_like, 1), ((TextView) h.top().findViewById(R.id.tv_like)).getText().toString());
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
        Host h = post(s, 1, "Safety briefing attendance");
        h.click("bt_toggle_action");
        h.click("lyt_add_attendance");
        h.waitMs(1500);
        String fromSocial = new PreferencesHelper(h.top()).getScanFromSocial();
        assertTrue(fromSocial, fromSocial.contains("\"social_type_id\":2"));
        assertTrue(h.top().getClass().getSimpleName(), h.top().getClass().getSimpleName().startsWith("Attendance"));
    }
}
