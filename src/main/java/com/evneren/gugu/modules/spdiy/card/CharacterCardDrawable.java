/*
 * Renders a character card as a Drawable laid out in a fixed 702 by 480 design space. Every
 * position and size is written in those units and multiplied by cardScale, which is recomputed
 * whenever the bounds or a target width change. Images for the background, the character and the
 * foreground arrive asynchronously through three Glide targets. Their callbacks call
 * invalidateSelf, so the card redraws as each image loads and shows placeholders in the meantime.
 * Text comes from setData or the individual setters, and setCardStyle picks text positions by
 * layout number. saveCardToGallery reuses the same drawing path at a fixed 1024 pixel width and
 * adds a watermark.
 */
package com.evneren.gugu.modules.spdiy.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideRequests;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;

import java.io.File;

public class CharacterCardDrawable extends Drawable {
    static final float SRC_WIDTH = 702;
    static final float SRC_HEIGHT = 480;
    private static final float SRC_CARD_WIDTH = 702;
    private static final float SRC_CARD_HEIGHT = 410;
    /**
     * Corner radius in design units; setCardScale scales it into clipPathRadius, so 20 at scale
     * 1.5 gives 30 px corners.
     */
    private static final float SRC_CARD_RADIUS = 20;
    private static final float SRC_CHARACTER_WIDTH = SRC_WIDTH - 2.7408f;
    private static final float SRC_CHARACTER_HEIGHT = SRC_HEIGHT - 0;
    private Rect boundRect = new Rect();
    private RectF contentRectF = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Path clipPath = new Path();
    /**
     * Per-corner radii in Path.addRoundRect order, an x,y pair each for top-left, top-right,
     * bottom-right and bottom-left.
     */
    private float[] clipPathRadius = new float[8];
    private RectF drawDstRectF = new RectF();
    /**
     * SRC_IN keeps the character image only where the rounded clip path was already painted in the
     * offscreen layer.
     */
    private PorterDuffXfermode duffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private GlideRequests glideRequests;
    private BitmapTarget bgTarget;
    private BitmapTarget characterTarget;
    private BitmapTarget fgTarget;
    /**
     * Pixels per design unit; the constructor sets it to 1, so the card is 702 by 480 until bounds
     * or a target width arrive.
     */
    private float cardScale = 1;
    private float intrinsicWidth = SRC_CARD_WIDTH;
    private float intrinsicHeight = SRC_HEIGHT;
    private String name;
    private TextStyle nameStyle;
    private String desc;
    private TextStyle descStyle;
    private String birthday;
    private TextStyle birthdayStyle;
    private String constellation;
    private TextStyle constellationStyle;
    private String tags;
    private TextStyle tagsStyle;
    private Bitmap drawBitmap;

    /**
     * When false, on-screen drawing skips the background image; setCardStyle sets it, and saving
     * to the gallery always draws the background.
     */
    private boolean isDrawBg = true;

    public CharacterCardDrawable(GlideRequests glideRequests) {
        this.glideRequests = glideRequests;
        bgTarget = new BitmapTarget();
        characterTarget = new BitmapTarget();
        fgTarget = new BitmapTarget();
        setCardScale(1);
    }

    /**
     * Uses the screen width reported by DisplayUtils as the target width.
     */
    public void matchParentWidth() {
        matchWidth(DisplayUtils.getWidthPixels());
    }

    /**
     * Sets the scale so the card spans the given pixel width: 1080 / 702 ≈ 1.538 makes the
     * intrinsic size about 1080 by 738. It changes only the intrinsic size and does not redraw,
     * and the next bounds change recomputes the scale from the bounds.
     */
    public void matchWidth(int width) {
        setCardScale(width / SRC_WIDTH);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        setBoundRect(bounds);
        invalidateSelf();
    }

    /**
     * Fits the design into the rectangle by taking the smaller of the two axis ratios, so the card
     * is never cropped. For 1080 by 1000 bounds, the width ratio 1.538 is below the height ratio
     * 2.083, so the scale is 1.538 and the card is 1080 by about 738.
     */
    private void setBoundRect(Rect rect) {
        boundRect.set(rect);
        float sW = boundRect.width() / SRC_WIDTH;
        float sH = boundRect.height() / SRC_HEIGHT;
        if (sW > sH) {
            setCardScale(sH);
        } else {
            setCardScale(sW);
        }
    }

    /**
     * Keeps the intrinsic size and corner radii consistent with the scale, so scale changes should
     * go through here rather than assigning cardScale directly.
     */
    private void setCardScale(float scale) {
        this.cardScale = scale;
        this.intrinsicWidth = SRC_WIDTH * this.cardScale;
        this.intrinsicHeight = SRC_HEIGHT * this.cardScale;
        setClipPathRadius(SRC_CARD_RADIUS * this.cardScale);
    }

    /**
     * Fills only indices 4 to 7, the bottom-right and bottom-left corners; indices 0 to 3 keep
     * their zero default, so the top corners stay square.
     */
    private void setClipPathRadius(float r) {
        clipPathRadius[7] = r;
        clipPathRadius[6] = r;
        clipPathRadius[5] = r;
        clipPathRadius[4] = r;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) intrinsicHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        draw(canvas, null, isDrawBg());
    }

    /**
     * Shared by on-screen drawing and saveCardToGallery, and only the save path passes a
     * watermark. The order matters because each step paints over the previous one: background,
     * masked character, foreground, text, then watermark.
     */
    private void draw(@NonNull Canvas canvas, Bitmap wartMarkBitmap, boolean isDrawBg) {
        canvas.save();
        // With empty bounds nothing is drawn, but the save above is still balanced by the restore
        // at the end.
        if (boundRect.width() > 0 && boundRect.height() > 0) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Centers the scaled card inside the bounds; continuing the 1080 by 1000 example, the
            // offset is (0, about 131).
            canvas.translate((boundRect.width() - intrinsicWidth) / 2f, (boundRect.height() - intrinsicHeight) / 2f);
            contentRectF.set(0, 0, intrinsicWidth - 1, intrinsicHeight);
            clipPath.reset();
            clipPath.addRoundRect(contentRectF, clipPathRadius, Path.Direction.CCW);
            // The background and foreground cover only 70 to 480 design units down, while the
            // character spans the full height, so the top strip shows the character alone.
            if (isDrawBg) {
                drawDstRectF.set(0, 70 * cardScale, SRC_WIDTH * cardScale, SRC_HEIGHT * cardScale);
                drawBitmapTarget(canvas, paint, bgTarget, drawDstRectF);
            }
            // An offscreen layer makes SRC_IN composite against the clip path only, not against
            // the background already on the canvas.
            int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            // Paints the rounded shape as the mask; its pixels decide where the character may
            // show.
            canvas.drawPath(clipPath, paint);

            paint.setXfermode(duffXfermode);
            drawDstRectF.set(0, 0 * cardScale, SRC_WIDTH * cardScale, SRC_HEIGHT * cardScale);
            drawBitmapTarget(canvas, paint, characterTarget, drawDstRectF);
            // Cleared at once because the same paint then draws the foreground and watermark,
            // which must not be masked.
            paint.setXfermode(null);

            // Compositing the layer back places the masked character over the background.
            canvas.restoreToCount(layer);
            drawDstRectF.set(0, 70 * cardScale, SRC_WIDTH * cardScale, SRC_HEIGHT * cardScale);
            drawBitmapTarget(canvas, paint, fgTarget, drawDstRectF);

            drawText(canvas, textPaint, name, nameStyle);
            drawText(canvas, textPaint, desc, descStyle);
            drawText(canvas, textPaint, birthday, birthdayStyle);
            drawText(canvas, textPaint, constellation, constellationStyle);
            drawText(canvas, textPaint, tags, tagsStyle);

            // On-screen draws pass null here, which skips the watermark.
            drawWartMark(canvas, wartMarkBitmap);
        }
        canvas.restore();
    }

    /**
     * Uses the loaded bitmap when the target is ready. Otherwise it uses the placeholder or error
     * drawable Glide handed the target, if that is a BitmapDrawable. Anything else, or a recycled
     * bitmap, draws nothing for this layer. The image is stretched to dstRect without keeping its
     * aspect ratio.
     */
    private void drawBitmapTarget(Canvas canvas, Paint paint, BitmapTarget target, RectF dstRect) {
        drawBitmap = null;
        if (target.isReady()) {
            drawBitmap = target.getBitmap();
        } else {
            // fall back to the placeholder while loading
            if (target.getHolder() != null && target.getHolder() instanceof BitmapDrawable) {
                drawBitmap = ((BitmapDrawable) target.getHolder()).getBitmap();
            }
        }

        if (drawBitmap != null && !drawBitmap.isRecycled()) {
            canvas.drawBitmap(drawBitmap, null, dstRect, paint);
        }
        drawBitmap = null;
    }

    /**
     * Draws one line of text, skipped when the text is empty or the style is null, as before
     * setCardStyle runs. Style coordinates, size and width are in design units and scaled here, so
     * a size of 26 at scale 1.5 becomes 39 px.
     */
    private void drawText(Canvas canvas, TextPaint textPaint, String text, TextStyle style) {
        if (!TextUtils.isEmpty(text) && style != null) {
            textPaint.setColor(style.getColor());
            textPaint.setTextSize(style.getSize() * cardScale);
            textPaint.setFakeBoldText(style.isBold());
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(style.getAlign());
            canvas.save();
            // Moves the origin to the text box's top-left corner, so the rotation pivot below is
            // relative to that corner.
            canvas.translate(style.x * cardScale, style.y * cardScale);
            if (style.getRotation() != 0) {
                canvas.rotate(style.getRotation(), style.rotationX * cardScale, style.rotationY * cardScale);
            }
            String ellipsize;
            float x = 0;
            // Using the font's top as the baseline offset makes style.y the top of the text rather
            // than its baseline.
            float y = Math.abs(textPaint.getFontMetrics().top);
            // The x anchor follows the alignment inside a box maxWidth wide: center at half the
            // width, right at the full width. Text longer than the box is cut with an ellipsis.
            // Right alignment cuts at the start so the end stays visible; the other alignments cut
            // at the end.
            if (style.getAlign() == Paint.Align.CENTER) {
                x = style.maxWidth / 2 * cardScale;
                ellipsize = TextUtils.ellipsize(text, textPaint, style.maxWidth * cardScale, TextUtils.TruncateAt.END).toString();
            } else if (style.getAlign() == Paint.Align.RIGHT) {
                x = style.maxWidth * cardScale;
                ellipsize = TextUtils.ellipsize(text, textPaint, style.maxWidth * cardScale, TextUtils.TruncateAt.START).toString();
            } else {
                ellipsize = TextUtils.ellipsize(text, textPaint, style.maxWidth * cardScale, TextUtils.TruncateAt.END).toString();
            }

            canvas.drawText(ellipsize, x, y, textPaint);
            canvas.restore();
        }
    }

    private void drawWartMark(@NonNull Canvas canvas, Bitmap wartMarkBitmap) {
        if (wartMarkBitmap != null && !wartMarkBitmap.isRecycled()) {
            // Watermark box in design units, 525 to 682 across and 8 to 61 down, near the
            // top-right corner.
            drawDstRectF.set(525 * cardScale, 8 * cardScale, 682 * cardScale, 61 * cardScale);
            canvas.drawBitmap(wartMarkBitmap, null, drawDstRectF, paint);
        }
    }

    /**
     * Applied to both paints so images and text fade together.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Rounded corners, masking and possibly transparent images leave see-through pixels, so the
     * card is reported as translucent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Null data is ignored and leaves the current content. Name and description are stored without
     * invalidating; the setters and setCardStyle called below trigger the redraw.
     */
    public void setData(RoleCardInfo data) {
        if (data != null) {
            this.name = data.name;
            this.desc = data.desc;

            setBirthday(data.birthday);
            setConstellation(data.constellation);
            setTags(data.tags);

            setCharacter(data.imageUrl);

            // Style comes last and also starts the background and foreground loads. A null style
            // keeps the previous layout; with no layout yet, no text is drawn.
            setCardStyle(data.style);
        }
    }

    public void setName(String name) {
        this.name = name;
        invalidateSelf();
    }

    public void setDesc(String desc) {
        this.desc = desc;
        invalidateSelf();
    }

    /**
     * Turns a dash-separated date into age plus month and day: "2000-05-17" becomes the age from
     * AgeUtils.getAgeFromBirthTime followed by "岁 | 05月17日". A non-empty value with fewer than
     * three parts leaves the previously stored text in place.
     */
    public void setBirthday(String birthday) {
        if (!TextUtils.isEmpty(birthday)) {
            int age = AgeUtils.getAgeFromBirthTime(birthday);
            String[] split = birthday.split("-");
            if(split.length>2){
                this.birthday = age + "岁 | " + split[1] + "月" + split[2] + "日";
            }

        } else {
            // Empty or null clears the field, so nothing is drawn for it.
            this.birthday = birthday;
        }
        invalidateSelf();
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
        invalidateSelf();
    }

    /**
     * Replaces commas with the "、" separator, so "a,b" becomes "a、b"; empty or null clears the
     * field.
     */
    public void setTags(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            this.tags = tags.replace(",", "、");
        } else {
            this.tags = tags;
        }

        invalidateSelf();
    }

    /**
     * Prefers a local file named after the URL's Qiniu path in the server directory, and otherwise
     * loads the normalized URL. Either way Glide decodes the image at full size into
     * characterTarget, whose callbacks redraw the card.
     */
    public void setCharacter(String url) {
        File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(url));
        if (file.exists()) {
            glideRequests.asBitmap()
                    .load(file)
                    .placeholder(R.drawable.jiazai_renwu)
                    .override(Target.SIZE_ORIGINAL)
                    .into(characterTarget);
        } else {
            glideRequests.asBitmap()
                    .load(QiniuUtil.fixQiniuServerUrl(url))
                    .placeholder(R.drawable.jiazai_renwu)
                    .override(Target.SIZE_ORIGINAL)
                    .into(characterTarget);
        }
    }

    public void setBackground(String url) {
        // Unlike setCharacter, the local file name here comes from fixQiniuServerUrl, and the
        // directory is the public server directory.
        File file = FileUtil.getFile(FileUtil.getServerPublicDir(), QiniuUtil.fixQiniuServerUrl(url));
        if (file.exists()) {
            glideRequests.asBitmap()
                    .load(file)
                    .placeholder(R.drawable.jiazai_renshe)
                    .override(Target.SIZE_ORIGINAL)
                    .into(bgTarget);
        } else {
            glideRequests.asBitmap()
                    .load(QiniuUtil.fixQiniuServerUrl(url))
                    .placeholder(R.drawable.jiazai_renshe)
                    .override(Target.SIZE_ORIGINAL)
                    .into(bgTarget);
        }
    }

    /**
     * Same lookup as setBackground, loading into fgTarget with its own placeholder.
     */
    public void setForeground(String url) {

        File file = FileUtil.getFile(FileUtil.getServerPublicDir(), QiniuUtil.fixQiniuServerUrl(url));
        if (file.exists()) {
            glideRequests.asBitmap()
                    .load(file)
                    .placeholder(R.drawable.jiazai_jianjie)
                    .override(Target.SIZE_ORIGINAL)
                    .into(fgTarget);
        } else {
            glideRequests.asBitmap()
                    .load(QiniuUtil.fixQiniuServerUrl(url))
                    .placeholder(R.drawable.jiazai_jianjie)
                    .override(Target.SIZE_ORIGINAL)
                    .into(fgTarget);
        }
    }

    /**
     * Each layout fixes positions for the five text fields in design units, and unknown layout
     * numbers fall through to layout 1. Arguments are x, y, rotation, pivot x, pivot y, size,
     * color, bold, max width and alignment.
     */
    public void setCardStyle(CardStyleInfo style) {
        if (style != null) {
            switch (style.layout) {
                default:
                case 1:
                    // Centered name: the text's center lands at 340 + 362 / 2 = 521 design units
                    // across.
                    nameStyle = new TextStyle(340, 173 - 50, 0, 0, 0, 34, style.nameColor, true, 362, Paint.Align.CENTER);
                    descStyle = new TextStyle(16, 435 - 0, 0, 0, 0, 24, style.descColor, false, 670, Paint.Align.LEFT);
                    birthdayStyle = new TextStyle(460, 216, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    constellationStyle = new TextStyle(460, 260, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    tagsStyle = new TextStyle(460, 306, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    break;
                case 4:
                    nameStyle = new TextStyle(338, 173, 0, 0, 0, 34, style.nameColor, true, 364, Paint.Align.CENTER);
                    descStyle = new TextStyle(16, 435 - 0, 0, 0, 0, 24, style.descColor, false, 670, Paint.Align.LEFT);
                    birthdayStyle = new TextStyle(460 - 67, 216 + 30, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    constellationStyle = new TextStyle(460 - 67, 260 + 30, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    tagsStyle = new TextStyle(460 - 67, 306 + 30, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    break;
                case 2:
                    nameStyle = new TextStyle(328, 155, 0, 0, 0, 36, style.nameColor, true, 372, Paint.Align.CENTER);
                    descStyle = new TextStyle(0, 438, 0, 0, 0, 24, style.descColor, false, 702, Paint.Align.CENTER);
                    birthdayStyle = new TextStyle(460, 216 + 24, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    constellationStyle = new TextStyle(460, 260 + 26, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    tagsStyle = new TextStyle(460, 306 + 26, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.LEFT);
                    break;
                case 3:
                    // Only layout 3 rotates text, by 4 degrees around a pivot given relative to
                    // the text box's top-left corner.
                    nameStyle = new TextStyle(80, 370, 4, 277, 17, 34, style.nameColor, true, 554, Paint.Align.LEFT);
                    descStyle = new TextStyle(24, 414, 4, 275, 14, 24, style.descColor, false, 510, Paint.Align.LEFT);
                    // Right-aligned fields end at 328 + 242 = 570 design units across.
                    birthdayStyle = new TextStyle(328, 173, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.RIGHT);
                    constellationStyle = new TextStyle(328, 173 + 59, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.RIGHT);
                    tagsStyle = new TextStyle(328, 173 + 119, 0, 0, 0, 26, style.textColor, false, 242, Paint.Align.RIGHT);
                    break;

            }
            // The background image is hidden only when the style is active and names a non-empty
            // activeSvga. setDrawBg does not redraw, so the invalidateSelf below does it.
            this.setDrawBg(!(style.isActive == 1 && !TextUtils.isEmpty(style.activeSvga)));
            setBackground(style.backgroundImage);
            setForeground(style.descImage);
            invalidateSelf();
        }
    }

    public boolean isDrawBg() {
        return isDrawBg;
    }

    public void setDrawBg(boolean drawBg) {
        isDrawBg = drawBg;
    }

    /**
     * Placement and look of one text field, in design units that drawText scales by cardScale.
     */
    public static class TextStyle {
        private float x;
        private float y;
        private float rotation;
        private float rotationX;
        private float rotationY;
        @Px
        private int size;
        @ColorInt
        private int color;
        private boolean isBold;
        private float maxWidth;
        private Paint.Align align;

        public TextStyle(float x, float y, float rotation, float rotationX, float rotationY, @Px int size, @ColorInt int color, boolean isBold, float maxWidth, Paint.Align align) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.size = size;
            this.color = color;
            this.isBold = isBold;
            this.maxWidth = maxWidth;
            this.align = align;
        }

        /**
         * Same as the int-color constructor but parses a color string such as "#RRGGBB".
         */
        public TextStyle(float x, float y, float rotation, float rotationX, float rotationY, @Px int size, String color, boolean isBold, float maxWidth, Paint.Align align) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.size = size;
            this.color = parseColor(color);
            this.isBold = isBold;
            this.maxWidth = maxWidth;
            this.align = align;
        }

        /**
         * Any parse failure, including null or malformed input, is logged and replaced with dark
         * grey #222222, so a bad style string does not stop the style from being built.
         */
        private int parseColor(String color) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                LogUtils.e(e);
                return Color.parseColor("#222222");
            }
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public boolean isBold() {
            return isBold;
        }

        public void setBold(boolean bold) {
            isBold = bold;
        }

        public float getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(float width) {
            this.maxWidth = width;
        }

        public Paint.Align getAlign() {
            return align;
        }

        public void setAlign(Paint.Align align) {
            this.align = align;
        }
    }

    /**
     * Renders the card off screen at 1024 pixels wide, saves it as a PNG named by the current
     * time, then shows a success toast. No scheduler is set, so the work runs synchronously on the
     * calling thread.
     */
    public void saveCardToGallery() {
        Observable.just(boundRect)
                .doOnNext(rect -> {
                    Rect old = new Rect(rect);
                    Rect newRect = new Rect();
                    // Keeps the design's aspect ratio: 1024 × 480 / 702 ≈ 700.2, truncated to 700.
                    float sr = SRC_HEIGHT / SRC_WIDTH;
                    int newWidth = 1024;
                    int newHeight = (int) (newWidth * sr);
                    newRect.set(0, 0, newWidth, newHeight);
                    // Truncating the height makes it the smaller ratio, so cardScale becomes 700 /
                    // 480 ≈ 1.458 and the card is about 1023.8 pixels wide for this render.
                    setBoundRect(newRect);

                    Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    // The watermark is decoded for this save only and passed into the shared draw
                    // method with the background forced on.
                    Bitmap waterMarkBitmap = BitmapFactory.decodeResource(AppUtils.getApplication().getResources(), R.drawable.pic_shuiyin);
                    this.draw(c, waterMarkBitmap, true);

                    FileUtil.saveImageToGallery(bitmap, String.valueOf(System.currentTimeMillis()), ".png");

                    // Restores the scale derived from the earlier rectangle; only the internal
                    // boundRect was swapped, never the Drawable's own bounds.
                    setBoundRect(old);
                })
                .subscribe(r -> ToastUtils.show(R.string.create_save_success));
    }

    /**
     * Glide target not attached to any View. It records the latest placeholder, error drawable or
     * bitmap together with a state, and each callback invalidates the card so the next draw picks
     * up the change.
     */
    private class BitmapTarget implements Target<Bitmap> {
        static final int STATE_UNKNOWN = -1;
        static final int STATE_STARTED = 0;
        static final int STATE_FAILED = 1;
        static final int STATE_READY = 2;
        static final int STATE_CLEARED = 3;

        /**
         * Both start at SIZE_ORIGINAL, so getSize asks Glide for the image's own dimensions.
         */
        int width = Target.SIZE_ORIGINAL;
        int height = Target.SIZE_ORIGINAL;
        /**
         * Stays STATE_UNKNOWN until Glide calls back; only STATE_READY lets draw use the bitmap.
         */
        int state = STATE_UNKNOWN;
        Request request;
        Drawable holder;
        Bitmap bitmap;

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            holder = placeholder;
            state = STATE_STARTED;
            invalidateSelf();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            holder = errorDrawable;
            state = STATE_FAILED;
            invalidateSelf();
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            bitmap = resource;
            state = STATE_READY;
            invalidateSelf();
        }

        /**
         * Drops the bitmap reference when Glide clears the request, so draw falls back to the
         * placeholder.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            holder = placeholder;
            bitmap = null;
            state = STATE_CLEARED;
            invalidateSelf();
        }

        /**
         * Answers at once, so getSize never holds a pending callback; non-positive sizes map to
         * SIZE_ORIGINAL.
         */
        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            cb.onSizeReady(width > 0 ? width : Target.SIZE_ORIGINAL, height > 0 ? height : Target.SIZE_ORIGINAL);
        }

        /**
         * Nothing to remove because getSize never stores the callback.
         */
        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {

        }

        @Override
        public void setRequest(@Nullable Request request) {
            this.request = request;
        }

        @Nullable
        @Override
        public Request getRequest() {
            return request;
        }

        /**
         * This target takes no action on lifecycle events.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

        public Drawable getHolder() {
            return holder;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * A recycled bitmap, or any state other than READY, counts as not ready and sends draw to
         * the placeholder.
         */
        public boolean isReady() {
            return bitmap != null && !bitmap.isRecycled() && state == STATE_READY;
        }
    }
}
