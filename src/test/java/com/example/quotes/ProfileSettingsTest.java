/*
 * Drives the signed-in app through the profile screen, the quote language setting, and requests
 * that fail because the stored token is unknown or expired or because the answer is an error page
 * or an empty body. Each test starts activities through AppTestCase helpers and acts on views or
 * menu items. It then calls runServices or finishAsyncTasks, or idles the main looper, and waits
 * on a labelled condition before asserting. The shared state that steers each screen is the token
 * entry in prefs, and results are read through the Toast text that ShadowToast records.
 */
package com.example.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.example.quotes.Adapters.TagAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Profile, settings, an expired or unknown token. */
public class ProfileSettingsTest extends AppTestCase {

    /**
     * Reads a TextView's text by id; if the id names another kind of view, the cast throws
     * ClassCastException.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserWithFavoritesAndContributions() throws Exception {
        MainActivity main = startSignedIn().get();
        shadowOf(main).clickMenuItem(R.id.profile_button);
        ProfileActivity profile = next(main, ProfileActivity.class);
        waitFor("the profile", () -> shown(profile, R.id.view_pager_profile));
        ViewPager pager = profile.findViewById(R.id.view_pager_profile);
        // The profile is expected to open on its second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Ada Lovelace", text(profile, R.id.user_name));
        assertEquals(ADA, text(profile, R.id.user_email));
        // The expected text is built with SimpleDateFormat in the default time zone, so it matches
        // wherever the test runs, as long as the screen formats the same instant in that zone too.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1577836800000L)),
                text(profile, R.id.member_since));
        assertEquals("English", text(profile, R.id.user_language));
        // These counts arrive as text and must agree with the list sizes checked at the end: one
        // favorite and two contributions.
        assertEquals("1", text(profile, R.id.favorites));
        assertEquals("2", text(profile, R.id.contributions));
        ImageView picture = profile.findViewById(R.id.user_picture);
        // The picture gets its own wait instead of an immediate assertion, because a null drawable
        // only means no image has been set yet.
        waitFor("the user's picture", () -> picture.getDrawable() != null);

        assertEquals(1, ((ListView) pageOf(profile, FavoritesFragment.class)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) pageOf(profile, ContributionsFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void frenchInTheSettingsBringsAFrenchQuoteAndFrenchTags() throws Exception {
        ActivityController<MainActivity> controller = startSignedIn();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.settings_button);
        PrefsActivity settings = next(main, PrefsActivity.class);
        ListPreference language = (ListPreference) settings.findPreference(app.getString(R.string.settings_quote_language_key));
        assertEquals("en", language.getValue());
        language.setValue("fr");

        // The value is changed while main is in the background. Pausing and resuming main and then
        // running the services is the sequence after which the test expects a quote whose lang
        // field is fr.
        controller.pause().resume();
        runServices();
        waitFor("a French quote", () -> main.getRandomQuote().optString("lang").equals("fr"));
        assertEquals("amour", main.sendTags().getString(0));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling the main looper runs the page change, and anything it posts, before the tag list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tags = main.findViewById(R.id.listview_tag);
        assertEquals("amour", ((TagAdapter) tags.getAdapter()).getItem(0).getName());
    }

    @Test
    public void anUnknownTokenLeadsBackToTheSignInScreen() throws Exception {
        // The server never issued this token. Unlike an expired one, it is expected to clear the
        // token and restart MainActivity on the sign-in screen.
        prefs.edit().putString("token", "unknown").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices();
        waitFor("the restart", main::isFinishing);
        assertFalse(prefs.contains("token"));
        assertTrue(shown(next(main, MainActivity.class), R.id.auth_screen));
    }

    @Test
    public void anExpiredTokenLeadsEachScreenBackToMainActivity() throws Exception {
        MainActivity main = startSignedIn().get();
        Intent author = new Intent(app, AuthorActivity.class).putExtra("author", main.sendAuthors().get(0));
        // The session is restarted and signIn stores a fresh token, with a short sleep before any
        // request. The like below must then come back as an expired session and show the
        // session_expired toast.
        startApi(1);
        signIn(ADA, "lovelace");
        Thread.sleep(5);

        main.findViewById(R.id.icon_favorite).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it below.
        waitFor("the like's answer", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        android.app.Activity[] screens = {
            controllerOf(author, AuthorActivity.class).get(),
            controllerOf(new Intent(app, ProfileActivity.class), ProfileActivity.class).get(),
            controllerOf(new Intent(app, QuotesActivity.class).putExtra("TAG", "life"), QuotesActivity.class).get()};
        for (android.app.Activity screen : screens) {
            waitFor("the way back", () -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void otherErrorsGiveTheScreensToast() throws Exception {
        MainActivity main = startSignedIn().get();
        Intent author = new Intent(app, AuthorActivity.class).putExtra("author", main.sendAuthors().get(0));
        // Here the author and profile screens see an unknown token. Unlike MainActivity in the
        // unknown-token test, each is expected to show its own error toast rather than go back.
        prefs.edit().putString("token", "unknown").commit();
        controllerOf(author, AuthorActivity.class);
        waitFor("the toast", () -> "Error requesting Author's quotes".equals(ShadowToast.getTextOfLatestToast()));
        controllerOf(new Intent(app, ProfileActivity.class), ProfileActivity.class);
        waitFor("the toast", () -> "Error requesting your Data".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anErrorPageOrAnEmptyErrorCrashesNoScreen() throws Exception {
        MainActivity main = startSignedIn().get();
        Intent author = new Intent(app, AuthorActivity.class).putExtra("author", main.sendAuthors().get(0));
        // A 502 with an HTML body checks that every screen below copes with an answer that is not
        // JSON.
        answerEveryRequestWith(502, "<html><body>Bad Gateway</body></html>");
        main.findViewById(R.id.icon_favorite).performClick();
        controllerOf(new Intent(app, QuotesActivity.class).putExtra("TAG", "life"), QuotesActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        finishAsyncTasks();
        controllerOf(author, AuthorActivity.class);
        waitFor("the toast", () -> "Error requesting Author's quotes".equals(ShadowToast.getTextOfLatestToast()));

        answerEveryRequestWith(503, "{\"message\": \"Service Unavailable\"}");
        controllerOf(new Intent(app, ProfileActivity.class), ProfileActivity.class);
        waitFor("the toast", () -> "Error requesting your Data".equals(ShadowToast.getTextOfLatestToast()));
        answerEveryRequestWith(503, "");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The counter is taken before runServices so that every answer to the new activity's
        // requests is counted, and exactly four are awaited.
        AtomicInteger answers = countServiceAnswers();
        runServices();
        waitFor("an answer to each request", () -> answers.get() == 4);
        // After four failed answers, the new MainActivity must still show its splash screen.
        assertTrue(shown(again, R.id.splash_screen));
    }
}
