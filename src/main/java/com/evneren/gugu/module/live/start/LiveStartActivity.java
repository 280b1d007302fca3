/*
 * Runs the screen where a host prepares and starts a live broadcast: a cover image, a title, up to
 * three tags and a character card. On creation it loads the last broadcast's settings and fills
 * the form from them. It then refreshes the character each time the screen comes back into view.
 * All choices collect in one PreLiveInfo object, and the start button stays disabled until a
 * cover, a character and at least one tag are present. Starting calls the live repository and
 * hands the returned pull URL to the host screen.
 */
package com.evneren.gugu.module.live.start;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.live.LastLiveInfo;
import com.evneren.gugu.data.model.talk.CallerInfoEnvelope;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.audience.event.QuitFloatLiveEvent;
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.start.model.PreLiveInfo;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Tag views are inserted before a fixed last child of flTagContainer, so the container's child
 * count is always the number of tags plus one.
 */
public class LiveStartActivity extends BaseActivity {
    private View btnEditCover;
    private SimpleDraweeView sdvBg;

    private EditText etEditTitle;

    private View btnEditTag;
    private FlowLayout flTagContainer;

    private TextView tvChangeCover;

    private View btnEditCharacter;
    private View vBgCharacter;
    private ImageView ivCharacter;
    private TextView tvCharacter;

    private TextView btnStart;

    private View llOutSide;

    /**
     * Set from the server's last-live data and from each character load; it gates the start button
     * and decides whether the gallery opens with a preselected card.
     */
    private boolean hasCharacter = false;
    /**
     * Stays true until fetchData succeeds, so onStart skips refreshCharacter before the first load
     * has filled the screen.
     */
    private boolean isFirstLoad = true;

    private CharacterDrawable characterDrawable;
    /**
     * Holds the values sent by startLive; the cover is stored as an upload key or a server value,
     * never as the local preview URI.
     */
    private PreLiveInfo mLiveInfo = new PreLiveInfo();
    /**
     * Kept separate from mLiveInfo.cover because invalidateBtnState only checks this flag.
     */
    private boolean hasSetCover;

    public static void open(ContextProxy proxy) {
        proxy.startActivity(new Intent(proxy.getContext(), LiveStartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_start);
        // Sent before any views are built, so other listeners can drop a floating live player
        // before this screen takes over.
        EventBus.getDefault().post(new QuitFloatLiveEvent());
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        initView();
        fetchData();
    }

    private void initView() {
        btnEditCover = findViewById(R.id.rl_edit_bg);
        sdvBg = findViewById(R.id.sdv_bg);

        etEditTitle = findViewById(R.id.et_edit_title);

        btnEditTag = findViewById(R.id.tv_edit_tag);
        flTagContainer = findViewById(R.id.tag_container);

        btnEditCharacter = findViewById(R.id.btn_create_character);
        vBgCharacter = findViewById(R.id.bg_character);
        ivCharacter = findViewById(R.id.iv_character);
        tvCharacter = findViewById(R.id.tv_character);

        btnStart = findViewById(R.id.btn_start);

        tvChangeCover = findViewById(R.id.tv_change_cover);
        llOutSide = findViewById(R.id.ll_outside);

        // The nickname-based hint also becomes the default title, which startLive keeps when the
        // user leaves the field empty.
        String liveTitle = ResourcesUtils.getString(R.string.live_entrance_title_hint, SettingsManagement.user().getNickName());
        etEditTitle.setHint(liveTitle);
        etEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsUtil.trackEvent("w302");
            }
        });
        mLiveInfo.title = liveTitle;

        // throttleFirst ignores repeat taps within one second, so a double tap cannot open two
        // pickers or fire two start requests. bindToLifecycle ends each subscription together with
        // the activity.
        RxView.clicks(btnEditCover)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onEditBg());

        RxView.clicks(btnEditTag)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onEditTag());

        RxView.clicks(btnEditCharacter)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onEditCharacter());

        RxView.clicks(btnStart)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> startLive());

        // A tap outside the form only hides the keyboard, so it needs no throttle.
        RxView.clicks(llOutSide)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> closeKeyboard(etEditTitle));

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.addRightAction(new ImageAction.Builder("action_img", this)
                .setImageDrawableRes(R.drawable.icon_guanbi_44)
                .setOnActionListener(v -> onBackPressed())
                .build());
        // The status bar is overlaid from Lollipop on, so the bar is pushed down by the status bar
        // height there; older versions keep the layout margin.
        ViewGroup.MarginLayoutParams barParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            barParams.topMargin = DisplayUtils.getStatusHeightPx();
        }
    }

    /**
     * Failures only show a toast and a log entry; isFirstLoad then stays true and later onStart
     * calls do not refresh the character.
     */
    private void fetchData() {
        RepositoryProvider.providerLiveRepo().getLastLiveInfo()
                .compose(this.<LastLiveInfo>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lastLiveInfo -> {
                    isFirstLoad = false;
                    hasCharacter = lastLiveInfo.hasCharacter == 1;
                    if (lastLiveInfo.info != null) {
                        // Cover, tags, character and button state are only applied when info is
                        // non-null; otherwise only hasCharacter is updated and the button keeps
                        // its layout state.
                        hasSetCover = !StringUtil.isEmpty(lastLiveInfo.info.cover);
                        if (!StringUtil.isEmpty(lastLiveInfo.info.cover)) {
                            mLiveInfo.cover = lastLiveInfo.info.cover;
                            setCoverImg(QiniuUtil.fixQiniuServerUrl(lastLiveInfo.info.cover, 173, 109));
                        }

                        if (lastLiveInfo.info.tags != null && lastLiveInfo.info.tags.size() > 0) {
                            for (String tag : lastLiveInfo.info.tags) {
                                // Each server tag is inserted just before the trailing child, so
                                // the tags keep their server order.
                                flTagContainer.addView(createTagView(tag), flTagContainer.getChildCount() - 1);
                            }
                            mLiveInfo.tagList.addAll(lastLiveInfo.info.tags);
                        }

                        // A character object is used only if the server also flags hasCharacter as
                        // 1; otherwise the placeholder is shown and the id is cleared to an empty
                        // string.
                        if (lastLiveInfo.hasCharacter == 1 && lastLiveInfo.character != null) {
                            setCharacter(lastLiveInfo.character);
                            mLiveInfo.characterId = lastLiveInfo.character.getCharacter_id();
                        } else {
                            setCharacter(null);
                            mLiveInfo.characterId = "";
                        }

                        refreshTagEntrance();
                        invalidateBtnState();
                    }
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * A null character, or one without json data, resets the view to the placeholder. Otherwise it
     * builds the drawable and marks hasCharacter true straight away, before the async load
     * finishes. Both branches end by recomputing the start button.
     */
    private void setCharacter(@Nullable com.evneren.gugu.data.model.clothing.Character character) {
        if (character == null || character.getJson_data() == null) {
            ivCharacter.setImageResource(R.drawable.pic_renshe_moren);
            tvCharacter.setVisibility(View.VISIBLE);
            vBgCharacter.setBackgroundResource(R.drawable.bg_ffffff_corner_5_alpha_15);
            hasCharacter = false;
        } else {
            // The drawable and its camera settings are created once and then reused for every
            // later character shown.
            if (characterDrawable == null) {
                characterDrawable = new CharacterDrawable(new GlideBitmapManager(GlideApp.with(this))
                        .scale(-2.1474836E09F));
                MaxScenesCamera camera = (MaxScenesCamera) characterDrawable.getCamera();
                camera.setContentFocus(256.0f, 144.0f);
                camera.setAutoScaleOffset(1.0f, 0.31f);
            }
            // The image view only gets the drawable after the data has loaded; a load error shows
            // a toast but leaves hasCharacter true.
            CharacterDrawable.loadCharacterData(character.getJson_data()).subscribe(characterData -> {
                characterDrawable.setCharacter(characterData);
                ivCharacter.setImageDrawable(characterDrawable);
            }, throwable -> {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            });
            vBgCharacter.setBackgroundResource(R.drawable.bg_gradient_b785ef_7c48ff_corner_5);
            tvCharacter.setVisibility(View.GONE);
            hasCharacter = true;
        }
        invalidateBtnState();
    }

    private void onEditBg() {
        AnalyticsUtil.trackEvent("w301");
        // The result comes back through onActivityResult, which chains the crop and upload steps.
        ImageOperateHelper.openChoose(new ContextProxy(this), 1); //选图
    }

    private void onEditTag() {
        AnalyticsUtil.trackEvent("w303");
        List<String> tags = new ArrayList<>();
        // The count stops one short so the trailing non-tag child is never cast to TextView.
        for (int i = 0; i < flTagContainer.getChildCount() - 1; i++) {
            tags.add(((TextView) flTagContainer.getChildAt(i)).getText().toString());
        }
        EditLiveTagActivity.open(new ContextProxy(this), tags);
    }

    /**
     * The gallery gets the current character id only when a character exists and its id is
     * non-empty; in both other cases it opens without a preselection.
     */
    private void onEditCharacter() {
        AnalyticsUtil.trackEvent("w304");
        if (!hasCharacter) {
            SpCharacterGalleryActivity.openForChooseRoleCardOnReplaceMode(this);
        } else {
            if (TextUtils.isEmpty(mLiveInfo.characterId)) {
                SpCharacterGalleryActivity.openForChooseRoleCardOnReplaceMode(this); //选角色卡
            } else {
                SpCharacterGalleryActivity.openForChooseRoleCardOnReplaceMode(this, mLiveInfo.characterId); //选角色卡
            }
        }
    }

    /**
     * Runs on each onStart after the first load, so a card picked in the gallery shows up when the
     * user returns. A null character in the reply leaves the current one in place.
     */
    private void refreshCharacter() {
        RepositoryProvider.providerTalkApi().getCallInfo(SettingsManagement.getUserId())
                .compose(this.<CallerInfoEnvelope>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callerInfoEnvelope -> {
                    if (callerInfoEnvelope.character != null) {
                        setCharacter(callerInfoEnvelope.character);
                        mLiveInfo.characterId = callerInfoEnvelope.character.getCharacter_id();
                        // This repeats the json check inside setCharacter, so the flag matches
                        // what setCharacter decided.
                        hasCharacter = callerInfoEnvelope.character.getJson_data() != null;
                    }
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * Tags are joined with commas and the last comma is cut off. For example, [a, b] builds "a,b,"
     * and becomes "a,b".
     */
    private void startLive() {
        AnalyticsUtil.trackEvent("w305");
        StringBuilder tags = new StringBuilder();
        for (String tag : mLiveInfo.tagList) {
            tags.append(tag);
            tags.append(",");
        }
        String strTag = tags.toString().substring(0, tags.toString().length() - 1);

        // Typed text overrides the title only when it is non-empty; otherwise the hint default
        // from initView is sent.
        if (!TextUtils.isEmpty(etEditTitle.getText().toString())) {
            mLiveInfo.title = etEditTitle.getText().toString();
        }

        // On success the host screen opens with the returned pull URL and this screen finishes, so
        // going back does not return to this form.
        RepositoryProvider.providerLiveRepo().startLive(mLiveInfo.cover, mLiveInfo.title, strTag, mLiveInfo.characterId)
                .compose(this.<String>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pullUrl -> {
                    LiveHostActivity.open(new ContextProxy(this), pullUrl); //开始进入直播页面
                    finish();
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * Each check disables the button and returns early, so the button is enabled only when all
     * three conditions hold.
     */
    private void invalidateBtnState() {
        if (!hasSetCover) {
            btnStart.setEnabled(false);
            return;
        }

        if (!hasCharacter) {
            btnStart.setEnabled(false);
            return;
        }

        // A count of 1 means only the trailing fixed child is left, so there are no tags.
        if (flTagContainer.getChildCount() <= 1) {
            btnStart.setEnabled(false);
            return;
        }

        btnStart.setEnabled(true);
    }

    /**
     * A null URI changes nothing, so the cover flag is only set when an image is actually shown.
     */
    private void setCoverImg(Uri uri) {
        if (uri != null) {
            sdvBg.setImageURI(uri);
            tvChangeCover.setVisibility(View.VISIBLE);
            hasSetCover = true;
            invalidateBtnState();
        }
    }

    /**
     * Builds a white chip with a delete icon on its right; tapping anywhere on the chip deletes
     * it.
     */
    private View createTagView(String text) {
        final TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        tv.setTextSize(12);
        tv.setCompoundDrawablePadding(DisplayUtils.dp2px(15f));
        tv.setGravity(Gravity.CENTER);
        Drawable deleteDrawable = ResourcesUtils.getDrawable(R.drawable.icon_delect);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, deleteDrawable, null);

        tv.setPadding(DisplayUtils.dp2px(10f), DisplayUtils.dp2px(6f), DisplayUtils.dp2px(6f), DisplayUtils.dp2px(5f));
        // remove(Object) drops only the first equal string, so with duplicate tags one list entry
        // goes along with this one view.
        tv.setOnClickListener(view -> {
            mLiveInfo.tagList.remove(tv.getText().toString());
            flTagContainer.removeView(view);
            refreshTagEntrance();
            invalidateBtnState();
        });
        tv.setBackgroundResource(R.drawable.bg_5566ae_corner_5_alpha_40);
        return tv;
    }

    /**
     * Four children means three tags plus the trailing child; the edit entrance is hidden from
     * then on, so no more can be added here.
     */
    private void refreshTagEntrance() {
        if (flTagContainer.getChildCount() >= 4) {
            btnEditTag.setVisibility(View.GONE);
        } else {
            btnEditTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every result is passed to all three handlers in turn. The steps run as choose, then crop,
     * then upload, then the tag edit commit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选取图片
        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, result -> {
            // Only the first chosen image is used; it is cropped to 173 by 109 dp, the same ratio
            // as the server cover URL built in fetchData.
            ImageOperateHelper.openCrop(new ContextProxy(LiveStartActivity.this), result.get(0), DisplayUtils.dp2px(173), DisplayUtils.dp2px(109));
        });

        //截图图片
        ImageOperateHelper.handleCropOnResult(requestCode, resultCode, data, result -> {
            // The cropped file is moved to a randomly named file in the server directory, and that
            // name also forms the upload key.
            File destFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newLiveCoverFileName(SecureUtil.getRandomInt()));
            FileUtils.rename(result, destFile);

            UploadConfig config = UploadConfig.fromGlobalSettings();
            showLoadingDialog();
            // The key is stored in mLiveInfo only after the upload succeeds, while the preview
            // shows the local file. If the upload fails, the cover and the button state stay
            // unchanged.
            final String key = QiniuUtil.newLiveCoverFilePath(destFile.getName());
            ImageUploadManager.upload(key, destFile, config)
                    .compose(this.<Pair<String, ImageSize>>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringImageUploadManagerPair -> {
                        dismissLoadingDialog();
                        setCoverImg(Uri.fromFile(destFile));
                        mLiveInfo.cover = key;
                    }, throwable -> {
                        dismissLoadingDialog();
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    });
        });

        //修改直播标签
        EditLiveTagActivity.onHandleCommit(requestCode, resultCode, data, tagList -> {
            // Removes every tag view but keeps the trailing child, then rebuilds the tags in the
            // returned order.
            while (flTagContainer.getChildCount() > 1) {
                flTagContainer.removeViewAt(0);
            }
            for (String tag : tagList) {
                View tv = createTagView(tag);
                flTagContainer.addView(tv, flTagContainer.getChildCount() - 1);
            }
            mLiveInfo.tagList.clear();
            mLiveInfo.tagList.addAll(tagList);
            refreshTagEntrance();
            invalidateBtnState();
        });

    }

    /**
     * The first onStart comes before fetchData has finished, so it does nothing; later ones
     * refresh the character.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isFirstLoad) {
            refreshCharacter();
        }
    }

    /**
     * Both the system back key and the title bar close action come through here, so each is
     * tracked once.
     */
    @Override
    public void onBackPressed() {
        AnalyticsUtil.trackEvent("w306");
        super.onBackPressed();
    }
}
