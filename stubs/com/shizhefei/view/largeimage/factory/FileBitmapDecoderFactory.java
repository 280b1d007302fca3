// Stand-in for LargeImageView's FileBitmapDecoderFactory (com.shizhefei.view.largeimage.factory): decodes an image file with BitmapFactory.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class FileBitmapDecoderFactory {
    private final String path;

    public FileBitmapDecoderFactory(File file) {
        this.path = file.getAbsolutePath();
    }

    /** Returns {width, height} of the encoded image. */
    public int[] getImageInfo() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a decodable image: " + path);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Decodes the whole image shrunk by the given power-of-two sample size. */
    public Bitmap decode(int inSampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + path);
        }
        return bitmap;
    }
}
