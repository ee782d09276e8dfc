/*
 * List adapter that shows one title row per article, reusing recycled row views and finding the
 * title view through ViewHolder.
 */
package com.uservoice.uservoicesdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    private List<Article> mArticles;

    public ArticleAdapter() {
        this(new ArrayList<Article>());
    }

    public ArticleAdapter(List<Article> articles) {
        mArticles = articles;
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller's later changes show after the
     * next notify.
     */
    public void refresh(List<Article> articles) {
        mArticles = articles;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    public List<Article> getArticleList(){
        return mArticles;
    }
    @Override
    public Article getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the article id as the row id when it parses as an int. Any failure, such as a null
        // or non-numeric id, falls back to the position: id "42" gives 42, and id "abc" at
        // position 3 gives 3.
        try {
            return Integer.parseInt(mArticles.get(position).getId());
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_article, parent, false);
        }

        TextView textView = ViewHolder.get(convertView, R.id.articleTitle);
        textView.setText(getItem(position).getTitle());
        return convertView;
    }
}
