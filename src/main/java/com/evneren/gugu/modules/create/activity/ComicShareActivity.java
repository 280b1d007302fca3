/*
 * Shows the share screen for a newly created comic. It reads the comic and an auto-open flag from
 * the intent, builds the title, the cover and a horizontal row of channel icons, then sets the
 * share model and returns the comic as the result at once. setData shows a join-serial prompt when
 * the comic has no group id, and otherwise loads the serial's channel list from the server. A
 * channel-edit result reloads that list, while a chosen serial is attached to the comic through
 * the repository, after which the result, share model and list are refreshed and a sticky event is
 * posted. Back either shows a beginner guide or, when requested, opens the serial before leaving.
 */
package com.evneren.gugu.modules.create.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannel;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannelBean;
import com.evneren.gugu.modules.create.views.android.dialog.publish.CreationShareView;
import com.evneren.gugu.modules.create.views.android.dialog.publish.SelectSerialsActivity;
import com.evneren.gugu.modules.highlight.view.GuideDialog;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ComicShareActivity extends BaseActivity implements OnShareResultListener {

    /**
     * Intent keys written by open and read back in onCreate; both sides must use the same keys.
     */
    private static final String KEY_SHARE_COMIC_MODEL = "KEY_SHARE_COMIC_MODEL";
    private static final String KEY_AUTO_OPEN_SERIALIZE = "KEY_AUTO_OPEN_SERIALIZE";
    private TextActionTitleBar mTitleBarView;
    private CreationShareView mShareView;

    private Comics mComics;
    private View mNoSerialsLayout;
    private TextView mBtnAddSerials;
    private View mChannelLayout;
    private RecyclerView mRecyclerView;

    private EmptyRecyclerAdapter mAdapter;
    private boolean isAutoOpenSerialize;
    private View mBtnAddChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which takes the title and cover from mComics.
        mComics = (Comics) getIntent().getSerializableExtra(KEY_SHARE_COMIC_MODEL);
        isAutoOpenSerialize = getIntent().getBooleanExtra(KEY_AUTO_OPEN_SERIALIZE, false);
        setContentView(R.layout.activity_comic_share);
        initView();
        setView();
        setData();

        // The result is set right away, so the caller receives the comic even if the user leaves
        // without sharing. It is set again after a serial is joined.
        Intent intent = new Intent();
        intent.putExtra("extra_data", mComics);
        setResult(RESULT_OK, intent);
        completeShare(mComics);
    }

    public static void open(Context context, Comics comics, boolean isAutoOpenSerialize) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SHARE_COMIC_MODEL, comics);
        bundle.putBoolean(KEY_AUTO_OPEN_SERIALIZE, isAutoOpenSerialize);
        // FLAG_ACTIVITY_FORWARD_RESULT sends this screen's result on to whoever started the
        // calling activity.
        IntentUtil.startActivity(context, ComicShareActivity.class, bundle, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    }

    @SuppressLint("ClickableViewAccessibility") private void initView() {
        mTitleBarView = (TextActionTitleBar) findViewById(R.id.titleBarView);
        mShareView = (CreationShareView) findViewById(R.id.share_view);
        mNoSerialsLayout = findViewById(R.id.layout_add_serials);
        mChannelLayout = findViewById(R.id.layout_add_channel);

        // throttleLast(100 ms) emits only the latest click in each 100 ms window, so rapid taps
        // open the channel editor once. bindToLifecycle ends the stream together with the
        // activity.
        RxView.clicks(mChannelLayout)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(click -> ComicBelongChannelListActivityController.edit(new ContextProxy(this), mComics.getGroup_id(), 1));
        mBtnAddSerials = (TextView) findViewById(R.id.btn_add_comic);
        mBtnAddChannel = findViewById(R.id.btn_add_channel);
        mBtnAddChannel.setOnClickListener(view -> onGotoAddChannel());
        TextView tvCreationTitle = (TextView) findViewById(R.id.tv_creation_title);
        tvCreationTitle.setText(mComics.getTitle());
        SimpleDraweeView sdvCover = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(mComics.getTitle_image()));

        mAdapter = new EmptyRecyclerAdapter();
        mAdapter.addRegister(new ComicShareChannelItem());


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Any touch-down on the channel row opens the channel editor. Returning false lets the
        // RecyclerView still handle the touch for scrolling.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ComicBelongChannelListActivityController.edit(new ContextProxy(ComicShareActivity.this), mComics.getGroup_id(), 1);
                }
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
    }

    private void setView() {
        mTitleBarView.setOnActionClickListener(v -> onBackPressed());
    }

    private void setData() {
        // A missing comic, a null group id or the id "0" all mean the comic is in no serial. In
        // that case only the join-serial prompt is shown and no request is made.
        if (mComics == null ||
                mComics.getGroup_id() == null ||
                mComics.getGroup_id().equals("0")) {
            mNoSerialsLayout.setVisibility(View.VISIBLE);
            mBtnAddSerials.setText("加入连载");
            mBtnAddSerials.setOnClickListener(v -> SelectSerialsActivity.openForResult(this));
            mChannelLayout.setVisibility(View.GONE);
            return;
        }
        mNoSerialsLayout.setVisibility(View.GONE);
        mChannelLayout.setVisibility(View.VISIBLE);

        // Loads the channels the serial belongs to. obj_type 1 matches the type passed to the
        // channel editor and to the submission search.
        Request.build("?m=Api&c=Manuscript&a=belong_channel_list")
                .setMethod(0)
                .addUrlParams("obj_id", mComics.getGroup_id())
                .addUrlParams("obj_type", "1")
                .rx()
                .doOnSubscribe(disposable -> {
                    // The loading dialog is shown only if the subscription is still live.
                    // doOnTerminate hides it on both success and error.
                    if (!disposable.isDisposed()) {
                        showLoadingDialog();
                    }
                })
                .doOnTerminate(this::dismissLoadingDialog)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .map(apiResult -> apiResult.getSuccess(ComicBelongChannelBean.class))
                .subscribe(comicBelongChannelBean -> {
                    // With at least one channel, the list replaces the old rows, and the
                    // add-channel button is shown only when getCanApple is 1.
                    if (comicBelongChannelBean != null &&
                            comicBelongChannelBean.getList() != null &&
                            comicBelongChannelBean.getList().size() > 0) {
                        mAdapter.cancelEmpty();
                        mAdapter.clearData();
                        mAdapter.addDataList(comicBelongChannelBean.getList());
                        mAdapter.notifyDataSetChanged();
                        mBtnAddChannel.setVisibility(comicBelongChannelBean.getCanApple() == 1 ? View.VISIBLE : View.GONE);
                    } else {
                        // With no channels, the prompt layout is reused as a channel-submission
                        // button, shown only when getCanApple is 1, and the channel row is hidden.
                        if (comicBelongChannelBean != null) {
                            mNoSerialsLayout.setVisibility(comicBelongChannelBean.getCanApple() == 1 ? View.VISIBLE : View.GONE);
                        } else {
                            mNoSerialsLayout.setVisibility(View.GONE);
                        }
                        mBtnAddSerials.setText("向频道投稿");
                        mBtnAddSerials.setOnClickListener(view -> onGotoAddChannel());
                        mChannelLayout.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // When the request fails, both sections are hidden.
                    mChannelLayout.setVisibility(View.GONE);
                    mNoSerialsLayout.setVisibility(View.GONE);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handler checks whether the result belongs to it. A finished channel edit reloads
        // the channel list.
        ComicBelongChannelListActivityController.handleOnResult(requestCode, resultCode, data, models -> {
            setData();
        });
        // A chosen serial is joined by serial id and comic id before the local comic is updated.
        SelectSerialsActivity.handleOnResult(requestCode, resultCode, data, p ->
                RepositoryProvider.getComicRepository().addComicToComicSerials(p.getObj_id(), String.valueOf(mComics.getComic_id()))
                        .doOnSubscribe(disposable -> {
                            if (!disposable.isDisposed()) {
                                showLoadingDialog();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.bindToLifecycle(this))
                        .doOnTerminate(this::dismissLoadingDialog)
                        .subscribe(
                                o -> {
                                    ToastUtils.show("成功加入连载");
                                    // The local group id and name are set so that setData below
                                    // takes the channel-loading branch.
                                    mComics.setGroup_id(p.getObj_id());
                                    mComics.setGroup_name(p.getObj_title());
                                    // The result is replaced so the caller gets the comic together
                                    // with its new serial.
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_data", mComics);
                                    setResult(RESULT_OK, intent);
                                    completeShare(mComics);
                                    setData();
                                    // Event code 13 carries the comic id. Any sticky CommonEvent
                                    // already present is attached as its data before postSticky
                                    // replaces it.
                                    CommonEvent commonEvent = new CommonEvent(13, String.valueOf(mComics.getComic_id()));
                                    CommonEvent stickyEvent = EventBus.getDefault().getStickyEvent(CommonEvent.class);
                                    if (stickyEvent != null) {
                                        commonEvent.setData(stickyEvent);
                                    }
                                    EventBus.getDefault().postSticky(commonEvent);
                                },
                                e -> {
                                    LogUtils.e(e);
                                    ToastUtils.show("加入失败");
                                }
                        )
        );
    }

    /**
     * Uses the plain comic share model when getMotionJson is empty and the flash-comic model
     * otherwise. A null comic leaves the share view untouched.
     */
    private void completeShare(Comics comics) {
        if (comics != null) {
            if (TPUtil.isStrEmpty(comics.getMotionJson())) {
                mShareView.setShareModel(ShareUtil.ShareModel.createComicShareModel(comics, true));
            } else {
                mShareView.setShareModel(ShareUtil.ShareModel.createFlashComicShareModel(comics, true));
            }
            mShareView.setOnShareResultListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // While the beginner first-works guide is due, back shows the guide and stays on this
        // screen.
        if (BeginnerSettings.isShowFirstWorks()) {
            showFistDialog();
        } else {
            // When opened with auto-open and the comic has a set group id, the serial screen is
            // started before this one closes.
            if (isAutoOpenSerialize && !StringUtils.isUnsetID(mComics.getGroup_id())) {
                ComicSerialsActivity.edit(new ContextProxy(this), mComics.getGroup_id());
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onShareComplete(String comicId) {
        // A finished share is reported with the comic's id. ignoreElements drops the response, and
        // subscribe() starts the call.
        RepositoryProvider.getComicRepository().shareComic(String.valueOf(mComics.getId())).ignoreElements().subscribe();
    }

    @Override
    public void onShareCancel() {

    }

    @Override
    public void onShareFail(String error) {

    }

    private void showFistDialog() {
        GuideDialog.setView(this, getSupportFragmentManager(), 0, null);
    }

    private void onGotoAddChannel() {
        // Without a comic nothing opens. Otherwise the submission search gets the serial id with
        // type 1.
        if (mComics != null) {
            ChannelSubmissionSearchActivity.open(new ContextProxy(this), mComics.getGroup_id(), 1);
        }
    }

    /**
     * Row register for ComicBelongChannel items. Each row's root view must be a SimpleDraweeView,
     * because the holder casts the inflated view to one.
     */
    private class ComicShareChannelItem extends AbsSingleRecyclerRegister<ComicBelongChannel> {

        ComicShareChannelItem() {
            super(R.layout.comic_share_channel_item);
        }

        @Override
        public Class<? extends ComicBelongChannel> getDataClass() {
            return ComicBelongChannel.class;
        }

        @Override
        public BaseRecyclerHolder<ComicBelongChannel> onCreateHolder(View itemView, int viewType) {
            return new ComicShareChannelHolder(itemView, viewType);
        }

        private class ComicShareChannelHolder extends BaseRecyclerHolder<ComicBelongChannel> {
            private SimpleDraweeView mSdv;

            ComicShareChannelHolder(View v, int viewType) {
                super(v, viewType);
                mSdv = (SimpleDraweeView) v;
            }

            @Override
            public void setData(ComicBelongChannel comicBelongChannel) {
                super.setData(comicBelongChannel);
                // The channel image is requested at size 60 through parseAvatarForSize.
                mSdv.setImageURI(TPUtil.parseAvatarForSize(comicBelongChannel.getTitle_image(), 60));
            }
        }
    }
}
