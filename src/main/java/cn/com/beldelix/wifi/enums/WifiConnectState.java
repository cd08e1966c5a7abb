package cn.com.beldelix.wifi.enums;

/**
 *  wifi 连接的状态
 */
public enum WifiConnectState {

    /**
     *  连接中
     */
    CONNECTING,
    /**
     *  已经连接
     */
    CONNECTED,
    /**
     *  正在断开
     */
    DISCONNECTING,
    /**
     *  已经断开
     */
    DISCONNECTED,
    /**
     *  连接错误
     */
    ERROR
}
