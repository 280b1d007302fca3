/*
 * Offers to reopen a comic draft kept in the temp comic file, described by its own comment as
 * crash recovery. showRecoverComicDialog runs findComicData and parseComic, which check the file
 * and fill mComicId, mAuthorId and mComicTitle; the dialog is shown only when every check passes.
 * Cancel deletes the temp file, confirm opens CreateActivity with the saved id, title and path,
 * and both then dismiss. openRecoverComic reads the fields set during parsing, so
 * showRecoverComicDialog must run before any button can act.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.models.json.BlockJson;
import com.evneren.gugu.modules.create.models.json.ComicJson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 漫画崩溃恢复dialog
 */
public class RecoverComicDialog extends BaseDialog implements View.OnClickListener {
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private String mComicCrashPath;
    private File mComicCrashFile;
    /**
     * Zero until parseComic accepts a file; a zero id in the JSON also makes the file invalid.
     */
    private int mComicId = 0;
    private Context mContext;
    private int mAuthorId;
    private String mComicTitle;

    public RecoverComicDialog(final Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_recover_comic);
        initView();
        // Width 225 dp converted to pixels, height fitted to the content.
        setWidthAndHeight(ScreenUtil.dpToPx(225.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * 入口
     */
    public boolean showRecoverComicDialog() {
        // The return value tells the caller whether the dialog was shown.
        boolean haveTmep = findComicData();
        if(haveTmep){
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A538);
            super.show();
            // Not cancelable, so the back key and outside touches cannot close it; the user must
            // press one of the two buttons.
            setCancelable(false);
        }else{
            // 关闭dialog
            CreateUtils.trace(RecoverComicDialog.this, "init() dismiss ");
            dismiss();
        }
        return haveTmep;
    }

    private void initView() {
        mBtnCancel = (TextView) findViewById(R.id.textViewCancel);
        mBtnConfirm = (TextView) findViewById(R.id.textViewConfirm);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * 恢复漫画数据
     */
    private boolean findComicData() {
        boolean result = false;
        CreateUtils.trace("RecoverComicDialog", "findComicData() ");
        // (1) 需要根据tmp文件的comicId、authorId、title等字段判断是否是当前用户的漫画
        if (Settings.isRegistered()) { // 先判断当前用户是否已注册
            // Any exception from locating the file or from parseComic, such as a null block list,
            // is caught here and treated as nothing to recover.
            try {
                mComicCrashFile = FileUtil.getTempComicFile();
                mComicCrashPath = mComicCrashFile.getAbsolutePath();
                if (!mComicCrashFile.exists()) {
                    CreateUtils.trace("RecoverComicDialog", "findComicData() mComicCrashFile 不存在 ");
                } else {
                    //(2)漫画解析成功?
                    if (parseComic(mComicCrashFile)) {
                        CreateUtils.trace("RecoverComicDialog", "parseComic(解析成功) ");
                        result = true;
                    }
                }
            } catch (Exception e) {
                CreateUtils.trace("RecoverComicDialog", "parseComic(catch..) ");
                
            }
        }
        return result;
    }

    private boolean parseComic(File tempPath) {
        boolean result = false;
        JsonObject object;
        try {
            object = JSONHelper.loadJson(tempPath);
        } catch (FileNotFoundException e) {
            CreateUtils.traceError(this, "parseComic() json not found file", e);
            return result;
        }
        if (object == null) {
            CreateUtils.trace("RecoverComicDialog", "parseComic() json loading failed.");
            return result;
        }

        ComicJson comicJson = JSONHelper.fromJson(object, ComicJson.class);

        if (comicJson == null) {
            CreateUtils.trace("RecoverComicDialog", "parseComic() error jsonstr");
            return result;
        } else {
            CreateUtils.trace("RecoverComicDialog", "parseComic() comicJson==" + comicJson);
        }

        // Rejected when the id or author id is 0 or the title is empty; the three values are only
        // logged.
        if (comicJson.getId() == 0 || comicJson.getAuthorId() == 0 || TPUtil.isStrEmpty(comicJson.getTitle())) {
            CreateUtils.trace("RecoverComicDialog", "parseComic() comicJson.getId()==" + comicJson.getId());
            CreateUtils.trace("RecoverComicDialog", "parseComic() comicJson.getAuthorId()==" + comicJson.getAuthorId());
            CreateUtils.trace("RecoverComicDialog", "parseComic() comicJson.getTitle()==" + comicJson.getTitle());

            return result;
        }

        mComicId = comicJson.getId();
        mAuthorId = comicJson.getAuthorId();
        CreateUtils.trace("RecoverComicDialog", "parseComic() comicJson.getAuthorId(not null)==" + comicJson.getAuthorId());
        // The user id is a string, so the author id is compared as text: author 42 matches only
        // the user id "42".
        if (!SettingsManagement.getUserId().equals(mAuthorId + "")) {
            CreateUtils.trace(this, "temp comic is not for current user");
            return result;
        }
        // The comic must also still be present among the user's drafts.
        if (UserDraftManager.getInstance().getComicById(mComicId) == null) {
            CreateUtils.trace(this, "crash comic found, but not found the comic from db.");
            return result;
        }
        mComicTitle = comicJson.getTitle();

        ArrayList<BlockJson> blocks = comicJson.getBlocks();
        CreateUtils.trace("RecoverComicDialog", "parseComic() blocks.size()==" + blocks.size());
        // A comic with no blocks has nothing to restore and is rejected.
        if (blocks.size() <= 0) {
            CreateUtils.tracerr("RecoverComicDialog", "parseComic() index is invalid.");
            return result;
        }

        result = true;

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewCancel:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A540);
                // Deleting the file means the next findComicData finds nothing, so the offer is
                // not repeated.
                if (mComicCrashFile != null && mComicCrashFile.exists()) {
                    mComicCrashFile.delete();
                    CreateUtils.trace(RecoverComicDialog.this, "onClick() = " + mComicCrashFile.getAbsolutePath(), mContext.getString(R.string.gugu_ga_toast_succeed));
                }
                dismiss();
                break;
            case R.id.textViewConfirm:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A539);
                // Runs before dismiss, using the context stored at construction to start the
                // activity.
                openRecoverComic();
                dismiss();
                break;
        }
    }

    private void openRecoverComic() {
        CreateUtils.trace(RecoverComicDialog.this, "openRecoverComic() mAuthorId =="+mAuthorId);
        CreateUtils.trace(RecoverComicDialog.this, "openRecoverComic() mComicCrashPath=="+mComicCrashPath);
        CreateUtils.trace(RecoverComicDialog.this, "openRecoverComic() mComicCrashFile.exists()=="+mComicCrashFile.exists());
        CreateUtils.trace(RecoverComicDialog.this, "openRecoverComic() comicId=="+mComicId);
        
        // The path is recorded in findComicData once the temp file is located; with no path
        // nothing is opened.
        if (!TPUtil.isStrEmpty(mComicCrashPath)) {
            CreateActivity.open(mContext, mComicId, mComicTitle, mComicCrashPath, true);
        }
    }
}
