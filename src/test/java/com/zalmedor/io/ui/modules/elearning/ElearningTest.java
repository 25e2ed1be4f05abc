package com.zalmedor.io.ui.modules.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElearningTest {

    private Servers s;
    private Host h;

    private void openList() throws Exception {
        s = Servers.start();
        s.loginEmployee("3");
        h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("See all");
        h.click("lyt_services_elearning");
        h.waitMs(2000);
    }

    @Test
    public void staffFiltersAndSearchesTheCatalogueOnTheServer() throws Exception {
        openList();
        assertTrue(Forms.lists(h, "Warehouse safety basics"));
        assertTrue(Forms.lists(h, "Customer handling"));
        // Filter: items that need a request (allocation 2) only.
        h.click("fab_more");
        h.click("fab_filter");
        h.click("btn_allocation_2");
        h.click("btn_apply_filter");
        h.waitMs(2000);
        assertFalse(Forms.lists(h, "Warehouse safety basics"));
        assertTrue(Forms.lists(h, "Forklift operation manual"));
        assertTrue(Forms.lists(h, "Customer handling"));
        // Search within them.
        h.click("action_search");
        SearchView search = (SearchView) ((Toolbar) h.find("toolbar")).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("forklift", true);
        h.waitMs(2000);
        assertTrue(Forms.lists(h, "Forklift operation manual"));
        assertFalse(Forms.lists(h, "Customer handling"));
        // An item that needs a request opens the request form.
        h.click("Forklift operation manual");
        assertEquals("ElearningAddActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void staffRequestsAccessToAnItemThatNeedsOne() throws Exception {
        openList();
        assertTrue(Forms.lists(h, "Customer handling"));
        h.click("Customer handling");
        h.waitMs(500);
        assertEquals("ElearningAddActivity", h.top().getClass().getSimpleName());
        // The date is required.
        h.click("btn_submit");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_elearning_date")).getError());
        h.click("et_elearning_date");
        Forms.tapDay(h, 2);
        h.type("et_note", "For the new counter staff");
        Forms.submit(h);
        assertEquals("ElearningActivity", h.top().getClass().getSimpleName());
        assertEquals(1, s.hr.table("elearning_request").size());
        assertEquals(4, s.hr.table("elearning_request").get(0).get("elearning_id").getAsInt());
        assertEquals("For the new counter staff", s.hr.table("elearning_request").get(0).get("sender_note").getAsString());
    }

    @Test
    public void staffOpensAnOpenItemAndHerViewingIsLogged() throws Exception {
        openList();
        h.click("Warehouse safety basics");
        h.waitMs(500);
        assertEquals("ElearningDetailActivity", h.top().getClass().getSimpleName());
        assertEquals("Warehouse safety basics", ((TextView) h.find("tv_name")).getText().toString());
        String url = s.hr.baseUrl() + "doc/elearning/1";
        assertEquals(url, shadowOf((WebView) h.find("webview")).getLastLoadedUrl());
        h.click("btn_open");
        assertEquals(url, h.opened.getDataString());
        int logs = s.hr.table("elearning_logs").size();
        h.back();
        h.waitFor(() -> s.hr.table("elearning_logs").size() == logs + 1, 10000);
        assertEquals("ElearningActivity", h.top().getClass().getSimpleName());
        assertEquals(logs + 1, s.hr.table("elearning_logs").size());
        assertEquals(1, s.hr.table("elearning_logs").get(logs).get("elearning_id").getAsInt());
    }
}
