/*
 * Gson fills the fields from JSON, and SerializedName maps the snake_case keys. Parceling keeps
 * only the topic's name, so an unparcelled article has a new Topic that holds just that name.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An article of either back end; two articles are the same when their ids are.
 */
public class Article implements Parcelable {
    private String id;
    private String title;
    @SerializedName("answer_html") private String answerHTML;
    private Topic topic;
    private int uses;
    @SerializedName("language_code") private String languageCode;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswerHTML() {
        return answerHTML;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public int getUses() {
        return uses;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public boolean equals(Object o) {
        // An article without an id equals nothing, not even itself; hashCode gives such articles
        // 0.
        return o instanceof Article && id != null && id.equals(((Article) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Reads must follow the order of writeToParcel exactly: id, title, answer, topic name, uses,
     * language.
     */
    Article(Parcel in) {
        id = in.readString();
        title = in.readString();
        answerHTML = in.readString();
        String topicName = in.readString();
        // A null name means there was no topic, so topic stays null instead of becoming an empty
        // Topic.
        if (topicName != null) {
            topic = new Topic();
            topic.setName(topicName);
        }
        uses = in.readInt();
        languageCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(answerHTML);
        // Only the name crosses the parcel; any other Topic data is lost.
        dest.writeString(topic == null ? null : topic.getName());
        dest.writeInt(uses);
        dest.writeString(languageCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
