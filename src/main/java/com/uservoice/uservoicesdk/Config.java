package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app tells the SDK: its back ends' address, its catalogue of articles and its identity.
 */
public class Config {
    private final String site;
    private final String appCatalogName;
    private final String appId;
    private String appTitle;
    private String attachmentPath;
    private int actionBarColor = 0xffff8400;
    private Map<String, String> customFields = new HashMap<String, String>();
    private String preId;

    public Config(String site, String appCatalogName, String appId) {
        this.site = site;
        this.appCatalogName = appCatalogName;
        this.appId = appId;
    }

    public String getSite() {
        return site;
    }

    public String getAppCatalogName() {
        return appCatalogName;
    }

    public String getAppId() {
        return appId;
    }

    /** Null lets the contact form name the app by the label of getAppId's package. */
    public String getAppTitle() {
        return appTitle;
    }

    /** Log file attached to bug reports, or null. */
    public String getAttachmentPath() {
        return attachmentPath;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    /** Default values of the contact form's custom fields, by field name. */
    public Map<String, String> getCustomFields() {
        return customFields;
    }

    /** The tracker of the list that the article being opened came from. */
    public void setPreId(String preId) {
        this.preId = preId;
    }
}
