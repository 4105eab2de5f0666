/*
 * A RecyclerView adapter whose mode is set by the constructor used. The first mode binds QuoteUser
 * items with the liker count, tags and a heart that shows whether the stored "_id" is among the
 * likers. The second binds plain Quote items and hides the count and heart. A non-null quotesList
 * selects the first mode in both onBindViewHolder and getItemCount, so each constructor sets
 * exactly one list. Both modes inflate list_item_quotes, and each ViewHolder looks up its views
 * once.
 */
package com.example.quotes.Adapters;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.quotes.Interfaces.RecyclerViewClickInterface;
import com.example.quotes.R;
import com.example.quotes.models.Quote;
import com.example.quotes.models.QuoteUser;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private static final String TAG = "RecyclerAdapter";


    // Quotes shown with their likers and favorite state
    List<QuoteUser> quotesList;

    // Quotes shown without likers or favorite icon
    List<Quote> contributionsList;

    private RecyclerViewClickInterface recyclerViewClickInterface;

    /**
     * Leaves contributionsList null, which puts the adapter in the liked-quotes mode.
     */
    public RecyclerAdapter(List<QuoteUser> quotesList, RecyclerViewClickInterface recyclerViewClickInterface) {
        this.quotesList = quotesList;
        this.recyclerViewClickInterface = recyclerViewClickInterface;
    }

    /**
     * Leaves quotesList null, so binding and counting read contributionsList. Stable ids are
     * turned on only in this mode, and getItemId supplies them.
     */
    public RecyclerAdapter(List<Quote> quotesList) {
        setHasStableIds(true);
        this.contributionsList = quotesList;
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quotes, parent, false);

        return new RecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
        // This is the same null check as in getItemCount, so position always indexes the list
        // whose size was reported.
        if(quotesList != null) {
            holder.authorTextView.setText(quotesList.get(position).getAuthor().getName());
            holder.quoteTextView.setText(quotesList.get(position).getText());
            holder.likersCountTextView.setText(String.valueOf(quotesList.get(position).getLikers().size()));

            List<String> tags = quotesList.get(position).getTags();
            if(tags != null) {
                holder.tagsTextView.setText(String.join(", ", tags));
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(holder.imageView.getContext());
            // A missing "_id" falls back to "NothingFound", which matches a liker only if that
            // literal is in the list.
            String id = sharedPreferences.getString("_id", "NothingFound");
            updateFavoriteColor(quotesList.get(position).getLikers().contains(id), holder.imageView);
        } else {
            holder.authorTextView.setText(contributionsList.get(position).getAuthor());
            holder.quoteTextView.setText(contributionsList.get(position).getText());
            // Contributions carry no likers, so the count and heart are taken out of the layout
            // with GONE rather than left blank.
            holder.likersCountTextView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);

            List<String> tags = contributionsList.get(position).getTags();
            if(tags != null) {
                holder.tagsTextView.setText(String.join(", ", tags));
            }
        }
    }

    @Override
    public int getItemCount() {
        if(quotesList != null) {
            return quotesList.size();
        }
        return contributionsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the third row has id 2.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so position 5 has type 5 and a holder is
        // recycled only into the position it was created for.
        return position;
    }

    /**
     * Keeps the five views of list_item_quotes so that binding needs no further findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView quoteTextView;
        private TextView authorTextView;
        private TextView tagsTextView;
        private TextView likersCountTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.icon_favorite);
            quoteTextView = itemView.findViewById(R.id.quote);
            authorTextView = itemView.findViewById(R.id.author);
            tagsTextView = itemView.findViewById(R.id.random_tags);
            likersCountTextView = itemView.findViewById(R.id.likers_count_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Returning true marks the long press as consumed, so no ordinary click is delivered
            // after it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;

                }
            });

        }
    }

    /**
     * Switches between two drawables instead of tinting one: ic_favorite_colored when liked and
     * ic_filled_favorite otherwise, both loaded through the icon's own context.
     */
    private void updateFavoriteColor(boolean isColored, ImageView favoriteIcon) {
        Drawable drawable;
        if(isColored) {
            drawable = ResourcesCompat.getDrawable(favoriteIcon.getContext().getResources(), R.drawable.ic_favorite_colored, null);
        } else {
            drawable = ResourcesCompat.getDrawable(favoriteIcon.getContext().getResources(), R.drawable.ic_filled_favorite, null);
        }
        favoriteIcon.setImageDrawable(drawable);
    }


}
