/*
 * Holds the client configuration returned by the server: id, name, subdomain, custom fields and
 * three feature flags. Gson fills it by field name and @SerializedName keys, and Android passes it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order: id, name, subdomain, custom field list, then three flag bytes. Callback hands a loaded
 * config to an activity only while that activity is not finishing.
 */
package com.uservoice.uservoicesdk.bean;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClientConfig implements Parcelable {
    private int id;
    private String name;
    private Subdomain subdomain;

    /**
     * Stays null when the JSON has no custom_fields key.
     */
    @SerializedName("custom_fields") private List<CustomField> customFields;
    /**
     * Each of the three flags is parcelled as a single byte, 1 for true and 0 for false.
     */
    @SerializedName("tickets_enabled") private boolean ticketsEnabled = false;
    @SerializedName("feedback_enabled") private boolean feedbackEnabled = false;
    @SerializedName("display_suggestions_by_rank") private boolean displaySuggestionsByRank = false;
    /** The forum that takes the app's tickets; not parcelled. */
    private Forum forum;
    
    private int getId() {
        return id;
    }
    private void setId(int id) {
        this.id = id;
    }
    private String getName() {
        return name;
    }
    private void setName(String name) {
        this.name = name;
    }
    public Subdomain getSubdomain() {
        return subdomain;
    }
    public void setSubdomain(Subdomain subdomain) {
        this.subdomain = subdomain;
    }
    /**
     * No setter or Parcel read assigns this field, so a config rebuilt from a Parcel returns null
     * here.
     */
    public Forum getForum() {
        return forum;
    }
    /**
     * May be null for a config built by Gson; after unparcelling it is the list created in the
     * Parcel constructor.
     */
    public List<CustomField> getCustomFields() {
        return customFields;
    }
    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }
    public boolean isTicketsEnabled() {
        return ticketsEnabled;
    }
    public void setTicketsEnabled(boolean ticketsEnabled) {
        this.ticketsEnabled = ticketsEnabled;
    }

    private boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }
    private void setFeedbackEnabled(boolean feedbackEnabled) {
        this.feedbackEnabled = feedbackEnabled;
    }

    private boolean isDisplaySuggestionsByRank() {
        return displaySuggestionsByRank;
    }

    private void setDisplaySuggestionsByRank(boolean displaySuggestionsByRank) {
        this.displaySuggestionsByRank = displaySuggestionsByRank;
    }

    /**
     * Reached through CREATOR. It reads values in exactly the order writeToParcel writes them, so
     * reordering either method shifts every later value.
     */
    ClientConfig(Parcel in) {
        id = in.readInt();
        name = in.readString();
        subdomain = in.readParcelable(Subdomain.class.getClassLoader());

        // A fresh list is needed because readList fills an existing list rather than returning
        // one.
        customFields = new ArrayList<CustomField>();
        in.readList(customFields, CustomField.class.getClassLoader());

        // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
        ticketsEnabled = in.readByte() != 0;
        feedbackEnabled = in.readByte() != 0;;
        displaySuggestionsByRank = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the parcelled values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // A null subdomain may be written; readParcelable then gives it back as null.
        dest.writeParcelable(subdomain, flags);
        dest.writeList(customFields);
        dest.writeByte((byte) (ticketsEnabled ? 1 : 0));
        dest.writeByte((byte) (feedbackEnabled ? 1 : 0));
        dest.writeByte((byte) (displaySuggestionsByRank ? 1 : 0));
    }

    /**
     * Receives a loaded config while its activity is still there.
     */
    public static abstract class Callback implements retrofit.Callback<ClientConfig> {
        private final Activity mActivity;

        public Callback(Activity activity) {
            mActivity = activity;
        }

        public abstract void onModel(ClientConfig config);

        @Override
        public void success(ClientConfig config, Response response) {
            // When the activity is finishing, the config is dropped and onModel is not called, so
            // subclasses never touch a closing activity.
            if (!mActivity.isFinishing()) {
                onModel(config);
            }
        }

        /**
         * Errors are swallowed: onModel is not called and subclasses hear nothing unless they
         * override this.
         */
        @Override
        public void failure(RetrofitError error) {
        }
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<ClientConfig> CREATOR = new Creator<ClientConfig>() {
        @Override
        public ClientConfig createFromParcel(Parcel in) {
            return new ClientConfig(in);
        }

        @Override
        public ClientConfig[] newArray(int size) {
            return new ClientConfig[size];
        }
    };
}
