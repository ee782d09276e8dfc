/*
 * Asks a view, through reflection, to use the stylus pointer icon with the given id; returns false
 * when View lacks that method or the call throws.
 */
package com.teltario.deskclock.AirView;

import android.view.View;

import java.lang.reflect.Method;

public class CursorIconLibrary {
	public static final boolean setStylusIcon(View view, int pointerID) {
		try {
			
			Method method = View.class.getMethod("setPreferedStylusIcon",
					int.class);
			if (method != null) {
				final Object result = method.invoke(view, pointerID);
				return (Boolean) result;
			}

		} catch (NoSuchMethodException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
}
