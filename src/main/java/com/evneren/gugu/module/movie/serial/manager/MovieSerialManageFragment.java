/*
 * Manages a single movie serial on top of the drama-serial management base class. The base class
 * drives the flow: it asks this subclass for the header, footer, tab fragments, titles and the
 * info request, then calls onFetchBaseInfoSuccess with the parsed ArtSerialInfo. The fragment
 * keeps that result in the inherited mArtSerialInfo and reads it in every click handler,
 * converting it to a MovieSerial when opening the edit screen. EventBus events, registered only
 * between onViewCreated and onDestroyView, toggle the footer or trigger a silent refetch, and
 * sharing reports the share back to the movie repository.
 */
package com.evneren.gugu.module.movie.serial.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.art.DramaInfo;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.gift.GiftReceived;
import com.evneren.gugu.data.model.grade.Award;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.module.movie.serial.data.GetListDataEvent;
import com.evneren.gugu.module.movie.serial.view.MovieManageHeaderView;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.drama.serial.manage.DramaManageFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reuses the drama management screen; only the movie-specific parts below are overridden.
 */
public class MovieSerialManageFragment extends DramaManageFragment {
    /**
     * Created in onHeaderViewSetup; null before then, which also decides whether the title bar
     * gets its edit button.
     */
    @Nullable
    private MovieManageHeaderView   mHeaderView;
    /**
     * Holds the inflated footer so list events can hide or show it; null until onRootViewSetup
     * runs, and the event handler returns early in that case.
     */
    @Nullable
    private View                    footerView;
    /**
     * The submission button inside the footer; its enabled state follows canApplyInt after each
     * successful fetch.
     */
    @Nullable
    private TextView mApplyBtn;

    /**
     * The serial id travels in the arguments built by the base class, so it survives fragment
     * re-creation and is read back through getDramaSerialId.
     */
    public static Fragment newInstance(@NonNull String id) {
        MovieSerialManageFragment fragment = new MovieSerialManageFragment();
        fragment.setArguments(createArgs(id));
        return fragment;
    }

    /**
     * The edit action is added only if the header view already exists when this is called, so it
     * relies on onHeaderViewSetup having run first. The base title bar setup then runs after it.
     */
    @Override
    protected void setupTitleBar(ImageActionTitleBar titleBar) {
        if(mHeaderView != null) {
            titleBar.addImageButton(R.drawable.icon_tb_light_edit, ContextCompat.getColor(titleBar.getContext(), R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb67");
                    edit();
                }
            });
        }
        super.setupTitleBar(titleBar);
    }

    /**
     * Does nothing until the serial info has been fetched, because there is nothing to convert
     * yet.
     */
    private void edit() {
        if(mArtSerialInfo != null) CreateMovieSerialActivity.editMovieSerials(getContext(), convert(mArtSerialInfo));
    }

    /**
     * Builds the edit screen's model by copying fields one by one. Nested author, gift and
     * first-item objects go through the helpers below, each of which maps null to null. Integer
     * flags such as hasFeaturedInt, canApplyInt and isSubscribeInt are passed through unchanged.
     */
    private MovieSerial convert(@NonNull ArtSerialInfo comicSerialInfo) {
        MovieSerial movieSerial = new MovieSerial();
        movieSerial.setGroupId(comicSerialInfo.groupId);
        movieSerial.setTitle(comicSerialInfo.groupTitle);
        movieSerial.setTitleImage(comicSerialInfo.groupCoverUrl);
        movieSerial.setMusicUrl(comicSerialInfo.musicUrl);
        movieSerial.setCoverDataJson(comicSerialInfo.coverDataJson);
        movieSerial.setCoverMotionJson(comicSerialInfo.coverMotionJson);
        movieSerial.setTagArray(comicSerialInfo.tags);
        movieSerial.setDesc(comicSerialInfo.groupDesc);
        movieSerial.setHasFeatured(comicSerialInfo.hasFeaturedInt);
        movieSerial.setLatestIndex(comicSerialInfo.updateNums);
        movieSerial.setCreateTime(comicSerialInfo.createTimeStr);
        movieSerial.setUpdateTime(comicSerialInfo.updateTimeStr);
        movieSerial.setLikeNum(comicSerialInfo.likeNum);
        movieSerial.setReadNum(comicSerialInfo.viewNum);
        movieSerial.setCommentNum(comicSerialInfo.commentNum);
        movieSerial.setFollowNum(comicSerialInfo.subscribeNum);
        movieSerial.setGroupLevel(comicSerialInfo.level);
        movieSerial.setUserInfo(doXform(comicSerialInfo.authorInfo));
        movieSerial.setGift(doXform2(comicSerialInfo.giftInfo));
        movieSerial.setChannelList(comicSerialInfo.joinedChannels);
        movieSerial.setCooperationList(comicSerialInfo.cooperationList);
        movieSerial.setCanApply(comicSerialInfo.canApplyInt);
        movieSerial.setFirstSingleInfo(doXform3(comicSerialInfo.firstArtInfo));
        movieSerial.setHasFollow(comicSerialInfo.isSubscribeInt);
        movieSerial.setStyleDetail(comicSerialInfo.movieStyleDetail);
        movieSerial.setVideoTitle(comicSerialInfo.videoTitle);
        movieSerial.setVideoUrl(comicSerialInfo.videoUrl);
        return movieSerial;
    }

    /**
     * Maps the author record field by field. A missing author yields null rather than an empty
     * UserInfo.
     */
    private UserInfo doXform(User userInfo) {
        if (userInfo == null) {
            return null;
        }
        UserInfo receive = new UserInfo();
        receive.id = userInfo.userId;
        receive.nickname = userInfo.nickname;
        receive.avatar = userInfo.avatar;
        receive.isVip = userInfo.isVip;
        receive.level = userInfo.userLevel;
        receive.hasFollow = userInfo.followInt;
        receive.intro = userInfo.intro;
        receive.sex = userInfo.sex;
        receive.isEditor = userInfo.isMajorEditorInt;
        return receive;
    }

    /**
     * Copies coin and diamond counts into an Award. For example, coinNum 10 and diamondNum 2
     * become coins 10 and gems 2. A null gift gives null.
     */
    private Award doXform2(GiftReceived giftReceived) {
        if (giftReceived == null) {
            return null;
        }
        Award award = new Award();
        award.coins = giftReceived.coinNum;
        award.gems = giftReceived.diamondNum;
        return award;
    }

    /**
     * Keeps only the id and title of the first item; all other DramaInfo fields are dropped.
     */
    private SubscribeArt.SingleInfo doXform3(DramaInfo dramaInfo) {
        if (dramaInfo == null) {
            return null;
        }
        SubscribeArt.SingleInfo artInfo = new SubscribeArt.SingleInfo();
        artInfo.artId = dramaInfo.id;
        artInfo.title = dramaInfo.title;
        return artInfo;
    }

    /**
     * The header reports grade and cover clicks with the serial it is currently showing. A click
     * on the header itself goes through edit(), which uses the fragment's stored info instead.
     */
    @Override
    protected void onHeaderViewSetup(LayoutInflater inflater, FrameLayout container) {
        mHeaderView = new MovieManageHeaderView(container.getContext());
        mHeaderView.setOnActionListener(new MovieManageHeaderView.OnActionListener() {
            @Override
            public void onSerialGradeClick(@NonNull ArtSerialInfo serialInfo) {
                AnalyticsUtil.trackEvent("xqb69");
                openSerialsGrade(serialInfo.groupId);
            }

            @Override
            public void onCoverClick(@NonNull ArtSerialInfo serialInfo) {
                CreateMovieSerialActivity.editMovieSerials(getActivity(), convert(serialInfo));
            }
        });
        // A tap anywhere else on the header opens the same edit screen as the title-bar button.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(mHeaderView, layoutParams);
    }

    /**
     * Opens the grade task screen for a result through a ContextProxy wrapping this fragment. The
     * request therefore belongs to this fragment, and onActivityResult here receives the result.
     */
    protected void openSerialsGrade(String groupId){
        SerialsGradeTaskActivity.openForResult(new ContextProxy(this), WorksClassify.Movie, groupId, "xqb71", "xqb70");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice, which can happen when the view is re-created.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super tears down the view stops events from reaching views that are
        // being destroyed.
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Hides the footer while the item list is empty. INVISIBLE keeps its 54 dp slot in the layout,
     * unlike GONE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetListDataEvent(GetListDataEvent event) {
        if(footerView == null) return;
        if(event.isEmpty) {
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(SerialEvent event) {
        // Only movie serial events are considered; among those, only event codes 6 and 3 cause a
        // refetch, and all other codes are ignored.
        if(event.isMovieEvent()) {
            if(event.event == 6
                    || event.event == 3) {
                // Passing false to fetchBaseInfo is the same flag used for every refresh in this
                // fragment after the screen has loaded.
                fetchBaseInfo(false);
            }
        }
    }

    /**
     * Any like event refetches the whole serial info, whichever item it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        fetchBaseInfo(false);
    }

    /**
     * The listener keeps the final artSerialInfo, so the reported share always refers to the
     * serial the dialog was opened for. Cancel and failure are ignored.
     */
    @Override
    protected void createShareDialogAndShow(@NonNull final ArtSerialInfo artSerialInfo) {
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platform) {
                AnalyticsUtil.trackEvent("xqb68");
                reportShareResult(platform, artSerialInfo);
            }

            @Override
            public void onShareCancel() {
            }

            @Override
            public void onShareFail(String message) {
            }
        });
        // The comparison with the signed-in user id tolerates nulls. When author info is missing,
        // the share model is always built as not the author.
        boolean isAuthor;
        if(artSerialInfo.authorInfo != null) {
            isAuthor = TextUtils.equals(artSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
        } else {
            isAuthor = false;
        }
        shareDialog.setShareModel(ShareUtil.ShareModel.createMovieSerialShareModel(artSerialInfo, isAuthor));
        shareDialog.show();
    }

    /**
     * The server response is discarded by ignoreElements; only completion is logged. The lifecycle
     * binding ends the call if the fragment goes away first.
     */
    protected void reportShareResult(@Nullable String platform, @NonNull final ArtSerialInfo comicSerialInfo) {
        RepositoryProvider.getMovieRepository()
                .shareMovieSerials(comicSerialInfo.groupId)
                .compose(bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        LogUtils.d("shareSerials(\u5206\u4eab\u6210\u529f)");
                    }
                });
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout container) {
        // The footer is inflated without attaching so it can be added below with bottom gravity
        // and a fixed height, overlaying the bottom of the container.
        View footerLayout = inflater.inflate(R.layout.v_comic_serials_manage_footer, container, false);
        this.footerView = footerLayout;
        mApplyBtn = (TextView) footerLayout.findViewById(R.id.tv_post_serials);
        // The click handler treats canApplyInt 0 as a refusal and shows a toast; any other value
        // opens the channel submission search for this serial. Nothing happens before the info has
        // loaded.
        if(mApplyBtn != null) {
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb72");
                    if(mArtSerialInfo != null) {
                        if(mArtSerialInfo.canApplyInt == 0) {
                            ToastUtils.show("\u4f5c\u54c1\u5df2\u88ab 4 \u4e2a\u9891\u9053\u6536\u5f55\uff0c\u4e0d\u80fd\u7ee7\u7eed\u6295\u7a3f\uff01");
                        } else {
                            ChannelSubmissionSearchActivity.open(new ContextProxy(MovieSerialManageFragment.this),
                                    mArtSerialInfo.groupId,
                                    3);
                        }
                    }
                }
            });
        }
        // The add button's text is overwritten in code. A tap starts creating a new item in this
        // serial once the info has loaded.
        TextView createComicBtn = (TextView) footerLayout.findViewById(R.id.btn_add_comic);
        if(createComicBtn != null) {
            createComicBtn.setText("\u65b0\u589e\u7bc7\u7ae0");
            createComicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mArtSerialInfo != null) {
                        AnalyticsUtil.trackEvent("xqb74");
                        MoviePresenter.createMovieSingle(new ContextProxy(MovieSerialManageFragment.this), mArtSerialInfo.groupId);
                    }
                }
            });
        }
        // Fixed 54 dp footer height, converted to pixels for the current screen density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(54));
        layoutParams.gravity = Gravity.BOTTOM;
        container.addView(footerLayout, layoutParams);
    }

    /**
     * The order is significant: index 0 is the description tab and index 1 the item list.
     * getTitles and onViewPageTabChanged rely on the same positions. The inherited descFragment
     * and listFragment fields are reassigned each time this runs.
     */
    @Override
    protected List<Fragment> getFragmentList() {
        List<Fragment> fragments = new ArrayList<>();
        descFragment = MovieSerialManageDescFragment.newInstance(getDramaSerialId());
        fragments.add(descFragment);
        listFragment = MovieSerialItemManageListFragment.newInstance(getDramaSerialId());
        fragments.add(listFragment);
        return fragments;
    }

    @Override
    public String[] getTitles() {
        // Two titles, matching the two fragments in the same order.
        return new String[]{getString(R.string.drama_serial_tab_desc), "篇章"};
    }

    /**
     * Queries the game group info endpoint for the current serial id with is_outside set to 0. The
     * response's data object must contain a group_info member, which is parsed into ArtSerialInfo.
     */
    @Override
    public Observable<ArtSerialInfo> createRequest() {
        return Request.build(("?m=Api&c=AdventureGame&a=get_game_group_info"))
                .setMethod(0)
                .addUrlParams("group_id", this.getDramaSerialId())
                .addUrlParams("is_outside", "0")
                .rx()
                .map(new Function<ApiResult, ArtSerialInfo>() {
                    @Override
                    public ArtSerialInfo apply(@NonNull ApiResult apiResult) throws Exception {
                        // If data is not a JSON object, getAsJsonObject throws inside map, and the
                        // failure arrives as an error on the returned Observable.
                        return JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("group_info"), ArtSerialInfo.class);
                    }
                });
    }

    /**
     * Super runs first so the inherited state is updated before the header and button read it.
     */
    @Override
    public void onFetchBaseInfoSuccess(@NonNull ArtSerialInfo artSerialInfo) {
        super.onFetchBaseInfoSuccess(artSerialInfo);
        if(mHeaderView != null) mHeaderView.setData(artSerialInfo);
        if(mApplyBtn != null) {
            // Only canApplyInt equal to 1 enables the button. The value 0 leaves it disabled, even
            // though the click handler has its own toast for that case.
            mApplyBtn.setEnabled(artSerialInfo.canApplyInt == 1);
        }
    }

    /**
     * Both checks run on every result, because the submission search and the create-item screen
     * each recognise their own results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tracked only when the submission search reports a successful post to a channel.
        if(ChannelSubmissionSearchActivity.hasPostToChannelSuccess(requestCode, resultCode, data)) {
            AnalyticsUtil.trackEvent("xqb73");
        }
        // The callback's Boolean is unboxed in the if, so a true result is tracked and false is
        // ignored.
        MoviePresenter.handleCreateOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if(result) {
                    AnalyticsUtil.trackEvent("xqb75");
                }
            }
        });
    }

    /**
     * Only switching to the description tab at position 0 is tracked.
     */
    @Override
    protected void onViewPageTabChanged(int position) {
        if(position == 0) {
            AnalyticsUtil.trackEvent("xqb83");
        }
    }
}
