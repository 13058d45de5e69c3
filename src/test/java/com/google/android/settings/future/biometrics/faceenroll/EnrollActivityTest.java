package com.google.android.settings.future.biometrics.faceenroll;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.settings.future.biometrics.faceenroll.host.EnrollHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnrollActivityTest {

    private static Intent launchIntent() {
        return new Intent().putExtra("hw_auth_token", new byte[] {1, 2, 3});
    }

    @Test
    public void opensWithHeaderAndCancelButton() {
        EnrollHost host = new EnrollHost(launchIntent());
        assertEquals("Center your face in the circle", host.header().toString());
        assertEquals("Cancel", host.footerButton().getText().toString());
        assertEquals(1, host.sensor.enrollCalls.size());
    }
}
