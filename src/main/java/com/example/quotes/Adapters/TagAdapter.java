/*
 * Turns a list of Tag objects into the platform's single-line list rows, each showing one tag's
 * name.
 */
package com.example.quotes.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.quotes.models.Tag;

import java.util.List;

/**
 * List rows for tags, one tag name a row.
 */
public class TagAdapter extends ArrayAdapter<Tag> {

    public TagAdapter(Activity context, List<Tag> tags) {
        // Resource id 0 is passed because getView below inflates its own row layout and never uses
        // this one.
        super(context, 0, tags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        // A recycled row already holds the text view, so a row is inflated only when there is none
        // to reuse.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }

        TextView tvName = listItemView.findViewById(android.R.id.text1);
        tvName.setText(getItem(position).getName());

        return listItemView;
    }
}
