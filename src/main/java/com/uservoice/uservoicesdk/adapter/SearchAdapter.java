/*
 * Holds one result list and the query it answered. refreshArticles swaps both and redraws; clear
 * drops the list but keeps the query. getView colours the first case-insensitive match of the
 * query in each title, and reuses each row's child views through ViewHolder.
 */
package com.uservoice.uservoicesdk.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;

import java.util.Locale;

/**
 * The articles found by a search, the query coloured in their titles.
 */
public class SearchAdapter extends BaseAdapter {
    private ListArticles mListArticles;
    /**
     * Used only to find the part of each title to highlight.
     */
    private String mQuery;

    public ListArticles getListArticles() {
        return mListArticles;
    }

    /** Shows the given list, or nothing for null. */
    public void refreshArticles(ListArticles listArticles, String query) {
        mListArticles = listArticles;
        mQuery = query;
        notifyDataSetChanged();
    }

    public void clear() {
        refreshArticles(null, mQuery);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so a cleared adapter shows nothing and getItem is never
        // reached with a null list.
        return mListArticles == null ? 0 : mListArticles.getArticles().size();
    }

    @Override
    public Article getItem(int position) {
        return mListArticles.getArticles().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_article, parent, false);
        }
        TextView titleView = ViewHolder.get(convertView, R.id.articleTitle);
        String title = getItem(position).getTitle();
        SpannableString text = new SpannableString(title);
        // For example, with title "Alarm sound" and query "SOUND", the lowered title "alarm sound"
        // contains "sound" at 6, so the span covers 6 to 11. Start is -1 for an empty query or
        // when there is no match.
        int start = mQuery == null || mQuery.isEmpty() ? -1
                : title.toLowerCase(Locale.getDefault()).indexOf(mQuery.toLowerCase(Locale.getDefault()));
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#07b0f1")), start, start + mQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        titleView.setText(text);
        return convertView;
    }
}
