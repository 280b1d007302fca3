/*
 * Computes MD5 digests and turns them into hex text through EncodeUtils, either for a byte array
 * all at once or for a file read in 8192-byte chunks.
 */
package com.evneren.gugu.data.component.secure;

import com.evneren.lib.core.security.EncodeUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Digest helpers.
 */
public class MBase64 {

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String getMD5(byte[] bytes) {
        try {
            return EncodeUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown as an
            // unchecked one rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the file's content; null when the file can't be read.
     */
    public static String getFileHash(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-byte
            // read.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return EncodeUtils.bytesToHexString(md.digest());
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, gives null, so callers must
            // check for it.
            return null;
        } finally {
            if (in != null) {
                // A close error is swallowed so it can't replace the hash that has already been
                // returned.
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
