/*
 * Gives profile screens a named ViewPagerAdapter without changing how it pages.
 */
package com.example.quotes.Adapters;

import androidx.fragment.app.FragmentManager;

public class ViewPagerAdapterProfile extends ViewPagerAdapter {

    public ViewPagerAdapterProfile(FragmentManager fm) {
        super(fm);
    }
}
