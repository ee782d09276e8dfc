/*
 * Reads a whole InputStream into a UTF-8 string in 4 KB chunks, and closes the stream even if
 * reading fails.
 */
package com.uservoice.uservoicesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String InputStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream; n can be less than the buffer size, so only n
            // bytes are copied.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
