/*
 * Shows the detail screen of one drama serial on top of DramaManageFragment. It adds a header view
 * and a bottom footer with subscribe and read buttons, and it supplies the two tab fragments and
 * the request that loads the serial info. When that info arrives, onFetchBaseInfoSuccess binds the
 * header and footer. The read button starts on the first chapter and is then relabelled from the
 * local read history, which is loaded on an io thread. Subscribe state lives in isSubscribe; it is
 * changed optimistically, rolled back on failure, and kept in sync with other screens through
 * EventBus SubscribeEvent while the view exists.
 */
package com.evneren.gugu.modules.drama.serial.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.drama.serial.manage.DramaManageFragment;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.model.H5PlaysModel;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DramaSerialDetailFragment extends DramaManageFragment {

    /**
     * Packs the serial id into the arguments through the inherited createArgs, so later calls to
     * getDramaSerialId can read it back.
     */
    public static Fragment newInstance(@NonNull String dramaSerialId) {
        Fragment fragment = new DramaSerialDetailFragment();
        Bundle bundle = createArgs(dramaSerialId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays null until onHeaderViewSetup runs, which is why binding checks it first.
     */
    @Nullable
    private DramaReviewHeaderView mHeaderView;

    /**
     * Both footer buttons are null until onRootViewSetup inflates the footer, so every method that
     * touches them checks for null first.
     */
    @Nullable
    private TextView btnSubscribe;
    @Nullable
    private TextView btnRead;

    @Override
    protected void onHeaderViewSetup(LayoutInflater inflater, FrameLayout container) {
        mHeaderView = new DramaReviewHeaderView(getContext());
        // A comment click opens the group comments with "0" as the last argument. A reward click
        // only opens the gift dialog when authorInfo is present, and shows it in the child
        // fragment manager.
        mHeaderView.setOnActionListener(new DramaReviewHeaderView.OnActionListener() {
            @Override
            public void onCommentClick(View view, @NonNull ArtSerialInfo artSerialInfo) {
                AnalyticsUtil.trackEvent("sy82");
                CommentActivity.openComicPlaysGroupComment(getActivity(), artSerialInfo.authorInfo.userId, artSerialInfo.groupId, "0");
            }

            @Override
            public void onRewardClick(View view, @NonNull ArtSerialInfo artSerialInfo) {
                AnalyticsUtil.trackEvent("sy88");
                if (artSerialInfo.authorInfo != null) {
                    FragmentManager mChildFragmentManager = getChildFragmentManager();
                    GivingGiftsDialog.openPlaysGroupGift(artSerialInfo.authorInfo.nickname, artSerialInfo.authorInfo.userId, artSerialInfo.groupId)
                            .show(mChildFragmentManager);
                }
            }
        });
        final FrameLayout.LayoutParams headerViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.addView(mHeaderView, headerViewLp);
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout container) {
        // The footer layout is added over the content at a fixed 50dp height and pinned to the
        // bottom edge.
        final View newbieGuideIV = inflater.inflate(R.layout.v_comic_serials_read_footer, container, false);
        btnSubscribe = (TextView) newbieGuideIV.findViewById(R.id.subscribe_btn);
        btnRead = (TextView) newbieGuideIV.findViewById(R.id.btn_read);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50.0F));
        params.gravity = Gravity.BOTTOM;
        container.addView(newbieGuideIV, params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check avoids a second registration when the view is recreated while this same
        // fragment instance is still alive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, before super, means events are no longer delivered to a fragment
        // whose views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        final String type = event.type;
        // Only follow and unfollow events trigger a reload of the base info; other WeiboEvent
        // types are ignored.
        if (TextUtils.equals(type, "USER_FOLLOW") || TextUtils.equals(type, "USER_UNFOLLOW")) {
            fetchBaseInfo(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent activitySubscribeEvent) {
        // Events for other serials are ignored. For this serial the cached info and the button
        // look are updated, but the isSubscribe field is not changed here.
        if (TextUtils.equals(activitySubscribeEvent.artId, getDramaSerialId())) {
            if (mArtSerialInfo != null) {
                mArtSerialInfo.isSubscribeInt = activitySubscribeEvent.isSubscribed ? 1 : 0;
            }
            updateSubscribeState(activitySubscribeEvent.isSubscribed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the reader relabels the read button with the
        // latest history.
        fetchReadHistory(getDramaSerialId());
    }

    private void readSingleDrama(@NonNull String id) {
        // An id of "0" or an empty id is treated as having no readable chapter, and a toast is
        // shown instead of opening the reader.
        if (!TextUtils.equals(id, "0") && !TextUtils.isEmpty(id)) {
            H5PlaysActivity.readDramaByID(new ContextProxy(getContext()), id);
        } else {
            ToastUtils.show("暂无可阅读章节");
        }
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // The order sets the tab positions: the description is position 0 and the sorted chapter
        // list is position 1. The assignments also fill the inherited descFragment and
        // listFragment fields, which fetchReadHistory reads.
        final List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(descFragment = DramaSerialDescViewerFragment.newInstance(getDramaSerialId()));
        fragmentList.add(listFragment = DramaSortListFragment.newInstance(getDramaSerialId()));
        return fragmentList;
    }

    @Override
    public Observable<ArtSerialInfo> createRequest() {
        // The response data must be a JSON object; only its "group_info" member is parsed into
        // ArtSerialInfo, and anything else in it is discarded.
        return Request.build("?m=Api&c=Creation&a=get_drama_group_info")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("is_outside", "1")
                .rx()
                .map(new Function<ApiResult, ArtSerialInfo>() {
                    @Override
                    public ArtSerialInfo apply(@NonNull ApiResult apiResult) {
                        return JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("group_info"), ArtSerialInfo.class);
                    }
                });
    }

    @Override
    public void onFetchBaseInfoSuccess(@NonNull ArtSerialInfo artSerialInfo) {
        // The base class handles the info first; after that the header and footer are bound with
        // the same object.
        super.onFetchBaseInfoSuccess(artSerialInfo);
        if (mHeaderView != null) {
            mHeaderView.setUiData(artSerialInfo);
        }
        bindFooterUiData(artSerialInfo);
    }

    /**
     * First resets the read button to the "start" text with a handler that opens the first
     * chapter. It then starts fetchReadHistory, which may later replace both the text and the
     * handler with a continue-reading one.
     */
    protected void bindFooterUiData(@NonNull final ArtSerialInfo artSerialInfo) {
        if (btnRead != null) {
            btnRead.setText(getResources().getString(R.string.start));
            btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtil.trackEvent("sy92");
                    // A missing first chapter, or one with an empty id, means nothing has been
                    // published yet, so a toast is shown instead.
                    if (artSerialInfo.firstArtInfo == null || TextUtils.isEmpty(artSerialInfo.firstArtInfo.id)) {
                        ToastUtils.show("作者还在构思大作呢");
                    } else {
                        readSingleDrama(artSerialInfo.firstArtInfo.id);
                    }
                }
            });
            fetchReadHistory(getDramaSerialId());
        }
        if (btnSubscribe != null) {
            // isSubscribeInt is treated as a flag: 1 gives true, and any other value, such as 0 or
            // 2, gives false.
            isSubscribe = artSerialInfo.isSubscribeInt == 1;
            updateSubscribeState(isSubscribe);

            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the isSubscribe field at click time rather than a captured value, so
                    // it sees the optimistic and rolled-back updates made by
                    // subscribeOrUnSubscribe.
                    subscribeOrUnSubscribe(view.getContext(), isSubscribe, artSerialInfo.groupId);
                }
            });
        }
    }

    /**
     * Holds the state the subscribe button currently shows. It is flipped before a request
     * completes and restored if the request fails.
     */
    private boolean isSubscribe;

    /**
     * The parameter shadows the field; this method only changes the button text, text colour and
     * background and never writes isSubscribe.
     */
    private void updateSubscribeState(boolean isSubscribe) {
        if (btnSubscribe != null) {
            if (isSubscribe) {
                btnSubscribe.setText(getResources().getString(R.string.serials_has_subscribed));
                btnSubscribe.setTextColor(ContextCompat.getColor(btnSubscribe.getContext(), R.color.color_999999));
                ViewCompat.setBackground(btnSubscribe, ContextCompat.getDrawable(btnSubscribe.getContext(), R.drawable.shape_rect_bg_eeeeee_corners_3dp_border_bdbdbd_1dp));
            } else {
                btnSubscribe.setText(getResources().getString(R.string.serials_subscribe));
                btnSubscribe.setTextColor(ContextCompat.getColor(btnSubscribe.getContext(), R.color.color_fc6970));
                ViewCompat.setBackground(btnSubscribe, ContextCompat.getDrawable(btnSubscribe.getContext(), R.drawable.shape_rect_bg_ffffff_corners_3dp_border_fc6970_1dp));
            }
        }
    }

    /**
     * A user who is not logged in is sent to the welcome screen and nothing changes. Otherwise the
     * state is flipped at once, and the request then confirms or reverts it. For example, tapping
     * while subscribed shows "subscribe" right away; if the call fails, the field and button
     * return to subscribed and the error message is shown.
     */
    private void subscribeOrUnSubscribe(Context context, boolean currentIsSubscribe, final String dramaSerialId) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }

        if (currentIsSubscribe) {
            isSubscribe = false;
            updateSubscribeState(false);
            RepositoryProvider.providerSubscribeRepository().unSubscribeDrama(dramaSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> o) {
                            ToastUtils.show("已取消订阅");
                            // The broadcast also reaches this fragment's onSubscribeEvent, which
                            // reapplies the same state and updates the cached info.
                            EventBus.getDefault().post(new SubscribeEvent(dramaSerialId, false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            isSubscribe = true;
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(true);
                        }
                    });
        } else {
            isSubscribe = true;
            updateSubscribeState(true);
            // Mirrors the unsubscribe branch: on success it also tracks an analytics event, and on
            // failure the field and button go back to unsubscribed.
            RepositoryProvider.providerSubscribeRepository().subscribeDrama(dramaSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> o) {
                            AnalyticsUtil.trackEvent("sy91");
                            ToastUtils.show("订阅成功");
                            EventBus.getDefault().post(new SubscribeEvent(dramaSerialId, true));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            isSubscribe = false;
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(false);
                        }
                    });
        }
    }

    /**
     * Loads the serial's last read-history record on an io thread and delivers it on the main
     * thread. A missing record is emitted as an error, so the error consumer only puts back the
     * "start" text. Any click handler already set is left unchanged.
     */
    private void fetchReadHistory(final String groupId) {
        if (btnRead != null) {
            Observable
                    .create(new ObservableOnSubscribe<ReadHistory>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<ReadHistory> e) {
                            // The database lookup runs inside create, so it happens on the io
                            // scheduler chosen by subscribeOn and not on the main thread.
                            final ReadHistory dramaSerialsReadHistory = DBManage.getInstance().findLastDramaSerialsReadHistory(groupId);
                            if (dramaSerialsReadHistory == null) {
                                e.onError(new Exception("No history found"));
                            } else {
                                e.onNext(dramaSerialsReadHistory);
                            }
                            e.onComplete();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .compose(RxUtil.<ReadHistory>bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ReadHistory>() {
                        @Override
                        public void accept(final ReadHistory readHistory) throws Exception {
                            int fixedGroupIndex = readHistory.getFixedGroupIndex();
                            boolean hasGroupIndex = false;
                            // The chapter number can only come from the sort list once it is
                            // attached and has loaded at least one item. Before that, the record
                            // cannot be matched.
                            if (listFragment != null && listFragment.isAdded() && listFragment.getDataList() != null && listFragment.getDataList().size() > 0) {
                                for (int i = 0; i < listFragment.getDataList().size(); i++) {
                                    // The record's works id is turned into a string and compared
                                    // with each list item's id. On a match, that item's sortNo
                                    // becomes the label number; for example, works id 123 matching
                                    // item "123" with sortNo 5 gives "续看5话".
                                    if (String.valueOf(readHistory.getWorksID()).equals(listFragment.getDataList().get(i).id)) {
                                        fixedGroupIndex = listFragment.getDataList().get(i).sortNo;
                                        hasGroupIndex = true;
                                        break;
                                    }
                                }
                            }
                            if (hasGroupIndex) {
                                btnRead.setText("续看" + fixedGroupIndex + "话");
                                btnRead.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AnalyticsUtil.trackEvent("sy93");
                                        // Opens the chapter from the history record directly, by
                                        // its works id, rather than the first chapter.
                                        readSingleDrama(readHistory.getWorksID());
                                    }
                                });
                            } else {
                                // In RxJava 2, an exception thrown from the onNext consumer is
                                // passed to the error consumer. So an unmatched record ends the
                                // same way as a missing one, with the "start" text.
                                throw new Exception("id不在连载内");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            btnRead.setText(getResources().getString(R.string.start));
                        }
                    });
        }
    }

    @Override
    protected void createShareDialogAndShow(@NonNull final ArtSerialInfo artSerialInfo) {
        AnalyticsUtil.trackEvent("sy79");
        // The cover URL is adjusted by QiniuUtil before it is used as the share image. Title and
        // description are taken from the group as they are.
        String shareImgUrl = QiniuUtil.fixQiniuServerUrl(artSerialInfo.groupCoverUrl);
        String shareTitle = artSerialInfo.groupTitle;
        String shareDesc = artSerialInfo.groupDesc;
        // The share model is keyed on the first chapter's id, so firstArtInfo must be non-null
        // here; it is dereferenced without a check.
        ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createDramaShareModel(artSerialInfo.firstArtInfo.id, shareTitle, shareDesc, shareImgUrl);
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setShareModel(shareModel);
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            // Only a completed share tracks the event again and reports the share to the server
            // with the group id. Cancel and failure do nothing.
            @Override public void onShareComplete(String platform) {
                AnalyticsUtil.trackEvent("sy79");
                new H5PlaysModel(getActivity()).shareDramaSerialRequest(artSerialInfo.groupId);
            }

            @Override public void onShareCancel() {
            }

            @Override public void onShareFail(String reason) {
            }
        });
        shareDialog.show();
    }

    @Override protected void onViewPageTabChanged(int position) {
        // Only switches to tab 0, the description fragment added first in getFragmentList, are
        // tracked.
        if (position == 0) {
            AnalyticsUtil.trackEvent("sy96");
        }
    }
}
