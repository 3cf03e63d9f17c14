/*
 * Checks that GetDeviceUniqueIDUtil.getDeviceUniqueId returns a non-null id and then returns the
 * same id again after the Wi-Fi service is removed. The first call runs with phone-state
 * permission denied and a null Wi-Fi MAC, so the second call cannot rebuild the id from Wi-Fi
 * data.
 */
package com.ixvivel.libs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GetDeviceUniqueIDUtilTest {

    @Test
    public void idStaysTheSameWithoutPhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying phone-state permission and supplying connection info with a null MAC leaves the
        // first call with neither identifier.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf(wm).setConnectionInfo(noMac);

        String first = GetDeviceUniqueIDUtil.getDeviceUniqueId(app);
        // no Wi-Fi info any more: the stored id must still be the one handed out
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        String second = GetDeviceUniqueIDUtil.getDeviceUniqueId(app);

        assertNotNull(first);
        assertEquals(first, second);
    }
}
