/*
 * Runs the post-composing screen: a title, a body, an optional topic, and at most one kind of
 * attachment (up to nine images, one local video, or one work entry), which it hands to the
 * presenter for publishing. Entry goes through the static open methods, which fetch a
 * CheckPublishPostResult and start the screen only when that result allows posting and a phone is
 * bound. That result is the shared permission state that every picker and the publish button
 * consult. Pickers launch other screens, and onActivityResult routes their results into the
 * changeAttachmentBy methods, which rebuild the adapter and call setAttachmentType so that only
 * the matching picker stays enabled. publish turns the current attachment into a post type plus
 * payload for the presenter, and finishPublish records analytics, returns RESULT_OK and opens the
 * region detail screen.
 */
package com.evneren.gugu.module.post.publish;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.component.photo.ImagePreviewActivity;
import com.evneren.gugu.component.photo.ImageSelectorConfig;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.player.FullScreenVideoPlayerActivity;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import com.evneren.gugu.module.post.publish.choose.serials.ChooseSerialsActivity;
import com.evneren.gugu.module.post.publish.choose.topic.ChooseTopicActivity;
import com.evneren.gugu.module.post.publish.choose.video.ChoosePostVideoActivity;
import com.evneren.gugu.module.post.publish.dialog.CommunityQADialog;
import com.evneren.gugu.module.post.publish.dialog.OnlyVipCanPublishDialog;
import com.evneren.gugu.module.post.publish.dialog.PublishVideoLimitDialog;
import com.evneren.gugu.module.post.publish.dialog.UserLevelTooLowDialog;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.weibo.dialog.BindPhoneDialog;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发帖页
 */
public class PublishPostActivity extends MvpActivity<PublishPostPresenter> implements PublishPostPresenter.View {

    /**
     * 文章标题最少字数
     */
    public static final int TITLE_MIN_LENGTH = 5;
    /**
     * 文章标题最大字数
     */
    public static final int TITLE_MAX_LENGTH = 25;

    /**
     * 文章正文最少字数
     */
    public static final int CONTENT_MIN_LENGTH = 10;
    /**
     * 文章正文最大字数
     */
    public static final int CONTENT_MAX_LENGTH = 2000;

    /**
     * 图片最多可添加数量
     */
    public static final int IMAGE_MAX_SIZE = 9;

    /**
     * 帖子类型
     */
    @IntDef({TYPE_IMG, TYPE_COMIC_SERIALIZE, TYPE_PLAY_SERIALIZE, TYPE_MOVIE_SERIALIZE, TYPE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PostType {
    }

    /**
     * 图片类型
     */
    public static final int TYPE_IMG = 1;
    /**
     * 作品类型 - 视频
     */
    public static final int TYPE_VIDEO = 26;

    /**
     * 作品类型 - 漫画
     */
    public static final int TYPE_COMIC_SERIALIZE = 3;
    /**
     * 作品类型 - 话剧类型
     */
    public static final int TYPE_PLAY_SERIALIZE = 13;
    /**
     * 作品类型 - 电影
     */
    public static final int TYPE_MOVIE_SERIALIZE = 21;

    /**
     * 归属类型
     */
    @IntDef({OWNER_TYPE_COMIC_CLUB, OWNER_TYPE_COMIC_POST_BAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OwnerType {
    }

    /**
     * 归属类型 - 漫画社
     */
    public static final int OWNER_TYPE_COMIC_CLUB = 1;
    /**
     * 归属类型 - 动漫圈
     */
    public static final int OWNER_TYPE_COMIC_POST_BAR = 2;


    /**
     * Intent and saved-state keys. The permission result travels in the launch intent under the
     * literal "extra_data", while EXTRA_PUBLISH_AUTHORITY is only the key used when saving and
     * restoring it across recreation.
     */
    private static final String EXTRA_OWNER_TYPE = "extra_owner_type";
    private static final String EXTRA_OWNER_ID = "extra_owner_id";
    private static final String EXTRA_PUBLISH_AUTHORITY = "extra_publish_authority";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_ATTACHMENTS = "extra_attachments";

    private static final String EXTRA_ANALYTICS_ID = "EXTRA_ANALYTICS_ID";
    private static final String EXTRA_PAGE_NAME = "EXTRA_PAGE_NAME";

    /**
     * Kind of attachment now in the grid, or null when there is none. It decides which picker
     * stays enabled, whether back-press asks for confirmation, and which post type publish sends.
     */
    @Nullable
    private AttachmentType attachmentType;

    /**
     * 渠道归属类型
     */
    private @OwnerType
    int ownerType;
    /**
     * Starts as the id from the intent. Picking a topic overwrites it with the topic id and sets
     * ownerName, which finishPublish uses for analytics.
     */
    private String ownerId;
    private String ownerName;

    private TitleBar titleBar;
    private ScrollView scrollView;
    private EditText etTitle;
    private EditText etContent;
    private TextView tvContentLength;
    private RecyclerView rvAttachment;
    private ImageView ivChoosePhoto;
    private ImageView ivChooseVideo;
    private ImageView ivChooseWork;
    private ImageView ivNeedVip;
    private TextView tvTopic;
    /**
     * 话题选择框选择情况
     */
    private boolean hasChooseTopic = false;

    /**
     * The attachment grid's adapter. Its contents hold ImageInfo, LocalVideoInfo or WorkInfo
     * items, and its footers hold at most one AddImageBean tile, shown only while photos are fewer
     * than IMAGE_MAX_SIZE.
     */
    private MultipleTypeRecyclerAdapter adapterAttachment;

    /**
     * Permission and quota data from the server. Picker handlers read it and changeIsVip writes to
     * it; refreshPublishPostAuthority replaces it whole. onCreate finishes the screen when it is
     * missing, so later code reads it without checking for null.
     */
    private CheckPublishPostResult publishPostAuthority;

    /**
     * 打开社区发帖页面
     *
     * @param contextProxy 上下文
     */
    public static void open(@NonNull ContextProxy contextProxy, String analyticsId) {
        // General community entry with no owner id; the topic selector is shown because ownerId is
        // empty.
        open(contextProxy, null, OWNER_TYPE_COMIC_POST_BAR, analyticsId, null);
    }


    /**
     * 打开社区发帖页面
     *
     * @param contextProxy 上下文
     */
    public static void open(@NonNull ContextProxy contextProxy, String analyticsId, String pageName) {
        open(contextProxy, null, OWNER_TYPE_COMIC_POST_BAR, analyticsId, pageName);
    }

    /**
     * 打开漫画社区发帖页面
     *
     * @param contextProxy 上下文
     * @param ownerId      归属ID
     */
    public static void openForNormalComicPostBar(@NonNull ContextProxy contextProxy, String ownerId, String analyticsId) {
        // Only this entry point uses OWNER_TYPE_COMIC_CLUB, which later makes finishPublish open
        // the normal region detail screen.
        open(contextProxy, ownerId, OWNER_TYPE_COMIC_CLUB, analyticsId, null);
    }

    /**
     * 打开官方英雄社发帖页面
     *
     * @param contextProxy 上下文
     * @param ownerId      归属ID
     */
    public static void openForOfficialComicPostBar(@NonNull ContextProxy contextProxy, String ownerId, String analyticsId, String pageName) {
        open(contextProxy, ownerId, OWNER_TYPE_COMIC_POST_BAR, analyticsId, pageName);
    }

    /**
     * Checks posting permission before the screen exists, so a refusal is shown on the caller's
     * screen and nothing is launched.
     */
    private static void open(@NonNull final ContextProxy contextProxy, final String ownerId, final int ownerType, final String analyticsId, @Nullable final String pageName) {
        RepositoryProvider.providerSquareRepository().checkPublishPostAuthority()
                .compose((ObservableTransformer<CheckPublishPostResult, CheckPublishPostResult>) upstream -> {
                    // Loading and lifecycle binding is added only when the context is a
                    // BaseActivity. Other contexts subscribe to the bare stream.
                    if (contextProxy.getContext() instanceof BaseActivity) {
                        return upstream.compose(((BaseActivity) contextProxy.getContext()).bindLoadingAndLife(null, true));
                    }
                    return upstream;
                })
                .subscribe(checkPublishPostResult -> {
                    // A status other than 1 means posting is refused, and the server message is
                    // shown instead.
                    if (checkPublishPostResult.status != 1) {
                        ToastUtils.show(checkPublishPostResult.message);
                        return;
                    }
                    // Even when posting is allowed, an account without a bound phone gets the bind
                    // dialog rather than the screen.
                    if (checkPublishPostResult.isBindPhone != 1) {
                        new BindPhoneDialog(contextProxy.getContext()).show();
                        return;
                    }
                    Intent intent = new Intent(contextProxy.getContext(), PublishPostActivity.class);
                    intent.putExtra(EXTRA_OWNER_ID, ownerId);
                    intent.putExtra(EXTRA_OWNER_TYPE, ownerType);
                    // onCreate reads this key back first, and finishes the screen if neither it
                    // nor the saved state supplies a result.
                    intent.putExtra("extra_data", checkPublishPostResult);
                    intent.putExtra(EXTRA_ANALYTICS_ID, analyticsId);
                    intent.putExtra(EXTRA_PAGE_NAME, pageName);
                    // Started for a result with REQUEST_CODE_PUBLISH, so the caller can pass its
                    // result to handleOnResult.
                    contextProxy.startActivityForResult(intent, REQUEST_CODE_PUBLISH);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Request codes for this screen's own launch and for the community Q&A web page it opens
     * before video selection.
     */
    public static final int REQUEST_CODE_PUBLISH = 47020;
    public static final int REQUEST_CODE_COMMUNITY_QA = 47021;

    /**
     * 处理发布帖子页的回调
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param intent      intent
     * @param callback    发布完成回调
     * @return 是否处理了回调
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent intent, OnResultCallback<String> callback) {
        // Any result code for REQUEST_CODE_PUBLISH, including a cancelled one, counts as handled.
        // The callback fires with an empty string only when the result is OK.
        if (requestCode != REQUEST_CODE_PUBLISH) return false;
        if (callback != null && resultCode == RESULT_OK) callback.onResult("");
        return true;
    }

    @NonNull
    @Override
    protected PublishPostPresenter createPresenter() {
        // The presenter receives this activity as its View, and calls back into showLoading,
        // dismissLoading, gotoChooseTopic and finishPublish.
        return new PublishPostPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);
        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_view);
        this.etTitle = (EditText) findViewById(R.id.et_title);
        this.etContent = (EditText) findViewById(R.id.et_content);
        this.rvAttachment = (RecyclerView) findViewById(R.id.rv_attachment);
        this.ivChoosePhoto = (ImageView) findViewById(R.id.iv_choose_photo);
        this.ivChooseVideo = (ImageView) findViewById(R.id.iv_choose_video);
        this.ivChooseWork = (ImageView) findViewById(R.id.iv_choose_work);
        this.ivNeedVip = (ImageView) findViewById(R.id.iv_need_vip);
        this.tvTopic = (TextView) findViewById(R.id.tv_topic);
        this.tvContentLength = (TextView) findViewById(R.id.tv_content_length);

        // Views are bound first, but nothing is initialised without an intent. The screen simply
        // finishes.
        if (getIntent() == null) {
            finish();
            return;
        }

        this.ownerId = getIntent().getStringExtra(EXTRA_OWNER_ID);
        // Defaults to -1 when the extra is missing. finishPublish then treats it like any type
        // other than the comic club.
        this.ownerType = getIntent().getIntExtra(EXTRA_OWNER_TYPE, -1);

        // The launch intent takes priority, and the saved bundle is only a fallback. Without
        // either source the screen cannot check permissions and closes.
        this.publishPostAuthority = getIntent().getParcelableExtra("extra_data");
        if (this.publishPostAuthority == null) {
            this.publishPostAuthority = savedInstanceState != null ? savedInstanceState.<CheckPublishPostResult>getParcelable(EXTRA_PUBLISH_AUTHORITY) : null;
        }
        if (this.publishPostAuthority == null) {
            finish();
            return;
        }
        // initView must run before restoring attachments because it creates adapterAttachment.
        initView();
        if (savedInstanceState != null) {
            // The attachment type was saved as an enum ordinal, with -1 for none. parser maps an
            // unknown index back to null.
            int attachmentTypeIndex = savedInstanceState.getInt(EXTRA_TYPE, -1);
            this.attachmentType = AttachmentType.parser(attachmentTypeIndex);
            ArrayList<Parcelable> attachments = savedInstanceState.getParcelableArrayList(EXTRA_ATTACHMENTS);
            // A restored type with no items is dropped, so the pickers stay free and no empty grid
            // is shown.
            if (attachmentType == null || CollectionUtils.isEmpty(attachments)) {
                attachmentType = null;
            } else {
                adapterAttachment.getContents().addAll(attachments);
                adapterAttachment.notifyDataSetChanged();
                // The add tile is restored only for photos, and only while fewer than nine remain.
                // For example, four saved photos get a footer, nine do not.
                if (attachmentType == AttachmentType.Photo && attachments.size() < IMAGE_MAX_SIZE) {
                    adapterAttachment.getFooters().add(new AddImageBean());
                }
                // Called after the items are added, because the non-null branch of
                // setAttachmentType only toggles the pickers and does not clear the adapter.
                setAttachmentType(attachmentType);
            }
        }
        // Registration is reached only when setup succeeded. It lets onVipResultEvent receive
        // VipPrice events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only adapter contents are saved, not footers. Each item is cast to Parcelable, so any
        // item kind placed in contents must be Parcelable for the save to succeed.
        ArrayList<Parcelable> array = new ArrayList<>();
        for (int i = 0; i < adapterAttachment.getContents().size(); i++) {
            array.add((Parcelable) adapterAttachment.getContents().get(i));
        }
        outState.putParcelableArrayList(EXTRA_ATTACHMENTS, array);
        // Storing the ordinal ties saved state to the order of AttachmentType constants;
        // reordering them would restore the wrong type.
        outState.putInt(EXTRA_TYPE, attachmentType != null ? attachmentType.ordinal() : -1);
        outState.putParcelable(EXTRA_PUBLISH_AUTHORITY, publishPostAuthority);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        TextAction action = new TextAction("action_text", this);
        action.setText(R.string.publish);
        action.setTextSize(DisplayUtils.sp2px(14));
        action.setTextColor(Color.BLACK);
        action.setOnActionListener(view -> {
            // Double taps are dropped by the fast-click check. A video attachment is then refused
            // when the current authority no longer allows video upload, even though a video was
            // chosen earlier.
            if (TPUtil.isFastClick()) return;
            // Publishing a video attachment is blocked unless uploadVideoStatus is 1.
            if (attachmentType == AttachmentType.Video && publishPostAuthority.uploadVideoStatus != 1) {
                ToastUtils.show(R.string.publish_post_toast_cannot_publish_video);
                return;
            }
            publish();
        });
        titleBar.addRightAction(action);

        // Touches on the scroll area only feed the gesture detector: a single tap opens the
        // keyboard for the body, and a downward fling hides it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(PublishPostActivity.this, new GestureDetector.SimpleOnGestureListener() {
                private static final float FLIP_DISTANCE = 30F;

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    // 上下滑动
                    if (Math.abs(velocityY) > Math.abs(velocityX)
                            && e2.getY() - e1.getY() > FLIP_DISTANCE) {
                        // Reached only for a mainly vertical fling whose end point is more than
                        // FLIP_DISTANCE pixels below its start, that is, a downward swipe. Upward
                        // or sideways flings fall through to the default handling.
                        KeyboardUtils.hide(etTitle);
                        KeyboardUtils.hide(etContent);
                        return true;
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    KeyboardUtils.show(etContent);
                    return super.onSingleTapUp(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // The length filters cap input at 25 title characters and 2000 body characters, and reject
        // extra typed or pasted text.
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TITLE_MAX_LENGTH)});
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CONTENT_MAX_LENGTH)});
        // throttleLast emits at most one text change per 100 ms, the newest one, so the counter
        // shows the latest length without redrawing on every keystroke. Binding to DESTROY ends
        // the subscription with the screen.
        RxTextView.textChanges(etContent).throttleLast(100, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence -> {
            String title = ResourcesUtils.getString(R.string.dialog_limit_edit_text_two_btn_formatter, charSequence.length(), CONTENT_MAX_LENGTH);
            tvContentLength.setText(title);
        });

        // Vertical scrolling and nested scrolling are off so the grid is sized inside the outer
        // ScrollView, which does all the scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object contentData = adapterAttachment.getItemData(position);
                // Images and the add tile take one of the three columns, making a 3-wide grid. A
                // video or work item takes all three columns and fills a row.
                return contentData instanceof ImageInfo || contentData instanceof AddImageBean ? 1 : 3;
            }
        });
        rvAttachment.setLayoutManager(layoutManager);
        rvAttachment.setNestedScrollingEnabled(false);
        rvAttachment.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(10), DisplayUtils.dp2px(10)));
        adapterAttachment = MultipleTypeRecyclerAdapter.create(this)
                .register(new ImageAdapterItem(position -> {
                    // Deleting a photo: with none left the attachment is cleared. If the count
                    // drops from nine to eight, the add tile comes back, because at nine it had
                    // been removed. Below eight the tile is already there and is not added twice.
                    adapterAttachment.getContents().remove(position);
                    if (adapterAttachment.getContents().isEmpty()) {
                        setAttachmentType(null);
                    } else {
                        if (adapterAttachment.getContents().size() == IMAGE_MAX_SIZE - 1) {
                            adapterAttachment.getFooters().add(new AddImageBean());
                        }
                    }
                    adapterAttachment.notifyDataSetChanged();
                    rvAttachment.requestFocus();
                }).itemClick((data, position) -> {
                    // The preview gets every image as a file URI plus the tapped position. Its
                    // result comes back through ImagePreviewActivity.handleOnResult in
                    // onActivityResult.
                    ArrayList<Uri> images = new ArrayList<>();
                    for (int i = 0; i < adapterAttachment.getContents().size(); i++) {
                        Object item = adapterAttachment.getContents().get(i);
                        if (item instanceof ImageInfo) {
                            images.add(Uri.fromFile(((ImageInfo) item).imageFile));
                        }
                    }
                    ImagePreviewActivity.openDelete(getContextProxy(), images, position);
                }))
                .register(new AddImageAdapterItem().itemClick((data, position) -> ivChoosePhoto.performClick()))
                .register(new VideoAdapterItem(position -> {
                    // One video at most, so deleting it empties the grid and frees all pickers.
                    adapterAttachment.getContents().remove(position);
                    adapterAttachment.notifyDataSetChanged();
                    rvAttachment.requestFocus();
                    setAttachmentType(null);
                }).itemClick((data, position) -> {
                    // Builds a play request from the local video file, its cover image URI, its
                    // size and its rotation.
                    VideoPlayStatus status = new VideoPlayStatus(data.videoFile.getAbsolutePath(), UriUtil.getUriForFile(data.coverImageFile).toString(), data.width, data.height, data.rotation, true, true, 0);
                    FullScreenVideoPlayerActivity.open(getContextProxy(), status);
                }))
                .register(new WorkAdapterItem(position -> setAttachmentType(null)).itemClick((data, position) -> {
                    // Only comic and movie works open a detail screen. Any other type, including
                    // the play type, only shows a toast.
                    switch (data.type) {
                        case TYPE_COMIC_SERIALIZE:
                            ComicSerialsActivity.read(getContextProxy(), data.id, false);
                            break;
                        case TYPE_MOVIE_SERIALIZE:
                            MoviePresenter.readMovieSerials(getContextProxy(), data.id);
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                }));
        rvAttachment.setAdapter(adapterAttachment);

        // throttleFirst ignores further taps for one second after a tap, so a picker is not opened
        // twice. The same pattern guards the other buttons.
        RxView.clicks(ivChoosePhoto).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (publishPostAuthority == null) return;
                    AnalyticsUtil.trackEvent("gc345");
                    // The selector may pick only the remaining slots. For example, four images
                    // already attached leave room for five. No selector opens when all nine are
                    // used.
                    int remainSize = IMAGE_MAX_SIZE - adapterAttachment.getContents().size();
                    if (remainSize > 0) {
                        ImageSelectorConfig config = new ImageSelectorConfig(remainSize);
                        config.showFileTypes = Arrays.asList(FileType.JPG, FileType.PNG, FileType.GIF);
                        config.chooseFilter = PostImageChooseFilter.class;
                        // The authority's GIF size limit is multiplied by 1024 for the selector
                        // config. For example, 500 becomes 512000.
                        config.maxGifFileSize = publishPostAuthority.uploadGifMaxFileSize * 1024;
                        ImageOperateHelper.openChooseByNew(getContextProxy(), config);
                    }
                });
        RxView.clicks(ivChooseVideo).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc346");
                    // The video checks run in order: already chosen, no permission, level too low,
                    // Q&A not passed, daily quota used up. The first check that fails shows its
                    // message and stops the click.
                    if (attachmentType == AttachmentType.Video) {
                        ToastUtils.show(R.string.publish_post_toast_already_choose_video);
                        return;
                    }
                    if (publishPostAuthority.uploadVideoStatus != 1) {
                        ToastUtils.show(R.string.publish_post_toast_cannot_choose_video);
                        return;
                    }

                    // Too low means a lower phase, or the same phase with a lower level. With a
                    // standard of phase 2 level 3, phase 2 level 1 is refused, while phase 3 level
                    // 0 passes.
                    if (publishPostAuthority.phase < publishPostAuthority.uploadVideoStandardPhase
                            || (publishPostAuthority.phase == publishPostAuthority.uploadVideoStandardPhase
                            && publishPostAuthority.level < publishPostAuthority.uploadVideoStandardLevel)) {
                        new UserLevelTooLowDialog(PublishPostActivity.this, publishPostAuthority).show();
                        return;
                    }
                    if (publishPostAuthority.communityQAStatus != 1) {
                        CommunityQADialog dialog = new CommunityQADialog(PublishPostActivity.this, v -> {
                            final String qaUrl = publishPostAuthority.communityQAUrl;
                            // A timestamp query is appended only to a non-empty URL that has no
                            // query yet, so each open gets a distinct address. URLs that already
                            // contain "?" are passed unchanged.
                            final String url = (!TextUtils.isEmpty(qaUrl) && !qaUrl.contains("?")) ?
                                    qaUrl + "?timestamp=" + System.currentTimeMillis() :
                                    qaUrl;
                            // Opened for REQUEST_CODE_COMMUNITY_QA. On RESULT_OK, onActivityResult
                            // refreshes the authority and may reopen the video chooser.
                            GuguWebActivity.openForResult(getContextProxy(), REQUEST_CODE_COMMUNITY_QA, url);
                        });
                        dialog.show();
                        return;
                    }
                    if (publishPostAuthority.uploadVideoRemainCount <= 0) {
                        // With the quota used up, a VIP only gets a toast naming the VIP daily
                        // total. A non-VIP gets the limit dialog, which is also given the VIP
                        // total.
                        if (publishPostAuthority.isVip == 1) {
                            ToastUtils.show("每天最多发布" + publishPostAuthority.uploadVideoTotalByVip + "次视频哦！");
                        } else {
                            new PublishVideoLimitDialog(this, publishPostAuthority.uploadVideoTotalByVip, true).show();
                        }
                        return;
                    }
                    // The chosen video's duration and size limits come from the authority. The
                    // result returns through ChoosePostVideoActivity.handleChooseOnResult.
                    ChoosePostVideoActivity.open(getContextProxy(),
                            publishPostAuthority.uploadVideoMinTime,
                            publishPostAuthority.uploadVideoMaxTime,
                            publishPostAuthority.uploadVideoMaxFileSize);

                });
        RxView.clicks(ivChooseWork).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc350");
                    // Work checks run in order: already chosen, daily usage reached, sharing
                    // disabled, not a VIP. For example, usedTimes 3 with allowTimes 3 is refused.
                    if (attachmentType == AttachmentType.Work) {
                        ToastUtils.show(R.string.publish_post_toast_already_choose_work);
                        return;
                    }
                    if (publishPostAuthority.usedTimes >= publishPostAuthority.allowTimes) {
                        ToastUtils.show("每天最多发布" + publishPostAuthority.allowTimes + "次作品哦！");
                        return;
                    }
                    if (publishPostAuthority.isAllowShareObj != 1) {
                        ToastUtils.show(R.string.publish_post_toast_publish_works_disable);
                        return;
                    }
                    if (publishPostAuthority.isVip != 1) {
                        new OnlyVipCanPublishDialog(PublishPostActivity.this).show();
                        return;
                    }
                    ChooseSerialsActivity.open(getContextProxy());
                });
        RxView.clicks(tvTopic).throttleFirst(1, TimeUnit.SECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc352");
                    gotoChooseTopic();
                });


        // 有上传视频权限时，显示视频入口按钮
        ivChooseVideo.setVisibility(publishPostAuthority.uploadVideoStatus == 1 ? View.VISIBLE : View.GONE);

        // The topic selector is usable only when the screen was opened without an owner id.
        // INVISIBLE rather than GONE keeps its space in the layout.
        tvTopic.setVisibility(TextUtils.isEmpty(ownerId) ? View.VISIBLE : View.INVISIBLE);
        tvTopic.setEnabled(TextUtils.isEmpty(ownerId));

        // Also writes isVip back into the authority, so the VIP checks in the pickers follow any
        // later change.
        changeIsVip(publishPostAuthority.isVip == 1);
    }

    /**
     * Fetches a fresh authority and replaces the field. The callback runs only after a successful
     * fetch, and on error it is skipped after a toast.
     */
    private void refreshPublishPostAuthority(@Nullable final Runnable publishAuthorityCallback) {
        RepositoryProvider.providerSquareRepository()
                .checkPublishPostAuthority()
                .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                .subscribe(checkPublishPostResult -> {
                    PublishPostActivity.this.publishPostAuthority = checkPublishPostResult;
                    if (publishAuthorityCallback != null) publishAuthorityCallback.run();
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Keeps the authority's isVip and the VIP badge in step. The badge shows only for non-VIP
     * users.
     */
    private void changeIsVip(boolean isVip) {
        this.publishPostAuthority.isVip = isVip ? 1 : 0;
        ivNeedVip.setVisibility(isVip ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen schedules the keyboard to show about 50 ms later.
        runDelayed(() -> KeyboardUtils.show(PublishPostActivity.this), 50);

        // Each handler reports whether it owns this request. The first one that does ends the
        // method, so at most one result path runs per call.
        if (ImageOperateHelper.handleChooseOnResultByNew(requestCode, resultCode, data, files -> {
            // Newly chosen files are appended after the images already attached, and the combined
            // list then replaces the grid contents.
            List<ImageInfo> imageInfos = new ArrayList<>();
            for (int i = 0; i < adapterAttachment.getContents().size(); i++) {
                if (adapterAttachment.getContents().get(i) instanceof ImageInfo) {
                    imageInfos.add((ImageInfo) adapterAttachment.getContents().get(i));
                }
            }
            for (File file : files) {
                imageInfos.add(new ImageInfo(file));
            }
            changeAttachmentByImages(imageInfos);
        })) {
            return;
        }
        if (ImagePreviewActivity.handleOnResult(requestCode, resultCode, data, uris -> {
            // The preview result is taken as the new full image list. URIs with an empty path are
            // skipped, and an empty list clears the attachment.
            List<ImageInfo> imageInfos = new ArrayList<>();
            for (Uri uri : uris) {
                if (!TextUtils.isEmpty(uri.getPath())) {
                    File imageFile = new File(uri.getPath());
                    imageInfos.add(new ImageInfo(imageFile));
                }
            }
            changeAttachmentByImages(imageInfos);
        })) {
            return;
        }
        if (ChoosePostVideoActivity.handleChooseOnResult(requestCode, resultCode, data, info -> {
            // The analytics event differs for a returned video and for none. Either way
            // changeAttachmentByVideo applies it, and null clears the attachment.
            if (info != null) {
                AnalyticsUtil.trackEvent("gc347");
            } else {
                AnalyticsUtil.trackEvent("gc348");
            }
            changeAttachmentByVideo(info);
        })) {
            return;
        }
        if (ChooseTopicActivity.handleChooseOnResult(requestCode, resultCode, data, topicInfo -> {
            AnalyticsUtil.trackEvent("gc353", "topic", topicInfo.title);
            // Choosing a topic counts as unsaved input for onBackPressed, and the topic becomes
            // the owner the post is published to.
            hasChooseTopic = true;
            PublishPostActivity.this.ownerId = topicInfo.id;
            PublishPostActivity.this.ownerName = topicInfo.title;
            tvTopic.setText("# " + topicInfo.title);
        })) {
            return;
        }
        if (ChooseSerialsActivity.handleOnResult(requestCode, resultCode, data, art -> {
            // The selected entry's obj_ fields are copied into a WorkInfo for the grid. A null
            // entry clears the attachment.
            if (art != null) {
                WorkInfo workInfo = new WorkInfo();
                workInfo.type = art.obj_type;
                workInfo.id = art.obj_id;
                workInfo.image = art.obj_img;
                workInfo.title = art.obj_title;
                workInfo.authorName = art.obj_owner;
                workInfo.isPurchase = art.isPurchase;
                changeAttachmentByWork(workInfo);
            } else {
                changeAttachmentByWork(null);
            }
        })) {
            return;
        }
        // After the Q&A page reports success, the fresh authority decides whether video selection
        // reopens on its own. Only the Q&A status is checked here.
        if (requestCode == REQUEST_CODE_COMMUNITY_QA && resultCode == RESULT_OK) {
            refreshPublishPostAuthority(() -> {
                // 刷新完成后，重新跳转选择视频页面
                if (publishPostAuthority.communityQAStatus == 1) {
                    ChoosePostVideoActivity.open(getContextProxy(),
                            publishPostAuthority.uploadVideoMinTime,
                            publishPostAuthority.uploadVideoMaxTime,
                            publishPostAuthority.uploadVideoMaxFileSize);
                }
            });
        }
    }

    /**
     * Allows one attachment kind at a time. A non-null type disables all three pickers and
     * re-enables only the matching one, so more photos can still be added. Null re-enables all of
     * them and empties the adapter's contents and footers.
     */
    public void setAttachmentType(@Nullable AttachmentType attachmentType) {
        this.attachmentType = attachmentType;

        if (attachmentType != null) {
            ivChoosePhoto.setEnabled(false);
            ivChooseVideo.setEnabled(false);
            ivChooseWork.setEnabled(false);
            switch (attachmentType) {
                case Photo:
                    ivChoosePhoto.setEnabled(true);
                    break;
                case Video:
                    ivChooseVideo.setEnabled(true);
                    break;
                case Work:
                    ivChooseWork.setEnabled(true);
                    break;
            }
        } else {
            ivChoosePhoto.setEnabled(true);
            ivChooseVideo.setEnabled(true);
            ivChooseWork.setEnabled(true);

            adapterAttachment.getContents().clear();
            adapterAttachment.getFooters().clear();
            adapterAttachment.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the grid with the given images. An empty or null list resets the attachment.
     */
    private void changeAttachmentByImages(@Nullable List<ImageInfo> images) {
        if (CollectionUtils.isEmpty(images)) {
            setAttachmentType(null);
            return;
        }

        setAttachmentType(AttachmentType.Photo);
        adapterAttachment.getFooters().clear();
        adapterAttachment.getContents().clear();
        if (!CollectionUtils.isEmpty(images)) {
            adapterAttachment.getContents().addAll(images);
            // The add tile follows the images only while there is room. Eight images get the tile,
            // nine do not.
            if (adapterAttachment.getContents().size() < IMAGE_MAX_SIZE) {
                adapterAttachment.getFooters().add(new AddImageBean());
            }
        }
        adapterAttachment.notifyDataSetChanged();
        rvAttachment.requestFocus();
    }

    /**
     * A single video replaces whatever was attached. Null resets the attachment.
     */
    private void changeAttachmentByVideo(@Nullable LocalVideoInfo videoInfo) {
        if (videoInfo == null) {
            setAttachmentType(null);
            return;
        }

        setAttachmentType(AttachmentType.Video);
        adapterAttachment.getFooters().clear();
        adapterAttachment.getContents().clear();
        adapterAttachment.getContents().add(videoInfo);
        adapterAttachment.notifyDataSetChanged();
        rvAttachment.requestFocus();
    }

    /**
     * A single work entry replaces whatever was attached. Null resets the attachment.
     */
    private void changeAttachmentByWork(@Nullable WorkInfo workInfo) {
        if (workInfo == null) {
            setAttachmentType(null);
            return;
        }

        setAttachmentType(AttachmentType.Work);
        adapterAttachment.getFooters().clear();
        adapterAttachment.getContents().clear();
        adapterAttachment.getContents().add(workInfo);
        adapterAttachment.notifyDataSetChanged();
        rvAttachment.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipResultEvent(VipPrice price) {
        if (price != null) {
            LoginApi.getUserProfile().compose(bindLoadingAndLife(null, true)).subscribe(new Consumer<UserProfile>() {
                @Override
                public void accept(UserProfile userProfile) throws Exception {
                    changeIsVip(userProfile.isVip == 1);
                }
            });
        }
    }

    @Override
    public void gotoChooseTopic() {
        ChooseTopicActivity.open(getContextProxy());
    }

    @Override
    public void showLoading() {
        showLoadingDialog(null, false, false);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        AnalyticsUtil.trackEvent("gc354");
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && attachmentType == null && !hasChooseTopic) {
            super.onBackPressed();
        } else {
            new CommandDialog.Builder(this).setMessage(R.string.publish_post_exit_label)
                    .setNegativeButton(R.string.publish_post_exit_finish, (dialog, which) -> {
                        AnalyticsUtil.trackEvent("gc355");
                        dialog.dismiss();
                        finish();
                    })
                    .setPositiveButton(R.string.publish_post_exit_confirm, (dialog, which) -> {
                        AnalyticsUtil.trackEvent("gc356");
                        dialog.dismiss();
                    })
                    .create().show();
        }
    }

    private void publish() {
        // TYPE_IMG is the default, so a post with no attachment, or with a work of an unmatched
        // type, is sent as an image post with no images.
        @PostType int type = TYPE_IMG;
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        List<File> images = null;
        JsonElement objects = null;
        LocalVideoInfo localVideoInfo = null;
        // For photos, only ImageInfo items are collected, so footer tiles never reach the upload
        // list. In the other cases images stays null.
        if (attachmentType == AttachmentType.Photo) {
            type = TYPE_IMG;
            images = new ArrayList<>();
            for (int i = 0; i < adapterAttachment.getContents().size(); i++) {
                Object item = adapterAttachment.getContents().get(i);
                if (item instanceof ImageInfo) {
                    images.add(((ImageInfo) item).imageFile);
                }
            }
        } else if (attachmentType == AttachmentType.Video) {
            type = TYPE_VIDEO;
            // Only the first content item is used, and it is sent only if it is a LocalVideoInfo.
            if (!adapterAttachment.getContents().isEmpty()) {
                Object item = adapterAttachment.getContents().get(0);
                localVideoInfo = item instanceof LocalVideoInfo ? (LocalVideoInfo) item : null;
            }
        } else if (attachmentType == AttachmentType.Work) {
            if (!adapterAttachment.getContents().isEmpty()) {
                Object item = adapterAttachment.getContents().get(0);
                if (item instanceof WorkInfo) {
                    // Only comic, play and movie works set a work post type, and only they send
                    // the item serialized to JSON as objects.
                    int workType = ((WorkInfo) item).type;
                    if (workType == TYPE_COMIC_SERIALIZE) {
                        type = TYPE_COMIC_SERIALIZE;
                        objects = JsonUtils.toJsonElement(item);
                    } else if (workType == TYPE_PLAY_SERIALIZE) {
                        type = TYPE_PLAY_SERIALIZE;
                        objects = JsonUtils.toJsonElement(item);
                    } else if (workType == TYPE_MOVIE_SERIALIZE) {
                        type = TYPE_MOVIE_SERIALIZE;
                        objects = JsonUtils.toJsonElement(item);
                    }
                }
            }
        }
        // Validation and upload happen in the presenter. It calls finishPublish when the post
        // succeeds.
        getPresenter().publish(ownerType, ownerId, type, title, content, objects, images, localVideoInfo);
    }

    @Override
    public void finishPublish() {
        String analyticsId = null;
        if (getIntent() != null) {
            // The analytics id comes from the launch intent, and none is tracked when it is absent
            // or empty.
            analyticsId = getIntent().getStringExtra(EXTRA_ANALYTICS_ID);
        }
        if (!TextUtils.isEmpty(analyticsId)) {
            // For this id, the topic title is attached when a topic was chosen. Otherwise the
            // plain event is sent.
            if (TextUtils.equals(analyticsId, "gc357") && !TextUtils.isEmpty(ownerName)) {
                AnalyticsUtil.trackEvent(analyticsId, "topic", ownerName);
            } else {
                AnalyticsUtil.trackEvent(analyticsId);
            }
        }
        // RESULT_OK is what makes handleOnResult invoke the caller's callback.
        setResult(RESULT_OK);
        finish();
        // Only the comic club owner type opens the normal region page. Every other value,
        // including -1, opens the official page with the current ownerId.
        if (ownerType == OWNER_TYPE_COMIC_CLUB) {
            RegionDetailNormalActivity.openForPublish(getContextProxy(), ownerId);
        } else {
            RegionDetailOfficialActivity.openForPublish(getContextProxy(), ownerId);
        }
    }

    @Override
    public String getPageName() {
        // Returns the name passed through open, or null when none was given.
        return getIntent().getStringExtra(EXTRA_PAGE_NAME);
    }

    /**
     * The ordinal of each constant is what onSaveInstanceState stores, so the order of the
     * constants is part of the saved state.
     */
    public enum AttachmentType {
        Photo,
        Video,
        Work;

        @Nullable
        static public AttachmentType parser(int index) {
            // Indices outside the constants give null. For example, -1 (nothing saved) and 3 both
            // return null.
            if (index >= 0 && index < AttachmentType.values().length) {
                return AttachmentType.values()[index];
            } else {
                return null;
            }
        }
    }

}
