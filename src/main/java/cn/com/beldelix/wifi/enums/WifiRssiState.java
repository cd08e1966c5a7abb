/*
 * Five signal-strength levels for a Wi-Fi link, BEST down to BAD, plus NULL.
 */
package cn.com.beldelix.wifi.enums;

public enum WifiRssiState {
    /**
     *  非常好，定义为BEST
     */
    BEST,
    /**
     *  很好，定义为BETTER
     */
    BETTER,
    /**
     *  够用了，定义为GOOD
     */
    GOOD,
    /**
     *  还行吧，定义为BAD
     */
    BAD,

    NULL
}
