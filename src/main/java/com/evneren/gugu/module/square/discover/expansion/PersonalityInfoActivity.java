/*
 * Shows the user's character card and personality tags, reloading them from the square repository
 * each time the screen starts. The three static openers start it for a result and store an
 * "extra_from" mode, plus a sex value for two of them. The mode decides whether the mate button is
 * shown and what goMate does. Between loads, EventBus events from the card editor and gallery
 * update the cached mInfo and the card views. mInfo is the state shared by the loader, the click
 * handlers and the event handlers.
 */
package com.evneren.gugu.module.square.discover.expansion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.square.expansion.PersonalityInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.matching.MatchingActivity;
import com.evneren.gugu.module.square.discover.expansion.view.RandomTagLayout;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.card.CharacterCardEditorPanel;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.spdiy.event.DeleteRoleCardEvent;
import com.evneren.gugu.modules.spdiy.event.EditCardSuccessfulEvent;
import com.evneren.gugu.modules.spdiy.event.RoleCardChangedEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalityInfoActivity extends BaseActivity{

    private CharacterCardView mCardView;
    /**
     * Replaced by each successful load in initData and mutated in place by the card event
     * handlers. The mate button reads it to decide whether a card exists.
     */
    private PersonalityInfo mInfo;
    private RandomTagLayout mTagLayout;
    private View mNoCardView;
    private View mTagEmptyView;
    private TextView mTagTips;
    private TextView mBtnAddTags;
    private TextView mCardTips;

    /**
     * Values of the "extra_from" extra; fromWhat falls back to FROM_INFO when the extra is absent.
     */
    private static final int FROM_CP = 1;
    private static final int FROM_CALL = 2;
    private static final int FROM_INFO = 3;

    /**
     * Starts the screen with request code 1000 in FROM_INFO mode, which hides the mate button in
     * initView.
     */
    public static void openNormal(ContextProxy contextProxy) {
        Intent intent = new Intent(contextProxy.getContext(), PersonalityInfoActivity.class);
        intent.putExtra("extra_from", FROM_INFO);
        contextProxy.startActivityForResult(intent, 1000);
    }
    /**
     * FROM_CP mode: when the user mates, goMate sets result 1001 and finishes, so the caller can
     * tell the mate button was used under request code 1000.
     */
    public static void openFromCP(ContextProxy contextProxy, int sex) {
        Intent intent = new Intent(contextProxy.getContext(), PersonalityInfoActivity.class);
        intent.putExtra("extra_from", FROM_CP);
        intent.putExtra("extra_sex", sex);
        contextProxy.startActivityForResult(intent, 1000);
    }

    /**
     * FROM_CALL mode uses request code 1005, and goMate opens anonymous matching with the given
     * sex instead of returning a result.
     */
    public static void openFromCall(ContextProxy contextProxy, int sex) {
        Intent intent = new Intent(contextProxy.getContext(), PersonalityInfoActivity.class);
        intent.putExtra("extra_from", FROM_CALL);
        intent.putExtra("extra_sex", sex);
        contextProxy.startActivityForResult(intent, 1005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personality_info);
        StatusBarUtil.appOverlayStatusBar(this,true,false);
        initView();
        // Registered after initView, so the event handlers, which touch the views, never run
        // before the views have been looked up.
        EventBus.getDefault().register(this);
    }

    /**
     * Loading in onStart rather than onCreate refreshes the card and tags whenever the user comes
     * back, for example from tag management or the card gallery.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }
    /**
     * On success, stores the info and shows either the card or the no-card placeholder. Only
     * hasCharacter == 1 counts as having a card; any other value shows the placeholder and the
     * creation tip. The tags and tag tips are then updated. On failure, the error description is
     * shown as a toast and the error is logged.
     */
    private void initData() {
        RepositoryProvider
                .providerSquareRepository()
                .getPersonalityInfo()
                .compose(this.<PersonalityInfo>bindLoadingAndLife(null,false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<PersonalityInfo>() {
                            @Override
                            public void accept(PersonalityInfo info) throws Exception {
                                mInfo = info;

                                if (info.hasCharacter == 1) {
                                    mNoCardView.setVisibility(View.GONE);
                                    mCardView.setVisibility(View.VISIBLE);
                                    mCardView.setData(info.cardInfo);
                                    mCardTips.setVisibility(View.GONE);
                                }else{
                                    mNoCardView.setVisibility(View.VISIBLE);
                                    mCardView.setVisibility(View.GONE);
                                    mCardTips.setVisibility(View.VISIBLE);
                                }

                                // A null or empty tag list clears the shown tags and shows the
                                // empty placeholder.
                                mTagLayout.setTags(info.tags);
                                if (info.tags != null && info.tags.size() > 0) {
                                    mTagEmptyView.setVisibility(View.GONE);
                                } else {
                                    mTagEmptyView.setVisibility(View.VISIBLE);
                                }

                                // The tips use the count the server reports rather than the size
                                // of the tag list just set.
                                onTagCountChanged(info.tagCount);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                LogUtils.e(throwable.toString());
                            }
                        });
    }
    /**
     * Every click stream is bound to the activity lifecycle and delivered on the main thread.
     */
    private void initView() {
        mCardTips = (TextView) findViewById(R.id.tv_tips);
        mCardView = (CharacterCardView) findViewById(R.id.card_view);
        // throttleFirst passes the first tap and drops the rest for one second, so a double tap
        // opens the editor only once.
        RxView.clicks(mCardView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("gc406");
                        goEditCard();
                    }
                });
        mNoCardView = findViewById(R.id.no_card_view);
        RxView.clicks(mNoCardView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object> bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goCreateCard();
                    }
                });

        mTagLayout = (RandomTagLayout) findViewById(R.id.tag_layout);
        mTagEmptyView = findViewById(R.id.iv_tag_empty);

        mBtnAddTags = (TextView) findViewById(R.id.btn_add_tags);
        RxView.clicks(mBtnAddTags)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("gc412");
                        goAddTag();
                    }
                });

        mTagTips = (TextView) findViewById(R.id.tv_tag_tips);

        View btnMate = findViewById(R.id.btn_mate);
        // The mate button appears only for the CP and call modes; a plain open or a missing extra
        // hides it.
        if(fromWhat() == FROM_INFO){
            btnMate.setVisibility(View.GONE);
        }else{
            btnMate.setVisibility(View.VISIBLE);
        }
        RxView.clicks(btnMate)
                .throttleFirst(1,TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Matching needs a loaded info that has a card; before the first load or
                        // without a card, a tip toast is shown instead.
                        if(mInfo != null && mInfo.hasCharacter == 1) {
                            goMate();
                        }else{
                            ToastUtils.show(R.string.personality_info_tips);
                        }
                    }
                });
        // The second mate view fades from invisible to opaque over 1000 ms and back, repeating
        // forever, in every mode.
        View btnMate2 = findViewById(R.id.btn_mate_2);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f,1.f);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation.setDuration(1000);
        btnMate2.startAnimation(alphaAnimation);
    }

    private void goCreateCard() {
        SpCharacterGalleryActivity.openForChooseRoleCard(this);
    }

    private int fromWhat(){
        return getIntent().getIntExtra("extra_from",FROM_INFO);
    }
    /**
     * Defaults to 0 when the caller did not pass a sex, as openNormal does.
     */
    private int getSex(){
        return getIntent().getIntExtra("extra_sex",0);
    }

    private void goEditCard() {
        CharacterCardEditorPanel.showInReplaceMode(getSupportFragmentManager());
    }

    private void goAddTag() {
        TagManagementActivity.open(new ContextProxy(this));
    }

    /**
     * Every mode finishes the screen. FROM_CALL first opens anonymous matching, and FROM_CP first
     * sets result 1001. FROM_INFO simply closes, though its button is hidden anyway.
     */
    private void goMate() {
        AnalyticsUtil.trackEvent("gc407");
        if(fromWhat() == FROM_CALL) {
            MatchingActivity.openForAnonymous(new ContextProxy(this), getSex());
        }else if(fromWhat() == FROM_CP){
            setResult(1001);
        }
        finish();
    }

    /**
     * Picks tip and button texts from three bands. Below 5 tags the "few" texts are used. From 5
     * to 24 a percentage of 50 + 2 * (count - 5) is shown: 5 gives 50%, 12 gives 64% and 24 gives
     * 88%. At 25 or more the "full" texts and a change-tags label are used.
     */
    private void onTagCountChanged(int tagCount){
        if(tagCount<5) {
            mTagTips.setText(R.string.personality_info_tag_count_few);
            mBtnAddTags.setText(R.string.personality_info_add_tags);
        }else if(tagCount<25) {
            mTagTips.setText(ResourcesUtils.getString(R.string.personality_info_tag_count_normal,(50+2*(tagCount-5))+"%"));
            mBtnAddTags.setText(R.string.personality_info_continue_add_tags);
        }else{
            mTagTips.setText(R.string.personality_info_tag_count_full);
            mBtnAddTags.setText(R.string.personality_info_change_tags);
        }
    }

    @Override
    public String getPageName() {
        return "2fxklzl";
    }

    /**
     * Shows the placeholder and clears hasCharacter, so the mate button refuses until a new card
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteRoleCardEvent(DeleteRoleCardEvent event){
        mNoCardView.setVisibility(View.VISIBLE);
        mCardView.setVisibility(View.GONE);
        mInfo.hasCharacter = 0;
        mCardTips.setVisibility(View.VISIBLE);
    }
    /**
     * Only the style of the cached card is replaced before the card view is rebound with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoleCardChangedEvent(RoleCardChangedEvent event){
        mInfo.cardInfo.style = event.styleInfo;
        mCardView.setData(mInfo.cardInfo);
    }
    /**
     * Declared without a thread mode, so EventBus runs it on the posting thread. It marks a card
     * as present and hides the tip, but leaves card and placeholder visibility unchanged.
     */
    @Subscribe
    public void onCreateCardSuccess(EditCardSuccessfulEvent event){
        mInfo.hasCharacter = 1;
        mCardTips.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from being called for an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1005 triggers a reload; other results are handled by the base class
        // alone.
        if(requestCode == 1005){
            initData();
        }
    }
}
