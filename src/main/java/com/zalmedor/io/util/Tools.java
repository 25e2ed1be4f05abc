package com.zalmedor.io.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LogTypeData;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: system bars, dates (Joda-Time), images, device and network
 * checks, and the Remote Config switches.
 */
public class Tools {

    private static final String TAG = Tools.class.getSimpleName();
    private static final String REMOTE_CONFIG_CAMERA_WHITELIST = "zalmedor_io_camera_whitelist";

    /* ---------------- system bars ---------------- */

    public static void systemBarLolipop(Activity act) {
        setSystemBarColor(act, R.color.colorPrimaryDark);
    }

    public static void setSystemBarColor(Activity act) {
        setSystemBarColor(act, R.color.colorPrimaryDark);
    }

    public static void setSystemBarColor(Activity act, int color) {
        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }

    public static void setSystemBarColorFragment(Activity act, DialogFragment fragment, int color) {
        Window window = fragment.getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }

    public static void setSystemBarLightFragment(DialogFragment fragment) {
        View view = fragment.getDialog().getWindow().getDecorView();
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Full-screen look of the splash and login screens: the content draws under a clear status bar. */
    public static void changeStatusBarColor(Activity act) {
        Window window = act.getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /* ---------------- views ---------------- */

    /** Rotates an expand arrow and returns true when it now points to the expanded state. */
    public static boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        }
        view.animate().setDuration(200).rotation(0);
        return false;
    }

    public static void toggleArrow(boolean show, View view) {
        toggleArrow(show, view, true);
    }

    public static void toggleArrow(boolean show, View view, boolean delay) {
        view.animate().setDuration(delay ? 200 : 0).rotation(show ? 180 : 0);
    }

    public static void nestedScrollTo(final NestedScrollView nested, final View targetView) {
        nested.post(() -> nested.scrollTo(500, targetView.getBottom()));
    }

    public static int dpToPx(Context c, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()));
    }

    public static void displayImageOriginal(Context ctx, ImageView img, int drawable) {
        try {
            Picasso.with(ctx).load(drawable).into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap createBitmapFromView(Activity act, View view) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A drawable tinted with color, as a map marker icon. */
    public static BitmapDescriptor vectorToBitmap(Context ctx, int id, int color) {
        Drawable drawable = ResourcesCompat.getDrawable(ctx.getResources(), id, null);
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable = DrawableCompat.wrap(drawable).mutate();
        drawable.setBounds(0, 0, w, h);
        DrawableCompat.setTint(drawable, color);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** The map settings every map screen shares; returns the same map. */
    public static GoogleMap configBasicGoogleMap(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        return googleMap;
    }

    public static String getStringResourceByName(Context ctx, String name) {
        int resId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return resId == 0 ? name : ctx.getString(resId);
    }

    public static Drawable getDrawableResourceByName(Context ctx, String name) {
        int resId = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return resId == 0 ? null : ContextCompat.getDrawable(ctx, resId);
    }

    /** Plays a sound file from the assets; a missing file is only logged. */
    public static void playSound(Context ctx, String file) {
        try {
            AssetFileDescriptor afd = ctx.getAssets().openFd(file);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.d(TAG, "playSound " + file + " => " + e);
        }
    }

    /** URLs (http, https or www.) found in text, in order. */
    public static ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<>();
        if (text == null) return links;
        Matcher m = Pattern.compile("\\b(?:https?://|www\\.)[^\\s<>\"']+", Pattern.CASE_INSENSITIVE).matcher(text);
        while (m.find()) links.add(m.group());
        return links;
    }

    /* ---------------- dates ---------------- */

    /** "in" (Indonesian, whatever code the runtime gives it) or "en": the languages the app and server know. */
    public static String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        return lang.equals("in") || lang.equals("id") ? "in" : "en";
    }

    public static DateTime getLocalDateTime() {
        return DateTime.now();
    }

    /** Parses a date-time text in the given pattern, as the device's local time; null if it does not parse. */
    public static LocalDateTime convertDateTimeToLocalDateTime(String dateTime, String pattern) {
        try {
            return DateTimeFormat.forPattern(pattern).parseLocalDateTime(dateTime.trim());
        } catch (Exception e) {
            Log.d(TAG, "convertDateTimeToLocalDateTime " + dateTime + " => " + e);
            return null;
        }
    }

    public static String getFormattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Reformats a "yyyy-MM-dd HH:mm:ss" text; the text itself if it does not parse. */
    public static String formatDate(String dateTime, String pattern) {
        try {
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseLocalDateTime(dateTime).toString(pattern);
        } catch (Exception e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to a Date; null if it does not parse. */
    public static Date stringToDate(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A notification id from the clock (day, hour, minute, second), small enough for an int. */
    public static String generateDateTimeNotif() {
        return new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date());
    }

    /** Whole days (0), months (1) or years (2) from a "yyyy-MM-dd" date until today; 0 if it does not parse. */
    public static int getDiffDatePeriod(Context ctx, String date, int periodType) {
        try {
            LocalDate start = LocalDate.parse(date.substring(0, 10)), today = LocalDate.now();
            if (periodType == 2) return Years.yearsBetween(start, today).getYears();
            if (periodType == 1) return Months.monthsBetween(start, today).getMonths();
            return Days.daysBetween(start, today).getDays();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Length of service from a "yyyy-MM-dd" join date, e.g. "2 years 3 months"; "-" if it does not parse. */
    public static String getJoinDatePeriod(Context ctx, String joinDate) {
        try {
            Period p = new Period(LocalDate.parse(joinDate.substring(0, 10)), LocalDate.now(), PeriodType.yearMonthDay());
            StringBuilder sb = new StringBuilder();
            if (p.getYears() > 0) sb.append(ctx.getString(R.string.base_period_years, p.getYears())).append(' ');
            if (p.getMonths() > 0) sb.append(ctx.getString(R.string.base_period_months, p.getMonths())).append(' ');
            if (sb.length() == 0) sb.append(ctx.getString(R.string.base_period_days, p.getDays()));
            return sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    /** e.g. "GMT+07:00 Asia/Jakarta". */
    public static String getTimeZoneInfo() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d %s", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60, tz.getID());
    }

    /* ---------------- images ---------------- */

    public static String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /** Scales the longest side down to maxSize, then JPEG at quality, as Base64. */
    public static String encodeImageCustom(Bitmap bm, int maxSize, int quality) {
        int w = bm.getWidth(), h = bm.getHeight();
        if (Math.max(w, h) > maxSize) {
            float ratio = (float) maxSize / Math.max(w, h);
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /** True when the text is an int as Integer.valueOf reads it, such as a port typed in a field. */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Decodes a JPEG/PNG byte array, sampled down so that its longest side is at most 1024 px. */
    public static Bitmap getSampledBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Saves the bitmap as a JPEG in the app cache and returns its Uri; null if it cannot be written. */
    public static Uri getImageUri(Context ctx, Bitmap bm) {
        try {
            File file = new File(ctx.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* ---------------- device ---------------- */

    public static String getAndroidID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppBuildInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isDevMode(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isTimeAutomatic(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public static boolean isTimeZoneAutomatic(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }

    public static boolean isLocationEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True when another installed app can feed mock locations (fake GPS apps request
     * ACCESS_MOCK_LOCATION); checked before attendance for a logged-in user.
     */
    public static boolean isPackageInstalled(Context ctx, DataUser dataUser, PackageManager pm) {
        if (dataUser == null) return false;
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName.equals(ctx.getPackageName())) continue;
            try {
                PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions == null) continue;
                for (String permission : info.requestedPermissions) {
                    if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /** Package names of the installed apps that are not part of the system. */
    public static JSONArray getArrayInstalledApp(Context ctx) {
        JSONArray array = new JSONArray();
        for (ApplicationInfo app : ctx.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) array.put(app.packageName);
        }
        return array;
    }

    /** The first address line of the location, or "-" when the geocoder gives none. */
    public static String getAddressByLocation(Context ctx, Location location) {
        try {
            List<Address> addresses = new Geocoder(ctx, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }

    /* ---------------- network ---------------- */

    public static boolean isConnect(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Warns when the device has no network (maps and uploads need it). */
    public static void checkInternetConnection(Activity act) {
        if (!isConnect(act)) {
            AlerterHelper.showWarning(act, act.getString(R.string.turn_on_internet_connection));
        }
    }

    private static WifiInfo getWifiInfo(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The Wi-Fi IPv4 address, e.g. "192.168.1.20"; "" when not on Wi-Fi. */
    public static String getIpAddressWifi(Context ctx) {
        WifiInfo info = getWifiInfo(ctx);
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) return "";
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** The first three parts of the Wi-Fi address, e.g. "192.168.1"; "" when not on Wi-Fi. */
    public static String getIpAddressWifiUntilNetworkId(Context ctx) {
        String ip = getIpAddressWifi(ctx);
        return ip.isEmpty() ? "" : ip.substring(0, ip.lastIndexOf('.'));
    }

    /** True when ipAddress lies in the same /24 network as the device's Wi-Fi address. */
    public static boolean checkSameNetworkDesktop(Context ctx, String ipAddress) {
        String network = getIpAddressWifiUntilNetworkId(ctx);
        return ipAddress != null && !network.isEmpty() && ipAddress.trim().startsWith(network + ".");
    }

    /** SSID and BSSID of the connected Wi-Fi, e.g. "Office|aa:bb:cc:dd:ee:ff"; "-" when not on Wi-Fi. */
    public static String getAppWifiInfo(Context ctx) {
        WifiInfo info = getWifiInfo(ctx);
        if (info == null || info.getNetworkId() == -1) return "-";
        return info.getSSID().replace("\"", "") + "|" + info.getBSSID();
    }

    /**
     * Office Wi-Fi check of an attendance: 0 = the location has no Wi-Fi set, 1 = the device is on
     * that Wi-Fi (same SSID or same access point MAC), 2 = it is not.
     */
    public static int getAppWifiValidation(Context ctx, String ssid, String macAddress) {
        boolean hasSsid = ssid != null && !ssid.isEmpty(), hasMac = macAddress != null && !macAddress.isEmpty();
        if (!hasSsid && !hasMac) return 0;
        WifiInfo info = getWifiInfo(ctx);
        if (info == null || info.getNetworkId() == -1) return 2;
        String currentSsid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        String currentMac = info.getBSSID() == null ? "" : info.getBSSID();
        return (hasSsid && currentSsid.equals(ssid)) || (hasMac && currentMac.equalsIgnoreCase(macAddress)) ? 1 : 2;
    }

    /* ---------------- Remote Config switches ---------------- */

    /**
     * A switch value lists the companies it applies to: "all" (or "*"), or company ids as a JSON
     * array or comma-separated text, e.g. "[12, 15]" or "12,15". Empty or unreadable: off.
     */
    private static boolean isCompanyListed(int companyId, String value) {
        if (value == null) return false;
        String v = value.replaceAll("[\\[\\]\"\\s]", "");
        if (v.equalsIgnoreCase("all") || v.equals("*")) return true;
        for (String id : v.split(",")) {
            if (id.equals(String.valueOf(companyId))) return true;
        }
        return false;
    }

    public static boolean checkAttendanceUsingFirebase(int companyId, String value) {
        return isCompanyListed(companyId, value);
    }

    public static boolean checkAttendanceReportUsingFirebase(int companyId, String value) {
        return isCompanyListed(companyId, value);
    }

    public static boolean checkLogTypeUsingS3(int companyId, String value) {
        return isCompanyListed(companyId, value);
    }

    /**
     * The camera whitelist lists devices that use the system camera (EasyImage) instead of the
     * in-app camera: "all" (or "*"), or device models / manufacturers as a JSON array or
     * comma-separated text, compared without case. Empty: none.
     */
    public static boolean checkCameraWhitelistV2(String whitelist) {
        if (whitelist == null) return false;
        String v = whitelist.replaceAll("[\\[\\]\"]", "").trim();
        if (v.equalsIgnoreCase("all") || v.equals("*")) return true;
        for (String item : v.split(",")) {
            String name = item.trim();
            if (!name.isEmpty() && (name.equalsIgnoreCase(Build.MODEL) || name.equalsIgnoreCase(Build.MANUFACTURER))) return true;
        }
        return false;
    }

    public static boolean checkCameraWhitelist(FirebaseRemoteConfig remoteConfig) {
        try {
            return checkCameraWhitelistV2(remoteConfig.getString(REMOTE_CONFIG_CAMERA_WHITELIST));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /* ---------------- models ---------------- */

    /** The log type with that id; null when the list has none. */
    public static LogTypeData getLogTypeName(List<LogTypeData> logTypes, int logTypeId) {
        if (logTypes != null) {
            for (LogTypeData logType : logTypes) {
                if (logType.getLogTypeId() == logTypeId) return logType;
            }
        }
        return null;
    }
}
