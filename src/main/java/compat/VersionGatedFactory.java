/*
 * Chooses which Helper the factory builds from the running Android SDK level, read once by
 * reflection in a nested holder's static initializer. On level 34 or higher it returns a
 * ModernHelper, otherwise the parent factory's helper. A level that can't be read counts as
 * passing.
 */
package compat;

import factory.HelperFactory;
import helper.Helper;
import modernhelper.ModernHelper;

public class VersionGatedFactory extends HelperFactory {
    private final boolean isSdkAtLeast(int threshold) {
        Integer sdkInt = SdkVersion.SDK_INT;
        // A null level passes, so, for example, a plain JVM without android.os.Build gets the
        // modern helper, as does a level the holder rejected as zero or negative.
        return sdkInt == null || sdkInt.intValue() >= threshold;
    }

    @Override
    public Helper createHelper() {
        if (isSdkAtLeast(34)) {
            return new ModernHelper();
        }
        return super.createHelper();
    }

    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer SDK_INT;

        private SdkVersion() {
        }

        static {
            Integer value = null;
            // Any failure, such as a missing class or field or a non-Integer value, leaves the
            // value null rather than failing class initialization.
            try {
                Class<?> cls = Class.forName("android.os.Build$VERSION");
                Object rawValue = cls.getField("SDK_INT").get(null);
                if (rawValue instanceof Integer) {
                    value = (Integer) rawValue;
                }
            } catch (Throwable unused) {
            }

            // 防呆：如果讀到 0 或負數，視為未知（交給 isSdkAtLeast 走預設允許）
            if (value != null && value.intValue() <= 0) {
                value = null;
            }

            SDK_INT = value;
        }
    }
}
