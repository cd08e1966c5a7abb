package cn.com.beldelix.wifi.listener;

import android.net.wifi.WifiInfo;

import cn.com.beldelix.wifi.enums.WifiState;

/**
 * wifi 打开接口
 */
public interface OnWifiStateListener {

    /**
     * 返回wifi打开结果
     */
    void onWifiStateResult(WifiState wifiState, WifiInfo wifiInfo);
}
