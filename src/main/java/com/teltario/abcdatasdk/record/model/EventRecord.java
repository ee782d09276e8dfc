/*
 * Holds one event row and converts it to ContentValues for the app_element table. Instances come
 * only from Builder, which sets fields one at a time. Fields left unset stay 0, or null for the
 * version.
 */
package com.teltario.abcdatasdk.record.model;

import android.content.ContentValues;

/** One event of the app, such as a page view with its enter and exit times. */
public class EventRecord {
    private long serialNumber;
    private int type;
    private int pageViewId;
    private String appVersion;
    private long enterTime;
    private long exitTime;

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The record as a row of the collection database's app_element table. */
    public ContentValues toContentValues() {
        // The keys must match the app_element columns; a null appVersion is stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put("serial_number", serialNumber);
        values.put("type", type);
        values.put("page_view_id", pageViewId);
        values.put("app_version", appVersion);
        values.put("enter_time", enterTime);
        values.put("exit_time", exitTime);
        return values;
    }

    public static class Builder {
        /**
         * There is one record per builder: every setter writes into it, and build hands it out
         * without copying.
         */
        private final EventRecord record = new EventRecord();

        public Builder setSerialNumber(long serialNumber) {
            record.serialNumber = serialNumber;
            return this;
        }

        public Builder setType(int type) {
            record.type = type;
            return this;
        }

        public Builder setPageViewId(int pageViewId) {
            record.pageViewId = pageViewId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            record.appVersion = appVersion;
            return this;
        }

        public Builder setEnterTime(long enterTime) {
            record.enterTime = enterTime;
            return this;
        }

        public Builder setExitTime(long exitTime) {
            record.exitTime = exitTime;
            return this;
        }

        /**
         * Calling build twice returns the same object, and setters used after build still change a
         * record that was already returned.
         */
        public EventRecord build() {
            return record;
        }
    }
}
