/*
 * Loads the signed-in user's profile from the me endpoint and shows it in a three-page pager.
 * onCreate shows the loading splash and queues one authorized GET. The reply is parsed with Gson
 * into a User, and its favorites and contributions are kept in fields. Then the pager gets its
 * Favorites, Profile and Contributions pages and replaces the splash. The three public getters
 * hand out those fields and return null until that parse has succeeded, and an expired-token error
 * sends the user back to MainActivity.
 */
package com.example.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.example.quotes.Adapters.ViewPagerAdapterProfile;
import com.example.quotes.models.ErrorResponse;
import com.example.quotes.models.Quote;
import com.example.quotes.models.QuoteUser;
import com.example.quotes.models.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity{

    /**
     * Set only by a successful parse in the response listener, and read through sendUserData.
     */
    private User user;
    private List<QuoteUser> favoriteQuotes;
    private List<Quote> contributions;
    private ConstraintLayout splashScreen;
    /**
     * Kept as a field rather than a local so that onDestroy can stop it.
     */
    private RequestQueue queue;
    private static final String TAG = "ProfileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        TextView loadingInfo = findViewById(R.id.info_text);
        splashScreen = findViewById(R.id.splash_screen);
        ViewPager viewpager = findViewById(R.id.view_pager_profile);
        final ViewPagerAdapterProfile pagerAdapter = new ViewPagerAdapterProfile(getSupportFragmentManager());

        loadingInfo.setText(getString(R.string.loading));
        splashScreen.setVisibility(View.VISIBLE);


        queue = Volley.newRequestQueue(this);
        List<QuoteUser> listOfQuotes = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getString(R.string.me_api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any failure here is caught, logged and shown as the error toast,
                        // including Gson returning null for an empty body. The pager then never
                        // gets an adapter.
                        try {
                            Gson gson = new Gson();
                            user = gson.fromJson(response, User.class);
                            favoriteQuotes = user.getFavs();
                            contributions = user.getContributions();
                            // Pages are added before setAdapter so the pager sees all three on its
                            // first count. Their order fixes the indexes: 0 Favorites, 1 Profile,
                            // 2 Contributions.
                            pagerAdapter.addFragment(new FavoritesFragment(), "Favorites");
                            pagerAdapter.addFragment(new UserProfileFragment(), "Profile");
                            pagerAdapter.addFragment(new ContributionsFragment(), "Contributions");

                            viewpager.setAdapter(pagerAdapter);
                            // Index 1 opens the pager on the middle Profile page, with Favorites
                            // before it and Contributions after it.
                            viewpager.setCurrentItem(1);

                            splashScreen.setVisibility(View.GONE);
                            viewpager.setVisibility(View.VISIBLE);


                        } catch (Throwable t) {
                            Log.e("Profile Request", "Could not parse malformed JSON: \"" + t + "\"");
                            Toast.makeText(ProfileActivity.this, "Error requesting your Data", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Only errors that came with a response body are examined; any other error ends
                // here with no toast.
                if (networkResponse != null && networkResponse.data != null) {
                    String data = new String(networkResponse.data);
                    ErrorResponse errorResponse = ErrorResponse.fromBody(data);
                    // Only a body that parses to code invalid_token with an inner
                    // TokenExpiredError counts as an expired session. The null check on
                    // errorResponse runs first, so the rest is not evaluated when the body does
                    // not parse.
                    if (errorResponse != null && "invalid_token".equals(errorResponse.getCode()) && errorResponse.getInner().getName().equals("TokenExpiredError")) {
                        Intent mainActivityIntent = new Intent(ProfileActivity.this, MainActivity.class);
                        startActivity(mainActivityIntent);
                    } else {
                        Toast.makeText(ProfileActivity.this, "Error requesting your Data", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The token is read from default shared preferences on each send; when none is
                // stored, the header carries the literal NothingFound.
                String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("token", "NothingFound");
                Map<String, String> params = new HashMap<String, String>();
                params.put("origin", "com.example.quotes");
                params.put("authorization", token);
                return params;
            }
        };

        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's dispatcher threads end with the screen.
        queue.stop();
    }


    /**
     * Returns null before the profile reply has been parsed, and also after a failed parse.
     */
    public User sendUserData() {
        return user;
    }

    public List<QuoteUser> sendFavoriteQuotes() {
        return favoriteQuotes;
    }

    public List<Quote> sendContributedQuotes() {
        return contributions;
    }
}
