/*
 * Binds quote rows with the author's name after a dash, the quote text, its comma-joined tags, the
 * liker count and a heart icon. The heart is tinted by whether the id saved under "_id" in the
 * default shared preferences appears among the quote's likers. updateFavoriteColor builds a fresh
 * drawable on each bind.
 */
package com.example.quotes.Adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.example.quotes.R;
import com.example.quotes.models.QuoteUser;

import java.util.ArrayList;
import java.util.List;

public class QuoteAdapter extends ArrayAdapter<QuoteUser> {
    private static final String TAG = QuoteAdapter.class.getSimpleName();

    public QuoteAdapter(Activity context, ArrayList<QuoteUser> quotes) {
        // The layout resource is 0 because getView inflates list_item_quotes itself.
        super(context, 0, quotes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_quotes, parent, false);
        }

        QuoteUser currentQuote = getItem(position);

        TextView nameTextView = listItemView.findViewById(R.id.author);
        nameTextView.setText("- " + currentQuote.getAuthor().getName());

        TextView quoteTextView = listItemView.findViewById(R.id.quote);
        quoteTextView.setText(currentQuote.getText());

        TextView tagsTextView = listItemView.findViewById(R.id.random_tags);
        // Tags are joined with a comma and a space, e.g. ["love", "life"] becomes "love, life".
        // A quote may come without tags; its reused row then shows none.
        List<String> tags = currentQuote.getTags();
        tagsTextView.setText(tags == null ? "" : String.join(", ", tags));

        TextView likersCountTextView = listItemView.findViewById(R.id.likers_count_view);
        // The count is the size of the likers list, so three likers show "3".
        likersCountTextView.setText(String.valueOf(currentQuote.getLikers().size()));

        ImageView iconView = listItemView.findViewById(R.id.icon_favorite);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When nothing is saved under "_id", the literal "NothingFound" is looked up instead. The
        // heart is then colored only if a liker has that exact string.
        String id = sharedPreferences.getString("_id", "NothingFound");
        boolean isColored = currentQuote.getLikers().contains(id);
        updateFavoriteColor(isColored, iconView);

        return listItemView;
    }

    /**
     * Loads ic_filled_favorite on every call. It is tinted colorPrimaryDark when the quote is
     * liked and very_light_gray otherwise.
     */
    private void updateFavoriteColor(boolean isColored, ImageView favoriteIcon) {
        // Mutated, so that this row's tint is not shared with every other row's icon.
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_filled_favorite, null).mutate();
        if(isColored) {
            drawable.setTint(getContext().getResources().getColor(R.color.colorPrimaryDark));
        } else {
            drawable.setTint(getContext().getResources().getColor(R.color.very_light_gray));
        }
        favoriteIcon.setImageDrawable(drawable);
    }
}
