/*
 * Runs the publish screen of a comic creation flow. The fragment reads the title, cover, series
 * and author note from the shared CreationPresenter, writes edits back to it, and forwards button
 * clicks to presenter actions. The presenter is fetched lazily from the host activity, so code
 * should go through getPresenter rather than the field. Which publish buttons and hints appear
 * depends on the presenter's purchase type. For type 1, an asynchronous pay-status check decides
 * whether official publishing is enabled. WorksPayPublishStatusDialog lists the pay-publish
 * conditions and routes its two buttons back into the presenter.
 */
package com.evneren.gugu.modules.creation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.modules.create.views.android.dialog.publish.SelectSerialsActivity;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Implements the presenter's PublishView, so the presenter can push the name, cover, series and
 * screen state back into these views. The fragment is also the shared click listener for the plain
 * buttons wired in onViewCreated.
 */
public class CreationPublishFragment extends BaseFragment implements CreationPresenter.PublishView, View.OnClickListener {
    private TextActionTitleBar titleBarView;

    private LinearLayout llPayState;
    private TextView tvPayState;
    private View publishView;
    private LinearLayout llPublish;
    private SimpleDraweeView sdvCoverPublish;
    private EditText mTitleEditText;
    private TextView mTvSerials;
    private View reviewArea;
    private TextView reviewTextView;
    private TextView reviewCountView;
    private TextView tvPublishAsDraft;
    private TextView tvPublishAsOfficial;
    private TextView tvPayStateTips;
    private LinearLayout llSaveDraft;
    private SimpleDraweeView sdvCoverDraft;
    private TextView tvCreationTitle;

    /**
     * Cached presenter. It may be null until setPresenter runs or getPresenter resolves it from
     * the activity.
     */
    private CreationPresenter presenter;
    /**
     * Created on first need in showWorkPayPublishStatusView and reused afterwards, so its listener
     * is attached only once.
     */
    private WorksPayPublishStatusDialog worksPayPublishStatusDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_creation_publish, container, false);
    }

    /**
     * Opens a bottom text dialog for the author's note, capped at 100 characters.
     */
    private void enterEditorMode() {
        final BottomEditTextDialog bottomEditTextDialog = BottomEditTextDialog.newInstance();
        bottomEditTextDialog.setMaxCount(100);
        bottomEditTextDialog.setHintStr(getString(R.string.works_author_talk_hint));
        // The hint string acts as a placeholder marker: when the shown text equals the hint, no
        // initial text is passed, so the dialog opens empty instead of prefilled with the hint.
        if (!TextUtils.equals(getString(R.string.works_author_talk_hint), reviewTextView.getText().toString())) {
            bottomEditTextDialog.setInitStr(reviewTextView.getText().toString());
        }
        bottomEditTextDialog.setNewlineMode(1);
        bottomEditTextDialog.setOnTextInputListener(new BottomEditTextDialog.OnTextInputListener() {
            @Override
            public void onTextInput(@NonNull String text) {
                // On confirm, the text goes to the view, to the counter and to the presenter. For
                // example, 12 characters are formatted as 12 against a maximum of 100.
                reviewTextView.setText(text);
                reviewCountView.setText(AppUtils.getApplication().getString(R.string.text_count_with_max, text.length(), 100));
                getPresenter().setAuthorSay(text);
                reviewArea.setVisibility(View.VISIBLE);
            }
        });
        bottomEditTextDialog.show(getChildFragmentManager(), CreationPublishFragment.class.getName());
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBarView = view.findViewById(R.id.title_bar);
        titleBarView.showBackIcon(true);
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onBack();
            }
        });
        titleBarView.setActionLabel(AppUtils.getApplication().getString(R.string.gugu_preview));
        titleBarView.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("xqb41");
                getPresenter().previewComic();
            }
        });

        llPayState = view.findViewById(R.id.ll_pay_publish_state);
        tvPayState = view.findViewById(R.id.tv_pay_publish_state);
        view.findViewById(R.id.tv_go_on_edit).setOnClickListener(CreationPublishFragment.this);

        publishView = view.findViewById(R.id.sv_publish_work);
        llPublish = view.findViewById(R.id.ll_publish_work);
        sdvCoverPublish = view.findViewById(R.id.sdv_cover_publish);
        view.findViewById(R.id.btn_create_cover).setOnClickListener(CreationPublishFragment.this);
        mTitleEditText = view.findViewById(R.id.publish_title);
        // Each title edit pushes the name to the presenter and mirrors it into the draft-success
        // title, so the presenter and both views stay in step without a separate save.
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getPresenter().setComicName(s.toString());
                tvCreationTitle.setText(s.toString());
            }
        });
        view.findViewById(R.id.publish_select_serials).setOnClickListener(CreationPublishFragment.this);
        mTvSerials = view.findViewById(R.id.tv_serials);
        reviewArea = view.findViewById(R.id.reviewTextArea);
        reviewTextView = reviewArea.findViewById(R.id.et_author_talk);
        reviewCountView = reviewArea.findViewById(R.id.reviewTextCount);
        reviewArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditorMode();
            }
        });
        tvPublishAsDraft = view.findViewById(R.id.tv_publish_as_draft);
        tvPublishAsDraft.setOnClickListener(CreationPublishFragment.this);
        tvPublishAsOfficial = view.findViewById(R.id.tv_publish_official);
        tvPublishAsOfficial.setOnClickListener(CreationPublishFragment.this);
        tvPayStateTips = view.findViewById(R.id.tv_publish_as_pay_tips);

        llSaveDraft = view.findViewById(R.id.ll_save_draft);
        sdvCoverDraft = view.findViewById(R.id.sdv_cover_draft);
        tvCreationTitle = view.findViewById(R.id.tv_creation_title);
        view.findViewById(R.id.tv_go_on).setOnClickListener(CreationPublishFragment.this);
        view.findViewById(R.id.tv_quit).setOnClickListener(CreationPublishFragment.this);

        // When the fragment is restored from saved state, it removes itself instead of refilling
        // its fields. commitAllowingStateLoss avoids the exception a plain commit throws once
        // state has been saved.
        if (savedInstanceState != null) {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } else {
            setComicCover(getPresenter().getComicTitleImage());
            // An empty presenter name is replaced with a fixed default title. Because the watcher
            // above is already attached, this setText also sends that default to the presenter.
            mTitleEditText.setText(
                    TPUtil.isStrEmpty(getPresenter().getComicName())
                            ? "我的触漫大作"
                            : getPresenter().getComicName()
            );
            tvCreationTitle.setText(TPUtil.isStrEmpty(getPresenter().getComicName())?"我的触漫大作":getPresenter().getComicName());
            setComicSerialsName(getPresenter().getComicGroupName());


            String authorSay = getPresenter().getAuthorSay();
            // A null or empty note counts as 0, so the counter reads 0 against 100.
            int count = TextUtils.isEmpty(authorSay) ? 0 : authorSay.length();
            reviewTextView.setText(authorSay);
            reviewCountView.setText(AppUtils.getApplication().getString(R.string.text_count_with_max, count, 100));
        }
        // Focus moves to the title with the caret at its end; this must run after the text is set
        // so the selection index is in range.
        mTitleEditText.requestFocus();
        mTitleEditText.setSelection(mTitleEditText.getText().length());

        // Runs on both the fresh and the restored path, after every view is bound, because it
        // toggles several of those views.
        updatePayPublishStatus();
    }

    @Override
    public void onClick(View v) {
        // Every click first copies the current title into the presenter, then dispatches on the
        // view id.
        getPresenter().setComicName(mTitleEditText.getText().toString());
        switch (v.getId()) {
            case R.id.btn_create_cover:
                AnalyticsUtil.trackEvent("xqb40");
                getPresenter().chooseComicTitleImage(tvCreationTitle.getText().toString());
                break;
            // There is no break here: go-on-edit records its event and then falls through to the
            // same onBack as tv_go_on.
            case R.id.tv_go_on_edit:
                AnalyticsUtil.trackEvent("xqb206");
            case R.id.tv_go_on:
                getPresenter().onBack();
                break;
            case R.id.tv_publish_as_draft:
                AnalyticsUtil.trackEvent("xqb42");
                getPresenter().saveComicAsDraft();
                break;
            // quit runs before showComicSerialize.
            case R.id.tv_quit:
                getPresenter().quit();
                getPresenter().showComicSerialize();
                break;
            case R.id.tv_publish_official:
                AnalyticsUtil.trackEvent("xqb43");
                getPresenter().publishComic(false);
                break;
            case R.id.publish_select_serials:
                // Reads the field rather than getPresenter, so a null presenter counts as
                // unlocked. A locked series shows a toast and does not open the picker.
                if (presenter != null && presenter.isComicGroupLock()) {
                    if (presenter != null && presenter.isComicGroupLock()) {
                        ToastUtils.show(R.string.publish_production_select_serials_disabled_edit);
                    }
                    break;
                }
                SelectSerialsActivity.openForResult(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void setPresenter(CreationPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Resolves the presenter from the host activity when that activity implements
     * CreationPresenter.View, caching it through setPresenter. Otherwise it returns the field
     * unchanged.
     */
    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        if (presenter == null && getActivity() instanceof CreationPresenter.View) {
            setPresenter(((CreationPresenter.View) getActivity()).getPresenter());
        }
        return presenter;
    }

    /**
     * Delegates to Fragment.isVisible, which is true only when the fragment is added, not hidden,
     * and its view is attached and visible.
     */
    @Override
    public boolean isShow() {
        return isVisible();
    }

    @Override
    public void setComicName(String comicName) {
        mTitleEditText.setText(comicName);
    }

    @Override
    public void setComicCover(String cover) {
        File file = FileUtil.getFile(FileUtil.getServerDir(), cover);// 检查本地是否有图片
        if (file != null && file.exists() && file.isFile() && file.length() > 0) {
            sdvCoverPublish.setImageURI(UriUtil.getUriForFile(file));
            sdvCoverDraft.setImageURI(UriUtil.getUriForFile(file));
            return;
        }

        sdvCoverPublish.setImageURI(QiniuUtil.fixQiniuServerUrl(cover, 190, 121));
        sdvCoverDraft.setImageURI(QiniuUtil.fixQiniuServerUrl(cover, 190, 121));
    }

    @Override
    public void setComicSerialsName(String comicName) {
        mTvSerials.setText(comicName);
    }

    @Override
    public void showSaveDraftSuccessView() {
        titleBarView.setTitle(R.string.publish_production_title);
        llSaveDraft.setVisibility(View.VISIBLE);
        llPublish.setVisibility(View.GONE);
        publishView.setVisibility(View.GONE);
    }

    @Override
    public void showWorkPayPublishStatusView(CheckWorksPayPublishStatus worksPayPublishStatus) {
        // The dialog is built only when a context exists; if the fragment is detached on the first
        // call, nothing is shown.
        if (worksPayPublishStatusDialog == null && getContext() != null) {
            worksPayPublishStatusDialog = new WorksPayPublishStatusDialog(getContext());
            worksPayPublishStatusDialog.setOnClickWorksPayPublishStatusListener(new WorksPayPublishStatusDialog.OnClickWorksPayPublishStatusListener() {
                @Override
                public void onClickPublishFree() {
                    AnalyticsUtil.trackEvent("xqb208");
                    // Publishing from the dialog passes true, while the main publish button passes
                    // false.
                    getPresenter().publishComic(true);
                }

                @Override
                public void onClickGoOnEdit() {
                    AnalyticsUtil.trackEvent("xqb209");
                    getPresenter().onBack();
                }
            });
        }
        // Conditions are refreshed before every show, so a reused dialog always displays the
        // latest status.
        if (worksPayPublishStatusDialog != null) {
            worksPayPublishStatusDialog.setWorksPayPublishStatus(worksPayPublishStatus);
            worksPayPublishStatusDialog.show();
        }
    }

    @Override
    public void updatePayPublishStatus() {
        // Purchase type 1 hides draft saving and the pay tip and disables official publishing
        // until the pay check answers. Type 2 shows the pay tip with both buttons usable. Any
        // other value shows both buttons without the tip.
        switch (getPresenter().getPurchaseType()) {
            case 1:
                llPayState.setVisibility(View.GONE);
                tvPublishAsDraft.setVisibility(View.GONE);
                tvPublishAsOfficial.setEnabled(false);
                tvPayStateTips.setVisibility(View.GONE);
                // The result is observed on the main thread because the callbacks touch views. It
                // is also bound to the fragment lifecycle through bindToLifecycle.
                getPresenter()
                        .checkComicPayStatus()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Consumer<CheckWorksPayPublishStatus>() {
                            @Override
                            public void accept(CheckWorksPayPublishStatus status) {
                                // Only total status 1 enables official publishing; any other value
                                // shows the pay-state banner and keeps the button disabled.
                                int totalStatus = status.getTotalStatus();
                                switch (totalStatus) {
                                    case 1:
                                        llPayState.setVisibility(View.GONE);
                                        tvPublishAsOfficial.setEnabled(true);
                                        break;
                                    default:
                                        llPayState.setVisibility(View.VISIBLE);
                                        tvPublishAsOfficial.setEnabled(false);
                                        break;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // On error, the official button stays disabled as set before the
                                // request, and the error is logged and shown as a toast.
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
                break;
            case 2:
                llPayState.setVisibility(View.GONE);
                tvPublishAsDraft.setVisibility(View.VISIBLE);
                tvPublishAsOfficial.setEnabled(true);
                tvPayStateTips.setVisibility(View.VISIBLE);
                break;
            default:
                llPayState.setVisibility(View.GONE);
                tvPublishAsDraft.setVisibility(View.VISIBLE);
                tvPublishAsOfficial.setEnabled(true);
                tvPayStateTips.setVisibility(View.GONE);
                break;
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "mhbjbc";
    }
}
