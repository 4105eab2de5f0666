/*
 * Checks the signed-out start, sign-in by email and by Google, and sign-out from each screen's
 * menu, with the token in prefs as the shared mark of being signed in. Email sign-in goes through
 * the form's fields and button. Google sign-in catches the activity started for result and answers
 * it with an intent holding a GoogleSignInAccount that is rebuilt from a Parcel. Its id token
 * carries the account's claims. The server side is checked through the stored token and _id, the
 * refusal toast, and a direct request to the me endpoint.
 */
package com.example.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start signed out, sign in by email or Google, sign out. */
public class SignInTest extends AppTestCase {

    /**
     * No token is set beforehand, so setup gives the signed-out start that the first test checks.
     */
    private MainActivity startSignedOut() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Of the three main areas (auth, splash and pager), only the sign-in screen may be shown.
     */
    private void assertSignInScreen(MainActivity activity) {
        assertTrue(shown(activity, R.id.auth_screen));
        assertFalse(shown(activity, R.id.splash_screen));
        assertFalse(shown(activity, R.id.view_pager));
    }

    @Test
    public void withNoTokenTheSignInScreenShows() {
        assertSignInScreen(startSignedOut());
    }

    @Test
    public void emailSignInChecksTheInputThenStoresTheToken() throws Exception {
        MainActivity activity = startSignedOut();
        EditText email = activity.findViewById(R.id.email_input_text);
        EditText password = activity.findViewById(R.id.password_input_text);
        View login = activity.findViewById(R.id.login_btn);

        // A malformed address with a password filled in isolates the email check.
        email.setText("not an email");
        password.setText("secret");
        login.performClick();
        assertEquals("Please type your Email address!", ShadowToast.getTextOfLatestToast());
        // A valid address with an empty password isolates the password check.
        email.setText("grace@example.com");
        password.setText("");
        login.performClick();
        assertEquals("Please type your Password!", ShadowToast.getTextOfLatestToast());
        // Neither refused click may show the progress bar.
        assertFalse(shown(activity, R.id.progressBar));

        password.setText("secret");
        login.performClick();
        assertTrue(shown(activity, R.id.progressBar));
        waitFor("the token", () -> prefs.contains("token"));
        // QuotesApi.signIn names a new user u followed by its user count plus one; for example,
        // with two users held, the new one is u3.
        assertTrue(prefs.getString("_id", "").startsWith("u"));
        // A successful sign-in finishes this activity and starts a new MainActivity, which opens
        // on its splash screen.
        assertTrue(activity.isFinishing());
        assertTrue(next(activity, MainActivity.class).findViewById(R.id.splash_screen).isShown());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheServer() throws Exception {
        MainActivity activity = startSignedOut();
        ((EditText) activity.findViewById(R.id.email_input_text)).setText(ADA);
        ((EditText) activity.findViewById(R.id.password_input_text)).setText("wrong");
        activity.findViewById(R.id.login_btn).performClick();
        waitFor("the refusal", () -> !shown(activity, R.id.progressBar));
        // Only the ending is fixed, so the toast may carry a prefix before the server's message.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Server Authentication failed."));
        assertFalse(prefs.contains("token"));
    }

    /**
     * The click goes to child 0, the view inside SignInButton that takes it.
     */
    private ShadowActivity.IntentForResult clickGoogleButton(MainActivity activity) {
        ((SignInButton) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result is routed back by this request code, so receiveResult must answer exactly
        // this started intent.
        assertEquals(684, started.requestCode);
        assertTrue(shown(activity, R.id.progressBar));
        return started;
    }

    @Test
    public void googleSignInTradesTheAccountForAToken() throws Exception {
        MainActivity activity = startSignedOut();
        ShadowActivity.IntentForResult started = clickGoogleButton(activity);
        // The two extras give an account and a success Status, so the intent reads as a finished
        // picker result.
        Intent picked = new Intent()
                .putExtra("googleSignInAccount", account("g-42", "grace@example.com", "Grace", "Hopper"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        waitFor("the token", () -> prefs.contains("token"));
        assertTrue(activity.isFinishing());
        // The stored token goes raw into the authorization header, as QuotesApi.caller looks
        // sessions up by that exact value. The reply shows what the server recorded for Grace.
        HttpURLConnection me = (HttpURLConnection) new URL(app.getString(R.string.me_api)).openConnection();
        me.setRequestProperty("authorization", prefs.getString("token", ""));
        JSONObject user = new JSONObject(new String(me.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("Grace", user.getString("firstname"));
        assertEquals("Hopper", user.getString("lastname"));
    }

    @Test
    public void aCancelledGoogleSignInHidesTheProgressBar() {
        MainActivity activity = startSignedOut();
        ShadowActivity.IntentForResult started = clickGoogleButton(activity);
        Intent cancelled = new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, cancelled);
        assertFalse(shown(activity, R.id.progressBar));
        assertFalse(prefs.contains("token"));
    }

    @Test
    public void signOutFromEachMenuLeadsToTheSignInScreen() throws Exception {
        Intent author = new Intent(app, AuthorActivity.class).putExtra("author", startSignedIn().get().sendAuthors().get(0));
        Activity[] screens = {
            Robolectric.buildActivity(MainActivity.class).setup().get(),
            controllerOf(new Intent(app, QuotesActivity.class).putExtra("TAG", "life"), QuotesActivity.class).get(),
            controllerOf(author, AuthorActivity.class).get()};
        for (Activity screen : screens) {
            // Each pass signs in again, because the previous pass signed out and removed the
            // token.
            signIn(ADA, "lovelace");
            shadowOf(screen).clickMenuItem(R.id.sign_out_button);
            assertFalse(prefs.contains("token"));
            assertSignInScreen(next(screen, MainActivity.class));
        }
    }

    /** The account that the account picker hands back, with a Google id token (a JWT) for it. */
    private static GoogleSignInAccount account(String id, String email, String given, String family) throws Exception {
        // FirebaseAuth.signInWithCredential reads the fields sub, email and name. With no picture
        // claim, the user gets a null photo URL.
        String claims = new JSONObject().put("sub", id).put("email", email).put("name", given + " " + family).toString();
        // Only the middle part is read. It is URL-safe Base64 with no padding or line breaks, the
        // flags signInWithCredential decodes with.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        Parcel p = Parcel.obtain();
        try {
            // beginObjectHeader returns the position where finishObjectHeader later writes the
            // object's length.
            int h = SafeParcelWriter.beginObjectHeader(p);
            SafeParcelWriter.writeInt(p, 1, 3);
            SafeParcelWriter.writeString(p, 2, id, false);
            SafeParcelWriter.writeString(p, 3, idToken, false);
            SafeParcelWriter.writeString(p, 4, email, false);
            SafeParcelWriter.writeString(p, 5, given + " " + family, false);
            // The expiry is set one hour after now, in epoch seconds.
            SafeParcelWriter.writeLong(p, 8, System.currentTimeMillis() / 1000 + 3600);
            SafeParcelWriter.writeString(p, 9, id, false);
            SafeParcelWriter.writeTypedList(p, 10, new ArrayList<Scope>(), false);
            SafeParcelWriter.writeString(p, 11, given, false);
            SafeParcelWriter.writeString(p, 12, family, false);
            SafeParcelWriter.finishObjectHeader(p, h);
            // The read must start at position 0, not at the end of the written data.
            p.setDataPosition(0);
            return GoogleSignInAccount.CREATOR.createFromParcel(p);
        } finally {
            // The Parcel is recycled even when writing or reading throws.
            p.recycle();
        }
    }
}
