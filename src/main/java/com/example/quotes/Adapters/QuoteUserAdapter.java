/*
 * Binds quote rows in the list_item_quotes layout but fills only the author line, prefixed with "-
 * ", and the quote text. The tags, liker count and heart keep whatever the layout or a reused row
 * already holds.
 */
package com.example.quotes.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.quotes.R;
import com.example.quotes.models.QuoteUser;

import java.util.List;

public class QuoteUserAdapter extends ArrayAdapter<QuoteUser> {

    private static final String LOG_TAG = QuoteUserAdapter.class.getSimpleName();

    public QuoteUserAdapter(Activity context, List<QuoteUser> quotes) {
        // The layout resource is 0 because getView inflates the row itself.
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
        // An author named N shows as "- N".
        nameTextView.setText("- " + currentQuote.getAuthor().getName());

        TextView quoteTextView = listItemView.findViewById(R.id.quote);
        quoteTextView.setText(currentQuote.getText());

        return listItemView;
    }
}
