/*
 * Lists the single entries of one serial as a paged RecyclerView. It keeps the inherited list
 * fragment's paging but supplies its own adapter, request and row layout. setupRecyclerView
 * installs an adapter whose only register binds ArtInfo items to ViewHolder, and routes load-more
 * to loadNextPage. createRequest builds the page query from the serial id and mCurrentPage, then
 * unpacks the response into ArtInfo objects. Each row shows cover, title, time and counts, plus a
 * lock badge chosen from purchase flags, and a tap opens the entry only if it has scenes.
 */
package com.evneren.gugu.module.movie.serial;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;

import java.util.List;

@SuppressWarnings("SimplifiableIfStatement")
public class MovieSerialItemListFragment extends DramaSerialListFragment {
    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // mAdapter is inherited. Assigning it here replaces the parent's adapter, so rows go
        // through this file's register.
        mAdapter = new ComicListAdapter(recyclerView);
        mAdapter.setLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(mAdapter);
    }

    public class ComicListAdapter extends DramaListAdapter {

        public ComicListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
            // The register is added from the constructor, so the adapter can bind ArtInfo rows as
            // soon as it exists.
            setupRegister();
        }

        @Override
        public void setupRegister() {
            addRegister(new ComicItemRegister());
        }
    }

    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // Each call asks for the page in mCurrentPage, up to 50 items, for the serial returned by
        // getDramaSerialId; the other parameters are fixed. The response's "list" field is read as
        // List<ArtInfo>, and the TypeToken keeps the element type that erasure would otherwise
        // lose.
        return Request.build("?m=Api&c=AdventureGame&a=get_game_single_list")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", String.valueOf(50))
                .addUrlParams("is_outside", "0")
                .addUrlParams("sort_type", "2")
                .rx()
                .map(result -> result.<List<ArtInfo>>getSuccessList(new TypeToken<List<ArtInfo>>() {
                }.getType(), "list"));
    }

    public class ComicItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {
        public ComicItemRegister() {
            // Every row inflates recycler_item_movie_list. getDataClass lets the adapter route
            // ArtInfo items to this register.
            super(R.layout.recycler_item_movie_list);
        }

        @Override
        public Class<? extends ArtInfo> getDataClass() {
            return ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }
    }

    public class ViewHolder extends BaseRecyclerHolder<ArtInfo> {
        SimpleDraweeView coverImage;
        TextView titleView;
        TextView timeView;
        TextView likeNum;
        TextView fontNum;
        protected View editView, publishView;
        protected View draftMark;
        protected ImageView sortView;
        protected TextView noTextView;
        protected View unlockView, lockView, vipUnlock;
        protected TextView discountLabelView;

        /**
         * Every child view is looked up once per holder, so setData only has to update them.
         */
        public ViewHolder(View itemView, int type) {
            super(itemView, type);
            coverImage = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            timeView = itemView.findViewById(R.id.des);
            likeNum = itemView.findViewById(R.id.tv_like);
            fontNum = itemView.findViewById(R.id.tv_font);
            editView = itemView.findViewById(R.id.edit);
            publishView = itemView.findViewById(R.id.publish);
            draftMark = itemView.findViewById(R.id.tv_draft);
            sortView = itemView.findViewById(R.id.btn_sort);
            noTextView = itemView.findViewById(R.id.no_text);
            unlockView = itemView.findViewById(R.id.icon_pay_unlocked);
            lockView = itemView.findViewById(R.id.icon_pay_mask);
            discountLabelView = itemView.findViewById(R.id.discount_label);
            vipUnlock = itemView.findViewById(R.id.icon_vip_unlocked);
        }

        @Override
        public void setData(final ArtInfo info) {
            // super is called before the null check, so the base holder still receives a null
            // item. After that, a null item leaves the row showing whatever was bound last.
            super.setData(info);
            if (info == null) {
                return;
            }
            // Sorting is never shown in this list. The draft mark appears exactly when the entry
            // is unpublished.
            sortView.setVisibility(View.GONE);
            draftMark.setVisibility(info.isPublished() ? View.GONE : View.VISIBLE);
            coverImage.setImageURI(TPUtil.parseImg(info.coverUrl, 72, 104));
            titleView.setText(info.title);
            timeView.setText(info.updateTime);
            likeNum.setText(StringUtils.formatUnit(info.likeNum));
            fontNum.setText(StringUtils.formatUnit(info.wordNum));
            // The listener is replaced on every bind, so a recycled row always opens the item
            // currently bound to it.
            itemView.setOnClickListener(
                    view -> {
                        trackOnItemClick(info);
                        openMovieSingle(view.getContext(), info);
                    }
            );

            discountLabelView.setText(info.discountLabel);
            // Paid entries show exactly one badge, checked in this order: bought, then
            // VIP-unlocked, then locked. A bought entry therefore never shows the VIP badge, even
            // if isVipBUy is also true.
            if (info.shouldPurchase()) {
                if (info.hasBuy()) {
                    unlockView.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.GONE);
                    vipUnlock.setVisibility(View.GONE);
                    discountLabelView.setVisibility(View.GONE);
                } else if (info.isVipBUy()) {
                    unlockView.setVisibility(View.GONE);
                    lockView.setVisibility(View.GONE);
                    vipUnlock.setVisibility(View.VISIBLE);
                    discountLabelView.setVisibility(View.GONE);
                } else {
                    unlockView.setVisibility(View.GONE);
                    vipUnlock.setVisibility(View.GONE);
                    lockView.setVisibility(View.VISIBLE);
                    // On a locked entry, the discount label appears only when it has text and
                    // discountType is non-zero. For example, a label "20%" with discountType 0
                    // stays hidden.
                    if (TextUtils.isEmpty(info.discountLabel) || info.discountType == 0) {
                        discountLabelView.setVisibility(View.GONE);
                    } else {
                        discountLabelView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Free entries hide all four views. Every branch sets all four, because a recycled
                // row may still show the previous item's state.
                unlockView.setVisibility(View.GONE);
                vipUnlock.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
                discountLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entries whose sceneNum is 0 or less are not opened; a toast is shown instead.
     */
    protected void openMovieSingle(Context context, ArtInfo artInfo) {
        if (artInfo.sceneNum > 0)
            MoviePresenter.readMovieSingle(new ContextProxy(context), artInfo.id);
        else
            ToastUtils.show("请添加内容再阅读！");
    }
}
