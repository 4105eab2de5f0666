/*
 * Performs one authenticated GET for each queued intent on the service's worker thread and reports
 * the outcome as an in-process broadcast. The intent's data URI is fetched through HttpHelper with
 * the stored token. The text of the URI decides how a successful body is packaged: authors bodies
 * are parsed into Author objects, and random or tags bodies are passed on as raw text. A failure
 * body is read as JSON for its code, and an invalid_token code clears the stored token. Receivers
 * listen for the MESSAGE_SERVICE action and read the extra under the key MESSAGE_PAYLOAD holds
 * after the request.
 */
package com.example.quotes.Services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.quotes.models.Author;
import com.example.quotes.models.ServerResponse;
import com.example.quotes.utils.HttpHelper;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends IntentService {

    private final String TAG = "DataService";

    /**
     * Action of every broadcast this service sends, whatever the result.
     */
    public static String MESSAGE_SERVICE = "MessageService";

    /**
     * Reassigned on each request to the key that request's extra is stored under, so it names only
     * the latest result's key.
     */
    public static String MESSAGE_PAYLOAD = "MessagePayload";

    private ServerResponse response;

    public DataService() {
        super("DataService");
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Callers must start the service with a data URI, because its text is used directly as the
        // request address.
        Uri mUri = intent.getData();
        final Intent messageIntent = new Intent(MESSAGE_SERVICE);
        String errorCode = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When no token is stored, this fallback text is sent as the authorization header.
        String token = prefs.getString("token", "defaultStringIfNothingFound");

        Log.i(TAG, "onHandleIntent: " + mUri.toString());
        // A request that throws must not leave the previous request's response to be read below.
        response = null;
        try {
            response = HttpHelper.downloadUrl(mUri.toString(), token);
            if (response != null) {
                if (response.getResponseType().equals("failure")) {
                    Log.i(TAG, "onHandleIntent: hasError " + response);
                    JSONObject object = new JSONObject(response.getStream());
                    // A failure body that is not JSON, or that has no code field, throws here.
                    // That leaves errorCode null, and the broadcast goes out without a payload.
                    errorCode = object.getString("code");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Branches are tested in order by substring, so a URI containing both authors and random
        // is handled as an author list.
        if (mUri.toString().contains("authors") && response != null
                && !response.getResponseType().equals("failure")) {
            Gson gson = new Gson();
            Author[] authors = gson.fromJson(response.getStream(), Author[].class);
            MESSAGE_PAYLOAD = "MessagePayload";
            messageIntent.putExtra(MESSAGE_PAYLOAD,  authors);
        } else if (mUri.toString().contains("random") && response != null
                && !response.getResponseType().equals("failure")) {
            MESSAGE_PAYLOAD = "RandomMessagePayload";
            messageIntent.putExtra(MESSAGE_PAYLOAD,  response.getStream());

        } else if (mUri.toString().contains("tags") && response != null
                && !response.getResponseType().equals("failure")) {
            MESSAGE_PAYLOAD = "TagMessagePayload";
            messageIntent.putExtra(MESSAGE_PAYLOAD,  response.getStream());

        } else if (errorCode != null) {
            // response is non-null here, since errorCode is only set after a non-null response.
            if (errorCode.equals("invalid_token") && response.getResponseType().equals("failure")) {
                PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .remove("token").apply();
                MESSAGE_PAYLOAD = "INVALID_TOKEN";
                messageIntent.putExtra(MESSAGE_PAYLOAD,  "INVALID_TOKEN");
            }
        }



        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Sent even when no branch matched, as a bare MESSAGE_SERVICE intent with no extra.
        localBroadcastManager.sendBroadcast(messageIntent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
