/*
 * Editing screen for a comic's cover and title. Callers start it through openForResult with the
 * id, current cover and title. A new cover comes back from CoverHomeActivity, a new title from
 * EditSerialsTitleController, and submitting sends both through comicEditCover before finishing
 * with RESULT_OK. shouldSave and oldTitle decide whether leaving asks for confirmation. The
 * ImagePicker singleton's setShowFmpz flag is switched on in onCreate and off in onDestroy, so it
 * holds only while this activity exists.
 */
package com.evneren.gugu.module.comic.serials.manager.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.serials.controller.EditSerialsTitleController;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

public class EditCoverActivity extends BaseActivity {
    private static final String EXTRA_COMIC_ID = "extra_comic_id";
    private static final String EXTRA_COMIC_COVER = "extra_comic_cover";
    private static final String EXTRA_COMIC_TITLE = "extra_comic_title";

    private SimpleDraweeView mSdvCover;
    private String comicId;
    /**
     * Stays null until a cover is picked, so a submit without a new cover sends a null path.
     */
    private String coverQiniuPath;
    private TextView titleText;

    /**
     * Set to true once a cover is picked and never cleared. A title change is only added to it in
     * onBackPressed.
     */
    private boolean shouldSave = false;
    /**
     * Request code for the title editor; the cover picker uses 1, so the two results cannot be
     * confused.
     */
    public static final int REQUEST_EDIT_SERIALS_TITLE = 11;
    /**
     * Snapshot of the initial title. A missing title extra becomes "" because TextView shows null
     * as empty text.
     */
    private String oldTitle = "";

    public static void openForResult(ContextProxy contextProxy, String comicId, String cover, String title, int requestCode) {
        Intent starter = new Intent(contextProxy.getContext(), EditCoverActivity.class);
        starter.putExtra(EXTRA_COMIC_ID, comicId);
        starter.putExtra(EXTRA_COMIC_COVER, cover);
        starter.putExtra(EXTRA_COMIC_TITLE, title);
        contextProxy.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_cover_edit);
        // Sets the singleton flag for as long as this screen lives; onDestroy switches it back
        // off.
        ImagePicker.getInstance().setShowFmpz(true);
        comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        mSdvCover = (SimpleDraweeView) findViewById(R.id.cover_image);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getIntent().getStringExtra(EXTRA_COMIC_TITLE));
        oldTitle = titleText.getText().toString();
        // Without a cover extra the view is given Uri.EMPTY, so no old image is shown.
        if (getIntent().hasExtra(EXTRA_COMIC_COVER)) {
            mSdvCover.setImageURI(TPUtil.parseImg(getIntent().getStringExtra(EXTRA_COMIC_COVER), 190, 121));
        } else {
            mSdvCover.setImageURI(Uri.EMPTY);
        }
        ImageActionTitleBar titleBar = (ImageActionTitleBar) findViewById(R.id.title_bar);
        titleBar.addImageButton(R.drawable.icon_tb_light_done, ContextCompat.getColor(this, R.color.color_222222), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the title-bar back button through onBackPressed so it gets the same
                // unsaved-changes check as the system back key.
                onBackPressed();
            }
        });
        findViewById(R.id.btn_create_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover image and the create button open the same cover picker with request
                // code 1 and the current title.
                CoverHomeActivity.openForResult(new ContextProxy(EditCoverActivity.this),
                        1, titleText.getText().toString());
            }
        });
        mSdvCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoverHomeActivity.openForResult(new ContextProxy(EditCoverActivity.this),
                        1, titleText.getText().toString());
            }
        });
        findViewById(R.id.title_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSerialsTitleController.open(EditCoverActivity.this, REQUEST_EDIT_SERIALS_TITLE,
                        EditSerialsTitleController.class, "key_edit", titleText.getText().toString());
            }
        });
    }

    private void doSubmit() {
        String title = titleText.getText().toString();
        // An empty title is replaced by the default title string before submitting.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.common_default_title);
        }

        doSubmitInternal(coverQiniuPath, title);
    }

    private void doSubmitInternal(@Nullable String coverQiniuPath, @Nullable String title) {
        // bindLoadingAndLife ties the request to a loading state and this activity's lifecycle. On
        // failure a toast is shown and the screen stays open, so the user can retry.
        RepositoryProvider.providerCreationRepository().comicEditCover(comicId, title, coverQiniuPath)
                .compose(bindLoadingAndLife(null, false))
                .subscribe(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comics) throws Exception {
                        notifySuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        LogUtils.e(e);
                    }
                });
    }

    private void notifySuccess() {
        // RESULT_OK tells the caller to reload; finishing happens only after the server accepted
        // the edit.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper checks the codes itself, and only a chosen cover marks the screen dirty and
        // replaces the preview.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, new CoverHomeActivity.ChoiceCoverCallback() {
            @Override
            public void onChoiceCover(String url) {
                shouldSave = true;
                setCoverImage(url);
            }
        });
        if (requestCode == REQUEST_EDIT_SERIALS_TITLE && resultCode == RESULT_OK) {
            // The edited text is read from the "result_text" extra and shown right away; it is
            // sent only on submit.
            String resultText = data.getStringExtra("result_text");
            titleText.setText(resultText);
        }
    }

    private void setCoverImage(String coverUrl) {
        this.coverQiniuPath = coverUrl;
        mSdvCover.setVisibility(View.VISIBLE);
        // The raw path is kept for the submit, while the preview uses the URL from
        // QiniuUtil.fixQiniuServerUrl.
        mSdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(coverUrl));
    }

    @Override
    public void onBackPressed() {
        if(!shouldSave) {
            // Example: oldTitle "A", the user renames to "B", so isEqual is false and shouldSave
            // turns true; renaming back to "A" without a cover change lets the screen close
            // directly.
            shouldSave = !StringUtil.isEqual(oldTitle, titleText.getText().toString());
        }
        if (shouldSave) {
            showConfirmDialog();
        } else {
            finish();
        }
    }

    private void showConfirmDialog() {
        CommandDialog commandDialog = new CommandDialog(this);
        ConfirmCommand confirmCommand = new ConfirmCommand();
        confirmCommand.msg = ResourcesUtils.getString(R.string.movie_is_quit_after_save);
        confirmCommand.accept = ResourcesUtils.getString(R.string.movie_is_quit_after_save_sure);
        confirmCommand.reject = ResourcesUtils.getString(R.string.movie_is_quit_after_save_quit);
        commandDialog.setCommand(confirmCommand);
        commandDialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand data) {
                // Reject leaves without saving; accept submits and closes only if the request
                // succeeds.
                finish();
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand data) {
                doSubmit();
            }
        });
        commandDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImagePicker.getInstance().setShowFmpz(false);
    }


}
