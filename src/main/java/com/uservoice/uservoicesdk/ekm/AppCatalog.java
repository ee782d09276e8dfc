package com.uservoice.uservoicesdk.ekm;

/**
 * Names of the knowledge base's shared catalogues.
 */
public class AppCatalog {
    public enum ZenUI {
        News
    }

    public static String getAppCatalogName(ZenUI catalog) {
        return "ZenUI-" + catalog.name();
    }
}
