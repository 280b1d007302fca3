/*
 * Shows the user's DIY characters in a grid with a large preview of the selected one, and lets the
 * user create, edit, share or delete characters. Every onResume asks CharacterListApi for the
 * list, and its refresh and load-more callbacks feed initDIYListData, which filters the entries,
 * switches the empty state and selects the first kept entry. Edit makes sure the character's JSON
 * is in the local server directory, downloading it if needed, and then opens DIYActivity; create
 * opens DIYActivity with the character the server returns. Delete records its target in
 * mDeletingCharacter, so the success callback removes that record's grid rows and its Qiniu files.
 */
package com.evneren.gugu.modules.create.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.diy.CharacterListApi;
import com.evneren.gugu.common.api.diy.CreateCharacterApi;
import com.evneren.gugu.common.api.diy.DeleteCharacterApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.utils.qiniu.QiniuManager;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.adapter.DiyAdapter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DIYPrepareActivity extends BaseActivity implements View.OnClickListener, CharacterListApi.ICharacterListCallback
        , CreateCharacterApi.ICreateCharacterCallback, DeleteCharacterApi.IDeleteCharacterCallback, OnShareResultListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra keys written by the four-argument open and read back in initView.
     */
    public static final String KEY_IS_CREATE_ID = "key_is_create_id";
    public static final String KEY_IS_CREATE_TITLE = "key_is_create_title";
    public static final String KEY_IS_CREATE_JSON_PATH = "key_is_create_json_path";

    private CharacterListApi mCharacterListApi;
    private CreateCharacterApi mCreateCharacterApi;
    private DeleteCharacterApi mDeleteCharacterApi;

    private GridView mGridView;
    private SimpleDraweeView mCurrentView;
    private TextView mTextViewName;
    private DiyAdapter mAdapter;
    private ShareDialog mShareDialog;
    /**
     * Character shown in the preview and acted on by edit, share and delete; it stays null until a
     * list arrives or an item is tapped, and it is cleared after a delete.
     */
    private com.evneren.gugu.data.model.clothing.Character mSelectCharacter;
    /**
     * Holds the character the delete request was sent for, so the success callback acts on that
     * one even if the user taps another item while the request is pending.
     */
    private com.evneren.gugu.data.model.clothing.Character mDeletingCharacter;
    private OldBackTitleBar titleBarView;
    // 接收draw过来的数据
    private int mComicId;
    private String mComicTitle;
    private String mComicJsonPath;

    private ImageView mImageViewDeleteDiy;
    private ImageView mImageViewEdit;
     private ComicLoadingWidget comicLoadingWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_diy);
        initView();

        // Each API gets this activity as both context and callback, so results come back through
        // the callback methods below. They are built after initView, and onResume, which runs
        // after onCreate, is their first user.
        mCharacterListApi = new CharacterListApi(this, this);
        mCreateCharacterApi = new CreateCharacterApi(this, this);
        mDeleteCharacterApi = new DeleteCharacterApi(this, this);


    }

    private void initView() {
        titleBarView = (OldBackTitleBar) findViewById(R.id.titleBar);
        titleBarView.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onBack(OldBackTitleBar oldBackTitleBar, ImageView imageView) {
                onBackPressed();
            }
        });
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(this);

        mCurrentView = (SimpleDraweeView) findViewById(R.id.current_image);
        mTextViewName = (TextView) findViewById(R.id.textViewName);

        comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
        // This widget is the empty state that initDIYListData and onDeleteCharacterSuccess show
        // when no characters remain.
        comicLoadingWidget.setComicLoading(3,R.drawable.img5,R.string.empty_diy);

        // FIT_XY stretches the thumbnail to fill the preview bounds whatever its aspect ratio.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(Resources.getSystem())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .build();
        mCurrentView.setHierarchy(hierarchy);
        mImageViewDeleteDiy = (ImageView) findViewById(R.id.delete_diy);
        mImageViewDeleteDiy.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        mImageViewEdit = (ImageView) findViewById(R.id.edit);
        mImageViewEdit.setOnClickListener(this);
        findViewById(R.id.create_male).setOnClickListener(this);
        findViewById(R.id.create_female).setOnClickListener(this);
        mAdapter = new DiyAdapter();
        mGridView.setAdapter(mAdapter);

        // When the screen is started with the one-argument open, these read as 0 and null, so
        // openCreateActivity restores nothing on back.
        mComicId = getIntent().getIntExtra(KEY_IS_CREATE_ID, 0);
        mComicTitle = getIntent().getStringExtra(KEY_IS_CREATE_TITLE);
        mComicJsonPath = getIntent().getStringExtra(KEY_IS_CREATE_JSON_PATH);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current list, so the selection follows whatever
        // initDIYListData or a delete left there.
        mSelectCharacter = mAdapter.getList().get(position);
        showSelectCharacter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from DIYActivity, so new or edited
        // characters appear; the refresh result replaces the adapter contents through onRefresh.
        mCharacterListApi.getCharacters();
        mCharacterListApi.refreshList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_male: {
                // Each of the three create callbacks dismisses this dialog, whatever the outcome.
                showLoadingDialog("正在创建...", true);
                mCreateCharacterApi.createCharacter(getString(R.string.diy_default_name), "male");
            }
            break;
            case R.id.create_female: {
                showLoadingDialog("正在创建...", true);
                mCreateCharacterApi.createCharacter(getString(R.string.diy_default_name), "female");

            }
            break;
            case R.id.edit: {
                // Edit, share and delete do nothing until some character is selected.
                if (mSelectCharacter == null) return;

                loadCharacter();
            }
            break;
            case R.id.share: {
                if (mSelectCharacter == null) return;

                // The dialog is built on first use and then reused, and its results go to the
                // empty onShare methods.
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(this);
                    mShareDialog.setOnShareResultListener(this);
                }
                mShareDialog.show();
            }
            break;
            case R.id.delete_diy: {
                if (mSelectCharacter == null) {
                    return;
                }
                // A tap that TPUtil.isFastClick flags is ignored, so rapid repeat taps do not send
                // the delete again.
                if (TPUtil.isFastClick()) {
                    return;
                }

                CreateUtils.trace(this, "onClickNext() deleteFile " + mSelectCharacter);
                // A character with an unset db id gets no request and no loading dialog, so
                // nothing visible happens.
                if (!StringUtils.isUnsetID(mSelectCharacter.getDb_id())) {
                    showLoadingDialog("开始删了！", true);
                    mDeletingCharacter = mSelectCharacter;
                    // The thumbnail and JSON are removed from Qiniu once the record is deleted.
                    mDeleteCharacterApi.deleteCharacter(mSelectCharacter.getDb_id());

                }

            }
            break;
        }
    }


    @Override
    public void onBackPressed() {
        // The comic is restored before the screen closes.
        openCreateActivity();
        IntentUtil.closeActivity(this);
    }

    private void openCreateActivity() {
        // Both a nonzero comic id and a non-empty JSON path are needed before the comic is
        // recovered and broadcast 73 is sent.
        if (mComicId != 0 && !TPUtil.isStrEmpty(mComicJsonPath)) {
            CreationPresenter.recoverComic(new ContextProxy(this));
            ReceiverUtils.sendReceiver(73,null);
        }
    }

    private void loadCharacter() {
        CreateUtils.trace(this, "loadCharacter() " + "selected " + mSelectCharacter);
        // A character without a db id can't be edited; the branch at the end shows
        // diy_edit_prohibited instead.
        if (!StringUtils.isUnsetID(mSelectCharacter.getDb_id())) {
            // These are final so that the anonymous download callback can reach them.
            final com.evneren.gugu.data.model.clothing.Character selected = mSelectCharacter;
            final String jsonFile = mSelectCharacter.getJson_data();
            CreateUtils.trace(this, "loadCharacter() " + "json path " + jsonFile);
            String url = QiniuUtil.fixQiniuServerUrl(jsonFile);
            CreateUtils.trace(this, "loadCharacter() " + "json url " + url);

            // The local copy sits under the server directory at the Qiniu path taken from the
            // stored JSON reference, so the next edit of the same character finds it and skips the
            // download.
            File jsonFileInServer = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(jsonFile));
            if (jsonFileInServer.exists()) {
                startDIY(mSelectCharacter);
            } else {
                // The download writes to the same path checked above. On failure only a trace with
                // the diy_failed message follows, and the editor is not opened.
                FileDownloader.downloadFile(url, jsonFileInServer.getPath(), new com.evneren.gugu.common.api.core.downloader.Callback() {
                    @Override
                    public void onSuccess(Result result) {
                        // This opens the character that was selected when the download began.
                        startDIY(selected);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        CreateUtils.trace(DIYPrepareActivity.this, "loadCharacter() " + "file not found on both path.", getString(R.string.diy_failed));
                    }
                });
            }
        } else {
            CreateUtils.trace(this, "onClickNext() ", this, R.string.diy_edit_prohibited);
        }

    }

    private void startDIY(com.evneren.gugu.data.model.clothing.Character character) {
        if (character != null) {
            // A sex of 0 maps to "male" and any other value to "female", the same mapping
            // onCreateCharacterSuccess uses.
            DIYActivity.open(this, character, character.getName()
                    , character.getSex() == 0 ? "male" : "female"
                    , character.getJson_data()
                    , character.getTitle_thumb());
        }
    }

    /**
     * The parameter hides the field of the same name; the only caller passes mDeletingCharacter.
     * Each non-empty Qiniu key gets its own delete with a null callback, so those results are not
     * observed.
     */
    private void deleteCharacterServerFiles(com.evneren.gugu.data.model.clothing.Character mSelectCharacter) {
        if (mSelectCharacter != null && !StringUtils.isUnsetID(mSelectCharacter.getDb_id())) {

            final String thumbs = mSelectCharacter.getTitle_thumb();
            final String jsonFile = mSelectCharacter.getJson_data();
            if (!TPUtil.isStrEmpty(thumbs)) {
                QiniuManager.getInstance().deleteFile(thumbs, null);
            }
            if (!TPUtil.isStrEmpty(jsonFile)) {
                QiniuManager.getInstance().deleteFile(jsonFile, null);
            }
        }
    }

    private void showSelectCharacter() {
        if (mSelectCharacter != null) {
            CreateUtils.trace(this, "showSelectCharacter() " + mSelectCharacter);
            mCurrentView.setVisibility(View.VISIBLE);
            // The character id is set from getId, as a string, each time the character is shown.
            mSelectCharacter.setCharacter_id(String.valueOf(mSelectCharacter.getId()));
            // The preview URL is the Qiniu base URL with title_thumb appended directly, so
            // title_thumb must be a path relative to that base.
            Uri uri = Uri.parse(QiniuApi.getQiniuServerURL() + mSelectCharacter.getTitle_thumb());
            mCurrentView.setImageURI(uri);
            mTextViewName.setText(mSelectCharacter.getName());
        }
    }

    public static void open(Context context) {
        IntentUtil.startActivity(context, DIYPrepareActivity.class);
    }

    /**
     * The comic extras passed here let back navigation restore that comic through
     * openCreateActivity.
     */
    public static void open(Context context, int comicId, String comicTitle, String comicJsonPath) {
        Intent intent = new Intent(context, DIYPrepareActivity.class);
        intent.putExtra(KEY_IS_CREATE_ID, comicId);
        intent.putExtra(KEY_IS_CREATE_TITLE, comicTitle);
        intent.putExtra(KEY_IS_CREATE_JSON_PATH, comicJsonPath);
        context.startActivity(intent);
    }
@Override
    public void onShareComplete(String platformName) {

    }

    @Override
    public void onShareFail(String errorMsg) {

    }

    @Override
    public void onShareCancel() {

    }

    @Override
    public void onCharacterListError() {

    }

    @Override
    public void onNoMoreData() {

    }

    /**
     * Entries whose json_data is null or exactly "tmp" are dropped; a batch [A, "tmp", null] keeps
     * only A. A refresh (more false) clears the adapter before adding, while a load-more page
     * appends. The first kept entry becomes the selection on load-more pages too, replacing the
     * current one.
     */
    private void initDIYListData(List<com.evneren.gugu.data.model.clothing.Character> data, Boolean more ) {
        List<com.evneren.gugu.data.model.clothing.Character> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CreateUtils.trace( this, "initDIYListData() " + data.get(i).getJson_data());
            CreateUtils.trace( this, "initDIYListData() characters = " + data.get(i).toString());
            if (data.get(i).getJson_data() != null && !data.get(i).getJson_data().equals("tmp")) {
                list.add(data.get(i));
            }
        }
        // Visibility depends on the entries kept from this batch and, for a load-more page, on
        // what the adapter already holds.
        if (list.size()>0 || (more && mAdapter.getList().size()>0)){
            mGridView.setVisibility(View.VISIBLE);
            comicLoadingWidget.setVisibility(View.GONE);
            mImageViewDeleteDiy.setVisibility(View.VISIBLE);
            mImageViewEdit.setVisibility(View.VISIBLE);
        }else {
            mGridView.setVisibility(View.GONE);
            comicLoadingWidget.setVisibility(View.VISIBLE);
            mImageViewDeleteDiy.setVisibility(View.GONE);
            mImageViewEdit.setVisibility(View.GONE);
        }
        // Example: a load-more page with nothing kept while the adapter holds 5 entries leaves the
        // grid visible and the selection unchanged.
        if (list.size()>0) {
            mSelectCharacter = list.get(0);
            showSelectCharacter();
        }
        // The reset comes after the visibility check, so on a refresh the check looks only at the
        // new batch.
        if (!more) {
            mAdapter.reset();
        }
        mAdapter.addAll(list);
    }



    @Override
    public void onRefresh(ArrayList<com.evneren.gugu.data.model.clothing.Character> data) {
        initDIYListData(data, false);
    }

    @Override
    public void onLoadMore(ArrayList<com.evneren.gugu.data.model.clothing.Character> list) {
        initDIYListData(list, true);

    }

    @Override
    public void onDeleteCharacterSuccess(String charId) {
        dismissLoadingDialog();
        deleteCharacterServerFiles(mDeletingCharacter);
        // Removal matches the character the delete was sent for. Then the first remaining entry
        // is selected, or the empty state comes back when none are left.
        List<com.evneren.gugu.data.model.clothing.Character> items = mAdapter.getList();
        // The loop walks backwards so that removing index i doesn't shift unvisited elements, and
        // every row with a matching db id is removed, duplicates included.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (mDeletingCharacter.getDb_id().equals(items.get(i).getDb_id())) {
                items.remove(i);
            }
        }
        mSelectCharacter = null;
        if (mAdapter.getList().size() > 0) {
            mSelectCharacter = mAdapter.getList().get(0);
            showSelectCharacter();
        } else {
            comicLoadingWidget.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mCurrentView.setVisibility(View.GONE);
            mImageViewDeleteDiy.setVisibility(View.GONE);
            mImageViewEdit.setVisibility(View.GONE);
        }
        // The grid redraws only once the list changes and the selection are both done.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteCharacterNetworkError() {
   dismissLoadingDialog();
        CreateUtils.trace(this, "onCreateCharacterNetworkError()", this, R.string.common_network_error);
    }

    @Override
    public void onDeleteCharacterServiceError() {
        dismissLoadingDialog();
        CreateUtils.trace(this, "onDeleteCharacterServiceError()", this, R.string.diy_delete_error);
    }

    @Override
    public void onCreateCharacterSuccess(com.evneren.gugu.data.model.clothing.Character character) {
        dismissLoadingDialog();
        // A new character opens straight in the editor; on return, onResume refreshes the grid to
        // include it.
        DIYActivity.open(this, character, character.getName()
                , character.getSex()==0?"male":"female"
                , character.getJson_data(), character.getTitle_thumb());
    }

    @Override
    public void onCreateCharacterNetworkError() {
  dismissLoadingDialog();
        CreateUtils.trace(this, "onCreateCharacterNetworkError()", this, R.string.common_network_error);
    }

    @Override
    public void onCreateCharacterServiceError() {
 dismissLoadingDialog();
        CreateUtils.trace(this, "onCreateCharacterServiceError()", this, R.string.common_api_failure);    }
}
