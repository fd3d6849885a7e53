/*
 * Stand-in for the swipe row library's RecyclerSwipeAdapter, which no registry here serves: only
 * what the edit lists call. Binding a row closes its SwipeLayout, so a recycled row never shows
 * another row's open state.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

public abstract class RecyclerSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public class ItemManager {

        /**
         * Always closes, unlike the library's open-state tracking.
         */
        public void bind(View view, int position) {
            ((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position))).close();
        }
    }
}
