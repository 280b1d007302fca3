package com.evneren.gugu.libraries.filetype;

import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.security.EncodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeUtils {

    /**
     * Gets the file type
     *
     * @param file  Files to be read
     * @return {@link FileType#Unknown} if result is null
     */
    public static FileType getType(File file) {
        // An IOException from opening or reading the file yields Unknown instead of propagating.
        String fileHeaderHex;
        try {
            fileHeaderHex = getFileHeaderHex(file);

        } catch(IOException e) {
            return FileType.Unknown;
        }
        return getTypeByHex(fileHeaderHex);
    }

    /**
     * Judge the file type of byte array
     *
     * @param    b     byte array
     * @return if array is null or the length < 15 return {@link FileType#Unknown}
     */
    public static FileType getType(byte[] b) {
        FileType type;
        // Arrays shorter than 15 bytes, or null, give Unknown without any matching.
        if(b != null && b.length >= 15) {
            byte[] tmp = new byte[15];
            System.arraycopy(b, 0, tmp, 0, tmp.length);
            String fileHeader = EncodeUtils.bytesToHexString(b);
            type = FileTypeUtils.getTypeByHex(fileHeader);
        } else {
            type = FileType.Unknown;
        }
        return type;
    }

    /**
     * Returns the first type in enum order that has a header matching in either direction.
     */
    private static FileType getTypeByHex(String fileHeader) {
        if(fileHeader == null || fileHeader.length() == 0) {
            return FileType.Unknown;
        }
        // Known headers are written in uppercase hex, so the input is uppercased before comparing.
        fileHeader = fileHeader.toUpperCase();
        FileType[] fileTypes = FileType.values();
        for(FileType type : fileTypes) {
            for(String header : type.headers) {
                // Match in both directions: the read header may be longer or shorter than the known one
                // ('.' in a known header matches any hex digit)
                boolean isTypeFileHeader = fileHeader.matches(header + ".*");
                // 15 bytes give 30 hex chars, so a 32-char header such as WMV's can only match
                // through this check.
                boolean isFileHeaderType = header.startsWith(fileHeader);

                if(isTypeFileHeader || isFileHeaderType) {
                    return type;
                }
            }

        }
        return FileType.Unknown;
    }

    /**
     * 读取文件头15个字节(30个十六进制字符)
     */
    private static String getFileHeaderHex(File file) throws IOException {
        byte[] b = new byte[15];
        String info = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            int read = is.read(b, 0, b.length);
            // Leaving info null makes getTypeByHex return Unknown.
            if(read == 0) {
                LogUtils.i(file + " => 读取文件头信息异常");
            } else {
                info = EncodeUtils.bytesToHexString(b);
            }
        } finally {
            // A failure on close is only logged, so it never replaces the result or an earlier
            // exception.
            if(is != null) {
                try {
                    is.close();
                } catch(IOException e) {
                    LogUtils.w(e);
                }
            }
        }
        return info;
    }


}
