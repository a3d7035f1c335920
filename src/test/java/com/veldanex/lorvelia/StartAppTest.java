package com.veldanex.lorvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: launcher → start layout tap → launch ad screen → dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void firstLaunchReachesDashboard() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity last = AppRun.walk(launcher);
        assertEquals(DashboardActivity.class, last.getClass());
    }
}
