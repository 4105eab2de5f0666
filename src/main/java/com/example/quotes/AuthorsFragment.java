/*
 * Shows a bare ListView that AuthorAdapter fills from the author list the host MainActivity hands
 * out through sendAuthors. The click listener reads the tapped Author back from that same adapter
 * and asks ImageCacheManager for its bitmap before starting the next screen, so the picture is
 * loaded at tap time and not kept by this fragment.
 */
package com.example.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.quotes.Adapters.AuthorAdapter;
import com.example.quotes.models.Author;
import com.example.quotes.utils.ImageCacheManager;

/**
 * Lists the authors of the host MainActivity. A tap opens AuthorActivity with the author and its
 * cached picture.
 */
public class AuthorsFragment extends Fragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public AuthorsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hosting this fragment in any activity other than MainActivity makes this cast throw.
        MainActivity mainActivity = (MainActivity) getActivity();
        final AuthorAdapter adapter = new AuthorAdapter(mainActivity, mainActivity.sendAuthors());

        ListView listView = (ListView) view;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Author author = adapter.getItem(position);
                Intent authorIntent = new Intent(getActivity(), AuthorActivity.class);
                authorIntent.putExtra("author", author);
                // The bitmap travels inside the intent's extras, so its size adds to what the
                // intent carries.
                authorIntent.putExtra("picture", new ImageCacheManager(author).getBitmap(getContext()));
                startActivity(authorIntent);
            }
        });
    }
}
