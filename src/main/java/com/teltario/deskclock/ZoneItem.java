package com.teltario.deskclock;

import android.content.Context;

import java.util.TimeZone;

/**
 * One row of the home time zone picker: zone id and label, ordered by label (sort mode 0) or by
 * the zone's current UTC offset, then label (sort mode 1).
 */
public class ZoneItem implements Comparable<ZoneItem> {
    public final String mId;
    public final String mCityName;
    private final int mOffset;
    private final int mSortMode;

    public ZoneItem(Context context, String id, String cityName, int sortMode) {
        mId = id;
        mCityName = cityName;
        mSortMode = sortMode;
        mOffset = TimeZone.getTimeZone(id).getOffset(System.currentTimeMillis());
    }

    @Override
    public int compareTo(ZoneItem other) {
        if (mSortMode == 1 && mOffset != other.mOffset) {
            return Integer.compare(mOffset, other.mOffset);
        }
        return mCityName.compareToIgnoreCase(other.mCityName);
    }
}
