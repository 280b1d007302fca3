/*
 * Runs the screen that creates a new comic serial or edits an existing one, chosen by the
 * "extra_type" extra set by the static launchers. onCreate wires the views, then initData fills
 * the form from the serial. Rx streams enable the submit button once there is a title and at least
 * one tag. Cover picks return through onActivityResult, and tags are picked in a dialog; both
 * update the working ArtSerialInfo and the form. onFinishClick sends the form to the comic
 * repository and returns the serial id to the caller, which can read it with handleChooseOnResult.
 */
package com.evneren.gugu.modules.serials;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.InputLimitUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.movie.create.SelectTagDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.drama.widget.NestedEditText;
import com.evneren.gugu.modules.drama.widget.TagLayout;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CreateComicSerialActivity extends BaseActivity {
    public static final String KEY_EDIT = "key_edit";
    /**
     * Minimum number of tags the selection dialog requires; it is passed to
     * SelectTagDialog.minSelected.
     */
    public static final int TAG_MIN_NUM = 1;
    // 创建连载漫画
    private static final int STATE_CREATE_SERIALIZE = 0;
    // 编辑连载漫画
    private static final int STATE_EDIT_SERIALIZE = 1;

    private TextView btnNext;
    private ImageActionTitleBar titleBarView;
    private View rlAddCover;
    private SimpleDraweeView sdvCover;
    private EditText etWorkTitle;
    private LinearLayout llTag;
    private TextView tvTagsHint;
    private TagLayout tagLayout;
    private LinearLayout llIntro;
    private NestedEditText etIntro;
    private View ivEdit;
    private NestedScrollView scrollView;
    private Observable<CharSequence> titleObservable;
    private Observable<CharSequence> descObservable;
    /**
     * Working serial: it is filled from the intent or newly built in initData, gets the chosen
     * cover URL, and has the form values written into it by onFinishClick before the repository
     * call.
     */
    private ArtSerialInfo comicSerial;
    /**
     * Tags currently shown. The list object is never replaced, only cleared and refilled, because
     * the TagLayout adapter reads it live.
     */
    private List<Tag> tagList = new ArrayList<>();
    /**
     * Either STATE_CREATE_SERIALIZE or STATE_EDIT_SERIALIZE. It picks the titles, the repository
     * call and the unsaved-change rule.
     */
    private int state;
    private CommandDialog commandDialog;
    /**
     * Title, intro and tags as loaded in edit mode. isShouldSave compares the form against them;
     * in create mode they keep their empty starting values.
     */
    private String oldTitle = "";
    private String oldIntro = "";
    private List<Tag> oldTags = new ArrayList<>();
    private boolean isAutoCreate;
    /**
     * Set only when a cover comes back through onActivityResult; onBackPressed then asks before
     * leaving even if nothing else changed.
     */
    private boolean isCoverChanged = false;
    private PublishSubject<Boolean> coverSubject = PublishSubject.create();
    /**
     * Emits whether tagList is non-empty on each changeTabLayout call; it is combined with the
     * title to enable btnNext.
     */
    private PublishSubject<Boolean> tagSubject = PublishSubject.create();
    private AnalyticsProcessor analyticsProcessor;

    /**
     * Create mode with no analytics processor and auto-create on, reached through the
     * three-argument overload.
     */
    public static void createComicSerial(ContextProxy contextProxy) {
        createComicSerial(contextProxy, (Class<? extends AnalyticsProcessor>) null);
    }

    /**
     * Create mode with no analytics processor and the given auto-create flag.
     */
    public static void createComicSerial(ContextProxy contextProxy, boolean isAutoCreate) {
        createComicSerial(contextProxy, null, isAutoCreate);
    }

    public static void createComicSerial(ContextProxy contextProxy, @Nullable Class<? extends AnalyticsProcessor> analyticsProcessorCls) {
        createComicSerial(contextProxy, analyticsProcessorCls, true);
    }

    /**
     * All create launchers end here. The extras set the create state and the auto-create flag, and
     * the processor class is attached for initData to read back. Request code 1025 is the one
     * handleChooseOnResult accepts.
     */
    public static void createComicSerial(ContextProxy contextProxy, @Nullable Class<? extends AnalyticsProcessor> analyticsProcessorCls, boolean isAutoCreate) {
        Intent intent = new Intent(contextProxy.getContext(), CreateComicSerialActivity.class);
        intent.putExtra("extra_type", STATE_CREATE_SERIALIZE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_boolean", isAutoCreate);
        AnalyticsUtil.setAnalyticsProcessorToIntent(intent, analyticsProcessorCls);
        contextProxy.startActivityForResult(intent, 1025);
    }

    /**
     * Edit mode passes the serial itself. No auto-create flag or analytics processor is attached,
     * so isAutoCreate falls back to true, but it only matters in create mode.
     */
    public static void editComicSerials(ContextProxy contextProxy, ArtSerialInfo serial) {
        Intent intent = new Intent(contextProxy.getContext(), CreateComicSerialActivity.class);
        intent.putExtra("extra_type", STATE_EDIT_SERIALIZE);
        intent.putExtra("extra_data", serial);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contextProxy.startActivityForResult(intent, 1025);
    }

    /**
     * Returns false and leaves the callback uncalled for a null callback, any request code other
     * than 1025, a result other than RESULT_OK, or null data. Otherwise it hands the
     * "extra_serial_id" that onFinishClick stored to the callback and returns true.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<String> onResultCallback) {
        if (onResultCallback == null) {
            return false;
        }
        if (requestCode != 1025 || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        if (data != null) {
            onResultCallback.onResult(data.getStringExtra("extra_serial_id"));
        }
        return true;
    }

    /**
     * Result callback for the edit flow: told that the serial was saved.
     */
    public static abstract class OnResult implements OnResultCallback<String> {
        public abstract void onComplete(boolean updateSerial);

        @Override
        public void onResult(String serialId) {
            // The id is dropped here; edit callers only learn that the save succeeded.
            onComplete(true);
        }
    }

    /**
     * Result callback for the create flow: gets the id of the saved serial.
     */
    public static abstract class ResultListener implements OnResultCallback<String> {
        public abstract void onCreateResult(String id);

        @Override
        public void onResult(String serialId) {
            onCreateResult(serialId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData needs the views that initView finds. The combined stream
        // only sees tag emissions made after it subscribes, because a PublishSubject does not
        // replay earlier values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_comic_serial);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        initView();
        initData();
        isAutoCreate = getIntent().getBooleanExtra("extra_boolean", true);
        titleObservable = RxTextView.textChanges(etWorkTitle);
        descObservable = RxTextView.textChanges(etIntro);
        // The button is enabled only when the latest title is non-empty and the latest tag
        // emission is true. For example, typing a title while no tag has been emitted yet leaves
        // it unchanged.
        Observable.combineLatest(titleObservable, tagSubject, (title, hasTag) -> !TextUtils.isEmpty(title) && hasTag)
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> btnNext.setEnabled(aBoolean));
        // throttleFirst drops taps within one second of an accepted one, so a double tap cannot
        // send two create or edit requests.
        RxView.clicks(btnNext).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> onFinishClick());
    }

    private void initView() {
        btnNext = findViewById(R.id.btn_next);
        titleBarView = findViewById(R.id.title_bar);
        rlAddCover = findViewById(R.id.rl_add);
        sdvCover = findViewById(R.id.sdv_cover);
        etWorkTitle = findViewById(R.id.et_title);
        llTag = findViewById(R.id.ll_tag);
        tvTagsHint = findViewById(R.id.tv_tags_hint);
        tagLayout = findViewById(R.id.taglayout_tags);
        llIntro = findViewById(R.id.ll_intro);
        etIntro = findViewById(R.id.et_intro);
        ivEdit = findViewById(R.id.iv_cover_edit);
        scrollView = findViewById(R.id.scroll_view);
        // Must run after scrollView is found, since the layout listener is attached to it.
        controlKeyboardLayout();
        // init listener
        titleBarView.setOnBackClickListener(view -> onBackPressed());
        etWorkTitle.setHint("作品标题");
        // Caps the title at 12 characters and shows the limit toast when input goes past it.
        InputLimitUtil.limit(etWorkTitle, 12, () -> ToastUtils.show(getResources().getString(R.string.serials_add_title_limit, 12)));
        // The add area, the cover image and the edit icon all open the same cover picker with
        // request code 1, passing the current title text. onActivityResult receives the result.
        RxView.clicks(rlAddCover).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(o -> CoverHomeActivity.openForResult(new ContextProxy(this), 1, etWorkTitle.getText().toString()));
        RxView.clicks(sdvCover).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(o -> CoverHomeActivity.openForResult(new ContextProxy(this), 1, etWorkTitle.getText().toString()));
        RxView.clicks(tagLayout).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle
                ()).subscribe(o -> onTagClick());
        RxView.clicks(ivEdit).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> CoverHomeActivity.openForResult(new ContextProxy(this),  1, etWorkTitle.getText().toString()));
    }

    private void onTagClick() {
        // The dialog starts with the current tags selected. Its listener refills tagList in place,
        // then changeTabLayout redraws the tags and re-evaluates the button.
        new SelectTagDialog(this).minSelected(TAG_MIN_NUM).listener(tags -> {
            tagList.clear();
            tagList.addAll(tags);
            changeTabLayout();
        }).selected(tagList).show();
    }

    private void initData() {
        // A missing extra defaults to create mode.
        state = getIntent().getIntExtra("extra_type", STATE_CREATE_SERIALIZE);
        analyticsProcessor = (AnalyticsProcessor) AnalyticsUtil.getAnalyticsProcessor(getIntent());
        if (state == STATE_CREATE_SERIALIZE) {
            comicSerial = new ArtSerialInfo();
            titleBarView.setTitle("新建连载");
            btnNext.setText("开始创作");
        } else if (state == STATE_EDIT_SERIALIZE) {
            // If this extra is missing the serial is null, and the check below shows an error and
            // finishes.
            comicSerial = (ArtSerialInfo) getIntent().getSerializableExtra("extra_data");
            // oldTags shares the serial's list, or is empty when it has none. tagList gets a copy
            // of the elements, so dialog edits don't touch this snapshot.
            oldTags = comicSerial.tags != null ? comicSerial.tags : new ArrayList<>();
            oldTitle = comicSerial.groupTitle;
            oldIntro = comicSerial.groupDesc;
            titleBarView.setTitle("编辑连载");
            btnNext.setText("保存");
        }
        // Loading goes through an Observable so the form is filled on the main thread. Tags are
        // copied only when the serial has some, and the cover, title and intro are pushed into the
        // views. Cursors are moved to the end of each text.
        if (comicSerial == null) {
            ToastUtils.show(R.string.gugu_data_init_error);
            finish();
        } else {
            Observable.just(comicSerial).compose(bindLoadingAndLife(null, true)).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (serial -> {
                        if (serial.tags != null && serial.tags.size() > 0) {
                            tagList.clear();
                            tagList.addAll(serial.tags);
                        }
                        setCover(serial.groupCoverUrl);
                        etWorkTitle.setText(serial.groupTitle);
                        etWorkTitle.setSelection(etWorkTitle.length());
                        changeTabLayout();
                        llTag.setVisibility(View.VISIBLE);
                        llIntro.setVisibility(View.VISIBLE);
                        tvTagsHint.setText("为作品贴上标签吧");
                        tagLayout.setGravity(Gravity.END);
                        etIntro.setText(serial.groupDesc);
                        etIntro.setSelection(etIntro.length());
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    /**
     * The adapter is created once and reads tagList by position, so later calls only need
     * notifyDataSetChanged. The hint shows only for an empty list, and the emission updates the
     * button's enabled state.
     */
    public void changeTabLayout() {
        if (tagLayout.getAdapter() == null) {
            tagLayout.setAdapter(new TagLayout.TagAdapter() {
                @Override
                public int count() {
                    return tagList.size();
                }

                @Override
                public String getText(int position) {
                    return tagList.get(position).name;
                }
            });
        } else {
            tagLayout.getAdapter().notifyDataSetChanged();
        }
        tvTagsHint.setVisibility(tagList.isEmpty() ? View.VISIBLE : View.GONE);
        tagSubject.onNext(!tagList.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the cover picker reports a URL, it is marked as changed, reported to the analytics
        // processor if there is one, stored on the serial and shown.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, url -> {
            isCoverChanged = true;
            if (analyticsProcessor != null) {
                analyticsProcessor.onSaveCoverImageSuccess();
            }
            if (comicSerial != null) comicSerial.groupCoverUrl = url;
            setCover(url);
        });
    }

    /**
     * An empty or null URL brings back the "add cover" area and hides the image and its edit icon.
     * Any other URL is turned into a Qiniu image address, sized with the two numbers passed here,
     * and shown.
     */
    private void setCover(String url) {
        if (TextUtils.isEmpty(url)) {
            coverSubject.onNext(false);
            sdvCover.setVisibility(View.GONE);
            rlAddCover.setVisibility(View.VISIBLE);
            ivEdit.setVisibility(View.GONE);
        } else {
            coverSubject.onNext(true);
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(QiniuUtil.getQiniuPathFromUrl(url), 179, 121));
            sdvCover.setVisibility(View.VISIBLE);
            rlAddCover.setVisibility(View.GONE);
            ivEdit.setVisibility(View.VISIBLE);
        }
    }

    private void onFinishClick() {
        //判断标题，tag
        if (TextUtils.isEmpty(etWorkTitle.getText().toString())) {
            ToastUtils.show(R.string.fragment_create_movie_toast_title);
            return;
        }
        if (tagList.isEmpty()) {
            ToastUtils.show(R.string.fragment_create_movie_toast_tag);
            return;
        }
        //调用创建或编辑接口
        if (comicSerial != null) {
            // doOnNext writes the form into the serial; after that, serial.tags is the same list
            // object as tagList. Tag ids are joined with a trailing comma: ids "3" and "7" give
            // "3,7,". flatMap creates or edits depending on state. map stores the returned id as
            // groupId, and the work runs on the io scheduler.
            Observable.just(comicSerial).doOnNext(serial -> {
                serial.groupTitle = etWorkTitle.getText().toString();
                serial.tags = tagList;
                serial.groupDesc = etIntro.getText().toString();
            }).flatMap(serial -> {
                //拼拼tag
                StringBuilder tags = new StringBuilder();
                for (Tag tag : serial.tags) {
                    tags.append(tag.id).append(',');
                }
                if (state == STATE_CREATE_SERIALIZE) {
                    return RepositoryProvider.getComicRepository().createComicSerial(serial.groupTitle, serial.groupCoverUrl, serial.groupDesc, tags.toString());
                }
                return RepositoryProvider.getComicRepository().editComicSerial(serial.groupId, serial.groupTitle, serial.groupCoverUrl, serial.groupDesc, tags.toString());
            }).map(id -> {
                comicSerial.groupId = id;
                return comicSerial;
            }).subscribeOn(Schedulers.io()).compose(bindLoadingAndLife(null, false)).subscribe(serial -> {
                // Only a new serial with auto-create on opens the comic creation flow. The
                // isPurchase value is passed as a boolean, true when it equals 1.
                if (state == STATE_CREATE_SERIALIZE && isAutoCreate) {
                    CreationPresenter.createComicForSerialAutoOpenSerialize(getContextProxy(), serial.groupId, serial.groupTitle, serial.isPurchase == 1);
                }
                Intent data = new Intent();
                data.putExtra("extra_serial_id", serial.groupId);
                setResult(Activity.RESULT_OK, data);
                if (analyticsProcessor != null) {
                    analyticsProcessor.onSaveCoverSuccess();
                }
                finish();
            }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
        } else {
            ToastUtils.show(R.string.gugu_data_init_error);
        }
    }

    /**
     * A single dialog instance is reused; its command and listener are replaced on each call.
     */
    public void showCommandDialog(ConfirmCommand confirmCommand, OnCommandListener onCommandListener) {
        if (commandDialog == null) {
            commandDialog = new CommandDialog(this);
        }
        commandDialog.setOnCommandListener(onCommandListener);
        commandDialog.setCommand(confirmCommand);
        commandDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Asks only when the cover changed or the form differs from its starting point. Accept
        // runs the same save as the button, so a failed validation leaves the user on the screen;
        // reject closes without saving.
        if (isCoverChanged || isShouldSave()) {
            ConfirmCommand confirmCommand = new ConfirmCommand();
            confirmCommand.msg = ResourcesUtils.getString(R.string.movie_is_quit_after_save);
            confirmCommand.accept = ResourcesUtils.getString(R.string.movie_is_quit_after_save_sure);
            confirmCommand.reject = ResourcesUtils.getString(R.string.movie_is_quit_after_save_quit);
            showCommandDialog(confirmCommand, new OnCommandListener() {
                @Override
                public void onRejectConfirmCommand(ConfirmCommand confirmCommand) {
                    finish();
                }

                @Override
                public void onAcceptConfirmCommand(ConfirmCommand confirmCommand) {
                    onFinishClick();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * In create mode any title, tag or cover counts as a change. In edit mode tags are compared by
     * id in order: old [a, c] against current [a, b] differs at index 1, so it returns true. The
     * same tags in a new order also count as a change. After that, the title and intro are
     * compared.
     */
    private boolean isShouldSave() {
        if (state == STATE_CREATE_SERIALIZE) {
            return (!TextUtils.isEmpty(etWorkTitle.getText().toString())) || (!tagList.isEmpty()) || (!TextUtils.isEmpty(comicSerial.groupCoverUrl));
        }
        if (state == STATE_EDIT_SERIALIZE) {
            if (oldTags.size() != tagList.size()) {
                return true;
            }
            for (int i = 0; i < tagList.size(); i++) {
                if (!StringUtil.isEqual(tagList.get(i).id, oldTags.get(i).id)) {
                    return true;
                }
            }
            return (!StringUtil.isEqual(oldTitle, etWorkTitle.getText().toString())) || (!StringUtil.isEqual(oldIntro, etIntro.getText().toString()));
        }
        return false;
    }

    private void controlKeyboardLayout() {
        // Runs on every global layout. It measures how much of the root view lies below the
        // visible window frame, and more than 100 pixels is treated as the keyboard being open.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //获取scrollview在窗口的可见区域
            Rect r = new Rect();
            scrollView.getWindowVisibleDisplayFrame(r);
            //获取scrollview在窗口不可见区域的高度
            int rootInvisibleHeight = scrollView.getRootView().getHeight() - r.bottom;
            if(rootInvisibleHeight > 100){
                int[] location = new int[2];
                //获取当前焦点view的位置y坐标
                View currentFocus = this.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.getLocationInWindow(location);
                    //滚动到当前焦点view的底部
                    int i = (location[1] + currentFocus.getHeight()) - r.bottom;
                    // 窗口可见区域的底部 < 当前焦点view的底部，则说明当前焦点处于移动不可见区域显示。则重新滚动当前可视区
                    if (r.bottom < location[1] + currentFocus.getHeight()) {
                        scrollView.scrollBy(0, i);
                    }
                }
            }else{
                //键盘收起，滚回顶部
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Callbacks for the caller: onSaveCoverImageSuccess runs after a cover is picked, and
     * onSaveCoverSuccess after the serial is saved. initData reads it from the intent through
     * AnalyticsUtil.
     */
    public abstract static class AnalyticsProcessor extends AnalyticsUtil.AnalyticsProcessor {
        public abstract void onSaveCoverSuccess();

        public abstract void onSaveCoverImageSuccess();
    }
}
