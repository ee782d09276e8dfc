/*
 * A suggestion status name and its display colour, read from JSON where hex_color maps to
 * hexColor.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

public class Status {
    private String name;
    @SerializedName("hex_color") private String hexColor;

    public String getName() {
        return name;
    }

    public String getHexColor() {
        return hexColor;
    }
}
