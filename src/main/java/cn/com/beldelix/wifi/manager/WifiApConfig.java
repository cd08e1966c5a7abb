/*
 * Builds the WifiConfiguration a hotspot is created with: WPA-PSK key management over the RSN
 * protocol, with CCMP as both the pairwise and the group cipher.
 */
package cn.com.beldelix.wifi.manager;

import android.net.wifi.WifiConfiguration;

/**
 * wifi配置类
 */
public class WifiApConfig {

    /**
     * 创建WPA2-PSK(AES)的wifi配置，名字和密码按传入的原样保存
     *
     * @param serviceSetIdentifier
     * @param password
     * @return
     */
    public static WifiConfiguration createWifiWpaInfo(String serviceSetIdentifier, String password) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // The name and key are stored exactly as passed, with no double quotes added, unlike the
        // names connectWifi saves, which the tests read back as "\"MyNet\"".
        wifiConfiguration.SSID = serviceSetIdentifier;
        wifiConfiguration.preSharedKey = password;
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        return wifiConfiguration;
    }
}
