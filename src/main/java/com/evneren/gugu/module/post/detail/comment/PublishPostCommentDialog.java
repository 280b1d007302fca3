/*
 * Shows a full-screen, bottom-anchored dialog for writing a comment on one post, with either up to
 * nine photos or a single video attached. The constructor wires the views and then loads the
 * user's publish authority. The photo and video buttons do nothing until that authority arrives.
 * Chooser, preview and web results reach the dialog only when the host activity forwards
 * onActivityResult. They all pass through setAttachmentType, which decides which attachment area
 * is visible and which buttons are enabled. publish() sends the trimmed text with the current
 * attachment, then on success clears the dialog, dismisses it and calls the listener.
 */
package com.evneren.gugu.module.post.detail.comment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.component.photo.ImagePreviewActivity;
import com.evneren.gugu.component.photo.ImageSelectorConfig;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.publish.ImageInfo;
import com.evneren.gugu.module.post.publish.PostImageChooseFilter;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.module.post.publish.choose.video.ChoosePostVideoActivity;
import com.evneren.gugu.module.post.publish.dialog.CommunityQADialog;
import com.evneren.gugu.module.post.publish.dialog.PublishVideoLimitDialog;
import com.evneren.gugu.module.post.publish.dialog.UserLevelTooLowDialog;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublishPostCommentDialog extends BaseDialog {
    /**
     * Request code for the community Q&A web page; onActivityResult matches it to reload the
     * authority and continue to the video chooser.
     */
    private static final int REQUEST_CODE_COMMUNITY_QA = 47041;

    /**
     * Caps the photo count; the chooser is offered only the free slots, so with 3 photos already
     * attached it may return at most 6.
     */
    private final static int IMAGE_MAX_SIZE = 9;

    private String postId;
    private OnSubmitClickListener mOnSubmitClickListener;

    /**
     * Private so that instances come from Builder; requestFeature must run before setContentView,
     * because Android rejects feature requests once content has been added.
     */
    private PublishPostCommentDialog(FragmentActivity activity, String postId, OnSubmitClickListener onSubmitClickListener) {
        super(activity);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_publish_post_comment);

        this.postId = postId;
        this.mOnSubmitClickListener = onSubmitClickListener;

        if (window != null) {
            // Zero decor padding with MATCH_PARENT in both directions lets the layout cover the
            // whole screen, so click_mask below can catch taps outside the input area.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        findViewById(R.id.click_mask).setOnClickListener(v -> dismiss());

        layoutVideo = (ViewGroup) findViewById(R.id.layout_video);
        sdvVideoCover = (SimpleDraweeView) findViewById(R.id.sdv_video_cover);
        ivVideoDelete = (ImageView) findViewById(R.id.iv_video_delete);
        // Removing the video resets to no attachment, which also re-enables the photo buttons.
        ivVideoDelete.setOnClickListener(v -> setAttachmentType(null));

        rvImages = (RecyclerView) findViewById(R.id.rv_images);
        adapterImages = MultipleTypeRecyclerAdapter.create(activity)
                .register(new ImageAdapterItem(position -> {
                    // When the last photo is removed the state falls back to no attachment, so the
                    // video button becomes usable again.
                    adapterImages.getContents().remove(position);
                    if (adapterImages.getContents().isEmpty()) {
                        setAttachmentType(null);
                    }
                    adapterImages.notifyDataSetChanged();
                }).itemClick((model, position) -> {
                    // Preview gets file Uris of every ImageInfo row in adapter order, opened at
                    // the tapped position; its edited list returns through
                    // ImagePreviewActivity.handleOnResult.
                    ArrayList<Uri> paths = new ArrayList<>();
                    for (int i = 0; i < adapterImages.getContents().size(); i++) {
                        Object content = adapterImages.getContents().get(i);
                        if (content instanceof ImageInfo) {
                            paths.add(Uri.fromFile(((ImageInfo) content).imageFile));
                        }
                    }
                    ImagePreviewActivity.openDelete(new ContextProxy(activity), paths, position);
                }));
        rvImages.setAdapter(adapterImages);

        layoutBottomBtns = (ViewGroup) findViewById(R.id.layout_bottom_btns);
        ivChoosePhotoByLeft = (ImageView) findViewById(R.id.iv_choose_photo_by_left);
        ivChoosePhoto = (ImageView) findViewById(R.id.iv_choose_photo);
        ivChooseVideo = (ImageView) findViewById(R.id.iv_choose_video);

        editText = (EditText) findViewById(R.id.input_field);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This collapses every blank line. "a\n\nb" splits into "a" and "b" and becomes
                // "a\nb", ending with a newline only when the text did. setText fires this watcher
                // again, so the rebuilt text must no longer contain "\n\n" for the loop to stop.
                if (s.toString().contains("\n\n")) {
                    String[] str = s.toString().split("\n\n");
                    StringBuilder builder = new StringBuilder();
                    for (String aStr : str) {
                        builder.append(aStr);
                        builder.append("\n");
                    }
                    if (builder.length() > 0 && !s.toString().endsWith("\n\n")) builder.setLength(builder.length() - 1);
                    // A text of exactly "\n\n" splits into no pieces, because split drops trailing
                    // empty strings; if TPUtil.isStrEmpty then reports the rebuilt text empty, a
                    // single newline is set instead.
                    String resultStr = !TPUtil.isStrEmpty(builder.toString()) ? builder.toString() : "\n";
                    editText.setText(resultStr);
                    // start refers to the text before collapsing, which may now be shorter, and
                    // setSelection past the end would throw, so the caret is clamped to the end.
                    if (start > editText.length()) {
                        editText.setSelection(editText.length());
                    } else {
                        editText.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour only signals input; publish() still rejects text that is blank after
                // trimming.
                if (s.length() > 0) {
                    tvSubmit.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
                } else {
                    tvSubmit.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                }
            }
        });
        // Only forwards the click, so the left button shares the null-authority guard and the slot
        // count below.
        ivChoosePhotoByLeft.setOnClickListener(v -> ivChoosePhoto.performClick());
        ivChoosePhoto.setOnClickListener(v -> {
            // Taps are ignored until refreshPublishAuthority has stored a result.
            if (publishAuthority == null) {
                return;
            }

            AnalyticsUtil.trackEvent("gc321");// 添加图片

            int chooseCount = IMAGE_MAX_SIZE - adapterImages.getContents().size();
            if (chooseCount > 0) {
                ImageSelectorConfig config = new ImageSelectorConfig(chooseCount);
                config.showFileTypes = Arrays.asList(FileType.JPG, FileType.PNG, FileType.GIF);
                config.chooseFilter = PostImageChooseFilter.class;
                // The authority's GIF limit is scaled by 1024 for the chooser, so a limit of 500
                // becomes 512000.
                config.maxGifFileSize = publishAuthority.uploadGifMaxFileSize * 1024;
                ImageOperateHelper.openChooseByNew(new ContextProxy(activity),
                        config);
            }
        });
        ivChooseVideo.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("gc322");// 添加视频

            // A second video is refused with a toast; setAttachmentType keeps this button enabled
            // in Video state precisely so this message can appear.
            if (attachmentType == PublishPostActivity.AttachmentType.Video) {
                ToastUtils.show(R.string.publish_post_toast_already_choose_video);
                return;
            }

            if (publishAuthority == null) {
                return;
            }

            // Passes when the phase is above the standard phase, or equal to it with a level at
            // least the standard level. With standard phase 2 and level 3: phase 3 passes, phase 2
            // level 3 passes, phase 2 level 2 fails, phase 1 fails.
            if (publishAuthority.phase >= publishAuthority.uploadVideoStandardPhase &&
                    !(publishAuthority.phase == publishAuthority.uploadVideoStandardPhase &&
                            publishAuthority.level < publishAuthority.uploadVideoStandardLevel)) {
                // Any Q&A status other than 1 sends the user to the web page first; the timestamp
                // is appended only to a non-empty URL without an existing query.
                if (publishAuthority.communityQAStatus != 1) {
                    new CommunityQADialog(activity, view1 -> {
                        String url = publishAuthority.communityQAUrl;
                        if (!TextUtils.isEmpty(url) && !url.contains("?")) {
                            url += "?timestamp=" + System.currentTimeMillis();
                        }
                        GuguWebActivity.openForResult(new ContextProxy(activity), REQUEST_CODE_COMMUNITY_QA, url);
                    }).show();
                    return;
                }
                // Out of video uploads: VIP users get a toast naming the VIP total, others get a
                // limit dialog.
                if (publishAuthority.uploadVideoRemainCount <= 0) {
                    if (publishAuthority.isVip == 1) {
                        ToastUtils.show("每天最多发布" + publishAuthority.uploadVideoTotalByVip + "次视频哦！");
                    } else {
                        new PublishVideoLimitDialog(activity, publishAuthority.uploadVideoTotalByVip).show();
                    }
                    return;
                }
                // Time and size limits go to the chooser; the picked video comes back through
                // ChoosePostVideoActivity.handleChooseOnResult.
                ChoosePostVideoActivity.open(new ContextProxy(activity),
                        publishAuthority.uploadVideoMinTime,
                        publishAuthority.uploadVideoMaxTime,
                        publishAuthority.uploadVideoMaxFileSize);
            } else {
                new UserLevelTooLowDialog(activity, publishAuthority).show();
            }
        });
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(v -> {
            // Drops taps that follow the previous one too closely, so a double tap cannot post the
            // comment twice.
            if (TPUtil.isFastClick500()) {
                return;
            }

            publish();
        });
        // Runs only after a successful load; upload status 1 shows the bottom row with photo and
        // video buttons, otherwise only the left photo button is shown.
        refreshPublishAuthority(() -> {
            if (publishAuthority != null &&
                    publishAuthority.uploadVideoStatus == 1) {
                layoutBottomBtns.setVisibility(View.VISIBLE);
                ivChoosePhotoByLeft.setVisibility(View.GONE);
            } else {
                layoutBottomBtns.setVisibility(View.GONE);
                ivChoosePhotoByLeft.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Expects the complete desired list, not just additions, because it replaces the adapter
     * contents; a null or empty list resets to no attachment.
     */
    private void changeAttachmentByImages(@Nullable List<ImageInfo> imageInfos) {
        if (CollectionUtils.isEmpty(imageInfos)) {
            setAttachmentType(null);
            return;
        }

        // Switching to Photo does not clear the adapter, so the contents are cleared and refilled
        // here.
        setAttachmentType(PublishPostActivity.AttachmentType.Photo);
        adapterImages.getContents().clear();
        if (!CollectionUtils.isEmpty(imageInfos)) {
            adapterImages.getContents().addAll(imageInfos);
        }
        adapterImages.notifyDataSetChanged();
    }

    private void changeAttachmentByVideo(@Nullable LocalVideoInfo info) {
        if (info == null) {
            setAttachmentType(null);
            return;
        }

        setAttachmentType(PublishPostActivity.AttachmentType.Video);
        // A rotation of 90 or 270 swaps the frame sides; for 1920x1080 at rotation 90 and a cover
        // width of 300 the height is 300*1920/1080 = 533, and at rotation 0 it is 168 after
        // integer division.
        sdvVideoCover.setImageURI(UriUtil.getUriForFile(info.videoFile));
        if (info.rotation % 180 != 0) {
            sdvVideoCover.getLayoutParams().height = sdvVideoCover.getLayoutParams().width * info.width / info.height;
        } else {
            sdvVideoCover.getLayoutParams().height = sdvVideoCover.getLayoutParams().width * info.height / info.width;
        }
        sdvVideoCover.requestLayout();
        // Kept for publish(), which reads it only while the type is Video, so a stale value left
        // after a reset is never sent.
        videoInfo = info;
    }

    /**
     * The only place that toggles attachment visibility and button state; non-null first hides
     * everything and disables all buttons, then re-enables just the matching kind.
     */
    private void setAttachmentType(@Nullable PublishPostActivity.AttachmentType attachmentType) {
        this.attachmentType = attachmentType;

        if (this.attachmentType != null) {
            layoutVideo.setVisibility(View.GONE);
            rvImages.setVisibility(View.GONE);

            ivChoosePhotoByLeft.setEnabled(false);
            ivChoosePhoto.setEnabled(false);
            ivChooseVideo.setEnabled(false);

            switch (this.attachmentType) {
                case Video: {
                    layoutVideo.setVisibility(View.VISIBLE);
                    ivChooseVideo.setEnabled(true);
                }
                break;
                case Photo: {
                    rvImages.setVisibility(View.VISIBLE);
                    ivChoosePhotoByLeft.setEnabled(true);
                    ivChoosePhoto.setEnabled(true);
                }
                break;
                default:
                    break;
            }
        } else {
            // Clearing to no attachment also empties the photo list, so callers need not clear it
            // themselves.
            adapterImages.getContents().clear();
            adapterImages.notifyDataSetChanged();
            layoutVideo.setVisibility(View.GONE);

            rvImages.setVisibility(View.GONE);

            ivChoosePhotoByLeft.setEnabled(true);
            ivChoosePhoto.setEnabled(true);
            ivChooseVideo.setEnabled(true);
        }
    }

    private ViewGroup layoutVideo;
    private SimpleDraweeView sdvVideoCover;
    private ImageView ivVideoDelete;
    private RecyclerView rvImages;
    private MultipleTypeRecyclerAdapter adapterImages;
    private ViewGroup layoutBottomBtns;
    private ImageView ivChoosePhotoByLeft;
    private ImageView ivChoosePhoto;
    private ImageView ivChooseVideo;
    private EditText editText;
    private TextView tvSubmit;

    /**
     * Null until the first successful load; reloaded after the Q&A page returns.
     */
    @Nullable
    private CheckPublishPostResult publishAuthority;
    @Nullable
    private PublishPostActivity.AttachmentType attachmentType;
    @Nullable
    private LocalVideoInfo videoInfo;

    /**
     * Shows a non-cancellable loading dialog while the request runs and removes it in doFinally; a
     * failure shows a toast and closes this dialog, and the callback runs only on success, on the
     * main thread.
     */
    private void refreshPublishAuthority(@Nullable Runnable callback) {
        RepositoryProvider.providerSquareRepository()
                .checkPublishPostAuthority()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(disposable -> showLoadingDialog(null, false, false))
                .doFinally(this::dismissLoadingDialog)
                .subscribe(result -> {
                    publishAuthority = result;

                    if (callback != null) {
                        callback.run();
                    }
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    dismiss();
                });
    }

    /**
     * 因为onActivityResult在dialog的生命中期以外触发，所以需要手动转发与处理
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handler is asked in turn and the first that claims the request ends the chain; new
        // picks are appended after the photos already shown, and the chooser's slot limit keeps
        // the total at nine or fewer.
        if (ImageOperateHelper.handleChooseOnResultByNew(requestCode, resultCode, data, chooseImages -> {
            List<ImageInfo> list = new ArrayList<>();
            for (int i = 0; i < adapterImages.getContents().size(); i++) {
                if (adapterImages.getContents().get(i) instanceof ImageInfo) {
                    list.add((ImageInfo) adapterImages.getContents().get(i));
                }
            }
            for (File chooseImage : chooseImages) {
                list.add(new ImageInfo(chooseImage));
            }
            changeAttachmentByImages(list);
        })) {
            return true;
        } else if (ImagePreviewActivity.handleOnResult(requestCode, resultCode, data, result -> {
            List<ImageInfo> list = new ArrayList<>();
            for (Uri uri : result) {
                if (!TextUtils.isEmpty(uri.getPath())) {
                    File imageFile = new File(uri.getPath());
                    list.add(new ImageInfo(imageFile));
                }
            }
            changeAttachmentByImages(list);
        })) {
            return true;
        } else if (requestCode == REQUEST_CODE_COMMUNITY_QA && resultCode == Activity.RESULT_OK) {
            refreshPublishAuthority(() -> {
                if (publishAuthority == null) {
                    return;
                }

                if (publishAuthority.communityQAStatus == 1) {
                    ChoosePostVideoActivity.open(new ContextProxy(getContext()),
                            publishAuthority.uploadVideoMinTime,
                            publishAuthority.uploadVideoMaxTime,
                            publishAuthority.uploadVideoMaxFileSize);
                }
            });
            return true;
        } else {
            // Last in the chain, so its return value decides whether the request was handled; a
            // null video resets the attachment.
            return ChoosePostVideoActivity.handleChooseOnResult(requestCode, resultCode, data, videoInfo -> {
                changeAttachmentByVideo(videoInfo);
            });
        }
    }

    private void publish() {
        // Whitespace-only input counts as empty and is rejected before any request is made.
        String text = editText.getText().toString().trim();

        if (text.isEmpty()) {
            ToastUtils.show(R.string.ha_edit_null);
            return;
        }

        // Both stay null when there is no attachment; only the current type's attachment is sent.
        List<File> files = null;
        LocalVideoInfo videoInfo = null;
        if (attachmentType == PublishPostActivity.AttachmentType.Photo) {
            files = new ArrayList<>();
            for (int i = 0; i < adapterImages.getContents().size(); i++) {
                Object content = adapterImages.getContents().get(i);
                if (content instanceof ImageInfo) {
                    files.add(((ImageInfo) content).imageFile);
                }
            }
        } else if (attachmentType == PublishPostActivity.AttachmentType.Video) {
            videoInfo = this.videoInfo;
        }

        RepositoryProvider.providerCommentRepository()
                .postComment(postId, text, files, videoInfo)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog(null, false, false))
                .doFinally(this::dismissLoadingDialog)
                .subscribe(comment -> {
                    AnalyticsUtil.trackEvent("gc323");// 发布评论
                    // Clears text and attachments before notifying the listener, so a reused
                    // dialog starts empty.
                    dismiss(true);
                    mOnSubmitClickListener.onSubmit(this, comment);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    @Override
    public void show() {
        super.show();
        // The 100 ms delay lets the window attach before the keyboard is requested.
        editText.postDelayed(() -> KeyboardUtils.show(editText), 100);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard while the input view is still attached.
        KeyboardUtils.hide(editText);
        super.dismiss();
    }

    /**
     * Without clearData the draft text and attachments remain in place for the next show() of the
     * same instance.
     */
    public void dismiss(boolean clearData) {
        if (clearData) {
            if (editText != null) {
                editText.setText("");
            }
            setAttachmentType(null);
        }
        dismiss();
    }

    /**
     * Collects the post id and the submit callback; create() passes them to the private
     * constructor.
     */
    public static class Builder {
        private final String postId;
        private final FragmentActivity context;
        private OnSubmitClickListener listener;

        public Builder(FragmentActivity context, String postId) {
            this.context = context;
            this.postId = postId;
        }

        public Builder setSubmitCallback(OnSubmitClickListener callback) {
            this.listener = callback;
            return this;
        }

        public PublishPostCommentDialog create() {
            return new PublishPostCommentDialog(context, postId, listener);
        }
    }

    /**
     * Called after a successful post, with the comment returned by the repository.
     */
    public interface OnSubmitClickListener {
        void onSubmit(PublishPostCommentDialog dialog, @Nullable PostComment comment);
    }
}
