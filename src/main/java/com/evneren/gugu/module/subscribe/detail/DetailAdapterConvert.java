/*
 * Binds the header row of a blog detail list: author avatar and level, time, text, optional image
 * grid, optional live-stream entry, and a "more" popup with share and report. The popup is rebuilt
 * on every bind and kept in mPopupWindow. The "more" button shows it, and its items close it
 * before calling the Listener with the bound Blog. The "more" icon flips to an up arrow while the
 * popup is open, and dismissal flips it back.
 */
package com.evneren.gugu.module.subscribe.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.post.widget.RegionPostPopupTextItem;
import com.evneren.gugu.module.square.view.SquarePostImage;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

class DetailAdapterConvert extends AdapterConvert<Blog> {

    interface Listener {

        void onClickReport(Blog item);

        void onClickShare(Blog item);

    }

    /**
     * Popup created by the most recent onSetPopup call, read by the "more" click and by popup item
     * clicks.
     */
    private PopupWindow mPopupWindow;
    private Listener listener;

    public DetailAdapterConvert(Listener listener) {
        super(R.layout.item_circle_of_concern_detail_info, Blog.class);
        this.listener = listener;
    }


    @Override
    public void convert(ViewHolderHelper helper, final Blog data, int position) {
        // Reads data.user without a null check, so every bound Blog needs a user.
        helper.setText(R.id.tv_user_name, data.user.nickname);

        UserAvatar userAvatar = (UserAvatar) helper.getView(R.id.user_avatar);
        userAvatar.setUserAvatar(data.user.isVip == 1, TPUtil.parseImg(data.user.avatar, 30, 30));
        userAvatar.setIdentity(data.user.identityLevel);
        helper.setOnClickListener(R.id.user_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or "0" author id is ignored. The current user's own id opens the self
                // profile, and any other id opens that user's page.
                if (TPUtil.isStrEmpty(data.user.userId) || "0".equals(data.user.userId)) {
                    return;
                }
                String userId =  SettingsManagement.getUserId();
                if (TextUtils.equals(data.user.userId, userId)) {
                    AnotherSelfActivity.open(view.getContext());
                } else {
                    AnotherNewActivity.open(view.getContext(), data.user.userId);
                }
            }
        });

        UserLevelView levelView = helper.getView(R.id.user_level);
        levelView.setLevel(data.user.userLevel);

        helper.setText(R.id.tv_time, data.publishTime);
        helper.setText(R.id.tv_desc, data.message);

        // The image grid is visible only when the post has images, and only then is it filled.
        helper.setVisible(R.id.img_item, !CollectionUtils.isEmpty(data.images));
        if (!CollectionUtils.isEmpty(data.images)) {
            // Each image is copied into a new ImgObj with url, width and height only, and the grid
            // gets these copies.
            List<ImgObj> images = new ArrayList<>();
            for (int i = 0; i < data.images.size(); i++) {
                ImgObj originImg = data.images.get(i);
                ImgObj item = new ImgObj();
                item.setUrl(originImg.getUrl());
                item.setWidth(originImg.getWidth());
                item.setHeight(originImg.getHeight());
                images.add(item);
            }
            SquarePostImage squarePostImage = (SquarePostImage) helper.getView(R.id.img_item);
            squarePostImage.setData(images);
        }


        View liveView = helper.getView(R.id.live_item);
        // The live entry shows only when liveInfo exists and has a non-empty id. Taps in quick
        // succession are dropped.
        if (data.liveInfo != null && !TextUtils.isEmpty(data.liveInfo.id)) {
            liveView.setVisibility(View.VISIBLE);
            TextView liveTitle = helper.getView(R.id.tv_live_title);
            liveTitle.setText(data.liveInfo.title);
            liveView.setOnClickListener(v -> {
                if (TPUtil.isFastClick()) {
                    return;
                }
                LiveAudienceActivity.open(new ContextProxy(helper.getContext()), data.liveInfo.id);
            });
        } else {
            liveView.setVisibility(View.GONE);
        }



        // Must run before the "more" listener is used, since that listener shows the mPopupWindow
        // built here.
        onSetPopup(helper, data);
        helper.setOnClickListener(R.id.more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon changes to the up arrow before showing. The popup opens 55 dp left and
                // 20 dp up from the button's bottom-left corner.
                if (mPopupWindow != null) {
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.project_plays_up));
                    mPopupWindow.showAsDropDown(view, ScreenUtil.dpToPx(-55), ScreenUtil.dpToPx(-20));
                }
            }
        });
    }

    /**
     * Builds a vertical list holding share and report with ids 0 and 1, wraps it in an 80 dp wide
     * popup, and stores it in mPopupWindow. Clearing the adapter before adding the titles replaces
     * the two items createPopupAdapter already put in.
     */
    private void onSetPopup(ViewHolderHelper helper,final Blog blog) {
        final ImageView mMore = (ImageView) helper.getView(R.id.more);
        BaseRecyclerAdapter mPopupAdapter = createPopupAdapter(mMore.getContext(), blog);
        String[] names = new String[]{"分享", "举报"};
        List<H5DreamTitleVal> titles = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            H5DreamTitleVal val = new H5DreamTitleVal();
            val.id = i;
            val.title = names[i];
            titles.add(val);
        }
        mPopupAdapter.clearData();
        mPopupAdapter.addDataList(titles);
        View contentView = LayoutInflater.from(mMore.getContext()).inflate(R.layout.region_post_more_popup, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(mPopupAdapter);
        // Returns false for the last row, so a 0.5 dp divider is drawn only between rows. With two
        // items, only the first has one.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(0.5f), R.color.color_dbdbdb){
            @Override
            public boolean isDrawDivider(RecyclerView parent, View view) {
                return (parent.getChildAdapterPosition(view) + 1) != mPopupAdapter.getData().size();
            }
        });

        mPopupWindow = new PopupWindow(contentView, ScreenUtil.dpToPx(80), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable and outside-touchable lets a tap
        // outside the popup close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Restores the down arrow on every dismissal, whether from an outside tap or an item
        // click.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMore.setImageDrawable(ContextCompat.getDrawable(mMore.getContext(), R.drawable.project_plays_down));
            }
        });
    }

    /**
     * Adds an item type whose clicks close mPopupWindow and then dispatch on the label text. Text
     * containing "举报" calls onClickReport, text containing "分享" calls onClickShare, and an empty
     * label does nothing beyond closing.
     */
    private  BaseRecyclerAdapter createPopupAdapter(final Context mContext, final Blog blog) {
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new RegionPostPopupTextItem(new RegionPostPopupTextItem.ICallback() {
            @Override
            public void onClick(int position, String content) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // The popup is closed before this check, so an empty label still closes it.
                if (TextUtils.isEmpty(content)) return;
                if (content.contains("举报")) {
                    if (listener != null) {
                        listener.onClickReport(blog);
                    }

                } else if (content.contains("分享")) {
                    if (listener != null) {
                        listener.onClickShare(blog);
                    }
                }
            }
        }));

        String[] names = new String[]{"分享", "举报"};
        List<H5DreamTitleVal> titles = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            H5DreamTitleVal val = new H5DreamTitleVal();
            val.id = i;
            val.title = names[i];
            titles.add(val);
        }
        adapter.clearData();
        adapter.addDataList(titles);

        return adapter;
    }

}
