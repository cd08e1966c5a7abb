/*
 * Tests hotspot creation through WifiApManager on two contexts: a HotspotDevice, whose WifiManager
 * answers the hidden hotspot calls and broadcasts their state codes, and the bare Robolectric
 * application, which cannot create a hotspot. Each create is followed by idling the main looper,
 * so the state broadcasts reach the listener before the test asserts.
 */
package cn.com.beldelix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;

import cn.com.beldelix.wifi.enums.WifiApCreateState;
import cn.com.beldelix.wifi.manager.WifiApManager;

import hotspot.HotspotDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The hotspot job, on a device that has the hidden hotspot calls and on plain Android 15. */
@RunWith(RobolectricTestRunner.class)
public class WifiApManagerTest {

    final Application app = RuntimeEnvironment.getApplication();
    final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // The singleton survives between tests, so it is cleared to make getInstance bind to the
        // context this test passes.
        ReflectionHelpers.setStaticField(WifiApManager.class, "mWifiApManager", null);
    }

    @Test
    public void createWifiApStartsTheHotspotAndReportsItsState() {
        HotspotDevice device = new HotspotDevice(app);
        HotspotDevice.HotspotWifiManager wifiManager =
                (HotspotDevice.HotspotWifiManager) device.getSystemService(Context.WIFI_SERVICE);
        WifiApManager manager = WifiApManager.getInstance(device);
        Recorder earlier = new Recorder();
        // A first create with its own listener, so the test can check that the next create stops
        // that listener hearing any more: it keeps exactly its own two reports.
        manager.createWifiAp("Earlier", "pass1234", earlier);
        shadowOf(Looper.getMainLooper()).idle();

        manager.createWifiAp("MyHotspot", "pass1234", recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, earlier.heard.size());
        // Creating the hotspot leaves station Wi-Fi switched off.
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(Arrays.asList(WifiApCreateState.WIFI_AP_STATE_ENABLING,
                WifiApCreateState.WIFI_AP_STATE_ENABLED), recorder.heard);
        assertTrue(manager.isWifiApEnabled());
        // HotspotDevice keeps the configuration handed to setWifiApEnabled: the raw name and key
        // with WPA_PSK, matching what WifiApConfig.createWifiWpaInfo builds.
        WifiConfiguration configuration = wifiManager.getWifiApConfiguration();
        assertEquals("MyHotspot", configuration.SSID);
        assertEquals("pass1234", configuration.preSharedKey);
        assertTrue(configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        manager.destroy();
        // Code 11 is what HotspotDevice sends when the hotspot is turned off; arriving after
        // destroy, it must not reach the listener, so the count stays at 2.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recorder.heard.size());
    }

    @Test
    public void createWifiApOnAndroid15ReportsFailure() {
        WifiApManager manager = WifiApManager.getInstance(app);
        manager.createWifiAp("MyHotspot", "pass1234", recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(WifiApCreateState.WIFI_AP_STATE_FAILED), recorder.heard);
        assertFalse(manager.isWifiApEnabled());
    }
}
