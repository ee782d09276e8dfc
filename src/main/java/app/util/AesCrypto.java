/*
 * Decrypts AES-CBC data with PKCS5 padding, either streaming one file into another or turning a
 * Base64 string into text. Both the key and the IV are derived from a single passphrase: the key
 * is the passphrase's MD5 digest, and the IV is built by rearranging the passphrase's characters.
 * The two public methods derive these values differently, so data only decrypts through the method
 * that matches how it was produced. A null or empty passphrase, or any caught crypto or I/O error,
 * gives false or an empty string instead of an exception.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {
    // AES 参数
    private static final String AES_ALGORITHM = "AES";
    private static final String TRANSFORM = "AES/CBC/PKCS5Padding";
    /**
     * CBC needs an IV of exactly one 16-byte AES block, so derived IVs are zero-padded or cut to
     * this length.
     */
    private static final int IV_SIZE = 16;
    /**
     * Only decryptString widens the 16-byte MD5 digest to this length, which gives AES-256 there
     * while decryptFile uses AES-128.
     */
    private static final int KEY_SIZE = 32;
    private static final int FILE_BUFFER_SIZE = 4096;

    public static boolean decryptFile(String key, String encryptedFileName, String decryptedFileName) {
        try {
            byte[] keyBytes = md5Key(key);
            // Uses the half-passphrase IV. For example, "abcdefgh" becomes "ab#cd" followed by 11
            // zero bytes.
            byte[] ivBytes = deriveIv(key, true);

            if ((keyBytes != null) && (ivBytes != null)) {
                // The output file is opened before the cipher is set up, so a later failure can
                // leave it created but empty or partial while the method returns false.
                try (InputStream in = new FileInputStream(encryptedFileName);
                     OutputStream out = new FileOutputStream(decryptedFileName)) {

                SecretKey secretKey =
                        new SecretKeySpec(keyBytes, AES_ALGORITHM);
                Cipher cipher = Cipher.getInstance(TRANSFORM);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
                CipherOutputStream outStream = new CipherOutputStream(out, cipher);

                byte[] buf = new byte[FILE_BUFFER_SIZE];

                while (true) {
                    int size = in.read(buf);
                    if (size != -1) {
                        outStream.write(buf, 0, size);
                        continue;
                    }
                    break;
                }

                in.close();
                out.flush();
                // Closing the cipher stream finishes decryption, stripping the padding and writing
                // the last block, so the output is incomplete until this line runs.
                outStream.close();

                return true;
                }
            }
        } catch ( NoSuchAlgorithmException
                | NoSuchPaddingException
                | IOException
                | InvalidKeyException
                | InvalidAlgorithmParameterException ignore) { }

        return false;
    }

    public static String decryptString(String key, String value) {
        String text = "";

        if(!TextUtils.isEmpty(value)) {
            try {
                byte[] keyBytes = md5Key(key);
                byte[] ivBytes = deriveIv(key, false);

                if ((keyBytes != null) && (ivBytes != null)) {
                    // Appends 16 zero bytes to the 16-byte MD5 digest to form a 32-byte key.
                    keyBytes = Arrays.copyOf(keyBytes, KEY_SIZE);

                    SecretKey secretKey =
                            new SecretKeySpec(keyBytes, AES_ALGORITHM);

                    Cipher cipher = Cipher.getInstance(TRANSFORM);
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));

                    // The decrypted plaintext is itself Base64 text and is decoded a second time
                    // below. Malformed Base64 input throws IllegalArgumentException, which is not
                    // caught here.
                    keyBytes = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
                    text = new String(Base64.decode(keyBytes, Base64.DEFAULT), "UTF-8");
                }
            } catch (  InvalidKeyException
                    | InvalidAlgorithmParameterException
                    | NoSuchAlgorithmException
                    | IllegalBlockSizeException
                    | UnsupportedEncodingException
                    | NoSuchPaddingException
                    | BadPaddingException ignore) { }
        }

        return text;
    }

    /**
     * Returns null for a null or empty passphrase, and both callers then skip decryption.
     */
    private static byte[] md5Key(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] md5 = null;
        if (!TextUtils.isEmpty(key)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes("UTF-8"));
            md5 = digest.digest();
        }
        return md5;
    }

    private static byte[] deriveIv(String key, boolean forward) throws UnsupportedEncodingException {
        byte[] iv = null;

        if (!TextUtils.isEmpty(key)) {
            // Keeps the first length/2 characters, rounded down, and inserts '#' in the middle of
            // that half.
            if (forward) {
                key = key.substring(0, key.length() / 2);
                iv = new StringBuilder(key).insert(key.length() / 2, '#').toString().getBytes("UTF-8");
            } else {
                // int overload: inserts the digits "35"
                iv = new StringBuilder(key).insert(key.length() / 2, 35).toString().getBytes("UTF-8");
            }

            // For example, the non-forward IV of "abcdefgh" is "abcd35efgh", which is 10 bytes
            // plus 6 zeros; anything past 16 UTF-8 bytes is dropped.
            iv = Arrays.copyOf(iv, IV_SIZE);
        }

        return iv;
    }
}
