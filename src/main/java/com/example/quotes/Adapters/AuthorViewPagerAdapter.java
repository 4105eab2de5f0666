/*
 * Gives author screens a named ViewPagerAdapter that adds nothing to it.
 */
package com.example.quotes.Adapters;

import androidx.fragment.app.FragmentManager;

public class AuthorViewPagerAdapter extends ViewPagerAdapter {

    public AuthorViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
