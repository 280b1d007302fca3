/*
 * Binds one trend entry of a multi-type recycler list and routes taps on its parts to other
 * screens or server calls. convert() decides from the neighbouring adapter item whether to show
 * the date and year headers. It fills in the source, like and comment areas and attaches one
 * shared click listener, putting the TrendInfo in each view's tag. That listener finds the hosting
 * Activity, filters fast repeat taps and entries with status 0, then dispatches by view id. The
 * handlers for source, like, comment, body and more branch on the numeric type, subType and
 * sp_type codes to pick a target screen, request or share model.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.svga.SvgaUtils;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.another.event.DeleteTrendEvent;
import com.evneren.gugu.modules.another.self.SelfTrendMoreDialog;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGAImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the layout and type-specific binding but must call super.convert so the shared
 * header, like, comment and click wiring is applied.
 */
abstract class AbsTrendAdapterItem extends AdapterItem<TrendInfo> {

    /**
     * Used to count header rows and to read the item just before the one being bound, which drives
     * the date and year header decisions.
     */
    private MultipleTypeRecyclerAdapter adapter;
    /**
     * Only used to scroll the list by one pixel after a like.
     */
    private RecyclerView recyclerView;
    /**
     * Set once per adapter item; the value 100 switches on the comment gravity rule and the
     * more-button listener in convert.
     */
    protected int trendType;

    AbsTrendAdapterItem(RecyclerView recyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.trendType = trendType;
    }

    /**
     * Runs on every bind of a recycled row, so every view it touches is set on every path:
     * visibility, text, margins and listeners are all reassigned rather than left from the
     * previous row.
     */
    @Override
    @CallSuper
    public void convert(@NonNull ViewHolderHelper holder, @NonNull TrendInfo data, int adapterPosition) {
        // Adapter positions include header rows, so the first trend row sits at position
        // headerCount, not 0.
        int headerCount = adapter.getHeaders().size();
        boolean isShowDate = false;
        // The first trend row always shows its date group.
        if (adapterPosition == headerCount){
            isShowDate = true;
        } else if (adapterPosition > headerCount){
            // Any later row compares itself with the row just above it; if that row is not a
            // TrendInfo (a different item type), a new date group is assumed.
            Object itemData = adapter.getItemData(adapterPosition - 1);
            if (!(itemData instanceof TrendInfo)){
                isShowDate = true;
            } else {
                TrendInfo lastData = (TrendInfo) itemData;
                // A header appears only where groupName changes, e.g. rows with "05-12", "05-12",
                // "05-13" show it on the first and third row only.
                isShowDate = !TextUtils.equals(data.groupName, lastData.groupName);
            }
        }
        holder.setVisible(R.id.fl_date, isShowDate);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.getView(R.id.tv_date).getLayoutParams();
        // Reset first because the margin is only raised in the dash branch and a recycled view may
        // still carry 2dp from an earlier row.
        params.bottomMargin = 0;
        // A dashed groupName is shown on two lines, the part before the first dash large and the
        // rest small.
        if (data.groupName.contains("-")){
            Spannable s = new SpannableString(data.groupName.replace("-", "\n"));
            // Each dash is swapped for a single newline, so the string keeps its length and
            // indexOf on the original text gives valid span bounds. For "12-05" the dash is at 2:
            // chars 0–1 get 20dp, chars 2–4 ("\n05") get 11dp.
            s.setSpan(new AbsoluteSizeSpan(DisplayUtils.dp2px(20)), 0, data.groupName.indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(DisplayUtils.dp2px(11)), data.groupName.indexOf("-"), data.groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            params.bottomMargin = DisplayUtils.dp2px(2);
            holder.setText(R.id.tv_date, s);
        } else {
            holder.setText(R.id.tv_date, data.groupName);
        }

        // Unlike the date header, the first trend row never shows a year; only a later row whose
        // __year differs from the row above, or that follows a non-trend item, does.
        boolean showYear = false;
        if (adapterPosition > headerCount){
            Object itemData = adapter.getItemData(adapterPosition - 1);
            if (!(itemData instanceof TrendInfo)){
                showYear = true;
            } else {
                TrendInfo lastData = (TrendInfo) itemData;
                showYear = !TextUtils.equals(data.__year, lastData.__year);
            }
        }
        // An empty __year keeps the year header hidden even when it differs from the previous
        // row's.
        holder.setVisible(R.id.layout_year, showYear && !TextUtils.isEmpty(data.__year));
        holder.setText(R.id.tv_year, data.__year);

        CircleOfConcernSource source = data.source;
        if (source == null || source.isEmpty()){
            holder.setVisible(R.id.source_area, false);
        } else {
            holder.setVisible(R.id.source_area, true);
            holder.setVisible(R.id.tv_belong_name, true);
            // Sources of type 203 get a "#" prefix, e.g. title "Cats" is shown as "#Cats".
            if (source.getType() == 203){
                holder.setText(R.id.tv_belong_name, "#"+source.getTitle());
            } else {
                holder.setText(R.id.tv_belong_name, source.getTitle());
            }
            // The tag carries the whole TrendInfo to the shared listener, which reads it back with
            // getTag.
            holder.setTag(R.id.source_area, data);
            holder.setOnClickListener(R.id.source_area, onClickListener);
        }

        // 公告样式布局
        if (trendType == 100) {
            // Only when trendType is 100: entries of type 4 left-align the comment text, all
            // others centre it.
            FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) holder.getView(R.id.tv_comment).getLayoutParams();
            if (data.type == 4) {
                contentLayoutParams.gravity = Gravity.START;
            } else {
                contentLayoutParams.gravity = Gravity.CENTER;
            }
        }

        // 更新通用Trend UI
        holder.setVisible(R.id.rl_like, data.type != 4);
        // An entry already liked (hasLike == 1) disables both the icon and the tap area, so the
        // listener is not triggered a second time.
        holder.getView(R.id.iv_like).setEnabled(data.hasLike != 1);
        holder.getView(R.id.rl_like).setEnabled(data.hasLike != 1);
        holder.setText(R.id.tv_like, StringUtils.formatUnit(data.likeNum));
        holder.setTag(R.id.rl_like, data);
        holder.setOnClickListener(R.id.rl_like, onClickListener);

        // Types 101 to 107 show a fixed reply label instead of a comment count; every other type
        // shows commentNum formatted by formatUnit.
        switch (data.type) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
                holder.setText(R.id.tv_comment, ResourcesUtils.getString(R.string.apply_message_replay));
                break;
            default:
                holder.setText(R.id.tv_comment, StringUtils.formatUnit(data.commentNum));
                break;
        }
        // Comment and body taps both go through the same listener, which tells them apart by view
        // id.
        holder.setTag(R.id.tv_comment, data);
        holder.setOnClickListener(R.id.tv_comment, onClickListener);
        holder.setTag(R.id.layout_body, data);
        holder.setOnClickListener(R.id.layout_body, onClickListener);

        // The more button only gets a tag and listener when trendType is 100.
        if (trendType == 100) {
            holder.setTag(R.id.btn_trend_more, data);
            holder.setOnClickListener(R.id.btn_trend_more, onClickListener);
        }
    }

    /**
     * Opens the screen for the entry's source. The outer switch is the source type; for types 1, 2
     * and 203 sp_type picks among comic, script and puppet readers, or normal and official
     * regions. Unknown types show a message_update toast.
     */
    private void onClickSource(@NonNull Activity activity, @NonNull CircleOfConcernSource source) {
        switch (source.getType()) {
            case 1: {
                // Types 1 and 2 do nothing when sp_type is not 1, 2 or 3.
                if (source.getSp_type() == 1){
                    ReadComicUtil.open(new ContextProxy(activity), source.getTarget_id());
                } else if (source.getSp_type() == 2){
                    // 无奖剧本
                    H5PlaysActivity.readDramaByID(new ContextProxy(activity), source.getTarget_id());
                } else if (source.getSp_type() == 3){
                    // 木偶
                    MoviePresenter.readMovieSingle(new ContextProxy(activity), source.getTarget_id());
                }
                break;
            }
            case 2: {
                if (source.getSp_type() == 1){
                    ComicSerialsActivity.read(activity, source.getTarget_id());
                } else if (source.getSp_type() == 2){
                    // 无奖剧本
                    DramaSerialsActivity.openDetail(new ContextProxy(activity), source.getTarget_id());
                } else if (source.getSp_type() == 3){
                    // 木偶
                    MoviePresenter.readMovieSerials(new ContextProxy(activity), source.getTarget_id());
                }
                break;
            }
            case 3: {
                PostDetailActivity.open(new ContextProxy(activity), source.getTarget_id());
                break;
            }
            case 4: {
                NewOfferRewardBaseDetailActivity.open(activity, source.getTarget_id());
                break;
            }
            // These four source types all open the source's jump URL instead of a target id.
            case 5:
            case 6:
            case 205:
            case 206: {
                WebHelper.openDreamIsland(new ContextProxy(activity), source.getJump_url());
                break;
            }
            case 7: {
                CircleOfConcernDetailActivity.open(activity, source.getTarget_id());
                break;
            }
            case 8: {
                SchoolShortVideoListActivity.open(activity, source.getTarget_id(), 0);
                break;
            }
            // Any sp_type other than 1 opens the official region screen.
            case 203: {
                if (source.getSp_type() == 1){
                    RegionDetailNormalActivity.open(new ContextProxy(activity), source.getTarget_id());
                } else {
                    RegionDetailOfficialActivity.open(activity, source.getTarget_id());
                }
                break;
            }
            case 204: {
                RewardActivity.open(activity);
                break;
            }
            case 208: {
                SchoolHomeActivity.openDiscuss(activity);
                break;
            }
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    /**
     * Called only after the listener has checked login. v is the like area itself, so the three
     * lookups below search inside that row. The UI change is made locally on animation start while
     * the like request is sent separately.
     */
    private void onClickLike(@NonNull TrendInfo trendInfo, View v) {
        if(trendInfo.userInfo != null){
            // Fire-and-forget: the result of raising the author's attention value is not observed.
            RepositoryProvider.providerSubscribed().addAttentionValueByLike(trendInfo.userInfo.id).subscribe();
        }

        final SVGAImageView svgaLike = v.findViewById(R.id.svga_like);
        final ImageView ivLike = v.findViewById(R.id.iv_like);
        final TextView tvLike = v.findViewById(R.id.tv_like);
        // The model and text are only changed in onReady, so if the animation never reaches
        // onReady the count and like state stay as they were.
        SvgaUtils.startAnim(svgaLike, ResourcesUtils.getString(R.string.svga_works_like),
                new SvgaUtils.OnStartAnimCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onReady() {
                        // Updates the bound TrendInfo in place, so a later rebind of this row
                        // keeps the raised count and the disabled state without reloading.
                        ivLike.setVisibility(View.INVISIBLE);
                        svgaLike.setVisibility(View.VISIBLE);
                        trendInfo.hasLike = 1;
                        trendInfo.likeNum = trendInfo.likeNum + 1;
                        tvLike.setText(StringUtils.formatUnit(trendInfo.likeNum));
                        ivLike.setEnabled(false);
                        v.setEnabled(false);
                    }

                    // Hands the row back to the static icon once the animation ends.
                    @Override
                    public void onFinished() {
                        ivLike.setVisibility(View.VISIBLE);
                        svgaLike.setVisibility(View.GONE);
                    }
                });

        try {
            // Moves the list one pixel; any exception here is caught and dropped so the like
            // request below is still sent.
            recyclerView.scrollBy(0, 1);
        } catch (Exception e) {
        }

        // && binds tighter than ||, so this reads (type 1 and subType 1) or (type 2 and subType
        // 1); only those go to the comic like endpoint, which also records an analytics event.
        if(trendInfo.type == 1 && trendInfo.subType == 1
                || trendInfo.type == 2 && trendInfo.subType == 1){
            RepositoryProvider.getComicRepository().comicLike(trendInfo.targetId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((jsonElement) -> {
                        AnalyticsUtil.trackEvent("ryy23");
                        LogUtils.i("点赞结果: " + jsonElement);
                    }, LogUtils::e);
        }else {
            // All other entries send type, subType and targetId to the generic like endpoint;
            // results and errors are only logged.
            RepositoryProvider.providerSubscribed().addTargetLike(trendInfo.type, trendInfo.subType, trendInfo.targetId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((jsonElement) -> LogUtils.i("点赞结果: " + jsonElement), LogUtils::e);
        }
    }

    /**
     * Requires login, unlike onClickBody. Most branches dereference userInfo without a null check.
     * Types 1, 2, 101, 102 and 107 without a source do nothing.
     */
    private void onClickComment(@NonNull Activity activity, @NonNull TrendInfo trendInfo) {
        if(!SettingsManagement.isLogin()){
            WelcomeActivity.openWelcome(activity, false);
            return;
        }
        if (trendInfo.source == null && (trendInfo.type == 1 || trendInfo.type == 2 || trendInfo.type == 101
                || trendInfo.type == 102 || trendInfo.type == 107)) {
            return;
        }
        // Types 5 and 6 open commentJumpUrl here while 105 and 106 open jumpUrl; onClickBody uses
        // jumpUrl for all four.
        switch (trendInfo.type) {
            case 1:
            case 2: {
                if(trendInfo.source.getSp_type() == 1){
                    CommentActivity.openH5CommentNoReward(activity, trendInfo.targetId, "0", trendInfo.userInfo.id, false);
                }else if(trendInfo.source.getSp_type() == 2){
                    CommentActivity.openComicScriptComment(new ContextProxy(activity), trendInfo.userInfo.id, trendInfo.targetId, false);
                }else if(trendInfo.source.getSp_type() == 3){
                    CommentActivity.openMovieSingleComment(activity, trendInfo.userInfo.id, trendInfo.targetId, false);
                }
                break;
            }
            case 5:
            case 6:
                WebHelper.openDreamIsland(new ContextProxy(activity), trendInfo.commentJumpUrl);
                break;

            case 105:
            case 106:
                WebHelper.openDreamIsland(new ContextProxy(activity), trendInfo.jumpUrl);
                break;

            case 11:
            case 3: {
                PostDetailActivity.open(new ContextProxy(activity), trendInfo.targetId);
                break;
            }
            case 10:
            case 7:{
                CircleOfConcernDetailActivity.open(activity, trendInfo.targetId);
                break;
            }
            case 8: {
                SchoolShortVideoListActivity.open(activity, trendInfo.targetId, 0);
                break;
            }

            // For 108 the source's target id names the video list and targetId is passed as the
            // item to open within it.
            case 108: {
                SchoolShortVideoListActivity.open(activity, trendInfo.source.getTarget_id(), trendInfo.targetId);
                break;
            }

            case 102: {
                if(trendInfo.source.getSp_type() == 2){
                    CommentActivity.openComicPlaysGroupComment(activity, trendInfo.userInfo.id, trendInfo.source.getTarget_id(), trendInfo.targetId);
                }else{
                    trendInfo.source.getSp_type();
                }
                break;
            }

            // Like type 1 and 2 above, but the source's target id is the work and targetId the
            // specific comment.
            case 101:{
                if(trendInfo.source.getSp_type() == 1){
                    CommentActivity.openH5CommentNoReward(activity, trendInfo.source.getTarget_id(), trendInfo.targetId, trendInfo.userInfo.id, false);
                }else if(trendInfo.source.getSp_type() == 2){
                    CommentActivity.openComicScriptComment(new ContextProxy(activity), trendInfo.userInfo.id, trendInfo.source.getTarget_id(), trendInfo.targetId, false);
                }else if(trendInfo.source.getSp_type() == 3){
                    CommentActivity.openMovieSingleComment(activity, trendInfo.userInfo.id, trendInfo.source.getTarget_id(), trendInfo.targetId, false);
                }
                break;
            }

            // Only a source of type 3 opens the post detail, with targetId as the position inside
            // the post; other sources do nothing.
            case 103:{
                if(trendInfo.source != null && trendInfo.source.getType() == 3) {
                    PostDetailActivity.open(new ContextProxy(activity), trendInfo.source.getTarget_id(), trendInfo.targetId);
                }
                break;
            }

            case 4: {
                NewOfferRewardBaseDetailActivity.open(activity, trendInfo.targetId);
                break;
            }
            case 104: {
                NewOfferRewardAnswerDetailActivity.open(activity, trendInfo.targetId);
                break;
            }
            case 107: {
                CircleOfConcernDetailActivity.openByComment(activity, trendInfo.source.getTarget_id(), trendInfo.targetId);
                break;
            }
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }
    }

    /**
     * Package-private so subclasses in this package can trigger the body action themselves. Does
     * not require login, unlike the comment path.
     */
    void onClickBody(@NonNull Activity activity, @NonNull TrendInfo trendInfo){
        // Sent before the switch, so the click is counted for any type, including ones that end in
        // the message_update toast.
        if(trendInfo.userInfo != null){
            RepositoryProvider.providerSubscribed().addAttentionValueByClick(trendInfo.userInfo.id).subscribe();
        }

        switch (trendInfo.type){
            case 1:
            case 2:
                // Types 1 and 2 read sp_type from source, so a missing source ends the tap with no
                // action.
                if (trendInfo.source == null) {
                    break;
                }
                if (trendInfo.source.getSp_type() == 1){
                    ReadComicUtil.open(new ContextProxy(activity), trendInfo.targetId);
                } else if (trendInfo.source.getSp_type() == 2){
                    // 无奖剧本
                    H5PlaysActivity.readDramaByID(new ContextProxy(activity), trendInfo.targetId);
                } else if (trendInfo.source.getSp_type() == 3){
                    // 木偶
                    MoviePresenter.readMovieSingle(new ContextProxy(activity), trendInfo.targetId);
                }
                break;

            case 11:
            case 3:
            {
                PostDetailActivity.open(new ContextProxy(activity), trendInfo.targetId);
                break;
            }
            case 7:
                CircleOfConcernDetailActivity.open(activity, trendInfo.targetId);
                break;

            case 8:
                SchoolShortVideoListActivity.open(activity, trendInfo.targetId, 0);
                break;

            // Same routing as the comment path: source target id is the list, targetId the item in
            // it.
            case 108:
                SchoolShortVideoListActivity.open(activity, trendInfo.source.getTarget_id(), trendInfo.targetId);
                break;

            case 101:{
                if(trendInfo.source.getSp_type() == 1){
                    CommentActivity.openH5CommentNoReward(activity, trendInfo.source.getTarget_id(), trendInfo.targetId, trendInfo.userInfo.id, false);
                }else if(trendInfo.source.getSp_type() == 2){
                    CommentActivity.openComicScriptComment(new ContextProxy(activity), trendInfo.userInfo.id, trendInfo.source.getTarget_id(), trendInfo.targetId, false);
                }else if(trendInfo.source.getSp_type() == 3){
                    CommentActivity.openMovieSingleComment(activity, trendInfo.userInfo.id, trendInfo.source.getTarget_id(), trendInfo.targetId, false);
                }
                break;
            }

            case 102: {
                if(trendInfo.source.getSp_type() == 2){
                    CommentActivity.openComicPlaysGroupComment(activity, trendInfo.userInfo.id, trendInfo.source.getTarget_id(), trendInfo.targetId);
                }else{
                    trendInfo.source.getSp_type();
                }
                break;
            }

            case 103:{
                if(trendInfo.source != null && trendInfo.source.getType() == 3) {
                    PostDetailActivity.open(new ContextProxy(activity), trendInfo.source.getTarget_id(), trendInfo.targetId);
                }
                break;
            }

            // All four use jumpUrl on a body tap.
            case 5:
            case 6:
            case 105:
            case 106:{
                WebHelper.openDreamIsland(new ContextProxy(activity), trendInfo.jumpUrl);
                break;
            }
            case 4: {
                NewOfferRewardBaseDetailActivity.open(activity, trendInfo.targetId);
                break;
            }
            case 104: {
                NewOfferRewardAnswerDetailActivity.open(activity, trendInfo.targetId);
                break;
            }
            case 107: {
                CircleOfConcernDetailActivity.openByComment(activity, trendInfo.source.getTarget_id(), trendInfo.targetId);
                break;
            }

            // Live entries open the audience screen with the share object's id; without a shareObj
            // nothing happens.
            case 10: {
                if(trendInfo.shareObj != null) {
                    LiveAudienceActivity.open(new ContextProxy(activity), trendInfo.shareObj.getObjId());
                }
                break;
            }
            // Unknown types show the message_update toast.
            default:
                ToastUtils.show(R.string.message_update);
                break;
        }

    }

    /**
     * 根据数据，显示更多菜单
     */
    private void onClickMore(final Context context, final TrendInfo trendInfo) {
        // The first image's URL is the share thumbnail; with no images an empty string is passed
        // on.
        String thumb = "";
        if (trendInfo.images != null && trendInfo.images.size() > 0) {
            thumb = trendInfo.images.get(0).getUrl();
        }

        // Stays null for any type not listed below, for an sp_type outside 1 to 3, or when a
        // needed shareData is missing; the null is handed to the dialog as is.
        ShareUtil.ShareModel shareModel = null;
        switch (trendInfo.type) {
            case 1: {
                // A break inside the if leaves the switch, so a missing shareData skips building
                // the model rather than falling through to later cases.
                if (trendInfo.source.getSp_type() == 1) {
                    shareModel = ShareUtil.ShareModel.createComicShareModel(true, getShareTitle(trendInfo.title), trendInfo.userInfo.nickname, trendInfo.targetId, thumb);
                } else if (trendInfo.source.getSp_type() == 2) {
                    // 无奖剧本
                    if (trendInfo.shareData == null) {
                        break;
                    }
                    shareModel = ShareUtil.ShareModel.createDramaShareModel(trendInfo.targetId, getShareTitle(trendInfo.title), trendInfo.shareData.desc, thumb);
                } else if (trendInfo.source.getSp_type() == 3) {
                    // 木偶
                    if (trendInfo.shareData == null) {
                        break;
                    }
                    shareModel = ShareUtil.ShareModel.createMovieSingleShareModel(getShareTitle(trendInfo.title), thumb, trendInfo.shareData.token, true);
                }
                break;
            }
            // Same as type 1 except that sp_type 3 builds a serial rather than a single movie
            // share model.
            case 2: {
                if (trendInfo.source.getSp_type() == 1) {
                    shareModel = ShareUtil.ShareModel.createComicShareModel(true, getShareTitle(trendInfo.title), trendInfo.userInfo.nickname, trendInfo.targetId, thumb);
                } else if (trendInfo.source.getSp_type() == 2) {
                    // 无奖剧本
                    if (trendInfo.shareData == null) {
                        break;
                    }
                    shareModel = ShareUtil.ShareModel.createDramaShareModel(
                            trendInfo.targetId,
                            getShareTitle(trendInfo.title),
                            trendInfo.shareData.desc,
                            thumb);
                } else if (trendInfo.source.getSp_type() == 3) {
                    // 木偶
                    if (trendInfo.shareData == null) {
                        break;
                    }
                    shareModel = ShareUtil.ShareModel.createMovieSerialShareModel(
                            trendInfo.shareData.token,
                            getShareTitle(trendInfo.title),
                            thumb,
                            true);
                }
                break;
            }
            // Post sharing copies the trend's fields into a fresh SquarePostInfo, with subType
            // used as the post type.
            case 3: {
                SquarePostInfo postInfo = new SquarePostInfo();
                postInfo.id = trendInfo.targetId;
                postInfo.title = trendInfo.title;
                postInfo.content = trendInfo.content;
                postInfo.type = trendInfo.subType;
                postInfo.imageList = trendInfo.images;
                postInfo.shareObj = trendInfo.shareObj;
                shareModel = ShareUtil.ShareModel.createPostShareModel(postInfo);
                break;
            }
            // Short videos and island FM need shareData's token, so they build nothing without it.
            case 8: {
                if (trendInfo.shareData == null) {
                    break;
                }
                shareModel = ShareUtil.ShareModel.createSchoolShortVideoShareModel(
                        trendInfo.shareData.token,
                        thumb,
                        trendInfo.title);
                break;
            }

            case 5: {
                shareModel = ShareUtil.ShareModel.createIslandLetterShareModel(trendInfo.targetId);
                break;
            }

            case 6: {
                if (trendInfo.shareData == null) {
                    break;
                }
                shareModel = ShareUtil.ShareModel.createIslandFmShareModel(trendInfo.shareData.token,
                        trendInfo.title, thumb);
                break;
            }

            // Circle posts are shared through a Blog carrying the id, images and content text.
            case 7: {

                Blog blogInfo = new Blog();
                blogInfo.id = trendInfo.targetId;
                blogInfo.images = trendInfo.images;
                blogInfo.message = trendInfo.content;

                shareModel = ShareUtil.ShareModel.createCircleOfConcernShareModel(blogInfo);
                break;
            }

            // Live room sharing needs both the token and the room title from shareObj.
            case 10: {
                if(trendInfo.shareData == null || trendInfo.shareObj == null) {
                    break;
                }
                shareModel = ShareUtil.ShareModel.createLiveRoomShareModel(trendInfo.shareData.token, trendInfo.shareObj.getObjTitle());
                break;
            }
        }

        // The dialog gets the share model, possibly null, and a callback; sharing completion is
        // ignored and only deletion is handled.
        new SelfTrendMoreDialog.Builder(context).setShareData(shareModel)
                .setCallback(new SelfTrendMoreDialog.Callback() {
                    @Override
                    public void onShareComplete(String shareName) {
                    }

                    // Deletion is a two-step flow: one event when delete is chosen, then the
                    // confirm dialog, and only its confirm adds a second event and posts the
                    // delete.
                    @Override
                    public void onDeleteTrend() {
                        AnalyticsUtil.trackEvent("ryy593");
                        showTrendDeleteDialog(context, () -> {
                            // 确认删除
                            AnalyticsUtil.trackEvent("ryy594");
                            // The row is not removed here; deletion is requested by posting logId
                            // on the default EventBus for whichever subscriber handles
                            // DeleteTrendEvent.
                            EventBus.getDefault().post(new DeleteTrendEvent(trendInfo.logId));
                        });
                    }
                }).build();
    }


    /**
     * 显示动态删除弹窗
     */
    private void showTrendDeleteDialog(Context context, BaseDialog.OnLeftBtnClickListener listener) {
        // The listener goes on the left button, which is the confirm action for this dialog.
        ConfirmDeleteTrendDialog dialog = new ConfirmDeleteTrendDialog(context);
        dialog.setOnLeftBtnClickListener(listener);
        dialog.show();
    }

    /**
     * Returns the text between the first 《 and the first 》, e.g. "读《Moon》了" gives "Moon" (start 2,
     * end 6).
     */
    private String getShareTitle(String title) {
        int start = title.indexOf("《") + 1;
        int end = title.indexOf("》");
        // With no 》, end is -1 and the full title is kept; "《》" gives start 1, end 1 and so an
        // empty string.
        if (end < start) {
            return title;
        }
        String intercept = title.substring(start, end);
        return intercept;
    }

    /**
     * One listener is shared by every row and view; it relies on convert having stored the
     * TrendInfo in the clicked view's tag.
     */
    private View.OnClickListener onClickListener = (view) -> {
        // A view without a TrendInfo tag makes the tap a no-op.
        final TrendInfo data = (TrendInfo) view.getTag();

        Context context = view.getContext();

        if (data == null) {
            return;
        }

        Activity activity = null;
        // Views may carry a wrapped context (for example a themed wrapper), so base contexts are
        // peeled off until an Activity appears or the chain ends.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            ContextWrapper wrapper = (ContextWrapper) context;
            context = wrapper.getBaseContext();
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return;
        }

        // 防止频繁操作
        if (TPUtil.isFastClick500()) {
            return;
        }

        // Entries with status 0 are blocked for every tapped area, including like and more, with a
        // fixed toast.
        if (data.status == 0){
            ToastUtils.show("该内容已被删除或隐藏");
            return;
        }

        // Dispatch is by the id of the view the listener was attached to, matching the ids wired
        // in convert.
        switch (view.getId()) {
            case R.id.source_area:
                if (data.source != null) {
                    onClickSource(activity, data.source);
                }
                break;
            // Like is the only branch here that checks login; without it the welcome screen opens
            // and no like is sent.
            case R.id.rl_like:
                if(SettingsManagement.isLogin()){
                    onClickLike(data, view);
                }else {
                    WelcomeActivity.openWelcome(new ContextProxy(view.getContext()), false);
                }
                break;
            case R.id.tv_comment:
                onClickComment(activity, data);
                break;
            case R.id.layout_body: {
                AnalyticsUtil.trackEvent("ryy22");
                onClickBody(activity, data);
                break;
            }
            case R.id.btn_trend_more: {
                AnalyticsUtil.trackEvent("ryy592");
                // After the loop above, context is the Activity itself, since activity is non-null
                // at this point.
                onClickMore(context, data);
                break;
            }
        }
    };
}
