/*
 * Builds and shows the app's guide overlays. Each public method configures one HighLight: anchor,
 * auto-removal, a stored key and a touch callback. It then adds one or more lit areas, each given
 * as a view ID or a precomputed RectF. Each area is paired with a tip layout, a position callback
 * that fills the tip's margins, a shape that paints the area, and a tip helper. Every guide except
 * the first is shown through show(), which raises the Settings highlight flag while the guide is
 * up.
 */
package com.evneren.gugu.modules.highlight.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.interfaces.HighLightInterface;
import com.evneren.gugu.modules.highlight.interfaces.HighLightShowCallback;
import com.evneren.gugu.modules.highlight.interfaces.HighLightTouchCallback;
import com.evneren.gugu.modules.highlight.position.OnBaseCallback;
import com.evneren.gugu.modules.highlight.position.OnBottomPosCallback;
import com.evneren.gugu.modules.highlight.shape.CircleLightShape;
import com.evneren.gugu.modules.highlight.shape.RectLightShape;
import com.evneren.gugu.modules.highlight.view.ImageViewContinueAndKnowTipHelper;

/**
 * 新手引导辅助类
 */

public class HighLightUtils {

    /**
     * 强制提示领取新手礼包
     * @param context
     */
    public static void clothingFirstGiftDetail(Context context, View anchor, int highLightID){
        // The only guide here with autoRemove(true) and no key; it calls HighLight.show()
        // directly, so the Settings highlight flag is never touched.
        new HighLight(context)
                .autoRemove(true)
                .anchor(anchor)
                .addHighLight(highLightID, R.layout.shop_package_tip, new OnBaseCallback() {
                    @Override
                    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // 提示位于高亮区域下方
                        marginInfo.rightMargin = rightMargin - rectF.left;
                        // Worked example: rect top 100, height 40, offset 10 puts the tip's top
                        // margin at 150, just below the lit area's bottom edge.
                        marginInfo.topMargin = rectF.top + rectF.height() + offset;
                    }
                }, new CircleLightShape() {
                    // Replaces CircleLightShape's drawing entirely and never calls super, so no
                    // circle is drawn; the target rect is edited in place, then drawn as a pill.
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
                        viewPosInfo.rectF.top -= ScreenUtil.dpToPx(2f);
                        viewPosInfo.rectF.right -= ScreenUtil.dpToPx(45f);
                        viewPosInfo.rectF.bottom +=  ScreenUtil.dpToPx(2f);
                        // Corner radii of half the adjusted height give fully round ends; e.g. a
                        // 40px tall rect uses 20px radii. The offsets above change
                        // viewPosInfo.rectF itself.
                        mCanvas.drawRoundRect(viewPosInfo.rectF, viewPosInfo.rectF.height() / 2, viewPosInfo.rectF.height() / 2, mPaint);
                    }
                }, null)
                .show();
    }

    /**
     * 连载编辑：引导添加漫画，点击高亮按钮即进入添加并关闭引导
     */
    public static void groupAdd(Context context, View anchor, int highLightID) {
        // HL_43 is the key show() stores once the guide appears. This touch callback gets the
        // HighLight itself, as does tribeFreshComic's; the other guides use the one-argument form.
        HighLight highLight = new HighLight(context).anchor(anchor).autoRemove(false).setHighLightKey(HighLightSettings.HL_43);
        highLight.setOnTouchCallback(new HighLightTouchCallback(highLight, true));
        // The tip goes above the view with highLightID. CircleLightShape(highLight) copies the lit
        // rect into this HighLight on each draw.
        highLight.addHighLight(highLightID, HighLight.LAYOUT_IMAGE_TIP, new OnTopPosCallback(),
                new CircleLightShape(highLight), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_43, false, true));
        show(highLight);
    }

    /**
     * 连载编辑：引导对第一个漫画条目排序和删除
     */
    public static void groupSortAndDel(final Context context, final View anchor, final RecyclerView recyclerView) {
        // Runs after the list has laid out the rows that the adapter was just told about.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Scans the laid-out children in order and stops at the first whose subtree
                // contains R.id.hine; the item == null test in the loop condition ends the scan.
                View item = null;
                for (int i = 0; i < recyclerView.getChildCount() && item == null; i++) {
                    // Only comic rows carry the delete view; the summary and empty rows do not.
                    if (recyclerView.getChildAt(i).findViewById(R.id.hine) != null) {
                        item = recyclerView.getChildAt(i);
                    }
                }
                // With no such row laid out, no guide is shown and nothing here tries again.
                if (item == null) {
                    return;
                }
                HighLight highLight = new HighLight(context).anchor(anchor).autoRemove(false).setHighLightKey(HighLightSettings.HL_44);
                highLight.setOnTouchCallback(new HighLightTouchCallback(true));
                // The row's rect is measured against anchor, the same view the overlay is anchored
                // to, and the tip is placed below it.
                highLight.addSpHighLight(new RectF(ViewUtils.getLocationInView(anchor, item)), HighLight.LAYOUT_IMAGE_TIP, new OnBottomPosCallback(),
                        new RectLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_44, false, true), false);
                show(highLight);
            }
        });
    }

    /**
     * 专业点评：引导专业点评栏
     */
    public static void proCommentBar(Context context, View anchor, int highLightID) {
        HighLight highLight = new HighLight(context).anchor(anchor).autoRemove(false).setHighLightKey(HighLightSettings.HL_49);
        highLight.setOnTouchCallback(new HighLightTouchCallback(true));
        highLight.addHighLight(highLightID, HighLight.LAYOUT_IMAGE_TIP, new OnTopPosCallback(),
                new RectLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_49, false, true));
        show(highLight);
    }

    /**
     * 部落：引导新人漫画标签，提示放在列表(viewPager)顶部；点击标签即关闭引导
     */
    public static void tribeFreshComic(Activity activity, LinearLayout anchor, int viewPagerId, RecyclerView recyclerView) {
        // Takes the row bound to adapter position 0. It is null when there is no layout manager or
        // that row is not currently laid out, and then no guide appears.
        View item = recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager().findViewByPosition(0) : null;
        if (item == null) {
            return;
        }
        // The mask goes on the content frame: a LinearLayout root would stack it below its children.
        View content = activity.findViewById(android.R.id.content);
        // The pager and the first row are both measured against the content view, so pagerRect.top
        // and the lit rect share one coordinate space. pagerRect is final so the anonymous
        // callback can read it.
        final Rect pagerRect = ViewUtils.getLocationInView(content, anchor.findViewById(viewPagerId));
        HighLight highLight = new HighLight(activity).autoRemove(false).setHighLightKey(HighLightSettings.HL_48);
        highLight.setOnTouchCallback(new HighLightTouchCallback(highLight, true));
        highLight.addSpHighLight(new RectF(ViewUtils.getLocationInView(content, item)), HighLight.LAYOUT_IMAGE_TIP, new OnBaseCallback() {
            @Override
            public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                // The tip is left-aligned with the first row, but its top edge sits at the pager's
                // top rather than relative to the row.
                marginInfo.leftMargin = rectF.left;
                marginInfo.topMargin = pagerRect.top;
            }
        }, new CircleLightShape(highLight), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_48, false, true), false);
        show(highLight);
    }

    /**
     * 特殊DIY：引导创建角色
     */
    public static void spDIYCreateSp(Context context, View anchor, int highLightID) {
        HighLight highLight = new HighLight(context).anchor(anchor).autoRemove(false).setHighLightKey(HighLightSettings.HL_5);
        highLight.setOnTouchCallback(new HighLightTouchCallback(true));
        highLight.addHighLight(highLightID, HighLight.LAYOUT_IMAGE_TIP, new OnBottomPosCallback(),
                new RectLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_5, false, true));
        show(highLight);
    }

    /**
     * 特殊DIY：先引导编辑角色(HL_9)，下一步引导返回创作(HL_10)
     */
    public static void spDIYEditCharacter(Context context, View anchor, int editID, int backID) {
        // One HighLight carries both steps under the single key HL_9_10. editID is added before
        // backID, matching the HL_9-then-HL_10 order in the Javadoc.
        HighLight highLight = new HighLight(context).anchor(anchor).autoRemove(false).enableNextExceptSkip().setHighLightKey(HighLightSettings.HL_9_10);
        highLight.setOnTouchCallback(new HighLightTouchCallback(true));
        // The first step's helper passes (true, false), while the last step passes (false, true),
        // the same pair every single-step guide here uses.
        highLight.addHighLight(editID, HighLight.LAYOUT_IMAGE_TIP, new OnBottomPosCallback(),
                new CircleLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_9, true, false));
        highLight.addHighLight(backID, HighLight.LAYOUT_IMAGE_TIP, new OnBottomPosCallback(),
                new CircleLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_10, false, true));
        show(highLight);
    }

    /**
     * Shows the guide and stores its key once shown; Settings' in-highlight flag is set while it
     * is on screen.
     */
    private static void show(final HighLight highLight) {
        // The flag is raised before HighLightShowCallback runs, and lowered again in the remove
        // callback below when the guide goes away.
        highLight.setOnShowCallback(new HighLightInterface.OnShowCallback() {
            @Override
            public void onShow() {
                Settings.setHighLightFlag(true);
                new HighLightShowCallback(highLight).onShow();
            }
        });
        highLight.setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                Settings.setHighLightFlag(false);
            }
        });
        // Both callbacks are attached before show(), so they are in place for this showing.
        highLight.show();
    }

    /**
     * 提示位于高亮区域上方，左边对齐
     */
    private static class OnTopPosCallback extends OnBaseCallback {
        @Override
        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
            // Worked example: bottomMargin 100, rect height 40 and offset 10 give a bottom margin
            // of 150.
            marginInfo.leftMargin = rectF.left;
            marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
        }
    }
}
