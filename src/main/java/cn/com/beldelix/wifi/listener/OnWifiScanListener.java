package cn.com.beldelix.wifi.listener;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * wifi搜索接口
 */
public interface OnWifiScanListener {

    /**
     * 返回搜索结果
     *
     * @param scanResults
     */
    void onWifiScanResult(List<ScanResult> scanResults);
}
