package com.zalmedor.io.util;

import android.content.Context;

import com.zalmedor.io.R;

import java.util.Date;

/**
 * Relative time texts ("5 minutes ago") in the UI language.
 */
public class TimeAgo {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    public static String getTimeAgo(Date date, Context ctx) {
        if (date == null) return "-";
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) return ctx.getString(R.string.base_time_ago_just_now);
        if (diff < HOUR) return ctx.getString(R.string.base_time_ago_minutes, (int) (diff / MINUTE));
        if (diff < DAY) return ctx.getString(R.string.base_time_ago_hours, (int) (diff / HOUR));
        if (diff < 2 * DAY) return ctx.getString(R.string.base_time_ago_yesterday);
        if (diff < 30 * DAY) return ctx.getString(R.string.base_time_ago_days, (int) (diff / DAY));
        if (diff < 365 * DAY) return ctx.getString(R.string.base_time_ago_months, (int) (diff / (30 * DAY)));
        return ctx.getString(R.string.base_time_ago_years, (int) (diff / (365 * DAY)));
    }

    /**
     * Time elapsed since date as a whole count of unit: 0 = minutes, 1 = days, 2 = hours; a date in
     * the future gives a negative count.
     */
    public static int getTimeAgoDim(Date date, Context ctx, int unit) {
        long diff = System.currentTimeMillis() - date.getTime();
        if (unit == 0) return (int) (diff / MINUTE);
        if (unit == 2) return (int) (diff / HOUR);
        return (int) (diff / DAY);
    }
}
