/*
 * Shows one author and that author's quotes in two tabs. The author comes from the launching
 * intent, and a Volley GET then fetches the quotes with the stored token in the headers. The
 * response is parsed into a list that the tabs read through sendQuotes and change through
 * swapQuotes. An expired token sends the user back to MainActivity, and the menu opens settings,
 * the profile or signs out.
 */
package com.example.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.quotes.Adapters.AuthorViewPagerAdapter;
import com.example.quotes.models.Author;
import com.example.quotes.models.ErrorResponse;
import com.example.quotes.models.QuoteUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AuthorActivity  extends AppCompatActivity {

    /**
     * Log tag used when the quotes response cannot be parsed.
     */
    private final String TAG = AuthorActivity.class.getSimpleName();
    /**
     * Read from the "author" intent extra, which the launching intent must carry, because getName
     * is called on it right away.
     */
    private Author author;
    private AuthorViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ConstraintLayout splashScreen;
    /**
     * Stays null until the quotes response has been parsed, so sendQuotes returns null before
     * that.
     */
    private ArrayList<QuoteUser> quotes;
    private FirebaseAuth mAuth;
    private RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_author);

        mAuth = FirebaseAuth.getInstance();

        TextView loadingInfo = findViewById(R.id.info_text);
        splashScreen = findViewById(R.id.splash_screen);
        viewPager = findViewById(R.id.author_view_pager);
        pagerAdapter = new AuthorViewPagerAdapter(getSupportFragmentManager());

        loadingInfo.setText(getString(R.string.loading));
        // The splash stays over the screen until parsing succeeds and the pager replaces it; on
        // any error it stays visible.
        splashScreen.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        author = intent.getParcelableExtra("author");
        setTitle(author.getName());


        // Fetches the quotes of this author, then shows the author and quotes tabs.
        queue = Volley.newRequestQueue(this);

        // The URL is the configured base followed by the author id, so an id of 7 requests
        // "<base>/7".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.random_api) + "/" + author.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //try to parse the JSON array that we received as a string
                        try {
                            // Throws if the body is not a JSON array, which the catch below turns
                            // into the error toast.
                            JSONArray quotesListJSON = new JSONArray(response);

                            // An empty array only shows a toast; the tabs below are still built,
                            // with an empty quote list.
                            if(quotesListJSON.length() == 0) {
                                Toast.makeText(
                                        AuthorActivity.this,
                                        "No quotes found with the specified Tag",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                            Gson gson = new Gson();
                            // Gson maps each array element to a QuoteUser. The copy into an
                            // ArrayList makes the list resizable, which swapQuotes needs, since
                            // Arrays.asList alone is fixed-size.
                            quotes = new ArrayList<>(
                                    Arrays.asList(
                                            gson.fromJson(
                                                    quotesListJSON.toString(),
                                                    QuoteUser[].class)
                                    )
                            );

                            // The fragments are added only after quotes is set, so a tab that asks
                            // for them gets the list.
                            pagerAdapter.addFragment(
                                    new AuthorFragment(), "Author");
                            pagerAdapter.addFragment(
                                    new QuotesFragment(), "Quotes");
                            // The adapter is set after both fragments are added, so the pager
                            // starts with both tabs.
                            viewPager.setAdapter(pagerAdapter);

                            splashScreen.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        catch (Throwable t) {
                            // Any failure while parsing or building the tabs ends up here, is
                            // logged and shown as the error toast.
                            Log.e(TAG, "Could not parse malformed JSON: \"" + t + "\"");
                            Toast.makeText(AuthorActivity.this, "Error requesting Author's quotes", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse networkResponse = error.networkResponse;
                        // A failure with no response body, such as a lost connection, shows
                        // nothing.
                        if(networkResponse != null && networkResponse.data != null){
                            String errorString = new String(networkResponse.data);
                            ErrorResponse errorResponse = ErrorResponse.fromBody(errorString);

                            // Only an "invalid_token" code whose inner name is "TokenExpiredError"
                            // goes back to MainActivity; any other error body shows a toast.
                            if (errorResponse != null && "invalid_token".equals(errorResponse.getCode())
                                    && errorResponse.getInner().getName().equals("TokenExpiredError")) {
                                Intent mainActivityIntent = new Intent(AuthorActivity.this, MainActivity.class);
                                startActivity(mainActivityIntent);
                            }
                            else {
                                Toast.makeText(
                                        AuthorActivity.this,
                                        "Error requesting Author's quotes",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent, so the current stored token is read.
                // If none is stored, the literal default string is sent as the authorization
                // value.
                String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                        getString("token", "NothingFound");

                Map<String, String> params = new HashMap<>();
                params.put("origin", "com.example.quotes");
                params.put("authorization", token);

                return params;
            }
        };
        // The request runs on Volley's threads, and both listeners are called back on the main
        // thread.
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's dispatcher threads end with the screen.
        queue.stop();
    }

    // Returns the fetched quotes.
    public ArrayList<QuoteUser> sendQuotes() {
        return this.quotes;
    }

    /**
     * Replaces the quote at position and returns the same list, so [a, b, c] with position 1
     * becomes [a, favoredQuote, c]. The position must be in 0..size-1, and the list must already
     * be loaded.
     */
    public ArrayList<QuoteUser> swapQuotes(QuoteUser favoredQuote, int position) {
        quotes.remove(position);
        quotes.add(position, favoredQuote);

        return this.quotes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings_button:
                Intent settingsIntent = new Intent(getApplicationContext(), PrefsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.profile_button:
                Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                startActivity(profileIntent);
                break;
            // Signs out of Firebase and drops the stored token, so later requests fall back to the
            // default token value.
            case R.id.sign_out_button:
                mAuth.signOut();
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove("token").apply();
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
                break;
        }
        // Every item, handled or not, also goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
