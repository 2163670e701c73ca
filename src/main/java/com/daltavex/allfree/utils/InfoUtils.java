/*
 * Reads three device identifiers once from the application context and caches them in static
 * fields. Each getter triggers the first read and turns a missing value into an empty string.
 * getDeviceId builds one lasting identifier from them and stores it in the preferences, so later
 * calls return the stored value.
 */
package com.daltavex.allfree.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.daltavex.allfree.App;

import java.util.UUID;

/**
 * 设备标识。a_id 为 ANDROID_ID，d_id 为电话设备号（需 READ_PHONE_STATE，新系统上取不到），
 * m_id 为 WLAN MAC 地址。getDeviceId 返回本机固定的设备标识（首次生成后保存）。
 */
public class InfoUtils {

    private static final String KEY_DEVICE_ID = "INFO_DEVICE_ID";
    private static final String INVALID_MAC = "02:00:00:00:00:00";

    private static String aId;
    private static String dId;
    private static String mId;
    /**
     * Set even when every read failed, so the getters do not retry; only a direct initPhoneInfo
     * call reads again.
     */
    private static volatile boolean isInit;

    /**
     * Reads the identifiers again (e.g. after READ_PHONE_STATE was granted).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static synchronized void initPhoneInfo() {
        Context context = App.INSTANCE;
        // Each identifier is read in its own try block, so one failing read leaves the others
        // intact.
        try {
            aId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Without the permission, dId keeps whatever an earlier call stored.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    dId = tm.getDeviceId();
                }
            }
        } catch (Throwable e) {
            // Not readable by apps from Android 10 on.
            dId = null;
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            // A MAC equal to INVALID_MAC is stored as null, so getM_Id returns an empty string.
            mId = INVALID_MAC.equals(mac) ? null : mac;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        isInit = true;
    }

    private static void ensureInit() {
        // This check is not synchronized, so two threads may both call initPhoneInfo; because that
        // method is synchronized, the two calls run one after the other.
        if (!isInit) {
            initPhoneInfo();
        }
    }

    public static String getA_Id() {
        ensureInit();
        return aId == null ? "" : aId;
    }

    public static String getD_Id() {
        ensureInit();
        return dId == null ? "" : dId;
    }

    public static String getM_Id() {
        ensureInit();
        return mId == null ? "" : mId;
    }

    /**
     * The device id sent with logins and statistics: made once from the device number, else
     * ANDROID_ID, else a random UUID, then kept in the preferences so it never changes.
     */
    public static synchronized String getDeviceId() {
        Context context = App.INSTANCE;
        String saved = PreferenceUtil.getString(KEY_DEVICE_ID, "", context);
        // An empty stored value counts as none. A stored id takes priority over any identifier
        // read later.
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String id = getD_Id();
        if (TextUtils.isEmpty(id)) {
            id = getA_Id();
        }
        if (TextUtils.isEmpty(id)) {
            // Removing the dashes leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        PreferenceUtil.putString(KEY_DEVICE_ID, id, context);
        return id;
    }
}
