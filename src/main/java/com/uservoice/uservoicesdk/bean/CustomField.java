package com.uservoice.uservoicesdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A field of the contact form: free text, or one of its predefined values. Names and values show translated
 * where the app has a string named uv_field_ and the text in lower case with underscores.
 */
public class CustomField implements Serializable {
    private int id;
    private String name;
    @SerializedName("predefined_values") private List<String> predefinedValues = new ArrayList<String>();
    @SerializedName("allow_blank") private boolean allowBlank;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPredefined() {
        return !predefinedValues.isEmpty();
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public List<String> getPredefinedValues() {
        return predefinedValues;
    }

    public String getResourceName(Context context) {
        return translate(context, name);
    }

    public List<String> getResourcePredefinedValues(Context context) {
        List<String> values = new ArrayList<String>();
        for (String value : predefinedValues) {
            values.add(translate(context, value));
        }
        return values;
    }

    private static String translate(Context context, String text) {
        String key = "uv_field_" + text.toLowerCase(Locale.US).replaceAll("\\W+", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? text : context.getString(id);
    }
}
