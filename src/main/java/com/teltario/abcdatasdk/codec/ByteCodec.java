package com.teltario.abcdatasdk.codec;

/**
 * Decoder of the SDK's hidden values. This build decodes none of them (see README).
 */
public class ByteCodec {
    public static byte[] decode(String value) {
        return new byte[0];
    }
}
