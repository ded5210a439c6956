package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.open.CallbackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import testutil.HostFixture;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends HostFixture {
    @Test
    public void init() {
        SpGamePlatform platform = new SpGamePlatform();
        final String[] got = new String[1];
        platform.init(activity, new Properties(), new CallbackHandler.OnInitListener() {
            public void onSuccess() { got[0] = "ok"; }
            public void onFailure(int code, String msg) { got[0] = code + msg; }
        });
        await(() -> got[0] != null);
        assertEquals("ok", got[0]);
        System.out.println("PATHS " + server.paths());
    }
}
