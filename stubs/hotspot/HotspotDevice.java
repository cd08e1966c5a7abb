/*
 * Stand-in for a device whose WifiManager still has the hidden hotspot calls
 * (setWifiApEnabled, isWifiApEnabled, getWifiApConfiguration), which Android 15 lacks.
 * It keeps the hotspot's configuration and state, and broadcasts the state changes as such a
 * device does. It runs no radio.
 */
package hotspot;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

public class HotspotDevice extends ContextWrapper {

    private final HotspotWifiManager mWifiManager;

    public HotspotDevice(Context base) {
        super(base);
        mWifiManager = new HotspotWifiManager();
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    @Override
    public Object getSystemService(String name) {
        return Context.WIFI_SERVICE.equals(name) ? mWifiManager : super.getSystemService(name);
    }

    public class HotspotWifiManager extends WifiManager {

        private WifiConfiguration mApConfiguration;
        private boolean mApEnabled;

        HotspotWifiManager() {
            super(HotspotDevice.this, ReflectionHelpers.createNullProxy(IWifiManager.class), Looper.getMainLooper());
        }

        public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
            mApConfiguration = config;
            mApEnabled = enabled;
            sendApState(enabled ? 12 : 10);
            sendApState(enabled ? 13 : 11);
            return true;
        }

        private void sendApState(int state) {
            sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        }

        @Override
        public boolean isWifiApEnabled() {
            return mApEnabled;
        }

        @Override
        public WifiConfiguration getWifiApConfiguration() {
            return mApConfiguration;
        }
    }
}
