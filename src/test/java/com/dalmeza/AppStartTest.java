/*
 * Robolectric tests of app start. With nobody signed in, RegistrationActivity shows username and
 * password fields and the sign-in text and starts no other activity. After Accounts.signedIn,
 * MainActivity holds the drawer layout and navigation view, and a fresh RegistrationActivity
 * forwards straight to MainActivity.
 */
package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: the launcher shows the sign-in form; a signed-in user gets MainActivity with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSignInFormWhenNobodyIsSignedIn() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Waits before the checks, so a forward started shortly after setup would still be caught
        // by the last assertion.
        Screens.idle(200);
        assertNotNull(activity.findViewById(R.id.username));
        assertNotNull(activity.findViewById(R.id.password));
        assertTrue(Screens.texts(activity).contains(activity.getString(R.string.sign_in)));
        // No started activity means the form stays up instead of forwarding.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInUserGetsMainActivityWithDrawer() throws Exception {
        MainActivity main = Accounts.signedIn();
        Screens.idle(500);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        assertNotNull(main.findViewById(R.id.nav_view));
        // A later start of the launcher goes straight to MainActivity.
        RegistrationActivity again = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The sign-in from Accounts.signedIn persists across activity instances, so setup alone
        // already queues the start of MainActivity.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
