/*
 * Binds animation sets into a recycler list as image-only rows. The image shown depends on whether
 * the set is selected, and its requested size comes from the set's own width and height. A tap on
 * the row hands the set to the FlashSetItemCallback passed to the constructor. The adapter only
 * reads is_select and never changes it.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.AnimationInfo;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FlashSetListAdapter extends QuickRecyclerAdapter<AnimationInfo> {
    private FlashSetItemCallback mCallback;

    public FlashSetListAdapter(Context context, FlashSetItemCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    @Override
    protected void convert(final int position, ViewHolderHelper helper, final AnimationInfo animation, int headerCount) {
        String title_image = animation.title_image;
        // A selected set shows select_image instead of title_image, so the row's look follows
        // is_select at the time it is bound.
        if (animation.is_select) {
            title_image = animation.select_image;
        }
        // Both dimensions are passed through ScreenUtil.pxToDp before they are used as the image
        // size requested from QiniuUtil.
        int pxWidth = ScreenUtil.pxToDp(animation.width);
        int pxHeight = ScreenUtil.pxToDp(animation.height);
        SimpleDraweeView sdv = helper.getView(R.id.sdv);
        sdv.setImageURI(QiniuUtil.fixQiniuPublicUrl(title_image, pxWidth, pxHeight));

        // Taps within one second of a passed tap are dropped, and a null callback makes every tap
        // do nothing.
        RxView.clicks(helper.getContentView())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o)  {
                        if (mCallback != null) {
                            mCallback.onCLickSet(animation);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutResId(int position) {
        return R.layout.view_flash_menu_set_item;
    }

    public interface FlashSetItemCallback {
        void onCLickSet(AnimationInfo set);
    }
}
