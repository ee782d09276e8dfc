/*
 * Holds a context and a raw resource id. getInputStream opens a new stream on each call, and the
 * caller must close it.
 */
package com.teltario.deskclock.worldclock;

import android.content.Context;

import java.io.InputStream;

public abstract class BaseFeedParser {

	private final int mXmlId;
	private final Context mContext;

	protected BaseFeedParser(Context context, int xmlId) {
		mXmlId = xmlId;
		mContext = context;
	}

	protected InputStream getInputStream() {
		return mContext.getResources().openRawResource(mXmlId);
	}
}
