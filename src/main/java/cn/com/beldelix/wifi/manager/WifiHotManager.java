/*
 * Controls station Wi-Fi through one shared instance: switching the radio, scanning, connecting to
 * a network by name and password, and reading saved networks. Each asynchronous result (radio
 * state, scan results, connection) has its own receiver field and registered flag; each register
 * method first unregisters the old receiver and builds a new one for the newest listener.
 * connectWifi checks the name, reports an already-made connection, registers the connection
 * receiver, turns Wi-Fi on if needed, then enableNetwork removes saved entries for that name and
 * adds and enables a fresh one on a worker thread. Immediate outcomes go as messages 1 and 2 to
 * mHandler, which calls the stored connect listener. onDestroy unregisters all three receivers.
 */
package cn.com.beldelix.wifi.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.com.beldelix.wifi.enums.WifiConnectState;
import cn.com.beldelix.wifi.listener.OnWifiConnectListener;
import cn.com.beldelix.wifi.listener.OnWifiScanListener;
import cn.com.beldelix.wifi.listener.OnWifiStateListener;
import cn.com.beldelix.wifi.receiver.WifiConnectBroadCast;
import cn.com.beldelix.wifi.receiver.WifiScanResultBroadCast;
import cn.com.beldelix.wifi.receiver.WifiStateBroadCast;
import cn.com.beldelix.wifi.utils.WifiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI管理类
 */
public class WifiHotManager {

    /**
     * Log tag passed to every WifiLog call in this class.
     */
    public static String TAG = "WifiHotManager";

    /**
     * Read and written only inside getInstance's lock on the class.
     */
    private static WifiHotManager mWifiHotManager = null;

    /**
     * Set in the constructor; several methods look it up again from mContext if it is null.
     */
    private WifiManager mWifiManager;

    /**
     * The context exactly as passed to the first getInstance call; receivers are registered and
     * system services looked up on it.
     */
    private Context mContext = null;

    /**
     * 搜索结果接口监听
     */
    private WifiScanResultBroadCast mWifiScanResultBroadCast = null;

    /**
     * WiFi开关广播
     */
    private WifiStateBroadCast mWifiStateBroadCast = null;

    /**
     * WiFi连接广播
     */
    private WifiConnectBroadCast mWifiConnectBroadCast = null;

    /**
     * Last listener given to connectWifi, replaced on every call even with null; mHandler reads it
     * when it delivers a message.
     */
    private OnWifiConnectListener mOnWifiConnectListener = null;

    /**
     * Runs once, from getInstance; mHandler is also created during this construction, on the
     * calling thread.
     */
    private WifiHotManager(Context context) {
        this.mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 实例化类操作
     *
     * @param context
     * @return
     */
    public static WifiHotManager getInstance(Context context) {
        // Every call takes the class lock; only the first call's context is used and later ones
        // are ignored.
        synchronized (WifiHotManager.class) {
            if (null == mWifiHotManager) {
                mWifiHotManager = new WifiHotManager(context);
            }
            return mWifiHotManager;
        }
    }

    /**
     * 注册WIFI打开广播
     *
     * @param onWifiOperationsListener
     */
    public void setWifiOperationsListener(OnWifiStateListener onWifiOperationsListener) {
        // The receiver is registered at most once; a later listener replaces the earlier one.
        registerWifiStateBroadcast(onWifiOperationsListener);
    }

    /**
     * 得到配置好的网络
     *
     * @param serviceSetIdentifier
     * @return
     */
    public List<String> getServiceSetIdentifierInfo(String serviceSetIdentifier) {
        // Saved SSIDs are compared in quoted form, so "Home" is matched against "\"Home\"",
        // ignoring case.
        serviceSetIdentifier = "\"" + serviceSetIdentifier + "\"";
        // Two entries: index 0 is the authentication type, index 1 the cipher. They stay "OPEN"
        // and "None" when no saved network matches or the saved list is null.
        List<String> ret = new ArrayList<>();
        ret.add("OPEN");
        ret.add("None");

        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        // A null list is treated as no saved networks.
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return ret;
        }

        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equalsIgnoreCase(serviceSetIdentifier)) {
                // The five capability bit sets of each match are logged before they are read.
                WifiLog.e(TAG, "allowedAuthAlgorithms" + existingConfig.allowedAuthAlgorithms.toString());

                WifiLog.e(TAG, "allowedProtocols" + existingConfig.allowedProtocols.toString());

                WifiLog.e(TAG, "allowedPairwiseCiphers" + existingConfig.allowedPairwiseCiphers.toString());

                WifiLog.e(TAG, "allowedGroupCiphers" + existingConfig.allowedGroupCiphers.toString());

                WifiLog.e(TAG, "allowedKeyManagement" + existingConfig.allowedKeyManagement.toString());

                // If several configurations match, the last one decides.
                if (existingConfig.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
                    // Example: a match with the RSN protocol, the CCMP pairwise cipher and no NONE
                    // key management gives ["WPA2PSK", "AES"]; SHARED authentication with neither
                    // cipher gives ["SHARED", "WEP"].
                    ret.set(0, "WPA2PSK");
                } else if (existingConfig.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
                    ret.set(0, "WPAPSK");
                } else if (existingConfig.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)) {
                    ret.set(0, "SHARED");
                    ret.set(1, "WEP");
                }
                // Either cipher overwrites the "WEP" set just above.
                if (existingConfig.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP)) {
                    ret.set(1, "AES");
                } else if (existingConfig.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP)) {
                    ret.set(1, "TKIP");
                }
                // KeyMgmt NONE is checked last, so an open network resets both entries whatever was
                // set before.
                if (existingConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                    ret.set(0, "OPEN");
                    ret.set(1, "None");
                }
            }
        }
        return ret;
    }

    /**
     * 获取wifi信息
     *
     * @return
     */
    public WifiInfo getWifiInfo() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        // The current connection info comes straight from WifiManager.
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 是否已连接指定的wifi名
     *
     * @param serviceSetIdentifier
     * @return
     */
    public boolean isConnected(String serviceSetIdentifier) {
        // Read before the connectivity check; the result is true only if the Wi-Fi network is
        // CONNECTED and the SSID matches the name, quoted or bare, ignoring case.
        WifiInfo wifiInfo = getWifiInfo();
        // Example: for the name Home, an SSID reported as "\"Home\"" or "home" both match, while
        // "\"Home2\"" does not.
        return isConnected() && wifiInfo.getSSID() != null && (
                wifiInfo.getSSID().equalsIgnoreCase("\"" + serviceSetIdentifier + "\"") ||
                        wifiInfo.getSSID().equalsIgnoreCase(serviceSetIdentifier));
    }

    /**
     * 是否已经连接网络
     *
     * @return
     */
    public boolean isConnected() {
        // Only the CONNECTED state counts; CONNECTING or any other state gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        if (state == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * 连接wifi
     *
     * @param serviceSetIdentifier
     * @param password
     * @param onWifiConnectListener
     */
    public void connectWifi(String serviceSetIdentifier, final String password, OnWifiConnectListener onWifiConnectListener) {
        // Stored before the checks, so the messages posted below reach this listener.
        mOnWifiConnectListener = onWifiConnectListener;
        if (TextUtils.isEmpty(serviceSetIdentifier)) {
            WifiLog.e(TAG, "wifi serviceSetIdentifier is null");
            // Message 1 makes mHandler report ERROR with a null WifiInfo; it is delivered later on
            // the handler's thread, not inside this call.
            mHandler.obtainMessage(1).sendToTarget();
            return;
        }
        if (isConnected(serviceSetIdentifier)) {
            WifiLog.e(TAG, "serviceSetIdentifier is  connected!");
            // Message 2 makes mHandler report CONNECTED with the connection info read when the
            // message is handled.
            mHandler.obtainMessage(2).sendToTarget();
            return;
        }
        if (null != onWifiConnectListener) {
            // With a null listener no connection receiver is registered, so only the handler
            // messages can report anything, and mOnWifiConnectListener is null for those too.
            registerWifiConnectBroadCast(onWifiConnectListener);
        }
        // When Wi-Fi is off, the network is enabled only if openWifi reports the enable request
        // accepted.
        if (!wifiIsOpen()) {
            if (openWifi()) {
                enableNetwork(serviceSetIdentifier, password);
            }
        } else {
            enableNetwork(serviceSetIdentifier, password);
        }
    }

    private boolean wifiIsOpen() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        // Shared check used by connectWifi and scanWifiAp before they decide whether to call
        // openWifi.
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 是否存在这个WIFI
     *
     * @param serviceSetIdentifier
     * @param wifiList
     * @return
     */
    public boolean checkConnectHotIsEnable(String serviceSetIdentifier, List<ScanResult> wifiList) {

        // Plain substring test that respects case: "Home" matches "MyHome2" but not "home"; an
        // empty list gives false.
        for (ScanResult scanResult : wifiList) {
            if (scanResult.SSID.contains(serviceSetIdentifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saved entries for the name are removed on the calling thread before the worker thread adds a
     * new one, so at most one entry for the name exists once the worker has added it.
     */
    private void enableNetwork(final String serviceSetIdentifier, final String password) {
        deleteMoreConnect(serviceSetIdentifier);
        //开启线程来连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper. It is quit before loop(), so loop() handles
                // nothing left and returns, and the thread ends.
                Looper.prepare();
                // The quoted form is the one WifiConfiguration uses for plain-text SSIDs and
                // passphrases, e.g. Home and secret become "\"Home\"" and "\"secret\"".
                String newServiceSetIdentifier = "\"" + serviceSetIdentifier + "\"";
                String newPassword = "\"" + password + "\"";
                WifiConfiguration wifiConfiguration = WifiApConfig.createWifiWpaInfo(newServiceSetIdentifier, newPassword);
                if (!connectWifi(wifiConfiguration)) {
                    // A refused add or enable is reported as ERROR through message 1 to mHandler.
                    mHandler.obtainMessage(1).sendToTarget();
                    return;
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 根据networkid连接网络
     *
     * @param networkid
     */
    public void enableNetWorkById(int networkid) {
        // true asks the platform to connect to this saved network and disable the other saved
        // ones; the outcome comes later as broadcasts.
        mWifiManager.enableNetwork(networkid, true);
    }

    /**
     * 连接wifi
     *
     * @param wifiConfig
     */
    private boolean connectWifi(WifiConfiguration wifiConfig) {
        // Adds the configuration as a new saved network and returns its id.
        int network = mWifiManager.addNetwork(wifiConfig);
        WifiLog.e(TAG, "add or update network id =" + network);
        // addNetwork returns -1 when the configuration is rejected. The caller then reports ERROR.
        if (network < 0) {
            return false;
        }
        // true also disables the other saved networks; the returned flag only says the request was
        // accepted, and the real outcome comes through the connection receiver.
        boolean result = mWifiManager.enableNetwork(network, true);
        WifiLog.e(TAG, "enableNetwork result  =" + result);
        return result;
    }

    /**
     * 扫描wifi
     *
     * @param onWifiScanListener
     */
    public void scanWifiAp(OnWifiScanListener onWifiScanListener) {
        // Registering before startScan ensures the results broadcast is caught. A later listener
        // replaces the earlier one.
        registerWifiScanBroadCast(onWifiScanListener);
        // Same flow as connectWifi: if Wi-Fi is off and openWifi returns false, no scan starts and
        // the listener is never called.
        WifiLog.e(TAG, "scanWifiAp");
        if (!wifiIsOpen()) {
            if (openWifi()) {
                mWifiManager.startScan();
            }
        } else {
            mWifiManager.startScan();
        }
    }

    /**
     * 打开wifi
     *
     * @return
     */
    public boolean openWifi() {
        // Returns false both when enabling is refused and when Wi-Fi is already on, so false is
        // not always a failure; the callers here reach it only after seeing Wi-Fi off.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (!mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(true);
        }
        return false;
    }

    //----------------------验证是否有注册wifiState的广播--------------------------------
    private boolean mRegisterWifiStateBroadcastFlag = false;

    /**
     * 注册监听WiFi开关广播
     *
     * @param onWifiOperationsListener
     */
    private synchronized void registerWifiStateBroadcast(OnWifiStateListener onWifiOperationsListener) {
        // A receiver left from an earlier call is unregistered first, so the new listener is heard.
        unRegisterWifiStateBroadCast();
        // Because of the unregister just above, the field is null here, so a new receiver holding
        // the current listener is built.
        if (null == mWifiStateBroadCast) {
            mWifiStateBroadCast = new WifiStateBroadCast(onWifiOperationsListener);
        }
        // After the unregister above the flag is false, so the receiver is registered here.
        if (mRegisterWifiStateBroadcastFlag) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        // This broadcast is sticky, so the new receiver is sent the current radio state right
        // after registering.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiStateBroadCast, intentFilter);
        mRegisterWifiStateBroadcastFlag = true;
    }

    //----------------------验证是否有注册wifiScan广播------------------------------------
    private boolean mRegisterWifiScanBroadCastFlag = false;

    /**
     * 注册监听Wifi搜索广播
     *
     * @param onWifiScanListener
     */
    private synchronized void registerWifiScanBroadCast(OnWifiScanListener onWifiScanListener) {
        // Same replace-then-register pattern: any earlier scan receiver is unregistered, a new one
        // is built for this listener, and the flag is then false, so it is registered below.
        unRegisterWifiScanBroadCast();
        if (null == mWifiScanResultBroadCast) {
            mWifiScanResultBroadCast = new WifiScanResultBroadCast(onWifiScanListener);
        }
        if (mRegisterWifiScanBroadCastFlag) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver hears the broadcast WifiManager sends when new scan results are ready after
        // startScan.
        mContext.registerReceiver(mWifiScanResultBroadCast, intentFilter);
        mRegisterWifiScanBroadCastFlag = true;
    }

    //----------------------验证是否有注册wifiConnect广播---------------------------------------
    private boolean mRegisterWifiConnectBroadCastFlag = false;

    /**
     * 注册监听WiFi连接广播
     *
     * @param onWifiConnectListener
     */
    private synchronized void registerWifiConnectBroadCast(OnWifiConnectListener onWifiConnectListener) {
        // Same replace-then-register pattern as the state and scan receivers, so connection events
        // go only to the newest listener.
        unRegisterWifiConnectBroadCast();
        if (null == mWifiConnectBroadCast) {
            mWifiConnectBroadCast = new WifiConnectBroadCast(onWifiConnectListener);
        }
        if (mRegisterWifiConnectBroadCastFlag) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        // Network-state, supplicant-connection and RSSI broadcasts are all routed to one receiver,
        // matching the listener's separate connect and signal-strength callbacks.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mContext.registerReceiver(mWifiConnectBroadCast, intentFilter);
        mRegisterWifiConnectBroadCastFlag = true;
    }

    /**
     * 关闭wifi
     *
     * @return
     */
    public boolean closeWifi() {
        // Returns false both when disabling is refused and when Wi-Fi is already off.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(false);
        }
        return false;
    }

    /**
     * 取消注册监听WiFi开关
     */
    private void unRegisterWifiStateBroadCast() {
        // The flag is checked first because unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered; the flag and field are cleared together.
        if (!mRegisterWifiStateBroadcastFlag) {
            return;
        }
        if (null != mWifiStateBroadCast) {
            mContext.unregisterReceiver(mWifiStateBroadCast);
            mWifiStateBroadCast = null;
            mRegisterWifiStateBroadcastFlag = false;
        }
    }

    /**
     * 取消注册监听Wifi搜索
     */
    private void unRegisterWifiScanBroadCast() {
        // Same guard as the state receiver: nothing happens unless the scan receiver is
        // registered.
        if (!mRegisterWifiScanBroadCastFlag) {
            return;
        }
        if (null != mWifiScanResultBroadCast) {
            mContext.unregisterReceiver(mWifiScanResultBroadCast);
            mWifiScanResultBroadCast = null;
            mRegisterWifiScanBroadCastFlag = false;
        }
    }

    /**
     * 取消注册监听WiFi连接
     */
    private void unRegisterWifiConnectBroadCast() {
        // Same guard for the connection receiver; after it runs, a second call returns at once.
        if (!mRegisterWifiConnectBroadCastFlag) {
            return;
        }
        if (null != mWifiConnectBroadCast) {
            mContext.unregisterReceiver(mWifiConnectBroadCast);
            mWifiConnectBroadCast = null;
            mRegisterWifiConnectBroadCastFlag = false;
        }
    }

    /**
     * 删除多余的wifi连接 并disable
     *
     * @param serviceSetIdentifier
     */
    public void deleteMoreConnect(String serviceSetIdentifier) {
        // Example: Home becomes "\"Home\"", and every saved network whose SSID equals it, ignoring
        // case, is disabled and then removed by its network id.
        String destServiceSetIdentifier = "\"" + serviceSetIdentifier + "\"";
        WifiLog.e(TAG, "deleteMoreConnect with " + serviceSetIdentifier);
        List<WifiConfiguration> wifiConfigurations = mWifiManager.getConfiguredNetworks();
        // A null list means there is nothing to remove; the method returns before saving.
        if (wifiConfigurations == null) {
            return;
        }
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (wifiConfiguration.SSID.equalsIgnoreCase(destServiceSetIdentifier)) {
                mWifiManager.disableNetwork(wifiConfiguration.networkId);
                WifiLog.e(TAG, "disableNetwork with  network id = " + wifiConfiguration.networkId);
                mWifiManager.removeNetwork(wifiConfiguration.networkId);
                WifiLog.e(TAG, "removeNetwork with  network id = " + wifiConfiguration.networkId);
            }
        }
        WifiLog.e(TAG, "saveConfiguration");
        // Saved every time the list is non-null, even when nothing matched.
        mWifiManager.saveConfiguration();
    }

    /**
     * 资源释放
     */
    public void onDestroy() {
        // Each unregister is guarded by its flag, so calling this again, or before anything was
        // registered, does nothing.
        unRegisterWifiConnectBroadCast();
        unRegisterWifiScanBroadCast();
        unRegisterWifiStateBroadCast();
    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that first called
     * getInstance, which must have one; messages posted from the worker thread are handled there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 means the connection attempt failed or had no name, 2 means the network is already
            // connected; other codes are ignored.
            switch (msg.what) {
                case 1:
                    if (null != mOnWifiConnectListener) {
                        // No WifiInfo accompanies an error.
                        mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.ERROR , null);
                    }
                    break;
                case 2:
                    if (null != mOnWifiConnectListener) {
                        // getWifiInfo is read when the message is handled, not when it was posted.
                        mOnWifiConnectListener.onWifiConnectResult(WifiConnectState.CONNECTED , getWifiInfo());
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
