package com.zalmedor.io.ui.modules.account.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.account.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void myFeedbackIsListedAndOpens() throws Exception {
        Servers s = Servers.start();
        Host h = AccountTest.tab(s, "3", R.id.navigation_account);
        h.click("lyt_feedback");
        h.waitFor("Payslip download", 10000);
        assertEquals(1, ((RecyclerView) h.find("recyclerView")).getAdapter().getItemCount());
        h.click("Payslip download");
        assertEquals("FeedbackDetailActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Yes, open the payslip and tap the PDF button."));
    }

    @Test
    public void feedbackIsSentAndAnEmptyDetailIsCaught() throws Exception {
        Servers s = Servers.start();
        Host h = AccountTest.tab(s, "3", R.id.navigation_account);
        h.click("lyt_feedback");
        h.waitMs(1500);
        h.click("action_add");
        h.waitMs(1000);
        h.click("et_ask");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getListView().performItemClick(null, 1, 1);
        h.settle();
        h.type("et_subject", "Overtime form");
        h.click("btn_submit");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_detail")).getError().toString());
        h.type("et_detail", "Please add a field for the project code.");
        h.click("btn_submit");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("FeedbackActivity"), 10000);
        assertEquals("FeedbackActivity", h.top().getClass().getSimpleName());
        assertEquals(2, ((RecyclerView) h.find("recyclerView")).getAdapter().getItemCount());
        com.google.gson.JsonObject sent = s.hr.table("feedback").get(1);
        assertEquals("Overtime form", sent.get("subject").getAsString());
        assertEquals(0, sent.get("confirm_publish").getAsInt());
        assertEquals(5, sent.get("rating").getAsInt());
    }
}
