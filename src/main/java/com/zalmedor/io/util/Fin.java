/*
 * Holds the server base addresses, a reversible text scrambling for plain and QR payloads, and
 * readers for stored session data. The encoders Base64 the text, move its first four characters to
 * the end and its last four to the front, then wrap the result in start and end markers; the
 * decoders strip the markers and undo the swap. The readers return stored JSON parsed with Gson
 * only when the matching login flag in PreferencesHelper is set, otherwise a fresh empty object.
 */
package com.zalmedor.io.util;

import android.util.Base64;

import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DataUserWR;
import com.google.gson.Gson;

public class Fin {

    /**
     * These base addresses are static but not final, so any code may reassign them at runtime.
     */
    public static String ENDPOINT = "https://zalmedor.io/";
    public static String ENDPOINT_S3 = "https://fioapp.s3.ap-southeast-1.amazonaws.com/";
    public static String ENDPOINT_API = "https://api.zalmedor.io/api/";

    public static final String HASHSTART = "FIN";
    public static final String HASHEND = "SPOT";

    public static final String HASHSTART_SCAN = "SAO";
    public static final String HASHEND_SCAN = "Axx=";

    // Base64 with the first and last four characters swapped, wrapped in start/end markers
    public static String encodeData(String text) {
        String data = "";
        try {
            // The Base64 output needs at least eight characters; for shorter text the substrings
            // below throw, and the catch returns an empty string.
            data = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
            String start = data.substring(0, 4);
            String noStart = data.substring(4, data.length());
            String end = noStart.substring(noStart.length() - 4, noStart.length());
            String text2 = noStart.substring(0, noStart.length() - 4);
            // Example: if the Base64 text is AAAABBBBCCCC, start is AAAA, end is CCCC and the
            // middle is BBBB, giving HASHSTART + CCCCBBBBAAAA + HASHEND.
            data = HASHSTART + end + text2 + start + HASHEND;
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        return data;
    }

    public static String decodeData(String data) {
        String final_data = "";
        try {
            // Removes as many characters as HASHSTART and HASHEND are long, so the input must
            // carry those markers.
            String data_end = data.substring(HASHSTART.length(), data.length() - HASHEND.length());
            String start0 = data_end.substring(0, 4);
            String noStart0 = data_end.substring(4, data_end.length());
            String end0 = noStart0.substring(noStart0.length() - 4, noStart0.length());
            String text0 = noStart0.substring(0, noStart0.length() - 4);
            // Undoes the swap: for CCCCBBBBAAAA, start0 is CCCC, end0 is AAAA and the middle is
            // BBBB, restoring AAAABBBBCCCC.
            data_end = end0 + text0 + start0;
            final_data = new String(Base64.decode(data_end, Base64.NO_WRAP));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as input too short or not valid Base64, returns this fixed text
            // instead of throwing.
            final_data = "Invalid data";
        }
        return final_data;
    }

    public static String encodeDataQr(String text) {
        String data = "";
        // With no try block, null or too-short text makes the substring calls throw to the caller.
        text = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        String start = text.substring(0, 4);
        String noStart = text.substring(4, text.length());
        String end = noStart.substring(noStart.length() - 4, noStart.length());
        String text2 = noStart.substring(0, noStart.length() - 4);

        data = HASHSTART_SCAN + end + text2 + start + HASHEND_SCAN;
        return data;
    }

    public static String decodeDataQr(String data) {
        String final_data = "";
        try {
            // Trims with the lengths of HASHSTART and HASHEND, then reverses the swap in the same
            // way as decodeData.
            String data_end = data.substring(HASHSTART.length(), data.length() - HASHEND.length());
            String start0 = data_end.substring(0, 4);
            String noStart0 = data_end.substring(4, data_end.length());
            String end0 = noStart0.substring(noStart0.length() - 4, noStart0.length());
            String text0 = noStart0.substring(0, noStart0.length() - 4);

            data_end = end0 + text0 + start0;

            final_data = new String(Base64.decode(data_end, Base64.NO_WRAP));
        } catch (Exception ex) {
            ex.printStackTrace();
            final_data = "Invalid data";
        }
        return final_data;
    }

    public static DataUser getDataUser(PreferencesHelper preferencesHelper) {
        DataUser dataUser = new DataUser();
        // When not logged in the caller gets an empty DataUser rather than null; malformed stored
        // JSON makes Gson throw.
        if (preferencesHelper.isLoggedIn()) {
            dataUser = new Gson().fromJson(preferencesHelper.getDataUser(), DataUser.class);
        }
        return dataUser;
    }

    public static DataCompanyDesktop getDataCompanyDesktop(PreferencesHelper preferencesHelper) {
        DataCompanyDesktop dataCompany = new DataCompanyDesktop();
        // The desktop readers share the desktop login flag, so company and user data are both
        // returned or both empty.
        if (preferencesHelper.isLoggedInDesktop()) {
            dataCompany = new Gson().fromJson(preferencesHelper.getDataCompanyDesktop(), DataCompanyDesktop.class);
        }
        return dataCompany;
    }

    public static DataUserDesktop getDataUserDesktop(PreferencesHelper preferencesHelper) {
        DataUserDesktop dataUser = new DataUserDesktop();
        if (preferencesHelper.isLoggedInDesktop()) {
            dataUser = new Gson().fromJson(preferencesHelper.getDataUserDesktop(), DataUserDesktop.class);
        }
        return dataUser;
    }

    public static DataDeviceWR getDataDeviceWR(PreferencesHelper preferencesHelper) {
        DataDeviceWR data = new DataDeviceWR();
        // All three WR readers depend on the same WR login flag.
        if (preferencesHelper.isLoggedInWR()) {
            data = new Gson().fromJson(preferencesHelper.getDataDeviceWR(), DataDeviceWR.class);
        }
        return data;
    }

    public static DataCompanyWR getDataCompanyWR(PreferencesHelper preferencesHelper) {
        DataCompanyWR data = new DataCompanyWR();
        if (preferencesHelper.isLoggedInWR()) {
            data = new Gson().fromJson(preferencesHelper.getDataCompanyWR(), DataCompanyWR.class);
        }
        return data;
    }

    public static DataUserWR getDataUserWR(PreferencesHelper preferencesHelper) {
        DataUserWR data = new DataUserWR();
        if (preferencesHelper.isLoggedInWR()) {
            data = new Gson().fromJson(preferencesHelper.getDataUserWR(), DataUserWR.class);
        }
        return data;
    }
}
