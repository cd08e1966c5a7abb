/*
 * Passes each message straight to Android's error-level log under the given tag.
 */
package cn.com.beldelix.wifi.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class WifiLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
