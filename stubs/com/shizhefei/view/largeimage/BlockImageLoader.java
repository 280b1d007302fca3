// Stand-in for LargeImageView's BlockImageLoader (com.shizhefei.view.largeimage): only its load listener type is used.
package com.shizhefei.view.largeimage;

public class BlockImageLoader {
    public interface OnImageLoadListener {
        void onLoadImageSize(int width, int height);

        void onBlockImageLoadFinished();

        void onLoadFail(Exception e);
    }
}
