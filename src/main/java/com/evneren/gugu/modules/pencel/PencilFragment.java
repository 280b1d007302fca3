/*
 * Loads one page of data through PencilApi and shows it in a fragment: a scrolling bulletin for a
 * reward question, a horizontal character strip, "new" badges on two shop buttons and a
 * four-column grid of shop packages. onActivityCreated sets up the lists and calls refresh, and
 * refresh switches between the loading widget and the content, binding everything on success.
 * characterList is shared state: refresh fills it, CharacterAdapter reads it by position, and
 * showCreationGuide checks it to pick a beginner guide. Closing a shop dialog calls refresh again.
 * The status bar colour is saved and made transparent while the fragment is shown, then restored
 * when it is hidden.
 */
package com.evneren.gugu.modules.pencel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evneren.lib.app.ContextProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.PlaceImageUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CreateOpusCreationGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateRoleCreationGuidePage;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.domain.Character;
import com.evneren.gugu.modules.character.domain.WrapCharacter;
import com.evneren.gugu.modules.character.impl.ImagePlaceHolderPaint;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.cloud.event.CloudPackageDetailEvent;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.api.CreateApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.pencel.api.PencilApi;
import com.evneren.gugu.modules.pencel.model.PencilData;
import com.evneren.gugu.modules.pencel.model.PencilRewardQuestion;
import com.evneren.gugu.modules.pencel.model.PencilShopData;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick switch handles every tap in the fragment. That covers the root view, the shop
 * buttons, the create buttons and the close button; the list holders have their own listeners.
 */
public class PencilFragment extends BaseFragment implements View.OnClickListener {
    private NestedScrollView nsvContent;
    private View flMessage;//消息布局
    private SimpleDraweeView sdvAvatar;//用户头像
    private BulletinView bvInfo;//消息列表
    private RecyclerView rvCharacter;//角色列表
    private TextView tvNoCharacter;//没有角色
    private ImageView ivCharacterShopNewTag;//角色商店new标签
    private ImageView ivMaterialShopNewTag;//素材商店new标签
    private TextView tvCharacterShop;//角色商店
    private TextView tvMaterialShop;//素材商店
    private RecyclerView rvShop;//商店列表
    private ComicLoadingWidget clwLoading;//加载视图
    private View vCreateComic;//创作漫剧
    private View vCreateDrama;//创作全剧

    /**
     * Wraps each Character from the last successful refresh. CharacterAdapter shows it at adapter
     * positions 1 to size, and showCreationGuide reads it to decide whether the opus guide
     * applies.
     */
    private List<WrapCharacter<Character>> characterList = new ArrayList<>();
    private CharacterAdapter characterAdapter;//角色列表适配器
    /**
     * Kept in a field, not captured in the click listener. The bulletin listener is registered
     * only once, and this lets it read whatever the most recent refresh stored, including null.
     */
    private PencilRewardQuestion pencilRewardQuestion;
    /**
     * Holds the pending guide timer so onHiddenChanged can cancel it. Without that, a timer
     * started just before hiding could show a guide over a hidden fragment.
     */
    private Disposable disposableGuide;// guide timer
    /**
     * Created in onActivityCreated before the character adapter is attached. Every
     * CharacterDrawable built in CharacterHolder.setCharacter is given this same instance.
     */
    private GlideBitmapManager bitmapCache;//缓存
    private BaseRecyclerAdapter shopAdapter;//商店适配器

    private Guide guide;
    /**
     * Status bar colour captured just before the bar is made transparent. On Lollipop and later it
     * is written back when the fragment is hidden and the user is logged in. It stays WHITE until
     * the first capture.
     */
    private int toolColor = Color.WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _screenName = UMLocationKey.UM_L11;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //保存状态栏颜色,并设置状态栏为透明色
        toolColor = UITools.getStatusBarColor(getActivity());
        UITools.setStatusBarColor(getActivity(), 0, 0);

        View view = inflater.inflate(R.layout.fragment_pencil, container, false);
        // These casts throw ClassCastException if the layout changes a view's type, so
        // fragment_pencil and these fields must stay in step.
        nsvContent = (NestedScrollView) view.findViewById(R.id.nsv_content);
        flMessage = view.findViewById(R.id.fl_message);
        sdvAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
        bvInfo = (BulletinView) view.findViewById(R.id.bv_info);
        rvCharacter = (RecyclerView) view.findViewById(R.id.rv_character);
        tvNoCharacter = (TextView) view.findViewById(R.id.tv_no_character);
        ivCharacterShopNewTag = (ImageView) view.findViewById(R.id.iv_new_tag_character);
        ivMaterialShopNewTag = (ImageView) view.findViewById(R.id.iv_new_tag_material);
        tvCharacterShop = (TextView) view.findViewById(R.id.tv_shop_character);
        tvMaterialShop = (TextView) view.findViewById(R.id.tv_shop_material);
        rvShop = (RecyclerView) view.findViewById(R.id.rv_shop);
        clwLoading = (ComicLoadingWidget) view.findViewById(R.id.clw_loading);
        vCreateComic = view.findViewById(R.id.fl_create_comic);
        vCreateDrama = view.findViewById(R.id.fl_create_drama);

        //屏蔽事件穿透
        view.setOnClickListener(this);

        //加载视图刷新
        clwLoading.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // The retry tap can arrive after the fragment is detached. refresh touches views
                // and getActivity, so it runs only while the fragment is added.
                if (isAdded()) {
                    refresh();
                }
            }
        });

        //文字滚动样式,字体白色
        bvInfo.setText(10, 0, Color.WHITE);

        //点击事件
        tvNoCharacter.setOnClickListener(this);
        tvCharacterShop.setOnClickListener(this);
        tvMaterialShop.setOnClickListener(this);
        vCreateComic.setOnClickListener(this);
        vCreateDrama.setOnClickListener(this);
        // The close button has no field because it is only used here. Its click goes to the
        // iv_close case, which calls the activity's back handling.
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置图片缓存
        bitmapCache = new GlideBitmapManager(GlideApp.with(this)).scaleWithSize(ScreenUtil.dpToPx(132) / 0.5F);

        //角色列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvCharacter.setLayoutManager(linearLayoutManager);

        //角色列表间距
        rvCharacter.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once when the decoration is created, not on every layout pass.
            int dp5 = ScreenUtil.dpToPx(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets 5 dp on both sides and every later item only on its right.
                // With three items, that gives 5 dp before the first, 5 dp between each pair and 5
                // dp after the last, so the gaps never double.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(dp5, 0, dp5, 0);
                } else {
                    outRect.set(0, 0, dp5, 0);
                }
            }
        });

        //角色列表适配器
        characterAdapter = new CharacterAdapter();
        rvCharacter.setAdapter(characterAdapter);

        //商店列表
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        rvShop.setLayoutManager(gridLayoutManager);
        shopAdapter = new BaseRecyclerAdapter();
        // Pairs the PencilShopData class with the view_create_fragment_material layout and the
        // ShopHolder created for it. Items added through addDataList are shown by this register.
        shopAdapter.addRegister(new AbsSingleRecyclerRegister<PencilShopData>(R.layout.view_create_fragment_material) {
            @Override
            public Class<? extends PencilShopData> getDataClass() {
                return PencilShopData.class;
            }

            @Override
            public BaseRecyclerHolder<PencilShopData> onCreateHolder(View root, @LayoutRes int layout) {
                return new ShopHolder(root, layout);
            }
        });
        rvShop.setAdapter(shopAdapter);

        // Content stays hidden behind the loading widget until the first refresh succeeds;
        // refresh's onStart applies the same state again.
        nsvContent.setVisibility(View.GONE);
        clwLoading.setVisibility(View.VISIBLE);
        //加载数据
        refresh();
    }

    /**
     * After a 150 ms timer, and on the main thread, shows at most one beginner guide. If the
     * empty-character text is visible and the role guide is still due, that guide is shown.
     * Otherwise, if at least one character exists and the opus guide is due, that one is shown.
     * The guide's key is marked only when showGuide returns true, so a guide that could not be
     * shown is tried again next time. bindToLifecycle ties the timer to the fragment's lifecycle.
     */
    private void showCreationGuide() {
        disposableGuide = Observable.timer(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Example: with no characters, refresh makes tvNoCharacter VISIBLE, so
                        // this branch runs. The else branch then never runs, because characterList
                        // is empty.
                        if (tvNoCharacter.getVisibility() == View.VISIBLE && BeginnerSettings.isShowCreateRoleCreation()) {
                            if (showGuide(new CreateRoleCreationGuidePage(tvNoCharacter))) {
                                BeginnerSettings.notShouldGuide("HL_3");
                            }
                        } else if (BeginnerSettings.isShowCreateOpusCreation() && characterList != null && characterList.size() > 0) {
                            if (showGuide(new CreateOpusCreationGuidePage(vCreateComic, vCreateDrama))) {
                                BeginnerSettings.notShouldGuide("HL_11");
                            }
                        }
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            hideGuide();

            if (disposableGuide != null && !disposableGuide.isDisposed()) {
                disposableGuide.dispose();
            }

            // A logged-out user gets a fixed opaque bar instead of the saved colour: color_ffffff
            // on Marshmallow and later, color_fc6970 below.
            if (!SettingsManagement.isLogin()) {
                UITools.setStatusBarColor(getActivity(), 255, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(getContext(), R.color.color_ffffff) : ContextCompat.getColor(getContext(), R.color.color_fc6970));
            } else {
                // Window.setStatusBarColor exists only from Lollipop on, which is why the saved
                // colour is restored only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //恢复状态栏颜色
                    getActivity().getWindow().setStatusBarColor(toolColor);
                }
            }
        } else {
            // The guide is scheduled only when checkUserChanged reports no change in user.
            if (!accountChangedUtil.checkUserChanged()) {
                showCreationGuide();
            }

            //保存状态栏颜色,并设置状态栏为透明色
            toolColor = UITools.getStatusBarColor(getActivity());
            UITools.setStatusBarColor(getActivity(), 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called for its side effect; the returned flag is ignored here.
        accountChangedUtil.checkUserChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1005 with RESULT_OK reloads the page. Any other code or result is
        // ignored.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        // Reloads the whole page on a login or account change, whatever isLogin is.
        refresh();
    }

    /**
     * Each call starts a new request through PencilApi. Every callback touches views only while
     * isAdded is true, so a reply that arrives after detach is dropped. onStart shows the loading
     * widget, onSuccess binds the data and shows the content, and onFail shows the failure state
     * with a retry.
     */
    private void refresh() {
        PencilApi.getPencilPageData(new SingleTypeCallback<PencilData>(getActivity()) {
            @Override
            protected void onStart() {
                if (isAdded()) {
                    nsvContent.setVisibility(View.GONE);
                    clwLoading.setVisibility(View.VISIBLE);
                    clwLoading.setComicLoading(View.VISIBLE, 0, 0);
                }
            }

            @Override
            public void onSuccess(PencilData data) {
                if (isAdded()) {
                    //设置消息列表
                    pencilRewardQuestion = data.getReward_question_info();
                    // The message row appears only when a question exists and its id is set.
                    // Otherwise it becomes INVISIBLE, not GONE, so its layout space is kept.
                    if (pencilRewardQuestion != null && !StringUtils.isUnsetID(pencilRewardQuestion.getReward_question_id())) {
                        flMessage.setVisibility(View.VISIBLE);
                        sdvAvatar.setImageURI(TPUtil.parseAvatarForSize30(pencilRewardQuestion.getAvatar()));
                        List<CharSequence> infos = new ArrayList<>();
                        infos.add(pencilRewardQuestion.getContent());
                        bvInfo.setTextList(infos);

                        // isFlag guards both the auto-scroll setup and the item listener. A second
                        // refresh only replaces the text list.
                        if (!bvInfo.isFlag()) {//只启动一次自动滚动
                            // The still time is 1000 * 10, which is 10000, and the animation time
                            // is 1000, in whatever unit BulletinView uses.
                            bvInfo.setTextStillTime(1000 * 10);
                            bvInfo.setAnimTime(1000);
                            bvInfo.startAutoScroll();
                            bvInfo.setOnItemClickListener(new BulletinView.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    UmengTrackUtils.track("UM_20170712_10");
                                    // The field can be null here. A later refresh may have
                                    // assigned a null question after this listener was registered.
                                    if (pencilRewardQuestion != null) {
                                        NewOfferRewardBaseDetailActivity.open(getActivity(), pencilRewardQuestion.getReward_question_id());
                                    }
                                }
                            });
                        }
                    } else {
                        flMessage.setVisibility(View.INVISIBLE);
                    }

                    //设置角色列表
                    characterList.clear();
                    if (data.getCharacter_list() != null) {
                        for (Character character : data.getCharacter_list()) {
                            characterList.add(new WrapCharacter<>(character));
                        }
                    }
                    characterAdapter.notifyDataSetChanged();
                    // An empty list hides the strip and shows tvNoCharacter. That visibility is
                    // what showCreationGuide later checks to choose the role guide.
                    if (characterList.size() > 0) {
                        rvCharacter.setVisibility(View.VISIBLE);
                        tvNoCharacter.setVisibility(View.GONE);
                    } else {
                        rvCharacter.setVisibility(View.GONE);
                        tvNoCharacter.setVisibility(View.VISIBLE);
                    }

                    //设置角色商店New标签
                    if (data.getSpdiy_buy_all_status() == 1) {
                        ivCharacterShopNewTag.setVisibility(View.VISIBLE);
                        ivCharacterShopNewTag.setImageResource(R.drawable.yijianchengbao);
                    } else {
                        if (data.getSpdiy_shop_has_news() == 1) {
                            ivCharacterShopNewTag.setVisibility(View.VISIBLE);
                            ivCharacterShopNewTag.setImageResource(R.drawable.new_tag);
                        } else {
                            ivCharacterShopNewTag.setVisibility(View.GONE);
                        }
                    }

                    //设置素材商店new标签
                    if (data.getCloud_package_buy_all_status() == 1) {
                        ivMaterialShopNewTag.setVisibility(View.VISIBLE);
                        ivMaterialShopNewTag.setImageResource(R.drawable.yijianchengbao);
                    } else {
                        if (data.getCloudpackage_shop_has_new() == 1) {
                            ivMaterialShopNewTag.setVisibility(View.VISIBLE);
                            ivMaterialShopNewTag.setImageResource(R.drawable.new_tag);
                        } else {
                            ivMaterialShopNewTag.setVisibility(View.GONE);
                        }
                    }

                    //设置商店列表
                    shopAdapter.clearData();
                    shopAdapter.addDataList(data.getSpdiy_package_list());
                    shopAdapter.notifyDataSetChanged();

                    // The content becomes visible only after every part is bound. The guide timer
                    // is started after that, so its visibility check sees the final state.
                    nsvContent.setVisibility(View.VISIBLE);
                    clwLoading.setVisibility(View.GONE);

                    showCreationGuide();
                }

            }

            @Override
            public void onFail(String msg) {
                if (isAdded()) {
                    nsvContent.setVisibility(View.GONE);
                    clwLoading.setVisibility(View.VISIBLE);
                    // Failure keeps the content hidden and shows loading_fail_trans in the loading
                    // widget. Its retry listener, set in onCreateView, calls refresh again.
                    clwLoading.setComicLoading(View.INVISIBLE, R.drawable.loading_fail_trans, 0);
                }
            }

            @Override
            protected void onFinally() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case is gated by TPUtil.isFastClick so repeated taps are ignored. The create and
        // shop actions also need Settings.isRegistered; without it they open the welcome screen
        // and return before any tracking.
        switch (v.getId()) {
            case R.id.iv_close:
                if (!TPUtil.isFastClick()) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.tv_no_character:
                if (!TPUtil.isFastClick()) {
                    createCharacter();
                }
                break;
            case R.id.fl_create_comic:
                if (!TPUtil.isFastClick()) {
                    // An unregistered user never reaches the tracking call or createComic.
                    if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                        return;
                    }
                    UmengTrackUtils.track("UM_20170712_16");
                    createComic();
                }
                break;
            case R.id.fl_create_drama:
                if (!TPUtil.isFastClick()) {
                    if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                        return;
                    }
                    UmengTrackUtils.track("UM_20170712_15");
                    AddDramaSingleActivity.openCreate(getActivity());
                }
                break;
            case R.id.tv_shop_character:
                if (!TPUtil.isFastClick()) {
                    if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                        return;
                    }
                    UmengTrackUtils.track("UM_20170712_13");
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A780);
                    // The character shop is opened with the child fragment manager. When it
                    // closes, refresh reloads the badges and lists.
                    ClothingStoreDialog.openClothingShop("2", 0, getChildFragmentManager()).setOnDismissListener(new ClothingStoreDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            refresh();//刷新
                        }
                    });
                }
                break;
            case R.id.tv_shop_material:
                if (!TPUtil.isFastClick()) {
                    if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                        return;
                    }
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A782);
                    // The material shop dialog is shown with getFragmentManager, unlike the
                    // character shop, which uses the child manager. Dismissing it also calls
                    // refresh.
                    CloudDialogFragment.newInstance().setArgs("1", 0, -10, -1).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refresh();
                        }
                    }).show(getFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * Shows a loading dialog and asks CreateApi for a new draft. Both callbacks dismiss the
     * dialog. On success the draft is first passed to UserDraftManager, then CreateActivity is
     * opened with its id, title and data_json.
     */
    private void createComic() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A776);
        showLoadingDialog();
        CreateApi.createNewDraft(new SingleTypeCallback<Comics>(getActivity()) {
            @Override
            public void onSuccess(Comics data) {
                CreateUtils.trace(this, "onCreateComicSuccess() " + data);
                dismissLoadingDialog();

                UserDraftManager.getInstance().updateComic(data);
                CreateActivity.open(getActivity(), data.getId(), data.getTitle(), data.getData_json(), false);
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
            }
        });
    }

    private void createCharacter() {
        UmengTrackUtils.track("UM_20170712_11");
        // Wraps the fragment in a ContextProxy and passes true. CharacterHolder and
        // EnterCharacterLib call other overloads of the same open method.
        SpCharacterGalleryActivity.open(new ContextProxy(this), true);
    }

    //头部适配器,并集成点击创建角色功能,直接复用
    private class AddCharacterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivBg;//头像背景
        ImageView ivCharacter;//角色/图标
        ImageView ivIcon;//创建角色标记
        TextView tvName;//名字

        /**
         * init is called from this constructor and is dispatched to the subclass override. That
         * override runs during super() before the subclass's own field initialisers; none of the
         * overrides shown touch subclass fields.
         */
        public AddCharacterHolder(View itemView) {
            super(itemView);
            ivBg = (ImageView) itemView.findViewById(R.id.iv_background);
            ivCharacter = (ImageView) itemView.findViewById(R.id.iv_character);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(this);
            init();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//旧版本使用软件绘制
            }
        }

        void init() {
            tvName.setText(R.string.pencil_create_character);
            // getBgRes(0) sets an initial background, but onBindViewHolder replaces it on every
            // bind for every holder type.
            ivBg.setImageResource(getBgRes(0));
            ivCharacter.setScaleType(ImageView.ScaleType.CENTER);
            ivCharacter.setImageResource(R.drawable.xinjianjuese_xiao);
            ivIcon.setImageResource(R.drawable.jiahao_46);
        }

        /**
         * Maps the adapter position straight to a colour; there is no wrap-around. Positions 0 to
         * 3 get green, yellow, blue and purple, and position 4 or any later one gets red. For
         * example, position 7 is red.
         */
        int getBgRes(int position){
            int resources;
            switch (position) {
                case 0:
                    resources = R.drawable.green;
                    break;
                case 1:
                    resources = R.drawable.yellow;
                    break;
                case 2:
                    resources = R.drawable.blue;
                    break;
                case 3:
                    resources = R.drawable.purple;
                    break;
                case 4:
                default:
                    resources = R.drawable.red;
                    break;
            }
            return resources;
        }

        @Override
        public void onClick(View v) {
            createCharacter();
        }
    }

    //角色列表,复用头部适配器
    private class CharacterAdapter extends RecyclerView.Adapter<AddCharacterHolder> {

        @Override
        public int getItemViewType(int position) {
            // Position 0 is type 0, the add-character entry. The last position is type 2, the
            // library entry, and everything between is type 1, a character. With two characters
            // the count is 4, so positions map as 0 to 0, 1 to 1, 2 to 1 and 3 to 2. With no
            // characters the count is 2, giving types 0 and 2.
            return position == 0 ? 0 : (position == getItemCount() - 1 ? 2 : 1);
        }

        @Override
        public AddCharacterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All three types inflate the same item layout; they differ only in which holder class
            // and init override set it up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pencil_character, parent, false);
            AddCharacterHolder holder;
            switch (viewType) {
                case 0:
                    holder = new AddCharacterHolder(view);
                    break;
                case 1:
                    holder = new CharacterHolder(view);
                    break;
                case 2:
                default:
                    holder = new EnterCharacterLib(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(AddCharacterHolder holder, int position) {
            // The background is set on every bind, so a recycled holder shows the colour of its
            // new position.
            holder.ivBg.setImageResource(holder.getBgRes(position));
            // Adapter position p shows characterList[p - 1]; the bounds and instanceof checks skip
            // the first and last rows. For example, with three characters, position 3 binds
            // characterList[2].
            if (position != 0 && position != getItemCount() -1 && position - 1 < characterList.size() && holder instanceof CharacterHolder) {
                ((CharacterHolder)holder).setCharacter(characterList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Adds two rows, the add-character entry first and the library entry last, even when
            // characterList is empty.
            return characterList.size() + 2;
        }

    }

    //已有角色适配器
    private class CharacterHolder extends AddCharacterHolder {
        /**
         * The wrapper last bound to this holder; null until setCharacter runs.
         */
        private WrapCharacter<Character> data;

        CharacterHolder(View itemView) {
            super(itemView);
        }

        @Override
        void init(){
            // Replaces the base init entirely. The name text and character image come from
            // setCharacter, and the plus icon is hidden.
            ivCharacter.setScaleType(ImageView.ScaleType.FIT_XY);
            ivIcon.setVisibility(View.GONE);
        }

        /**
         * Builds the wrapper's CharacterDrawable only once and stores it on the wrapper, so
         * rebinding during scrolling reuses it. The camera settings apply only when the drawable's
         * camera is a MaxScenesCamera. The character JSON is set after the camera and placeholder
         * are configured.
         */
        void setCharacter(WrapCharacter<Character> character) {
            data = character;
            if (data != null) {
                if (data.drawable == null) {
                    data.drawable = new CharacterDrawable(bitmapCache);
                    if (data.drawable.getCamera() instanceof MaxScenesCamera) {
                        ((MaxScenesCamera) data.drawable.getCamera()).setAutoScaleOffset(1, 0.31f);
                        ((MaxScenesCamera) data.drawable.getCamera()).setContentFocus(256, 144);
                    }
                    data.drawable.setPlaceHolderPaint(new ImagePlaceHolderPaint(R.drawable.default_character));
                    data.drawable.setCharacter(data.character.getJson_data());
                }
                ivCharacter.setImageDrawable(data.drawable);
                tvName.setText(data.character.getName());
            }
        }

        @Override
        public void onClick(View v) {
            // A tap before any character is bound, or with no character inside the wrapper, does
            // nothing.
            if (data != null && data.character != null) {
                UmengTrackUtils.track("UM_20170712_12");
                SpCharacterGalleryActivity.open(new ContextProxy(PencilFragment.this), data.character.getCharacter_id());
            }
        }
    }

    //角色库
    private class EnterCharacterLib extends AddCharacterHolder{

        EnterCharacterLib(View itemView) {
            super(itemView);
        }

        @Override
        void init() {
            tvName.setText(R.string.pencil_enter_character_lib);
            ivCharacter.setVisibility(View.INVISIBLE);
            ivIcon.setImageResource(R.drawable.selector_enter_character_lib);
        }

        @Override
        public void onClick(View v) {
            // Opens the gallery with only the proxy; there is no flag or character id.
            SpCharacterGalleryActivity.open(new ContextProxy(PencilFragment.this));
        }
    }

    private class ShopHolder extends BaseRecyclerHolder<PencilShopData> implements View.OnClickListener{
        /**
         * One builder per holder, reused across binds. It is cleared before each price text is
         * built.
         */
        HtmlStringBuilder builder = new HtmlStringBuilder();
        MaterialTag mtTagView;
        SimpleDraweeView sdvTitleImg;
        TextView tvName;
        View priceView;
        TextView tvSourcePrice;
        TextView tvDiscountPrice;
        View buyView;

        ShopHolder(View itemView, @LayoutRes int layout) {
            super(itemView, layout);
            mtTagView = (MaterialTag) itemView.findViewById(R.id.tag);
            sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            tvName = (TextView) itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.price_view);
            tvSourcePrice = (TextView) itemView.findViewById(R.id.source_price);
            tvDiscountPrice = (TextView) itemView.findViewById(R.id.discount_price);
            buyView = itemView.findViewById(R.id.buy_ed);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(PencilShopData data) {
            super.setData(data);
            // Everything is hidden first because holders are recycled. Without this reset, views
            // shown for a previous item's style would stay visible.
            priceView.setVisibility(View.INVISIBLE);
            tvSourcePrice.setVisibility(View.GONE);
            tvDiscountPrice.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);
            mtTagView.setVisibility(View.GONE);

            if (data != null) {
                //按样式显示价格、已购买标记和标签
                switch (data.getStyle()) {
                    case 0:
                        priceView.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mtTagView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        tvSourcePrice.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);

                        mtTagView.setDrawableRes(R.drawable.yellow_tag);
                        break;
                    case 2:
                        mtTagView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        tvSourcePrice.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);

                        mtTagView.setDrawableRes(R.drawable.blue_tag);
                        break;
                    case 3:
                        mtTagView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);

                        mtTagView.setDrawableRes(R.drawable.red_tag);
                        break;
                    case 10:
                        buyView.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        buyView.setVisibility(View.VISIBLE);
                        mtTagView.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.yellow_tag);
                        break;
                    case 12:
                        buyView.setVisibility(View.VISIBLE);
                        mtTagView.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.blue_tag);
                        break;
                    case 13:
                        buyView.setVisibility(View.VISIBLE);
                        mtTagView.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.red_tag);
                        break;
                    default:
                        break;
                }

                builder.clear();
                // The tag text is set whatever the style, including when the tag view is hidden.
                mtTagView.setText(data.getTag(PencilFragment.this.getContext()));
                PlaceImageUtil.setResPlaceHolder(sdvTitleImg, data.getShop_type(), data.getCategory_id());
                CreateUtils.trace(this, "img = "+TPUtil.cloudSpliceUrl(data.getThumbnail()));
                sdvTitleImg.setImageURI(Uri.parse(TPUtil.cloudSpliceUrl(data.getThumbnail())));
                tvName.setText(data.getPackage_name());


                // Currency 1 uses the diamond icons and currency 2 the coin icons. For currency 3
                // or any other value, both ids stay 0 and appendDrawable receives 0.
                int originalDrawable = 0,drawable = 0;
                switch (data.getCurrency()) {
                    case 1:
                        originalDrawable = R.drawable.icon_diamond_gary_26;
                        drawable = R.drawable.zs_26x26;
                        break;
                    case 2:
                        originalDrawable = R.drawable.shop_coin_grey;
                        drawable = R.drawable.cloud_gold;
                        break;
                    case 3:
                        break;
                }
                // The original cost goes into tvSourcePrice. The builder is then cleared so that
                // the discount text does not also contain the original price.
                builder.appendDrawable(originalDrawable).appendSpace().appendInt(data.getOriginal_cost());
                tvSourcePrice.setText(builder.build());
                builder.clear();
                builder.appendDrawable(drawable).appendSpace().appendInt(data.getDiscount_cost());
                tvDiscountPrice.setText(builder.build());
            }
        }

        @Override
        public void onClick(View view) {
            // Unregistered users are sent to the welcome screen before the item's data is even
            // checked.
            if (!Settings.isRegistered()) {
                WelcomeActivity.openWelcome(getActivity(), false);
                return;
            }

            if (getData() != null) {
                // shop_type 1 stores the package id in Settings, then opens the clothing shop,
                // which refreshes the page on dismiss. Any other type posts a sticky
                // CloudPackageDetailEvent before the cloud dialog opens, since a sticky event
                // stays available to subscribers that register after it was posted.
                if (getData().getShop_type() == 1) {
                    UmengTrackUtils.track("UM_20170712_14");
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A779);
                    Settings.setSpLocatePackageId(getData().getPackage_id());
                    ClothingStoreDialog.openClothingShop("2", 0, getChildFragmentManager()).setOnDismissListener(new ClothingStoreDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            refresh();//刷新
                        }
                    });
                } else {
                    // The package id is parsed with TypeParseUtil.parseInt before being placed in
                    // the event.
                    EventBus.getDefault().postSticky(new CloudPackageDetailEvent(TypeParseUtil.parseInt(getData().getPackage_id())));
                    CloudDialogFragment.newInstance().setArgs("1", 0, getData().getCategory_id(), getData().getColumn_id()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refresh();
                        }
                    }).show(getFragmentManager(), "");
                }
            }
        }
    }
}
