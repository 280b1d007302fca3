/*
 * Collects a cover image, a title and at least one tag for a new single drama entry, optionally
 * attached to a serials group, and submits them through the story API. Callers start it with an
 * openCreate overload and pass their own onActivityResult data to handleOnResult. Cover and
 * serials choices come back from other screens through onActivityResult, and setCoverImage stores
 * the chosen cover in mImageCover. After creation succeeds, an H5 editor is opened for result.
 * When the editor returns, this screen sets RESULT_OK and finishes, which is what makes the
 * caller's handleOnResult fire.
 */
package com.evneren.gugu.modules.drama.single;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.drama.CreateDramaSingleResult;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.drama.domain.DramaCategory;
import com.evneren.gugu.modules.drama.domain.DramaGroupManageListVal;
import com.evneren.gugu.modules.drama.serial.SelectDramaSerialsActivity;
import com.evneren.gugu.modules.drama.widget.SelectTagDialog;
import com.evneren.gugu.modules.drama.widget.TagLayout;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddDramaSingleActivity extends BaseActivity {
    /**
     * Key used both for the incoming serials id and for the id placed in the result intent that
     * handleOnResult reads back.
     */
    private static final String EXTRA_SERAILS_ID = "EXTRA_SERAILS_ID";
    private static final String EXTRA_SERAILS_COVER_IMAGE = "EXTRA_SERAILS_COVER_IMAGE";
    /**
     * Shared by every openCreate overload and checked in handleOnResult, so a caller only sees the
     * outcome if it routes its results through that method.
     */
    private static final int REQUEST_CODE = 120;

    /** 开启新建单篇方式-入口 */
    public static final int FROM_PENCIL = 1;
    /**
     * FROM_* values reach the screen only through openCreate(Fragment, int) as "extra_from", and
     * they choose which analytics event fires after a successful submit.
     */
    public static final int FROM_DRAMA_MANAGER = 2;
    public static final int FROM_DRAMA_HOME = 3;
    public static final int FROM_WORKS_SINGLE = 4;

    /**
     * Passes no serials id, so onCreate shows the join-serials row and hides the use-serials-cover
     * button.
     */
    public static void openCreate(Activity context) {
        context.startActivityForResult(new Intent(context, AddDramaSingleActivity.class), REQUEST_CODE);
    }

    public static void openCreate(Fragment context) {
        context.startActivityForResult(new Intent(context.getActivity(), AddDramaSingleActivity.class), REQUEST_CODE);
    }

    public static void openCreate(Fragment context, int from) {
        Intent intent = new Intent(context.getActivity(), AddDramaSingleActivity.class);
        intent.putExtra("extra_from", from);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * With a serials id preset, the join-serials row is hidden. The use-serials-cover button
     * appears only when serialsCoverImage is non-empty.
     */
    public static void openCreate(Activity context, @NonNull String serialsId, @Nullable String serialsCoverImage) {
        Intent intent = new Intent(context, AddDramaSingleActivity.class);
        intent.putExtra(EXTRA_SERAILS_ID, serialsId);
        intent.putExtra(EXTRA_SERAILS_COVER_IMAGE, serialsCoverImage);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openCreate(Fragment context, @NonNull String serialsId, @Nullable String serialsCoverImage) {
        Intent intent = new Intent(context.getActivity(), AddDramaSingleActivity.class);
        intent.putExtra(EXTRA_SERAILS_ID, serialsId);
        intent.putExtra(EXTRA_SERAILS_COVER_IMAGE, serialsCoverImage);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true only when callback is non-null, the request code matches and the result is
     * RESULT_OK. Null data or a missing extra gives the callback "" rather than null. For example,
     * if the editor was cancelled, onActivityResult still sets RESULT_OK but adds no id, so the
     * callback receives "".
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<String> callback) {
        if (callback != null && requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String serialsId = null;
            if (data != null) {
                serialsId = data.getStringExtra(EXTRA_SERAILS_ID);
            }
            if (TextUtils.isEmpty(serialsId)) {
                serialsId = "";
            }
            LogUtils.d("handleOnResult serialsId=" + serialsId);
            callback.onResult(serialsId);
            return true;
        }
        return false;
    }

    /**
     * Request codes for the H5 editor opened after creation. onActivityResult treats both codes
     * alike.
     */
    private static final int REQUEST_EDIT_DRAMA_ROLE = 101;
    private static final int REQUEST_EDIT_DRAMA_CONTENT = 102;

    private static final int IMAGE_COVER_WIDTH = 750;
    private static final int IMAGE_COVER_HEIGHT = 476;
    /**
     * Passed to SelectTagDialog as its minimum selection. The submit filter separately rejects an
     * empty mTags.
     */
    private static final int TAG_MIN_NUM = 1;

    private BackTitleBar mTitleBar;
    private ViewGroup mLayoutCover;
    private TextView mTvUseSerialsCover;
    private SimpleDraweeView mSdvCover;
    private EditText mEtTitle;
    private TagLayout mTagLayoutTags;
    private View mTvTagsHint;
    private ViewGroup mLayoutJoinSerials;
    private View mLayoutJoinSerialsLine;
    private TextView mTvSerials;

    /**
     * Stays null until a cover is chosen. doSubmit sends whatever value it holds.
     */
    private Uri mImageCover;
    /**
     * The same instance is read by the TagLayout adapter, so tag changes clear and refill it in
     * place instead of reassigning it.
     */
    private List<DramaCategory> mTags = new ArrayList<>();
    /**
     * Starts from the intent extra and is replaced when the user picks serials. It is sent to
     * createDramaSingle and echoed back in the result intent.
     */
    private String mSerailsId;
    private String mSerailsCoverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_single_add);

        // Turns on a flag on the shared ImagePicker singleton. finish turns it off again.
        ImagePicker.getInstance().setShowFmpz(true);

        mSerailsId = getIntent().getStringExtra(EXTRA_SERAILS_ID);
        mSerailsCoverImage = getIntent().getStringExtra(EXTRA_SERAILS_COVER_IMAGE);

        initStatusBar();
        // initView must run before the visibility branch below, because that branch uses views
        // that initView assigns.
        initView();

        if (!TextUtils.isEmpty(mSerailsId)) {
            mTvUseSerialsCover.setVisibility(TextUtils.isEmpty(mSerailsCoverImage) ? View.GONE : View.VISIBLE);
            mLayoutJoinSerials.setVisibility(View.GONE);
            mLayoutJoinSerialsLine.setVisibility(View.GONE);
        } else {
            mTvUseSerialsCover.setVisibility(View.GONE);
            mLayoutJoinSerials.setVisibility(View.VISIBLE);
            mLayoutJoinSerialsLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        ImagePicker.getInstance().setShowFmpz(false);
        super.finish();
    }

    private void initView() {
        mTitleBar = findView(R.id.title_bar);

        mLayoutCover = findView(R.id.layout_cover);
        mTvUseSerialsCover = findView(R.id.tv_use_serials_cover);
        mSdvCover = findView(R.id.sdv_cover);

        // throttleFirst drops extra taps within one second, so a double tap opens one cover
        // screen. mEtTitle is assigned later in initView, but it is read only when a click
        // arrives, by which time it is set.
        RxView.clicks(mLayoutCover)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        CoverHomeActivity.openForResult(new ContextProxy(AddDramaSingleActivity.this), 1, mEtTitle.getText().toString());
                    }
                });
        RxView.clicks(mTvUseSerialsCover)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // With no serials cover available, only a toast is shown. Otherwise the
                        // stored URL goes through fixQiniuServerUrl before parsing, like covers
                        // coming back from the cover screen.
                        if (TextUtils.isEmpty(mSerailsCoverImage)) {
                            ToastUtil.makeToast(getString(R.string.activity_drama_single_add_err_not_serials_cover));
                        } else {
                            setCoverImage(Uri.parse(QiniuUtil.fixQiniuServerUrl(mSerailsCoverImage)));
                        }
                    }
                });

        mEtTitle = findView(R.id.et_title);

        mTvTagsHint = findView(R.id.tv_tags_hint);
        mTagLayoutTags = findView(R.id.taglayout_tags);
        // The adapter reads mTags on each call, so notifyDataSetChanged after an edit is enough to
        // redraw the tags.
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
        RxView.clicks(mTagLayoutTags)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Opens the dialog preselected with the current tags. Each change replaces
                        // mTags, and the hint shows again only when the selection becomes empty.
                        new SelectTagDialog(AddDramaSingleActivity.this)
                                .minSelected(TAG_MIN_NUM)
                                .selected(mTags)
                                .listener(new SelectTagDialog.OnSelectChangedListener() {
                                    @Override
                                    public void onSelectChanged(List<DramaCategory> tags) {
                                        mTags.clear();
                                        mTags.addAll(tags);
                                        mTagLayoutTags.getAdapter().notifyDataSetChanged();
                                        mTvTagsHint.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
                                    }
                                })
                                .show();
                    }
                });

        mLayoutJoinSerials = findView(R.id.layout_join_serials);
        mLayoutJoinSerialsLine = findView(R.id.layout_join_serials_line);
        mTvSerials = findView(R.id.tv_serials);

        RxView.clicks(mLayoutJoinSerials)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        SelectDramaSerialsActivity.openForResult(new ContextProxy(AddDramaSingleActivity.this));
                    }
                });

        // The filter checks the title before the tags, so a tap shows at most one toast. Only taps
        // that pass both checks reach doSubmit. The title check tests length only, so a title made
        // of spaces passes.
        RxView.clicks(findView(R.id.btn_submit))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) {
                        if (mEtTitle.getText().length() == 0) {
                            ToastUtil.makeToast(getString(R.string.activity_drama_serials_add_err_not_title));
                            return false;
                        }
                        else if (mTags.isEmpty()) {
                            ToastUtil.makeToast(getString(R.string.activity_drama_serials_add_err_not_tag));
                            return false;
                        }
                        return true;
                    }
                })
                .compose(RxUtil.<Object>bindToLifecycle(AddDramaSingleActivity.this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        doSubmit();
                    }
                });
    }

    private void initStatusBar() {
        // Status bar colour and icon style are changed only on Lollipop and later. Older versions
        // keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UITools.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1e2036));
            StatusBarUtil.setLightThemeStatusBar(this, false);
        }
    }

    private int getFrom() {
        // Returns -1 when no entry point was given, and in that case no analytics event is tracked
        // after a submit.
        return getIntent().getIntExtra("extra_from", -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three handlers below receive every result. The cover helper applies the URL through
        // the same fixQiniuServerUrl path as the serials-cover button.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String coverUrl) {
                setCoverImage(Uri.parse(QiniuUtil.fixQiniuServerUrl(coverUrl)));
            }
        });

        SelectDramaSerialsActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<DramaGroupManageListVal>() {
            @Override
            public void onResult(DramaGroupManageListVal result) {
                LogUtils.d("result = " + result);
                // Choosing serials replaces any id passed in at launch, so the later submit and
                // the result intent both use this group_id.
                mSerailsId = result.group_id;
                mTvSerials.setText(result.title);
            }
        });

        // Both OK and CANCELED from the editor close this screen with RESULT_OK, because the entry
        // already exists on the server by then. The serials id is attached only when the editor
        // returned OK. Any other result code leaves this screen open.
        if ((requestCode == REQUEST_EDIT_DRAMA_ROLE || requestCode == REQUEST_EDIT_DRAMA_CONTENT) && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            Intent intent = new Intent();
            if (resultCode == Activity.RESULT_OK) {
                intent.putExtra(EXTRA_SERAILS_ID, mSerailsId);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Sends the current id, cover (possibly null), title and tags to the server. The loading
     * dialog appears on subscribe, and doOnTerminate dismisses it on both success and error. A
     * failure shows ExceptionUtils' description as a toast and keeps the form, so the user can
     * retry.
     */
    private void doSubmit() {
        ApiProviders.provideStoryApi().createDramaSingle(
                mSerailsId,
                mImageCover,
                mEtTitle.getText().toString(),
                mTags,
                false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .compose(RxUtil.<CreateDramaSingleResult>bindToLifecycle(AddDramaSingleActivity.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CreateDramaSingleResult>() {
                    @Override
                    public void accept(CreateDramaSingleResult result) {
                        LogUtils.d("创建漫剧单篇成功  dramaId=" + result.getDramaId() + "  goto=" + (result.getType() == 1 ? "角色" : "创作"));
                        // getFrom re-reads the intent extra on each comparison. At most one event
                        // fires, and none fires for -1 or any unlisted value.
                        if (getFrom() == FROM_PENCIL) {
                            AnalyticsUtil.trackEvent("xqb221");
                        } else if (getFrom() == FROM_DRAMA_MANAGER) {
                            AnalyticsUtil.trackEvent("xqb224");
                        } else if (getFrom() == FROM_DRAMA_HOME) {
                            AnalyticsUtil.trackEvent("sy354");
                        } else if (getFrom() == FROM_WORKS_SINGLE) {
                            AnalyticsUtil.trackEvent("xqb232");
                        }
                        // A type of 1 opens the role editor under REQUEST_EDIT_DRAMA_ROLE, and
                        // every other type opens the content editor. Either way, the editor's
                        // return is handled in onActivityResult.
                        if (result.getType() == 1) {
                            H5PlaysActivity.editDramaRoleByID(AddDramaSingleActivity.this, result.getDramaId(), REQUEST_EDIT_DRAMA_ROLE);
                        } else {
                            H5PlaysActivity.editDramaContentByID(AddDramaSingleActivity.this, result.getDramaId(), REQUEST_EDIT_DRAMA_CONTENT);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * A null uri hides the preview with INVISIBLE, so the cover area keeps its layout space. A
     * non-null uri shows the preview and loads the image from that uri.
     */
    private void setCoverImage(Uri uri) {
        this.mImageCover = uri;
        if (mImageCover == null) {
            mSdvCover.setVisibility(View.INVISIBLE);
        } else {
            mSdvCover.setVisibility(View.VISIBLE);
            mSdvCover.setImageURI(mImageCover);
        }
    }
}
