/*
 * Checks the receivers' mappings and the saved-network description directly. Receivers are built
 * with a Recorder and fed Intents through onReceive without being registered, so each call sees
 * exactly the input the test prepared. Each assertion lists every callback in the order the inputs
 * were sent, so a dropped or extra callback fails it, and the expected lists read as a table of
 * the ranges and codes.
 */
package cn.com.beldelix.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.com.beldelix.wifi.enums.WifiApCreateState;
import cn.com.beldelix.wifi.enums.WifiConnectState;
import cn.com.beldelix.wifi.enums.WifiRssiState;
import cn.com.beldelix.wifi.enums.WifiState;
import cn.com.beldelix.wifi.manager.WifiHotManager;
import cn.com.beldelix.wifi.receiver.WifiApCreateBroadCast;
import cn.com.beldelix.wifi.receiver.WifiConnectBroadCast;
import cn.com.beldelix.wifi.receiver.WifiStateBroadCast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The rules the jobs rest on: signal ranges, saved-network security, state-code mappings. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    final Recorder recorder = new Recorder();

    @Test
    public void signalRangesHoldAtTheirEdges() {
        WifiConnectBroadCast receiver = new WifiConnectBroadCast(recorder);
        // Levels sit on each side of every range edge: 0 and -50 give BEST, -51 and -70 BETTER,
        // -71 and -80 GOOD, -81 and -100 BAD, while -101 and 1, outside 0 to -100, give NULL.
        int[] levels = {0, -50, -51, -70, -71, -80, -81, -100, -101, 1};
        for (int level : levels) {
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setRssi(level);
            shadowOf(wifiManager).setConnectionInfo(wifiInfo);
            receiver.onReceive(app, new Intent(WifiManager.RSSI_CHANGED_ACTION));
            // Idling inside the loop runs whatever the receiver posted before the next level
            // replaces the connection info.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(WifiRssiState.BEST, WifiRssiState.BEST, WifiRssiState.BETTER,
                WifiRssiState.BETTER, WifiRssiState.GOOD, WifiRssiState.GOOD, WifiRssiState.BAD,
                WifiRssiState.BAD, WifiRssiState.NULL, WifiRssiState.NULL), recorder.heard);
    }

    @Test
    public void savedNetworkSecurityIsReadFromItsBits() {
        WifiConfiguration wpa = network("\"WpaNet\"");
        // This network has the WPA protocol and TKIP but no key management bit, and is still
        // described as WPAPSK with TKIP.
        wpa.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wpa.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        WifiConfiguration wep = network("\"WepNet\"");
        // Only the SHARED auth bit is set, which is described as SHARED with WEP.
        wep.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        WifiConfiguration open = network("\"OpenNet\"");
        open.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        open.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        // RSN and CCMP are set here too, yet KeyMgmt NONE makes the description OPEN with "None",
        // so NONE outranks the protocol and cipher bits.
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        for (WifiConfiguration configuration : Arrays.asList(wpa, wep, open)) {
            wifiManager.addNetwork(configuration);
        }
        // The static instance is cleared so this test gets a manager on its own application rather
        // than one an earlier test left behind.
        ReflectionHelpers.setStaticField(WifiHotManager.class, "mWifiHotManager", null);
        WifiHotManager manager = WifiHotManager.getInstance(app);

        // The lookup ignores case and the quotes around the saved name: "wpanet" finds
        // "\"WpaNet\"".
        assertEquals(Arrays.asList("WPAPSK", "TKIP"), manager.getServiceSetIdentifierInfo("wpanet"));
        assertEquals(Arrays.asList("SHARED", "WEP"), manager.getServiceSetIdentifierInfo("WepNet"));
        assertEquals(Arrays.asList("OPEN", "None"), manager.getServiceSetIdentifierInfo("OpenNet"));
    }

    private static WifiConfiguration network(String name) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = name;
        return configuration;
    }

    @Test
    public void stateCodesMapToTheirStates() {
        WifiStateBroadCast wifiStateReceiver = new WifiStateBroadCast(recorder);
        // Codes 0 to 4 are the platform's WIFI_STATE_DISABLING through WIFI_STATE_UNKNOWN, and are
        // heard as the matching states in that order.
        for (int state = 0; state <= 4; state++) {
            wifiStateReceiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        }
        WifiConnectBroadCast connectReceiver = new WifiConnectBroadCast(recorder);
        // SUSPENDED has no connect state of its own and is reported as ERROR.
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.DISCONNECTED,
                NetworkInfo.State.DISCONNECTING, NetworkInfo.State.SUSPENDED}) {
            connectReceiver.onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                    WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        WifiApCreateBroadCast apReceiver = new WifiApCreateBroadCast(recorder);
        // Six codes give five states: the platform's hotspot codes 10 to 14 map in order to
        // DISABLING through FAILED, and 9 gives no callback.
        for (int state = 9; state <= 14; state++) {
            apReceiver.onReceive(app, new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    .putExtra("wifi_state", state));
        }
        // This one idle also runs anything the state and hotspot receivers posted, before the
        // single combined list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(WifiState.DISABLING, WifiState.DISABLED, WifiState.ENABLING,
                WifiState.ENABLED, WifiState.UNKNOWN,
                WifiConnectState.DISCONNECTED, WifiConnectState.DISCONNECTING, WifiConnectState.ERROR,
                WifiApCreateState.WIFI_AP_STATE_DISABLING, WifiApCreateState.WIFI_AP_STATE_DISABLED,
                WifiApCreateState.WIFI_AP_STATE_ENABLING, WifiApCreateState.WIFI_AP_STATE_ENABLED,
                WifiApCreateState.WIFI_AP_STATE_FAILED), recorder.heard);
    }
}
