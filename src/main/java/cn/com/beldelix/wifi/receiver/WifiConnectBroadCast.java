/*
 * Watches network state and signal strength broadcasts and reports both to one listener. onReceive
 * reads the current WifiInfo when a broadcast arrives and posts it with a code: 1 to 5 for
 * connection states, and 6 to 9 or 16 for signal bands. receiveMessage then maps each code onto a
 * WifiConnectState or WifiRssiState. The WifiManager is fetched lazily from the first Context that
 * needs it and reused afterwards.
 */
package cn.com.beldelix.wifi.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.beldelix.wifi.enums.WifiConnectState;
import cn.com.beldelix.wifi.enums.WifiRssiState;
import cn.com.beldelix.wifi.listener.OnWifiConnectListener;
import cn.com.beldelix.wifi.utils.WifiLog;

/**
 * wifi连接状态的广播接收类
 */
public class WifiConnectBroadCast extends WifiBaseBroadCast {

	private static final String TAG = "WifiConnectBroadCast";
	private OnWifiConnectListener mOnWifiConnectListener = null;
	private WifiManager mWifiManager = null;
	
	public WifiConnectBroadCast(OnWifiConnectListener onWifiConnectListener) {
		mOnWifiConnectListener = onWifiConnectListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			if(mWifiManager == null) {
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			// Without network info nothing is posted, so the listener sees no change for that
			// broadcast.
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				// Connection info is captured here, when the broadcast arrives, not when the
				// message is later handled.
				WifiInfo wifiInfo= mWifiManager.getConnectionInfo();
				switch (networkInfo.getState()) {
				// 当Wifi已连接时
				case CONNECTED:
					WifiLog.e(TAG, "WifiInfo state is CONNECTED");
					sendMessage(1, wifiInfo);
					break;
				// 当Wifi正在连接时
				case CONNECTING:
					WifiLog.e(TAG, "WifiInfo state is CONNECTING");
					sendMessage(2, wifiInfo);
					break;
				// 当Wifi已断开时
				case DISCONNECTED:
					WifiLog.e(TAG, "WifiInfo state is DISCONNECTED");
					sendMessage(3, wifiInfo);
					break;
				case DISCONNECTING:
					WifiLog.e(TAG, "WifiInfo state is DISCONNECTING");
					sendMessage(4, wifiInfo);
					break;
				// 当Wifi信号不稳定时，继续按 UNKNOWN 处理
				case SUSPENDED:
					// With no break here, SUSPENDED logs twice and then posts code 5 exactly as
					// UNKNOWN does.
					WifiLog.e(TAG, "WifiInfo state is SUSPENDED");
				case UNKNOWN:
					WifiLog.e(TAG, "WifiInfo state is UNKNOWN");
					sendMessage(5, wifiInfo);
					break;
				default:
					
					break;
				}
			}
		} else if(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
			
		} else if(WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			if(mWifiManager == null) {
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			// The bands are closed at the upper end. For example, -65 fails the first test because
			// it is below -50, passes the second and posts 7 (BETTER). Exactly -50 still counts as
			// BEST, and exactly -100 still counts as BAD.
			int level =  wifiInfo.getRssi();
			if (level <= 0 && level >= -50) {// "当前的信号强度：极佳"
				sendMessage(6, wifiInfo);
			} else if (level < -50 && level >= -70) {// "当前的信号强度：较佳"
				sendMessage(7, wifiInfo);
			} else if (level < -70 && level >= -80) {// "当前的信号强度：尚可"
				sendMessage(8, wifiInfo);
			} else if (level < -80 && level >= -100) {// "当前的信号强度：较差"
				sendMessage(9, wifiInfo);
			}else{
				// Any positive value, or any value below -100, lands here and is reported as
				// WifiRssiState.NULL.
				sendMessage(16, wifiInfo);
			}
		}
	}

	@Override
	public void receiveMessage(int what, Object obj) {
		// Codes 1 to 5 go to onWifiConnectResult and the others to onWifiRssiResult. Code 5, which
		// covers both SUSPENDED and UNKNOWN, is reported as ERROR. A null listener turns every
		// code into a no-op.
		switch (what) {
		case 1:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.CONNECTED, (WifiInfo) obj);
			}
			break;
		case 2:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.CONNECTING, (WifiInfo) obj);
			}
			break;
		case 3:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.DISCONNECTED, (WifiInfo) obj);
			}
			break;
		case 4:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.DISCONNECTING, (WifiInfo) obj);
			}
			break;
		case 5:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.ERROR, (WifiInfo) obj);
			}
			break;

		case 6:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiRssiResult(WifiRssiState.BEST, (WifiInfo) obj);
			}
			break;
		case 7:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiRssiResult(WifiRssiState.BETTER, (WifiInfo) obj);
			}
			break;
		case 8:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiRssiResult(WifiRssiState.GOOD, (WifiInfo) obj);
			}
			break;
		case 9:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiRssiResult(WifiRssiState.BAD, (WifiInfo) obj);
			}
			break;
			
		case 16:
			if(mOnWifiConnectListener != null) {
				mOnWifiConnectListener.onWifiRssiResult(WifiRssiState.NULL, (WifiInfo) obj);
			}
			break;
		}
	}

}
