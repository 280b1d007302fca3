/*
 * Produces GPUImage filters by numeric code, and decoded bitmaps from a local file or a URL.
 * getFilter stores each new filter in the static field filter. Codes 17 to 22 read the static
 * count, so changeSaturation must be called before getFilter for those filters to get that value.
 * getGPUImageFromAssets decodes a file and runs it through a GPUImage instance with
 * getFilter(code); getGPUImageFromURL only downloads and decodes, with no filter.
 */
package com.evneren.gugu.modules.crop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;

public class GPUImageUtil {

    /**
     * Shared by all callers; stays null until getFilter receives a code that has a case.
     */
    private static GPUImageFilter filter = null;

    /**
     * Parameter for codes 17 to 22, set by changeSaturation; it is 0 until that is called.
     */
    private static int count;

    /**
     * 根据编号创建滤镜，未知编号时返回上一次的滤镜
     */
    public static GPUImageFilter getFilter(int code) {

        // Each handled code makes a new filter instance: codes 0 to 15 use library defaults, and
        // codes 17 to 22 pass count widened to float, e.g. count 2 gives
        // GPUImageBrightnessFilter(2).
        switch (code) {
            case 0://transform2D 0
                filter = new GPUImageTransformFilter();
                break;
            case 1://Monochrome 1
                filter = new GPUImageMonochromeFilter();
                break;
            case 2://sepia 2
                filter = new GPUImageSepiaFilter();
                break;
            case 3://灰色
                filter = new GPUImageGrayscaleFilter();
                break;
            case 4://边缘检测
                filter = new GPUImageSobelEdgeDetection();
                break;
            case 5://伽马线
                filter = new GPUImageGammaFilter();
                break;
            case 6://锐化
                filter = new GPUImageSharpenFilter();
                break;
            case 7://色调
                filter = new GPUImageHueFilter();
                break;
            case 8://像素
                filter = new GPUImagePixelationFilter();
                break;
            case 9://手绘
                filter = new GPUImageSketchFilter();
                break;
            case 10://负片
                filter = new GPUImageColorInvertFilter();
                break;
            case 11://浮雕
                filter = new GPUImageEmbossFilter();
                break;
            case 12://高光阴影
                filter = new GPUImageHighlightShadowFilter();
                break;
            case 13://十字花
                filter = new GPUImageCrosshatchFilter();
                break;
            case 14://水彩
                filter = new GPUImageKuwaharaFilter();
                break;
            case 15://卡通
                filter = new GPUImageSmoothToonFilter();
                break;
            case 17:
                filter = new GPUImageBrightnessFilter(count);
                break;
            case 18:
                filter = new GPUImageContrastFilter(count);
                break;
            case 19:
                filter = new GPUImageSaturationFilter(count);
                break;
            case 20:
                filter = new GPUImageHueFilter(count);
                break;
            case 21:
                filter = new GPUImageGaussianBlurFilter(count);
                break;
            case 22:
                filter = new GPUImageBrightnessFilter(count);
                break;
        }

        return filter;
    }

    /**
     * Reads the bitmap from the file path in url. A read failure is logged and null is returned.
     */
    public static Bitmap getGPUImageFromAssets(Context context, int code, String url) {
        Bitmap file2 = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so it is logged and
            // ends in the null return below.
            FileInputStream file = new FileInputStream(new File(url));
            file2 = BitmapFactory.decodeStream(file);
            file.close();
        } catch (IOException e) {
            Log.e("GPUImage", "Error");
        }
        // decodeStream also returns null for data it cannot decode, so that case returns null too.
        if (file2 == null) {
            return null;
        }
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(file2);

        // Only positive codes get a filter; code 0 or a negative code returns the
        // CENTER_INSIDE-scaled image with no extra filter.
        if (code > 0) {
            gpuImage.setFilter(getFilter(code));
        }
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * 设置带参数滤镜使用的数值
     *
     * @param count 滤镜参数值
     */
    public static void changeSaturation(int count) {
        GPUImageUtil.count = count;
    }

    public static Bitmap getGPUImageFromURL(String url) {
        Bitmap file = null;
        try {
            URL imageURL = new URL(url);// 生成一个URL对象
            URLConnection conn = imageURL.openConnection();// 打开链接
            HttpURLConnection httpconn = (HttpURLConnection) conn;// 直接使用httpURLConnection对象
            // getContentLength connects implicitly and returns -1 when the server sends no length,
            // so the following connect() has no further effect.
            int length = httpconn.getContentLength();// 得到文件的大小
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            file = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
