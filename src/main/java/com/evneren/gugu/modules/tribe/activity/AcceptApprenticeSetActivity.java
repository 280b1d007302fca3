/*
 * Shows a screen with two on/off switches and an editable declaration text, kept in step with the
 * server through two API objects. On every resume, CheckIsTraineeApi checks the current user. If
 * the user is not a trainee, AcceptTraineeSetApi is called, and its callback stores the returned
 * AcceptTraineeSet and redraws through setView. If the user is a trainee, both switches are drawn
 * off, and tapping the first one opens BecomeTeacherDialog. Switch taps send a toggled "1"/"2"
 * value through the same API, and EventBus events of type 4 and 5 patch the shared
 * mAcceptTraineeSet.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.tribe.api.AcceptTraineeSetApi;
import com.evneren.gugu.modules.tribe.api.CheckIsTraineeApi;
import com.evneren.gugu.modules.tribe.dialog.AcceptApprenticeDeclarationDialog;
import com.evneren.gugu.modules.tribe.dialog.BecomeTeacherDialog;
import com.evneren.gugu.modules.tribe.domain.AcceptTraineeSet;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.model.AcceptApprenticeDeclarationModel;
import com.evneren.gugu.modules.tribe.model.BecomeTeacherDialogModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AcceptApprenticeSetActivity extends BaseActivity implements View.OnClickListener {

    private OnOffView mOnOffViewAcceptApprentice;
    private OnOffView mOnOffViewAudit;
    private TextView mTextViewDeclaration;
    private AcceptApprenticeDeclarationDialog mDialog;
    private BecomeTeacherDialog mBecomeTeacherDialog;
    /**
     * Set from the check result (true only when is_trainee is 1) and updated by event type 5;
     * onClick uses it to choose between the dialog and a toggle request.
     */
    private boolean mIsTrainee;
    private CheckIsTraineeApi mCheckIsTraineeApi;
    private AcceptTraineeSetApi mAcceptTraineeSetApi;
    /**
     * Last known state shared by both callbacks, the trainee branch and the event handler; the
     * switches' tags point at it after each redraw.
     */
    private AcceptTraineeSet mAcceptTraineeSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_accept_apprentice_set);

        mOnOffViewAcceptApprentice = findViewById(R.id.onOffViewAcceptApprentice);
        mOnOffViewAudit = findViewById(R.id.onOffViewAudit);
        mTextViewDeclaration = findViewById(R.id.textViewDeclaration);

        mOnOffViewAcceptApprentice.setViewOnClickListener(this);
        mOnOffViewAudit.setViewOnClickListener(this);

        mTextViewDeclaration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog == null){
                    mDialog = new AcceptApprenticeDeclarationDialog(AcceptApprenticeSetActivity.this);
                    mDialog.getPresenter().setModel(new AcceptApprenticeDeclarationModel(AcceptApprenticeSetActivity.this));
                }
                // The dialog is reused, so its editor is reseeded with the current text on every
                // open.
                mDialog.setEditText(mTextViewDeclaration.getText().toString());
                mDialog.show();
            }
        });

        // Created before the API so the failure callback and the trainee branch never render a
        // null object.
        mAcceptTraineeSet = new AcceptTraineeSet();
        mAcceptTraineeSetApi = new AcceptTraineeSetApi(this, new ISingleTypeCallback<AcceptTraineeSet>() {
            @Override
            public void onSuccess(AcceptTraineeSet data) {
                dismissLoadingDialog();
                mAcceptTraineeSet = data;
                setView(data);
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDialog();
                // Redrawing the previous state puts a switch the user just tapped back to its
                // stored value.
                setView(mAcceptTraineeSet);
            }
        });
    }

    private void setView(final AcceptTraineeSet data) {


        // onClick reads the current value from this tag to compute the toggled request.
        mOnOffViewAcceptApprentice.setTag(data);
        // Only a value of 1 maps to on; for example, is_trainee 2 gives switchStatus(0, 0), which
        // draws it off.
        mOnOffViewAcceptApprentice.switchStatus(0, data.getIs_trainee() == 1 ? 1 : 0);
        // Posted on every redraw, including after failures and in the trainee branch.
        notifyMyApprenticeListChange();

        mOnOffViewAudit.setTag(data);
        mOnOffViewAudit.switchStatus(0, data.getIs_accept() == 1 ? 1 : 0);
        mTextViewDeclaration.setText(data.getTrainee_desc());
    }

    private void notifyMyApprenticeListChange() {
        TribeMainEvent tribeMainEvent = new TribeMainEvent();
        tribeMainEvent.type = "TYPE_BE_TEACHER";
        EventBus.getDefault().post(tribeMainEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismissed by whichever check callback runs.
        showLoadingDialog();
        // The callback is built once, but the check runs on each resume, so returning from a
        // dialog re-reads the state.
        if (mCheckIsTraineeApi == null) {
            mCheckIsTraineeApi = new CheckIsTraineeApi(this, new ISingleTypeCallback<AcceptTraineeSet>() {
                @Override
                public void onSuccess(AcceptTraineeSet data) {
                    dismissLoadingDialog();
                    if (data.getIs_trainee() != 1) {
                        // Called with three empty arguments; the onSuccess set up in onCreate then
                        // fills the view.
                        mAcceptTraineeSetApi.acceptTraineSet("", "", "");
                        mIsTrainee = false;
                    }else{
                        mIsTrainee = true;
                        // Value 2 draws both switches off, and the declaration is cleared.
                        mAcceptTraineeSet.setIs_trainee(2);
                        mAcceptTraineeSet.setIs_accept(2);
                        mAcceptTraineeSet.setTrainee_desc("");
                        setView(mAcceptTraineeSet);
                    }
                }

                @Override
                public void onFail(String msg) {
                    dismissLoadingDialog();
                }
            });
        }
        mCheckIsTraineeApi.checkIsTrainee(SettingsManagement.getUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onOffViewAcceptApprentice:
                if (mIsTrainee) {    //学徒身份，弹出成为师父的对话框
                    if(mBecomeTeacherDialog == null){
                        mBecomeTeacherDialog = new BecomeTeacherDialog(this);
                        mBecomeTeacherDialog.getPresenter().setModel(new BecomeTeacherDialogModel(this));
                    }
                    mBecomeTeacherDialog.show();
                } else {    //点击了接受收徒开关
                    AcceptTraineeSet data = (AcceptTraineeSet) v.getTag();
                    if (data != null) {
                        // Toggles the first field: a current value of 1 sends "2", and anything
                        // else sends "1" (for example, 2 sends "1"). The loading dialog closes in
                        // either API callback.
                        mAcceptTraineeSetApi.acceptTraineSet(data.getIs_trainee() == 1 ? "2" : "1", "", "");
                        showLoadingDialog();
                    }
                }

                break;
            case R.id.onOffViewAudit:
                // Toggles only the second argument in the same way; this switch does not consult
                // mIsTrainee.
                AcceptTraineeSet data = (AcceptTraineeSet) v.getTag();
                if(data != null){
                    mAcceptTraineeSetApi.acceptTraineSet("", data.getIs_accept() == 1 ? "2" : "1", "");
                    showLoadingDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CommonEvent event){
        // Type 4 carries a replacement AcceptTraineeSet; only the declaration text and the first
        // switch's tag are refreshed here.
        if(event.type == 4){
            AcceptTraineeSet data = (AcceptTraineeSet) event.getData();
            mAcceptTraineeSet = data;
            mTextViewDeclaration.setText(mAcceptTraineeSet.getTrainee_desc());
            mOnOffViewAcceptApprentice.setTag(mAcceptTraineeSet);
        }else if(event.type == 5){
            // Type 5 marks the user as no longer a trainee: the first switch is turned on and
            // stored as 1, so its next tap sends "2".
            mIsTrainee = false;
            mOnOffViewAcceptApprentice.switchStatus(0, 1);
            mAcceptTraineeSet.setIs_trainee(1);
            mOnOffViewAcceptApprentice.setTag(mAcceptTraineeSet);
        }
    }
}
