/*
 * Shows the tag names that MainActivity supplies through sendTags as a list, wrapping each JSON
 * string in a Tag for TagAdapter. Tapping a row opens QuotesActivity with that tag in the "TAG"
 * extra. The list is rebuilt in onViewCreated and again on every onResume, so it reflects whatever
 * tags the activity holds at that moment. The cast requires the host to be MainActivity.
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

import com.example.quotes.Adapters.TagAdapter;
import com.example.quotes.models.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TagsFragment extends Fragment {

    public TagsFragment() {
        // Required empty public constructor
    }

    /**
     * Inflate the layout for this fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tags, container, false);
    }

    /**
     * Display all the tags provided by the activity in the view.
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        displayTagsInView();
    }

    @Override
    public void onResume() {
        super.onResume();
        displayTagsInView();
    }


    private void displayTagsInView() {
        MainActivity mainActivity = (MainActivity) getActivity();

        final JSONArray TAGS = mainActivity.sendTags();

        final ArrayList<Tag> tags = new ArrayList<>();

        // When the array is null, the ListView gets no new adapter and no click listener.
        if(TAGS != null){
            int number = TAGS.length();
            for(int i = 0; i < number; i ++){
                try {
                    // An entry that getString cannot read is logged and left out of the list.
                    tags.add(new Tag(TAGS.getString(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            TagAdapter adapter = new TagAdapter(getActivity(), tags);

            // The ListView is found through the activity, not this fragment's view, so any
            // listview_tag in the activity's hierarchy is used.
            ListView listView = getActivity().findViewById(R.id.listview_tag);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is cast to int and used as an index into TAGS. If that read
                    // fails, tag stays "" and QuotesActivity still starts with the empty string.
                    int newId = (int) id;
                    String tag="";

                    try {
                        tag = TAGS.getString(newId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent quotesActivity = new Intent(TagsFragment.this.getActivity(), QuotesActivity.class);
                    quotesActivity.putExtra("TAG", tag);
                    startActivity(quotesActivity);
                }
            });
        }
    }
}
