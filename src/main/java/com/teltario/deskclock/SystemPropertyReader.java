/*
 * Reads Android system properties by reflection on the SystemProperties class, with a fallback
 * that reads a second property when the first comes back empty.
 */
package com.teltario.deskclock;

import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class SystemPropertyReader {
    public static String getSystemProperty(String propertyName) {
        String propertyValue = "";
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            propertyValue = (String) getMethod.invoke(systemPropertiesClass, propertyName);
        } catch (Exception e) {
            // Any reflection or invocation failure is printed and swallowed, so the caller gets
            // the empty string instead of an exception.
            e.printStackTrace();
        }
        return propertyValue;
    }

    public static String getSystemPropertyOrDefault(String property, String defaultProperty) {
        String result = getSystemProperty(property);
        // The fallback names another property to read, not a literal default; an empty first
        // result, as for an unset property, triggers it.
        if (TextUtils.isEmpty(result)) {
            result = getSystemProperty(defaultProperty);
        }
        return result;
    }

}
