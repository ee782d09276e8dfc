/*
 * Carries one page of knowledge-base results between Android components in a Parcel. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them: articles, then total,
 * then tracker. Changing either method alone misreads the rest.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a knowledge-base list: its articles, the number of all matches and the list's tracker id.
 */
public class ListArticles implements Parcelable {
    /**
     * Starts as an empty list because readTypedList in the Parcel constructor fills an existing
     * list rather than creating one.
     */
    private List<Article> articles = new ArrayList<Article>();
    private int total;
    @SerializedName("all_articles_tracker") private String allArticlesTracker;

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public int getTotal() {
        return total;
    }

    public String getAllArticlesTracker() {
        return allArticlesTracker;
    }

    ListArticles(Parcel in) {
        in.readTypedList(articles, Article.CREATOR);
        // Read only after the list, matching the write order.
        total = in.readInt();
        allArticlesTracker = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(articles);
        dest.writeInt(total);
        dest.writeString(allArticlesTracker);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<ListArticles> CREATOR = new Creator<ListArticles>() {
        @Override
        public ListArticles createFromParcel(Parcel in) {
            return new ListArticles(in);
        }

        @Override
        public ListArticles[] newArray(int size) {
            return new ListArticles[size];
        }
    };
}
