/*
 * String helpers: getRandomInt returns a random UUID with its dashes removed, and simpleSecure
 * appends SIMPLE_SECRET_KEY, encodes the result as ISO-8859-1 and passes those bytes to
 * MBase64.getMD5.
 */
package com.evneren.gugu.data.component.secure;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 通用加密
 */

public class SecureUtil {
    public static String SIMPLE_SECRET_KEY = "SIMPLE_SECRET_KEY_PLACEHOLDER";

    public static String getRandomInt(){
        return UUID.randomUUID().toString().replaceAll("\\-", "");
    }

    /**
     * 简单加密
     * @param obj 待加密内容
     * @return str
     */
    public static String simpleSecure(String obj){
        return MBase64.getMD5(parseCharsetString(obj+SIMPLE_SECRET_KEY));
    }

    public static byte[] parseCharsetString(String str){
        ByteBuffer bb=Charset.forName("ISO-8859-1").encode(str);
        byte[] all=bb.array();
        // The encoder's backing array can be longer than the encoded data, so only str.length()
        // bytes are copied; ISO-8859-1 uses one byte per character.
        byte[] res=new byte[str.length()];
        for(int i=0;i<res.length;i++)
            res[i]=all[i];
        return res;
    }
}
