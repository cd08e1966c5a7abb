package cn.com.beldelix.wifi.enums;

/**
 * Ap创建的wifi 状态
 */
public enum WifiApCreateState {

    /**
     *  正在关闭中
     */
    WIFI_AP_STATE_DISABLING,
    /**
     *  已经关闭
     */
    WIFI_AP_STATE_DISABLED,
    /**
     *  正在打开中
     */
    WIFI_AP_STATE_ENABLING,
    /**
     *  打开成功
     */
    WIFI_AP_STATE_ENABLED,
    /**
     *  打开失败
     */
    WIFI_AP_STATE_FAILED
}
