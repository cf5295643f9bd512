package com.dorvilix.repost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.dorvilix.repost.AppTest;
import com.dorvilix.repost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.Host;
import standin.host.HostRunner;

@RunWith(HostRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Host.realClock();
    }

    @Test
    public void freshInstallGoesToLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.splash_image));
        AppTest.until(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
