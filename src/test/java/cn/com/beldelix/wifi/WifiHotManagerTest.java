/*
 * Drives every WifiHotManager job through Robolectric, with the test standing in for the OS: it
 * sets the shadow WifiManager and ConnectivityManager and then sends the broadcast a real device
 * would. Broadcast deliveries wait on the paused main looper, so each step that expects a callback
 * calls idle() before asserting. Recorder collects every callback in order, and tests clear its
 * list between phases.
 */
package cn.com.beldelix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.util.Pair;

import cn.com.beldelix.wifi.enums.WifiConnectState;
import cn.com.beldelix.wifi.enums.WifiRssiState;
import cn.com.beldelix.wifi.enums.WifiState;
import cn.com.beldelix.wifi.manager.WifiHotManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Each job of WifiHotManager, started as an app starts it, with the test playing the OS. */
@RunWith(RobolectricTestRunner.class)
public class WifiHotManagerTest {

    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    final Recorder recorder = new Recorder();
    WifiHotManager manager;

    @Before
    public void setUp() {
        // The static instance outlives a test, so it is cleared before getInstance builds one on
        // this test's application, with no listener carried over.
        ReflectionHelpers.setStaticField(WifiHotManager.class, "mWifiHotManager", null);
        manager = WifiHotManager.getInstance(app);
    }

    /**
     * Runs everything queued on the main looper, where sendBroadcast deliveries and anything else
     * posted there wait until this is called.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OS reports the Wi-Fi network in the given state, joined to the given name. */
    void joined(String name, NetworkInfo.State state) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(name);
        // Both the connection info and the ConnectivityManager's Wi-Fi entry are set, so the
        // direct queries and the broadcast receiver see the same network.
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
    }

    void rssi(int level) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(level);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // The broadcast carries no RSSI extra, so the level heard can only come from the
        // connection info set just before.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
    }

    @Test
    public void openAndCloseWifiAnswerTrueOnlyOnAChange() {
        // Robolectric's Wi-Fi starts enabled, so the first close is a change and returns true, and
        // a second close returns false; opening behaves the same way.
        assertTrue(manager.closeWifi());
        assertFalse(wifiManager.isWifiEnabled());
        assertFalse(manager.closeWifi());
        assertTrue(manager.openWifi());
        assertTrue(wifiManager.isWifiEnabled());
        assertFalse(manager.openWifi());
    }

    @Test
    public void wifiStateBroadcastReachesTheStateListener() {
        // Replacing the listener must leave the newer one hearing the single broadcast exactly
        // once.
        manager.setWifiOperationsListener(new Recorder());
        manager.setWifiOperationsListener(recorder);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        assertEquals(Arrays.asList(WifiState.ENABLED), recorder.heard);
    }

    @Test
    public void scanSwitchesWifiOnAndHandsOnTheResults() {
        // Wi-Fi starts off here so the test can see scanWifiAp switch it on.
        wifiManager.setWifiEnabled(false);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("MyNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -60, 2412)));
        manager.scanWifiAp(new Recorder());
        // This second call replaces the first listener; recorder must hear exactly one result,
        // carrying the network set above.
        manager.scanWifiAp(recorder);
        idle();
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(Arrays.asList("scan"), recorder.heard);
        assertEquals("MyNet", recorder.scanResults.get(0).SSID);
        // "Net", a part of "MyNet" in the same case, counts as found, while "mynet", the whole
        // name in other letter case, does not, so this match is case-sensitive.
        assertTrue(manager.checkConnectHotIsEnable("Net", recorder.scanResults));
        assertFalse(manager.checkConnectHotIsEnable("mynet", recorder.scanResults));
    }

    @Test
    public void connectSavesTheNetworkAndReportsItsProgress() throws InterruptedException {
        // An empty name is refused at once with ERROR and a null WifiInfo.
        manager.connectWifi("", "secret", recorder);
        idle();
        assertEquals(Arrays.asList(WifiConnectState.ERROR), recorder.heard);
        assertNull(recorder.wifiInfo);
        recorder.heard.clear();

        manager.connectWifi("MyNet", "secret", recorder);
        WifiConfiguration saved = null;
        // connectWifi saves and enables the network away from the test thread, so this polls up to
        // 100 times at 50 ms, about 5 s, until the first saved network exists and is enabled.
        for (int i = 0; i < 100 && (saved == null || !shadowOf(wifiManager).isNetworkEnabled(saved.networkId)); i++) {
            Thread.sleep(50);
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            saved = networks.isEmpty() ? null : networks.get(0);
        }
        // Unlike a hotspot configuration, the saved name and key are wrapped in double quotes.
        assertEquals("\"MyNet\"", saved.SSID);
        assertEquals("\"secret\"", saved.preSharedKey);
        assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(shadowOf(wifiManager).isNetworkEnabled(saved.networkId));
        // The network just saved is described as WPA2PSK with AES.
        assertEquals(Arrays.asList("WPA2PSK", "AES"), manager.getServiceSetIdentifierInfo("MyNet"));

        // The OS reports CONNECTING, then CONNECTED; the listener passed to connectWifi hears
        // both, in that order.
        joined("MyNet", NetworkInfo.State.CONNECTING);
        idle();
        joined("MyNet", NetworkInfo.State.CONNECTED);
        idle();
        assertEquals(Arrays.asList(WifiConnectState.CONNECTING, WifiConnectState.CONNECTED), recorder.heard);
        recorder.heard.clear();

        // Connecting to the network already joined answers CONNECTED straight away, with the
        // current WifiInfo that joined set.
        manager.connectWifi("MyNet", "secret", recorder);
        idle();
        assertEquals(Arrays.asList(WifiConnectState.CONNECTED), recorder.heard);
        assertEquals("\"MyNet\"", recorder.wifiInfo.getSSID());
    }

    @Test
    public void signalChangeReachesTheConnectListener() {
        manager.connectWifi("MyNet", "secret", new Recorder());
        // Only the listener from the latest connectWifi hears the change; -65 lies in the -51 to
        // -70 range, which is BETTER.
        manager.connectWifi("MyNet", "secret", recorder);
        rssi(-65);
        idle();
        assertEquals(Arrays.asList(WifiRssiState.BETTER), recorder.heard);
        assertEquals(-65, recorder.wifiInfo.getRssi());
    }

    @Test
    public void queriesAnswerFromTheConnection() {
        // These queries pass without idling, so they read the managers at call time rather than
        // waiting for a broadcast.
        joined("MyNet", NetworkInfo.State.DISCONNECTED);
        assertFalse(manager.isConnected());
        assertFalse(manager.isConnected("MyNet"));

        joined("MyNet", NetworkInfo.State.CONNECTED);
        assertEquals("\"MyNet\"", manager.getWifiInfo().getSSID());
        assertTrue(manager.isConnected());
        // The name check ignores case: "mynet" matches the joined "MyNet".
        assertTrue(manager.isConnected("mynet"));
        assertFalse(manager.isConnected("Other"));
        // A name with no saved network is described as OPEN with the cipher "None".
        assertEquals(Arrays.asList("OPEN", "None"), manager.getServiceSetIdentifierInfo("Other"));
    }

    @Test
    public void savedNetworksAreEnabledByIdAndDeletedByName() {
        int[] ids = new int[3];
        String[] names = {"\"Home\"", "\"home\"", "\"Office\""};
        for (int i = 0; i < names.length; i++) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = names[i];
            ids[i] = wifiManager.addNetwork(configuration);
        }
        manager.enableNetWorkById(ids[2]);
        // The shadow records enableNetwork as (id, disableOthers), so true here means the other
        // saved networks are disabled.
        assertEquals(Pair.create(ids[2], true), shadowOf(wifiManager).getLastEnabledNetwork());

        // Deleting by name ignores case and removes every match: "HOME" takes both "Home" and
        // "home", leaving only "Office", and the configuration is saved afterwards.
        manager.deleteMoreConnect("HOME");
        List<WifiConfiguration> left = wifiManager.getConfiguredNetworks();
        assertEquals(1, left.size());
        assertEquals("\"Office\"", left.get(0).SSID);
        assertTrue(shadowOf(wifiManager).wasConfigurationSaved());
    }

    @Test
    public void destroyStopsTheListenersAndALaterListenerIsHeard() {
        manager.setWifiOperationsListener(recorder);
        manager.scanWifiAp(recorder);
        manager.connectWifi("MyNet", "secret", recorder);
        // After onDestroy none of the three broadcasts, state, scan results or signal, reaches a
        // listener set before it.
        manager.onDestroy();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        rssi(-40);
        idle();
        assertEquals(Arrays.asList(), recorder.heard);

        Recorder later = new Recorder();
        // Destroying does not block later use: a listener set afterwards hears the next state
        // change.
        manager.setWifiOperationsListener(later);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertEquals(Arrays.asList(WifiState.DISABLED), later.heard);
    }
}
