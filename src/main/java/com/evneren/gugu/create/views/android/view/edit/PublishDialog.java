/*
 * Wraps a PublishView in a full-screen dialog, sized to the screen height minus the status bar.
 * Publishing saves the edited title into the comic, stores the comic through the draft manager and
 * notifies both listeners. The back button and the back key send the user back to the editor. The
 * PageEditorListener must also be a ListController, and the PublishListener must also be an
 * EditorController; both are handed to the view for the share flow.
 */
package com.evneren.gugu.create.views.android.view.edit;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.create.controllers.EditorController;
import com.evneren.gugu.create.controllers.ListController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.views.android.view.edit.listener.PageEditorListener;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

public class PublishDialog extends BaseDialog implements View.OnClickListener {

    private PublishView     mPublishView;
    private PageEditorListener mPageEditorListener;
    private boolean               isPreview;
    private EditorController      mEditorController;
    private ListController        mListController;
    private PublishListener       mPublishListener;

    public PublishDialog(Context context) {
        super(context);
        // The root of this layout must be a PublishView for the cast to succeed.
        mPublishView = (PublishView) View.inflate(context,R.layout.activity_publish,null);
        setContentView(mPublishView);
        mPublishView.findViewById(R.id.actionBar_back).setOnClickListener(this);
        mPublishView.findViewById(R.id.actionBar_title).setVisibility(View.GONE);
        mPublishView.findViewById(R.id.actionBar_home).setVisibility(View.GONE);
        View publish = mPublishView.findViewById(R.id.publish);
        publish.setVisibility(View.VISIBLE);
        publish.setOnClickListener(this);
        // Height is the full screen height minus the status bar height, so the dialog fills the
        // area below the status bar.
        setWidthAndHeight(ScreenUtil.getWidthPixels(),ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
    }


    public void show(comics comics) {
        // Reads from comics before anything else, so a null comic throws here.
        CreateUtils.trace(this,"comics path = "+comics.getData_json());
        // The comic is set before the dialog is shown, so the title and tags are filled in when it
        // appears.
        mPublishView.setmComic(comics);
        show();
    }

    public PageEditorListener getmPageEditorListener() {
        return mPageEditorListener;
    }

    public void setmPageEditorListener(PageEditorListener mPageEditorListener) {
        this.mPageEditorListener = mPageEditorListener;
        this.mListController = (ListController) mPageEditorListener;
        // The view needs the list controller to sync models and start sharing when its share view
        // asks to prepare.
        mPublishView.setmListController(mListController);
    }

    public void setPublishListener(PublishListener publishListener){
        this.mPublishListener = publishListener;
        // Both casts require the PublishListener to be an EditorController as well.
        mEditorController = (EditorController) publishListener;
        mPublishView.setmEditorController((EditorController) publishListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches openEditor, before default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPublishListener != null) mPublishListener.openEditor();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionBar_back:{
                if (mPublishListener != null) mPublishListener.openEditor();
                // The editor is opened before the dialog is dismissed.
                dismiss();
            }break;
            case R.id.publish:{
                CreateUmengUtil.clickPublishTitle();
                // The dialog is dismissed first. The typed title is then copied into the comic,
                // the comic is saved, and finally the page listener and then the publish listener
                // are notified.
                dismiss();
                mPublishView.saveChange();
                UserDraftManager.getInstance().updateComic(mPublishView.getmComic());
                if (mPageEditorListener!= null)mPageEditorListener.onCompletePublish();
                if (mPublishListener != null) mPublishListener.onCompletePublish();
            }break;
        }
    }

    public void completeShare(comics comics) {
        if (isPreview){
            isPreview = false;
        }else{
            // Unless the preview flag is set, the share result goes to the view, which either
            // starts a preview or shares.
            mPublishView.completePrepare(comics);
        }
    }

    /**
     * Implemented by the object passed to setPublishListener, which must also be an
     * EditorController.
     */
    public interface PublishListener{
        public void openEditor();
        public void onCompletePublish();
    }
}
