/*
 * Checks that with an empty telephony device id, the IMEI value is built from "rmac" followed by
 * the MAC address, the model and the release.
 */
package com.galvatra.alc.sdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void withoutATelephonyIdTheDeviceIdIsTheWifiAddressOne() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", DeviceInfo.getDeviceId(app));
        assertEquals("rmac" + DeviceInfo.getMacAddress(app) + Build.MODEL + Build.VERSION.RELEASE, DeviceInfo.getInstance(app).getImei());
    }
}
