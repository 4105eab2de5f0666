/*
 * Shows a RecyclerView with a vertical LinearLayoutManager and fills it, once the view exists,
 * with the host ProfileActivity's contributed quotes through RecyclerAdapter.
 */
package com.example.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.quotes.Adapters.RecyclerAdapter;

/**
 * Lists the quotes the user of the host ProfileActivity contributed.
 */
public class ContributionsFragment extends Fragment {

    public ContributionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        // A RecyclerView lays out no rows without a layout manager, so it is set before the view
        // is returned.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hosting this fragment anywhere but ProfileActivity makes this cast throw.
        ProfileActivity profileActivity = (ProfileActivity) getActivity();
        ((RecyclerView) view).setAdapter(new RecyclerAdapter(profileActivity.sendContributedQuotes()));
    }
}
