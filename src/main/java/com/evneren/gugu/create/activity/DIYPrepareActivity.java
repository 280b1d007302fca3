/*
 * Manages the user's saved characters: the list from the character API is shown in a grid, and a
 * large preview shows the selected character. List results go through initDIYListData, which drops
 * entries with no JSON or "tmp" JSON, switches between the grid and the empty widget, and selects
 * the first entry when nothing is selected. Editing makes sure the character JSON is in the local
 * characters directory, downloading it from a new server path and then an older one, before it
 * opens DIYActivity. Creating opens DIYActivity with the newly returned record. Deleting removes
 * the stored preview and JSON files, the cache entry and the matching adapter rows, and the list
 * is fetched again on each onResume.
 */
package com.evneren.gugu.create.activity;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.adapter.create.DiyAdapter;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.diy.CharacterListApi;
import com.evneren.gugu.api.diy.CreateCharacterApi;
import com.evneren.gugu.api.diy.DeleteCharacterApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.create.views.android.view.util.CreateDiyUmengUtil;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DIYPrepareActivity extends LeiLeiBaseActivity implements View.OnClickListener, CharacterListApi.ICharacterListCallback, CreateCharacterApi.ICreateCharacterCallback ,DeleteCharacterApi.IDeleteCharacterCallback,IOnekeyShare,PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener  {

	private CharacterListApi mCharacterListApi;
	private CreateCharacterApi mCreateCharacterApi;
	private DeleteCharacterApi mDeleteCharacterApi;
	private QiniuApi mQiniuApi;

	private ComicLoadingWidget comicLoadingWidget;
	private GridView mGridView;
	private DiyAdapter mAdapter;
	private int mType; // 0 male, 1 female
	private SimpleDraweeView mCurrentView;
	/**
	 * The current selection is null until an item is tapped or a list arrives, and again after a
	 * delete empties the list. Delete, share and edit do nothing while it is null.
	 */
	private characters mSelectCharacter;
	/**
	 * Only the id of the most recent delete request is kept; onDeleteCharacterSuccess reads it to
	 * know what to remove.
	 */
	private int mDeletingId;
	private ShareDialog mShareDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_prepare_diy_legacy);
    	
    	mCharacterListApi = new CharacterListApi(this, this);
		mCreateCharacterApi = new CreateCharacterApi(this, this);
		mDeleteCharacterApi = new DeleteCharacterApi(this, this);
		mQiniuApi = new QiniuApi(this);
		
		
        this.initView();
     
    }
    
	private void initView(){
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(this);
		
        mCurrentView = (SimpleDraweeView) findViewById(R.id.current_image);
        comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
        comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_diy);
        
        
        // FIT_XY stretches the preview to fill the view on both axes, ignoring the image's aspect
        // ratio.
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(Resources.getSystem());
        GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build();
        mCurrentView.setHierarchy(hierarchy);
        
        mBarTitle.setText(R.string.gugu_diy_manager);
        findViewById(R.id.delete_diy).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.create_male).setOnClickListener(this);
		findViewById(R.id.create_female).setOnClickListener(this);
		
		mAdapter = new DiyAdapter(this);
		mGridView.setAdapter(mAdapter);
	}

    @Override
    public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
        // The grid position is used directly as an index into the adapter's backing list.
        mSelectCharacter = mAdapter.getList().get(position);
        showSelectCharacter();
    };
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Fetching on every resume reloads the list after returning from the editor; that result
    	// replaces the adapter contents instead of appending to them.
    	mCharacterListApi.getCharacters();
    }
    

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.delete_diy:
			CreateDiyUmengUtil.clickDeleteDiy();
			if(mSelectCharacter != null){
				CreateUtils.trace(this, "onClick() delete " + mSelectCharacter);
				// Only records with a positive database id are sent for deletion; for any other
				// record the tap just logs analytics.
				if (mSelectCharacter.getDb_id() > 0) {
					TPUtil.startProgressDialog("开始删了！", this, true);
					mDeletingId = mSelectCharacter.getDb_id();
					// The storage files are removed once the record is deleted, looked up by id in
					// the CharactersDataManager cache.
					mDeleteCharacterApi.deleteCharacter(mSelectCharacter.getDb_id());
				}
			}
			break;
		case R.id.share:
			if(mSelectCharacter != null){
				// The share dialog is built lazily on the first share and reused after that.
				if(mShareDialog == null){
					mShareDialog = new ShareDialog(this);
					mShareDialog.setmIOneKeyShare(this);
				}
				mShareDialog.show();
			}
			break;
		case R.id.edit:
			CreateDiyUmengUtil.clickEditDiy();
			if(mSelectCharacter != null){
				this.loadCharacter();
			}
			break;
		case R.id.create_male:
			CreateDiyUmengUtil.clickCreateMale();
			// The progress dialog opened here is closed by whichever create callback fires:
			// success, network error or service error.
			TPUtil.startProgressDialog("正在创建...", this, true);
			mCreateCharacterApi.createCharacter(this.getString(R.string.diy_default_name), "male");
			break;
		case R.id.create_female:
			CreateDiyUmengUtil.clickCreateFemale();
			TPUtil.startProgressDialog("正在创建...", this, true);
			mCreateCharacterApi.createCharacter(this.getString(R.string.diy_default_name), "female");
			break;
		case R.id.actionBar_back:
			CreateDiyUmengUtil.clickPrepareBack();
			break;
		}
	}
	
	/**
	 * Caches the selection in CharactersDataManager, then resolves its JSON file name into the
	 * local characters directory. An existing file opens the editor at once; otherwise the file is
	 * downloaded from API.getQiniuServerURL() + "app/characters/jsons/" + name, falling back to
	 * the "app/characters/titles/" path.
	 */
	private void loadCharacter() {
		CreateUtils.trace(this, "loadCharacter() selected " + mSelectCharacter);
		if (mSelectCharacter.getDb_id() > 0) {
			// The selection is captured because mSelectCharacter may change while the download
			// runs, for example through another tap or a delete.
			final characters selected = mSelectCharacter;
			CharactersDataManager.getInstance().saveCharacter(mSelectCharacter);
			String filePath = mSelectCharacter.getJson_data();
			CreateUtils.trace(this, "loadCharacter() json path " + filePath);
			String filename = TPUtil.stripFilename(filePath);
			String url = API.getQiniuServerURL()  + "app/characters/jsons" + File.separator + filename;
			CreateUtils.trace(this, "loadCharacter() json url " + url);
			final File file = new File(Settings.getCharacterJsonsDirectory() + File.separator + filename);
			if (file.exists()) {
				this.startDIY(mSelectCharacter);
			} else {
				TPUtil.downFile(url, file.getPath(),
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								// This opens the character that was selected when the download
								// started.
								startDIY(selected);
							}

							@Override
							public void onFailure(
									HttpException e, String s) {
								// 老位置寻找文件
								CreateUtils
										.trace(DIYPrepareActivity.this,
												"loadCharacter() file not found on new path.");

								// The filename is taken again from the character selected when the
								// download started.
								String filePath = selected.getJson_data();
								String filename = TPUtil
										.stripFilename(filePath);
								String url = API.getQiniuServerURL()
										+ "app/characters/titles"
										+ File.separator + filename;
								// 老位置下载DIY
								downloadFromOldLocation(url, file.getPath(), selected);
							}
						});
			}

		} else {
			// Characters without a positive database id cannot be edited; the trace call is given
			// the edit-prohibited message string.
			CreateUtils.trace(this, "onClick() ",
					this, R.string.diy_edit_prohibited);
		}

	}
	
	/**
	 * Second download attempt, written to the same local path; if it also fails, the diy_failed
	 * message is reported and the editor does not open.
	 */
	private void downloadFromOldLocation(String url, String path, final characters selected) {
		TPUtil.downFile(url, path, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				startDIY(selected);
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				CreateUtils.trace(DIYPrepareActivity.this,
						"loadCharacter() file not found on both path.", getString(R.string.diy_failed));
			}
		});
	}
	
	/**
	 * Any sex code other than SEX_CODE_MALE is passed as "female". A null character opens nothing.
	 */
	private void startDIY(characters c) {
		if (c != null) {
			DIYActivity.open(this, 
					c.getDb_id(),
					c.getName(),
					(c.getSex() == CreateCharacterApi.SEX_CODE_MALE ? "male" : "female"),
					c.getJson_data(),
					c.getTitle_thumb());
		}
	}
	
	/**
	 * Looks up the cached record to find its preview and JSON storage paths and deletes each
	 * non-empty one. Nothing is deleted when the cache has no entry or the id is 0 or -1. It must
	 * run before deleteCharacterById removes that cache entry.
	 */
	private void deleteCharacterServerFiles(int cId) {
		characters c = CharactersDataManager.getInstance().getCharacterById(cId);
		if (c != null && cId != -1 && cId != 0) {
			String previewPath = c.getTitle_thumb();
			String jsonPath = c.getJson_data();
			if (!TPUtil.isStrEmpty(previewPath)) {
				mQiniuApi.deleteFile(previewPath, null);
			}
			if (!TPUtil.isStrEmpty(jsonPath)) {
				mQiniuApi.deleteFile(jsonPath, null);
			}
		}
	}
	
	public void onCreateMale(View v) {
    	mType = 0;
    	this.showBody();
    }
	
	public void onCreateFemale(View v) {
    	mType = 1;
		this.showBody();
    }
	
	public void showBody() {
    	mGridView.setVisibility(View.VISIBLE);
    }
	
	private void showSelectCharacter() {
		if(mSelectCharacter != null){
			CreateUtils.trace(this, "showSelectCharacter() " + mSelectCharacter);
			mCurrentView.setVisibility(View.VISIBLE);
			// The selection's id is copied into its character_id field before it is shown.
			mSelectCharacter.setCharacter_id(mSelectCharacter.getId());
			// The preview URL is the storage base URL followed directly by the record's
			// title_thumb path.
			String fullUrl = API.getQiniuServerURL() + mSelectCharacter.getTitle_thumb() ;
			Uri uri = Uri.parse(fullUrl);
		
			mCurrentView.setImageURI(uri);
		}
	}
	
	public static void open(Context pCtx) {
		TPUtil.startActivity(pCtx, DIYPrepareActivity.class);
	}

	/**
	 * 初始化DIY列表
	 */
	private void initDIYListData(List<characters> list,Boolean add) {
		// Example: a batch whose JSON values are "tmp", null and "a.json" keeps only the third
		// entry.
		List<characters> listNew = new ArrayList<characters>();
		for (int i = 0; i < list.size(); i++) {
			CreateUtils.trace(this,
					"initDIYListData() " + list.get(i).getJson_data());
			CreateUtils.trace(this,
					"initDIYListData() characters = " + list.get(i).toString());

			if (list.get(i).getJson_data() != null
					&& !list.get(i).getJson_data().equals("tmp")) {
					listNew.add(list.get(i));
			}
		}

		// Visibility depends on the filtered entries of this batch and, in add mode, on what the
		// adapter already holds.
		if (listNew.size() > 0 || (add && mAdapter.getList().size() > 0)) {
			mGridView.setVisibility(View.VISIBLE);
			comicLoadingWidget.setVisibility(View.GONE);
		} else {
			mGridView.setVisibility(View.GONE);
			comicLoadingWidget.setVisibility(View.VISIBLE);
		}
		
		// 尚未选中角色时默认选中第一个
		if ((listNew.size() > 0) && (mSelectCharacter == null)) {
			mSelectCharacter = listNew.get(0);
			showSelectCharacter();
		}
		// A first load or a refresh replaces the adapter contents, while load-more appends the
		// filtered batch.
		if(!add){
			mAdapter.reset();
		}
		mAdapter.addAll(listNew);
	}

	@Override
	public void onCharacterListSuccess(ArrayList<characters> list) {
		// Only the first-load path refreshes the cache that delete and edit look records up in;
		// the pull-to-refresh path does not.
		CharactersDataManager.getInstance().updateCharacterList(list);
		this.initDIYListData(list,false);
	}
	@Override
	public void onRefresh(ArrayList<characters> list) {
		this.initDIYListData(list,false);
	}

	@Override
	public void onLoadMore(ArrayList<characters> list) {
		this.initDIYListData(list, true);
	}

	@Override
	public void onCharacterListNetworkError() {
		
	}

	@Override
	public void onCharacterListServiceError() {
		
	}

	@Override
	public void onDeleteCharacterSuccess(int deleted_id) {
		TPUtil.stopProgressDialog(this);
		// The id the delete was sent for is used here, not deleted_id.
		deleteCharacterServerFiles(mDeletingId);
		CharactersDataManager.getInstance().deleteCharacterById(
				mDeletingId);

		// Iterating backwards keeps the indexes of unvisited entries valid as matching rows are
		// removed.
		for (int i = mAdapter.getList().size() - 1; i >= 0; i--) {
			if (mAdapter.getList().get(i).getDb_id() == mDeletingId) {
				mAdapter.getList().remove(i);
			}
		}
		mSelectCharacter = null;
		// The first remaining entry becomes the new selection; with none left, the empty widget
		// replaces both the grid and the preview.
		if (mAdapter.getList().size() > 0) {
			mSelectCharacter = mAdapter.getList().get(0);
			showSelectCharacter();
		} else {
			comicLoadingWidget.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mCurrentView.setVisibility(View.GONE);
		}
		// Rows were removed from the adapter's list directly, so the grid must be told to redraw.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteCharacterNetworkError() {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onCreateCharacterNetworkError()",this, R.string.common_network_error);
	}

	@Override
	public void onDeleteCharacterServiceError() {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onDeleteCharacterServiceError()",this,R.string.diy_delete_error);
	}

	@Override
	public void onShareComplete() {
		
	}

	@Override
	public void onCreateCharacterSuccess(final characters c) {
		TPUtil.stopProgressDialog(this);
		// Posting to the UI thread makes the cache save and the editor launch run on the main
		// thread, whatever thread the callback arrives on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CharactersDataManager.getInstance().saveCharacter(c);
				DIYActivity.open(
						DIYPrepareActivity.this,
						c.getDb_id(),
						c.getName(),
						(c.getSex() == CreateCharacterApi.SEX_CODE_MALE ? "male"
								: "female"), c.getJson_data(),
						c.getTitle_thumb());
			}
		});
	}

	@Override
	public void onCreateCharacterNetworkError() {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onCreateCharacterNetworkError()",this, R.string.common_network_error);
	}

	@Override
	public void onCreateCharacterServiceError() {
		TPUtil.stopProgressDialog(this);
		CreateUtils.trace(this, "onCreateCharacterServiceError()",this,R.string.common_api_failure);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Results from refresh and loadMore come back through onRefresh and onLoadMore, which
		// replace or extend the grid.
		mCharacterListApi.refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		mCharacterListApi.loadMore();
	}
}
