/*
 * Shows a full-screen popup that lists image folders over a tappable masker. The constructor
 * inflates the layout and waits for the first layout pass, then caps the list height, applies the
 * margin from setMargin and plays the enter animation. Folder data passes through refreshData,
 * setSelectIndex and notifyDataSetChanged to the adapter, and item clicks go to the listener given
 * to setOnItemClickListener. dismiss plays an exit animation first and closes the window only when
 * that animation ends, so closing is never immediate.
 */
package com.evneren.gugu.component.photo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.media.ImageBucket;

import java.util.List;

/**
 * 选择文件夹窗口
 */
class ChooseFolderWindow extends PopupWindow implements View.OnClickListener {
    private final View marginView;
    private final View masker;
    private ListView listView;
    private ImageFolderAdapterItem mImageFolderAdapter;
    /**
     * When true, the list slides in from above and is never height-capped; otherwise it slides in
     * from below and is capped at five eighths of the content height.
     */
    private boolean isFullScreen;
    /**
     * Height given to the margin view on the first layout, so setMargin has to run before the
     * window is laid out; later values aren't applied.
     */
    private int marginPx;

    ChooseFolderWindow(@NonNull Activity context, boolean isFullScreen) {
        super(context);
        this.isFullScreen = isFullScreen;

        View view = View.inflate(context, R.layout.pop_folder, null);

        this.masker = view.findViewById(R.id.masker);
        // Tapping either the masker or the margin view dismisses the window with the exit
        // animation.
        this.masker.setOnClickListener(this);
        this.marginView = view.findViewById(R.id.margin);
        this.marginView.setOnClickListener(this);
        this.listView = (ListView) view.findViewById(R.id.listView);
        mImageFolderAdapter = new ImageFolderAdapterItem(context);
        this.listView.setAdapter(mImageFolderAdapter);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Turns off the window's own animation so only the animators below run.
        setAnimationStyle(0);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so sizing and the enter animation run only on
                // the first layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int finalHeight = view.getHeight() * 5 / 8;
                int listViewHeight = ChooseFolderWindow.this.listView.getHeight();
                ViewGroup.LayoutParams layoutParams = ChooseFolderWindow.this.listView.getLayoutParams();
                // Example: a content height of 1600 gives a cap of 1000. A 1200 px list is set to
                // 1000, a 600 px list keeps 600, and full-screen mode always keeps the measured
                // height.
                layoutParams.height = ChooseFolderWindow.this.isFullScreen || listViewHeight <= finalHeight ? listViewHeight : finalHeight;
                ChooseFolderWindow.this.listView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) ChooseFolderWindow.this.marginView.getLayoutParams();
                marginLayoutParams.height = ChooseFolderWindow.this.marginPx;
                ChooseFolderWindow.this.marginView.setLayoutParams(marginLayoutParams);

                enterAnimator();
            }
        });
    }

    /**
     * 刷新选择文件夹窗口数据
     * @param imageBuckets 图片桶集合
     */
    void refreshData(List<ImageBucket> imageBuckets) {
        mImageFolderAdapter.refreshData(imageBuckets);
    }

    /**
     * 设置文件夹窗口选择索引
     * @param index 位置
     */
    void setSelectIndex(int index) {
        // Negative indexes are clamped to the first folder.
        mImageFolderAdapter.setSelectIndex(index < 0 ? 0 : index);
    }

    /**
     * 通知更新
     */
    void notifyDataSetChanged() {
        mImageFolderAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // Doesn't close the window itself; the exit animator's end callback does.
        exitAnimator();
    }

    /**
     * 进入动画
     */
    private void enterAnimator() {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(masker, "alpha", 0.0F, 1.0F);

        // The list starts one list height away from its resting place, above in full-screen mode
        // and below otherwise, and slides to 0 while the masker fades in over 400 ms.
        int y = isFullScreen ? -listView.getHeight() : listView.getHeight();
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(listView, "translationY", y, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * 退出动画
     */
    private void exitAnimator() {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(masker, "alpha", 1.0F, 0.0F);

        int y = isFullScreen ? -listView.getHeight() : listView.getHeight();
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(listView, "translationY", 0, y);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls PopupWindow's own dismiss, since this class's dismiss would only start the
                // exit animation again.
                ChooseFolderWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 设置点击事件
     * @param onItemClickListener 监听器
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 设置选中的文件夹
     * @param position 位置
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public void setMargin(int marginPx) {
        this.marginPx = marginPx;
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
