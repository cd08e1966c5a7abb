package cn.com.beldelix.wifi.enums;

/**
 *  wifi 打开的状态
 */
public enum WifiState {

    /**
     *  正在关闭中
     */
    DISABLING,
    /**
     *  已经关闭
     */
    DISABLED,
    /**
     *  正在打开中
     */
    ENABLING,
    /**
     *  已经打开
     */
    ENABLED,
    /**
     *  未知
     */
    UNKNOWN
}
