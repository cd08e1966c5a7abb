package cn.com.beldelix.wifi.listener;

import cn.com.beldelix.wifi.enums.WifiApCreateState;

/**
 * Ap创建wifi结果接口
 */
public interface OnWifiApCreateListener {

    /**
     * 返回结果
     *
     * @param wifiApCreateState
     */
    void onWifiApCreateResult(WifiApCreateState wifiApCreateState);
}
