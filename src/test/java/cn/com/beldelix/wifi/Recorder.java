/*
 * Acts as every listener at once, so a test can pass one object to any job and then compare a
 * single ordered list of what arrived. Each callback appends its state to heard. Callbacks that
 * carry a WifiInfo or scan results also overwrite the matching field, so those fields hold only
 * the latest value from whichever callback came last.
 */
package cn.com.beldelix.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import cn.com.beldelix.wifi.enums.WifiApCreateState;
import cn.com.beldelix.wifi.enums.WifiConnectState;
import cn.com.beldelix.wifi.enums.WifiRssiState;
import cn.com.beldelix.wifi.enums.WifiState;
import cn.com.beldelix.wifi.listener.OnWifiApCreateListener;
import cn.com.beldelix.wifi.listener.OnWifiConnectListener;
import cn.com.beldelix.wifi.listener.OnWifiScanListener;
import cn.com.beldelix.wifi.listener.OnWifiStateListener;

import java.util.ArrayList;
import java.util.List;

/** Listens as an app would and keeps what it hears, in order. */
class Recorder implements OnWifiStateListener, OnWifiScanListener, OnWifiConnectListener, OnWifiApCreateListener {

    /**
     * One entry per callback in arrival order; tests clear it between phases so each assertion
     * sees only that phase.
     */
    final List<Object> heard = new ArrayList<>();
    /**
     * Written by the state, connect and signal callbacks alike, so it reflects whichever of them
     * ran last, or null if the last one passed null.
     */
    WifiInfo wifiInfo;
    List<ScanResult> scanResults;

    @Override
    public void onWifiStateResult(WifiState wifiState, WifiInfo wifiInfo) {
        heard.add(wifiState);
        this.wifiInfo = wifiInfo;
    }

    @Override
    public void onWifiScanResult(List<ScanResult> scanResults) {
        // A scan result has no state enum, so the marker string "scan" stands in the order list.
        heard.add("scan");
        this.scanResults = scanResults;
    }

    @Override
    public void onWifiConnectResult(WifiConnectState wifiConnectState, WifiInfo wifiInfo) {
        heard.add(wifiConnectState);
        this.wifiInfo = wifiInfo;
    }

    @Override
    public void onWifiRssiResult(WifiRssiState wifiRssiState, WifiInfo wifiInfo) {
        heard.add(wifiRssiState);
        this.wifiInfo = wifiInfo;
    }

    @Override
    public void onWifiApCreateResult(WifiApCreateState wifiApCreateState) {
        heard.add(wifiApCreateState);
    }
}
