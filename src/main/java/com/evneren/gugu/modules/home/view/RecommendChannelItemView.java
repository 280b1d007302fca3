/*
 * Builds one home-feed card: a header with an icon and title, a change button, and a horizontal
 * list of recommended channels. setData fills the header and replaces the adapter's list with the
 * content's serials. RecommendItem then binds each channel, choosing a movie, comic or mixed
 * layout by counting work types among its first three works. It fills channel info, an
 * enter-or-subscribe button and up to three cover slots. Every tap is forwarded to the one
 * ActionListener given through setActionListener, and the view itself only changes what is on
 * screen.
 */
package com.evneren.gugu.modules.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

/**
 * A vertical LinearLayout whose children come from view_recommend_channel; callers set the
 * listener, then push data with setData.
 */
public class RecommendChannelItemView extends LinearLayout {
    /**
     * Created once in init and reused by every setData call, so the RecyclerView keeps the same
     * adapter instance.
     */
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Refresh and cover taps check this for null, but channel, enter and subscribe taps call it
     * directly, so it must be set before items can be tapped.
     */
    private ActionListener mActionListener;
    public RecommendChannelItemView(Context context) {
        this(context, null);
    }

    public RecommendChannelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so inflation and init run once whichever constructor
     * is used.
     */
    public RecommendChannelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this must come before init, because init looks up btn_change and
        // rv_content in the inflated children.
        inflate(context, R.layout.view_recommend_channel, this);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_ffffff);
        ((TextView)findViewById(R.id.btn_change)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When TPUtil.isFastClick() reports true the tap is dropped, so a burst of taps it
                // flags does not fire several refreshes.
                if(TPUtil.isFastClick()){
                    return;
                }
                if(mActionListener != null){
                    mActionListener.onRefresh();
                }
            }
        });
        RecyclerView rv = ((RecyclerView)findViewById(R.id.rv_content));
        // Horizontal and not reversed, so channels scroll left to right in list order.
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        rv.setLayoutManager(lm);
        // Spacing is given as 10dp, 10dp and 5dp values converted to pixels; which edge each
        // argument pads is decided by SpaceItemDecoration.
        rv.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10), 0,
                DisplayUtils.dp2px(10), 0, 0, DisplayUtils.dp2px(5)));
        // Turning focus off keeps the horizontal list from taking focus inside whatever scrolling
        // parent holds this card.
        rv.setFocusableInTouchMode(false);
        rv.setFocusable(false);
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        // Only one item class is registered; per-item variety comes from
        // RecommendItem.getLayoutResId, not from extra registrations.
        mAdapter.register(new RecommendItem());
        rv.setAdapter(mAdapter);
    }

    /**
     * Replaces rather than appends: old serials are cleared before the new ones are added, then
     * the whole list is redrawn; the title icon is requested at 19x19.
     */
    public void setData(RecommendContent content) {
        ((SimpleDraweeView)findViewById(R.id.sdv_title_icon)).setImageURI(QiniuUtil.fixQiniuServerUrl(content.icon, 19, 19));
        ((TextView)findViewById(R.id.tv_name)).setText(content.title);
        mAdapter.getContents().clear();
        mAdapter.getContents().addAll(content.serials);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Binds one RecommendSerial into one of three layouts; layout choice and binding both go
     * through getViewType, so they agree for the same works list.
     */
    class RecommendItem extends AdapterItem<RecommendSerial> {
        /**
         * The values only need to differ from each other; they are compared inside this class and
         * never mapped to layouts except in getLayoutResId.
         */
        public static final int TYPE_MIX = 0;
        public static final int TYPE_COMIC = 1;
        public static final int TYPE_MOVIE = 2;

        @Override
        protected int getLayoutResId(@NonNull RecommendSerial item) {
            // For example, three works all of type 21 give TYPE_MOVIE and the movie layout; any
            // result not matched here falls back to the mix layout.
            switch (getViewType(item)){
                case TYPE_COMIC:
                    return R.layout.item_recommend_channel_comic;
                case TYPE_MOVIE:
                    return R.layout.item_recommend_channel_movie;
            }
            return R.layout.item_recommend_channel_mix;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull final RecommendSerial item, int position) {
            // Tapping anywhere on the card enters the channel; the inner buttons and covers set
            // their own listeners, which take their taps instead.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionListener.onEnterChannel(item);
                }
            });
            ((SimpleDraweeView)holder.getView(R.id.sdv_channel_icon))
                    .setImageURI(QiniuUtil.fixQiniuServerUrl(item.image,40,40));
            ((TextView)holder.getView(R.id.tv_channel_title)).setText(item.title);
            ((TextView)holder.getView(R.id.tv_channel_desc)).setText(
                    ResourcesUtils.getString(R.string.channel_works) + StringUtils.formatUnit(item.contentNum) +
                    "\t\t" + ResourcesUtils.getString(R.string.serials_subscribe) + StringUtils.formatUnit(item.followNum));
            TextView btn_enter_or_subscribe = (TextView)holder.getView(R.id.btn_enter_or_subscribe);
            // Only hasFollow equal to 1 counts as followed; any other value, including 0, shows
            // the subscribe label and action.
            if(item.hasFollow == 1){
                btn_enter_or_subscribe.setText(R.string.pf_enter_channel);
                btn_enter_or_subscribe.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActionListener.onEnterChannel(item);
                    }
                });
            }else{
                btn_enter_or_subscribe.setText(R.string.pf_subscribe);
                btn_enter_or_subscribe.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActionListener.onSubscribeChannel(item);
                    }
                });
            }

            // All eight views are looked up whatever the type; each branch below uses only the
            // ones its layout is bound for.
            SimpleDraweeView sdv_cover1 = (SimpleDraweeView)holder.getView(R.id.sdv_cover1);
            SimpleDraweeView sdv_cover2 = (SimpleDraweeView)holder.getView(R.id.sdv_cover2);
            SimpleDraweeView sdv_cover3 = (SimpleDraweeView)holder.getView(R.id.sdv_cover3);
            TextView tv_title1 = ((TextView)holder.getView(R.id.tv_title1));
            TextView tv_title2 = ((TextView)holder.getView(R.id.tv_title2));
            TextView btn_subscribe1 = (TextView)holder.getView(R.id.btn_subscribe1);
            TextView btn_subscribe2 = (TextView)holder.getView(R.id.btn_subscribe2);
            TextView btn_subscribe3 = (TextView)holder.getView(R.id.btn_subscribe3);

            // Holders are reused across items, so each slot is either filled and made visible or
            // hidden; skipping the else parts would leave a previous item's cover on screen.
            switch (getViewType(item)){
                case TYPE_MOVIE:
                    // Each slot n is shown only when the list has at least n works; with two
                    // works, slots 1 and 2 show and slot 3 is hidden.
                    if(item.works.size() >= 1){
                        sdv_cover1.setVisibility(VISIBLE);
                        // Movie covers are requested at 81x118, a portrait size, while comic
                        // covers below use 134x85.
                        sdv_cover1.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(0).imageCover,81,118));
                        sdv_cover1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(TPUtil.isFastClick()){
                                    return;
                                }
                                if(mActionListener != null){
                                    // Type and id are read from the list when tapped, not when
                                    // bound, so the tap reports whatever work sits at that index
                                    // then.
                                    mActionListener.onClickItem(item.works.get(0).type,item.works.get(0).id);
                                }
                            }
                        });
                        btn_subscribe1.setVisibility(VISIBLE);
                        // A followed value of 1 shows the already-subscribed label; every other
                        // value shows subscribe, and the click handler is the same either way.
                        btn_subscribe1.setText(item.works.get(0).followed == 1 ?
                                ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                        // Each subscribe button gets its own OnSubscribeClick holding that exact
                        // work, so the listener learns which work was tapped.
                        btn_subscribe1.setOnClickListener(new OnSubscribeClick(item.works.get(0)));
                    }else{
                        sdv_cover1.setVisibility(GONE);
                        btn_subscribe1.setVisibility(GONE);
                    }

                    if(item.works.size() >= 2){
                        sdv_cover2.setVisibility(VISIBLE);
                        sdv_cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(1).imageCover,81,118));
                        sdv_cover2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(TPUtil.isFastClick()){
                                    return;
                                }
                                if(mActionListener != null){
                                    mActionListener.onClickItem(item.works.get(1).type,item.works.get(1).id);
                                }
                            }
                        });
                        btn_subscribe2.setVisibility(VISIBLE);
                        btn_subscribe2.setText(item.works.get(1).followed == 1 ?
                                ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                        btn_subscribe2.setOnClickListener(new OnSubscribeClick(item.works.get(1)));
                    }else{
                        sdv_cover2.setVisibility(GONE);
                        btn_subscribe2.setVisibility(GONE);
                    }

                    if(item.works.size() >= 3){
                        sdv_cover3.setVisibility(VISIBLE);
                        sdv_cover3.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(2).imageCover,81,118));
                        sdv_cover3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(TPUtil.isFastClick()){
                                    return;
                                }
                                if(mActionListener != null){
                                    mActionListener.onClickItem(item.works.get(2).type,item.works.get(2).id);
                                }
                            }
                        });
                        btn_subscribe3.setVisibility(VISIBLE);
                        btn_subscribe3.setText(item.works.get(2).followed == 1 ?
                                ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                        btn_subscribe3.setOnClickListener(new OnSubscribeClick(item.works.get(2)));
                    }else{
                        sdv_cover3.setVisibility(GONE);
                        btn_subscribe3.setVisibility(GONE);
                    }
                    break;
                // The comic layout has two slots, each with a cover, a title and a subscribe
                // button; a third work, if present, is not shown.
                case TYPE_COMIC:
                    if(item.works.size() >= 1){
                        sdv_cover1.setVisibility(VISIBLE);
                        sdv_cover1.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(0).imageCover,134,85));
                        sdv_cover1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(TPUtil.isFastClick()){
                                    return;
                                }
                                if(mActionListener != null){
                                    mActionListener.onClickItem(item.works.get(0).type,item.works.get(0).id);
                                }
                            }
                        });
                        btn_subscribe1.setVisibility(VISIBLE);
                        btn_subscribe1.setText(item.works.get(0).followed == 1 ?
                                ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                        btn_subscribe1.setOnClickListener(new OnSubscribeClick(item.works.get(0)));
                        // Slot 1's title is filled here; slot 2 below also sets its title visible
                        // before filling it.
                        tv_title1.setText(item.works.get(0).title);
                    }else{
                        tv_title1.setVisibility(GONE);
                        sdv_cover1.setVisibility(GONE);
                        btn_subscribe1.setVisibility(GONE);
                    }

                    if(item.works.size() >= 2){
                        sdv_cover2.setVisibility(VISIBLE);
                        sdv_cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(1).imageCover,134,85));
                        sdv_cover2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(TPUtil.isFastClick()){
                                    return;
                                }
                                if(mActionListener != null){
                                    mActionListener.onClickItem(item.works.get(1).type,item.works.get(1).id);
                                }
                            }
                        });
                        btn_subscribe2.setVisibility(VISIBLE);
                        btn_subscribe2.setText(item.works.get(1).followed == 1 ?
                                ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                        btn_subscribe2.setOnClickListener(new OnSubscribeClick(item.works.get(1)));
                        tv_title2.setVisibility(VISIBLE);
                        tv_title2.setText(item.works.get(1).title);
                    }else{
                        tv_title2.setVisibility(GONE);
                        sdv_cover2.setVisibility(GONE);
                        btn_subscribe2.setVisibility(GONE);
                    }
                    break;
                // getViewType returns TYPE_MIX only when the first three works hold at least one
                // type-21 work and one other, so this branch always sees two or more works.
                default:
                    // TYPE_MIX
                    if(item.works.size() >= 3){
                        // 如果前两条作品的type一样则将第二条删除
                        if(item.works.get(0).type == item.works.get(1).type){
                            // This removes from item.works itself, so later binds and getViewType
                            // calls for the same item see the shortened list; with types [5, 5,
                            // 21] the list becomes [5, 21].
                            item.works.remove(1);
                        }
                    }

                    // Indexes 0 and 1 are read without size checks; that holds because mix needs
                    // two works and the removal above runs only when there were at least three.
                    sdv_cover1.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(0).imageCover,81,118));
                    sdv_cover1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TPUtil.isFastClick()){
                                return;
                            }
                            if(mActionListener != null){
                                mActionListener.onClickItem(item.works.get(0).type,item.works.get(0).id);
                            }
                        }
                    });
                    btn_subscribe1.setText(item.works.get(0).followed == 1 ?
                            ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                    btn_subscribe1.setOnClickListener(new OnSubscribeClick(item.works.get(0)));
                    // The second mix slot is requested at 187x118, wider than the first slot's
                    // 81x118.
                    sdv_cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(item.works.get(1).imageCover,187,118));
                    sdv_cover2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(TPUtil.isFastClick()){
                                return;
                            }
                            if(mActionListener != null){
                                mActionListener.onClickItem(item.works.get(1).type,item.works.get(1).id);
                            }
                        }
                    });
                    btn_subscribe2.setText(item.works.get(1).followed == 1 ?
                            ResourcesUtils.getString(R.string.pf_has_subscribe) : ResourcesUtils.getString(R.string.pf_subscribe));
                    btn_subscribe2.setOnClickListener(new OnSubscribeClick(item.works.get(1)));
            }
        }

        /**
         * Counts movies and non-movies among at most the first three works; for example, types
         * [21, 7, 21, 7] examine three, giving two movies and one comic, so TYPE_MIX.
         */
        public int getViewType(RecommendSerial serial) {
            int size = serial.works.size();
            if(size > 3){
                // Capping at 3 matches the most cover slots any layout shows, so works past the
                // third never change the layout.
                size = 3;
            }
            int comicNum = 0;
            int movieNum = 0;
            for (int i = 0; i < size; i++) {
                // Only type 21 counts as a movie; every other type value counts as a comic.
                if(serial.works.get(i).type == 21){
                    movieNum++;
                }else{
                    comicNum++;
                }
            }
            // Checked first, so an empty works list gives comicNum 0 and returns TYPE_MOVIE, whose
            // slots then all hide.
            if(comicNum == 0){
                return TYPE_MOVIE;
            }else if(movieNum == 0){
                return TYPE_COMIC;
            }else{
                return TYPE_MIX;
            }
        }
    }

    /**
     * Named inner class rather than an anonymous one so each instance carries the SerialsInfo to
     * report.
     */
    class OnSubscribeClick implements OnClickListener{
        private SerialsInfo info;
        public OnSubscribeClick(SerialsInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // No fast-click guard or null check here, unlike the cover clicks.
            mActionListener.onSubscribeSerial(info);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Callbacks cover refresh, channel subscribe and enter, per-work subscribe, and opening a work
     * by type and id.
     */
    public interface ActionListener{
        void onRefresh();
        void onSubscribeChannel(RecommendSerial item);
        void onEnterChannel(RecommendSerial item);
        void onSubscribeSerial(SerialsInfo item);
        void onClickItem(int type, String id);
    }
}
