/*
 * Shows a single match result and lets the user either ask for a different match or greet the
 * matched user. open() packs the sex, a remaining-change count and the MatchResult into the intent
 * and starts this screen for a result with request code 1000. onCreate reads those extras back
 * before initView, because the tag view and the greet button both use mData. The change button
 * fetches a new match while the count allows; otherwise it returns result 1002 to the caller. A
 * successful fetch replaces mData, lowers a positive count and redraws the tag view.
 */
package com.evneren.gugu.module.live.matching;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.guide.MatchResultInfoGuide;
import com.evneren.gugu.module.live.view.CharacterTagView;
import com.evneren.gugu.module.square.discover.expansion.dialog.PersonalityInfoLeaveDialog;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class CPMatchingResultActivity extends BaseActivity {

    /**
     * Holds the number of changes left, read from "extra_tag". The value -1 means unlimited: the
     * change check accepts it, and the decrement only touches positive values. For example, with 2
     * the user gets two fetches (2 to 1, then 1 to 0), and the third click finishes with 1002.
     */
    private int limit;

    /**
     * Each fetch replaces this value, and the click handlers read it when they fire, so greeting
     * or opening a profile always uses the match currently on screen.
     */
    private MatchResult mData;

    private CharacterTagView mCharacterTagView;

    public static void open(ContextProxy context, int sex, int limit, MatchResult result) {
        AnalyticsUtil.trackEvent("gc442");
        Intent intent = new Intent(context.getContext(), CPMatchingResultActivity.class);
        intent.putExtra("extra_sex", sex);
        intent.putExtra("extra_tag", limit);
        intent.putExtra("extra_data", result);
        context.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching_result);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // If the extra is missing the count defaults to 0, so the first change click ends the page
        // with result 1002 and no fetch.
        limit = getIntent().getIntExtra("extra_tag", 0);
        mData = (MatchResult) getIntent().getSerializableExtra("extra_data");
        initView();
        // This must run after initView, because the guide is anchored to the name bar of
        // mCharacterTagView, which initView assigns.
        checkShowGuide();
    }

    @Override
    public String getPageName() {
        return "2fxklcp";
    }

    private void initView() {
        // throttleFirst lets through only the first click in each one-second window. This keeps a
        // double tap from starting two fetches or opening the greeting page twice.
        RxView.clicks(findViewById(R.id.btn_change))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc418");
                    // The check allows a fetch when changes remain or the count is unlimited. When
                    // the count is 0 it reports 1002 instead, so the caller can act on the
                    // exhausted count.
                    if (limit > 0 || limit == -1) {
                        fetchData();
                    } else {
                        setResult(1002);
                        finish();
                    }
                });
        RxView.clicks(findViewById(R.id.btn_hello))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc419");
                    NewApplyAsFriendActivity.openCPMatching(new ContextProxy(this), mData.user_info.userId, false);
                    // The screen closes right after the greeting page opens, so the result is not
                    // left behind it.
                    finish();
                });
        mCharacterTagView = (CharacterTagView) findViewById(R.id.character_tag_view);
        mCharacterTagView.setOnActionListener(new CharacterTagView.OnActionListener() {
            @Override
            public void onClickCharacter() {
                AnotherNewActivity.open(CPMatchingResultActivity.this, mData.user_info.userId);
            }

            // Gift clicks are ignored on this screen.
            @Override
            public void onClickGift() {
            }
        });
        mCharacterTagView.setGreetData(mData);
    }

    private int getSex() {
        // The sex is read from the intent on every fetch, with 0 when the extra is missing.
        return getIntent().getIntExtra("extra_sex", 0);
    }

    private void fetchData() {
        RepositoryProvider.getIMRepository()
                .startCPMatch(getSex())
                .compose(this.<MatchResult>bindToLifecycle())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mData -> {
                    AnalyticsUtil.trackEvent("gc442");
                    dismissLoadingDialog();
                    this.mData = mData;
                    // Only a positive count is lowered, so -1 stays unlimited and 0 cannot go
                    // negative.
                    if (limit > 0) {
                        limit--;
                    }
                    mCharacterTagView.setGreetData(this.mData);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    private void checkShowGuide() {
        MatchResultInfoGuide.show(mCharacterTagView.getNameBar(), findViewById(R.id.ll_btn_container));
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen on its own, because super.onBackPressed is not called. Only
        // the dialog's left button finishes the activity; otherwise the user stays on this page.
        final PersonalityInfoLeaveDialog dialog = new PersonalityInfoLeaveDialog(this, "我再想想");
        dialog.setOnLeftBtnClickListener(this::finish);
        dialog.show();
    }
}
