/*
 * Reports wifi on and off state changes to a listener. onReceive maps the system state extra onto
 * codes 1 to 5, each paired with the connection info read at that moment. receiveMessage then maps
 * those codes onto WifiState values on the handler's thread. Each state has its own code, so
 * pending messages for different states are not merged.
 */
package cn.com.beldelix.wifi.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.beldelix.wifi.enums.WifiState;
import cn.com.beldelix.wifi.listener.OnWifiStateListener;
import cn.com.beldelix.wifi.utils.WifiLog;

/**
 * wifi状态的广播接收类
 */
public class WifiStateBroadCast extends WifiBaseBroadCast {

	private static final String TAG = "WifiStateBroadCast";
	private OnWifiStateListener mWifiOperationsListener = null;
	private WifiManager mWifiManager = null;
	
	public WifiStateBroadCast(OnWifiStateListener wifiOperationsListener) {
		mWifiOperationsListener = wifiOperationsListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fetched for any action, before the action is checked, and kept for later broadcasts.
		if(mWifiManager == null) {
			mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra defaults to 0, which is the value of WIFI_STATE_DISABLING, so it is
			// reported as DISABLING.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			WifiLog.e(TAG, "wifiState" + wifiState);
			// Any state outside these five constants posts nothing.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				sendMessage(1, mWifiManager.getConnectionInfo());
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				sendMessage(2, mWifiManager.getConnectionInfo());
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				sendMessage(3, mWifiManager.getConnectionInfo());
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				sendMessage(4, mWifiManager.getConnectionInfo());
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				sendMessage(5, mWifiManager.getConnectionInfo());
				break;
			}
		}
	}

	@Override
	public void receiveMessage(int msg, Object obj) {
		// A null listener turns every code into a no-op, and codes other than 1 to 5 are ignored.
		switch (msg) {
		case 1:
			if(mWifiOperationsListener != null) {
				mWifiOperationsListener.onWifiStateResult(WifiState.DISABLING, (WifiInfo)obj);
			}
			break;
		case 2:
			if(mWifiOperationsListener != null) {
				mWifiOperationsListener.onWifiStateResult(WifiState.DISABLED, (WifiInfo)obj);
			}
			break;
		case 3:
			if(mWifiOperationsListener != null) {
				mWifiOperationsListener.onWifiStateResult(WifiState.ENABLING, (WifiInfo)obj);
			}
			break;
		case 4:
			if(mWifiOperationsListener != null) {
				mWifiOperationsListener.onWifiStateResult(WifiState.ENABLED, (WifiInfo)obj);
			}
			break;
		case 5:
			if(mWifiOperationsListener != null) {
				mWifiOperationsListener.onWifiStateResult(WifiState.UNKNOWN, (WifiInfo)obj);
			}
			break;
		}

	}

}
