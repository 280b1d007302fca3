/*
 * Draws a horizontal strip of sampled video frames under two draggable trim handles and a playback
 * cursor, and turns the handle positions into trim start and end times. refreshVideoInfo reads the
 * duration and frames from an IVideoProcessor on an io thread. It fills sampleFrameBitmaps, a list
 * that onDraw reads under the same lock. onLayout fixes the geometry once, onTouchEvent drags a
 * handle or the whole strip through the clamps in offsetXBorder, and playCursorPointer polls
 * playback every 200 ms. Time maps to pixels at trimFrameWidth pixels per videoMaxOutputVideoTime
 * ms, so a video longer than that limit gives a strip wider than the trim area.
 */
package com.evneren.gugu.module.school.shortvideo.trim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 裁剪动画结构图
 *
 *     |=========================================================================|
 *     | Left                                |Right                              |
 * ⌒   |⌒            |                       |               |⌒                   |
 * |   |_|___________|_______________________|_______________|_|__________________|
 * |   | |           |     Video             |               | |                  |
 * 高   | |           |     Screenshots       |               | |                  |
 * |   | |           |                       |               | |                  |
 * ⌒   |_|___________|_______________________|_______________|_|__________________|
 * 宽   ^               ^                                     ^
 *                                                        PlayProgress
 *
 */
public class TrimVideoFrameView extends View {

    private int minSampleFrameCount; //最小采样帧数量,决定了视频画面轴。
    private long maxOutputVideoTime; //最大可输出的视频时长，决定了视频画面轴，默认120s。
    private long minOutputVideoTime; //最小可输出的视频时长，决定了视频轴点最小间隔。
    private int frameHeight;         //帧图片高度，等于视频轴高度，决定截取的视频帧比例。
    /**
     * Width in pixels of the play cursor bar; also used to keep the clamped cursor inside the
     * right handle.
     */
    private int cursorSize;
    /**
     * Stroke width of the trim rectangle outline; the handles are two line widths taller than a
     * frame to enclose it.
     */
    private int trimFrameLineSize;
    /**
     * Inset inside left padding where the left handle and the frame strip start; the right margin
     * mirrors it on the other side.
     */
    private int trimFrameMarginLeft;
    private int trimFrameMarginRight;

    private Bitmap frameBitmap;         //当前绘制的帧图片
    private Bitmap leftTrimFrameBitmap; //裁剪框左边拖动框
    private Bitmap rightTrimFrameBitmap;//裁剪框右边拖动框

    private Disposable initVideoInfoDisposable; //初始化视频信息任务
    private Disposable cursorTimerDisposable;   //光标移动Timer

    private RectF leftTrimFrameRectF  = new RectF(); //左边裁剪框
    private RectF rightTrimFrameRectF = new RectF(); //右边裁剪框
    private int trimFrameWidth; //裁剪框内的距离
    private int trimFrameHeight; //帧图片高度+上下裁剪框线宽

    private RectF videoRectF = new RectF();     //视频轴
    private long totalTime;  //视频总时长
    private long videoMaxOutputVideoTime; //根据原视频，实际最大可输出时长。如果小于MaxOutputVideoTime则等于totalTime。
    private float lastTouchX; //滑动时手指当前的X坐标
    private RectF touchRectF; //当前滑动的View
    private int frameWidth; //帧图片宽度，决定当前绘制的图片的宽度。
    private Rect srcDrawFrameRect = new Rect();//帧图片原始矩形，决定当前绘制图片的区域。
    private RectF dstDrawFrameRectF = new RectF();//帧图片要绘制到的位置

    private RectF cursorRectF = new RectF();
    private float sampleFrameTime; //采样时间点相差的多少时间

    private Paint trimFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    
    private IVideoProcessor videoProcessor;

    /**
     * Shared between the io sampling thread and onDraw; every access is synchronized on this list.
     * Entries may be null and are skipped when drawn but still hold their slot.
     */
    private final List<Bitmap> sampleFrameBitmaps = new ArrayList<>();

    public TrimVideoFrameView(Context context) {
        super(context);
        init(null, 0);
    }

    public TrimVideoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TrimVideoFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.TrimVideoFrameView, defStyle, 0);

        // Styleable indices with their fallbacks: 10 sample frames, 120000 ms maximum, 3000 ms
        // minimum, and dp sizes converted by dp2px.
        minSampleFrameCount = a.getInt(6, 10);
        // Until a video is loaded, the effective maximum equals the configured one, so the
        // onLayout and onDraw formulas that divide by it have a non-zero value.
        videoMaxOutputVideoTime = maxOutputVideoTime = a.getInt(5, 2 * 60 * 1000);
        minOutputVideoTime = a.getInt(7, 3 * 1000);
        frameHeight = a.getDimensionPixelSize(1, dp2px(70));
        trimFrameLineSize = a.getDimensionPixelSize(2, dp2px(3));
        trimFrameMarginLeft = a.getDimensionPixelSize(3, dp2px(20));
        trimFrameMarginRight = a.getDimensionPixelSize(4, dp2px(20));
        cursorSize = a.getDimensionPixelSize(0, dp2px(2));

        a.recycle();

        leftTrimFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_left);
        rightTrimFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_right);
        
        trimFrameHeight = frameHeight + trimFrameLineSize * 2;
        // This local shadows the int field of the same name, which onLayout later sets to the
        // usable strip width. Here it is only the handle width, a fixed fraction of the handle
        // height.
        float trimFrameWidth = trimFrameHeight * 0.19736843f;
        leftTrimFrameRectF.set(0, 0, trimFrameWidth, trimFrameHeight);
        rightTrimFrameRectF.set(0, 0, trimFrameWidth, trimFrameHeight);
        // Zero width until onLayout and refreshVideoInfo supply a position and duration; top 0
        // marks it as not yet placed.
        videoRectF.set(0, 0, 0, frameHeight);

        trimFramePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_fec34e));
        trimFramePaint.setStyle(Paint.Style.STROKE);
        trimFramePaint.setStrokeWidth(trimFrameLineSize);
    }

    /**
     * Restarts frame sampling for the current processor, disposing any unfinished run first. The
     * processor must be set before the call, or the run does nothing.
     */
    public void refreshVideoInfo() {
        if (initVideoInfoDisposable != null && !initVideoInfoDisposable.isDisposed()) {
            initVideoInfoDisposable.dispose();
        }
        // observeOn(Schedulers.io()) moves doOnNext off the caller's thread, so the slow frame
        // extraction never blocks the UI thread.
        initVideoInfoDisposable = Observable.just(sampleFrameBitmaps)
            .observeOn(Schedulers.io())
            .doOnNext(new Consumer<List<Bitmap>>() {
                @Override
                public void accept(List<Bitmap> sampleFrameBitmaps) {
                    if (videoProcessor != null) {
                        synchronized (TrimVideoFrameView.this.sampleFrameBitmaps) {
                            totalTime = videoProcessor.getVideoMSecLength();
                            if (totalTime > maxOutputVideoTime) {
                                videoMaxOutputVideoTime = maxOutputVideoTime;
                            } else {
                                videoMaxOutputVideoTime = totalTime;
                            }
                            // Spacing between samples in ms, chosen so minSampleFrameCount frames
                            // span the maximum output time. Example: 300000 ms video, 120000 ms
                            // max, 10 frames gives 12000 ms.
                            sampleFrameTime = (float) videoMaxOutputVideoTime / minSampleFrameCount;
                            TrimVideoFrameView.this.sampleFrameBitmaps.clear();
                        }
                        // Continuing the example, ceil(300000 / 12000) = 25 frames. A video
                        // shorter than the maximum always yields exactly minSampleFrameCount
                        // frames.
                        int sampleFrameTotal = (int) Math.ceil(totalTime / sampleFrameTime);
                        for (int i = 0; i < sampleFrameTotal; i++) {
                            // Frames are extracted outside the lock, so onDraw is not held up
                            // while a frame decodes.
                            Bitmap sampleFrameBitmap = videoProcessor.sampleVideoFrameFixRotation((long) (i * sampleFrameTime), 0, frameHeight);
                            synchronized (TrimVideoFrameView.this.sampleFrameBitmaps) {
                                TrimVideoFrameView.this.sampleFrameBitmaps.add(sampleFrameBitmap);
                                // Each frame is drawn as soon as it arrives; postInvalidate is
                                // used because this runs on an io thread.
                                postInvalidate();
                            }
                        }
                    }
                }
            }).compose(RxUtil.<List<Bitmap>>bindToLifecycle(TrimVideoFrameView.this))
            .subscribe(new Consumer<List<Bitmap>>() {
                @Override
                public void accept(List<Bitmap> sampleFrameBitmaps) {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // Failures from the processor end the run and are only logged; frames already
                    // added stay in the list.
                    LogUtils.e(throwable);
                }
            });
    }

    public IVideoProcessor getVideoProcessor() {
        return videoProcessor;
    }

    public void setVideoProcessor(IVideoProcessor videoProcessor) {
        this.videoProcessor = videoProcessor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
        case MeasureSpec.EXACTLY:
            break;
        case MeasureSpec.AT_MOST:
            int suggestionHeight = getPaddingTop() + getPaddingBottom() + trimFrameLineSize * 2 + frameHeight;
            if (suggestionHeight <= heightSize) {
                heightSize = suggestionHeight;
            }
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            heightSize = getSuggestedMinimumHeight();
            break;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Usable strip width between the paddings and margins; it is the pixel length of
        // videoMaxOutputVideoTime.
        trimFrameWidth = getWidth() - getPaddingLeft() - getPaddingRight() - trimFrameMarginLeft - trimFrameMarginRight;
        // Each frame slot covers sampleFrameTime ms, so dividing the strip by the sample count
        // keeps frames aligned with time. Example: 600 px / 10 = 60 px for each 12000 ms.
        frameWidth = trimFrameWidth / minSampleFrameCount;

        // A top of 0 means the rect has not been placed yet. Later layouts therefore keep handle
        // and strip positions the user has dragged to.
        if (leftTrimFrameRectF.top == 0) {
            leftTrimFrameRectF.offsetTo(getPaddingLeft() + trimFrameMarginLeft, (getHeight() - leftTrimFrameRectF.height()) / 2);
        }
        if (rightTrimFrameRectF.top == 0) {
            rightTrimFrameRectF.offsetTo(getWidth() - getPaddingRight() - trimFrameMarginRight - rightTrimFrameRectF.width(), (getHeight() - rightTrimFrameRectF.height()) / 2);
        }
        if (videoRectF.top == 0) {
            videoRectF.left = getPaddingLeft() + trimFrameMarginLeft;
            // Strip length scales with duration. Example: 600 px * 300000 / 120000 = 1500 px. A
            // video at or under the maximum gets exactly trimFrameWidth.
            videoRectF.right = videoRectF.left + (float) trimFrameWidth / videoMaxOutputVideoTime * totalTime;
            videoRectF.top = (getHeight() - frameHeight) / 2;
            videoRectF.bottom = videoRectF.top + frameHeight;
        }
        // Frame destinations share the strip's vertical extent; only their horizontal bounds
        // change per frame in onDraw.
        dstDrawFrameRectF.top = videoRectF.top;
        dstDrawFrameRectF.bottom = videoRectF.bottom;

        // The cursor spans the handle height plus one line width above and below; onDraw only
        // moves it horizontally.
        cursorRectF.set(leftTrimFrameRectF.left, leftTrimFrameRectF.top -trimFrameLineSize,
                leftTrimFrameRectF.left+cursorSize, leftTrimFrameRectF.bottom+trimFrameLineSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        //draw video frames
        synchronized (sampleFrameBitmaps) {
            if (sampleFrameBitmaps.size() > 0) {
                // Recomputed here because totalTime may have been zero when onLayout ran, before
                // sampling finished.
                videoRectF.right = videoRectF.left + (float) trimFrameWidth / videoMaxOutputVideoTime * totalTime;
                for (int i = 0; i < sampleFrameBitmaps.size(); i++) {
                    frameBitmap = sampleFrameBitmaps.get(i);
                    if (frameBitmap == null) {
                        continue;
                    }
                    dstDrawFrameRectF.left = videoRectF.left + frameWidth * i;
                    dstDrawFrameRectF.right = dstDrawFrameRectF.left + frameWidth;
                    // The last frame is cut at the end of the strip, so it can be narrower than
                    // frameWidth.
                    if (dstDrawFrameRectF.right > videoRectF.right) dstDrawFrameRectF.right = videoRectF.right;
                    // Draws only frames that touch the visible area. Once a frame starts past the
                    // right padding edge, the ones after it are further right and the loop stops.
                    if ((dstDrawFrameRectF.left <= 0 && dstDrawFrameRectF.right > 0)
                        || (dstDrawFrameRectF.left >= 0 && dstDrawFrameRectF.left < videoRectF.right)) {
                        if (videoProcessor != null && videoProcessor.sampleWByFixRotationSrcRatio(frameHeight) > 0) {
                            int sampleW = videoProcessor.sampleWByFixRotationSrcRatio(frameHeight);
                            // Wider source: crop the centre horizontally. Example: sampleW 124,
                            // frameWidth 60 gives src 32 to 92 at full height.
                            if (sampleW >= frameWidth) {
                                srcDrawFrameRect.left = (sampleW - frameWidth) / 2;
                                srcDrawFrameRect.right = srcDrawFrameRect.left + (int) dstDrawFrameRectF.width();
                                srcDrawFrameRect.top = 0;
                                srcDrawFrameRect.bottom = frameHeight;
                            } else {
                                // Narrower source: use its full width and crop height to the
                                // slot's aspect ratio. Example: sampleW 40, frameWidth 60,
                                // frameHeight 70 gives top 11, bottom 57.
                                srcDrawFrameRect.left = 0;
                                // A clipped last frame takes the same fraction of the source width
                                // as its destination has of frameWidth.
                                srcDrawFrameRect.right = (int) (dstDrawFrameRectF.width()/frameWidth * sampleW);
                                srcDrawFrameRect.top = (int) ((frameHeight - (float) frameHeight / frameWidth * sampleW) / 2);
                                srcDrawFrameRect.bottom = (int) (srcDrawFrameRect.top + sampleW * ((float) frameHeight / frameWidth));
                            }
                        } else {
                            // Without a usable source width, the top-left frameWidth by
                            // frameHeight region is drawn as is.
                            srcDrawFrameRect.top = 0;
                            srcDrawFrameRect.bottom = frameHeight;
                            srcDrawFrameRect.right = frameWidth;
                            srcDrawFrameRect.left = 0;
                        }
                        canvas.drawBitmap(frameBitmap, srcDrawFrameRect, dstDrawFrameRectF, bitmapPaint);
                    } else if (dstDrawFrameRectF.left > getWidth() - getPaddingRight()) {
                        break;
                    }
                }
            }
        }

        //draw trim frame
        trimFramePaint.setStyle(Paint.Style.STROKE);
        // The outline is inset by half a stroke vertically so the stroke stays within the handle
        // height. It runs from the left handle's left edge to the right handle's right edge.
        canvas.drawRect(leftTrimFrameRectF.left, leftTrimFrameRectF.top + trimFrameLineSize / 2.f,
                rightTrimFrameRectF.right, rightTrimFrameRectF.bottom - trimFrameLineSize / 2.f, trimFramePaint);
        canvas.drawBitmap(leftTrimFrameBitmap, null, leftTrimFrameRectF, bitmapPaint);
        canvas.drawBitmap(rightTrimFrameBitmap, null, rightTrimFrameRectF, bitmapPaint);

        //draw play progress cursor
        if (videoProcessor != null) {
            // Maps the play position onto the strip with the same scale as the trim times, then
            // clamps it between the two handles.
            float playProgressLeft = videoRectF.width() * videoProcessor.getCurrentMSPosition() / totalTime + videoRectF.left;
            if (playProgressLeft < leftTrimFrameRectF.left) {
                playProgressLeft = leftTrimFrameRectF.left;
            }
            if (playProgressLeft > rightTrimFrameRectF.right) {
                // Past the right handle, the cursor sits flush inside it rather than at its outer
                // edge.
                playProgressLeft = rightTrimFrameRectF.right - cursorSize;
            }
            cursorRectF.offsetTo(playProgressLeft, cursorRectF.top);
            trimFramePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(cursorRectF, trimFramePaint);
        }

        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving after DOWN.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            // Hit order is left handle, right handle, then strip; the handles overlap the strip
            // and take priority.
            if (leftTrimFrameRectF.contains(event.getX(), event.getY())) {
                touchRectF = leftTrimFrameRectF;
            } else if (rightTrimFrameRectF.contains(event.getX(), event.getY())) {
                touchRectF = rightTrimFrameRectF;
            } else if (videoRectF.contains(event.getX(), event.getY())) {
                touchRectF = videoRectF;
            } else {
                touchRectF = null;
            }
            // Playback pauses only when something draggable was hit.
            if (touchRectF != null) {
                if (videoProcessor != null) {
                    videoProcessor.pauseVideo();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchRectF != null) {
                // Moves by the change since the last event; offsetXBorder may shrink this to
                // respect the limits.
                float offsetX = event.getX() - lastTouchX;
                offsetXBorder(touchRectF, offsetX);
                lastTouchX = event.getX();
                postInvalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        default:
            // Any other action clears the target and resumes playback, whether or not a drag
            // happened.
            touchRectF = null;
            if (videoProcessor != null) {
                videoProcessor.playVideo();
            }
            break;
        }
        return true;
    }
    
    //限制：左边的位置无法超过右边，右边无法小于左边
    private void offsetXBorder(RectF touchRectF, float offsetX) {
        if (touchRectF == leftTrimFrameRectF) {
            // The left handle cannot go before the content start or before the start of the strip,
            // whichever is further right.
            float minDrawLeft = getPaddingLeft() + trimFrameMarginLeft;
            if (minDrawLeft < videoRectF.left) {
                minDrawLeft = videoRectF.left;
            }
            // It must stay left of the right handle and leave at least the minimum span up to the
            // right handle's right edge.
            float maxDrawLeft = rightTrimFrameRectF.left - leftTrimFrameRectF.width();
            if (maxDrawLeft > rightTrimFrameRectF.right - videoRectF.width() / totalTime * minOutputVideoTime) {
                maxDrawLeft = rightTrimFrameRectF.right - videoRectF.width() / totalTime * minOutputVideoTime;
            }
            // If the limits conflict, for example a short strip, the handle stays put.
            if (maxDrawLeft < minDrawLeft) return;
            if (leftTrimFrameRectF.left + offsetX < minDrawLeft) {
                offsetX = minDrawLeft - leftTrimFrameRectF.left;
            }
            if (leftTrimFrameRectF.left + offsetX > maxDrawLeft) {
                offsetX = maxDrawLeft - leftTrimFrameRectF.left;
            }
            touchRectF.offset(offsetX, 0);
        } else if (touchRectF == rightTrimFrameRectF) {
            // The right handle's left edge must clear the left handle and keep its right edge at
            // least the minimum span after the left handle's left edge.
            float minRightLeft = leftTrimFrameRectF.right;
            if (minRightLeft < leftTrimFrameRectF.left + videoRectF.width() / totalTime * minOutputVideoTime - rightTrimFrameRectF.width()) {
                minRightLeft = leftTrimFrameRectF.left + videoRectF.width() / totalTime * minOutputVideoTime - rightTrimFrameRectF.width();
            }
            // Its right edge cannot pass the content end or the end of the strip.
            float maxRightLeft = getWidth() - getPaddingRight() - trimFrameMarginRight - rightTrimFrameRectF.width();
            if (maxRightLeft > videoRectF.right - rightTrimFrameRectF.width()) {
                maxRightLeft = videoRectF.right - rightTrimFrameRectF.width();
            }
            if (maxRightLeft < minRightLeft) return;
            if (rightTrimFrameRectF.left + offsetX < minRightLeft) {
                offsetX = minRightLeft - rightTrimFrameRectF.left;
            }
            if (rightTrimFrameRectF.left + offsetX > maxRightLeft) {
                offsetX = maxRightLeft - rightTrimFrameRectF.left;
            }
            touchRectF.offset(offsetX, 0);
        } else if (touchRectF == videoRectF) {
            // The strip may only slide so the trim window stays inside it. If both limits bind,
            // the right-edge check runs last and wins.
            if (videoRectF.left + offsetX > leftTrimFrameRectF.left) {//限制不能大于左边
                offsetX = leftTrimFrameRectF.left - videoRectF.left;
            }
            if (videoRectF.right + offsetX < rightTrimFrameRectF.right) {//限制不能小于右边
                offsetX = rightTrimFrameRectF.right - videoRectF.right;
            }
            touchRectF.offset(offsetX, 0);
        }
    }

    /**
     * Offset of the left handle into the strip as a share of the whole video. Example: strip left
     * -400, handle left 20, width 1500, 300000 ms gives 84000 ms.
     */
    public long getTrimStartTimeMS() {
        return (long) ((leftTrimFrameRectF.left - videoRectF.left) / videoRectF.width() * totalTime);
    }

    public long getTrimEndTimeMS() {
        // Uses the right handle's outer edge, so the range includes the handle widths.
        return (long) ((rightTrimFrameRectF.right - videoRectF.left) / videoRectF.width() * totalTime);
    }

    /**
     * Set after a seek is issued. No further seek is sent until the position is back inside the
     * trim range.
     */
    boolean isWaitingSeek = false;
    /**
     * Starts a 200 ms poll, replacing any earlier one. Interval ticks arrive off the main thread,
     * hence postInvalidate. Ticks do nothing while paused or while a drag is in progress.
     */
    public void playCursorPointer() {
        if (cursorTimerDisposable != null && !cursorTimerDisposable.isDisposed()) {
            cursorTimerDisposable.dispose();
        }
        cursorTimerDisposable = Observable.interval(200, TimeUnit.MILLISECONDS)
            .compose(RxUtil.<Long>bindToLifecycle(TrimVideoFrameView.this))
            .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) {
                    if (videoProcessor != null &&
                            videoProcessor.isPlaying() && touchRectF == null) {
                        long trimStartTimeMS = getTrimStartTimeMS();
                        long trimEndTimeMS = getTrimEndTimeMS();
                        long currentMSPosition = videoProcessor.getCurrentMSPosition();
                        if (isWaitingSeek) {
                            if (currentMSPosition >= trimStartTimeMS && currentMSPosition < trimEndTimeMS) {
                                isWaitingSeek = false;
                                postInvalidate();
                            }
                        } else {
                            // Inside [start, end) only the cursor is redrawn. Anywhere else,
                            // playback jumps back to the start, so playback stays within the trim
                            // range.
                            if (currentMSPosition >= trimStartTimeMS && currentMSPosition < trimEndTimeMS) {
                                postInvalidate();
                            } else {
                                isWaitingSeek = true;
                                videoProcessor.seekTo(trimStartTimeMS);
                            }
                        }
                    }
                }
            });
    }

    private int dp2px(float dp) {
        // Converts dp to pixels for the current display and truncates to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Supplies duration, frames, playback control and position to the view; times are in
     * milliseconds.
     */
    public interface IVideoProcessor {
        long getVideoMSecLength();
        @Nullable
        Bitmap sampleVideoFrameFixRotation(long timeMS, int width, int height);
        void playVideo();
        void pauseVideo();
        boolean isPlaying();
        void seekTo(long timeMS);
        long getCurrentMSPosition();

        /**
         * Source frame width after rotation for the given size; onDraw passes frameHeight and
         * treats a value of 0 or less as unknown.
         */
        int sampleWByFixRotationSrcRatio(int maxWidth);
        int sampleHByFixRotationSrcRatio(int maxHeight);
    }
}
