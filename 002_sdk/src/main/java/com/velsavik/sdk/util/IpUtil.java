package com.velsavik.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtil {

    /**
     * Returns the first non-loopback IPv4 address found, or an empty string when none exists or
     * enumeration fails.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.error(ex.getMessage(),ex);
        }

        return "";
    }

    /**
     * 获取网络类型, eg: WIFI, LTE, UMTS
     * WIFI 代表WIFI网络, 其他是对应的2G或3G网络类型
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // Stays "unknown" when disconnected, on any error, or for types other than Wi-Fi and
        // mobile. Mobile reports the subtype name, e.g. LTE.
        String netWorkType = "unknown";
        try {
            // A null context or a missing network-state permission ends in the catch and yields
            // "unknown".
            ConnectivityManager connMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMngr.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                netWorkType = "unknown";
            }else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkType = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkType = info.getSubtypeName();
            }

        } catch (Exception e) {
            Logger.error("获取网络类型出错！！",e);
        }

        return netWorkType;
    }
}
