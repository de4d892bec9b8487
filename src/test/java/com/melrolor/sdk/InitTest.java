/*
 * Checks that init reports the install to the server and that a device keeps the channel it was
 * first installed from, even after its data is cleared and it is installed again from another
 * channel.
 */
package com.melrolor.sdk;

import static org.junit.Assert.assertEquals;

import com.melrolor.sdk.openapi.GZYX;
import com.melrolor.sdk.util.CheckUtils;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void installIsReportedOnceAndTheDeviceKeepsItsFirstChannel() {
        // The base setup's init has already reported one install, from channel 7.
        await(() -> server.installs.size() == 1);
        assertEquals("7", server.installs.get(0).get("channel_id"));
        assertEquals(GAME_ID, server.installs.get(0).get("game_id"));

        GZYX.init(activity, GAME_ID, "9", SIGN_KEY);
        // A second init with channel 9 leaves the stored channel at 7.
        assertEquals("7", CheckUtils.getString(activity, "channel_id"));

        // the same device, its data cleared, installed again from channel 9
        activity.getSharedPreferences("gzyx_sdk", 0).edit().clear().commit();
        // With the store cleared, init reports a second install, from channel 9, yet the channel
        // stored afterwards is 7 again: the server keeps the device's first channel.
        GZYX.init(activity, GAME_ID, "9", SIGN_KEY);
        await(() -> server.installs.size() == 2 && "7".equals(CheckUtils.getString(activity, "channel_id")));
        assertEquals("9", server.installs.get(1).get("channel_id"));
    }
}
