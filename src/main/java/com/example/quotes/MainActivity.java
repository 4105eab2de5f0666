/*
 * Runs the app's main screen, which shows one of three views: a splash screen, a sign-in screen,
 * or a three-page pager, depending on whether a server token is stored and the network is
 * reachable. With both, onCreate starts DataService three times (authors, a random quote, tags)
 * and a local broadcast receiver collects the three results, building the pager only once all have
 * arrived. Without a token, Google or email/password Firebase sign-in fills a User, which
 * retrieveToken posts to the sign-in endpoint; the returned token and _id go into default shared
 * preferences, and restartActivity re-runs onCreate so the stored token takes effect. Public
 * accessors expose the loaded authors, tags and quote.
 */
package com.example.quotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.quotes.Adapters.ViewPagerAdapter;
import com.example.quotes.Services.DataService;
import com.example.quotes.models.Author;
import com.example.quotes.models.User;
import com.example.quotes.utils.NetworkHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between the lifecycle methods, the sign-in callbacks and the broadcast
 * receiver, all of which run on the main thread.
 */
public class MainActivity extends AppCompatActivity {

    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds the latest random quote, replaced by each parsed RandomMessagePayload or by
     * updateRandomQuote; it stays null until one arrives.
     */
    private JSONObject mQuoteObject;
    /**
     * Holds the tag list for the current language only, picked out of tags; it keeps its old value
     * when the language is not fr, en or es.
     */
    private JSONArray mTagsArray;
    /**
     * A fixed-size list view over the array received from the service.
     */
    private List<Author> mAuthors;


    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult uses to tell the Google sign-in result apart from other
     * results.
     */
    private static final int RC_SIGN_IN = 684;
    private FirebaseAuth mAuth;
    /**
     * Gets one marker per result (0 authors, 1 random quote, 2 tags); duplicates can occur because
     * the random quote is requested more than once, and only membership is ever checked.
     */
    private ArrayList<Integer> received;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Built up in stages by the sign-in callbacks, then serialized whole by Gson in retrieveToken
     * as the sign-in request body.
     */
    private User currentUser;
    private EditText email_field, password_field;
    private ProgressBar login_progress;
    private SharedPreferences sharedPrefs;
    /**
     * The whole tags object from the service, kept so onResume can pick a different language's
     * array without a new download.
     */
    private JSONObject tags;
    private String language;
    /**
     * Read once in onCreate; an empty string means no server sign-in, which chooses the sign-in
     * screen and hides the menu. It only changes through restartActivity re-reading preferences.
     */
    private String token;
    private ViewPager viewPager;
    private ConstraintLayout mSplashScreen, authScreen;
    /**
     * Volley queue used only for the sign-in POST; created in onCreate and stopped in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentUser = new User();

        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential, so dropping requestIdToken would break Google sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


        ProgressBar loading = findViewById(R.id.loading_progress);
        ImageView noInternet = findViewById(R.id.network_image);
        ImageView splashImage = findViewById(R.id.splash_image);

        TextView infoText = findViewById(R.id.info_text);
        TextView retryText = findViewById(R.id.retry_text);
        // Created before any sign-in button can be pressed, since retrieveToken adds to it.
        queue = Volley.newRequestQueue(this);
        email_field = findViewById(R.id.email_input_text);
        password_field = findViewById(R.id.password_input_text);
        Button login_btn = findViewById(R.id.login_btn);
        login_progress = findViewById(R.id.progressBar);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the Google flow; the result comes back through onActivityResult.
                signIn();
            }
        });

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        //initializing the receiving arraylist
        received = new ArrayList<>();

        //intializing shared preference
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        //initializing app language
        language = sharedPrefs.getString(
                getString(R.string.settings_quote_language_key),
                getString(R.string.settings_quote_language_default));

        // intializing token from sharedPref
        token =  sharedPrefs.getString("token", "");

        // intializing viewPager
        viewPager = findViewById(R.id.view_pager);
        //intializing PagerAdapter
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        //getting the authScreen layout id
        authScreen = findViewById(R.id.auth_screen);


        mSplashScreen = findViewById(R.id.splash_screen);



        // Both network values are taken once here; the speed is only shown in a toast.
        boolean networkOk = NetworkHelper.hasNetworkAccess(this);
        String networkSpeed = NetworkHelper.getTypeOfNetworkSpeed(this);

        // Three cases: network and token load the data; token without network shows the splash
        // screen with an offline message; no token shows the sign-in screen whatever the network
        // state.
        if(networkOk && !token.isEmpty()){

            Toast.makeText(this, "Network speed is: " + networkSpeed, Toast.LENGTH_LONG).show();

            //set the message to loading
            infoText.setText(getString(R.string.loading));
            //changing visibility
            loading.setVisibility(View.VISIBLE);
            splashImage.setVisibility(View.VISIBLE);

            // The three intents target the same service and differ only in their data URI.
            Intent authorsServiceIntent = new Intent(this, DataService.class);
            Intent randomServiceIntent = new Intent(this, DataService.class);
            Intent tagsServiceIntent = new Intent(this, DataService.class);

            authorsServiceIntent.setData(Uri.parse(getString(R.string.authors_api)));
            // The language preference is appended as a query, e.g. "en" gives the random API URL
            // followed by "?lang=en".
            randomServiceIntent.setData(Uri.parse(getString(R.string.random_api) +"?lang=" + language));
            tagsServiceIntent.setData(Uri.parse(getString(R.string.tags_api)));


            //Start the service
            startService(authorsServiceIntent);
            startService(randomServiceIntent);
            startService(tagsServiceIntent);

            // The receiver is registered only in this branch, so the pager can only be built when
            // a token exists.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(DataService.MESSAGE_SERVICE));
        }else if(!networkOk && !token.isEmpty()){
            // (true, false) shows the splash screen, which is then reused to show the offline
            // message and retry text.
            updateUI(true,false);
            //changing visibility
            retryText.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.no_internet));
            retryText.setText(getString(R.string.retry));
            Log.i(TAG, "onCreate: No network connection");
            Toast.makeText(this, "No network connection", Toast.LENGTH_SHORT).show();
        }else if(token.isEmpty()){
            // (false, false) shows the sign-in screen.
            updateUI(false,false);
        }



        // Reloads the email icon on each focus change, tints it accent when focused and light gray
        // otherwise, and sets it as the left drawable.
        email_field.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable myIcon = getResources().getDrawable( R.drawable.ic_email);
                if(hasFocus){
                    myIcon.setTint(getColor(R.color.colorAccent));
                }else{
                    myIcon.setTint(getColor(R.color.light_gray));
                }
                email_field.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
            }
        });


        // Same tinting as the email field, using the lock icon.
        password_field.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable myIcon = getResources().getDrawable( R.drawable.ic_lock);
                if(hasFocus){
                    myIcon.setTint(getColor(R.color.colorAccent));
                }else{
                    myIcon.setTint(getColor(R.color.light_gray));
                }
                password_field.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = email_field.getText().toString();
                String password = password_field.getText().toString();
                if(email.isEmpty() || !email.matches("^[a-zA-Z0-9_!#$%&'*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$")){
                    Toast.makeText(MainActivity.this, "Please type your Email address!", Toast.LENGTH_SHORT).show();
                }
                else if(password.isEmpty()){
                    Toast.makeText(MainActivity.this, "Please type your Password!", Toast.LENGTH_SHORT).show();
                }else{
                    // The progress bar is hidden again by every failure callback that catches an
                    // error, or by the sign-in response handler.
                    login_progress.setVisibility(View.VISIBLE);
                    signInWithEmailAndPassword(email, password);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if(currentUser != null && !token.isEmpty()){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the language because the settings screen may have changed it while this activity
     * was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //retrieve shared preference value for language
        language = sharedPrefs.getString(
                getString(R.string.settings_quote_language_key),
                getString(R.string.settings_quote_language_default));
        // Asks for a fresh random quote on every resume, including the first one right after
        // onCreate, so two quote results can arrive at launch.
        Intent randomServiceIntent = new Intent(this, DataService.class);

        randomServiceIntent.setData(Uri.parse(getString(R.string.random_api) +"?lang=" + language));

        startService(randomServiceIntent);


       // set current tags on update from settings
        if(language.contentEquals("fr") && tags != null){
            try {
                mTagsArray =  tags.getJSONArray("dbFr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(language.contentEquals("en") && tags != null){
            try {
                mTagsArray =  tags.getJSONArray("dbEn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(language.contentEquals("es") && tags != null){
            try {
                mTagsArray = tags.getJSONArray("dbEs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // unregister receiver
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mBroadcastReceiver);
        // The queue's dispatcher threads end with the screen.
        queue.stop();
    }

    /**
     * The menu is inflated only when a token was stored at creation time; returning false shows no
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!token.isEmpty()){
            getMenuInflater().inflate(R.menu.main_menu,menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.sign_out_button:
                // Signs out of Firebase and drops the stored token, then restarts so onCreate
                // reads an empty token and shows the sign-in screen.
                mAuth.signOut();
                SharedPreferences tokenPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                // apply updates the in-memory preferences at once, so the restarted activity
                // already reads the token as removed.
                tokenPrefs.edit().remove("token").apply();
                restartActivity();
                break;
            case R.id.profile_button:
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.settings_button:
                Intent settingsIntent = new Intent(this, PrefsActivity.class);
                startActivity(settingsIntent);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows progress before leaving for the Google sign-in UI; handleSignInResult hides it again
     * on failure.
     */
    private void signIn() {
        login_progress.setVisibility(View.VISIBLE);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled, which hides the
     * progress bar. On success, Firebase sign-in starts and the account's names, id, API key and
     * locale go onto currentUser, so they are in the User that retrieveToken later serializes.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "firebaseAuthWithGoogle: " + account.getId());

            firebaseAuthWithGoogle(account.getIdToken());
            currentUser.setLastname(account.getFamilyName());
            currentUser.setFirstname(account.getGivenName());
            currentUser.setId(account.getId());
            // The API key comes from the Firebase app options, not from the Google account.
            currentUser.setApiKey(mAuth.getApp().getOptions().getApiKey());
            currentUser.setLocale(mAuth.getLanguageCode());

        }  catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInWithGoogle:failed code=" + e.getStatusCode());
            login_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. On success the Firebase profile is
     * copied onto currentUser and retrieveToken posts it. The Google ID token itself, not a
     * Firebase token, is stored as idToken.
     */
    private void firebaseAuthWithGoogle(final String idToken) {

        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.d(TAG, "signInWithCredential:success " + user.getDisplayName());
                            currentUser.setUsername(user.getDisplayName());
                            currentUser.setEmail(user.getEmail());
                            currentUser.setVerified_email(user.isEmailVerified());
                            currentUser.setIdToken(idToken);
                            currentUser.setPhoneNumber(user.getPhoneNumber());
                            currentUser.setProviderId(user.getProviderId());
                            currentUser.setUid(user.getUid());
                            // A user without a photo gets a null picture rather than the string
                            // "null".
                            if(user.getPhotoUrl() != null){
                              currentUser.setPicture(user.getPhotoUrl().toString());
                            }else{
                                currentUser.setPicture(null);
                            }

                            // Metadata must be present; requireNonNull throws a
                            // NullPointerException otherwise, which the JSONException catch below
                            // does not handle.
                            currentUser.setCreatedAt(Objects.requireNonNull(user.getMetadata()).getCreationTimestamp());
                            currentUser.setLastLoginAt(user.getMetadata().getLastSignInTimestamp());

                            // retrieveToken throws JSONException only when building the request
                            // body; that failure hides the progress bar and shows a toast.
                            try {
                                retrieveToken(currentUser);

                            } catch (JSONException e) {
                                // If sign in fails, display a message to the user.
                                login_progress.setVisibility(View.GONE);
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, "signInWithGoogle Failure: Error comes from JSONException.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // If sign in fails, display a message to the user.
                            login_progress.setVisibility(View.GONE);
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(MainActivity.this, "signInWithCredential Failure: GoogleAuthProvider Exception.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // BroadcastReceiver to handle message from the service
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Each broadcast carries one result, named by its first extra key. An intent without
        // extras yields an empty key, which matches no branch.
        @Override
        public void onReceive(Context context, Intent intent) {
            // the key of the intent's own extra tells which result arrived: the service's static
            // MESSAGE_PAYLOAD may already name the next one
            String payload = intent.getExtras() == null ? "" : intent.getExtras().keySet().iterator().next();
            // Authors arrive as a parcelable array under this key.
            if(payload.contentEquals("MessagePayload")){
                //Gets the payload data
                 Author[] authors = (Author[]) intent.getParcelableArrayExtra(payload);

                if(authors != null){
                   mAuthors = Arrays.asList(authors);
                   // Marker 0 is added only when the array is present.
                   received.add(0); // on each payload reception we append and svce name to the received arrayList
                    Log.i(TAG, "onReceive: Authors received successfully");
                }

            } else if(payload.contentEquals("RandomMessagePayload")){
                // A missing string leaves the quote unchanged and adds no marker.
                if(intent.getStringExtra(payload) != null){
                    try {
                        mQuoteObject = new JSONObject(Objects.requireNonNull(intent.getStringExtra(payload)));
                        // Marker 1 is added only after the JSON parses, so a malformed quote never
                        // counts as received.
                        received.add(1); // on each payload reception we append and svce name to the received arrayList
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "onReceive: RandomQuote received successfully");
                }

            }else if(payload.contentEquals("TagMessagePayload")){
                //Gets the payload data
                try {
                    // The whole object is stored before the language array is picked, so onResume
                    // can reuse it.
                    tags = new JSONObject(Objects.requireNonNull(intent.getStringExtra(payload)));

                    if(language.contentEquals("fr") && tags != null){
                        try {
                            mTagsArray =  tags.getJSONArray("dbFr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(language.contentEquals("en") && tags != null){
                        try {
                            mTagsArray =  tags.getJSONArray("dbEn");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(language.contentEquals("es") && tags != null){
                        try {
                            mTagsArray = tags.getJSONArray("dbEs");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Marker 2 is added once the object parses, even when the inner lookup failed
                    // or the language matched none of the keys.
                    received.add(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "onReceive: QuoteTags received successfully");

            }else if(payload.contentEquals("INVALID_TOKEN")){
                // An invalid token shows a toast and restarts the activity; the stored token is
                // left as it is here.
                if(intent.getStringExtra("INVALID_TOKEN") != null){
                    Toast.makeText(getApplicationContext(), "INVALID_TOKEN", Toast.LENGTH_SHORT).show();
                    Log.i("INVALID_TOKEN", "downloadUrl: " + intent.getStringExtra("INVALID_TOKEN"));

                    restartActivity();

                    // Sets the service's static payload name back to "MessagePayload"; finish and
                    // startActivity return at once, so this line still runs.
                    DataService.MESSAGE_PAYLOAD = "MessagePayload";


                }
            }

            // Built once, when the authors, a random quote and the tags have each arrived: the
            // random quote is asked for twice, in onCreate and in onResume.
            if(received.containsAll(Arrays.asList(0, 1, 2)) && viewPager.getAdapter() == null){


                // The order of these calls is the page order: Quote first, then Tags, then
                // Authors.
                pagerAdapter.addFragment(new QuoteFragment(), "Quote");
                pagerAdapter.addFragment(new TagsFragment(), "Tags");
                pagerAdapter.addFragment(new AuthorsFragment(), "Authors");

                viewPager.setAdapter(pagerAdapter);

                // The token is always non-empty here, because the receiver is registered only when
                // a token exists. This gives (true, true): splash and sign-in screens hidden,
                // pager shown.
                updateUI(!token.isEmpty(),true);


            }
        }
    };

    /**
     * Returns null until the authors result has arrived.
     */
    public List<Author> sendAuthors() {
        return mAuthors;
    }

    /**
     * Returns null until tags arrive for fr, en or es.
     */
    public JSONArray sendTags() {
        return mTagsArray;
    }

    /**
     * Returns null until the first random quote has been parsed.
     */
    public JSONObject getRandomQuote() {
        return mQuoteObject;
    }
    /**
     * Replaces the quote that getRandomQuote returns; the next RandomMessagePayload overwrites it
     * again.
     */
    public void updateRandomQuote(JSONObject randomQuote) {
        this.mQuoteObject = randomQuote;
    }


    /**
     * Covers all four cases: (true, true) shows the pager; isAuth false shows the sign-in screen
     * whatever isLoaded is; (true, false) shows the splash screen.
     */
    private void updateUI(boolean isAuth, boolean isLoaded){

        if(isAuth && isLoaded){

            mSplashScreen.setVisibility(View.GONE);
            authScreen.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

        }else if((!isAuth && !isLoaded) || (!isAuth && isLoaded)){

            viewPager.setVisibility(View.GONE);
            mSplashScreen.setVisibility(View.GONE);
            authScreen.setVisibility(View.VISIBLE);

        }else if(isAuth && !isLoaded){
            authScreen.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            mSplashScreen.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On success, copies the Firebase profile onto currentUser, with id set to the Firebase uid
     * rather than a Google account id. It then asks for a Firebase ID token and passes the user to
     * retrieveToken.
     */
    private void signInWithEmailAndPassword(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            Toast.makeText(MainActivity.this, "Firebase Authentication Success.", Toast.LENGTH_SHORT).show();

                            currentUser.setLocale(mAuth.getLanguageCode());

                            currentUser.setUsername(user.getDisplayName());
                            currentUser.setEmail(user.getEmail());
                            currentUser.setVerified_email(user.isEmailVerified());

                            currentUser.setPhoneNumber(user.getPhoneNumber());
                            currentUser.setProviderId(user.getProviderId());
                            currentUser.setUid(user.getUid());
                            currentUser.setApiKey(mAuth.getApp().getOptions().getApiKey());
                            if(user.getPhotoUrl() != null){
                                currentUser.setPicture(user.getPhotoUrl().toString());
                            }else{
                                currentUser.setPicture(null);
                            }

                            currentUser.setCreatedAt(Objects.requireNonNull(user.getMetadata()).getCreationTimestamp());
                            currentUser.setLastLoginAt(user.getMetadata().getLastSignInTimestamp());
                            currentUser.setId(user.getUid());

                            // true forces a refreshed token instead of a cached one.
                            user.getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {

                                                try{

                                                    //Retrieve Firebase Identity token
                                                    String idToken = Objects.requireNonNull(task.getResult()).getToken();
                                                    // Here idToken is the Firebase token, unlike the
                                                    // Google path, which stores the Google token.
                                                    currentUser.setIdToken(idToken);
                                                     retrieveToken(currentUser);
                                                } catch (JSONException e) {
                                                    // If sign in fails, display a message to the user.
                                                    login_progress.setVisibility(View.GONE);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });


                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            login_progress.setVisibility(View.GONE);
                            Toast.makeText(MainActivity.this, "Firebase Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * Adds the typed password when the field is not empty, turns the User into JSON with Gson, and
     * re-parses it as a JSONObject for the Volley body. A parse failure throws JSONException to
     * the caller. The POST runs asynchronously.
     */
    private void retrieveToken(User user) throws JSONException {

        if(!password_field.getText().toString().isEmpty()){
            user.setPassword(password_field.getText().toString());
        }



        Gson gson = new Gson();
        String userString = gson.toJson(user, User.class);
        // The Gson output is re-parsed because JsonObjectRequest takes a JSONObject body.
        JSONObject userJSON = new JSONObject(userString);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getString(R.string.signin_api), userJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                 try {
                      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                      // If the response has no "token" or "_id", getString throws before apply
                      // runs, so nothing is stored. The success toast and restart still follow,
                      // and the restarted activity shows the sign-in screen again.
                      prefs.edit().putString("token", response.getString("token")).putString("_id", response.getString("_id")).apply();


                 } catch (final Throwable t) {
                      Log.e("My App", "Could not parse malformed JSON: \"" + t + "\"");
                 }
                 login_progress.setVisibility(View.GONE);
                 Toast.makeText(getApplicationContext(), "SoIRead: Sign in Success", Toast.LENGTH_LONG).show();
                 // Restarting makes onCreate read the new token and start the data services.
                 restartActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On server failure the Firebase session is also ended, so neither sign-in stays
                // in place.
                Toast.makeText(MainActivity.this, "SoIRead Server Authentication failed.", Toast.LENGTH_SHORT).show();
                mAuth.signOut();
                login_progress.setVisibility(View.GONE);
                Log.e("soiread", "Server Failed: " + error.getMessage());
                error.printStackTrace();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("origin", "com.example.quotes");
                return params;
            }
        };

        // Volley delivers the response and error callbacks on the main thread, so they can touch
        // views directly.
        queue.add(jsonObjectRequest);

    }

    /**
     * Relaunches with the same intent after finishing this instance; the new instance's onCreate
     * re-reads the token and language from preferences and starts with fresh fields.
     */
    private void restartActivity(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


}
