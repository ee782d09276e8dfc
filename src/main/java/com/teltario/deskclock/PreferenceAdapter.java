package com.teltario.deskclock;

import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The settings list adapter that highlights the row whose key came in the
 * ":settings:fragment_args_key" extra: the list scrolls to it, the app bar collapses and the row is
 * drawn in the highlight colour until the screen pauses.
 */
public class PreferenceAdapter extends PreferenceGroupAdapter {
    private String highlightKey;
    private boolean highlightRequested;
    private int highlightPosition = RecyclerView.NO_POSITION;

    public PreferenceAdapter(PreferenceScreen preferenceScreen, String highlightKey, boolean highlightRequested) {
        super(preferenceScreen);
        this.highlightKey = highlightKey;
        this.highlightRequested = highlightRequested;
    }

    public void setHighlightKey(String highlightKey) {
        if (!TextUtils.equals(this.highlightKey, highlightKey)) {
            this.highlightKey = highlightKey;
            highlightRequested = false;
        }
    }

    /** Scrolls to and marks the highlighted row, once per key. */
    public void requestHighlight(View root, RecyclerView list, AppBarLayout appBarLayout) {
        if (highlightRequested || root == null || list == null || TextUtils.isEmpty(highlightKey)) {
            return;
        }
        int position = getPreferenceAdapterPosition(highlightKey);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        highlightRequested = true;
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
        }
        highlightPosition = position;
        list.scrollToPosition(position);
        notifyItemChanged(position);
    }

    /** Drops the highlight when the screen is left. */
    public void onPause(RecyclerView list) {
        if (highlightPosition != RecyclerView.NO_POSITION) {
            int position = highlightPosition;
            highlightPosition = RecyclerView.NO_POSITION;
            notifyItemChanged(position);
        }
    }

    public int getHighlightPosition() {
        return highlightPosition;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == highlightPosition) {
            holder.itemView.setBackgroundResource(R.color.preference_highlight_color);
        }
    }
}
