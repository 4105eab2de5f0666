/*
 * Shows the random quote that MainActivity holds and lets the user like it. onViewCreated reads
 * the quote JSON from the host and maps it to a QuoteUser with Gson. It fills the text, tags,
 * likers count, heart tint and author picture into views looked up through the host activity.
 * Tapping the heart sends an authorized PUT; the reply sets the heart and count from the server's
 * data and passes the updated quote JSON back to the activity. The author picture comes from
 * ImageCacheManager when cached, otherwise from a background download that is shown and then
 * cached.
 */
package com.example.quotes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.quotes.models.Author;
import com.example.quotes.models.ErrorResponse;
import com.example.quotes.models.QuoteUser;
import com.example.quotes.utils.ImageCacheManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteFragment extends Fragment {
    private final String TAG = "QuoteFragment";
    private TextView authorNameView;
    private TextView quoteTextView;
    private TextView quoteTagsView;
    private TextView likersCountView;
    private ImageView authorPictureView;
    private ImageView favoriteIcon;
    /**
     * Set by a cast in onViewCreated, so this fragment only works inside MainActivity; any other
     * host fails that cast with a ClassCastException.
     */
    private MainActivity activity;

    public QuoteFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        // A new queue is made for each created view, and likes from the heart go through it.
        final RequestQueue queue = Volley.newRequestQueue(activity);
        JSONObject quoteJson = activity.getRandomQuote();
        Gson gson = new Gson();

        // With no quote from the host, nothing is filled in and the heart gets no click listener.
        if (quoteJson != null) {

            final QuoteUser quote = gson.fromJson(quoteJson.toString(), QuoteUser.class);

            //FavoriteIcon
            favoriteIcon = getActivity().findViewById(R.id.icon_favorite);
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A JSONException here can only come from building the request body, so no
                        // request is queued and the heart stays as it was.
                        sendLike(queue, quote.get_id());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // The liked state is read from the raw JSON rather than from the QuoteUser model.
                // If the key is missing, the exception is printed and the heart keeps its layout
                // drawable.
                boolean userIsAliker = quoteJson.getBoolean("userIsLiker");
                Log.i(TAG, "onViewCreated: " + userIsAliker);
                updateFavoriteColor(userIsAliker);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Likers_Counter
            likersCountView = getActivity().findViewById(R.id.likers_count_view);
            // The count is the size of the likers list; for example, three liker ids show 3.
            likersCountView.setText(String.valueOf(quote.getLikers().size()));

            //Author Name
            authorNameView = getActivity().findViewById(R.id.random_author_name);
            authorNameView.setText(quote.getAuthor().getName());

            //Quote Text
            quoteTextView = getActivity().findViewById(R.id.random_quote_text);
            quoteTextView.setText(quote.getText());

            //Quote Tags
            quoteTagsView = getActivity().findViewById(R.id.random_tags);
            List<String> tags = quote.getTags();
            // Null tags leave the view's existing text untouched.
            if (tags != null) {
                quoteTagsView.setText(String.join(", ", tags));
            }

            //Author Picture
            authorPictureView = getActivity().findViewById(R.id.random_author_image);
            // The cache is keyed on the author. A null bitmap means a miss, so the picture URL is
            // then downloaded off the main thread.
            ImageCacheManager imageCache = new ImageCacheManager(quote.getAuthor());
            Bitmap bitmap = imageCache.getBitmap(getContext());
            if (bitmap == null) {
                new DownloadImageFromInternet(authorPictureView, quote.getAuthor()).execute(quote.getAuthor().getPicture());
            } else {
                authorPictureView.setImageBitmap(bitmap);
            }
        }
    }

    private void sendLike(RequestQueue queue, final String _id) throws JSONException {
        // The lenient org.json parser accepts the unquoted key and id, so an id such as abc123
        // gives a body with the single field like set to abc123.
        String like = "{ like : " + _id + "}";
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

                            // The reply carries the user as me and the quote as quote. The heart
                            // follows whether the user's favs contain this id after the request,
                            // so it shows the server's state rather than a local toggle.
                            String[] likers = gson.fromJson(quoteJSON.getJSONArray("likers").toString(), String[].class);
                            List<String> favs = Arrays.asList(gson.fromJson(userJSON.getJSONArray("favs").toString(), String[].class));

                            updateFavoriteColor(favs.contains(_id));
                            likersCountView.setText(String.valueOf(likers.length));
                            // userIsLiker is written under the same key that onViewCreated reads,
                            // so the JSON handed to the activity carries the new liked state.
                            quoteJSON.put("userIsLiker", favs.contains(_id));

                            activity.updateRandomQuote(quoteJSON);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String data = new String(networkResponse.data);
                            ErrorResponse errorResponse = ErrorResponse.fromBody(data);
                            // Only an expired session is acted on, with a toast and then a start
                            // of MainActivity; other errors are dropped.
                            if (errorResponse != null && "invalid_token".equals(errorResponse.getCode()) && errorResponse.getInner().getName().equals("TokenExpiredError")) {
                                Toast.makeText(getContext(), getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
                                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                                startActivity(mainActivityIntent);
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {

                // When no token is stored, the authorization header is sent empty.
                String token = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("token", "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("origin", "com.example.quotes");
                params.put("authorization", token);
                return params;
            }
        };

        queue.add(putRequest);

    }

    private void updateFavoriteColor(boolean isColored) {
        // Mutated, so that the tint does not carry over to the rows that show this heart untinted.
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_filled_favorite, null).mutate();
        // Liked hearts are tinted colorPrimaryDark and unliked ones very_light_gray, and the
        // tinted copy replaces whatever drawable the icon had.
        if (isColored) {
            Toast.makeText(activity, "UserIsALiker", Toast.LENGTH_SHORT).show();
            d.setTint(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            d.setTint(getResources().getColor(R.color.very_light_gray));
            Log.i(TAG, "UpdateFavoriteColor: " + isColored);
        }

        favoriteIcon.setImageDrawable(d);
    }

    /**
     * Downloads one picture on a background thread, then on the main thread shows it and stores it
     * under the author in the cache.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView authorImage;
        Author author;

        public DownloadImageFromInternet(ImageView imagePicture, Author user) {
            this.authorImage = imagePicture;
            this.author = user;
        }

        @Override
        protected Bitmap doInBackground(String... imageURL) {
            // Only the first URL passed to execute is used.
            String urlDisplay = imageURL[0];
            Bitmap bimage = null;
            InputStream in = null;
            try {
                in = (InputStream) new URL(urlDisplay).getContent();
                bimage = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                // Any failure, such as a bad URL or an unreadable stream, is logged and leaves
                // bimage null. decodeStream also returns null for data it cannot decode.
                Log.e("Error Message", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                // The stream is closed in every case, and a failing close is only printed.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return bimage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the view can be updated here.
            authorImage.setImageBitmap(result);
            ImageCacheManager imageCache = new ImageCacheManager(author);
            imageCache.putBitmap(getContext(), result);
        }
    }
}
