/*
 * Full-screen dialog where the user names a comic, picks a series for it and chooses to preview,
 * publish or save it as a draft. show loads the comic into the title field and the series row,
 * then reveals the publish panel. The buttons copy the title back into the comic, store it through
 * UserDraftManager and hand off to CreateController. After a draft is saved, saveDraftSuccess
 * swaps in a second panel offering to continue editing or quit. The controller must be set before
 * show, because setComic calls it without a null check when the comic already has a series.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.TagUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;

public class PublishDialog extends BaseDialog implements View.OnClickListener {
/**
 * Panel shown after a draft is saved; show hides it and saveDraftSuccess reveals it.
 */
public LinearLayout llSaveDraft;
private LinearLayout llPublish;
private EditText mTitleEditText;
private TextView mTvSerials;
private LinearLayout mSelectSerials;
/**
 * Comic being edited; set by show and changed in place with the title, series id and filtered
 * tags.
 */
private Comics mComic;
private CreateController mCreateController;

    public PublishDialog(Context context) {
        super(context);
        setContentView(R.layout.view_publish_comic);
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        llPublish = (LinearLayout) findViewById(R.id.ll_publish_work);
        mTitleEditText = (EditText) findViewById(R.id.publish_title);
        mSelectSerials = (LinearLayout) findViewById(R.id.publish_select_serials);
        mTvSerials = (TextView) findViewById(R.id.tv_serials);
        mSelectSerials.setOnClickListener(this);

        findViewById(R.id.tv_publish_preview).setOnClickListener(this);
        findViewById(R.id.tv_publish_official).setOnClickListener(this);
        findViewById(R.id.tv_publish_as_draft).setOnClickListener(this);
        llSaveDraft = (LinearLayout) findViewById(R.id.ll_save_draft);
        findViewById(R.id.tv_go_on).setOnClickListener(this);
        findViewById(R.id.tv_quit).setOnClickListener(this);
        // Size the dialog to the full screen width and to the screen height minus the status bar,
        // e.g. 1080 by 1920 with a 60-pixel bar gives 1080 by 1860.
        int x = ScreenUtil.getWidthPixels();
        int y = ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources());
        PublishDialog.this.setWidthAndHeight(x, y);
    }

    public void show(Comics mcomic) {
        CreateUtils.trace(this, "Comics path = " + mcomic.getData_json());
        setComic(mcomic);
        // Each show resets to the publish panel, undoing an earlier saveDraftSuccess.
        llPublish.setVisibility(View.VISIBLE);
        llSaveDraft.setVisibility(View.GONE);
        super.show();
    }

    public void setCreateController(CreateController createController) {
        mCreateController = createController;
        // The series picker reports back through this callback: the row shows the name and, once a
        // comic is loaded, the comic's group id is replaced.
        mCreateController.setOnSelectSerialsCallback(new CreateController.OnSelectSerialsCallback() {
            @Override
            public void onSelected(String groupId, String groupName) {
                mTvSerials.setText(groupName);
                if (getComic() != null) {
                    getComic().setGroup_id(groupId);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the dialog first, then asks the controller to sync the comic title and reopen the
        // last block; the go-on button reuses this path.
        super.onBackPressed();
        if (mCreateController != null) {
            mCreateController.onSyncComicTitleAndOpenLastBlock();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_select_serials:
                // Uses the controller's activity, so setCreateController must have been called;
                // this listener is attached only while the comic has no series.
                SelectSerialsActivity.openForResult(mCreateController.getActivity());
                break;
            case R.id.tv_publish_preview:
                CreateUmengUtil.clickPreview();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A341);
                if (mCreateController != null) {
                    mCreateController.onPreviewComic();
                }
                break;
            case R.id.tv_publish_official:
                CreateUmengUtil.clickPublishTitle();
                // saveTitle returns true for an empty title, so an empty title stops here without
                // saving or publishing.
                if (saveTitle()) {
                    CreateUtils.trace(this, "onClick() comic title is null", getContext().getResources().getString(R.string.create_comic_title_null));
                    return;
                }
                // The title was already written into the comic, so the draft manager stores the
                // edited title.
                UserDraftManager.getInstance().updateComic(getComic());
                if (mCreateController != null) {
                    mCreateController.onPublish();
                }
                break;
            case R.id.tv_publish_as_draft:
                // Same empty-title check and save as publishing, but the controller then saves a
                // draft instead.
                if (saveTitle()) {
                    CreateUtils.trace(this, "onClick() comic title is null", getContext().getResources().getString(R.string.create_comic_title_null));
                    return;
                }
                UserDraftManager.getInstance().updateComic(getComic());
                if (mCreateController != null) {
                    mCreateController.onPublishAsDraft();
                }
                break;
            case R.id.tv_go_on:
                onBackPressed();
                break;
            case R.id.tv_quit:
                if (mCreateController != null) {
                    mCreateController.onQuitAfterSaveDraft();
                }
                break;
        }
    }

    /**
     * Called once a draft save succeeds, to swap the publish buttons for the go-on and quit
     * choices.
     */
    public void saveDraftSuccess() {
        llPublish.setVisibility(View.GONE);
        llSaveDraft.setVisibility(View.VISIBLE);
    }

    public Comics getComic() {
        return mComic;
    }

    public void setComic(final Comics mcomic) {
        this.mComic = mcomic;
        CreateUtils.trace(this, "mcomic=" + mcomic);
        CreateUtils.trace(this, "mTitleEditText=" + mTitleEditText);
        this.mTitleEditText.setText(mcomic.getTitle());
        // Put the cursor after the loaded title.
        mTitleEditText.setSelection(mTitleEditText.length());
        //过滤标签
        if (!StringUtil.isEmpty(mcomic.getTags())) {
            mcomic.setTags(TagUtil.filterTags(mcomic.getTags()));
        }
        // A comic that already has both a series id and a name is locked to that series: tapping
        // the row only shows a tip, worded for a new work when group_index is empty and for an
        // edit otherwise. The controller is told the current series.
        if (!TextUtils.isEmpty(mcomic.getGroup_id()) && !TextUtils.isEmpty(mcomic.getGroup_name())) {
            mSelectSerials.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tips;
                    if (TextUtils.isEmpty(mcomic.getGroup_index())) {
                        tips = getContext().getString(R.string.publish_production_select_serials_disabled_new);
                    } else {
                        tips = getContext().getString(R.string.publish_production_select_serials_disabled_edit);
                    }
                    ToastUtil.makeToast(tips);
                }
            });
            mCreateController.setSelectSerials(mcomic.getGroup_id(), mcomic.getGroup_name());
        } else {
            // Reattach the picker listener, since an earlier comic may have replaced it with the
            // locking one.
            mSelectSerials.setOnClickListener(this);
        }
    }

    /**
     * 保存标题
     */
    private boolean saveTitle() {
        // A true result means the title was empty and nothing was stored; otherwise the text is
        // copied into mComic and false is returned.
        boolean result = false;
        String comicTitle = mTitleEditText.getText().toString();
        if (TPUtil.isStrEmpty(comicTitle)) {
            result = true;
            return result;
        }
        mComic.setTitle(comicTitle);
        return result;
    }
}
