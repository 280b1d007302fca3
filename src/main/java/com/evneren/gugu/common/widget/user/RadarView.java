/*
 * Draws a six-axis achievement radar chart as a custom View and reports taps on the icon at the
 * end of each axis. onSizeChanged sets the centre and radius, and onDraw then layers the grid
 * hexagons, the spokes, the filled value polygon and the axis icons, in that order. drawImag
 * stores each icon's top-left corner and size in mCoordX/mCoordY/mImgW/mImgH. onTouchEvent
 * hit-tests against those arrays and passes the matching medal id and level to the registered
 * callback. Setters only replace arrays or paint colours and do not trigger a redraw themselves,
 * and every array must hold at least mCount entries.
 */
package com.evneren.gugu.common.widget.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;

/**
 * 六维成就值雷达图
 */
public class RadarView extends View {

    /**
     * Axis indexes: each value matches the slot of the same achievement in mDataImg (create at 0,
     * popularity 1, rich 2, activity 3, lock 4, year 5).
     */
    public static final int POSITION_CREATE = 0;
    public static final int POSITION_POPULARITY = 1;
    public static final int POSITION_RICH = 2;
    public static final int POSITION_ACTIVITY = 3;
    public static final int POSITION_LOCK = 4;
    public static final int POSITION_YEAR = 5;

    /**
     * A separate numbering from 1 to 6 whose order differs from the POSITION_* axis indexes, so
     * the two sets cannot be used interchangeably.
     */
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_YEAR = 2;
    public static final int TYPE_RICH = 3;
    public static final int TYPE_POPULARITY = 4;
    public static final int TYPE_ACTIVITY = 5;
    public static final int TYPE_LOCK = 6;

    /**
     * 数据为 0 时使用的最小百分比（公式：数据/最大值）
     */
    private final double PERCENT = 0.1;
    /**
     * 四边形/坐标轴 与 文字标题/图像的距离间隔（单位：dp）
     */
    private final float PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

    /**
     * 成就值对应的图像文件
     */
    private String[] mDataImgFile = {"", "", "", "", "", ""};
    /**
     * 徽章对应id
     */
    private int[] mMedalId = {0, 0, 0, 0, 0, 0};
    /**
     * 当前图标对应的等级
     */
    private int[] mLevel = {0, 0, 0, 0, 0, 0};
    /**
     * 最大值 - 六边行每个角的值
     */
    private double[] mMaxValueArray = {100, 100, 100, 100, 100, 100};

    /**
     * 六边形个数
     */
    private int mCount = 6;
    /**
     * 每个小三角形角度（弧度）
     * mAngle  = 2π / mCount
     */
    private float mAngle = (float) (2 * Math.PI / mCount);
    /**
     * 标题数组
     */
    private String[] mTitles = {"a", "b", "c", "d", "e", "f"};
    /**
     * 成就值对应的数值大小
     */
    private double[] mData = {10, 10, 10, 0, 10, 10, 10, 10};
    /**
     * 成就值对应的图像
     */
    private int[] mDataImg = {R.drawable.achievement_create, R.drawable.achievement_popularity, R.drawable.achievement_rich,
            R.drawable.achievement_activity, R.drawable.achievement_lock, R.drawable.achievement_year};
    /**
     * 成就值图像与指定坐标轴的距离（单位：dp）
     */
    private float[] mDataImgMargin = {12, 20, 20, 12, 20, 20};

    /**
     * 最大值
     */
    private float mMaxValue = (float) 100;
    /**
     * 最大长度 - 半径
     */
    private float mRadius;
    /**
     * 中心点坐标
     */
    private int mCenterX;
    private int mCenterY;

    /**
     * 各个画笔
     */
    private Paint mMainPaint;
    private Paint mMainPaintInside;
    private Paint mTextPaint;
    private Paint mValuePaint;
    private Paint mImgPaint;
    /**
     * Kept apart from mMainPaint because drawPolygon paints that same Paint #dddddd every frame,
     * so the grid colour has to be reapplied from here before each outer stroke.
     */
    private int mMainPaintColor = 0xffffffff;

    /**
     * 标题图像宽高
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * 标题图像坐标
     */
    private float[] mCoordX;
    /**
     * Filled by drawImag on every draw and read by getOnItemViewClick, so taps only match icons
     * once a frame has been drawn.
     */
    private float[] mCoordY;
    /**
     * Pixel size of each icon as drawn, which isXYRange uses as the width and height of its hit
     * box.
     */
    private float[] mImgW;
    private float[] mImgH;

    /**
     * 手指 down 的时候的坐标
     */
    private int mStartRawX;
    private int mStartRawY;

    private BitmapShader mBitmapShader;
    private Matrix mMatrix;

    /**
     * Receives medal id and level on a tap; with null, taps are consumed but nothing fires.
     */
    private OnViewClickCallBack mViewClick;

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With the defaults this is min(8, 6) = 6; mAngle was already fixed at 2π/6 by its
        // initializer and is not recomputed here.
        mCount = Math.min(mData.length, mTitles.length);

        mMainPaint = new Paint();
        mMainPaint.setAntiAlias(true);
        mMainPaint.setColor(0xffffffff);
        // COMPLEX_UNIT_PX gives exactly one pixel at any screen density.
        mMainPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()));
        mMainPaint.setStyle(Paint.Style.STROKE);

        mMainPaintInside = new Paint();
        mMainPaintInside.setAntiAlias(true);
        mMainPaintInside.setColor(0xff888888);
        mMainPaintInside.setStyle(Paint.Style.STROKE);

        mValuePaint = new Paint();
        mValuePaint.setAntiAlias(true);
        mValuePaint.setColor(0xffffffff);
        mValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(20);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.BLACK);

        mImgPaint = new Paint();
        mImgPaint.setAntiAlias(true);
        mImgPaint.setColor(Color.WHITE);

        mMatrix = new Matrix();

        // Sized once from mCount, so later setters never resize these, and arrays passed to them
        // must still cover indexes 0 to mCount - 1.
        mCoordX = new float[mCount];
        mCoordY = new float[mCount];
        mImgW = new float[mCount];
        mImgH = new float[mCount];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The integer halving happens before the float scale, e.g. w=1080, h=901 gives 901/2 =
        // 450, then 225 px.
        mRadius = Math.min(h, w) / 2 * 0.5f;
        mCenterX = w / 2;
        mCenterY = h / 2;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order sets the stacking: the value polygon covers the grid, and the icons are drawn last
        // so they sit on top.
        drawPolygon(canvas);
        drawLines(canvas);
        drawRegion(canvas);
        drawImag(canvas);
    }

    /**
     * 绘制六边形
     */
    private void drawPolygon(Canvas canvas) {
        Path path = new Path();
        // With mCount at 6, r = mRadius / 5 and the loop below runs only for i = 5, so curR =
        // mRadius and one outer hexagon is stroked.
        float r = mRadius / (mCount - 1);// r是蜘蛛丝之间的间距
        float mTempCurR = 0;
        for (int i = 5; i < mCount; i++) {// 中心点不用绘制

            float curR = r * i;// 蜘蛛丝之间的间距 当前半径
            // Kept after the loop so the inner background hexagon sits PADDING inside the outer
            // one.
            mTempCurR = curR - PADDING;
            path.reset();
            for (int j = 0; j < mCount; j++) {
                if (j == 0) {
                    // Vertex 0 is straight below the centre, since cos 0 = 1 and screen y grows
                    // downward; later vertices go 60° apart through lower right, upper right, top,
                    // upper left and lower left.
                    path.moveTo(mCenterX, mCenterY + curR);
                } else {
                    float x = (float) (mCenterX + curR * Math.sin(mAngle * j));
                    float y = (float) (mCenterY + curR * Math.cos(mAngle * j));
                    path.lineTo(x, y);
                }
            }
            path.close();// 闭合

            mMainPaint.setColor(mMainPaintColor);
            // setAlpha after setColor overrides the colour's own alpha, so the grid is always
            // drawn at 0x3d opacity.
            mMainPaint.setAlpha(0x3d);
            canvas.drawPath(path, mMainPaint);// 绘制闭合线
        }
        // 最内侧的背景
        path.reset();
        // Same vertex order as above, but at mTempCurR, giving the background that the value
        // polygon is drawn over.
        for (int j = 0; j < mCount; j++) {
            if (j == 0) {
                path.moveTo(mCenterX, mCenterY + mTempCurR);
            } else {
                float x = (float) (mCenterX + mTempCurR * Math.sin(mAngle * j));
                float y = (float) (mCenterY + mTempCurR * Math.cos(mAngle * j));
                path.lineTo(x, y);
            }
        }
        path.close();// 闭合

        mMainPaint.setColor(Color.parseColor("#dddddd"));
        mMainPaint.setAlpha(0xff);
        canvas.drawPath(path, mMainPaint);// 绘制闭合线

        // The same path is stroked opaque #dddddd first and then filled with faint white at alpha
        // 0x1f.
        mMainPaintInside.setColor(0xffffffff);
        mMainPaintInside.setAlpha(0x1f);
        mMainPaintInside.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, mMainPaintInside);// 绘制闭合线
    }

    /**
     * 绘制直线
     */
    private void drawLines(Canvas canvas) {
        Path path = new Path();

        // One spoke per axis from the centre to the full mRadius, using the same angle convention
        // as the hexagon vertices.
        for (int i = 0; i < mCount; i++) {

            path.reset();
            path.moveTo(mCenterX, mCenterY);

            float x = (float) (mCenterX + mRadius * Math.sin(mAngle * i));
            float y = (float) (mCenterY + mRadius * Math.cos(mAngle * i));

            path.lineTo(x, y);// 画线

            mMainPaint.setColor(mMainPaintColor);
            mMainPaint.setAlpha(0x3d);
            canvas.drawPath(path, mMainPaint);
        }
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;

        for (int i = 0; i < mCount; i++) {
            float x = (float) (mCenterX + (mRadius + fontHeight / 2) * Math.sin(mAngle * i));
            float y = (float) (mCenterY + (mRadius + fontHeight / 2) * Math.cos(mAngle * i));

            if (mAngle * i >= 0 && mAngle * i <= Math.PI / 2) {
                canvas.drawText(mTitles[i], x, y, mTextPaint);
            } else if (mAngle * i >= Math.PI * 3 / 2 && mAngle * i <= Math.PI * 2) {
                canvas.drawText(mTitles[i], x, y, mTextPaint);
            } else if (mAngle * i > Math.PI / 2 && mAngle * i <= Math.PI) {
                float dis = mTextPaint.measureText(mTitles[i]);// 文字的长度
                canvas.drawText(mTitles[i], x - dis, y, mTextPaint);
            } else if (mAngle * i >= Math.PI && mAngle * i < Math.PI * 3 / 2) {
                float dis = mTextPaint.measureText(mTitles[i]);// 文字的长度
                canvas.drawText(mTitles[i], x - dis, y, mTextPaint);
            }
        }
    }

    /**
     * 绘制标题左右上下图像
     */
    private void drawImag(Canvas canvas) {
        // Decoded on every draw only to seed mImageWidth/mImageHeight; getBitmap reads that size
        // when scaling the first file-based icon.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.create_comic_default);
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();

        // mImgPaint keeps the default text size, so this font height pushes each icon anchor
        // slightly beyond the hexagon along its axis.
        Paint.FontMetrics fontMetrics = mImgPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;

        for (int i = 0; i < mCount; i++) {
            float x = (float) (mCenterX + (mRadius + fontHeight / 2) * Math.sin(mAngle * i));
            float y = (float) (mCenterY + (mRadius + fontHeight / 2) * Math.cos(mAngle * i));

            // Must come before the coordinates below, because getBitmap overwrites
            // mImageWidth/mImageHeight with this icon's size.
            bitmap = getBitmap(i);
            mImgW[i] = mImageWidth;
            mImgH[i] = mImageHeight;
            float mMargin = getImgMargin(i);

            // The angle ranges pick how each icon is offset from its anchor: i=0 and i=1 fall in
            // the first branch, i=5 in the second, i=2 in the third, and i=3 and i=4 in the
            // fourth.
            if (mAngle * i >= 0 && mAngle * i <= Math.PI / 2) {
                // Bottom axis: centred horizontally and pushed down by the margin.
                if (i == 0) {
                    mCoordX[0] = x - mImageWidth / 2;
                    mCoordY[0] = y + mMargin;
                    canvas.drawBitmap(bitmap, mCoordX[i], mCoordY[i], mImgPaint);
                } else {
                    mCoordX[1] = x + mMargin;
                    mCoordY[1] = y - mImageHeight / 2;
                    canvas.drawBitmap(bitmap, mCoordX[i], mCoordY[i], mImgPaint);
                }
            } else if (mAngle * i >= Math.PI * 3 / 2 && mAngle * i <= Math.PI * 2) {
                // Lower-left axis (300°): placed fully left of the anchor and centred vertically.
                mCoordX[5] = x - mImageWidth - mMargin;
                mCoordY[5] = y - mImageHeight / 2;
                canvas.drawBitmap(bitmap, mCoordX[i], mCoordY[i], mImgPaint);
            } else if (mAngle * i > Math.PI / 2 && mAngle * i <= Math.PI) {
                mTextPaint.measureText(mTitles[i]);
                // Upper-right axis (120°): placed to the right of the anchor and centred
                // vertically.
                mCoordX[2] = x + mMargin;
                mCoordY[2] = y - mImageHeight / 2;
                canvas.drawBitmap(bitmap, mCoordX[i], mCoordY[i], mImgPaint);
            } else if (mAngle * i >= Math.PI && mAngle * i < Math.PI * 3 / 2) {
                mImgPaint.measureText(mTitles[i]);
                // Top axis: the float product mAngle*3 lands just above Math.PI, so i = 3 reaches
                // this branch and is centred above the anchor.
                if (i == 3) {
                    mCoordX[3] = x - mImageWidth / 2;
                    mCoordY[3] = y - mImageHeight - mMargin;
                    canvas.drawBitmap(bitmap, mCoordX[i], mCoordY[i], mImgPaint);
                } else {
                    // Upper-left axis (240°): placed fully left of the anchor and centred
                    // vertically.
                    mCoordX[4] = x - mImageWidth - mMargin;
                    mCoordY[4] = y - mImageHeight / 2;
                    canvas.drawBitmap(bitmap, mCoordX[i], mCoordY[i], mImgPaint);
                }
            }
        }
    }

    /**
     * 绘制标题左右上下图像到指定坐标轴的间距
     */
    private float getImgMargin(int i) {
        // Converts the per-axis dp margin to pixels, e.g. 12 dp at density 3 becomes 36 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDataImgMargin[i], getResources().getDisplayMetrics());
    }

    /**
     * 根据下标获取title图像
     */
    @NonNull
    private Bitmap getBitmap(int i) {
        Bitmap bitmap = null;
        File file = new File(mDataImgFile[i]);
        try {
            // A file is used only when its path is non-empty and exists; otherwise the built-in
            // drawable for this axis is decoded.
            if (!TPUtil.isStrEmpty(mDataImgFile[i]) && file.exists()) {
                bitmap = BitmapFactory.decodeFile(mDataImgFile[i]);
                Matrix matrix = new Matrix();
                // Scale is dpToPx(W / 2) / W on each axis, where W is mImageWidth at call time:
                // the default image's size for i = 0, and the previous icon's size after that.
                matrix.postScale((float)ScreenUtil.dpToPx(mImageWidth / 2) / (1 * mImageWidth),
                        (float)ScreenUtil.dpToPx(mImageHeight / 2) / (1 * mImageHeight));// 长和宽放大缩小的比例
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), mDataImg[i]);
            }
        } catch (Exception e) {
            CreateUtils.trace(this, "getUri() 得到图片bitmap异常");
        }
        // Covers both a failed decode and a caught exception, so a drawable bitmap is always
        // returned.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.create_comic_default);
        }

        // Shared state: drawImag reads these right after this call to place the icon and record
        // its hit size.
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();

        return bitmap;
    }

    /**
     * 绘制不规则图形
     */
    private void drawRegion(Canvas canvas) {
        Path path = new Path();

        mValuePaint.setAlpha(0xff);
        for (int i = 0; i < mCount; i++) {
            // Ratio of value to that axis's maximum, e.g. 50/100 gives 0.5; exactly 0 is raised to
            // 0.1 so the point stays visible, and ratios above 1 are capped at 1.
            double percent = mData[i] / mMaxValueArray[i];
            if (percent == 0) {
                percent = PERCENT;
            } else if (percent > 1) {
                percent = 1;
            }

            // Scaled from mRadius - PADDING so a full value reaches the inner background hexagon
            // rather than the outer grid line.
            float x = (float) (mCenterX + (mRadius - PADDING) * Math.sin(mAngle * i) * percent);
            float y = (float) (mCenterY + (mRadius - PADDING) * Math.cos(mAngle * i) * percent);

            if (i == 0) {
                // Equals the general formula at i = 0 (sin 0 = 0, cos 0 = 1), starting the path
                // straight below the centre.
                path.moveTo(x, (float) (mCenterY + (mRadius - PADDING) * percent));
            } else {
                path.lineTo(x, y);
            }
        }

        path.close();
        // Stroke and fill both use alpha 0x1f, overriding whatever alpha the colour from
        // setValuePaintColor carried.
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setAlpha(0x1f);
        canvas.drawPath(path, mValuePaint);

        mValuePaint.setAlpha(0x1f);
        mValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, mValuePaint);
    }

    /**
     * 设置标题
     */
    public void setTitles(String[] titles) {
        this.mTitles = titles;
    }

    /**
     * 设置成就值数据
     */
    public void setData(double[] data) {
        // Values are read per axis in drawRegion by index 0 to mCount - 1; call invalidate
        // afterwards to see the change.
        this.mData = data;
    }

    /**
     * 设置成就值对应的图像文件
     */
    public void setImagFileData(String[] data) {
        // Paths to icon files; an empty or missing path falls back to the built-in drawable for
        // that axis.
        this.mDataImgFile = data;
    }

    /**
     * 设置勋章id
     */
    public void setMedalId(int[] medalId) {
        // Returned with the matching level through OnViewClickCallBack when that axis's icon is
        // tapped.
        this.mMedalId = medalId;
    }

    /**
     * 设置当前等级
     */
    public void setLevel(int[] level) {
        this.mLevel = level;
    }

    /**
     * 获取最大值
     */
    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(float maxValue) {
        this.mMaxValue = maxValue;
    }

    /**
     * 设置每个角的最大值数组
     */
    public void setMaxValueArray(double[] maxValueArray) {
        // Per-axis divisors used by drawRegion to turn each value into a fraction of the radius.
        this.mMaxValueArray = maxValueArray;
    }

    /**
     * 设置蜘蛛丝画笔的颜色
     *
     * @param color 颜色，如：Color.parseColor("#cccccc")
     */
    public void setMainPaintColor(int color) {
        // Stored as well as applied because drawPolygon and drawLines reset mMainPaint from this
        // field on every draw.
        mMainPaintColor = color;
        mMainPaint.setColor(color);
    }

    /**
     * 设置标题字体的颜色
     *
     * @param color 颜色，如：Color.parseColor("#cccccc")
     */
    public void setTextPaintColor(int color) {
        mTextPaint.setColor(color);
    }

    /**
     * 设置数据值填充颜色
     *
     * @param color 颜色，如：Color.parseColor("#cccccc")
     */
    public void setValuePaintColor(int color) {
        mValuePaint.setColor(color);
    }

    /**
     * TouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View-local coordinates, the same space as mCoordX/mCoordY, which the hit test compares
        // against.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartRawX = rawX;
                mStartRawY = rawY;
                break;

            case MotionEvent.ACTION_UP:
                // getLeft() + x < getRight() reduces to x < width, and likewise y < height.
                if (getLeft() + x < getRight() && getTop() + y < getBottom()) {
                    getOnItemViewClick(x, y, rawX, rawY);
                }
                break;
        }
        // Always consuming the event keeps the view receiving the rest of the gesture, including
        // ACTION_UP.
        return true;
    }

    /**
     * 点击判断，确定成就值对应的 id 和 level 通过回调返回。
     */
    private void getOnItemViewClick(int x, int y, int rawX, int rawY) {
        if (mViewClick != null) {
            // Every icon whose box contains the point fires, so overlapping boxes would produce
            // several callbacks for one tap.
            for (int i = 0; i < mCount; i++) {
                if (isXYRange(mCoordX[i], x, mImgW[i]) && isXYRange(mCoordY[i], y, mImgH[i])) {
                    mViewClick.onClick(mMedalId[i], mLevel[i]);
                }
            }
        }
    }

    /**
     * 添加点击 View 回调事件
     */
    public void setOnViewClick(OnViewClickCallBack click) {
        mViewClick = click;
    }

    /**
     * 判断 x,y 坐标对应的值，是否处于图像认为能点击的范围
     *
     * @param coordXorY 图像（指定）坐标
     * @param centerXOrY 触摸点坐标
     * @param size 该图像在此轴上的宽或高
     */
    private boolean isXYRange(float coordXorY, float centerXOrY, float size) {
        // Both ends are exclusive and the box extends PADDING past the far edge only, e.g. coord
        // 100, size 48, PADDING 10 px hits for 100 < t < 158.
        return coordXorY < centerXOrY && (centerXOrY < coordXorY + size + PADDING);
    }

    /**
     * View点击回调接口
     */
    public interface OnViewClickCallBack {
        /**
         * medalId and level come from mMedalId and mLevel at the tapped axis index.
         */
        void onClick(int medalId, int level);
    }
}
