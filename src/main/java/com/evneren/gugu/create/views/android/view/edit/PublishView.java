/*
 * Builds the publish form for one comic: an editable title, a row of tag labels, a tag picker, a
 * preview button and an embedded share view. setmComic fills the form and registers this view as
 * the share view's prepare listener. When the share view asks to prepare, prepareShare has the
 * list and editor controllers sync and start sharing. The result comes back through
 * completePrepare. The isPreview flag, set by the preview button, decides whether that result
 * starts a preview or triggers the share. The title reaches the comic only through saveChange,
 * while tags are written back when the tag dialog closes.
 */
package com.evneren.gugu.create.views.android.view.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.controllers.EditorController;
import com.evneren.gugu.create.controllers.ListController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.edit.publish.SelectTagDialog;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareView;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.TagUtil;
import com.evneren.gugu.utils.string.StringUtil;

import java.util.HashMap;

public class PublishView extends FrameLayout implements View.OnClickListener, PlatformActionListener, ShareView.SharePrePareListener {

    private LinearLayout        mTagsParent;
    private TextView            mSelectTag;
    private EditText            mTitleEditText;
    private View                mPreview;
    private comics              mComic;
    private ShareView           mShareView;
    private SelectTagDialog     mSelectTagDialog;
    private EditorController    mEditorController;
    private boolean                 isPreview;
    private ListController          mListController;

    public PublishView(Context context) {
        super(context);
        initView();
    }

    public PublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PublishView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        CreateUtils.trace(this,"init");
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_comic,this);
        mTagsParent = (LinearLayout) findViewById(R.id.publish_tag);
        mTitleEditText = (EditText) findViewById(R.id.publish_title);
        mSelectTag = (TextView) findViewById(R.id.publish_select_tag);
        mPreview = findViewById(R.id.publish_preview);
        mShareView = (ShareView) findViewById(R.id.share_view);
        // The share view is put in "mine" mode, and its cancel control is hidden in this form.
        mShareView.setmMode("mine");
        mSelectTag.setOnClickListener(this);
        mPreview.setOnClickListener(this);
        mShareView.hideCancel();
    }

    public comics getmComic() {
        return mComic;
    }

    public void setmComic(comics comic){
        this.mComic = comic;
        CreateUtils.trace(this,"mcomic="+comic);
        CreateUtils.trace(this,"mTitleEditText=" + mTitleEditText);
        mTitleEditText.setText(mComic.getTitle());
        setComicTags(comic.getTags());
        // Registering here makes this view receive prepareShare whenever the share view starts a
        // share.
        mShareView.setmPrepareListener(this);
    }

    public void saveChange(){
        // Only the title is copied back. Tags are already stored on the comic by the tag dialog's
        // dismiss listener.
        mComic.setTitle(mTitleEditText.getText().toString());
    }

    private void setComicTags(String tags) {
        // Old labels are removed first, so repeated calls replace the tag row rather than
        // appending to it.
        if (mTagsParent.getChildCount() > 0){
            mTagsParent.removeAllViews();
        }
        if (!StringUtil.isEmpty(tags)){
            // Tags are stored as one comma-separated string. For example, "a,b" yields two labels,
            // each "#" plus the name TagUtil maps the tag to, shown at 14dp in gray.
            String [] tagList = tags.split(",");
            for (String tag : tagList){
                TextView textView = new TextView(getContext());
                textView.setText("#"+ TagUtil.getTagName(tag));
                textView.setTextColor(getResources().getColor(R.color.gugu_gray_font));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                mTagsParent.addView(textView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.publish_select_tag:{
                CreateUmengUtil.clickSelectTag(null);
                if (mSelectTagDialog == null){
                    mSelectTagDialog = new SelectTagDialog(getContext());
                    // Created once. On every dismiss the dialog's tags are stored on the comic and
                    // the label row is rebuilt from them.
                    mSelectTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mComic.setTags(mSelectTagDialog.getTags());
                            setComicTags(mSelectTagDialog.getTags());
                        }
                    });
                }
                mSelectTagDialog.show();
                // The comic's current tags are passed to the dialog after it is shown.
                mSelectTagDialog.setTags(mComic.getTags());
            }break;
            case R.id.publish_preview:{
                CreateUmengUtil.clickPreview();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A341);
                // The flag makes the next completePrepare start a preview instead of sharing.
                isPreview = true;
                // A wait dialog is shown while the editor controller prepares the share data.
                TPUtil.startProgressDialog(getContext().getString(R.string.common_please_wait),getContext(),false);
                if (mEditorController != null){
                    mEditorController.startShare();
                }
            }break;
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    public ListController getmListController() {
        return mListController;
    }

    public void setmListController(ListController mListController) {
        this.mListController = mListController;
    }

    public void setmEditorController(EditorController mEditorController) {
        this.mEditorController = mEditorController;
    }

    @Override
    public void prepareShare() {
        // The list controller syncs its models before starting the share. If both controllers are
        // set, both start a share.
        if (mListController != null){
            mListController.syncModels();
            mListController.startShare();
        }
        if (mEditorController != null){
            mEditorController.startShare();
        }
    }

    public void completePrepare(comics comics) {
        // In the preview case the flag is cleared and the editor controller starts the preview.
        // This relies on setmEditorController having been called.
        if (isPreview){
            isPreview = false;
            mEditorController.startPreview();
        }else{
            completeShare(comics);
        }
    }

    private void completeShare(comics comics) {
        // The returned comic is set again, so the title and tags reflect it. A share model is then
        // built from it and the share is triggered.
        setmComic(comics);
        mShareView.setmShareModel(ShareUtil.getComicShareModel(comics));
        mShareView.clickShare();

    }
}
