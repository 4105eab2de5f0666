/*
 * Declares two callbacks, each passed the position of the item that was tapped or long-pressed.
 */
package com.example.quotes.Interfaces;

public interface RecyclerViewClickInterface {
    public void onItemClick(int position);
    public void onLongItemClick(int position);
}
