/*
 * Runs a screen where a club manager types recruitment text and publishes it for the current club.
 * Taps on the publish button are throttled and passed to onClickPublish, which sends non-empty
 * text through ComicClubEditRecruitApi with this fragment as the callback. On success the fragment
 * records analytics, posts a CommonEvent and closes its host activity. On each resume while the
 * first-time flag in Settings is set, it shows a permission dialog whose right button asks
 * ComicClubPermissionsApi to turn on no-review for the club. Dismissing that dialog clears the
 * flag.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.activity.PublishRecruimentInfoActivity;
import com.evneren.gugu.modules.club.api.ComicClubEditRecruitApi;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PublishRecruimentFragment extends BaseFragment implements ComicClubEditRecruitApi.ComicClubEditRecruitApiCallBack {

    /**
     * Bound in onViewCreated; onClickPublish reads it, so a click can only arrive after that.
     */
    private EditText mEtInput;
    /**
     * Created on the first non-empty publish and reused after that, with this fragment as its
     * callback.
     */
    private ComicClubEditRecruitApi mComicClubEditRecruitApi;
    private ComicClubPermissionsApi mPermissionsApi;
    /**
     * Kept so onResume can tell whether the prompt is already on screen and avoid stacking a
     * second one.
     */
    private ComicClubQuitDialog mPermissionDialog;

    public static PublishRecruimentFragment newInstance() {
        PublishRecruimentFragment fragment = new PublishRecruimentFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's root attributes are not resolved against the container.
        return inflater.inflate(R.layout.fragment_publish_recruiment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtInput = (EditText) view.findViewById(R.id.et_input);
        // throttleFirst lets only the first tap in each one-second window through, so a quick
        // double tap publishes once. bindToLifecycle ends the subscription with the fragment, and
        // observeOn keeps onClickPublish on the main thread, where it reads the EditText.
        RxView.clicks(view.findViewById(R.id.btn_publish)).throttleFirst(1,
                TimeUnit.SECONDS).compose(this.<Object>bindToLifecycle()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onClickPublish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only in the dialog's dismiss listener, so the prompt comes back on
        // each resume where it is not already open, until the user has closed it once.
        if (Settings.isFirstDoRecruitment() && (mPermissionDialog == null || !mPermissionDialog.isShowing())){
            showPermissionSettingDialog();
        }
    }

    /**
     * The dialog is stored before show() so that a later onResume finds it showing and skips this
     * call.
     */
    private void showPermissionSettingDialog() {
        FragmentActivity activity = getActivity();
        ComicClubQuitDialog dialog = new ComicClubQuitDialog(activity);
        mPermissionDialog = dialog;
        Resources resources = getActivity().getResources();
        dialog.setDialogMsg(resources.getString(R.string.comic_club_guide_permission_title), null
                , resources.getString(R.string.comic_club_guide_permission_need_review)
                , resources.getString(R.string.comic_club_guide_permission_no_review));
        dialog.getLeftBtn().setBackgroundResource(R.drawable.bg_recover_dialog_cancel);
        dialog.getLeftBtn().setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
        dialog.getRightBtn().setBackgroundResource(R.drawable.bg_recover_dialog_ok);
        dialog.getRightBtn().setTextColor(ContextCompat.getColor(activity, R.color.white));
        dialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                openNoReviewApi();
            }
        });
        // Dismissal by any route, whether a button, back or an outside tap, clears the first-time
        // flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Settings.setFirstDoRecruitment(false);
            }
        });
        dialog.show();
    }

    /**
     * Creates the permissions API lazily and asks it to set no-review to true for the club id in
     * SettingsManagement. On success only a trace is written.
     */
    private void openNoReviewApi(){
        if (mPermissionsApi == null){
            mPermissionsApi = new ComicClubPermissionsApi(getActivity());
        }
        mPermissionsApi.changeNoReviewState(SettingsManagement.getComicClubId(), true, new ComicClubPermissionsApi.PermissionChangeCallback() {
            @Override
            public void onPermissionChanged(ComicClubPermissionItem item) {
                CreateUtils.trace(PublishRecruimentFragment.this, "开启免审核成功");
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Text that TPUtil.isStrEmpty rejects is never sent; the toast string only goes to
     * CreateUtils.trace. Otherwise the text is sent with the current club id, the fixed "1" and an
     * empty last argument.
     */
    public void onClickPublish() {
        CreateUtils.trace(this, "onClickBottomBtn()");
        if (!TPUtil.isStrEmpty(mEtInput.getText().toString())) {
            if (mComicClubEditRecruitApi == null) {
                mComicClubEditRecruitApi = new ComicClubEditRecruitApi(getActivity(), this);
            }
            mComicClubEditRecruitApi.initData(SettingsManagement.getComicClubId(), "1", mEtInput.getText().toString(), "");
        } else {
            CreateUtils.trace(this, "onClickBottomBtn()", getActivity().getString(R.string.activity_edit_intro_recruitment_center_toast));
        }
    }

    /**
     * Tracks one event on every success, plus a second one picked by from(). For example, from()
     * == 2 gives two events, while 0 gives only the first. Posting CommonEvent(1) before finish()
     * lets other subscribers react to the new recruitment text.
     */
    @Override
    public void onComicClubEditRecruitApiSucceed() {
        AnalyticsUtil.trackEvent("jy358");
        if(from() == 1){
            AnalyticsUtil.trackEvent("jy377");
        }else if(from() == 2){
            AnalyticsUtil.trackEvent("gc383");
        }
        EventBus.getDefault().post(new CommonEvent(1));
        getActivity().finish();
    }

    @Override
    public void onComicClubEditRecruitApiError() {

    }

    /**
     * Only a PublishRecruimentInfoActivity host supplies the source value. Any other host yields
     * 0, which adds no extra event on success.
     */
    public int from(){
        if(getActivity() instanceof PublishRecruimentInfoActivity){
            return ((PublishRecruimentInfoActivity)getActivity()).from();
        }
        return 0;
    }
}
