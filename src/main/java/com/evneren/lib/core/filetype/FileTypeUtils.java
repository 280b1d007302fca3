/*
 * Detects a type from leading bytes: both entry points take the first 15 bytes, hex-encode them
 * and scan FileType's headers in declaration order. They return Unknown when nothing matches or
 * the bytes cannot be read. Because the first match wins, a short header declared early shadows
 * longer ones declared later.
 */
package com.evneren.lib.core.filetype;

import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.security.EncodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeUtils {

    /**
     * 根据文件头信息获取文件类型
     */
    public static FileType getType(File file) {
        String fileHeaderHex;
        try {
            fileHeaderHex = getFileHeaderHex(file);
        } catch (IOException e) {
            // A missing or unreadable file yields Unknown rather than an exception.
            return FileType.Unknown;
        }
        return getTypeByHex(fileHeaderHex);
    }

    public static FileType getType(byte[] data) {
        // Arrays under 15 bytes are rejected outright, even if a shorter header would match.
        if (data == null || data.length < 15) {
            return FileType.Unknown;
        }
        byte[] fileHeader = new byte[15];
        System.arraycopy(data, 0, fileHeader, 0, fileHeader.length);
        return getTypeByHex(EncodeUtils.bytesToHexString(fileHeader));
    }

    private static FileType getTypeByHex(String hex) {
        if (hex == null || hex.length() == 0) {
            return FileType.Unknown;
        }
        // Headers are written in upper case, so this makes lowercase hex digits comparable.
        hex = hex.toUpperCase();
        // E.g. a file starting 89504E47 skips Unknown, which has no headers, fails JPG, then
        // matches PNG.
        for (FileType fileType : FileType.values()) {
            for (String header : fileType.headers) {
                // The reverse test lets a header longer than the read bytes match when the input
                // is its prefix. A '.' in a header matches any hex digit. The first match in enum
                // order is returned.
                if (hex.matches(header + ".*") || header.startsWith(hex)) {
                    return fileType;
                }
            }
        }
        return FileType.Unknown;
    }

    private static String getFileHeaderHex(File file) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[15]; // 取前15个字节来确定文件类型
        String fileHeaderHex = null;
        try {
            is = new FileInputStream(file);
            int len = is.read(buf, 0, buf.length);
            if (len == 0) {
                LogUtils.i(file + " => 读取文件头信息异常");
            } else {
                // The whole 15-byte buffer is encoded regardless of the count read returned, so a
                // shorter file is padded with zero bytes.
                fileHeaderHex = EncodeUtils.bytesToHexString(buf);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A close failure is only logged, so the header already read is still
                    // returned.
                    LogUtils.w(e);
                }
            }
        }
        return fileHeaderHex;
    }
}
