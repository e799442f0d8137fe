/*
 * Runs the premium flows from the app's settings screen under Robolectric. The @Before method
 * starts the app through AppHost and opens the settings drawer entry, so every test begins there,
 * and the @After method stops the host. The tests type into the real views and press their
 * buttons. They then read the answer from the latest AlertDialog and from what host.backend
 * recorded. In the login test, logIn() and play() run twice in that order, and setPaid on the
 * backend between the two rounds changes the outcome.
 */
package tv.wizzard.podcastapp.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.idle;
import static tv.wizzard.podcastapp.AppHost.tapSetting;
import static tv.wizzard.podcastapp.AppHost.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.R;

/** Premium from the app's start: registering, logging in and out, and a locked episode. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private AppHost host;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Every media source reports 1,200,000 ms (20 minutes) with no preparation delay, so a
        // played episode can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
        host = new AppHost();
        activity = host.startApp();
        // The tests' tapSetting calls look for their entries on this settings screen.
        AppHost.openDrawerEntry(activity, R.string.title_settings_view);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Reads the message of the dialog shown last. If none has been shown, getLatestAlertDialog()
     * returns null and this throws.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registrationIsCheckedThenSentAndConfirmed() throws Exception {
        tapSetting(activity, "Register", 0);
        // Robolectric does not launch the RegisterActivity that the Register entry starts, so the
        // test builds it from that intent.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TextView) register.findViewById(R.id.email)).setText("new@example.com");
        ((TextView) register.findViewById(R.id.password)).setText("abcdef");
        ((TextView) register.findViewById(R.id.passwordConfirm)).setText("abcdeg");
        ((CheckBox) register.findViewById(R.id.myibsyn_agree)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        idle();
        // The two passwords differ only in their last letter. This error, like the next, ends in a
        // newline, unlike the confirmation the test reads at its end.
        assertEquals("Passwords do not match\n", message());

        ((TextView) register.findViewById(R.id.passwordConfirm)).setText("abcdef");
        ((CheckBox) register.findViewById(R.id.myibsyn_agree)).setChecked(false);
        register.findViewById(R.id.register).performClick();
        idle();
        assertEquals("Terms of Service must be acknowledged\n", message());
        // After two failed checks, the backend must not have recorded a register event for the
        // address.
        assertFalse(host.backend.events.contains("register new@example.com"));

        ((CheckBox) register.findViewById(R.id.myibsyn_agree)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        // Waits for the registration event with 1001, then checks that the register event came in
        // as well.
        waitFor(() -> host.backend.events.contains("registration new@example.com 1001"));
        assertTrue(host.backend.events.contains("register new@example.com"));
        assertEquals("Please check new@example.com for registration email.", message());
    }

    /**
     * Opens Log In only when the login fragment is not already in fragmentContainer, so a second
     * call reuses the open form.
     */
    private void logIn(String password) throws Exception {
        if (!(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LoginFragment))
            tapSetting(activity, "Log In", 0);
        ((TextView) activity.findViewById(R.id.loginEmail)).setText("listener@example.com");
        ((TextView) activity.findViewById(R.id.loginPassword)).setText(password);
        // Cleared so that the wait below sees only the dialog this click brings, not one left from
        // an earlier attempt.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Opens the episode's page as the list does and presses play. */
    private void play(long itemId) {
        // Opens ItemDetailActivity directly, with the episode id under LIST_ELEMENT_ID, instead of
        // tapping a list row.
        Intent intent = new Intent(activity, ItemDetailActivity.class).putExtra(ItemDetailFragment.LIST_ELEMENT_ID, itemId);
        Activity page = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        // Each idle lets the work queued by setup and then by the click run before the test reads
        // the player.
        idle();
        page.findViewById(R.id.playImageButton).performClick();
        idle();
    }

    @Test
    public void loginUnlocksEpisodesOnlyForPaidAccountAndLogoutClearsToken() throws Exception {
        logIn("wrong");
        assertEquals("Invalid email or password", message());
        // A rejected login must leave the app logged out.
        assertFalse(LoginFragment.isLoggedIn());

        logIn("secret");
        assertTrue(LoginFragment.isLoggedIn());
        // Logged in but not paid: the locked episode 30024 must not reach the player.
        play(30024);
        assertNull(host.player.getPlaybackItem());

        host.backend.setPaid("listener@example.com", true);
        // The test logs in again after setPaid, so this login and the playback after it run with
        // the account marked paid.
        logIn("secret");
        play(30024);
        assertEquals(30024, host.player.getPlaybackItem().getAssociatedItemId());
        // The playback URI must end with /auth_token/ followed by
        // LoginFragment.getLoginToken(1001).
        assertTrue(host.player.getPlaybackItem().getUri().toString().endsWith("/auth_token/" + LoginFragment.getLoginToken(1001)));
        // synced and read back, a bonus link carries the token once
        activity.startService(new Intent(activity, tv.wizzard.podcastapp.Network.BackendService.class));
        // Running the started BackendService syncs again before episode 30023's bonus is read back
        // from ItemManager.
        host.runServices();
        // The token must appear exactly once, as in backend_url +
        // media/bonus-30023.mp4/auth_token/<token>; a second /auth_token/ part would fail.
        assertEquals(activity.getString(R.string.backend_url) + "media/bonus-30023.mp4/auth_token/" + LoginFragment.getLoginToken(1001),
                ItemManager.get().getItem(30023).getBonus());

        AppHost.openDrawerEntry(activity, R.string.title_settings_view);
        // The log-out entry is labelled with the logged-in address.
        tapSetting(activity, "Log Out listener@example.com", 0);
        assertFalse(LoginFragment.isLoggedIn());
        // After logging out, episode 30024 is locked again and its playback URI carries no token.
        assertTrue(ItemManager.get().getItem(30024).locked());
        assertFalse(ItemManager.get().getItem(30024).getPlaybackUri().toString().contains("auth_token"));
    }

    @Test
    public void selectorLeadsToLoginOrRegistration() {
        // Built without an intent. The public button must start RegisterActivity with DEST_ID
        // "1001", and the private one must put LoginFragment into fragmentContainer once idled.
        Activity selector = Robolectric.buildActivity(SSOPrivatePublicSelectorActivity.class).setup().get();
        selector.findViewById(R.id.ssoPublic).performClick();
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra(RegisterActivity.DEST_ID));
        selector.findViewById(R.id.ssoPrivate).performClick();
        idle();
        assertTrue(selector.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LoginFragment);
    }
}
