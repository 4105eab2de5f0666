/*
 * Loads every quote for one tag and lists them in a RecyclerView, with left swipes sending likes.
 * onCreate shows a splash and queues an authorized GET to the tags endpoint with the tag appended.
 * On a parsed reply it builds the adapter over listOfQuotes and only then attaches the swipe
 * handler. listOfQuotes is shared by the adapter, onSwiped and the like listeners, which all
 * remove or insert items in it and notify the adapter of the same index. The options menu opens
 * the profile or settings screen, or signs out by clearing Firebase auth and the stored token.
 */
package com.example.quotes;

import android.content.Intent;
import android.graphics.Canvas;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.quotes.Adapters.RecyclerAdapter;
import com.example.quotes.Interfaces.RecyclerViewClickInterface;
import com.example.quotes.models.ErrorResponse;
import com.example.quotes.models.QuoteUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the quotes for the tag passed in the "TAG" extra. Swiping an item left likes it. The item
 * is removed at once and put back at the same position (or the end of a shorter list) when the
 * request answers: as the server's updated quote on success, or as it was on error.
 */
public class QuotesActivity extends AppCompatActivity {

    private final String TAG = QuotesActivity.class.getSimpleName();

    //Firebase auth object
    private FirebaseAuth mAuth;

    private RecyclerAdapter recyclerAdapter;
    /**
     * The adapter's backing list. It is null until the tag request succeeds, and it is changed in
     * place so the adapter's notify calls match it.
     */
    private ArrayList<QuoteUser> listOfQuotes;
    private RecyclerView recyclerView;
    private ConstraintLayout splashScreen;
    /**
     * Kept so that onDestroy can stop it and sendLike can queue on it.
     */
    private RequestQueue queue;
    private RecyclerViewClickInterface recyclerViewClickInterface;

    /**
     * No drag directions and only the left swipe direction are enabled.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses every move; with no drag flags, none is started anyway.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            // The position comes from the adapter, so it matches listOfQuotes at the moment of the
            // swipe.
            final int position = viewHolder.getAdapterPosition();
            QuoteUser quote = listOfQuotes.get(position);

            if (direction == ItemTouchHelper.LEFT) {
                try {
                    // The row leaves at once, before any reply; sendLike's listeners are in charge
                    // of putting it back.
                    listOfQuotes.remove(position);
                    recyclerAdapter.notifyItemRemoved(position);
                    // Volley delivers responses later on the main thread, after the removal above.
                    // Their re-insert therefore restores the list size.
                    sendLike(recyclerAdapter, quote, position);
                } catch (JSONException e) {
                    // No request was queued when the body could not be built, so the quote goes
                    // straight back to where it was.
                    listOfQuotes.add(position, quote);
                    recyclerAdapter.notifyItemInserted(position);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The decorator paints the colored background and heart icon behind the row for a left
            // swipe; super.onChildDraw then moves the row itself by dX.
            new RecyclerViewSwipeDecorator.Builder(getApplicationContext(), c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addSwipeLeftBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .addSwipeLeftActionIcon(R.drawable.ic_filled_favorite)
                    .addSwipeRightBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red))
                    .addSwipeRightActionIcon(R.drawable.ic_delete)
                    .setActionIconTint(ContextCompat.getColor(recyclerView.getContext(), android.R.color.white))
                    .create()
                    .decorate();

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);
        //Initialize FirebaseAuth
        mAuth = FirebaseAuth.getInstance();
        // The tag extra is used both as the screen title and as the last path segment of the
        // request URL.
        String tag = getIntent().getStringExtra("TAG");
        setTitle(tag);
        TextView loadingInfo = findViewById(R.id.info_text);
        splashScreen = findViewById(R.id.splash_screen);
        recyclerView = findViewById(R.id.recyclerView);

        loadingInfo.setText(getString(R.string.loading));
        splashScreen.setVisibility(View.VISIBLE);

        queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getString(R.string.tags_api) + "/" + tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray quotesListJSON = new JSONArray(response);
                            // After the toast, an empty array still builds an empty list and
                            // adapter.
                            if (quotesListJSON.length() == 0) {
                                Toast.makeText(QuotesActivity.this, "No quotes found with the specified Tag", Toast.LENGTH_SHORT).show();
                            }
                            Gson gson = new Gson();
                            // Gson maps the array to QuoteUser[], which is copied into an
                            // ArrayList because Arrays.asList is fixed-size and swipes remove and
                            // insert items.
                            listOfQuotes = new ArrayList<>(Arrays.asList(gson.fromJson(quotesListJSON.toString(), QuoteUser[].class)));

                            recyclerAdapter = new RecyclerAdapter(listOfQuotes, recyclerViewClickInterface);
                            recyclerView.setAdapter(recyclerAdapter);
                            splashScreen.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            //attaches to recyclerView
                            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
                            itemTouchHelper.attachToRecyclerView(recyclerView);

                        } catch (Throwable t) {
                            // Parse failures are only logged.
                            Log.e(TAG, "Could not parse malformed JSON: \"" + t + "\"");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String data = new String(networkResponse.data);
                    ErrorResponse errorResponse = ErrorResponse.fromBody(data);
                    // Only an expired session sends the user back to MainActivity; other errors
                    // get no message.
                    if (errorResponse != null && "invalid_token".equals(errorResponse.getCode()) && errorResponse.getInner().getName().equals("TokenExpiredError")) {
                        Intent mainActivityIntent = new Intent(QuotesActivity.this, MainActivity.class);
                        startActivity(mainActivityIntent);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // When no token is stored, the header carries the literal NothingFound.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menu Options
        Intent settingsIntent;
        // Each case starts its screen on top of this one, and the call then goes on to super,
        // whose result is returned.
        switch (item.getItemId()) {
            case R.id.profile_button:
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                startActivity(profileIntent);
                break;

            case R.id.settings_button:
                settingsIntent = new Intent(this, PrefsActivity.class);
                startActivity(settingsIntent);
                break;

            // Signs out of Firebase and deletes the stored token before returning to MainActivity,
            // so later requests fall back to their header defaults.
            case R.id.sign_out_button:
                mAuth.signOut();
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove("token").apply();
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Likes the swiped quote. The caller has already removed it from listOfQuotes at position.
     * Both listeners put an item back at that same position, or at the end of a list that later
     * swipes have shortened below it.
     */
    private void sendLike(final RecyclerAdapter recyclerAdapter, final QuoteUser favorite, final int position) throws JSONException {
        // org.json reads the unquoted key and id leniently, so the body becomes a one-field object
        // whose like field holds the quote's id.
        String like = "{ like : " + favorite.get_id() + "}";
        JSONObject likeJSON = new JSONObject(like);
        JsonObjectRequest putRequest = new JsonObjectRequest(
                Request.Method.PUT,
                getResources().getString(R.string.like_api),
                likeJSON,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject userJSON = response.getJSONObject("me");
                            JSONObject quoteJSON = response.getJSONObject("quote");
                            // The quote from the reply stands in for the swiped one, so the row
                            // shows the server's likers.
                            QuoteUser favoredQuote = gson.fromJson(quoteJSON.toString(), QuoteUser.class);

                            // Puts the server's copy of the quote at the old position, in place of
                            // the swiped item, or at the end if later swipes have shortened the
                            // list below it.
                            int at = Math.min(position, listOfQuotes.size());
                            // Example: in A B C D E, swiping E at 4 leaves four items, and then
                            // swiping D at 3 leaves three. If E's reply arrives first, at is
                            // min(4, 3) = 3 and E goes back at the end.
                            listOfQuotes.add(at, favoredQuote);
                            recyclerAdapter.notifyItemInserted(at);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // The original quote is restored before the body is inspected, so it
                        // returns on every error, including one without a response.
                        int at = Math.min(position, listOfQuotes.size());
                        listOfQuotes.add(at, favorite);
                        recyclerAdapter.notifyItemInserted(at);
                        if (networkResponse != null && networkResponse.data != null) {
                            String data = new String(networkResponse.data);
                            ErrorResponse errorResponse = ErrorResponse.fromBody(data);
                            // The raw error body is logged whatever its content.
                            Log.e(TAG, data);
                            if (errorResponse != null && "invalid_token".equals(errorResponse.getCode()) && errorResponse.getInner().getName().equals("TokenExpiredError")) {
                                // An expired session also shows a toast before MainActivity is
                                // started.
                                Toast.makeText(QuotesActivity.this, getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
                                Intent mainActivityIntent = new Intent(QuotesActivity.this, MainActivity.class);
                                startActivity(mainActivityIntent);
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {

                // Unlike the list request, this one sends an empty header when no token is stored.
                String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("token", "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("origin", "com.example.quotes");
                params.put("authorization", token);
                return params;
            }
        };

        // The like goes on the activity's queue, so it stops with the others when onDestroy stops
        // that queue.
        queue.add(putRequest);
    }

}
