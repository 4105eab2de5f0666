/*
 * Shows the host AuthorActivity's quotes through QuoteAdapter and turns a row tap into a PUT on
 * the like endpoint, carrying the quote's id. The host, the adapter and a Volley queue are set up
 * once per created view and shared by every later tap and callback. A successful answer is parsed
 * with Gson and handed to AuthorActivity.swapQuotes at the tapped position. An error body
 * reporting an expired token shows a toast and opens MainActivity.
 */
package com.example.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.quotes.Adapters.QuoteAdapter;
import com.example.quotes.models.ErrorResponse;
import com.example.quotes.models.QuoteUser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the quotes of the host AuthorActivity. A tap likes the quote and puts the server's copy
 * in its place.
 */
public class QuotesFragment extends Fragment {
    /**
     * Kept as fields because the Volley callbacks run after onViewCreated has returned and still
     * need the host and the adapter.
     */
    private AuthorActivity activity;
    private QuoteAdapter adapter;

    public QuotesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (AuthorActivity) getActivity();
        // One queue per created view, shared by every like sent from this list.
        final RequestQueue queue = Volley.newRequestQueue(activity);
        adapter = new QuoteAdapter(activity, activity.sendQuotes());

        ListView listView = (ListView) view;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position travels into the callback so that the answer replaces the row
                    // that was tapped.
                    sendLike(queue, adapter.getItem(position).get_id(), position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a PUT to the like endpoint, as QuoteFragment does, and swaps in the quote it answers.
     */
    private void sendLike(RequestQueue queue, String _id, final int position) throws JSONException {
        // org.json's lenient parser accepts the unquoted key and value; text it cannot parse
        // throws the JSONException that the tap listener catches and prints.
        JSONObject likeJSON = new JSONObject("{ like : " + _id + "}");
        JsonObjectRequest putRequest = new JsonObjectRequest(
                Request.Method.PUT,
                getResources().getString(R.string.like_api),
                likeJSON,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the answer's quote object is read; if it is missing,
                            // JSONException is printed and the list stays unchanged.
                            JSONObject quoteJSON = response.getJSONObject("quote");
                            QuoteUser favoredQuote = new Gson().fromJson(quoteJSON.toString(), QuoteUser.class);
                            activity.swapQuotes(favoredQuote, position);
                            // The adapter was built on the list from sendQuotes, which swapQuotes
                            // alters, and it learns of the change only through this call.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // A failure with no HTTP answer, such as a timeout, has no networkResponse
                        // and is ignored.
                        if (networkResponse != null && networkResponse.data != null) {
                            ErrorResponse errorResponse = ErrorResponse.fromBody(new String(networkResponse.data));
                            // Only an invalid_token code whose inner name is TokenExpiredError
                            // leads back to MainActivity; any other error body, or one that
                            // fromBody cannot parse, is dropped without a message.
                            if (errorResponse != null && "invalid_token".equals(errorResponse.getCode()) && errorResponse.getInner().getName().equals("TokenExpiredError")) {
                                Toast.makeText(getContext(), getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getContext(), MainActivity.class));
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read each time headers are built, so a token stored after this
                // fragment opened is still used; with none stored, an empty authorization value
                // goes out.
                String token = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("token", "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("origin", "com.example.quotes");
                params.put("authorization", token);
                return params;
            }
        };

        queue.add(putRequest);
    }
}
