/*
 * Fills each row of an author list with the author's name, the text from getPob and a picture. The
 * picture comes from ImageCacheManager when it holds one. Otherwise a background task fetches it
 * from the author's picture URL, shows it only if the row still belongs to that author, and stores
 * it in the cache so later binds of that author skip the download. The bind and the task share one
 * piece of state, the author object set as the ImageView's tag.
 */
package com.example.quotes.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.quotes.R;
import com.example.quotes.models.Author;
import com.example.quotes.utils.ImageCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AuthorAdapter extends ArrayAdapter<Author> {

    private static final String LOG_TAG = AuthorAdapter.class.getSimpleName();

    /**
     * The layout resource is 0 because getView inflates list_item_authors itself rather than using
     * the base adapter's default view.
     */
    public AuthorAdapter(Activity context, List<Author> authors) {
        super(context, 0, authors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row scrolled out of view comes back as convertView, and a new row is inflated only
        // when none is offered. Every field below is then overwritten, so no text from an earlier
        // author remains.
        View listItemView = convertView;

        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_authors, parent, false);
        }

        Author currentAuthor = getItem(position);

        TextView tvName = listItemView.findViewById(R.id.author_name);
        tvName.setText(currentAuthor.getName());

        TextView tvPOB = listItemView.findViewById(R.id.author_info);
        tvPOB.setText(currentAuthor.getPob());

        ImageView authorImage = listItemView.findViewById(R.id.author_image);
        // Marks whose picture the row now shows, so that a download for its former author stays out.
        authorImage.setTag(currentAuthor);

        // The cache manager is built around the current author, and a miss returns null.
        ImageCacheManager imageCacheManager = new ImageCacheManager(currentAuthor);

        Bitmap bitmap = imageCacheManager.getBitmap(getContext());

        // While a download runs, a reused row keeps showing whatever bitmap its ImageView last
        // held.
        if(bitmap == null) {
            new DownloadImageFromInternet(authorImage, currentAuthor).execute(currentAuthor.getPicture());
        } else {
            authorImage.setImageBitmap(bitmap);
        }

        return listItemView;
    }

    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView authorImage;
        Author author;
        public DownloadImageFromInternet(ImageView authorImage, Author author) {
            this.authorImage = authorImage;
            this.author = author;
        }
        /**
         * Runs off the main thread and reads only the first URL. It decodes the stream into a
         * bitmap, or logs the error and returns null when opening or decoding fails. The finally
         * block closes the stream on both paths.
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
            // The result goes to the ImageView captured when the task was created, unless that row
            // has since been reused for another author.
            if (authorImage.getTag() == author) {
                authorImage.setImageBitmap(result);
            }

            // The bitmap is cached even when the row now shows another author, so the next bind of
            // this author finds it.
            ImageCacheManager imageCacheManager = new ImageCacheManager(author);
            imageCacheManager.putBitmap(getContext(), result);
        }
    }
}
