package com.evneren.gugu.modules.highlight.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.position.OnBaseCallback;
import com.evneren.gugu.modules.highlight.shape.CircleLightShape;

/**
 * 新手引导辅助类
 */

public class HighLightUtils {

    /**
     * 强制提示领取新手礼包
     * @param context
     */
    public static void clothingFirstGiftDetail(Context context, View anchor, int highLightID){
        new HighLight(context)
                .autoRemove(true)
                .anchor(anchor)
                .addHighLight(highLightID, R.layout.shop_package_tip, new OnBaseCallback() {
                    @Override
                    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // 提示位于高亮区域下方
                        marginInfo.rightMargin = rightMargin - rectF.left;
                        // The rect's top plus its height is its bottom edge, so the tip starts
                        // offset below the highlight.
                        marginInfo.topMargin = rectF.top + rectF.height() + offset;
                    }
                }, new CircleLightShape() {
                    // Draws a pill instead of a circle and does not copy bounds into the
                    // HighLight.
                    @Override
                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {// 绘制高亮区域形状
                        Canvas mCanvas = new Canvas(bitmap);
                        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        mPaint.setDither(true);
                        mPaint.setAntiAlias(true);
                        BlurMaskFilter mBlurMaskFilter;// 滤镜
                        mBlurMaskFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID);
                        mPaint.setMaskFilter(mBlurMaskFilter);
                        // 左上右下 在View位置上进行偏移以自定义什么范围的高亮区域
                        viewPosInfo.rectF.left += ScreenUtil.dpToPx(45f);
                        // These edits change viewPosInfo.rectF itself, not a copy.
                        viewPosInfo.rectF.top -= ScreenUtil.dpToPx(2f);
                        viewPosInfo.rectF.right -= ScreenUtil.dpToPx(45f);
                        viewPosInfo.rectF.bottom +=  ScreenUtil.dpToPx(2f);
                        // A corner radius of half the height makes both ends semicircles. A
                        // 200x40dp view becomes a 110x44dp pill with a 22dp radius.
                        mCanvas.drawRoundRect(viewPosInfo.rectF, viewPosInfo.rectF.height() / 2, viewPosInfo.rectF.height() / 2, mPaint);
                    }
                }, null)
                .show();
    }
}
