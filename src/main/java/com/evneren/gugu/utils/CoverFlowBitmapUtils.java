/*
 * Builds a reflection image by cutting a strip from the bottom of the source bitmap and flipping
 * it vertically. The strip is faded from partly transparent at its top to fully transparent at its
 * bottom. A null or zero-sized source, or any exception while building, gives null.
 */
package com.evneren.gugu.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class CoverFlowBitmapUtils {
    /**
     *
     * @param srcBitmap 原图像
     * @param reflectHeight 高度比例，一般是0.4左右. 若reflectHeight == 0，则默认为 1 / 3.
     * @return 返回倒影的bitmap.
     */
    public static Bitmap createReflectedBitmap(Bitmap srcBitmap, float reflectHeight){

        if (srcBitmap == null) {
            return null;
        }
        final int srcWidth = srcBitmap.getWidth();
        final int srcHeight = srcBitmap.getHeight();
        final int reflectionWidth = srcBitmap.getWidth();
        int reflectionHeight = 0;
        // A ratio of 0 means one third: a 300 px source gives a 100 px strip, and a ratio of 0.4
        // gives 120 px. A ratio small enough to round to 0 px makes createBitmap throw, and the
        // catch returns null.
        if (reflectHeight == 0) {
            reflectionHeight = srcHeight / 3;
        } else {
            reflectionHeight = (int) (srcHeight * reflectHeight);
        }
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        final Matrix matrix = new Matrix();
        //沿x轴上下翻转
        matrix.preScale(1, -1);

        Bitmap bitmap = null;
        try {
            // 截取原图底部并翻转，得到倒影层
            bitmap = Bitmap.createBitmap(srcBitmap, 0, srcHeight - reflectionHeight,
                reflectionWidth, reflectionHeight, matrix, false);
            if (bitmap == null) {
                return null;
            }
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);

            // The alpha runs from 0x70 at the top to 0x00 at the bottom; only alpha matters here,
            // since DST_IN scales the bitmap's pixels by the paint's alpha.
            final LinearGradient shader = new LinearGradient(// 渐变（alpha值从对象的正下方向对象的倒影处变化）
                    0, 0, 0, bitmap.getHeight(), 0x70ffffff, // 对象的颜色布局for semitransparent
                    0x00ffffff, Shader.TileMode.MIRROR);

            paint.setShader(shader);

            /*设置Alpha模式
             * PorterDuff.Mode.DST_IN 只保留相交的部分且遮盖上层。
             * PorterDuff.Mode.SRC_IN 只保留相交的部分且显示上层。
             */
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
}
