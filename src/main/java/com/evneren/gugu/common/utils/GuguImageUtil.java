/*
 * Works with images for SimpleDraweeView and data URIs. It picks a local placeholder drawable from
 * a main and sub type pair, recognises base64 "data:image/" strings, extracts their subtype, and
 * decodes their payload into a file. isBase64Image guards saveBase64Image, so non-matching input
 * writes nothing.
 */
package com.evneren.gugu.common.utils;

import android.util.Base64;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.lib.core.common.IOUtils;
import com.evneren.lib.core.common.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

public class GuguImageUtil {
    /**
     * 为 SimpleDraweeView 设置 非网络图片的 占位图
     *
     * @param view
     * @param main_type
     * @param sub_type
     */
    public static void setResPlaceHolder(SimpleDraweeView view, final int main_type, final int sub_type) {
        // Returns without doing anything for a null view or hierarchy, so callers can pass views
        // that are not ready yet.
        if (view == null || view.getHierarchy() == null) {
            return;
        }
        // The default placeholder is used for every main_type other than 1, and for sub_type
        // values not listed under 1.
        int ph = R.drawable.emptysate_suit;
        switch (main_type) {
            case 1:
                switch (sub_type) {
                    case 1:
                        ph = R.drawable.emptystate_haircut;
                        break;
                    case 2:
                        ph = R.drawable.emptystate_face;
                        break;
                    case 3:
                        ph = R.drawable.emptystate_look;
                        break;
                    case 4:
                        ph = R.drawable.emptystate_clothes;
                        break;
                    case 100:
                        ph = R.drawable.emptystate_gift;
                        break;
                }
                break;
        }
        view.getHierarchy().setPlaceholderImage(ph);
    }

    public static boolean isBase64Image(String source) {
        // Needs both the prefix and a comma, because the payload is taken from after the first
        // comma.
        return source != null && source.startsWith("data:image/") && source.contains(",");
    }

    /**
     * Takes the text between the first '/' and the first ';'. For example,
     * "data:image/jpeg;base64,..." gives "jpeg". Without a ';' after the '/', the result is "png".
     * With no '/', start is 0, so the text before the first ';' is returned.
     */
    public static String getBase64MimeType(String source) {
        String type = "png";
        if (source != null) {
            int start = source.indexOf("/") + 1;
            int end = source.indexOf(";");
            if (start < end && end <= source.length()) {
                type = source.substring(start, end);
            }
        }
        return type;
    }

    public static void saveBase64Image(String source, File target) {
        FileOutputStream fos = null;
        try {
            if (isBase64Image(source)) {
                // Base64.decode throws IllegalArgumentException on bad input. That is caught below
                // and logged, and the target file is not opened in that case.
                byte[] buffer = Base64.decode(source.substring(source.indexOf(",") + 1), Base64.DEFAULT);
                fos = new FileOutputStream(target);
                fos.write(buffer);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (fos != null) {
                IOUtils.close(fos);
            }
        }
    }
}
