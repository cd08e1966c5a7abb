/*
 * Turns hotspot state broadcasts into listener callbacks in two steps. onReceive maps the raw
 * state 10 to 14 onto internal codes 1 to 5 and posts them through the base handler.
 * receiveMessage later turns each code into a WifiApCreateState for the listener.
 */
package cn.com.beldelix.wifi.receiver;

import android.content.Context;
import android.content.Intent;

import cn.com.beldelix.wifi.enums.WifiApCreateState;
import cn.com.beldelix.wifi.listener.OnWifiApCreateListener;
import cn.com.beldelix.wifi.utils.WifiLog;

/**
 * wifi热点创建状态的广播接收类
 */
public class WifiApCreateBroadCast extends WifiBaseBroadCast {

	private static final String TAG = "WifiApCreateBroadCast";
	private OnWifiApCreateListener mOnWifiApCreateListener = null;
	
	public WifiApCreateBroadCast(OnWifiApCreateListener onWifiApCreateListener) {
		mOnWifiApCreateListener = onWifiApCreateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			// A missing extra reads as 0, which matches no case below, so nothing is posted; any
			// value outside 10 to 14 is dropped the same way.
			int wifiApState = intent.getIntExtra("wifi_state", 0);
			WifiLog.e(TAG, "wifiApState--" + wifiApState);
			// 系统热点状态 10~14：DISABLING、DISABLED、ENABLING、ENABLED、FAILED
			switch (wifiApState) {
			// Each code is the raw state minus 9, e.g. 13 (ENABLED) posts 4, which receiveMessage
			// turns into WIFI_AP_STATE_ENABLED.
			case 10:
				sendMessage(1);
				break;
			case 11:
				sendMessage(2);
				break;
			case 12:
				sendMessage(3);
				break;
			case 13:
				sendMessage(4);
				break;
			case 14:
				sendMessage(5);
				break;
			}
		}
	}

	@Override
	public void receiveMessage(int what, Object obj) {
		// Runs on the handler's thread, after onReceive has returned; a null listener makes every
		// code a no-op, and unknown codes are ignored.
		switch (what) {
		case 1:
			if(mOnWifiApCreateListener != null) {
				mOnWifiApCreateListener.onWifiApCreateResult(WifiApCreateState.WIFI_AP_STATE_DISABLING);
			}
			break;
		case 2:
			if(mOnWifiApCreateListener != null) {
				mOnWifiApCreateListener.onWifiApCreateResult(WifiApCreateState.WIFI_AP_STATE_DISABLED);
			}
			break;
		case 3:
			if(mOnWifiApCreateListener != null) {
				mOnWifiApCreateListener.onWifiApCreateResult(WifiApCreateState.WIFI_AP_STATE_ENABLING);
			}
			break;
		case 4:
			if(mOnWifiApCreateListener != null) {
				mOnWifiApCreateListener.onWifiApCreateResult(WifiApCreateState.WIFI_AP_STATE_ENABLED);
			}
			break;
		case 5:
			if(mOnWifiApCreateListener != null) {
				mOnWifiApCreateListener.onWifiApCreateResult(WifiApCreateState.WIFI_AP_STATE_FAILED);
			}
			break;
		}
	}

}
