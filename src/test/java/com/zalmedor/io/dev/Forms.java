package com.zalmedor.io.dev;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** What several form tests do as a user: open an Add-tab item, tap days in a calendar dialog, take a photo. */
public class Forms {

    /** From the employee shell: the Add tab, then the item of that title. */
    public static void openAdd(Host h, String title) {
        // The device as the Add tab's checks want it: location on, automatic date, time and zone.
        h.location(-6.2, 106.8);
        android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 1);
        android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME_ZONE, 1);
        h.click("navigation_add");
        h.waitMs(1000);
        RecyclerView list = (RecyclerView) h.find("recyclerView");
        h.waitFor(() -> list.getAdapter().getItemCount() > 0, 30000);
        h.click(title);
        h.waitMs(1500);
    }

    /** Taps the form's submit button and lets the app run until the form has closed (on a loaded machine too). */
    public static void submit(Host h) {
        android.app.Activity form = h.top();
        h.click("btn_submit");
        for (int i = 0; i < 40 && h.top() == form; i++) h.waitMs(250);
        h.waitMs(500);
    }

    /** Whether the screen's list holds a row with that text: the list is scrolled (as a user would) until it shows. */
    public static boolean lists(Host h, String text) {
        for (long end = System.currentTimeMillis() + 10000; h.find(text) == null && System.currentTimeMillis() < end; ) {
            RecyclerView list = (RecyclerView) h.find("recyclerView");
            for (int i = 0; h.find(text) == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                h.waitMs(50);
            }
            if (h.find(text) == null) h.waitMs(400); // the list may still be loading
        }
        return h.find(text) != null;
    }

    /** Taps, in the open calendar dialog, the day that many days from today. */
    public static void tapDay(Host h, int daysFromToday) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime());
        h.waitMs(100);
        CalendarPickerView calendar = (CalendarPickerView) h.find("calendar_view");
        for (int tries = 0; tries < 2; tries++) {
            for (int i = 0; i < calendar.getChildCount(); i++) {
                View cell = monthDay(calendar.getChildAt(i), month, String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                if (cell != null) {
                    cell.performClick();
                    h.settle();
                    return;
                }
            }
            // Not on screen: scroll the calendar to that month.
            for (int m = 0; m < calendar.getAdapter().getCount(); m++) {
                Object d = calendar.getAdapter().getItem(m);
                java.lang.reflect.Method label = d.getClass().getDeclaredMethod("getLabel");
                label.setAccessible(true);
                if (month.equalsIgnoreCase((String) label.invoke(d))) calendar.setSelection(m);
            }
            h.waitMs(100);
        }
        throw new IllegalStateException("no day " + c.getTime() + " in the calendar");
    }

    private static View monthDay(View monthView, String month, String day) {
        return has(monthView, month) ? cell(monthView, day) : null;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View cell(View v, String day) {
        if (v instanceof CalendarCellView) {
            CalendarCellView c = (CalendarCellView) v;
            return c.isCurrentMonth() && day.contentEquals(c.getDayOfMonthTextView().getText()) ? c : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cell(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Turns a wheel of the open time picker by that many steps, as a flick of the finger does. */
    public static void turn(Host h, int wheel, int steps) throws Exception {
        java.util.List<android.widget.NumberPicker> wheels = new java.util.ArrayList<>();
        collect(h.root(), wheels);
        android.widget.NumberPicker p = wheels.get(wheel);
        int span = p.getMaxValue() - p.getMinValue() + 1;
        int to = p.getMinValue() + Math.floorMod(p.getValue() - p.getMinValue() + steps, span);
        java.lang.reflect.Method settle = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        settle.setAccessible(true);
        settle.invoke(p, to, true); // where the wheel comes to rest, reported as a scroll does
        h.settle();
    }

    private static void collect(View v, java.util.List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker) out.add((android.widget.NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** What another device sends to the HR API (a request filed or decided elsewhere): the reply. */
    public static com.google.gson.JsonObject post(String path, com.google.gson.JsonObject body) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.zalmedor.io.util.Fin.ENDPOINT_API + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(com.zalmedor.io.util.Fin.encodeData(body.toString()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A small JPEG, as the camera would give it. */
    public static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
