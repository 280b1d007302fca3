/*
 * Acts as the creation screen's view and opens or closes its dialogs for a CreateController hosted
 * in a CreateActivity. Most dialogs are built on first use, kept in fields and reused on later
 * calls, so whatever state a method does not reset carries over between showings. The cloud shop
 * fragment is the exception and is rebuilt on each call. The dismiss and success helpers act only
 * on a dialog that exists and is showing, so they can be called at any time.
 */
package com.evneren.gugu.modules.create.views;

import android.content.DialogInterface;

import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.manager.DialogManagerImpl;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.CustomDialog;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.views.android.dialog.BuySuitDialog;
import com.evneren.gugu.modules.create.views.android.dialog.CopyAndAddBlockDialog;
import com.evneren.gugu.modules.create.views.android.dialog.NewBlockDialog;
import com.evneren.gugu.modules.create.views.android.dialog.publish.PublishDialog;

public class CreateView extends BaseView {
    /**
     * These types are passed to showCopyAndAddBlockDialog and then to the chosen dialog's setType.
     * INIT always selects the copy-and-add dialog, even when block templates are turned on.
     */
    public static final int NEW_BLOCK_DIALOG_TYPE_NORMAL = 0;
    public static final int NEW_BLOCK_DIALOG_TYPE_COPY = 1;
    public static final int NEW_BLOCK_DIALOG_TYPE_INIT = 2;

    private CopyAndAddBlockDialog mCopyAndAddBlockDialog;
    private PublishDialog mPublishDialog;
    private CustomDialog customDialog;
    private CloudDialogFragment cloudDialogFragment;
    private BuySuitDialog mBuySuitDialog;
    private NewBlockDialog newBlockDialog;

    public CreateView(IDrawController controller) {
        super(controller);
        // getActivity() runs during construction, so the activity must already be available and
        // must be a CreateActivity, or the cast in getActivity throws.
        setDialogManager(new DialogManagerImpl(getActivity()));
    }

    @Override
    public CreateController getController() {
        // Narrows the type with a cast. If BaseView holds anything other than a CreateController,
        // this throws ClassCastException on the first call.
        return (CreateController) super.getController();
    }

    @Override
    public CreateActivity getActivity() {
        return (CreateActivity) super.getActivity();
    }

    public void showBuySuitDialog(String suitID, String name, IStatusCallback callback) {
        if (mBuySuitDialog == null) {
            mBuySuitDialog = new BuySuitDialog(getActivity(), getActivity().getSupportFragmentManager(),this);
        }
        mBuySuitDialog.show(suitID, name, callback);
    }

    public void showCopyAndAddBlockDialog(int type) {
        // Example: with templates on, type COPY opens NewBlockDialog. Type INIT, or any type with
        // templates off, opens CopyAndAddBlockDialog.
        if (Settings.isUsingBlockTemplate() && type != NEW_BLOCK_DIALOG_TYPE_INIT) {
            // 使用分镜模板时，用分镜模板对话框添加分镜
            if (newBlockDialog == null) {
                newBlockDialog = new NewBlockDialog(getActivity());
            }
            // The type is set on every call because the same dialog instance is reused for calls
            // with different types.
            newBlockDialog.setType(type);
            newBlockDialog.show(getController());
        } else {
            if (mCopyAndAddBlockDialog == null) {
                mCopyAndAddBlockDialog = new CopyAndAddBlockDialog(getActivity());
            }
            mCopyAndAddBlockDialog.setType(type);
            mCopyAndAddBlockDialog.show(getController());

        }
    }

    public void showPublicDialog(){
        if(mPublishDialog == null){
            mPublishDialog = new PublishDialog(getActivity());
            // The controller is attached only when the dialog is first created, and later calls
            // keep that same controller.
            mPublishDialog.setCreateController(getController());
        }
        int comic_id = getActivity().getComicId();

        CreateUtils.trace(this, "showPublishDialog() comic_id "+comic_id);
        // The comic is fetched again on every call using the activity's current comic id, so a
        // comic switch between calls is picked up.
        Comics comics = UserDraftManager.getInstance().getComicById(comic_id);
        mPublishDialog.show(comics);
    }

    public void showSaveDraftSuccessView(){
        if(mPublishDialog != null && mPublishDialog.isShowing()){
            mPublishDialog.saveDraftSuccess();
        }
    }

    public void dismissPublishDialog(){
        if(mPublishDialog != null && mPublishDialog.isShowing()){
            mPublishDialog.dismiss();
        }
    }

    public void showCustomDialog(String title, String msg, String pBtnTxt, String nBtnText, DialogInterface.OnClickListener clickListener){
        if(customDialog == null){
            customDialog = new CustomDialog(getActivity());
        }
        customDialog.setTitle(title).setMessage(msg).setPositiveButton(pBtnTxt)
                .setNegativeButton(nBtnText).setDialogOnClickListener(clickListener).show();
    }

    public void showCloudShop(String bgSign, int type){
        // Each call creates a new fragment that replaces the stored reference. The last two
        // arguments are fixed at -10 and -1 for every caller.
        cloudDialogFragment = CloudDialogFragment.newInstance().setArgs(bgSign, type, -10, -1);
        cloudDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        cloudDialogFragment.setDialogManager(getDialogManager());
    }

    public void dismissCloudShop(){
        // Only a visible fragment is dismissed, so calling this before showCloudShop or after the
        // shop has closed does nothing.
        if(cloudDialogFragment != null && cloudDialogFragment.isVisible())
            cloudDialogFragment.dismiss();
    }

}
