package com.welmelin.educationapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Follows the app's own navigation in tests: the screen that an activity started last.
 */
class Screens {

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The started intent is taken off the queue, so each start can be followed once. With none
        // started, i is null and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // The screen is built from the very intent that was started, so its extras reach it.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** A Wi-Fi-only device: it has no mobile network info. */
    static void wifiOnly() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }
}
