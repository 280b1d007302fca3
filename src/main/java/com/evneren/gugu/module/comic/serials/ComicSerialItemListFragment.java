/*
 * Extends the drama serial list to show comics. setupRecyclerView installs ComicListAdapter, whose
 * ComicItemRegister makes a ViewHolder for each ArtInfo, and whose load-more hook calls the
 * inherited loadNextPage. createRequest fetches one page for the current serial id and
 * mCurrentPage. Each row binds the cover, title, time, likes and paid badges, and a tap opens the
 * comic through openComicSingle, which subclasses can override.
 */
package com.evneren.gugu.module.comic.serials;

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
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;

import java.util.List;

/**
 * Chapter list of one comic serial. Subclasses swap the adapter for reading, managing and sorting.
 */
public class ComicSerialItemListFragment extends DramaSerialListFragment {

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        mAdapter = new ComicListAdapter(recyclerView);
        // The load-more listener is set before the adapter is attached, so scrolling never reaches
        // an adapter without it.
        mAdapter.setLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The result's "list" entry is mapped to ArtInfo objects through a Gson TypeToken. The token
     * is needed because List<ArtInfo> loses its element type at runtime.
     */
    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // One page of 50 comics of the serial, newest first, as the author sees them.
        return Request.build("?m=Api&c=Creation&a=get_group_comics_list")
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

    /**
     * Adds only the comic row register, so rows use recycler_item_comic_serial_list.
     */
    public class ComicListAdapter extends DramaListAdapter {

        public ComicListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            addRegister(new ComicItemRegister());
        }
    }

    public class ComicItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {
        public ComicItemRegister() {
            super(R.layout.recycler_item_comic_serial_list);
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
        /**
         * These fields are protected so that subclasses that manage or sort comics can reach them
         * from their own binding.
         */
        protected View draftMark;
        protected ImageView sortView;
        protected TextView noTextView;
        protected View unlockView, lockView, vipUnlock;
        protected TextView discountLabelView;

        public ViewHolder(View itemView, int type) {
            super(itemView, type);
            coverImage = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            timeView = itemView.findViewById(R.id.des);
            likeNum = itemView.findViewById(R.id.tv_like);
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
            super.setData(info);
            // A null info returns right after super.setData, so none of the binding below runs and
            // the row keeps whatever it showed before.
            if (info == null) {
                return;
            }
            // This list hides the sort handle; a subclass's setData can show it again after
            // calling super.
            sortView.setVisibility(View.GONE);
            // Unpublished comics get the draft mark.
            draftMark.setVisibility(info.isPublished() ? View.GONE : View.VISIBLE);
            coverImage.setImageURI(TPUtil.parseImg(info.coverUrl, 112, 71));
            titleView.setText(info.title);
            timeView.setText(info.updateTime);
            likeNum.setText(StringUtils.formatUnit(info.likeNum));
            // The listener is replaced on each bind so it captures the current info. The tap is
            // tracked before the comic opens.
            itemView.setOnClickListener(view -> {
                trackOnItemClick(info);
                openComicSingle(view, info);
            });

            // Holders are recycled, so every badge is set on each bind. A paid comic shows one
            // badge: bought, VIP or locked, in that order.
            discountLabelView.setText(info.discountLabel);
            // Example: a paid comic that is not bought and not a VIP purchase, with a non-empty
            // discount label and a discountType of 2, shows the lock and the label and hides the
            // other two badges. Once hasBuy is true, only the unlocked badge shows.
            if (info.shouldPurchase()) {
                unlockView.setVisibility(info.hasBuy() ? View.VISIBLE : View.GONE);
                vipUnlock.setVisibility(!info.hasBuy() && info.isVipBUy() ? View.VISIBLE : View.GONE);
                boolean locked = !info.hasBuy() && !info.isVipBUy();
                lockView.setVisibility(locked ? View.VISIBLE : View.GONE);
                discountLabelView.setVisibility(locked && !TextUtils.isEmpty(info.discountLabel)
                        && info.discountType != 0 ? View.VISIBLE : View.GONE);
            } else {
                // Free comics show none of the four badges.
                unlockView.setVisibility(View.GONE);
                vipUnlock.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
                discountLabelView.setVisibility(View.GONE);
            }
        }
    }

    protected void openComicSingle(View view, ArtInfo artInfo) {
        // Opens the reader with the comic id alone. The method is protected so that subclasses can
        // open a different screen instead.
        ReadComicUtil.open(new ContextProxy(view.getContext()), artInfo.id);
    }
}
