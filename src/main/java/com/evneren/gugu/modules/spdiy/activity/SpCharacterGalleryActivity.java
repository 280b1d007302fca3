/*
 * Shows the user's custom characters as a horizontally paged, zooming carousel. From it the user
 * can create, edit or delete a character, or make one their role card. The launch intent picks one
 * of three modes: editing, choosing a role card, or picking a character to hand back to the
 * caller. Loading runs in a chain: refresh fetches the character list, tryToGetRoleCardInfo
 * fetches the role card, and bindUiDataWhenApiSuccess fills the adapter, picks the centered
 * character and may open a create dialog. The current character and mRoleCardInfo are shared state
 * that decide button labels and click branches, and results from sub-screens come back through
 * onActivityResult, which reloads the list.
 */
package com.evneren.gugu.modules.spdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.common.widget.beginner.CreateRoleSetRoleCardGuidePage;
import com.evneren.gugu.common.widget.beginner.UseCharacterEditorGuidePage;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.domain.WrapCharacter;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.character.impl.ImagePlaceHolderPaint;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.card.CharacterCardEditorPanel;
import com.evneren.gugu.modules.spdiy.card.CharacterCardUtil;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditUserinfoActivity;
import com.evneren.gugu.modules.spdiy.dialog.CreateFirstSpCharacterDialog;
import com.evneren.gugu.modules.spdiy.dialog.CreateSpCharacterDialog;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterDelData;
import com.evneren.gugu.modules.spdiy.event.CharacterModeChangeEvent;
import com.evneren.gugu.modules.spdiy.event.DeleteRoleCardEvent;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

/**
 * Stays registered with EventBus from onCreate to onDestroy. Sets RESULT_OK after a create,
 * delete, role switch or selection, so a caller that started it for result can tell that something
 * changed.
 */
public class SpCharacterGalleryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launch modes, read from the extra_editor_mode extra. MODE_EDITOR shows the delete and edit
     * buttons. The other two modes hide them and widen the role button, and in
     * MODE_SELECT_CHARACTER the role button returns the current character to the caller.
     */
    private static final int MODE_EDITOR = 0;
    private static final int MODE_ROLE_CARD = 1;
    private static final int MODE_SELECT_CHARACTER = 2;

    /**
     * Stays at MODE_EDITOR only until onCreate reads the intent extra, and no code changes it
     * after that.
     */
    private int mCurrentMode = MODE_EDITOR;

    /**
     * Id of the character to center after the next list load. It is set when a character is edited
     * or when a delete picks a neighbor, and cleared once a load has looked for it, so later
     * refreshes fall back to the first item.
     */
    private String locateCharacterId;
    /**
     * When true, the screen exists to make a character. A create dialog opens after loading, and
     * leaving that dialog, hitting the character limit, or cancelling the editor while logged out
     * closes the screen.
     */
    private boolean isForceCreate;

    private EmptyRecyclerAdapter adapter;
    private ScrollZoomLayoutManager layoutManager;
    /**
     * Character shown in the center of the carousel. The delete, edit and role buttons act on it,
     * and it stays null until the first non-empty load or page change.
     */
    private WrapCharacter<Character> currentCharacter;
    /**
     * Read from extra_has_q_lib. When true, the DIYPrepareActivity entry stays hidden even if the
     * server response enables it.
     */
    private boolean isCloseQLib;

    private ImageView ivBack;
    private TextView tvTitleText;
    private TextView counterCurrent;
    private TextView counterTotal;
    private TextView tvName;
    private TextView tvNoCharacter;
    private ImageView ivNoCharacter;
    private View tvQCharacter;
    private View tvNewCharacter;
    /**
     * Off-screen drawable used only to render a character for role card image capture, separate
     * from the drawables of the carousel holders. openRoleCardEditor and generateNewRoleCardImage
     * both reuse this one instance.
     */
    private CharacterDrawable captureCharacterDrawable;
    /**
     * One manager shared by every CharacterHolder drawable, scaled to the screen height.
     */
    private GlideBitmapManager glideBitmapManager;
    private RelativeLayout rlName;
    private RecyclerView rvContent;

    private View llEditor;
    private ImageView ivDelete;
    private View ivEdit;
    private View setRoleButton;// 设为角色卡
    private TextView setRoleText;

    /**
     * Character limit used by createCharacter. It is 30 until a list response replaces it with the
     * server's character_limit.
     */
    private int maxCharacterCount = 30;
    /**
     * The user's role card, or null when there is none or the fetch failed. It is compared by
     * characterId with the current character to choose labels and click branches.
     */
    @Nullable
    private RoleCardInfo mRoleCardInfo = null;

    private CreateFirstSpCharacterDialog createFirstSpCharacterDialog;
    private CreateSpCharacterDialog createSpCharacterDialog;
    /**
     * Built on the first refresh and kept, so later refreshes resend the same request and reuse
     * its callback instead of building a new one.
     */
    private Request galleryRequest;
    /**
     * Armed by onActivityResult when the editor returns extra_type 2; it is read during the next
     * load to decide whether to show the set-role-card guide.
     */
    private boolean isShouldShowSetRoleCardGuide = false;
    /**
     * From the extra_boolean extra. When true, a successful role switch finishes the screen
     * instead of reopening the role card panel.
     */
    private boolean isReplaceMode = false;


    public static void open(ContextProxy contextProxy) {
        open(contextProxy, null);
    }
    public static void open(ContextProxy contextProxy, String characterId) {
        open(contextProxy, characterId, false);
    }
    public static void open(Context context, boolean isForceCreate) {
        open(new ContextProxy(context), isForceCreate);
    }
    public static void open(ContextProxy contextProxy, boolean isForceCreate) {
        open(contextProxy, null, isForceCreate);
    }
    /**
     * Every editor-mode overload that takes a ContextProxy ends here and starts for result with
     * request code 1005, the code onActivityResult handles.
     */
    public static void open(ContextProxy contextProxy, String characterId, boolean isForceCreate) {
        Intent intent = createIntent(contextProxy.getContext(), characterId, isForceCreate, MODE_EDITOR, null);
        contextProxy.startActivityForResult(intent, 1005);
    }

    /**
     * Role card mode entry points start with an animation, also using request code 1005. Passing a
     * character id asks the load to center near that character.
     */
    public static void openForChooseRoleCard(Activity activity) {
        Intent intent = createIntent(activity, null, false, MODE_ROLE_CARD, null);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, 1005);
    }

    public static void openForChooseRoleCard(Activity activity, String characterId) {
        Intent intent = createIntent(activity, characterId, false, MODE_ROLE_CARD, null);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, 1005);
    }

    /**
     * Same as the role card entry points, but they also set replace mode, so a confirmed role
     * switch closes the screen.
     */
    public static void openForChooseRoleCardOnReplaceMode(Activity activity) {
        Intent intent = createIntent(activity, null, false, MODE_ROLE_CARD, null, true);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, 1005);
    }

    public static void openForChooseRoleCardOnReplaceMode(Activity activity, String characterId) {
        Intent intent = createIntent(activity, characterId, false, MODE_ROLE_CARD, null, true);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, 1005);
    }


    public static void openForChooseRoleCard(Fragment fragment) {
        openForChooseRoleCard(fragment, null);
    }

    /**
     * The from tag travels in extra_from and is read back through fromWhat and isFromGuide to
     * choose analytics and branches in the role card flow.
     */
    public static void openForChooseRoleCard(Fragment fragment, String from, String characterId) {
        Intent intent = createIntent(fragment.getActivity(), characterId, false, MODE_ROLE_CARD, from);
        IntentUtil.startActivityFroResultWithAnim(fragment, intent, 1005);
    }

    public static void openForChooseRoleCard(Fragment fragment, String from) {
        Intent intent = createIntent(fragment.getActivity(), null, false, MODE_ROLE_CARD, from);
        IntentUtil.startActivityFroResultWithAnim(fragment, intent, 1005);
    }

    /**
     * Setting extra_has_q_lib to true keeps the DIYPrepareActivity entry hidden whatever the
     * server says.
     */
    public static void openFromCreateComic(Activity activity) {
        Intent intent = createIntent(activity, null, false, MODE_EDITOR, null);
        intent.putExtra("extra_has_q_lib", true);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, 1005);
    }

    /** Opened from the editor, which finishes; back restores the comic as DIYPrepareActivity does. */
    public static void openFromCreateComic(Activity activity, int comicId, String comicTitle, String comicJsonPath) {
        // Unlike the other entry points, this one starts without a result. The three
        // DIYPrepareActivity extras are what onBackPressed checks before recovering the comic: a
        // nonzero id and a non-empty json path.
        Intent intent = createIntent(activity, null, false, MODE_EDITOR, null);
        intent.putExtra("extra_has_q_lib", true);
        intent.putExtra(DIYPrepareActivity.KEY_IS_CREATE_ID, comicId);
        intent.putExtra(DIYPrepareActivity.KEY_IS_CREATE_TITLE, comicTitle);
        intent.putExtra(DIYPrepareActivity.KEY_IS_CREATE_JSON_PATH, comicJsonPath);
        IntentUtil.startActivityWithAnim(activity, intent);
    }

    /**
     * Same as openFromCreateComic without comic extras, but the caller chooses the request code.
     */
    public static void openFromCreateMenu(Activity activity, int requestCode) {
        Intent intent = createIntent(activity, null, false, MODE_EDITOR, null);
        intent.putExtra("extra_has_q_lib", true);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, requestCode);
    }

    /**
     * Opens in select mode with request code 1028. Tapping the role button then returns
     * extra_character_id with RESULT_OK.
     */
    public static void openForSelectCharacter(ContextProxy contextProxy) {
        Intent intent = createIntent(contextProxy.getContext(), null, false, MODE_SELECT_CHARACTER, null);
        contextProxy.startActivityForResult(intent, 1028);
    }

    private static Intent createIntent(Context context, String characterId, boolean isForceCreate,
                                       int editorMode, String from) {
        return createIntent(context, characterId, isForceCreate, editorMode, from, false);
    }

    /**
     * Writes every launch option as an extra. The replace flag goes under extra_boolean, and
     * onCreate reads all five extras back under the same keys.
     */
    private static Intent createIntent(Context context, String characterId, boolean isForceCreate,
    int editorMode, String from, boolean replaceMode) {
        Intent intent = new Intent(context, SpCharacterGalleryActivity.class);
        intent.putExtra("extra_id", characterId);
        intent.putExtra("extra_is_force", isForceCreate);
        intent.putExtra("extra_editor_mode", editorMode);
        intent.putExtra("extra_boolean", replaceMode);
        intent.putExtra("extra_from", from);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to EditUserinfoActivity first, so a role card saved there
        // triggers onEditRoleSuccess whatever the request code.
        EditUserinfoActivity.handleOnResult(requestCode, resultCode, data, success -> onEditRoleSuccess());
        // Results for request code 1005 cover whatever this screen launched with that code.
        if (requestCode == 1005) {
            // A successful child passes RESULT_OK on to this screen's caller, drops the
            // forced-create state so no create dialog pops again, and reloads the list.
            if (resultCode == Activity.RESULT_OK) {
                AnalyticsUtil.trackEvent("xqb126");
                isForceCreate = false;
                setResult(RESULT_OK);
                refresh();
                
                // An extra_type of 2 arms the guide that points at the set-role-card button, which
                // tryToGetRoleCardInfo shows on the reload just started.
                if (data != null && data.getIntExtra("extra_type", -1) == 2) {
                    isShouldShowSetRoleCardGuide = true;
                }
                return;
            }
            // A cancelled child matters only while creation is forced. A logged-in user stays and
            // the account check runs; a logged-out user leaves the screen.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (isForceCreate) {
                    if (SettingsManagement.isLogin()) {
                        isForceCreate = false;
                        accountChangedUtil.checkUserChanged();
                    } else {
                        onBackPressed();
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and listeners bound before the adapter and layout manager are built,
        // because the load callbacks and holders touch these views.
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        setContentView(R.layout.activity_sp_character_gallery);
        // Registered here and unregistered in onDestroy, so the subscribe methods below only fire
        // while the activity exists.
        EventBus.getDefault().register(this);
        // findViewById
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitleText = (TextView) findViewById(R.id.title_text);
        counterCurrent = (TextView) findViewById(R.id.counter_current);
        counterTotal = (TextView) findViewById(R.id.counter_total);
        tvQCharacter = findViewById(R.id.tv_q_character);
        tvNewCharacter = findViewById(R.id.tv_new_character);
        rlName = (RelativeLayout) findViewById(R.id.rl_character_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNoCharacter = (TextView) findViewById(R.id.tv_no_character);
        ivNoCharacter = (ImageView) findViewById(R.id.iv_no_character);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);

        llEditor = findViewById(R.id.ll_editor);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        ivEdit = findViewById(R.id.iv_edit);
        setRoleButton = findViewById(R.id.iv_set_role);
        setRoleText = (TextView) findViewById(R.id.set_role_text);
        // bind click
        ivBack.setOnClickListener(this);
        tvQCharacter.setOnClickListener(this);
        tvNewCharacter.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivNoCharacter.setOnClickListener(this);
        setRoleButton.setOnClickListener(this);
        // 图片初始化
        glideBitmapManager = new GlideBitmapManager(GlideApp.with(this)).scaleWithScreenHeight();
        captureCharacterDrawable = new CharacterDrawable(new GlideBitmapManager(GlideApp.with(this)).scale(-2.1474836E09F));
        // 绑定adapter
        adapter = new EmptyRecyclerAdapter();
        // One register maps every WrapCharacter item to a CharacterHolder on
        // item_gallery_character. Other adapter items, such as the empty state, are handled by
        // EmptyRecyclerAdapter.
        adapter.addRegister(new AbsSingleRecyclerRegister<WrapCharacter>(R.layout.item_gallery_character) {
            @Override
            public Class<? extends WrapCharacter> getDataClass() {
                return WrapCharacter.class;
            }

            @Override
            public BaseRecyclerHolder<WrapCharacter> onCreateHolder(View root, int type) {
                return new CharacterHolder(root, type);
            }
        });
        adapter.setEmptyBackgroundColor(R.color.transparent);
        // The retry control of the adapter's error state reruns the whole load chain.
        adapter.setOnLoadingAgainListener(view -> refresh());
        // 初始化RecyclerView
        layoutManager = new ScrollZoomLayoutManager(DisplayUtils.dp2px(5), 1.2f) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Runs before every layout so the width follows the adapter after items are added
                // or cleared.
                if (adapter != null) {
                    if (adapter.isEmpty()) {
                        mDecoratedChildWidth = DisplayUtils.getWidthPixels();
                    } else {
                        mDecoratedChildWidth = DisplayUtils.dp2px(180);
                    }
                    startLeft = (getHorizontalSpace() - mDecoratedChildWidth) / 2;
                    interval = setInterval();
                }
                super.onLayoutChildren(recycler, state);
            }
        };
        // Each page the carousel settles on becomes the current character, and the counter shows
        // it one-based, so position 0 displays as 1.
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Object data = adapter.getDataByPosition(position);
                // The adapter can hold non-character items, such as the empty state, so only
                // WrapCharacter pages update the selection.
                if (data instanceof WrapCharacter) {
                    setCurrentCharacter((WrapCharacter<Character>) data, position + 1);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        rvContent.addOnScrollListener(new CenterScrollListener());
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);
        // Extras are read after the views and adapter exist but before refresh, because the load
        // callbacks read mCurrentMode, isForceCreate, isCloseQLib and locateCharacterId.
        mCurrentMode = getIntent().getIntExtra("extra_editor_mode", MODE_EDITOR);
        locateCharacterId = getIntent().getStringExtra("extra_id");
        isForceCreate = getIntent().getBooleanExtra("extra_is_force", false);
        isCloseQLib = getIntent().getBooleanExtra("extra_has_q_lib", false);
        isReplaceMode = getIntent().getBooleanExtra("extra_boolean", false);
        // Hidden until a list response says the entry is enabled.
        tvQCharacter.setVisibility(View.GONE);
        refresh();
        
        // Only role card mode shows a title; the other modes hide it.
        if (mCurrentMode == MODE_ROLE_CARD) {
            tvTitleText.setVisibility(View.VISIBLE);
            tvTitleText.setText(R.string.select_my_role);
        } else {
            tvTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "3cjjs";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharacterModeChangeEvent(CharacterModeChangeEvent event) {
        // Any CharacterModeChangeEvent closes this screen.
        finish();
    }

    /**
     * 删除角色卡信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteRoleCardEvent(DeleteRoleCardEvent event) {
        // Clearing the cached card here keeps the role button label right without fetching again.
        mRoleCardInfo = null;
        updateRoleSettingActionText();
    }

    @Override
    public void onBackPressed() {
        // Applies only when launched through the four-argument openFromCreateComic. The comic is
        // recovered and a broadcast is sent before closing; otherwise the screen just closes.
        if (getIntent().getIntExtra(DIYPrepareActivity.KEY_IS_CREATE_ID, 0) != 0
                && !TPUtil.isStrEmpty(getIntent().getStringExtra(DIYPrepareActivity.KEY_IS_CREATE_JSON_PATH))) {
            CreationPresenter.recoverComic(new ContextProxy(this));
            ReceiverUtils.sendReceiver(73, null);
        }
        IntentUtil.closeActivity(this);
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        // A login or account switch reloads both the character list and the role card.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_no_character:
                showFirstCreateDialog();
                break;
            case R.id.tv_new_character:
                AnalyticsUtil.trackEvent("xqb130");
                showCreateDialog();
                break;
            case R.id.tv_q_character:
                DIYPrepareActivity.open(this);
                break;
            case R.id.iv_delete:
                // A character that is the current role card goes through the role card dialog,
                // which deletes the card on the server before the character. Other characters get
                // a plain confirm dialog.
                if (currentCharacter != null && currentCharacter.character != null) {
                    AnalyticsUtil.trackEvent("xqb128");
                    boolean hasRoleCard = mRoleCardInfo != null &&
                            TextUtils.equals(mRoleCardInfo.characterId, currentCharacter.character.getCharacter_id());
                    if (hasRoleCard) {
                        showDeleteRoleSettingDialog(currentCharacter.character);
                    } else {
                        showDeleteCharacterDialog(currentCharacter.character.getCharacter_id());
                    }
                }
                break;
            case R.id.iv_edit:
                if (currentCharacter != null && currentCharacter.character != null) {
                    AnalyticsUtil.trackEvent("xqb129");
                    editCharacterInternal(currentCharacter);
                }
                break;
            // The outcome depends on mode and role card state. In editor and role card modes: the
            // current role opens the panel, another existing role asks before switching, and no
            // role opens the editor. Select mode returns the character instead.
            case R.id.iv_set_role: {
                if (currentCharacter != null && currentCharacter.character != null) {
                    boolean hasRoleCard = mRoleCardInfo != null;
                    boolean isCurrentRole = hasRoleCard && TextUtils.equals(mRoleCardInfo.characterId,
                            currentCharacter.character.getCharacter_id());
                    if (mCurrentMode == MODE_EDITOR) {
                        if (isCurrentRole) {
                            AnalyticsUtil.trackEvent("xqb201");
                            CharacterCardEditorPanel.showInEditorMode(getSupportFragmentManager());
                        } else {
                            AnalyticsUtil.trackEvent("xqb200");
                            if (hasRoleCard) { // 选择的不是同一个人，询问用户是否需要修改
                                showChangeRoleDialog(currentCharacter.character);
                            } else { // 当前无角色卡信息
                                openRoleCardEditor(currentCharacter);
                            }
                        }
                    } else if (mCurrentMode == MODE_ROLE_CARD) {

                        if (!hasRoleCard) { //当前无角色卡信息
                            openRoleCardEditor(currentCharacter);
                        } else {
                            if (isCurrentRole) { // 选择的是同一个人，出面板
                                CharacterCardEditorPanel.showInEditorMode(getSupportFragmentManager());
                            } else {  // 选择的不是同一个人，询问用户是否需要修改
                                // Coming from the user homepage, including its guide variant, the
                                // role card editor opens directly with no switch dialog.
                                if (FROM_USER_HOMEPAGE.equals(fromWhat())) { // 个人中心已经有账户，再选择个人中心点击设置角色卡
                                    AnalyticsUtil.trackEvent("w201");
                                    openRoleCardEditor(currentCharacter);
                                } else {
                                    if (FROM_ROLE_CARD_PANEL.equals(fromWhat())) {
                                        AnalyticsUtil.trackEvent("w215"); // 已经是别的角色卡
                                    }
                                    showChangeRoleDialog(currentCharacter.character);
                                }
                            }
                        }

                    } else if (mCurrentMode == MODE_SELECT_CHARACTER) {
                        // The chosen id goes back through the result intent. onBackPressed then
                        // closes the screen, keeping the same exit path as the back button.
                        Intent intent = new Intent();
                        intent.putExtra("extra_character_id", currentCharacter.character.getCharacter_id());
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public static final String FROM_USER_HOMEPAGE = "FROM_USER_HOMEPAGE";
    // 用户从引导页进入个人中心
    public static final String FROM_USER_HOMEPAGE_GUIDE = "FROM_USER_HOMEPAGE_GUIDE";
    // 用户从我的角色卡进入角色选择面板
    public static final String FROM_ROLE_CARD_PANEL = "FROM_ROLE_CARD_PANEL";

    /**
     * Maps the guide variant onto FROM_USER_HOMEPAGE so both take the same role card branches;
     * isFromGuide still tells them apart where it matters.
     */
    private String fromWhat() {
        String from = getIntent().getStringExtra("extra_from");
        if (FROM_USER_HOMEPAGE_GUIDE.equals(from)) {
            from = FROM_USER_HOMEPAGE;
        }
        return from;
    }

    private boolean isFromGuide() {
        // True only for the exact guide tag. The value is passed to the editor screens and
        // suppresses the set-role-card guide.
        return FROM_USER_HOMEPAGE_GUIDE.equals(getIntent().getStringExtra("extra_from"));
    }

    /**
     * 角色卡设置成功回调
     */
    private void onEditRoleSuccess() {
        // Role card mode exists to pick a card, so a saved card ends it. Other modes stay and
        // reload to show the new card.
        if (mCurrentMode == MODE_ROLE_CARD) {
            finish();
        } else {
            refresh();
        }
    }

    /**
     * Each holder owns one CharacterDrawable set on its ImageView. setData swaps the character
     * inside that drawable rather than replacing it.
     */
    private class CharacterHolder extends BaseRecyclerHolder<WrapCharacter> {
        private ImageView ivCharacter;
        private CharacterDrawable characterDrawable;
        private Disposable disposable;

        public CharacterHolder(View itemView, int type) {
            super(itemView, type);
            ivCharacter = (ImageView) itemView;
            // Below API 18 the item view is switched to a software layer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // use software render
                ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            characterDrawable = new CharacterDrawable(glideBitmapManager);
            characterDrawable.setPlaceHolderPaint(new ImagePlaceHolderPaint(R.drawable.default_character));
            ivCharacter.setImageDrawable(characterDrawable);
        }

        @Override
        public void setData(WrapCharacter character) {
            super.setData(character);
            // A recycled holder first drops the subscription of its previous item, so a late
            // result for the old character cannot draw over the new one.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            characterDrawable.clear();
            if (character == null) {
                return;
            }
            // Tapping a card opens the character editor for it, the same action as the edit
            // button.
            itemView.setOnClickListener(view -> editCharacterInternal(character));
            if (character.character instanceof Character) {
                // Parsing is started on the wrapper, and the subscription delivers the parsed data
                // on the main thread. It is bound to the activity lifecycle, and errors are only
                // logged.
                character.loadCharacterData((((Character) character.character).getJson_data()));
                disposable = character.subjectCharacterData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(
                                characterData -> characterDrawable.setCharacter((CharacterData) characterData),
                                LogUtils::e
                        );
            }
        }
    }

    /**
     * 编辑角色
     */
    private void editCharacterInternal(WrapCharacter<Character> character) {
        // Wrappers without a character are ignored.
        if (character.character == null) {
            return;
        }
        // Remembered so the reload after returning from the editor centers the same character
        // again.
        locateCharacterId = character.character.getCharacter_id();
        boolean hasRoleCard = mRoleCardInfo != null && TextUtils.equals(mRoleCardInfo.characterId,
                character.character.getCharacter_id());

        EditSpCharacterActivity.editCharacter(this, character.character.getCharacter_id(),
                character.character.getName(), character.character.getSex(), character.character.getAvatar(),
                character.character.getJson_data(), character.character.getTitle_thumb(), hasRoleCard, isFromGuide());
    }

    /**
     * 打开角色卡编辑器
     */
    private void openRoleCardEditor(WrapCharacter<Character> character) {
        // Prefills a new card from the current character and the user's profile, renders the
        // character image off-screen, saves it as a local PNG, and only then opens the card editor
        // with that file's path.
        RoleCardInfo roleCardInfo = new RoleCardInfo();
        roleCardInfo.characterId = currentCharacter.character.getCharacter_id();
        roleCardInfo.sex = character.character.getSex();

        UserProfile userProfile = SettingsManagement.user().getUserProfile();
        if (userProfile != null) {
            roleCardInfo.name = userProfile.nickname;
            roleCardInfo.birthday = userProfile.birthday;
            String birthday = roleCardInfo.birthday;
            // A birthday is kept only if it splits on dashes into exactly three parts; an empty
            // value or one with two parts becomes null.
            if (TextUtils.isEmpty(birthday) || birthday.split("-").length != 3) {
                roleCardInfo.birthday = null;
            }
        }
        // Parsing, drawing and capture run off the main thread. bindLoadingAndLife shows a loading
        // state, and any failure ends in a toast instead of the editor.
        CharacterDrawable.loadCharacterData(character.character.getJson_data())
                .observeOn(Schedulers.io())
                .map(characterData -> {
                    captureCharacterDrawable.setCharacter(characterData);
                    return captureCharacterDrawable;
                })
                .flatMap(CharacterCardUtil::captureCardCharacter) // 复用绘制角色卡图片功能
                .map(bitmap -> { // 保存图片
                    String fileName = QiniuUtil.newCharacterCardFileName(SecureUtil.getRandomInt(), ".png");
                    String fullPath = QiniuUtil.newQiniuCharacaterCardPath(fileName);
                    // The bitmap is written under the server dir at the same relative path that is
                    // then handed on as the image URL; this path does not upload anything.
                    FileUtil.saveBitmapToFile(bitmap, ".png", FileUtil.newFile(FileUtil.getServerDir(), fullPath));
                    return fullPath;
                })
                .compose(bindLoadingAndLife(null, false))
                .subscribe(
                        imageUrl -> openRoleCardEditorInternal(roleCardInfo, imageUrl),
                        throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable))
                );
    }

    /**
     * 打开角色卡编辑
     */
    private void openRoleCardEditorInternal(RoleCardInfo roleCardInfo, String imageUrl) {
        roleCardInfo.imageUrl = imageUrl;
        EditUserinfoActivity.open(new ContextProxy(SpCharacterGalleryActivity.this),
                roleCardInfo, true);
    }

    /**
     * 询问用户是否修改角色
     */
    private void showChangeRoleDialog(@NonNull Character newRoleCharacter) {
        // The dialog compares the old and new role, so it does nothing without an existing card.
        if (mRoleCardInfo == null) {
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.change_role_dialog, null);
        SimpleDraweeView oldImageView = (SimpleDraweeView) contentView.findViewById(R.id.old_image);
        SimpleDraweeView newImageView = (SimpleDraweeView) contentView.findViewById(R.id.new_image);

        // One postprocessor instance is shared by both requests. Each call draws into its own new
        // bitmap, so the only shared state is the paint.
        BasePostprocessor basePostprocessor = new BasePostprocessor() {

            private final Paint mPaint = new Paint();

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                CloseableReference<Bitmap> destBitmapRef = bitmapFactory.createBitmap(512, 512);
                try {
                    Bitmap destBitmap = destBitmapRef.get();
                    Canvas canvas = new Canvas(destBitmap);
                    int x = 256;
                    int y = 50;
                    int w = 512;
                    int h = 512;
                    // Crops a 512 by 512 window starting at (256, 50) of the thumbnail, that is
                    // (256, 50) to (768, 562), and scales it onto the full 512 by 512 output.
                    Rect sourceRect = new Rect(x, y, x + w, y + h);
                    Rect destRect = new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight());
                    canvas.drawBitmap(sourceBitmap, sourceRect, destRect, mPaint);
                    // The caller gets its own reference from cloneOrNull, and the finally block
                    // closes the local one, so the new bitmap's reference count stays balanced.
                    return CloseableReference.cloneOrNull(destBitmapRef);
                } finally {
                    CloseableReference.closeSafely(destBitmapRef);
                }
            }
        };


        // 请求图片
        String characterId = mRoleCardInfo.characterId;
        // The old thumbnail is looked up among the loaded characters. The loop does not stop
        // early, so the last match wins, and with no match the old image requests Uri.EMPTY.
        ArrayList<Object> data = adapter.getData();
        Uri oldUri = Uri.EMPTY;
        if (!data.isEmpty()) {
            for (Object itemData : data) {
                if (itemData instanceof WrapCharacter) {
                    Character character = (Character) ((WrapCharacter) itemData).character;
                    if (TextUtils.equals(character.getCharacter_id(), characterId)) {
                        oldUri = Uri.parse(QiniuUtil.fixQiniuServerUrl(character.getTitle_thumb()));
                    }
                }
            }
        }

        ImageRequest oldRequest = ImageRequestBuilder.newBuilderWithSource(oldUri)
                .setPostprocessor(basePostprocessor)
                .build();
        DraweeController oldController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(oldRequest)
                .setOldController(oldImageView.getController())
                .build();
        oldImageView.setController(oldController);

        ImageRequest newRequest = ImageRequestBuilder.newBuilderWithSource(Uri
                .parse(QiniuUtil.fixQiniuServerUrl(newRoleCharacter.getTitle_thumb())))
                .setPostprocessor(basePostprocessor)
                .build();
        DraweeController newController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(newRequest)
                .setOldController(newImageView.getController())
                .build();
        newImageView.setController(newController);


        // build dialog
        new CommentDialogNg.Builder(this)
                .setContentView(contentView)
                .setPositiveButton("再考虑一下", (dialog, which) -> {
                    if (FROM_ROLE_CARD_PANEL.equals(fromWhat())) {
                        AnalyticsUtil.trackEvent("w216"); // 切换角色卡弹窗的 再考虑 按钮
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("确定", (dialog, which) -> {
                    if (FROM_ROLE_CARD_PANEL.equals(fromWhat())) {
                        AnalyticsUtil.trackEvent("w217"); // 切换角色卡弹窗的 确定 按钮
                    }
                    // RESULT_OK is set before the upload, so the caller sees a change once the
                    // switch is confirmed.
                    setResult(RESULT_OK);
                    dialog.dismiss();
                    generateNewRoleCardImage(newRoleCharacter);
                })
                .show();
    }

    /**
     * 生成新的图片
     */
    private void generateNewRoleCardImage(Character newRoleCharacter) {
        // Renders the new character, captures the card bitmap, uploads it, then saves the role
        // info with the new character and image while keeping the existing name, birthday, tags,
        // description and style.
        CharacterDrawable.loadCharacterData(newRoleCharacter.getJson_data())
                .observeOn(Schedulers.io())
                .map(data -> {
                    captureCharacterDrawable.setCharacter(data);
                    return captureCharacterDrawable;
                })
                .flatMap(CharacterCardUtil::captureCardCharacter)
                .flatMap(this::uploadCard)
                .flatMap(pair -> {
                    int sex = newRoleCharacter.getSex();
                    String characterId = newRoleCharacter.getCharacter_id();
                    String remoteCharacterCardPath = pair.first;
                    return RepositoryProvider.providerCharacterRoleRepo()
                            .updateRoleInfo(mRoleCardInfo.styleId,characterId,
                                    remoteCharacterCardPath, mRoleCardInfo.name,
                            mRoleCardInfo.birthday, mRoleCardInfo.tags, mRoleCardInfo.desc).doOnNext(success -> {
                                // The cached card is updated only when the server reports success,
                                // so the button labels compare against the saved character.
                                if (success) {
                                    mRoleCardInfo.sex = sex;
                                    mRoleCardInfo.characterId = characterId;
                                    mRoleCardInfo.imageUrl = remoteCharacterCardPath;
                                }
                            });
                })
                .compose(bindLoadingAndLife(null, false))
                .subscribe(
                        success -> {
                            ToastUtils.show("人设修改成功");
                            updateRoleSettingActionText();

                            // Replace mode ends once the switch is done; otherwise the role card
                            // panel reopens for further editing.
                            if (isReplaceMode) {
                                finish();
                            } else if (mRoleCardInfo != null) {
                                CharacterCardEditorPanel.showInEditorMode(getSupportFragmentManager());
                            }
                        },
                        throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                );
    }

    /**
     * 上传角色卡信息
     */
    private ObservableSource<Pair<String, ImageSize>> uploadCard(Bitmap bitmap) throws IOException {
        // Writes the bitmap to a local file under a random card file name, then uploads that file
        // to the same relative path. The next step uses pair.first as the remote path.
        String fileName = QiniuUtil.newCharacterCardFileName(SecureUtil.getRandomInt(), ".png");
        String remoteCharacterCardPath = QiniuUtil.newQiniuCharacaterCardPath(fileName);
        File resultFile = FileUtil.newFile(FileUtil.getServerDir(), remoteCharacterCardPath);
        FileUtil.saveBitmapToFile(bitmap, ".png", resultFile);
        return ImageUploadManager.upload(remoteCharacterCardPath, resultFile);
    }

    /**
     * 显示角色卡删除对话框
     */
    private void showDeleteRoleSettingDialog(@NonNull Character detailItem) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.delete_role_dialog, null);
        CharacterCardView characterCardView = (CharacterCardView) contentView.findViewById(R.id.card_view);
        // The delete dialog previews the current role card.
        characterCardView.setData(mRoleCardInfo);

        // show dialog
        new CommentDialogNg.Builder(this)
                .setContentView(contentView)
                .setPositiveButton("再考虑一下", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("确认删除", (dialog, which) -> {
                    dialog.dismiss();
                    deleteCharacterAndRoleSettingInternal(detailItem);
                })
                .show();
    }

    /**
     * 删除角色卡，成功后删除对应角色
     */
    private void deleteCharacterAndRoleSettingInternal(Character detailInfo) {
        // The role card is deleted first; only a success reply goes on to delete the character,
        // with the loading dialog shown.
        RepositoryProvider.providerCharacterRoleRepo().deleteMyRoleInfo()
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (success) {
                        deleteCharacter(detailInfo.getCharacter_id(), false);
                    }
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * 刷新当前页面
     */
    private void refresh() {
        // The callback is created only once, with the first request.
        if (galleryRequest == null) {
            galleryRequest = SpCharacterApi.getSpCharacterList(new SingleTypeCallback<CharacterCardList>(this) {
                @Override
                protected void onStart() {
                    // Each load starts by clearing the empty state and putting the adapter into
                    // its first state.
                    if (adapter != null) {
                        setEmpty(false);
                        adapter.setEmpty(0, 0, 0);
                    }
                }

                @Override
                public void onSuccess(CharacterCardList data) {
                    // A successful list is not bound yet; binding waits for the role card fetch.
                    tryToGetRoleCardInfo(data);
                }

                @Override
                public void onFail(String message) {
                    // A failed list shows the adapter's error state, whose retry listener calls
                    // refresh again.
                    if (adapter != null) {
                        setEmpty(false);
                        adapter.setEmpty(1, 0, 0);
                    }
                }
            });
        } else {
            galleryRequest.sendRequest();
        }
    }

    private void tryToGetRoleCardInfo(@Nullable CharacterCardList cardList) {
        // 显示使用角色编辑引导页
        if (SettingsManagement.user().getBoolean("SHOULE_SHOW_USE_CHARACTER_EDITOR_GUIDE")) {
            UseCharacterEditorGuidePage.show(ivBack);
        } else if (isShouldShowSetRoleCardGuide && cardList != null && cardList.getCharacters() != null &&
                cardList.getCharacters().size() == 1 && !isFromGuide() &&
                CreateRoleSetRoleCardGuidePage.isShouldGuide()) { // 只有1个角色时 新建角色后显示设置角色卡引导
            CreateRoleSetRoleCardGuidePage.show(setRoleButton, new GuidePage.OnFinishListener() {
                @Override
                public void onFinish(GuidePage guidePage) {
                    if (!SettingsManagement.user().getBoolean("SHOULE_SHOW_USE_CHARACTER_EDITOR_GUIDE")) {
                        UseCharacterEditorGuidePage.show(ivBack);
                    }
                }
            });
        }
        
        
        // A failed role card fetch still binds the list, with a null card, so the carousel never
        // waits on the role card.
        RepositoryProvider.providerCharacterRoleRepo().getMyRoleInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        roleCardInfo -> bindUiDataWhenApiSuccess(cardList, roleCardInfo),
                        throwable -> {
                            LogUtils.e(throwable);
                            bindUiDataWhenApiSuccess(cardList, null);
                        }
                );
    }

    private void bindUiDataWhenApiSuccess(@Nullable CharacterCardList cardList, @Nullable RoleCardInfo roleCardInfo) {
        // The cached card is replaced on every load, so a card deleted elsewhere disappears after
        // the next refresh.
        mRoleCardInfo = roleCardInfo;
        boolean isAdapterEmpty = false;
        if (cardList != null) {
            maxCharacterCount = cardList.getCharacter_limit(); // 创建角色上限
            // The entry to DIYPrepareActivity needs three things: the server must enable it, it
            // must not be hidden by the launch extra, and the screen must not be in select mode.
            if (!isCloseQLib && cardList.getQdiy_entry() == 1 && mCurrentMode != MODE_SELECT_CHARACTER) {
                tvQCharacter.setVisibility(View.VISIBLE);
            } else {
                tvQCharacter.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.clearData();
            if (cardList != null && cardList.getCharacters() != null && cardList.getCharacters().size() > 0) {
                for (Character character : cardList.getCharacters()) {
                    if (character.getJson_data() != null) {
                        // Characters whose json data is exactly "tmp" are deleted silently and not
                        // shown; characters with null json data are skipped.
                        if ("tmp".equals(character.getJson_data())) {
                            deleteCharacter(character.getCharacter_id(), true);
                        } else {
                            adapter.addData(new WrapCharacter<>(character));
                        }
                    }
                }
            }
            // With items, the adapter's empty state is cancelled and a character is picked. With
            // none, the screen switches to its empty layout.
            if (adapter.getSrcDataCount() > 0) {
                adapter.cancelEmpty();
                boolean hasLocateCharacterId = false;
                if (!TextUtils.isEmpty(locateCharacterId)) {
                    for (int i = 0; i < adapter.getSrcDataCount(); i++) {
                        WrapCharacter<Character> itemData = (WrapCharacter<Character>) adapter.getSrcDataByPosition(i);
                        if (itemData != null && itemData.character != null) {
                            if (locateCharacterId.equals(itemData.character.getCharacter_id())) {
                                hasLocateCharacterId = true;
                                if (mCurrentMode == MODE_EDITOR) {
                                    rvContent.scrollToPosition(i);
                                    setCurrentCharacter(itemData, i + 1);
                                } else if (mCurrentMode == MODE_ROLE_CARD) {
                                    // Role card mode centers the character after the located one,
                                    // clamped to the last index. For example, with 4 items and a
                                    // match at 1 it shows index 2, and a match at 3 stays at 3.
                                    int index = Math.min(i + 1, adapter.getSrcDataCount() - 1);
                                    WrapCharacter<Character> data = (WrapCharacter<Character>) adapter.getSrcDataByPosition(index);
                                    rvContent.scrollToPosition(index);
                                    setCurrentCharacter(data, index + 1);
                                }
                                break;
                            }
                        }
                    }
                    // Cleared whether or not a match was found, so the lookup runs once per locate
                    // request.
                    locateCharacterId = null;
                }
                // Without a match, or with nothing to locate, the first character becomes current;
                // the carousel position is not changed here.
                if (!hasLocateCharacterId) {
                    setCurrentCharacter((WrapCharacter<Character>) adapter.getSrcDataByPosition(0), 1);
                }
            } else {
                isAdapterEmpty = true;
                setEmpty(true);
            }
            // In role card mode an empty list opens the first-character dialog. In editor mode a
            // forced create opens the first-character dialog when empty and the normal create
            // dialog otherwise.
            if (mCurrentMode == MODE_ROLE_CARD) {
                if (isAdapterEmpty) {
                    showFirstCreateDialog();
                }
            } else if (mCurrentMode == MODE_EDITOR) {
                if (isForceCreate) {
                    if (isAdapterEmpty) {
                        showFirstCreateDialog();
                    } else {
                        showCreateDialog();
                    }
                }
            }
        }
    }

    /**
     * Expects a wrapper with a non-null character. Updates the name, the counter and the role
     * button for it.
     */
    private void setCurrentCharacter(WrapCharacter<Character> data, int position) {
        currentCharacter = data;
        tvName.setText(currentCharacter.character.getName());
        counterCurrent.setText(String.valueOf(position));
        // The total counts only character items. For example, the second of five shows "2" and
        // "/5".
        counterTotal.setText("/" + (adapter.getSrcDataCount()));
        updateRoleSettingActionText();
    }

    private void updateRoleSettingActionText() {
        // Nothing to update until a character is current.
        if (currentCharacter == null || currentCharacter.character == null) {
            return;
        }
        boolean setRoleCard = mRoleCardInfo != null &&
                TextUtils.equals(mRoleCardInfo.characterId, currentCharacter.character.getCharacter_id());
        // Select mode always shows the set-as-role-card label and icon, even for the current role
        // card.
        if (setRoleCard && mCurrentMode != MODE_SELECT_CHARACTER) {
            setRoleText.setText(R.string.my_role_card);
            setRoleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_create_renshe, 0, 0, 0);
        } else {
            setRoleText.setText(R.string.set_as_role_card);
            setRoleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_create_rensheka, 0, 0, 0);
        }
    }

    /**
     * The empty layout hides the carousel, name and editor bar and shows the placeholder, whose
     * image opens the first-character dialog.
     */
    private void setEmpty(boolean isEmpty) {
        if (isEmpty) {
            tvNewCharacter.setVisibility(View.INVISIBLE);
            rlName.setVisibility(View.INVISIBLE);
            rvContent.setVisibility(View.INVISIBLE);
            llEditor.setVisibility(View.GONE);

            tvNoCharacter.setVisibility(View.VISIBLE);
            ivNoCharacter.setVisibility(View.VISIBLE);

            counterCurrent.setText("0");
            counterTotal.setText("/0");
        } else {
            tvNewCharacter.setVisibility(View.VISIBLE);
            rlName.setVisibility(View.VISIBLE);
            rvContent.setVisibility(View.VISIBLE);
            llEditor.setVisibility(View.VISIBLE);

            // Without the delete and edit buttons, the role button grows to 300dp; editor mode
            // uses 100dp. Layout params are reassigned only when the width changes, so repeated
            // loads do not request a new layout.
            if (mCurrentMode == MODE_ROLE_CARD || mCurrentMode == MODE_SELECT_CHARACTER) {
                ivDelete.setVisibility(View.GONE);
                ivEdit.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = setRoleButton.getLayoutParams();
                int width = DisplayUtils.dp2px(300);
                if (layoutParams.width != width) {
                    layoutParams.width = width;
                    setRoleButton.setLayoutParams(layoutParams);
                }
            } else if (mCurrentMode == MODE_EDITOR) {
                ivDelete.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = setRoleButton.getLayoutParams();
                int width = DisplayUtils.dp2px(100);
                if (layoutParams.width != width) {
                    layoutParams.width = width;
                    setRoleButton.setLayoutParams(layoutParams);
                }
            }

            tvNoCharacter.setVisibility(View.GONE);
            ivNoCharacter.setVisibility(View.GONE);
        }
    }

    private void showFirstCreateDialog() {
        // The dialog and its listener are created once and reused on later calls.
        if (createFirstSpCharacterDialog == null) {
            createFirstSpCharacterDialog = new CreateFirstSpCharacterDialog(this);
            createFirstSpCharacterDialog.setOnCreateSpCharacterListener(new CreateFirstSpCharacterDialog.OnCreateSpCharacterListener() {
                @Override
                public void onCreateCharacter(CreateFirstSpCharacterDialog dialog, int gender) {
                    createCharacter(gender);
                    dialog.dismiss();
                }
                @Override
                public void onCancel() {
                    // Leaving the dialog during a forced create also leaves the screen.
                    if (isForceCreate) {
                        onBackPressed();
                    }
                }
            });
        }
        createFirstSpCharacterDialog.show();
    }

    private void showCreateDialog() {
        if (createSpCharacterDialog == null) {
            createSpCharacterDialog = new CreateSpCharacterDialog(this);
            createSpCharacterDialog.setOnCreateSpCharacterListener(new CreateSpCharacterDialog.OnCreateSpCharacterListener() {
                @Override
                public void onCreateCharacter(CreateSpCharacterDialog dialog, int gender) {
                    createCharacter(gender);
                    dialog.dismiss();
                }
                @Override
                public void onCancel() {
                    if (isForceCreate) {
                        onBackPressed();
                    }
                }
            });
        }
        createSpCharacterDialog.show();
    }

    private void createCharacter(int gender) {
        // New characters are allowed only under the limit. At the default of 30, the thirty-first
        // attempt shows a toast, and a forced create leaves the screen.
        if (adapter.getSrcDataCount() < maxCharacterCount) {
            // Cleared so the reload after creation shows the first item unless something else sets
            // a character to locate.
            locateCharacterId = null;
            // 新建默认使用用户昵称
            String defaultName = adapter.getSrcDataCount() <= 0 ? SettingsManagement.user().getNickName() : null;
            EditSpCharacterActivity.createCharacter(this, gender, defaultName, isFromGuide());
        } else {
            ToastUtils.show(R.string.sp_diy_character_fill);
            if (isForceCreate) {
                onBackPressed();
            }
        }
    }

    private void showDeleteCharacterDialog(final String characterID) {
        // The positive button deletes with the loading dialog shown; the negative button only
        // closes the dialog.
        new CommandDialog.Builder(this)
                .setTitle(R.string.sp_character_confirm_to_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCharacter(characterID, false);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A silent delete shows no loading dialog and triggers no reload; it is used for the "tmp"
     * entries found during binding. A visible delete picks a neighbor to center and reloads.
     */
    private void deleteCharacter(final String deleteCharacterId, final boolean isSilence) {
        SpCharacterApi.delSpCharacter(deleteCharacterId, new SingleTypeCallback<SpDIYCharacterDelData>(this) {
            @Override
            protected void onStart() {
                if (!isSilence) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onSuccess(SpDIYCharacterDelData data) {
                // Any successful delete, silent or not, marks the result as changed.
                setResult(RESULT_OK);
                if (!isSilence && adapter != null && adapter.getSrcDataCount() > 0) {
                    if (!TextUtils.isEmpty(deleteCharacterId)) {
                        for (int i = 0; i < adapter.getSrcDataCount(); i++) {
                            WrapCharacter<Character> characterData = (WrapCharacter<Character>) adapter.getSrcDataByPosition(i);
                            if (characterData != null && characterData.character != null) {
                                if (deleteCharacterId.equals(characterData.character.getCharacter_id())) {
                                    // The next item becomes the focus, or the previous one when
                                    // the deleted item is last. For example, deleting index 2 of 3
                                    // gives 3, which is out of range, so index 1. Deleting the
                                    // only item leaves -1, and nothing is located.
                                    int index = i + 1;
                                    if (index >= adapter.getSrcDataCount()) {
                                        index = i - 1;
                                        if (index < 0) {
                                            index = -1;
                                        }
                                    }
                                    if (index != -1) {
                                        WrapCharacter<Character> character = (WrapCharacter<Character>) adapter.getSrcDataByPosition(index);
                                        if (character != null && character.character != null && !TextUtils.isEmpty(character.character.getCharacter_id())) {
                                            locateCharacterId = character.character.getCharacter_id();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The reload removes the deleted character and centers the chosen neighbor.
                    refresh();
                }
            }

            @Override
            public void onFail(String message) {
            }

            @Override
            protected void onFinally() {
                // Runs after success or failure, so a loading dialog opened in onStart is always
                // dismissed.
                dismissLoadingDialog();
            }

        });
    }
}
