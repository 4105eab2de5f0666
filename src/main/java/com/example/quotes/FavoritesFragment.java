/*
 * Shows a bare ListView whose rows QuoteUserAdapter builds from the host ProfileActivity's
 * favorite quotes once the view has been created.
 */
package com.example.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.quotes.Adapters.QuoteUserAdapter;

/**
 * Lists the quotes the user of the host ProfileActivity likes.
 */
public class FavoritesFragment extends Fragment {

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any host other than ProfileActivity makes this cast throw; the host also serves as the
        // adapter's context.
        ProfileActivity profileActivity = (ProfileActivity) getActivity();
        ((ListView) view).setAdapter(new QuoteUserAdapter(profileActivity, profileActivity.sendFavoriteQuotes()));
    }
}
