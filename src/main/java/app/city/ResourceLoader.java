/*
 * Base class keeping a context and a raw resource id; openResource opens a new stream on each
 * call, which the caller must close.
 */
package app.city;

import android.content.Context;

import java.io.InputStream;

public abstract class ResourceLoader {
	private final Context context;
	private final int resourceId;
	
	protected ResourceLoader(Context ctx, int id) {
		resourceId = id;
		context = ctx;
	}

	protected InputStream openResource() {
		return context.getResources().openRawResource(resourceId);
	}
}
