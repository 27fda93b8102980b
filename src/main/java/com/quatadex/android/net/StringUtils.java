package com.quatadex.android.net;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * 32 hex digits. Holds no "_", because attachment file names are split on it.
     */
    public static String randomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String join(String[] parts, String separator) {
        return join(Arrays.asList(parts), separator);
    }

    public static String join(List parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /**
     * True for null and "".
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }
}
