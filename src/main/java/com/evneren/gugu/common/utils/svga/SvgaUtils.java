/*
 * Plays a one-loop SVGA animation from a URL on an SVGAImageView and reports progress through
 * OnStartAnimCallback as onStart, then onReady, then onFinished. The parsed SVGAVideoEntity is
 * stored on the view under R.id.id_tag_animator, paired with its URL. A later call with the same
 * URL restarts the view without parsing again. On a parse error, onReady and onFinished are still
 * called, so callers see the full sequence either way.
 */
package com.evneren.gugu.common.utils.svga;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SvgaUtils {
    private SvgaUtils() {}

    /**
     * Adapts the library's SVGACallback to OnStartAnimCallback. Only onFinished is forwarded, and
     * the reference to the caller's callback is dropped right after it is forwarded.
     */
    private static class MySVGACallback implements SVGACallback {

        private OnStartAnimCallback callback;

        MySVGACallback(@NonNull OnStartAnimCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onFinished() {
            callback.onFinished();
            callback = null;
        }

        @Override
        public void onRepeat() {

        }

        @Override
        public void onStep(int i, double v) {

        }
    }

    public interface OnStartAnimCallback {
        /**
         * 准备播放动画
         */
        void onStart();
        /**
         * 播放动画资源准备就绪
         */
        void onReady();
        /**
         * 播放动画完成
         */
        void onFinished();
    }

    /**
     * 启动一个动画
     * @param svgaView  SVGAImageView
     * @param animUrl   动画URL
     * @param callback  回调函数
     */
    public static void startAnim(@NonNull SVGAImageView svgaView, @NonNull String animUrl, @NonNull final OnStartAnimCallback callback) {
        callback.onStart();
        Object tag = svgaView.getTag(R.id.id_tag_animator);
        // A cache hit needs the tag to be a Pair whose first element equals animUrl. That Pair is
        // only stored by the parse branch below. The view then still holds the same video item and
        // loop count, so it only needs a restart.
        if(tag instanceof Pair && animUrl.equals(((Pair<?, ?>) tag).first)) {
            callback.onReady();
            svgaView.stopAnimation(true);
            svgaView.setCallback(new MySVGACallback(callback));
            svgaView.startAnimation();
            return;
        }
        // This is the path for a first play, or for a view whose last animation came from a
        // different URL. The parse completes through the callback, not inline.
        SVGAParser parser = new SVGAParser(svgaView.getContext());
        parser.parse(animUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                callback.onReady();
                // The URL is cached together with the entity before playback, so the next
                // startAnim call for this URL takes the early-return branch above.
                svgaView.setTag(R.id.id_tag_animator, Pair.create(animUrl, svgaVideoEntity));
                svgaView.stopAnimation(true);
                svgaView.setVideoItem(svgaVideoEntity);
                svgaView.setLoops(1);
                svgaView.setCallback(new MySVGACallback(callback));
                svgaView.startAnimation();
            }

            @Override
            public void onError() {
                // onReady is sent even though nothing will play, so callers can rely on onReady
                // always coming before onFinished.
                callback.onReady();
                callback.onFinished();
            }
        });
    }

    public static void stopAnimation(@NonNull SVGAImageView svgaImageView) {
        svgaImageView.stopAnimation(true);
    }

}
