/*
 * Shows a newly published movie's cover and title with share controls, and lists the channels its
 * group already belongs to so the user can edit them or submit to a channel. onCreate reads the
 * Movie and an auto-open flag from the intent, builds the views, loads channel data with setData,
 * sets RESULT_OK carrying the movie, then wires sharing through completeShare. setData sends a
 * belong_channel_list request and switches between the channel row and the no-serials prompt. It
 * runs again whenever onActivityResult hears back from the channel controller. Leaving goes
 * through onBackPressed, which posts a SerialEvent and then either shows a guide dialog or
 * finishes, first opening MovieSerialActivity when the flag asks for it.
 */
package com.evneren.gugu.module.movie.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannel;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannelBean;
import com.evneren.gugu.modules.create.views.android.dialog.publish.CreationShareView;
import com.evneren.gugu.modules.highlight.view.GuideDialog;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 电影发布后的分享页面，可在此向频道投稿
 */
public class MovieShareActivity extends BaseActivity implements OnShareResultListener {

    /**
     * Intent extra keys shared by open() and onCreate(); both sides must use these constants for
     * the movie and the flag to arrive.
     */
    private static final String KEY_SHARE_COMIC_MODEL = "KEY_SHARE_COMIC_MODEL";
    private static final String KEY_AUTO_OPEN_SERIALIZE = "KEY_AUTO_OPEN_SERIALIZE";

    // 需要分享的电影数据，展示和分享都用这个
    @Nullable
    private Movie mMovieData;
    private TextActionTitleBar mTitleBarView;
    private CreationShareView mShareView;
    private TextView mMovieTitle;
    /**
     * mChannelLayout and mNoSerialsLayout are shown alternately by setData: the channel row when
     * the movie has a group, the prompt otherwise; a failed request hides both.
     */
    private View mChannelLayout;
    private View mNoSerialsLayout;

    private View mBtnAddChannel;
    private TextView mBtnAddSerials;
    private SimpleDraweeView mViewCover;

    /**
     * Adapter with a single ComicShareChannelItem register; setData replaces its contents with
     * each fetched channel list.
     */
    private EmptyRecyclerAdapter mAdapter;

    // 是否关闭分享页面后自动打开加入连载页面
    private boolean isAutoOpenSerialize;

    /**
     * Packs the Movie as a Serializable extra together with the auto-open flag.
     * FLAG_ACTIVITY_FORWARD_RESULT hands the caller's pending result target to this activity, so
     * the RESULT_OK set in onCreate reaches whoever started the caller for a result.
     */
    public static void open(Context context, Movie shareComicModel, boolean isAutoOpenSerialize) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SHARE_COMIC_MODEL, shareComicModel);
        bundle.putBoolean(KEY_AUTO_OPEN_SERIALIZE, isAutoOpenSerialize);
        IntentUtil.startActivity(context, MovieShareActivity.class, bundle, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The movie is read before initView, which uses its cover and title; a missing extra
        // leaves it null.
        mMovieData = (Movie) getIntent().getSerializableExtra(KEY_SHARE_COMIC_MODEL);

        // Defaults to false, so the serial page is opened on exit only when open() asked for it.
        isAutoOpenSerialize = getIntent().getBooleanExtra(KEY_AUTO_OPEN_SERIALIZE, false);

        setContentView(R.layout.activity_comic_share);

        initView();
        setView();

        setData();

        // The result is set up front so it is already in place whenever the page finishes, whether
        // by the back key or the title bar action.
        Intent intent = new Intent();
        intent.putExtra("extra_data", mMovieData);
        setResult(RESULT_OK, intent);

        // Runs after initView so mShareView has already been found.
        completeShare(mMovieData);
    }

    private void initView() {
        mTitleBarView = findViewById(R.id.titleBarView);
        mShareView = findViewById(R.id.share_view);

        mNoSerialsLayout = findViewById(R.id.layout_add_serials);
        mChannelLayout = findViewById(R.id.layout_add_channel);
        // throttleLast(100 ms) emits only the last click in each 100 ms window, so a burst of taps
        // opens the channel editor once per window; bindToLifecycle ends the subscription with the
        // activity. The 3 passed to edit matches the obj_type "3" sent in setData.
        RxView.clicks(mChannelLayout)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (mMovieData != null) {
                            ComicBelongChannelListActivityController.edit(new ContextProxy(MovieShareActivity.this), mMovieData.getGroupId(), 3);
                        }
                    }
                });

        mBtnAddSerials = findViewById(R.id.btn_add_comic);
        mBtnAddChannel = findViewById(R.id.btn_add_channel);

        mBtnAddChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGotoAddChannel();
            }
        });

        mViewCover = findViewById(R.id.sdv_cover);
        // Fixed cover size of 179 by 259 dp converted to pixels; requestLayout makes the changed
        // params take effect.
        mViewCover.getLayoutParams().height = ScreenUtil.dpToPx(259);
        mViewCover.getLayoutParams().width = ScreenUtil.dpToPx(179);
        mViewCover.requestLayout();
        mViewCover.setImageURI(QiniuUtil.fixQiniuServerUrl(mMovieData.getTitleImage()));

        mMovieTitle = findViewById(R.id.tv_creation_title);
        mMovieTitle.setText(mMovieData.getTitle());

        mAdapter = new EmptyRecyclerAdapter();
        mAdapter.addRegister(new ComicShareChannelItem());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // Any ACTION_DOWN on the list opens the channel editor; returning false still passes the
        // event on to the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && (mMovieData != null)) {
                    ComicBelongChannelListActivityController.edit(new ContextProxy(MovieShareActivity.this), mMovieData.getGroupId(), 3);
                }
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Channels are laid out in one horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void setView() {
        mTitleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setData() {
        // A null group id or "0" means there is nothing to query: the prompt is shown, the channel
        // row hidden, and no request is sent.
        if (mMovieData == null || mMovieData.getGroupId() == null || mMovieData.getGroupId().equals("0")) {
            mNoSerialsLayout.setVisibility(View.VISIBLE);
            mChannelLayout.setVisibility(View.GONE);
            return;
        }

        mNoSerialsLayout.setVisibility(View.GONE);
        mChannelLayout.setVisibility(View.VISIBLE);

        // The loading dialog opens on subscribe unless the subscription is already disposed, and
        // doOnTerminate closes it on both success and error.
        Request.build("?m=Api&c=Manuscript&a=belong_channel_list")
                .setMethod(0)
                .addUrlParams("obj_id", mMovieData.getGroupId())
                .addUrlParams("obj_type", "3")
                .rx()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ApiResult, ComicBelongChannelBean>() {
                    @Override
                    public ComicBelongChannelBean apply(ApiResult apiResult) {
                        return apiResult.getSuccess(ComicBelongChannelBean.class);
                    }
                })
                .subscribe(new Consumer<ComicBelongChannelBean>() {
                    @Override
                    public void accept(ComicBelongChannelBean comicBelongChannelBean) {
                        // For a non-empty list the adapter is cleared before adding, because
                        // setData reruns after each edit result and would otherwise append
                        // duplicates. getCanApple() equal to 1 shows the add-channel button.
                        if (comicBelongChannelBean != null
                                && comicBelongChannelBean.getList() != null
                                && comicBelongChannelBean.getList().size() > 0) {
                            mAdapter.cancelEmpty();
                            mAdapter.clearData();
                            mAdapter.addDataList(comicBelongChannelBean.getList());
                            mAdapter.notifyDataSetChanged();
                            mBtnAddChannel.setVisibility(comicBelongChannelBean.getCanApple() == 1 ? View.VISIBLE : View.GONE);
                        } else {
                            // For an empty or missing list the prompt appears only when
                            // getCanApple() is 1, and a null bean hides it. Its button is
                            // relabeled and rebound to channel submission, and the channel row is
                            // hidden.
                            if (comicBelongChannelBean != null) {
                                mNoSerialsLayout.setVisibility(comicBelongChannelBean.getCanApple() == 1 ? View.VISIBLE : View.GONE);
                            } else {
                                mNoSerialsLayout.setVisibility(View.GONE);
                            }
                            mBtnAddSerials.setText("\u5411\u9891\u9053\u6295\u7a3f");
                            mBtnAddSerials.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onGotoAddChannel();
                                }
                            });

                            mChannelLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On any request or mapping failure both sections are hidden, leaving only
                        // the cover, title and share controls.
                        mChannelLayout.setVisibility(View.GONE);
                        mNoSerialsLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller decides whether this result is its own; when it calls back, setData
        // refetches so the row reflects the edits.
        ComicBelongChannelListActivityController.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                setData();
            }
        });
    }

    /**
     * Binds ComicBelongChannel items to comic_share_channel_item. The holder casts the item view
     * itself, so that layout's root must be a SimpleDraweeView.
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
        public BaseRecyclerHolder<ComicBelongChannel> onCreateHolder(View view, int layout) {
            return new ComicShareChannelHolder(view, layout);
        }

        private class ComicShareChannelHolder extends BaseRecyclerHolder<ComicBelongChannel> {
            private SimpleDraweeView mSdv;

            ComicShareChannelHolder(View itemView, int layout) {
                super(itemView, layout);
                mSdv = (SimpleDraweeView) itemView;
            }

            @Override
            public void setData(ComicBelongChannel data) {
                super.setData(data);
                // The channel image URL is sized through TPUtil.parseAvatarForSize with 60 before
                // loading.
                mSdv.setImageURI(TPUtil.parseAvatarForSize(data.getTitle_image(), 60));
            }
        }
    }


    /**
     * With a null movie the share view gets no model and no listener, so none of the onShare
     * callbacks can fire.
     */
    private void completeShare(Movie data) {
        if (data != null) {
            mShareView.setShareModel(ShareUtil.ShareModel.createMovieSingleShareModel(data, true));
            mShareView.setOnShareResultListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The event is posted on every back press, including the one that only shows the guide
        // dialog.
        EventBus.getDefault().post(SerialEvent.movieEvent(6));
        // When the first-works guide is due, the page stays open and only the dialog appears.
        // Otherwise it finishes, first opening MovieSerialActivity if the flag is set and the
        // group id is set.
        if (BeginnerSettings.isShowFirstWorks()) {
            showFistDialog();
        } else {
            if (isAutoOpenSerialize) {
                if (mMovieData != null && !StringUtils.isUnsetID(mMovieData.getGroupId())) {
                    MovieSerialActivity.edit(new ContextProxy(this), mMovieData.getGroupId());
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onShareComplete(String target) {
        // Reports the completed share against the movie's single id; target is ignored and the
        // call's outcome is not observed.
        if (mMovieData == null) {
            return;
        }
        RepositoryProvider.getMovieRepository()
                .shareMovieSingle(mMovieData.getSingleId())
                .subscribe();
    }

    /**
     * Cancel and failure leave the page unchanged.
     */
    @Override
    public void onShareCancel() {

    }

    @Override
    public void onShareFail(String error) {

    }

    @Override
    public String getPageName() {
        // Overrides BaseActivity's page name with a fixed identifier.
        return "mjbjbc";
    }

    /**
     * Shown from onBackPressed in place of finishing, so the user stays on this page.
     */
    private void showFistDialog() {
        GuideDialog.setView(this, getSupportFragmentManager(), 0, null);
    }

    /**
     * Opens channel submission for the group, passing the same 3 as the other channel calls. It is
     * reached from the add-channel button and from the relabeled prompt button; a null movie does
     * nothing.
     */
    private void onGotoAddChannel() {
        if (mMovieData != null) {
            ChannelSubmissionSearchActivity.open(new ContextProxy(this), mMovieData.getGroupId(), 3);
        }
    }

}
