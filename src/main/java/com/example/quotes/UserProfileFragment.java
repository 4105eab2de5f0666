/*
 * Fills the profile screen from the User that ProfileActivity returns from sendUserData. It shows
 * the name, email, creation and last sign-in times, language, favorites and contributions counts,
 * and picture. The picture comes from ImageCacheManager, or a background task downloads it, sets
 * it and caches it. All views are found through the hosting activity once the fragment's view
 * exists, so the host must be ProfileActivity and its hierarchy must contain these ids.
 */
package com.example.quotes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.quotes.models.User;
import com.example.quotes.utils.ImageCacheManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserProfileFragment extends Fragment {
    private final String TAG = UserProfileFragment.class.getSimpleName();

    private TextView memberSince;
    private TextView lastSignInTime;
    private TextView userName;
    private TextView userEmail;
    private TextView userLanguage;
    private CircleImageView userPicture;

    private TextView favorites;
    private TextView contributions;
    private LinearLayout contributionsContainer;

    public UserProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ProfileActivity profileActivity = (ProfileActivity) getActivity();
        User user=profileActivity.sendUserData();

        // These views are looked up on the activity rather than on the view passed in, so a match
        // anywhere in the activity's hierarchy is used.
        userName = profileActivity.findViewById(R.id.user_name);
        userEmail = profileActivity.findViewById(R.id.user_email);
        memberSince = profileActivity.findViewById(R.id.member_since);
        lastSignInTime = profileActivity.findViewById(R.id.last_sign_in_time);
        userLanguage = profileActivity.findViewById(R.id.user_language);
        userPicture = profileActivity.findViewById(R.id.user_picture);

        favorites= profileActivity.findViewById(R.id.favorites);

        contributions = profileActivity.findViewById(R.id.contributions);
        contributionsContainer = profileActivity.findViewById(R.id.contributions_container);

        ImageCacheManager imageCacheManager = new ImageCacheManager(user);

        Bitmap bitmap = imageCacheManager.getBitmap(view.getContext());
        // A null from the cache means no picture has been stored yet, and the download fills the
        // view later.
        if(bitmap == null) {
            new DownloadImageFromInternet(userPicture, user).execute(user.getPicture());
        } else {
            userPicture.setImageBitmap(bitmap);
        }

        // Both times are treated as milliseconds since the epoch and formatted in the device's
        // default time zone. For example, 1000 prints 1970-01-01 00:00:01 in a UTC zone.
        Date creationDate = new Date(user.getCreationTime());
        SimpleDateFormat creationFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String creationFormatted = creationFormatter.format(creationDate);
        Date lastSignInDate = new Date(user.getLastSignInTime());
        SimpleDateFormat lastSignInFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastSignInFormatted = lastSignInFormatter.format(lastSignInDate);

        userName.setText(user.getUsername());
        userEmail.setText(user.getEmail());
        memberSince.setText(creationFormatted);
        lastSignInTime.setText(lastSignInFormatted);
        userLanguage.setText(getLanguage(user.getLocale()));

        // Both counts are list sizes.
        favorites.setText(String.valueOf(user.getFavs().size()));
        contributions.setText(String.valueOf(user.getContributions().size()));
    }

    /**
     * Maps a locale code to a language name: "fr" gives French, "en" gives English, and any other
     * code, such as "de", gives Spanish. abbr must be non-null because equals is called on it.
     */
    private String getLanguage(String abbr) {
        if(abbr.equals("fr")) {
            return "French";
        }
        else if(abbr.equals("en")) {
            return "English";
        }
        else {
            return "Spanish";
        }

    }

    /**
     * Uses the same download steps as AuthorAdapter's task but has no tag check. The result is
     * always set on the captured CircleImageView.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView userImage;
        User user;

        public DownloadImageFromInternet(ImageView userImage, User user) {
            this.userImage = userImage;
            this.user = user;
        }
        /**
         * Reads only the first URL and decodes it off the main thread. It returns null after
         * logging when opening or decoding fails, and the finally block closes the stream on both
         * paths.
         */
        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bimage = null;
            InputStream in = null;

            try {
                in = (InputStream) new URL(imageURL).getContent();
                bimage = BitmapFactory.decodeStream(in);
            } catch (Exception ex) {
                Log.e("Error Message", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }
            finally {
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
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the picture shown in the view.
            userImage.setImageBitmap(result);

            ImageCacheManager imageCacheManager = new ImageCacheManager(user);
            // Caches through the activity's context, whatever bitmap the download produced.
            imageCacheManager.putBitmap(getActivity(), result);

        }
    }
}
