/*
 * Binds flash atom items into rows of a recycler list. Each row shows the item's title image,
 * requested at 64 by 64 through QiniuUtil, and its title. A tap on the row hands that item to the
 * FlashAtomCallback passed to the constructor.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceFlashAtomInfo;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FlashSetAtomListAdapter extends QuickRecyclerAdapter<ResourceFlashAtomInfo> {

    /**
     * May be null; taps are then ignored, because the callback is checked on every click.
     */
    private FlashAtomCallback mCallback;

    public FlashSetAtomListAdapter(Context context, FlashAtomCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    @Override
    protected void convert(final int position, ViewHolderHelper helper, final ResourceFlashAtomInfo val, int headerCount) {

        SimpleDraweeView sdv = helper.getView(R.id.sdv);
        // The thumbnail URL is built from title_image with a fixed 64 by 64 size, whatever size
        // the view itself has.
        sdv.setImageURI(QiniuUtil.fixQiniuPublicUrl(val.title_image, 64, 64));
        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(val.title);

        // throttleFirst passes the first tap and drops further taps for one second, so taps at 0
        // s, 0.4 s and 1.2 s reach the callback twice.
        RxView.clicks(helper.getContentView())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o)  {
                        if (mCallback != null) {
                            mCallback.onCLickAtom(val);
                        }
                    }
                });

    }

    @Override
    protected int getLayoutResId(int position) {
        return R.layout.view_flash_menu_atom_item;
    }

    public interface FlashAtomCallback {
        void onCLickAtom(ResourceFlashAtomInfo atom);
    }
}
