package cn.com.beldelix.wifi.listener;

import android.net.wifi.WifiInfo;

import cn.com.beldelix.wifi.enums.WifiConnectState;
import cn.com.beldelix.wifi.enums.WifiRssiState;

/**
 * wifi连接接口
 */
public interface OnWifiConnectListener {

    /**
     * 返回wifi连接结果
     *
     * @param wifiConnectState
     * @param wifiInfo
     */
    void onWifiConnectResult(WifiConnectState wifiConnectState, WifiInfo wifiInfo);

    /**
     * 信号强度
     *
     * @param wifiRssiState
     * @param wifiInfo
     */
    void onWifiRssiResult(WifiRssiState wifiRssiState, WifiInfo wifiInfo);
}
