package com.cydanor.appplayer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the server stand-in and starts the app from its launcher under
 * Robolectric, printing each screen it reaches until MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Device.start(null);
        // This is the intent the home screen launcher sends, so SplashActivity starts as it would
        // on a device.
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        while (!(screen instanceof MainActivity)) {
            // Each screen must start the next. nextStarted fails after 20 s when one doesn't,
            // which stops the loop.
            Intent next = Device.nextStarted(screen);
            screen = Device.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title \"" + screen.getTitle() + "\"");
        }
    }
}
