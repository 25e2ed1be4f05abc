package com.zalmedor.io.data;

import android.app.Activity;
import android.content.Context;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.Notif;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static seed data read from the resources.
 */
public class Constant {

    /**
     * Indonesian province names.
     */
    public static List<String> getProvinceData(Context ctx) {
        return new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.province_data)));
    }

    /**
     * Indonesian city names (the province capitals).
     */
    public static List<String> getCityData(Context ctx) {
        return new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.city_data)));
    }

    /**
     * Demo notification list; the first item is unread.
     */
    public static List<Notif> getNotifData(Activity ctx) {
        String[] title = ctx.getResources().getStringArray(R.array.notif_title);
        String[] content = ctx.getResources().getStringArray(R.array.notif_content);
        String[] date = ctx.getResources().getStringArray(R.array.notif_date);
        List<Notif> items = new ArrayList<>();
        for (int i = 0; i < title.length; i++) {
            items.add(new Notif(title[i], content[i], date[i], i > 0));
        }
        return items;
    }
}
