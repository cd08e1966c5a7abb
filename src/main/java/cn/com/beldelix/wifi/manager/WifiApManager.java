/*
 * Manages a Wi-Fi hotspot through one shared instance that holds the application context and the
 * system WifiManager. createWifiAp switches station Wi-Fi off, registers a WifiApCreateBroadCast
 * for the hotspot-state broadcast, then starts the hotspot by calling WifiManager's
 * setWifiApEnabled through reflection. If the reflective call throws or returns false, the
 * listener gets FAILED at once; later hotspot states come through the registered receiver.
 * isWifiApEnabled and closeWifiAp also use reflection and give false on any error. destroy
 * unregisters the receiver, so it should be called when the hotspot's results are no longer
 * wanted.
 */
package cn.com.beldelix.wifi.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import cn.com.beldelix.wifi.enums.WifiApCreateState;
import cn.com.beldelix.wifi.listener.OnWifiApCreateListener;
import cn.com.beldelix.wifi.receiver.WifiApCreateBroadCast;
import cn.com.beldelix.wifi.utils.WifiLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Ap方式创建wifi管理类
 */
public class WifiApManager {

    /**
     * Log tag passed to WifiLog in startWifiAp.
     */
    public static final String TAG = "WifiApManager";

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance published
     * by another thread.
     */
    private volatile static WifiApManager mWifiApManager = null;

    private WifiManager mWifiManager = null;

    private Context mContext = null;

    private WifiApCreateBroadCast mWifiApStateBroadCast = null;

    /**
     * Runs once, from getInstance; the application context is kept instead of the caller's, and
     * the WifiManager is looked up from it.
     */
    private WifiApManager(Context context) {
        if (null == mContext) {
            mContext = context.getApplicationContext();
        }
        if (null == mWifiManager) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The context from
     * the first call builds the instance, and contexts passed later are ignored.
     */
    public static WifiApManager getInstance(Context context) {
        if (null == mWifiApManager) {
            synchronized (WifiApManager.class) {
                if (null == mWifiApManager) {
                    mWifiApManager = new WifiApManager(context);
                }
            }
        }
        return mWifiApManager;
    }

    /**
     * 创建自定义wifi名字热点、密码热点
     *
     * @param serviceSetIdentifier
     * @param password
     * @param onWifiApStateListener
     */
    public void createWifiAp(String serviceSetIdentifier, String password, OnWifiApCreateListener onWifiApStateListener) {
        // Station Wi-Fi is switched off before the hotspot starts. The result is not checked, and
        // the hotspot request follows at once. A failed hotspot request is reported as FAILED.
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
        // The listener may be null, and then a failure is not reported at all.
        if (!startWifiAp(serviceSetIdentifier, password, onWifiApStateListener) && null != onWifiApStateListener) {
            onWifiApStateListener.onWifiApCreateResult(WifiApCreateState.WIFI_AP_STATE_FAILED);
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        unRegisterWifiApStateBroadCast();
    }

    /**
     * 开启wifi热点
     */
    @SuppressWarnings("all")
    private boolean startWifiAp(String serviceSetIdentifier, String password, OnWifiApCreateListener onWifiApStateListener) {
        // Stays false whenever one of the caught exceptions is thrown, so every reflection failure
        // reads as a refused start.
        boolean ret = false;
        try {
            // The receiver is registered before the hotspot request, so a state broadcast sent
            // right after the call is not missed; it stays registered even if the request fails,
            // until destroy or the next createWifiAp.
            registerWifiApStateBroadCast(onWifiApStateListener);
            // getMethod finds only public methods with exactly these parameter types; if the
            // platform has none, NoSuchMethodException is caught below and false is returned.
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // The hotspot configuration is built by WifiApConfig.createWifiWpaInfo from the name
            // and password exactly as given.
            WifiConfiguration wifiConfiguration = WifiApConfig.createWifiWpaInfo(serviceSetIdentifier, password);
            // The boxed Boolean from invoke is unboxed into ret; true means the platform accepted
            // the request, not that the hotspot is already up.
            ret = (Boolean) method.invoke(mWifiManager, wifiConfiguration, true);
        } catch (IllegalArgumentException e) {
            // Only the five exception types caught here are turned into false; any other exception
            // propagates to createWifiAp's caller.
            WifiLog.e(TAG, "startWifiAp IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            WifiLog.e(TAG, "startWifiAp IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            WifiLog.e(TAG, "startWifiAp InvocationTargetException");
            e.printStackTrace();
        } catch (SecurityException e) {
            WifiLog.e(TAG, "startWifiAp SecurityException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            WifiLog.e(TAG, "startWifiAp NoSuchMethodException");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 关闭wifi热点
     */
    @SuppressWarnings("all")
    private boolean closeWifiAp() {
        // Returns false when the hotspot is not on, or when any step throws.
        boolean ret = false;
        if (isWifiApEnabled()) {
            try {
                // The current hotspot configuration is read first, then passed back to
                // setWifiApEnabled with false to switch the hotspot off.
                Method getWifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                getWifiApConfigurationMethod.setAccessible(true);
                WifiConfiguration wifiConfiguration = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);

                Method setWifiApEnabledMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                ret = (boolean) setWifiApEnabledMethod.invoke(mWifiManager, wifiConfiguration, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 判断现在热点是否打开
     */
    @SuppressWarnings("all")
    public boolean isWifiApEnabled() {
        // Any exception, including a missing method, yields false, so "off" and "cannot tell" look
        // the same to callers.
        try {
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 注册接受热点广播
     *
     * @param onWifiApStateListener
     */
    private void registerWifiApStateBroadCast(OnWifiApCreateListener onWifiApStateListener) {
        // A receiver left from an earlier call is unregistered first, so it is registered once and
        // the state goes to the latest listener.
        unRegisterWifiApStateBroadCast();
        // unRegisterWifiApStateBroadCast has just cleared the field, so a new receiver is always
        // built here, holding the current listener.
        if (null == mWifiApStateBroadCast) {
            mWifiApStateBroadCast = new WifiApCreateBroadCast(onWifiApStateListener);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Registered on the application context, the same one used to unregister it.
        mContext.registerReceiver(mWifiApStateBroadCast, intentFilter);
    }

    /**
     * 取消注册接受热点广播
     */
    private void unRegisterWifiApStateBroadCast() {
        // The field is cleared after unregistering, so a repeated call, or destroy after no
        // hotspot was started, does nothing instead of unregistering twice.
        if (null != mWifiApStateBroadCast) {
            mContext.unregisterReceiver(mWifiApStateBroadCast);
            mWifiApStateBroadCast = null;
        }
    }
}
