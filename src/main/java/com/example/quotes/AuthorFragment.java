/*
 * Fills the author tab with the name, dates, place, bio and picture taken from the hosting
 * activity's intent extras. The views are looked up through the activity, so their ids must be
 * unique in its whole view hierarchy.
 */
package com.example.quotes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.quotes.models.Author;

public class AuthorFragment extends Fragment {

    ImageView authorImage;
    TextView authorName;
    TextView authorDob;
    TextView authorPob;
    TextView authorDod;
    TextView authorBio;

    public AuthorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_author, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups need the fragment's layout to be in the activity's hierarchy, or they
        // return null.
        authorImage = getActivity().findViewById(R.id.author_picture);
        authorName = getActivity().findViewById(R.id.author_name);
        authorDob = getActivity().findViewById(R.id.author_dob);
        authorPob = getActivity().findViewById(R.id.author_pob);
        authorDod = getActivity().findViewById(R.id.author_dod);
        authorBio = getActivity().findViewById(R.id.author_bio);

        Intent intent = getActivity().getIntent();
        Author author = intent.getParcelableExtra("author");
        // A missing "picture" extra yields null, and setImageBitmap(null) leaves the image empty.
        Bitmap image = intent.getParcelableExtra("picture");

        authorImage.setImageBitmap(image);
        authorName.setText(author.getName());
        authorDob.setText(author.getDob());
        authorPob.setText(author.getPob());
        authorDod.setText(author.getDod());
        authorBio.setText(author.getBio());
    }
}
