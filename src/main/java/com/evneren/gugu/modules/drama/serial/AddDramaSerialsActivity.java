/*
 * Lets the user create a new serial, or edit an existing one, from a cover image, a title, a list
 * of tags and a description. Static launchers start the screen for a result. In edit mode they
 * pack the existing serial's fields into the intent, and the matching static handlers unpack the
 * result for the caller. onCreate copies those extras into shared fields and widgets, and Rx
 * listeners keep a four-step progress label current. After the title and tag checks pass, submit
 * calls the create API when no serial id was passed and the modify API otherwise; on success it
 * sets RESULT_OK and finishes.
 */
package com.evneren.gugu.modules.drama.serial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.drama.domain.DramaCategory;
import com.evneren.gugu.modules.drama.widget.SelectTagDialog;
import com.evneren.gugu.modules.drama.widget.TagLayout;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddDramaSerialsActivity extends BaseActivity {
    private static final int IMAGE_COVER_WIDTH  = 750;
    private static final int IMAGE_COVER_HEIGHT = 476;
    /**
     * Passed to SelectTagDialog as the fewest tags the user may leave selected.
     */
    private static final int TAG_MIN_NUM        = 1;
    /**
     * Request codes that handleCreateOnResult and handleEditOnResult compare against, so a caller
     * can tell the two flows apart in its own onActivityResult.
     */
    private static final int REQUEST_CREATE = 110;
    private static final int REQUEST_EDIT   = 111;
    /**
     * Carries the serial id in both directions: into the screen for edit mode, and back out in the
     * result data after a successful create.
     */
    private static final String EXTRA_ID          = "EXTRA_ID";
    private static final String EXTRA_COVER_IMAGE = "EXTRA_COVER_IMAGE";
    private static final String EXTRA_TITLE       = "EXTRA_TITLE";
    private static final String EXTRA_TAGS = "EXTRA_TAGS";
    private static final String EXTRA_DESCRIBE = "EXTRA_DESCRIBE";
    /**
     * Value of the "extra_from" extra that makes a successful create also send an analytics event.
     */
    public static final int FROM_SERIAL_MANAGER = 1;
    /**
     * Null or empty means create mode; any other value switches the title, the button text and the
     * submit path to modify.
     */
    private String       mSerialsId;
    private BackTitleBar mTitleBar;
    private TextView     mTvProgress;
    private SimpleDraweeView mSdvCover;
    private ViewGroup        mLayoutCover;
    private EditText         mEtTitle;
    private View             mTvTagsHint;
    private TagLayout        mTagLayoutTags;
    private EditText         mEtDescribe;
    private TextView         mBtnSubmit;
    /**
     * Backing list read live by the tag adapter; updateTags replaces its contents in place rather
     * than swapping the reference.
     */
    private List<DramaCategory> mTags = new ArrayList<>();
    /**
     * Null means no cover chosen. It is written by initData and setCoverImage, and it adds 25 to
     * the progress when set.
     */
    private Uri    mImageCover;
    private String mSerialsTitle;
    private String mSerialsDescribe;

    /**
     * No extras are added, so mSerialsId stays null and the screen runs in create mode.
     */
    public static void openCreateForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AddDramaSerialsActivity.class), REQUEST_CREATE);
    }

    public static void openCreateForResult(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddDramaSerialsActivity.class), REQUEST_CREATE);
    }

    /**
     * The from value is stored under "extra_from" and read back by getFrom after a successful
     * create.
     */
    public static void openCreateForResult(Fragment fragment, int from) {
        Intent intent = new Intent(fragment.getActivity(), AddDramaSerialsActivity.class);
        intent.putExtra("extra_from", from);
        fragment.startActivityForResult(intent, REQUEST_CREATE);
    }

    /**
     * serialInfo must be non-null. Its groupId becomes EXTRA_ID, and a non-empty id puts the
     * screen in modify mode. Tags are converted to DramaCategory so they can travel as a
     * parcelable list.
     */
    public static void openEditForResult(Activity activity, ArtSerialInfo serialInfo) {
        Intent intent = new Intent(activity, AddDramaSerialsActivity.class);
        intent.putExtra(EXTRA_ID, serialInfo.groupId);
        intent.putExtra(EXTRA_COVER_IMAGE, serialInfo.groupCoverUrl);
        intent.putExtra(EXTRA_TITLE, serialInfo.groupTitle);
        intent.putParcelableArrayListExtra(EXTRA_TAGS, convert(serialInfo.tags));
        intent.putExtra(EXTRA_DESCRIBE, serialInfo.groupDesc);
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * A null source gives an empty list. Otherwise each Tag's id and name are copied into a new
     * DramaCategory, keeping the same order.
     */
    private static ArrayList<DramaCategory> convert(List<Tag> source) {
        if (source == null) {
            return new ArrayList<>();
        }

        ArrayList<DramaCategory> target = new ArrayList<>();
        for (Tag item : source) {
            DramaCategory dramaCategory = new DramaCategory();
            dramaCategory.tagId = item.id;
            dramaCategory.tagName = item.name;
            target.add(dramaCategory);
        }

        return target;
    }

    public static void openEditForResult(Fragment fragment, ArtSerialInfo serialInfo) {
        Intent intent = new Intent(fragment.getActivity(), AddDramaSerialsActivity.class);
        intent.putExtra(EXTRA_ID, serialInfo.groupId);
        intent.putExtra(EXTRA_COVER_IMAGE, serialInfo.groupCoverUrl);
        intent.putExtra(EXTRA_TITLE, serialInfo.groupTitle);
        intent.putParcelableArrayListExtra(EXTRA_TAGS, convert(serialInfo.tags));
        intent.putExtra(EXTRA_DESCRIBE, serialInfo.groupDesc);
        fragment.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Returns true only when the callback is non-null, the request code is REQUEST_CREATE, the
     * result is RESULT_OK and the data carries EXTRA_ID; the new id is then passed to the
     * callback. A false return lets the caller try other handlers.
     */
    public static boolean handleCreateOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<String> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK && data != null && data.hasExtra(EXTRA_ID)) {
            String serialsId = data.getStringExtra(EXTRA_ID);
            callback.onResult(serialsId);
            return true;
        }
        return false;
    }

    /**
     * Ignores the data intent: any RESULT_OK for REQUEST_EDIT reports true, because the modify
     * path returns no extras.
     */
    public static boolean handleEditOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            callback.onResult(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_serials_add);
        // Sets a flag on the shared ImagePicker singleton, which finish() sets back to false.
        // initView must run before initListener and initData, since both use the widgets it looks
        // up.
        ImagePicker.getInstance().setShowFmpz(true);
        initStatusBar();
        initView();
        initListener();
        initData(getIntent());
    }

    @Override
    public void finish() {
        ImagePicker.getInstance().setShowFmpz(false);
        super.finish();
    }

    /**
     * Returns -1 when the screen was opened without a from value.
     */
    private int getFrom() {
        return getIntent().getIntExtra("extra_from", -1);
    }

    private void initData(Intent data) {
        // Null in create mode, because the create launchers add no extras.
        mSerialsId = data.getStringExtra(EXTRA_ID);

        String coverImage = data.getStringExtra(EXTRA_COVER_IMAGE);
        // A missing or empty URL leaves mImageCover null. Otherwise the URL is passed through
        // QiniuUtil.fixQiniuServerUrl before parsing.
        if (!TextUtils.isEmpty(coverImage)) {
            mImageCover = Uri.parse(QiniuUtil.fixQiniuServerUrl(coverImage));
        }
        mSerialsTitle = data.getStringExtra(EXTRA_TITLE);
        List<DramaCategory> tags = data.getParcelableArrayListExtra(EXTRA_TAGS);
        if (tags != null) {
            mTags.addAll(tags);
        }
        mSerialsDescribe = data.getStringExtra(EXTRA_DESCRIBE);


        // Goes through setCoverImage so the view visibility and the progress match the parsed
        // cover, even when it is null.
        setCoverImage(mImageCover);
        mEtTitle.setText(mSerialsTitle);
        // Moves the cursor to the end of any prefilled title.
        mEtTitle.setSelection(mEtTitle.length());
        // A copy is passed because updateTags clears mTags before adding from its argument;
        // passing mTags itself would clear the source and leave the tags empty.
        updateTags(new ArrayList<>(mTags));
        mEtDescribe.setText(mSerialsDescribe);
        if (!TextUtils.isEmpty(mSerialsId)) {
            mTitleBar.setTitle(R.string.activity_drama_serials_modify_title);
            mBtnSubmit.setText(R.string.activity_drama_serials_modify_btn_submit);
        }
        // The text-change listeners report only after their 300 ms throttle, so the label for the
        // prefilled values is set here directly.
        updateProgress();
    }

    private void initView() {
        mTitleBar = findView(R.id.title_bar);
        mTvProgress = findView(R.id.tv_progress);
        mSdvCover = findView(R.id.sdv_cover);
        mLayoutCover = findView(R.id.layout_cover);
        mEtTitle = findView(R.id.et_title);
        mTvTagsHint = findView(R.id.tv_tags_hint);
        mEtDescribe = findView(R.id.et_describe);
        mBtnSubmit = findView(R.id.btn_submit);
        mTagLayoutTags = findView(R.id.taglayout_tags);
        // The adapter reads mTags on every call, so any change to that list must be followed by
        // notifyDataSetChanged, as updateTags does.
        mTagLayoutTags.setAdapter(new TagLayout.TagAdapter() {
            @Override
            public int count() {
                return mTags.size();
            }

            @Override
            public String getText(int position) {
                return mTags.get(position).tagName;
            }
        });

    }

    private void initListener() {
        // throttleFirst lets only the first tap in each second through, so quick double taps do
        // not open the cover screen twice. The current title and request code 1 go to
        // CoverHomeActivity, and the chosen cover comes back through onActivityResult.
        RxView.clicks(mLayoutCover)
                .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        CoverHomeActivity.openForResult(new ContextProxy(AddDramaSerialsActivity.this), 1, mEtTitle.getText().toString());
                    }
                });
        // throttleLast emits only the latest title once per 300 ms window, so fast typing does not
        // recompute the progress on every keystroke.
        RxTextView.textChanges(mEtTitle).throttleLast(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        updateProgress();
                    }
                });
        RxView.clicks(mTagLayoutTags)
                .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        // The dialog opens with the current tags preselected and requires at least
                        // TAG_MIN_NUM of them. Each change replaces mTags and then refreshes the
                        // progress.
                        new SelectTagDialog(AddDramaSerialsActivity.this)
                                .minSelected(TAG_MIN_NUM)
                                .selected(mTags)
                                .listener(new SelectTagDialog.OnSelectChangedListener() {
                                    @Override
                                    public void onSelectChanged(List<DramaCategory> selected) {
                                        updateTags(selected);
                                        updateProgress();
                                    }
                                }).show();
                    }
                });
        RxTextView.textChanges(mEtDescribe).throttleLast(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        updateProgress();
                    }
                });
        // The filter drops a tap, with a toast, when the title is empty or no tag is chosen; the
        // cover and description are optional. Only taps that pass reach doSubmit.
        RxView.clicks(mBtnSubmit).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        if (mEtTitle.getText().length() == 0) {
                            ToastUtil.makeToast(getString(R.string.activity_drama_serials_add_err_not_title));
                            return false;
                        }
                        if (mTags.isEmpty()) {
                            ToastUtil.makeToast(getString(R.string.activity_drama_serials_add_err_not_tag));
                            return  false;
                        }
                        return true;
                    }
                })
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        doSubmit();
                    }
                });
    }

    private void initStatusBar() {
        // The status bar colour and icon style are changed only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UITools.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1e2036));
            StatusBarUtil.setLightThemeStatusBar(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CoverHomeActivity.onHandleChoiceCover decides whether this result is a cover choice. If
        // so, the returned file string is fixed and parsed, then shown and counted toward the
        // progress.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String file) {
                Uri uri = Uri.parse(QiniuUtil.fixQiniuServerUrl(file));
                setCoverImage(uri);
            }
        });
    }

    /**
     * A null or empty id selects create; anything else selects modify of that serial.
     */
    private void doSubmit() {
        if (TextUtils.isEmpty(mSerialsId)) {
            doSubmitCreate();
        } else {
            doSubmitModify();
        }
    }

    private void doSubmitCreate() {
        // A loading dialog is shown on subscribe and dismissed on termination, whether the call
        // succeeds or fails. On failure a toast shows the error and the screen stays open, so the
        // user can submit again.
        ApiProviders.provideStoryApi().createDramaSerails(mImageCover, mEtTitle.getText().toString(), mTags, mEtDescribe.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingDialog();
                    }
                }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                dismissLoadingDialog();
            }
        }).compose(RxUtil.<String>bindToLifecycle(AddDramaSerialsActivity.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String serialsId) throws Exception {
                        LogUtils.d("创建漫剧连载成功  serailsId=" + serialsId);
                        // The analytics event is sent only when the screen was opened with
                        // FROM_SERIAL_MANAGER.
                        if (getFrom() == FROM_SERIAL_MANAGER) {
                            AnalyticsUtil.trackEvent("xqb226");
                        }
                        // The new id goes under EXTRA_ID, which handleCreateOnResult requires
                        // before it reports success.
                        Intent data = new Intent();
                        data.putExtra(EXTRA_ID, serialsId);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void doSubmitModify() {
        // Uses the same loading and lifecycle chain as create, but sends mSerialsId so the
        // existing serial is updated.
        ApiProviders.provideStoryApi().modifyDramaSerails(mSerialsId, mImageCover, mEtTitle.getText().toString(), mTags, mEtDescribe.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingDialog();
                    }
                }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                dismissLoadingDialog();
            }
        }).compose(RxUtil.<Boolean>bindToLifecycle(AddDramaSerialsActivity.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        LogUtils.d("修改漫剧连载成功  result=" + aBoolean);
                        // The Boolean from the API is only logged. RESULT_OK is set without data,
                        // which handleEditOnResult accepts.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Replaces the contents of mTags in place, so the adapter's list reference stays valid, then
     * refreshes the tag row. The hint shows only when no tag is selected.
     */
    private void updateTags(List<DramaCategory> selected) {
        mTags.clear();
        mTags.addAll(selected);
        mTagLayoutTags.getAdapter().notifyDataSetChanged();
        mTvTagsHint.setVisibility(selected.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each of cover, title, tags and description adds 25, so the total is 0 to 100 in steps of 25
     * and always matches one case. For example, a cover and a title with no tags and an empty
     * description give 50, which shows the progress_50 string.
     */
    private void updateProgress() {
        int progress = 0;
        progress += (mImageCover != null ? 25 : 0);
        progress += (mEtTitle.getText().length() > 0 ? 25 : 0);
        progress += (!mTags.isEmpty() ? 25 : 0);
        progress += (mEtDescribe.getText().length() > 0 ? 25 : 0);

        switch (progress) {
            case 0:
                mTvProgress.setText(getResources().getString(R.string.activity_drama_serials_add_progress_0));
                break;
            case 25:
                mTvProgress.setText(getResources().getString(R.string.activity_drama_serials_add_progress_25));
                break;
            case 50:
                mTvProgress.setText(getResources().getString(R.string.activity_drama_serials_add_progress_50));
                break;
            case 75:
                mTvProgress.setText(getResources().getString(R.string.activity_drama_serials_add_progress_75));
                break;
            case 100:
                mTvProgress.setText(getResources().getString(R.string.activity_drama_serials_add_progress_100));
                break;
        }
    }

    /**
     * Stores the uri as the current cover before any UI change, because updateProgress reads
     * mImageCover. A null uri hides the preview with INVISIBLE, which keeps its layout space.
     */
    private void setCoverImage(Uri uri) {
        mImageCover = uri;
        if (uri == null) {
            mSdvCover.setVisibility(View.INVISIBLE);
        } else {
            mSdvCover.setVisibility(View.VISIBLE);
            mSdvCover.setImageURI(uri);
        }
        updateProgress();
    }
}
