/*
 * Computes a file's MD5 digest as lowercase hex, giving "" for any read or digest failure.
 */
package com.qy.kktv.home.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files. The MD5 of strings is AgentHttpTool.md5.
 */
public class MD5Utils {

    private MD5Utils() {
    }

    /**
     * Lowercase hex MD5 of the file's bytes, or "" when it cannot be read.
     */
    public static String getFileMD5String(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Read in 8 KB chunks, so large files never sit in memory whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking removes the sign: byte -1 becomes 255 and "ff", and 0x0a pads to "0a",
                // so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null file also ends here, through the NullPointerException from FileInputStream.
            return "";
        } finally {
            // closeQuietly ignores the null stream left when opening failed.
            IOUtils.closeQuietly(in);
        }
    }
}
