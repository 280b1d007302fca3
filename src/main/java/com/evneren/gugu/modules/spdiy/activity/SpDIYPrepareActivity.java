/*
 * Shows the user's special DIY characters from a server, with the selected one large above a grid,
 * and lets the user create, edit, delete or share one. Each onResume lazily builds the three API
 * objects and asks for the list. The list callback drops placeholder entries, fills the adapter
 * and selects the first entry. Create sends an edit request with placeholder values and opens
 * SpDIYActivity on success. Edit downloads the character's JSON file before opening SpDIYActivity.
 * Delete stores the id in mDeletingId, and the delete callback removes matching entries; back can
 * reopen CreateActivity when the screen was started with comic extras.
 */
package com.evneren.gugu.modules.spdiy.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterDelApi;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterEditApi;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterListApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.utils.qiniu.QiniuManager;
import com.evneren.gugu.common.widget.HeadBottomGridView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.TitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.utils.CreateDiyUmengUtil;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.highlight.util.HighLightUtils;
import com.evneren.gugu.modules.spdiy.adapter.SpDIYGrideViewAdapter;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacter;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterData;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterDelData;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterEditData;
import com.evneren.gugu.modules.web_h5.event.H5Event;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpDIYPrepareActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        SpDIYCharacterListApi.SpDIYCharacterListApiCallback, SpDIYCharacterEditApi.SpDIYCharacterEditApiCallback, SpDIYCharacterDelApi.SpDIYCharacterDelApiCallback {

    /**
     * Intent extra keys. The four-argument open writes them and initView reads them;
     * openCreateActivity uses the values on back.
     */
    public static final String KEY_IS_CREATE_ID = "key_is_create_id";
    public static final String KEY_IS_CREATE_TITLE = "key_is_create_title";
    public static final String KEY_IS_CREATE_JSON_PATH = "key_is_create_json_path";

    private SwipeRefreshLayout mRefreshContainer;
    private SpDIYGrideViewAdapter mSpDIYGrideViewAdapter;
    private HeadBottomGridView mGridView;
    /**
     * Large preview of the selected character; it is also handed to the adapter, together with the
     * name view.
     */
    private SimpleDraweeView mCurrentView;
    private TextView mTextViewName;
    private TitleBarView mTitleBarView;
    private SpDIYCharacterListApi mSpDIYCharacterListApi;
    private SpDIYCharacterEditApi mSpDIYCharacterEditApi;
    private SpDIYCharacterDelApi mSpDIYCharacterDelApi;
    private ShareDialog mShareDialog;

    private ComicLoadingWidget comicLoadingWidget;
    /**
     * Set to the first entry after a list load or a delete. The delete, edit and share checks read
     * the adapter's selection instead.
     */
    private SpDIYCharacter mSelectCharacter;
    /**
     * Id of the character whose delete was sent from the delete button;
     * onSpDIYCharacterDelApiSucceed removes only list entries with this id.
     */
    private int mDeletingId;

    private ImageView mImageViewDeleteDiy;
    private ImageView mImageViewEdit;

    /**
     * Sex codes sent to the edit API on create; "1" matches the male check in
     * onSpDIYCharacterEditApiSucceed.
     */
    private final String TYPE_MALE = "1";
    private final String TYPE_FEMALE = "0";

    private int mComicId;
    private String mComicTitle;
    private String mComicJsonPath;
    /**
     * List size cap: createSpDIYCharacter refuses once the adapter holds this many characters.
     */
    private final int SP_DIY_SIZE=20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setView, because setView configures the views and listeners
        // that initView finds.
        setContentView(R.layout.activity_sp_diy_prepare);
        initView();
        setView();
        Settings.setHighLightFlag(false);
    }

    /**
     * The null checks let repeated onResume calls reuse the same API objects. The activity is
     * passed both as context and as the result callback.
     */
    private void setupApis() {
        if (mSpDIYCharacterListApi == null) {
            mSpDIYCharacterListApi = new SpDIYCharacterListApi(this, this);
        }
        if (mSpDIYCharacterEditApi == null) {
            mSpDIYCharacterEditApi = new SpDIYCharacterEditApi(this, this);
        }
        if (mSpDIYCharacterDelApi == null) {
            mSpDIYCharacterDelApi = new SpDIYCharacterDelApi(this, this);
        }
    }

    private void setView() {
        // The loading widget doubles as the empty state, shown by initDIYListData and the delete
        // callback when no characters remain.
        comicLoadingWidget.setComicLoading(3, R.drawable.img5, R.string.empty_diy);
        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setColorSchemeResources(R.color.primary_color);
        mSpDIYGrideViewAdapter = new SpDIYGrideViewAdapter(this, mCurrentView, mTextViewName);
        mGridView.setAdapter(mSpDIYGrideViewAdapter);


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into the adapter's list.
                SpDIYCharacter spDIYCharacter = mSpDIYGrideViewAdapter.getmList().get(position);
                showSelectCharacter(spDIYCharacter);
            }
        });
        mTitleBarView.getTitleView().setText(R.string.sp_diy_title);
        // The title bar icon goes to onClick, where the navigation_icon case handles back.
        mTitleBarView.getIconView().setOnClickListener(this);
    }

    /**
     * Marks the character as the adapter's selection, which delete, edit and share depend on. The
     * image URL is the Qiniu server URL joined directly to the relative title_thumb path. A null
     * argument changes nothing.
     */
    public void showSelectCharacter(SpDIYCharacter mSpDIYCharacter) {
        if (mSpDIYCharacter != null) {
            mSpDIYGrideViewAdapter.setSpDIYCharacter(mSpDIYCharacter);
            CreateUtils.trace(this, "showSelectCharacter() " + mSpDIYCharacter);
            mCurrentView.setVisibility(View.VISIBLE);
            String imgUrl = QiniuApi.getQiniuServerURL() + mSpDIYCharacter.getTitle_thumb();
            Uri uri = Uri.parse(imgUrl);
            mCurrentView.setImageURI(uri);
            mTextViewName.setText(mSpDIYCharacter.getName());
            // When this highlight setting is on, a guide over the edit and navigation icons is
            // shown after each selection.
            if (HighLightSettings.getHL9_10()) {
                HighLightUtils.spDIYEditCharacter(this, findViewById(R.id.root_view), R.id.edit, R.id.navigation_icon);
            }
        }

    }

    private void initView() {
        mTitleBarView = ((TitleBarView) findViewById(R.id.titleBarView));
        mRefreshContainer = ((SwipeRefreshLayout) findViewById(R.id.refreshContainer));
        mGridView = ((HeadBottomGridView) findViewById(R.id.gridView));
        mCurrentView = ((SimpleDraweeView) findViewById(R.id.current_image));
        comicLoadingWidget = ((ComicLoadingWidget) findViewById(R.id.comicLoadingWidget));
        mTextViewName = ((TextView) findViewById(R.id.textViewName));
        mImageViewDeleteDiy = ((ImageView) findViewById(R.id.delete_diy));
        mImageViewDeleteDiy.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        mImageViewEdit=((ImageView)findViewById(R.id.edit));
        mImageViewEdit.setOnClickListener(this);

        findViewById(R.id.create_male).setOnClickListener(this);
        findViewById(R.id.create_female).setOnClickListener(this);

        // A missing comic id reads as 0, which openCreateActivity treats as no comic.
        mComicId = getIntent().getIntExtra(KEY_IS_CREATE_ID, 0);
        mComicTitle = getIntent().getStringExtra(KEY_IS_CREATE_TITLE);
        mComicJsonPath = getIntent().getStringExtra(KEY_IS_CREATE_JSON_PATH);

    }

    /**
     * Pull-to-refresh and the adapter's load-more are disabled before the list request is sent.
     */
    private void initData() {
        mRefreshContainer.setEnabled(false);
        mSpDIYGrideViewAdapter.disableLoadMore();
        mSpDIYCharacterListApi.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Building the APIs here, not in onCreate, means every return to this screen reloads the
        // list, including after SpDIYActivity creates or edits a character.
        setupApis();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_diy://删除
                // Without a selected character the delete button does nothing.
                if (mSpDIYGrideViewAdapter.getSpDIYCharacter() == null) {
                    return;
                }
                // isFastClick drops rapid repeated taps, so a burst of taps sends one delete
                // request.
                if (!TPUtil.isFastClick()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A485);
                    TPUtil.startProgressDialog("开始删了！", this, true);
                    CreateUtils.trace(this, "onClick() deleteFile " + mSpDIYGrideViewAdapter.getSpDIYCharacter());
                    if (mSpDIYGrideViewAdapter.getSpDIYCharacter() != null) {
                        // Storage files are deleted only after the server record is deleted.
                        mDeletingId = mSpDIYGrideViewAdapter.getSpDIYCharacter().getId();
                        mSpDIYCharacterDelApi.onDelCharacter(mSpDIYGrideViewAdapter.getSpDIYCharacter().getId() + "");
                    }
                }
                break;
            case R.id.edit:
                CreateDiyUmengUtil.clickEditDiy();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A486);
                // Edit only proceeds with a selection; loadCharacter checks again and shows a
                // prohibited message otherwise.
                if (mSpDIYGrideViewAdapter.getSpDIYCharacter() != null) {
                    loadCharacter();
                }

                break;
            case R.id.share://share
                if (mSpDIYGrideViewAdapter.getSpDIYCharacter() == null) {
                    return;
                }
                // The share dialog is created on first use and then reused.
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(this);
                }
                mShareDialog.show();
                break;
            case R.id.create_male:
                createSpDIYCharacter(TYPE_MALE);
                break;
            case R.id.create_female:
                createSpDIYCharacter(TYPE_FEMALE);
                break;
            case R.id.navigation_icon:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A484);
                onBackPressed();
                break;
        }
    }

    private void openCreateActivity() {
        // Only a launch through the four-argument open, with a non-zero id and a non-empty JSON
        // path, reopens CreateActivity on back.
        if (mComicId != 0 && !TPUtil.isStrEmpty(mComicJsonPath)) {
            CreateActivity.open(this, mComicId, mComicTitle, mComicJsonPath, true);
            ReceiverUtils.sendReceiver(72, null);
        }
    }

    @Override
    public void onBackPressed() {
        // While a highlight guide is active, back is ignored; the title icon also goes through
        // here.
        if (Settings.isInHighLight()) {
            return;
        }
        openCreateActivity();
        EventBus.getDefault().post(new CommonEvent(3));
        // Posted as sticky, so EventBus subscribers that register later still receive the latest
        // H5Event.
        EventBus.getDefault().postSticky(new H5Event(1));
        finish();
    }

    private void createSpDIYCharacter(String sex) {
        CreateDiyUmengUtil.clickCreateDiy(sex);//友盟统计  点击进入 DIY的次数（男DIY，女DIY分开）
        // With 19 characters creation still proceeds; with 20 only the full message is traced and
        // shown.
        if (mSpDIYGrideViewAdapter.getmList().size() < SP_DIY_SIZE) {
            TPUtil.startProgressDialog("正在创建...", this, true);
            CreateUtils.trace(this, "createSpDIYCharacter() " + sex);
            // The new record gets placeholder "tmp" values. If it keeps "tmp" as its JSON path,
            // the next list load hides it and requests its server deletion.
            mSpDIYCharacterEditApi.initData(null, "", sex, "tmp", "tmp");

        } else {
            CreateUtils.trace(this, "createSpDIYCharacter()" + mSpDIYGrideViewAdapter.getmList().size(), this, R.string.sp_diy_character_fill);
        }

    }

    /**
     * The local file name comes from FileUtil.stripFilename on the stored JSON path. The same name
     * builds both the download URL under the Qiniu character JSON path and the target file in the
     * local character JSON dir.
     */
    private void loadCharacter() {
        CreateUtils.trace(this, "loadCharacter() selected " + mSpDIYGrideViewAdapter.getSpDIYCharacter());
        if (mSpDIYGrideViewAdapter.getSpDIYCharacter() != null) {
            String filePath = mSpDIYGrideViewAdapter.getSpDIYCharacter().getJson_data();
            CreateUtils.trace(this, "loadCharacter() json path " + filePath);
            String filename = FileUtil.stripFilename(filePath);
            String url = QiniuApi.getQiniuServerURL() + QiniuApi.newQiniuCharacterJsonPath(filename);
            CreateUtils.trace(this, "loadCharacter() json url " + url);
            File file = FileUtil.getFile(FileUtil.getCharacterJsonDir(), filename);
            final SpDIYCharacter selected = mSpDIYGrideViewAdapter.getSpDIYCharacter();

            FileUtil.downloadFile(url, file.getPath(), new Callback() {
                @Override
                public void onSuccess(Result result) {
                    // This opens the character that was selected when the download began.
                    startDIY(selected);
                }

                @Override
                public void onFailed(Exception exception) {
                    // A failed download is only traced with the diy_failed message; nothing is
                    // opened.
                    CreateUtils.trace(SpDIYPrepareActivity.this, "loadCharacter() file not found on both path.", getString(R.string.diy_failed));
                }
            });

        } else {
            CreateUtils.trace(this, "onClick() ", this, R.string.diy_edit_prohibited);
        }
    }

    /**
     * An int sex of 1 maps to "male" and any other value to "female"; null is ignored.
     */
    private void startDIY(SpDIYCharacter character) {
        if (character != null) {
            SpDIYActivity.open(this, character.getId(), character.getName(), character.getSex() == 1 ? "male" : "female", character.getJson_data(), character.getTitle_thumb());
        }
    }

    /**
     * 删除服务器文件
     */
    private void deleteCharacterServerFiles(SpDIYCharacter mSelectCharacter) {
        // If either path is empty, neither file is deleted. The null callbacks mean the storage
        // result is not observed.
        if (TPUtil.isStrEmpty(mSelectCharacter.getTitle_thumb()) || TPUtil.isStrEmpty(mSelectCharacter.getJson_data())) {
            return;
        }
        String previewPath = mSelectCharacter.getTitle_thumb();
        String jsonPath = mSelectCharacter.getJson_data();
        if (!TPUtil.isStrEmpty(previewPath)) {
            QiniuManager.getInstance().deleteFile(previewPath, null);
        }
        if (!TPUtil.isStrEmpty(jsonPath)) {
            QiniuManager.getInstance().deleteFile(jsonPath, null);
        }
    }

    /**
     * Opens without extras, so the comic id reads as 0 and back will not reopen CreateActivity.
     */
    public static void open(Context pCtx) {
        TPUtil.startActivity(pCtx, SpDIYPrepareActivity.class);
    }

    public static void open(Context pCtx, int comicId, String title, String pJsonPath) {
        Intent intent = new Intent(pCtx, SpDIYPrepareActivity.class);
        intent.putExtra(KEY_IS_CREATE_ID, comicId);
        intent.putExtra(KEY_IS_CREATE_TITLE, title);
        intent.putExtra(KEY_IS_CREATE_JSON_PATH, pJsonPath);
        pCtx.startActivity(intent);
    }

    //获取角色列表的结果
    private void initDIYListData(List<SpDIYCharacter> list) {
        // Entries with a null JSON path are dropped silently, "tmp" entries are dropped and a
        // server delete is requested, and all others are kept. For example, [A "a.json", B "tmp",
        // C null] shows only A and sends a delete for B.
        CreateUtils.trace(this, "initDIYListData()==" + list.size());
        List<SpDIYCharacter> list1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CreateUtils.trace(this, "initDIYListData() " + list.get(i).getJson_data());
            CreateUtils.trace(this, "initDIYListData() characters = " + list.get(i).toString());
            if (list.get(i).getJson_data() != null && !list.get(i).getJson_data().equals("tmp")) {
                list1.add(list.get(i));
            } else if ("tmp".equals(list.get(i).getJson_data())) {
                //删除这个人的服务器的数据
                mSpDIYCharacterDelApi.onDelCharacter(list.get(i).getId() + "");
            }
        }
        CreateUtils.trace(this, "initDIYListData(list1)==" + list1.size());
        // The delete and edit icons show only when at least one character is listed.
        if (list1.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            comicLoadingWidget.setVisibility(View.GONE);
            mImageViewDeleteDiy.setVisibility(View.VISIBLE);
            mImageViewEdit.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            comicLoadingWidget.setVisibility(View.VISIBLE);
            mImageViewDeleteDiy.setVisibility(View.GONE);
            mImageViewEdit.setVisibility(View.GONE);
        }
        // The adapter's own list is cleared and refilled in place, then notifyDataSetChanged
        // redraws the grid.
        mSpDIYGrideViewAdapter.getmList().clear();
        mSpDIYGrideViewAdapter.getmList().addAll(list1);
        CreateUtils.trace(this, "initDIYListData(list)==" + mSpDIYGrideViewAdapter.getmList().size());
        mSpDIYGrideViewAdapter.notifyDataSetChanged();
        if (list1.size() > 0) {
            // After each load the first kept character becomes the selection.
            mSelectCharacter = list1.get(0);//默认选中第一个
            showSelectCharacter(mSelectCharacter);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same request as onResume.
        initData();
    }


    //***********************init diy character list api start********************************
    @Override
    public void onSpDIYCharacterListApiSucceed(SpDIYCharacterData spDIYCharacterData) {
        // The title is replaced with the count from the list reply.
        mTitleBarView.getTitleView().setText(spDIYCharacterData.getCount());

        // When HL5 is on, a highlight guide over the create area is shown on each successful load.
        if (HighLightSettings.getHL5()) {
            HighLightUtils.spDIYCreateSp(this, findViewById(R.id.root_view), R.id.create_character_view);//加载高亮

        }
        // The reply's characters are read again as SpDIYCharacter, the type this screen lists.
        initDIYListData(JSONHelper.getList(JSONHelper.toJson(spDIYCharacterData.getCharacters()), SpDIYCharacter.class));

    }

    /**
     * On failure the current list and views stay as they are.
     */
    @Override
    public void onSpDIYCharacterListApiFail() {
    }
    //***********************init diy character list api end********************************


    //***************************create new diy character start*******************************
    @Override
    public void onSpDIYCharacterEditApiSucceed(final SpDIYCharacterEditData data) {
        // The progress dialog is stopped first. runOnUiThread then makes sure the screen opens on
        // the main thread, whatever thread delivers this callback.
        TPUtil.stopProgressDialog(this);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // character_id arrives as a string and is parsed to int; sex "1" means male. The
                // JSON path passed is "tmp" because the new character has no file yet.
                SpDIYActivity.open(SpDIYPrepareActivity.this, Integer.parseInt(data.getCharacter().getCharacter_id()), data.getCharacter().getName(),
                        "1".equals(data.getCharacter().getSex()) ? "male" : "female", "tmp", data.getCharacter().getTitle_thumb());

            }
        });

    }

    @Override
    public void onSpDIYCharacterEditApiError() {
        // The progress dialog from createSpDIYCharacter is stopped, and a network error message is
        // shown.
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onCreateCharacterNetworkError()", this, R.string.common_network_error);
    }
    //******************************create new diy character end*****************************

    //***********************del diy character start********************************

    @Override
    public void onSpDIYCharacterDelApiSucceed(SpDIYCharacterDelData data) {
        // The title shows the count returned by the delete reply.
        mTitleBarView.getTitleView().setText(data.getCount());
        // This removes the character the delete was sent for and its storage files, then selects
        // the first remaining one.
        for (int i = mSpDIYGrideViewAdapter.getmList().size() - 1; i >= 0; i--) {
            // The loop runs from the end, so remove(i) never shifts an entry that has not been
            // checked yet.
            if (mSpDIYGrideViewAdapter.getmList().get(i).getId() == mDeletingId) {
                deleteCharacterServerFiles(mSpDIYGrideViewAdapter.getmList().get(i));
                mSpDIYGrideViewAdapter.getmList().remove(i);
            }
        }
        if (mSpDIYGrideViewAdapter.getmList().size() > 0) {
            mSelectCharacter = mSpDIYGrideViewAdapter.getmList().get(0);
            showSelectCharacter(mSelectCharacter);
        } else {
            // With no characters left, the empty state shows and the preview, name, delete and
            // edit views are hidden.
            comicLoadingWidget.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mCurrentView.setVisibility(View.GONE);
            mTextViewName.setVisibility(View.GONE);
            mImageViewDeleteDiy.setVisibility(View.GONE);
            mImageViewEdit.setVisibility(View.GONE);
        }
        mSpDIYGrideViewAdapter.notifyDataSetChanged();
        // The progress dialog opened by the delete button is stopped only after the list and views
        // are updated.
        TPUtil.stopProgressDialog(this);
    }

    @Override
    public void onSpDIYCharacterDelApiError() {
        // The delete progress dialog is stopped and a network error message is shown; the list is
        // left unchanged.
        TPUtil.stopProgressDialog(this);
        CreateUtils.trace(this, "onCreateCharacterNetworkError()", this, R.string.common_network_error);
    }
    //***********************del diy character end********************************

}
