/*
 * Static helpers that read device state: the network type and its signal level, the battery
 * percentage, and a plain-text clipboard copy. getNetWorkName returns the network name and leaves
 * the level in the shared field netLevel, so callers should read netLevel only after calling it.
 */
package cn.sh;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class Utils {

    /** 当前网络的信号等级，未知时为 0 */
    public static int netLevel = 0;

    /**
     * 当前网络名：WIFI、2G/3G/4G/5G 或 NONE，并更新 netLevel
     */
    public static String getNetWorkName(Context context) {
        // Resetting first means a NONE result, or a mobile network with no SignalStrength, reads 0
        // instead of a stale level from an earlier call.
        netLevel = 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Maps the RSSI onto 5 buckets, 0..4, the same span that SignalStrength.getLevel uses.
            netLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
            return "WIFI";
        }
        SignalStrength signal = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
        if (signal != null) {
            netLevel = signal.getLevel();
        }
        // NR and LTE map to 5G and 4G, and the listed older types to 2G. Every other subtype,
        // including an unknown one, falls to the default and counts as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            default:
                return "3G";
        }
    }

    /**
     * 电量百分比，取自粘性广播 ACTION_BATTERY_CHANGED
     */
    public static int getPowerInfo(Context context, Activity activity) {
        // Passing a null receiver registers nothing and just returns the last sticky battery
        // intent, or null if none has been sent.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // Integer maths: level 40 with scale 50 gives 40*100/50 = 80. A missing scale defaults to
        // 100, so the level is then taken as the percentage itself.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    public static void copyStr(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", text));
    }
}
