/*
 * Shows a small two-button dialog for a group: one button opens the screen for adding the user's
 * existing comics to that group, and the other starts a new comic draft tied to the group.
 * Starting a draft needs DIY content to be imported first; if it isn't, a NewLoadingDialog runs
 * the import and calls back into onDIYImportSuccess to continue. Both draft paths write the group
 * flag and id into Settings before createNewDraft. onCreateComicSuccess then stores the draft and
 * opens CreateActivity.
 */
package com.evneren.gugu.widget.user;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.ComicAddGroupActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.interfaces.IComicToGroupApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.overlay.BaseDialog;
import com.evneren.gugu.widget.NewLoadingDialog;

public class AddComicStripComicDialog extends BaseDialog implements View.OnClickListener, CreateComicApi.ICreateComicCallback
        , IComicToGroupApi, NewLoadingDialog.OnDIYImportSuccess {
    private CreateComicApi mCreateComicApi;
    private Context mContext;
    private String groupId;

    public AddComicStripComicDialog(Context context, String groupId) {
        super(context);
        this.mContext = context;
        this.groupId = groupId;
        // The dialog is its own create-comic callback, so draft results come back to the
        // onCreateComic methods below.
        mCreateComicApi = new CreateComicApi(context, this);
        iniView();
    }

    private void iniView() {
        View view = View.inflate(getContext(), R.layout.view_add_topic_comic, null);
        setContentView(view);
        view.findViewById(R.id.mine_comic).setOnClickListener(this);
        view.findViewById(R.id.add_comic).setOnClickListener(this);
        // The 260 by 140 dp size is converted to pixels for the current screen density.
        setWidthAndHeight(ScreenUtil.dpToPx(260f), ScreenUtil.dpToPx(140f));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_comic:
                dismiss();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A328);
                ComicAddGroupActivity.open(mContext, groupId);
                break;
            case R.id.add_comic:
                dismiss();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A328);
                // Without a finished DIY import, no draft is requested here; onDIYImportSuccess
                // requests it later, once the import completes.
                if (!Settings.hasDIYImported()) {
                    loadingIn();
                    return;
                }
                // The group flag and id are written before the draft request, so they are already
                // in Settings when onCreateComicSuccess opens CreateActivity.
                setFromGroupFlag();
                mCreateComicApi.createNewDraft();
                break;
        }
    }

    private void setFromGroupFlag() {
        // 设置从小组入口进入创建页面的标志
        Settings.setVal(Constants.KEY_GROUP_FLAG, Constants.TRUE);
        Settings.setVal(Constants.KEY_GROUP_ID, groupId);

        // Debug
        CreateUtils.trace(this, "groupFlag = " + Constants.TRUE);
        CreateUtils.trace(this, "groupFlag = " + Settings.getVal(Constants.KEY_GROUP_FLAG));
        CreateUtils.trace(this, "groupFlag_id = " + Settings.getVal(Constants.KEY_GROUP_ID));
    }

    private void loadingIn() {
        // The loading dialog gets this dialog as its import-success listener, and no reference to
        // it is kept here.
        new NewLoadingDialog(mContext,this);
    }

    /**
     * Comic-to-group results are ignored; these three handlers do nothing.
     */
    @Override
    public void onComicToGroupSucceed() {
    }

    @Override
    public void onComicToGroupNetworkError() {
    }

    @Override
    public void onComicToGroupServiceError() {
    }

    @Override
    public void onDIYImportSuccess() {
        setFromGroupFlag();
        mCreateComicApi.createNewDraft();
    }

    @Override
    public void onCreateComicServiceError() {
        // Service and network failures both only trace the same error string, and no editor is
        // opened.
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_create_comic_error));
    }

    @Override
    public void onCreateComicSuccess(comics comic) {
        // The new draft is registered with UserDraftManager before the editor is opened with its
        // id, title and JSON data.
        UserDraftManager.getInstance().updateComic(comic);
        CreateActivity.open(getContext(), comic.getComic_id(), comic.getTitle(), comic.getData_json(), false);
    }

    @Override
    public void onCreateComicNetworkError() {
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_create_comic_error));
    }
}
