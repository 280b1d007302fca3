/*
 * Runs a comic comment screen with two modes: a scored comment, where three rating bars are
 * averaged and the text must be at least MIN_PRO characters, and a normal comment of at least
 * MIN_NOR characters that may carry an attached production. onCreate copies the launch extras into
 * one ProCommentData object, which every listener, watcher and filter reads and writes. initData
 * loads the invite status, the comment permissions and, for other users' comics, the report
 * keywords, then initCommentType rebuilds the layout for the current mode. It is rebuilt again
 * whenever the mode, the attached production or the permissions change. Text watchers keep
 * commentContent in step with whichever editor is active, and clickSend checks the length, posts
 * the comment, sets RESULT_OK and finishes.
 */
package com.evneren.gugu.modules.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.comment.api.CommentCheckVipApi;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.comment.interfaces.OnCheckVipCallback;
import com.evneren.gugu.modules.comment.view.TribeCommentScaleBar;
import com.evneren.gugu.modules.comment.view.TribeProComment;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.conference.NoDoubleEnterInputFilter;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.highlight.util.HighLightUtils;
import com.evneren.gugu.modules.im.contact.report.data.ReportKeyword;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.im.contact.report.util.ReportKeywordHelper;
import com.evneren.gugu.modules.tribe.IMMListenerLinearLayout;
import com.evneren.gugu.modules.tribe.TribeCommentColorUtils;
import com.evneren.gugu.modules.tribe.activity.AcceptApprenticeSetActivity;
import com.evneren.gugu.modules.tribe.dialog.HowGetTraineeDialog;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.vip.domain.VipPrice;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the state for one comment draft. Views for each mode are looked up lazily the first time
 * that mode is configured, so fields such as etProComment or etNorComment stay null until the user
 * has visited the matching mode.
 */
@Deprecated
public class TribeCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by configTypeNor and notifyChangeScore. Each use clears it before and after building,
     * so spans from one text never leak into the next.
     */
    protected HtmlStringBuilder builder;

    private BackTitleBar mBackTitleBar;
    public static final String KEY_DEFAULT_TYPE = "defaultType";
    public static final String KEY_COMIC_ID = "comicID";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_COMMENT_TYPE = "commentType";// 0全部显示 1只显示精评 2只显示普评

    public static final int TYPE_PRO = 0;
    public static final int TYPE_NOR = 1;

    public static final int USER_NOR = 0;
    public static final int USER_VIP = 1;

    public static final int REQUEST_CODE = 1722;
    /**
     * Assigned only in configTypePro, so notifyChangeScore may run only after the scored mode has
     * been configured at least once.
     */
    private TribeProComment screenBar, plotBar,roleBar;
    private TextView btnInvite, btnNorComment, tvNorCommentCount, tvTotal, tvLevel, btnProComment, tvCommentCount, btnBecomeExpert;
    private EditText etProComment, etNorComment;
    private ScrollView scrollView;
    private ComicLoadingWidget loadingView;

    public static final int API_COMPLETE = 99;

    /**
     * Both minimums are checked against commentContent, which never includes the score prefix
     * shown in the scored editor.
     */
    public static final int MIN_PRO = 50;
    public static final int MIN_NOR = 5;
    protected ProTextWatcher textProWatcher;
    protected ProTextWatcher textNorWatcher;

    /**
     * COMMENT_PRO and COMMENT_NOR_ONLY hide the mode toggle in onCreate. With COMMENT_NOR, the
     * scored mode shows an empty state, and clickSend sends nothing while that mode is active.
     */
    public static final int COMMENT_BOTH = 0;
    public static final int COMMENT_PRO = 1;
    public static final int COMMENT_NOR = 2;
    public static final int COMMENT_NOR_ONLY = 3;
    protected ProCommentData proCommentData;
    protected ReportKeywordHelper reportKeywordHelper;

    protected ScoreFilter scoreFilter;
    private View vReportBar;

    /**
     * Opens in scored mode with both comment types allowed. The boolean overload falls back to
     * COMMENT_PRO when normal comments are not allowed.
     */
    public static void open(Context context, String comicID, String userID) {
        open(context, TYPE_PRO, comicID, userID, COMMENT_BOTH);
    }

    public static void open(Context context, String comicID, String userID, boolean hasNormalComment) {
        open(context, TYPE_PRO, comicID, userID, hasNormalComment ? COMMENT_BOTH : COMMENT_PRO);
    }

    private static void open(Context context, int defaultType, String comicID, String userID, int commentType) {
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(context, true);
        } else {
            Intent intent = new Intent(context, TribeCommentActivity.class);
            intent.putExtra(KEY_DEFAULT_TYPE, defaultType);
            intent.putExtra(KEY_COMIC_ID, comicID);
            intent.putExtra(KEY_USER_ID, userID);
            intent.putExtra(KEY_COMMENT_TYPE, commentType);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike the matching open overload, this three-argument form defaults to COMMENT_PRO, so the
     * mode toggle is hidden.
     */
    public static void openForResult(Activity context, String comicID, String userID) {
        openForResult(context, TYPE_PRO, comicID, userID, COMMENT_PRO, REQUEST_CODE);
    }

    public static void openForResult(Activity context, String comicID, String userID, boolean hasNormalComment) {
        openForResult(context, TYPE_PRO, comicID, userID, hasNormalComment ? COMMENT_BOTH : COMMENT_PRO, REQUEST_CODE);
    }

    /**
     * An unregistered user is sent to the welcome screen instead. That screen is not started for a
     * result, so the caller gets no result for requestCode in that case.
     */
    public static void openForResult(Activity context, int defaultType, String comicID, String userID, int commentType, int requestCode) {
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(context, true);
        } else {
            Intent intent = new Intent(context, TribeCommentActivity.class);
            intent.putExtra(KEY_DEFAULT_TYPE, defaultType);
            intent.putExtra(KEY_COMIC_ID, comicID);
            intent.putExtra(KEY_USER_ID, userID);
            intent.putExtra(KEY_COMMENT_TYPE, commentType);
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_comment);
        mBackTitleBar = (BackTitleBar) findViewById(R.id.titleBar);
        View typeBtn = findViewById(R.id.type_btn);
        btnProComment = (TextView) findViewById(R.id.type_pro);
        btnNorComment = (TextView) findViewById(R.id.type_nor);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        loadingView = (ComicLoadingWidget) findViewById(R.id.loading_view);
        btnInvite = (TextView) findViewById(R.id.btn_invite);

        builder = new HtmlStringBuilder(getResources());
        // The mode starts from the default-type extra, falling back to TYPE_PRO. A missing
        // comment-type extra means COMMENT_BOTH.
        proCommentData = new ProCommentData(getIntent().getIntExtra(KEY_DEFAULT_TYPE, TYPE_PRO));
        proCommentData.comicID = getIntent().getStringExtra(KEY_COMIC_ID);
        proCommentData.comicUserID = getIntent().getStringExtra(KEY_USER_ID);
        proCommentData.commentType = getIntent().getIntExtra(KEY_COMMENT_TYPE, COMMENT_BOTH);
        // Only the visibility of the mode toggle depends on commentType here. Unknown values
        // behave like COMMENT_BOTH.
        switch (proCommentData.commentType) {
            case COMMENT_BOTH:
                typeBtn.setVisibility(View.VISIBLE);
                break;

            case COMMENT_PRO:
                typeBtn.setVisibility(View.GONE);
                break;

            case COMMENT_NOR:
                typeBtn.setVisibility(View.VISIBLE);
                break;

            case COMMENT_NOR_ONLY:
                typeBtn.setVisibility(View.GONE);
                break;

            default:
                typeBtn.setVisibility(View.VISIBLE);
                break;
        }

        initListener();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this request code and RESULT_OK carries the chosen production under the
        // string key. It is stored as the attachment and the layout is rebuilt, so the production
        // card replaces the add button.
        if (requestCode == 519 && resultCode == RESULT_OK) {
            Serializable bean = data.getSerializableExtra("str_key_select_production_data");
            if (bean != null && bean instanceof AddBlogProduction) {
                proCommentData.production = (AddBlogProduction) bean;
                initCommentType(proCommentData);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so VipPrice events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onVipResultEvent(VipPrice vipPrice) {
        checkVip();
    }

    private void initData() {
        // State 0 hides the form behind the loading widget until checkVip or the invite request
        // finishes.
        showLoadingViewState(0);
        // This branch runs only when the viewer is not the comic's owner and the owner ID is set.
        // Otherwise the invite button is hidden and no report keywords are loaded, so the report
        // bar can never appear.
        if (!(SettingsManagement.getUserId().equals(proCommentData.comicUserID))
                && !(StringUtils.isUnsetID(proCommentData.comicUserID))) {
            user userInfo = Settings.getUserProfile();
            if (userInfo == null || userInfo.getIs_expert() == 0) {
                // btnInvite is assigned in onCreate, so the first load already sets its state.
                if (btnInvite != null) {
                    btnInvite.setVisibility(View.GONE);
                }
                checkVip();
            } else {
                // An expert viewer first asks whether the owner can be invited. checkVip runs only
                // after that reply, so a failure here leaves the screen in the failure state.
                Request.build("?m=Api&c=Tribe&a=get_able_invite_status")
                        .setMethod(0)
                        .addUrlParams("user_id", proCommentData.comicUserID)
                        .sendRequest(new AbsRequestCallback() {
                            @Override
                            protected void onSuccess(ApiResult data) {
                                // A status of 0 shows the invite button. Any other value hides it.
                                int isTutor = data.getData().getAsJsonObject().get("status").getAsInt();
                                if (btnInvite != null) {
                                    btnInvite.setVisibility(isTutor == 0 ? View.VISIBLE : View.GONE);
                                    // The guide that points at the rating bar is shown only when
                                    // the HL49 setting is on.
                                    if (HighLightSettings.getHL49()) {
                                        HighLightUtils.proCommentBar(TribeCommentActivity.this, findViewById(R.id.root_view), R.id.pro_comment_bar);
                                    }
                                }
                                checkVip();
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                // State 1 keeps the form hidden. The widget's retry listener calls
                                // initData again.
                                showLoadingViewState(1);
                            }
                        });
            }
            // The keyword request runs alongside the permission check. Its result is applied
            // whenever it arrives.
            initReportKeyword();
        } else {
            if (btnInvite != null) {
                btnInvite.setVisibility(View.GONE);
            }
            checkVip();
        }
    }

    /**
     * Null permissions, or an allow_times of zero or less, make the user a normal user with an
     * empty CommentUserPermission. That keeps later getters such as getVipState and getAllow_times
     * from hitting null. Success always ends with a full rebuild of the current mode.
     */
    private void checkVip() {
        new CommentCheckVipApi().checkVip(new OnCheckVipCallback() {
            @Override
            public void onSuccess(CommentUserPermission permission) {
                showLoadingViewState(API_COMPLETE);
                if (permission == null || permission.getAllow_times() <= 0) {
                    proCommentData.isVip = USER_NOR;
                    proCommentData.commentUserPermission = new CommentUserPermission();
                } else {
                    proCommentData.isVip = USER_VIP;
                    proCommentData.commentUserPermission = permission;
                }
                initCommentType(proCommentData);
            }

            @Override
            public void onFail(Exception e, String msg) {
                showLoadingViewState(1);
            }
        });
    }

    private void initListener() {
        btnProComment.setOnClickListener(this);
        btnNorComment.setOnClickListener(this);
        // Lets the scroll view take focus before its children. Together with requestFocusFromTouch
        // below, a touch outside the editors pulls focus away from them. Returning false leaves
        // the touch to the normal scrolling.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        IMMListenerLinearLayout parentView = (IMMListenerLinearLayout) findViewById(R.id.root_view);
        parentView.setListener(new IMMListenerLinearLayout.InputWindowListener() {
            @Override
            public void show() {
                // Reacts only in scored mode: after a 100 ms delay it scrolls to the bottom and
                // puts the cursor at the end of the scored editor.
                if (proCommentData.isProComment == TYPE_PRO) {
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            etProComment.setFocusable(true);
                            etProComment.requestFocus();
                            etProComment.setSelection(etProComment.length());

                        }
                    }, 100);
                }
            }

            @Override
            public void hidden() {

            }
        });

        mBackTitleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                super.onClickActionText(titleBar, tvAction);
                // The send action hands clickSend to ThreadPoolUtil's executor rather than calling
                // it inline.
                ThreadPoolUtil.getInstatnce().execute(new Runnable() {
                    @Override
                    public void run() {
                        clickSend();
                    }
                });
            }
        });

        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry restarts the whole load, including the invite status and report keywords.
                initData();
            }
        });
    }

    /**
     * Fetches the report keywords, keeps only the entries for comics, and wraps them in a
     * ReportKeywordHelper. The helper is then used to check the current draft.
     */
    protected void initReportKeyword() {
        Request.build("?m=Api&c=Report&a=get_report_keyword")
                .setMethod(0)
                .rx()
                .map(new Function<ApiResult, ReportKeywordHelper>() {
                    @Override
                    public ReportKeywordHelper apply(@NonNull ApiResult value) throws Exception {
                        List<ReportKeyword> reportKeywords = value.getSuccessList(new TypeToken<List<ReportKeyword>>() {
                        }.getType(), "list");
                        // only get comic reason
                        if (reportKeywords != null) {
                            Iterator<ReportKeyword> it = reportKeywords.iterator();
                            while (it.hasNext()) {
                                ReportKeyword reportKeyword = it.next();
                                // Keeps only entries with type 3 and an sp_type equal to the COMIC
                                // code. Removing through the iterator avoids a
                                // ConcurrentModificationException while the loop walks the list.
                                if (reportKeyword.getType() != 3 || reportKeyword.getSp_type() != ReportContentType.COMIC.code) {
                                    it.remove();
                                }
                            }
                        }
                        return new ReportKeywordHelper(reportKeywords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ReportKeywordHelper>() {
                    @Override
                    public void accept(ReportKeywordHelper reportKeywordHelper) throws Exception {
                        TribeCommentActivity.this.reportKeywordHelper = reportKeywordHelper;
                        // Checks right away, so text typed before the keywords arrived is still
                        // tested.
                        checkReportKeyword();
                    }
                });
    }

    /**
     * The first show inflates the stub, which makes the bar visible and wires its report button.
     * The stub is replaced after inflating, so later calls only toggle the view cached in
     * vReportBar.
     */
    public void showReportBar(boolean isShow) {
        if (isShow) {
            if (vReportBar == null) {
                ViewStub vReportStub = (ViewStub) findViewById(R.id.v_report);
                vReportBar = vReportStub.inflate();
                vReportBar.findViewById(R.id.tv_report).setOnClickListener(this);
            } else {
                vReportBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (vReportBar != null) {
                vReportBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the trimmed text of the editor for the current mode. It stays null if that editor has
     * not been configured yet. Does nothing until the keywords have loaded.
     */
    private void checkReportKeyword() {
        if (reportKeywordHelper != null) {
            String text = null;
            if (proCommentData.isProComment == TYPE_PRO && etProComment != null) {
                text = etProComment.getText().toString().trim();
            }
            if (proCommentData.isProComment == TYPE_NOR && etNorComment != null) {
                text = etNorComment.getText().toString().trim();
            }
            if (reportKeywordHelper.haveKeyword(text)) {
                showReportBar(true);
            } else {
                showReportBar(false);
            }
        }
    }

    /**
     * Reports the first keyword found in the current draft, using that keyword's report id. Empty
     * text or no match does nothing.
     */
    private void reportPlagiarism() {
        if (reportKeywordHelper != null) {
            String text = null;
            if (proCommentData.isProComment == TYPE_PRO && etProComment != null) {
                text = etProComment.getText().toString().trim();
            }
            if (proCommentData.isProComment == TYPE_NOR && etNorComment != null) {
                text = etNorComment.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(text)) {
                ReportKeyword keyword = reportKeywordHelper.findFirstKeyword(text);
                if (keyword != null) {
                    ReportPlagiarismActivity.open(this, proCommentData.comicID, keyword.getReport_id(), ReportContentType.COMIC);
                }
            }
        }
    }

    /**
     * 发送评论
     */
    public void clickSend() {
        // Each branch shows its own toast and stops when the text is too short. Only a successful
        // comment sets RESULT_OK and finishes.
        switch (proCommentData.isProComment) {
            case TYPE_NOR:
                // For example, a four-character normal comment is rejected with the MIN_NOR hint
                // and no request is sent.
                if (proCommentData.commentContent == null || proCommentData.commentContent.length() < MIN_NOR) {
                    CreateUtils.trace(this, "字数不足5", getString(R.string.pro_comment_limit_v2, MIN_NOR));
                    break;
                }

                showLoadingDialog("", false, false);
                // The attached production goes along with the comment and may be null. The
                // tracking event fires only when a production was attached.
                CommentV2Api.getCommentApi(this).sendComment(proCommentData.comicID, proCommentData.commentContent
                        , "", proCommentData.production, new IBlogCommentCallback() {
                            @Override
                            public void onCommentSuccess(ApiResult data) {
                                dismissLoadingDialog();
                                if (proCommentData.production != null) {
                                    UmengTrackUtils.postCommentWithProduction();
                                }
                                CreateUtils.trace(TribeCommentActivity.this, "发布成功", TribeCommentActivity.this, R.string.create_publish_success);
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onReplySuccess(ApiResult data) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onFail(Exception e, String msg) {
                                dismissLoadingDialog();
                            }
                        });
                break;
            case TYPE_PRO:
                // With COMMENT_NOR, the scored mode shows only the empty state, so there is
                // nothing to send.
                if (proCommentData.commentType == COMMENT_NOR) {
                    break;
                }

                // commentContent excludes the score prefix. For example, 49 typed characters after
                // a 20-character prefix are still rejected.
                if (proCommentData.commentContent == null || proCommentData.commentContent.length() < MIN_PRO) {
                    CreateUtils.trace(this, "字数不足" + MIN_PRO, getString(R.string.pro_comment_limit_v2, MIN_PRO));
                    break;
                }

                showLoadingDialog("", false, false);
                // Sends the message with the score prefix in front while the prefix is still
                // shown, plus the three bar values as strings in their own fields.
                Request.build("?m=Api&c=Tribe&a=add_comic_comment")
                        .setMethod(1)
                        .addBodyParams("comic_id", proCommentData.comicID)
                        .addBodyParams("message", proCommentData.isShowScoreInEditZone ? proCommentData.allScore + proCommentData.commentContent : proCommentData.commentContent)
                        .addBodyParams("frames", String.valueOf(proCommentData.screenScore))
                        .addBodyParams("story", String.valueOf(proCommentData.plotScore))
                        .addBodyParams("character", String.valueOf(proCommentData.roleScore))
                        .sendRequest(new RequestCallback(this) {
                            @Override
                            protected void onSuccess(ApiResult data) {
                                dismissLoadingDialog();
                                UmengTrackUtils.sendProCommentSuccess();
                                CreateUtils.trace(TribeCommentActivity.this, "发布成功", TribeCommentActivity.this, R.string.create_publish_success);
                                setResult(RESULT_OK);
                                // The invite is sent without a callback, after the comment has
                                // succeeded and before the activity finishes. Its outcome is not
                                // checked.
                                if (proCommentData.isInvite) {
                                    UmengTrackUtils.traineeInCommentList();
                                    Request.build("?m=Api&c=Tribe&a=invite")
                                            .setMethod(1)
                                            .addBodyParams("user_id", proCommentData.comicUserID)
                                            .sendRequest();
                                }
                                finish();
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                dismissLoadingDialog();
                            }
                        });
                break;
        }
    }

    /**
     * Toggles the two top-level containers for the mode. In normal mode, an attached production
     * hides the add button and the permission text.
     */
    private void switchLayoutByType(ProCommentData proCommentData) {
        View proView = findViewById(R.id.pro_comment_all_view);
        View norView = findViewById(R.id.normal_comment_all_view);
        View btnVipView = findViewById(R.id.btn_vip_view);
        View productionView = findViewById(R.id.vip_production);
        View vipTextView = findViewById(R.id.buy_vip);

        switch (proCommentData.isProComment) {
            case TYPE_PRO:
                proView.setVisibility(View.VISIBLE);
                norView.setVisibility(View.GONE);
                View empty = findViewById(R.id.empty_state);
                View proComment = findViewById(R.id.pro_comment);
                // COMMENT_NOR swaps the scored form for the empty state, which offers the
                // become-expert help.
                if (proCommentData.commentType == COMMENT_NOR) {
                    empty.setVisibility(View.VISIBLE);
                    proComment.setVisibility(View.GONE);
                } else {
                    proComment.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                }
                break;

            case TYPE_NOR:
                productionView.setVisibility(proCommentData.production != null ? View.VISIBLE : View.GONE);
                btnVipView.setVisibility(proCommentData.production != null ? View.GONE : View.VISIBLE);
                vipTextView.setVisibility(proCommentData.production != null ? View.GONE : View.VISIBLE);
                proView.setVisibility(View.GONE);
                norView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The single rebuild entry point, called after permissions load, after a mode switch, and
     * after a production is added or removed. Each call rebinds the views and listeners for the
     * current mode.
     */
    private void initCommentType(ProCommentData proCommentData) {
        switchLayoutByType(proCommentData);
        switch (proCommentData.isProComment) {
            case TYPE_PRO:
                if (proCommentData.commentType == COMMENT_NOR) {
                    configTypeProEmpty(proCommentData);
                } else {
                    configTypePro(proCommentData);
                }
                break;
            case TYPE_NOR:
                configTypeNor(proCommentData);
                break;
            default:
                break;
        }
    }

    /**
     * Builds normal mode: it shows the quota text or the upgrade link, binds the production card,
     * and moves the draft into the normal editor.
     */
    private void configTypeNor(ProCommentData proCommentData) {
        initSwitchBtn(proCommentData);

        View btnAddProduction = findViewById(R.id.btn_vip_add);
        View vipTag = findViewById(R.id.bq_vip);
        TextView vipText = (TextView) findViewById(R.id.buy_vip);
        // The badge is shown only to users without comment permission.
        vipTag.setVisibility(proCommentData.isVip == USER_VIP ? View.GONE : View.VISIBLE);
        if (proCommentData.production != null) {
            configVipProduction();
        }
        builder.clear();
        if (proCommentData.isVip == USER_VIP) {
            // Shows the remaining quota against the total. For example, allow_times 10 and
            // comment_times 3 pass 7 and 10 to the format string.
            builder.appendColorStr("#666666", "你可以发表")
                    .appendColorStr("#fc6970"
                            , getString(R.string.preview_image_count
                                    , (proCommentData.commentUserPermission.getAllow_times() - proCommentData.commentUserPermission.getComment_times())
                                    , proCommentData.commentUserPermission.getAllow_times()))
                    .appendColorStr("#666666", "次带作品评论");
            vipText.setText(builder.build());
            builder.clear();
        } else if (proCommentData.isVip == USER_NOR) {
            // For normal users, the link text opens the buy dialog through buyVip. The empty URL
            // is not used by the click handler.
            builder.appendColorStr("#666666", getString(R.string.pro_comment_not_vip_text));
            builder.appendLink(getString(R.string.pro_comment_become_vip), "");
            builder.setLinkClickable(vipText, new HtmlStringBuilder.IOnClickLink() {
                @Override
                public void onClickLink(View view, String url) {
                    buyVip();
                }
            });
            vipText.setText(builder.build());
            builder.clear();
        }

        btnAddProduction.setOnClickListener(this);

        mBackTitleBar.setActionText(R.string.pro_comment_send);
        tvNorCommentCount = (TextView) findViewById(R.id.tv_nor_comment_count);
        etNorComment = (EditText) findViewById(R.id.et_nor_comment);
        // The watcher is created once. It is removed before being added, so switching modes
        // repeatedly never stacks duplicate watchers on the same editor.
        if (textNorWatcher == null) {
            textNorWatcher = new ProTextWatcher(etNorComment);
        }
        etNorComment.removeTextChangedListener(textNorWatcher);
        etNorComment.addTextChangedListener(textNorWatcher);
        // Once the scored editor exists, the draft text, already without its score prefix, is
        // carried into the normal editor.
        if (etProComment != null) {
            etNorComment.setText(proCommentData.commentContent);
        }
        toggleKeyboard(etNorComment, false);
    }

    /**
     * Fills the production card from the attached production, loading the image through
     * TPUtil.parseImg with 112 and 71. Only sy_type values 2, 3 and 4 set a tag text. Other values
     * leave whatever text the tag already had.
     */
    private void configVipProduction() {
        AddBlogProduction production = proCommentData.production;
        View productionView = findViewById(R.id.vip_production);
        SimpleDraweeView sdvImg = (SimpleDraweeView) findViewById(R.id.img);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        TextView tvTag = (TextView) findViewById(R.id.tv_tag);
        View btnDel = findViewById(R.id.btn_del);
        sdvImg.setImageURI(TPUtil.parseImg(production.getObj_img(), 112, 71));
        tvTitle.setText(production.getObj_title());
        tvContent.setText(production.getObj_owner());
        switch (production.getSy_type()) {
            case 2:
                tvTag.setText(R.string.pf_top_update);
                break;
            case 3:
                tvTag.setText(R.string.gugu_type_serialize);
                break;
            case 4:
                tvTag.setText(R.string.new_comic);
                break;
        }

        productionView.setOnClickListener(this);
        btnDel.setOnClickListener(this);
    }

    /**
     * Scored mode when only normal comments are allowed: it shows the help button and clears the
     * send action, so there is nothing to tap.
     */
    private void configTypeProEmpty(ProCommentData proCommentData) {
        initSwitchBtn(proCommentData);
        btnBecomeExpert = (TextView) findViewById(R.id.btn_how_become_expert);
        btnBecomeExpert.setText(R.string.pro_comment_how_become_expert);
        btnBecomeExpert.setOnClickListener(this);
        mBackTitleBar.setActionText("");
        toggleKeyboard(etNorComment, false);
    }

    /**
     * Builds scored mode: it names the three rating bars, installs the input filters and watcher,
     * carries the draft over from normal mode, then lets notifyChangeScore write the score prefix
     * and total.
     */
    private void configTypePro(final ProCommentData proCommentData) {
        initSwitchBtn(proCommentData);
        mBackTitleBar.setActionText(R.string.pro_comment_send);
        screenBar = (TribeProComment) findViewById(R.id.pro_comment_bar_screen);
        plotBar = (TribeProComment) findViewById(R.id.pro_comment_bar_plot);
        roleBar = (TribeProComment) findViewById(R.id.pro_comment_bar_role);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        etProComment = (EditText) findViewById(R.id.et_comment);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        screenBar.setTvTitle(R.string.pro_comment_screen);
        plotBar.setTvTitle(R.string.pro_comment_plot);
        roleBar.setTvTitle(R.string.pro_comment_role);
        screenBar.setOnValueChangeListener(new ValueChangeListener());
        plotBar.setOnValueChangeListener(new ValueChangeListener());
        roleBar.setOnValueChangeListener(new ValueChangeListener());
        // A new ScoreFilter replaces the old one on each rebuild. setFilters swaps the whole
        // array, so only the new instance guards the editor.
        btnInvite.setOnClickListener(this);
        scoreFilter = new ScoreFilter(etProComment);
        etProComment.setFilters(new InputFilter[]{new NoDoubleEnterInputFilter(), scoreFilter});
        if (textProWatcher == null) {
            textProWatcher = new ProTextWatcher(etProComment);
        }
        etProComment.removeTextChangedListener(textProWatcher);
        etProComment.addTextChangedListener(textProWatcher);
        // When coming from normal mode, its text becomes the draft and is shown behind the current
        // prefix, if any.
        if (etNorComment != null) {
            proCommentData.commentContent = etNorComment.getText().toString();
            final String text;
            if (proCommentData.isShowScoreInEditZone) {
                text = proCommentData.allScore + proCommentData.commentContent;
            } else {
                text = proCommentData.commentContent;
            }
            etProComment.setText("");
            etProComment.setText(text);
        } else {
            // On the first visit with no normal editor, the draft is empty and the counter shows
            // the minimum-length hint.
            proCommentData.commentContent = "";
            tvCommentCount.setText(getString(R.string.pro_comment_limit_v2, MIN_PRO));
        }
        // Every rebuild of scored mode clears a pending invite and resets the tick icon, so the
        // user has to tick it again.
        proCommentData.isInvite = false;
        changeInviteImg(R.drawable.tick_nor);
        // Must run after the bars are bound. It computes the total, records the three values, and
        // rewrites the editor with the prefix.
        notifyChangeScore();
        toggleKeyboard(etProComment, false);
    }

    /**
     * Highlights the segment for the current mode. Other values leave both buttons unchanged.
     */
    private void initSwitchBtn(ProCommentData proCommentData) {
        switch (proCommentData.isProComment) {
            case TYPE_PRO:
                btnProComment.setBackgroundResource(R.drawable.bg_fc6a70_left_corner_5_border_0);
                btnProComment.setTextColor(Color.parseColor("#ffffff"));
                btnNorComment.setBackgroundResource(R.drawable.bg_ffffff_right_corner_5_border_0);
                btnNorComment.setTextColor(Color.parseColor("#666666"));
                break;
            case TYPE_NOR:
                btnProComment.setBackgroundResource(R.drawable.bg_ffffff_left_corner_5_border_0);
                btnProComment.setTextColor(Color.parseColor("#666666"));
                btnNorComment.setBackgroundResource(R.drawable.bg_fc6a70_right_corner_5_border_0);
                btnNorComment.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * States 0 and 1 both cover the form with the loading widget, passing the state to
     * setComicLoading. Any other value, such as API_COMPLETE, shows the form.
     */
    private void showLoadingViewState(int comicLoadingWidgetState) {
        switch (comicLoadingWidgetState) {
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setComicLoading(0, 0, 0);
                scrollView.setVisibility(View.GONE);
                break;
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setComicLoading(1, 0, 0);
                scrollView.setVisibility(View.GONE);
                break;
            default:
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Any change on any bar recomputes the whole score line.
     */
    private class ValueChangeListener implements TribeCommentScaleBar.OnValueChangeListener {
        @Override
        public void onValueChange(float value) {
            notifyChangeScore();
        }
    }

    private void notifyChangeScore() {
        // The average is rounded up. For example, 70, 85 and 90 sum to 245, and 245 / 3 = 81.67
        // gives 82, which is grade A.
        int score = (int) Math.ceil((screenBar.getValue() + plotBar.getValue() + roleBar.getValue()) / 3f);
        tvTotal.setText(String.valueOf(score));
        // Grade bands: up to 60 is D, 61 to 69 is C, 70 to 79 is B, 80 to 89 is A, and 90 or more
        // is S.
        if (score <= 60) {
            tvLevel.setText(R.string.pro_comment_level_D);
        } else if (score <= 69) {
            tvLevel.setText(R.string.pro_comment_level_C);
        } else if (score <= 79) {
            tvLevel.setText(R.string.pro_comment_level_B);
        } else if (score <= 89) {
            tvLevel.setText(R.string.pro_comment_level_A);
        } else {
            tvLevel.setText(R.string.pro_comment_level_S);
        }
        tvLevel.setTextColor(TribeCommentColorUtils.setColor(score));
        tvTotal.setTextColor(TribeCommentColorUtils.setColor(score));
        proCommentData.screenScore = screenBar.getValue();
        proCommentData.plotScore = plotBar.getValue();
        proCommentData.roleScore = roleBar.getValue();
        // Once the user has deleted into the prefix, this flag is false and score changes no
        // longer rewrite the editor text.
        if (proCommentData.isShowScoreInEditZone) {
            builder.clear();
            // The prefix takes the form: screen label, value, comma, plot label, value, comma,
            // role label, value, trailing space. The labels come from string resources.
            builder.appendStrRes(R.string.pro_comment_screen).appendSpace().appendInt(proCommentData.screenScore).appendStr(",")
                    .appendStrRes(R.string.pro_comment_plot).appendSpace().appendInt(proCommentData.plotScore).appendStr(",")
                    .appendStrRes(R.string.pro_comment_role).appendSpace().appendInt(proCommentData.roleScore).appendSpace();
            CharSequence allScore = builder.build();
            proCommentData.allScore = allScore.toString();
            // The filter's protected length is updated before setText, so it guards exactly the
            // new prefix. setText passes an empty destination to the filters, so rewriting the
            // text here is not blocked.
            scoreFilter.setLength(proCommentData.allScore.length());
            String text = proCommentData.allScore + proCommentData.commentContent;
            etProComment.setText("");
            etProComment.setText(text);
            builder.clear();
        }
    }

    // 改变 邀请 按钮图标
    private void changeInviteImg(int resId) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnInvite.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 点击邀请收徒
     */
    private void clickInvite(int isTutor) {
        // isTutor 0 means unknown: it queries the current user's tutor state, stores it along with
        // the free trainee slots, and re-enters with the new value. A value other than 0, 1 or 2
        // does nothing.
        switch (isTutor) {
            case 0://获取是否是导师
                Request.build("?m=Api&c=Tribe&a=check_is_tutor")
                        .setMethod(0)
                        .addUrlParams("user_id", SettingsManagement.getUserId())
                        .sendRequest(new AbsRequestCallback() {
                            @Override
                            protected void onSuccess(ApiResult data) {
                                CheckTutorModel tutor = data.getSuccess(CheckTutorModel.class);
                                proCommentData.isTutor = tutor.is_tutor;
                                proCommentData.canTrainee = tutor.can_trainee;
                                clickInvite(proCommentData.isTutor);
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {

                            }
                        });
                break;
            case 1://可以提交邀请
                // For a tutor, ticking works only while trainee slots remain. Otherwise the invite
                // stays off and an error toast is shown.
                if (proCommentData.canTrainee > 0) {
                    changeInviteImg(R.drawable.tick_sel);
                    proCommentData.isInvite = true;
                } else {
                    CreateUtils.trace(this, "你的收徒名额已满", this, R.string.pro_comment_error);
                }
                break;
            case 2:// 不是导师
                // A local builder, so the shared builder field is left untouched.
                HtmlStringBuilder builder = new HtmlStringBuilder(getResources());
                builder.appendStrRes(R.string.pro_comment_dialog_hint);
                CommonDialog.setView(this, builder, getString(R.string.msg_invite_you_to_be_tutor), getString(R.string.gugu_customdialog_cancel)
                        , new CommonDialog.ICommonDialogCallback() {
                            @Override
                            public void onClickConfirm() {
                                // Resets the state to unknown, so the next tap re-queries it after
                                // the user returns from the settings screen.
                                proCommentData.isTutor = 0;
                                IntentUtil.startActivity(TribeCommentActivity.this, AcceptApprenticeSetActivity.class);
                            }
                        });
                break;
        }
    }

    /**
     * The reply of the tutor check. Only is_tutor and can_trainee are read here.
     */
    private class CheckTutorModel implements Serializable {
        public int is_tutor;
        public int can_trainee;
        public int level;
        public int fame_value;
        public int allow_trainee;
        public int trainee_num;
    }

    /**
     * One watcher is kept per editor. It compares its editor with the current fields to pick the
     * scored or normal handling, then rechecks the report keywords on every change.
     */
    private class ProTextWatcher implements TextWatcher {
        private EditText editText;

        public ProTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }
            // In the scored editor, the draft is the text after the prefix.
            if (editText == etProComment) {
                String text = editText.getText().toString();
                if (proCommentData.isShowScoreInEditZone) {
                    // For example, a 20-character prefix followed by 55 typed characters gives a
                    // 55-character draft, which hides the counter. Text shorter than the prefix is
                    // taken whole.
                    if (proCommentData.allScore != null && text.length() >= proCommentData.allScore.length()) {
                        proCommentData.commentContent = text.substring(proCommentData.allScore.length());
                    } else {
                        proCommentData.commentContent = text;
                    }
                } else {
                    proCommentData.commentContent = text;
                }
                // The counter is shown only while the draft is under MIN_PRO.
                tvCommentCount.setVisibility(proCommentData.commentContent.length() >= MIN_PRO ? View.GONE : View.VISIBLE);
            } else if (editText == etNorComment) {
                proCommentData.commentContent = s.toString();
                // The counter turns grey once the draft reaches MIN_NOR and stays red below it.
                if (proCommentData.commentContent.length() >= MIN_NOR) {
                    tvNorCommentCount.setTextColor(Color.parseColor("#999999"));
                } else {
                    tvNorCommentCount.setTextColor(Color.parseColor("#fc6970"));
                }
                final String text;
                // Under MIN_NOR it shows the minimum-length hint. At MIN_PRO or more it shows the
                // other hint. In between the counter is empty.
                if (proCommentData.commentContent.length() < MIN_NOR) {
                    text = getString(R.string.pro_comment_limit, MIN_NOR);
                } else if (proCommentData.commentContent.length() >= MIN_PRO) {
                    text = getString(R.string.pro_comment_nor_limit);
                } else {
                    text = "";
                }
                tvNorCommentCount.setText(text);
            }
            // Runs for both editors, so the report bar follows every edit.
            checkReportKeyword();
        }
    }

    /**
     * Holds the draft and the loaded permissions, and is shared by all views, watchers and filters
     * of the activity.
     */
    public static class ProCommentData {
        /**
         * Starts true and is set false only by ScoreFilter, so once the user deletes into the
         * prefix, it never comes back during this activity.
         */
        public boolean isShowScoreInEditZone = true;
        public int isProComment;//0 精评 1.普通评论
        public AddBlogProduction production;
        public int isTutor;//0 未获取是否是导师 1.是导师 2.不是导师
        public int canTrainee;//还可收徒数量
        public int isVip;//0 普通会员 1 VIP会员
        public int commentType;//0.都显示 1.只显示精评 2.只显示普通评论
        public String comicID;
        public String comicUserID;

        public boolean isInvite;
        public String allScore;//精评打分
        public String commentContent;//评论内容
        public int screenScore;
        public int plotScore;
        public int roleScore;
        public CommentUserPermission commentUserPermission;

        public ProCommentData(int isProComment) {
            this.isProComment = isProComment;
        }
    }

    /**
     * Protects the score prefix at the start of the scored editor. length is the current prefix
     * length, set by notifyChangeScore.
     */
    private class ScoreFilter implements InputFilter {
        private EditText editText;
        private int length;

        public ScoreFilter(EditText editText) {
            this.editText = editText;
        }

        public void setLength(int length) {
            this.length = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (proCommentData.isShowScoreInEditZone) {
                // Only edits that start inside the prefix are inspected. Edits after it pass
                // unchanged.
                if (dstart < length) {
                    if (source.length() == 0) {// 如果是退格
                        if (dest.length() != 0) {// 判断是不是只剩前缀 不是的情况直接置false 是的情况 阻止更改
                            // A deletion inside the prefix drops prefix mode for good and replaces
                            // the text with the bare draft. After that, scores are no longer shown
                            // in the editor and clickSend sends only the draft.
                            proCommentData.isShowScoreInEditZone = false;
                            editText.setText(proCommentData.commentContent);
                        }
                    } else {// 输入的代码
                        if (dest.length() != 0) {// 当有字符内容时 有前缀情况,有字符时，添加文字时直接抛弃，在可编辑区域内直接输入的话，前缀没办法脱离
                            // Typing inside the prefix is discarded by returning an empty
                            // replacement.
                            return "";
                        }
                    }
                }
            }
            // Returning null tells the editor to accept the edit as given.
            return null;
        }
    }

    /**
     * Opens the buy dialog with the page tag. A resulting VipPrice event re-runs checkVip through
     * onVipResultEvent.
     */
    private void buyVip() {
        BuyVipDialogFragment.setView(getSupportFragmentManager(), "评论页");
    }


    /**
     * vipState 1 opens the production picker, whose result comes back through onActivityResult.
     * States 0 and 2 only show a toast.
     */
    private void clickVipAdd(ProCommentData proCommentData) {
        switch (proCommentData.commentUserPermission.getVipState()) {
            case 0:
                CreateUtils.trace(this, "tester clickVipAdd() 未开通会员 ", getString(R.string.vip_ad_hint));
                break;
            case 1:
                VipAddProductionActivity.openForResult(this, 1);
                break;
            case 2:
                CreateUtils.trace(this, "tester clickVipAdd() 会员发布作品次数用尽", getString(R.string.vip_add_group_empty_toast));
                break;
        }
    }

    /**
     * Only productions with sy_type 3 open the series reader. Other types do nothing.
     */
    private void clickProduction() {
        if (proCommentData != null) {
            String ID = proCommentData.production.getObj_id();
            switch (proCommentData.production.getSy_type()) {
                case 3:
                    ComicSerialsActivity.read(this, ID);
                    break;
            }
        }
    }

    /**
     * Single handler for the mode toggle, the production card and its delete button, the report
     * bar, the help button and the invite tick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                // Removing the attachment rebuilds normal mode, so the add button and the
                // permission text come back.
                proCommentData.production = null;
                initCommentType(proCommentData);
                break;
            case R.id.type_pro:
                proCommentData.isProComment = TYPE_PRO;
                initCommentType(proCommentData);
                break;
            case R.id.type_nor:
                proCommentData.isProComment = TYPE_NOR;
                initCommentType(proCommentData);
                break;
            case R.id.tv_report:
                reportPlagiarism();
                break;
            case R.id.btn_vip_add:
                clickVipAdd(proCommentData);
                break;
            case R.id.vip_production:
                clickProduction();
                break;
            case R.id.btn_how_become_expert:
                HowGetTraineeDialog dialog = new HowGetTraineeDialog(this);
                dialog.setTitle(R.string.pro_comment_how_become_expert);
                dialog.setContentImg(R.drawable.how_to_become_expert);
                dialog.show();
                break;
            case R.id.btn_invite:
                // A second tap untoggles the invite locally. Otherwise it goes through the tutor
                // check in clickInvite.
                if (proCommentData.isInvite) {
                    changeInviteImg(R.drawable.tick_nor);
                    proCommentData.isInvite = false;
                } else {
                    clickInvite(proCommentData.isTutor);
                }
                break;
        }
    }
}
