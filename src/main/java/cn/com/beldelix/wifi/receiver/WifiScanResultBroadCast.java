/*
 * Relays scan-complete broadcasts to a listener. onReceive posts code 1, and receiveMessage
 * fetches the scan results only when it handles that code.
 */
package cn.com.beldelix.wifi.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cn.com.beldelix.wifi.listener.OnWifiScanListener;
import cn.com.beldelix.wifi.utils.WifiLog;

/**
 * wifi扫描结果的广播接收类
 */
public class WifiScanResultBroadCast extends WifiBaseBroadCast {

	private static final String TAG = "WifiScanResultBroadCast";
	private OnWifiScanListener mOnWifiScanListener = null;
	private WifiManager mWifiManager = null;
	
	public WifiScanResultBroadCast(OnWifiScanListener onWifiScanListener) {
		mOnWifiScanListener = onWifiScanListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//如果这个是扫描到结果的动作，那么就取得扫描的结果
	    if(intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
	    	// Must be set before the message is posted, because receiveMessage reads the scan
	    	// results through it.
	    	if(mWifiManager == null) {
	    		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    	}
	    	sendMessage(1, null);
	    	WifiLog.e(TAG, "onWifiScanResult");
	    }
	}

	@Override
	public void receiveMessage(int what, Object obj) {
		switch (what) {
		case 1:
			if(mOnWifiScanListener != null) {
				// Results are read at handling time, so they reflect the latest scan the system
				// holds then.
				mOnWifiScanListener.onWifiScanResult(mWifiManager.getScanResults());
			}
			break;
		}
	}

}
