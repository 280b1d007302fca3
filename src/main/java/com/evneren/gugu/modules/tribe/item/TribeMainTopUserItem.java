/*
 * One cell of the top user strip. setData with a ComicUser shows that user's avatar and, if an
 * avatar URL exists, opens the user's page on tap. setData with null turns the cell into a "more"
 * button that posts a TribeMainEvent of type "click_top_user_more" on the default EventBus.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.databinding.TribeMainTopUserItemBinding;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;

import org.greenrobot.eventbus.EventBus;

public class TribeMainTopUserItem extends FrameLayout {
    private TribeMainTopUserItemBinding mBinding;
    private Object mData;

    public TribeMainTopUserItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_top_user_item, this, true);
    }

    private void init() {
        final ComicUser comicUser = (ComicUser) mData;

        // Resets both views, because a recycled cell may have been a "more" cell in its last bind.
        mBinding.userMore.setVisibility(View.GONE);
        mBinding.userAvatar.setVisibility(View.VISIBLE);

        if (comicUser.getAvatar() != null) {
            mBinding.userAvatar.setUserAvatar(comicUser.getIs_vip() == 1,
                    TPUtil.parseAvatarForSize(comicUser.getAvatar(), ScreenUtil.dpToPx(30)));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnotherNewActivity.open(getContext(), comicUser.getUser_id());
                }
            });
        }
    }

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        } else {
            // The null branch shows the button and hides the avatar, the reverse of init.
            mBinding.userMore.setVisibility(View.VISIBLE);

            mBinding.userMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TribeMainEvent event = new TribeMainEvent();
                    event.type = "click_top_user_more";
                    // The event is posted rather than handled here, because this cell holds no
                    // reference to the strip that knows which screen to open.
                    EventBus.getDefault().post(event);
                }
            });

            mBinding.userAvatar.setVisibility(View.GONE);
        }
    }
}
