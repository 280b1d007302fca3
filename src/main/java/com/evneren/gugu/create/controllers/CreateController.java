/*
 * Runs the comic-creation screen. It builds the AndEngine scene and engine options and owns the
 * shared static managers. It loads or creates the comic JSON and switches between an editor
 * controller and a list controller, which report back through named events. initialize chooses
 * between the new, recover and load modes, and each successful path ends in startEditor, either
 * through createNewBlock or through loadComic and openLastBlock. Edits are written to one temp
 * JSON file by saveTempFile. quit and startShare do a full save that copies that file into the
 * my-comic-jsons directory and queues uploads. Once the upload queue reports completion,
 * syncServer pushes the draft record through UpdateComicApi, and the outcome decides whether the
 * activity closes or a share finishes.
 */
package com.evneren.gugu.create.controllers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.create.DeleteComicApi;
import com.evneren.gugu.api.create.UpdateComicApi;
import com.evneren.gugu.api.production.ComicToGroupApi;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.events.ListEvent;
import com.evneren.gugu.create.events.UploadEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.EditMode;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.create.manager.SndManager;
import com.evneren.gugu.create.manager.TypeManager;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.models.CreateModel;
import com.evneren.gugu.create.models.EditorModel;
import com.evneren.gugu.create.models.ListModel;
import com.evneren.gugu.create.models.UploadModel;
import com.evneren.gugu.create.models.json.BlockJson;
import com.evneren.gugu.create.models.json.ComicJson;
import com.evneren.gugu.create.models.json.ComicJsonDeserialiser;
import com.evneren.gugu.create.models.json.ComicJsonSerialiser;
import com.evneren.gugu.create.views.CreateView;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.ListView;
import com.evneren.gugu.create.views.UploadView;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.util.adt.color.Color;

/**
 * Receives the results of UpdateComicApi, DeleteComicApi and ComicToGroupApi, and the button
 * presses of the quit dialog. Most of these outcomes end in closeActivity, which discards the temp
 * JSON and the temp-comic settings before finishing the activity.
 */
public class CreateController extends BaseController implements UpdateComicApi.IUpdateComicCallback, DeleteComicApi.IDeleteComicCallback, ICustomDialog, ComicToGroupApi.IComicToGroupApiCallback
{
	
	/**
	 * Pairs the local path of a preview image marked for removal with its URL. processRemoveQueues
	 * reads only localPath.
	 */
	private class RemoveItem
	{
		String localPath;
		String url;
	}
	
	/**
	 * The four managers are static, so every instance shares them and other classes reach them
	 * through the static getters. createResources creates each one only if it is null, and destroy
	 * releases and nulls all four, so a getter called between destroy and the next createResources
	 * returns null.
	 */
	private static GraphicLinePoolManager _lineManager;
	private static ResManager _resManager;
	private static SndManager _soundManager;
	private static TypeManager _typeManager;
	
	/**
	 * Stays true while the temp JSON holds edits not yet uploaded under the current filename.
	 * onShareComplete and onUploadsComplete set it to false, and refreshFilenames sets it back to
	 * true with a new filename. While it is false, quit and startShare skip the save and upload,
	 * and quitWarning closes without asking.
	 */
	private Boolean _jsonNeedsUpload = true;
	
	private Camera _camera;
	private EditorController _editor;
	private EngineOptions _engineOptions;
	private ListController _list;
	/**
	 * Starts false and becomes true after the first saveTempFile call. saveTempFile checks it to
	 * decide whether to mark the model as changed.
	 */
	private boolean _isChange;
	private Scene _mainScene;
	/**
	 * Random part of the JSON filename "json_<userId>_<seed>.json". refreshFilenames regenerates
	 * it, and recover mode restores it from settings so the restored names match.
	 */
	private String _randomSeed;
	private DisplayMetrics _dm;
	/**
	 * Cached by getBounds and handed to the EditorController and EditorView when the editor is
	 * first built.
	 */
	private Size _bounds;
	private UploadController _uploadController;
	
	/**
	 * Holds preview images queued by onDeletePreview. Their local files are deleted only after a
	 * successful server update.
	 */
	private ArrayList<RemoveItem> _removeQueue;
	
	/**
	 * Caches the display metrics from the activity window's context. getBounds uses them for the
	 * engine size, and createResources uses them for font scaling.
	 */
	public CreateController(CreateActivity a)
	{
		super(a);
		
		Resources res = getActivity().getWindow().getContext().getResources(); 
		_dm = res.getDisplayMetrics();
		
		_removeQueue = new ArrayList<RemoveItem>();
	}
	
	/**
	 * Returns null when sound is disabled, because createResources then never creates the sound
	 * manager, and also after destroy.
	 */
	public static SndManager getSndManager()
	{
		return _soundManager;
	}
	
	public static ResManager getResManager()
	{
		return _resManager;
	}
	
	public static TypeManager getTypeManager()
	{
		return _typeManager;
	}
	
	public static GraphicLinePoolManager getLineManager()
	{
		return _lineManager;
	}
	
	public CreateModel getModel()
	{
		return (CreateModel) _model;
	}
	
	public CreateView getView()
	{
		return (CreateView) _view;
	}
	
	public CreateActivity getActivity()
	{
		return (CreateActivity) _activity;
	}
	
	public void initialize()
	{	
		// The seed is drawn before anything else so that new and load mode can build their
		// filenames from it. Recover mode overwrites it with the stored seed.
		_randomSeed = SecureUtil.getRandomInt();
		super.initialize();
		
		// The upload controller is built before any mode branch runs, because saves and preview
		// uploads queue their work on it.
		createUploadController();
		
		CreateModel model = getModel();
		
		String mode = model.getMode();
		// Every mode loads from or writes to this single working file, which is the one
		// saveTempFile rewrites and clean deletes.
		String tempJsonPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;
		// getMode() must not return null. A value that matches none of the three modes leaves the
		// screen with no editor or list open.
		if(mode.equals(Constants.EDIT_MODE_NEW) )
		{
			CreateUtils.trace(this, "initialize() new edit mode");
			createNewComic();
		}
		else if(mode.equals(Constants.EDIT_MODE_RECOVER))
		{
			CreateUtils.trace(this, "initialize() recovery mode NOT ACTIVE");
			// Restores the names and id that Settings.setTempComic stored, so editing resumes
			// under the same filename and server paths.
			_randomSeed = Settings.getVal(Constants.KEY_TEMP_RANDOM_SEED);
			String oldQiniuPath = Settings.getVal(Constants.KEY_TEMP_JSON_PATH);
			String localPath = Settings.getVal(Constants.KEY_TEMP_OLD_PATH);
			String title = Settings.getVal(Constants.KEY_TEMP_TITLE);
			int comicId = Settings.getInt(Constants.KEY_TEMP_COMIC_ID);			
			File tempFile = new File(tempJsonPath);
			// A zero comic id or a missing temp file means there is nothing to resume. The temp
			// state is cleared and the activity closes with a failure message.
			if(comicId == 0 || !tempFile.exists())
			{
				Settings.clearTempComic();
				failed(getActivity().getString(R.string.create_failed));
				return;
			}
			
			// The stored old path becomes the old JSON path, and the stored JSON path becomes the
			// current one. The filename is taken from the current path, so a later full save
			// copies and uploads under that name.
			model.setOldJsonPath(localPath);
			model.setJsonPath(oldQiniuPath);
			model.setComicId(comicId);
			model.setFilename(TPUtil.stripFilename(oldQiniuPath));
			model.setTitle(title);
			
			loadComic(tempJsonPath);			
		}
		else if(mode.equals(Constants.EDIT_MODE_LOAD))
		{		
			CreateUtils.trace(this, "initialize() load mode");
			
			// In load mode the model's JSON path is the existing server path. The local cached
			// copy is looked up by its bare filename in the my-comic-jsons directory.
			String oldQiniuPath = model.getJsonPath();
			String filename = TPUtil.stripFilename(oldQiniuPath);
			String path = Settings.getMyComicJsonsDirectory() + 
					File.separator + filename;
			
			// The old path is kept so that a later full save takes the three-argument upload with
			// the old path, the new local file and the new server path.
			getModel().setOldJsonPath(oldQiniuPath);
			
			// The edited comic gets a fresh filename from the new seed. For example, user 7 with
			// seed 123 gives json_7_123.json under QINIU_COMICS_JSONS_PATH.
			filename = "json_" + Settings.getUserId() + "_" + _randomSeed + ".json";
			model.setFilename(filename);
			String newQiniuPath = Constants.QINIU_COMICS_JSONS_PATH + File.separator + 
							filename;
			model.setJsonPath(newQiniuPath);
			
			// The names are saved at once so that recover mode can restore this session if it is
			// interrupted.
			Settings.setTempComic(_randomSeed, model);
			
			File f = new File(path);
			if(!f.exists())
			{
				//download the json file.
				trace("initialize() file not found so try to download.");
				// Clearing the old path sends a later full save down the two-argument upload
				// branch.
				getModel().setOldJsonPath(null);
				// The download URL is the server base URL followed by the old server path. The
				// file lands at the cache path computed above.
				final String url = API.getQiniuServerURL() + oldQiniuPath;
				TPUtil.downFile(url, path, new RequestCallBack<File>() {

					@Override
					public void onSuccess(
							ResponseInfo<File> responseInfo) {

						trace("initialize() json success.");
						
						// The cached copy is copied into the temp file, so editing only ever
						// touches the temp file.
						TPUtil.copy(path, tempJsonPath);
						
						loadComic(tempJsonPath);						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trace("initialize() json url not found. " + url);
						// The failure is reported only while the activity is still available when
						// the callback arrives.
						if(CreateController.this.getActivity() != null)
						{
							failed(CreateController.this.getActivity().getString(R.string.create_failed));
						}
						
					} 
					
				});
			}
			else
			{
				trace("initialize() file found locally.");
				TPUtil.copy(path, tempJsonPath);
				loadComic(tempJsonPath);
			}
		}
	}
	
	public void destroy()
	{	
		// Child controllers are destroyed first, then the scene is emptied, then the base class is
		// destroyed. The shared static managers are released last.
		if(_editor != null)
		{
			_editor.destroy();
			_editor = null;
		}
		if(_list != null)
		{
			_list.destroy();
			_list = null;
		}
		
		if(_uploadController != null)
		{
			_uploadController.destroy();
		}
		
		_removeQueue = null;
		
		_mainScene.clearTouchAreas();
		_mainScene.detachChildren();
		_mainScene = null;
		_bounds = null;
		
		_dm = null;
		_engineOptions = null;
		_camera = null;
		
		super.destroy();
		
		if(_soundManager != null)
		{
			_soundManager.clear();
			_soundManager = null;
		}

		if(_resManager != null)
		{
			_resManager.destroy();
			_resManager = null;
		}
		
		if(_typeManager != null)
		{
			_typeManager.clear();
			_typeManager = null;
		}
		
		if(_lineManager != null)
		{
			_lineManager.destroy();
			_lineManager = null;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The editor takes key-down events first, then the list, and only then the base
		// controller.
		if(_editor != null)
		{
			return _editor.onKeyDown(keyCode, event);
		}
		else if(_list != null)
		{
			return _list.onKeyDown(keyCode, event);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// When the list is showing, a key-up closes it and is consumed. Otherwise, while the back
		// button is visible and the editor does not consume the event, a first Back press (repeat
		// count 0) is consumed with no action and other keys go to the base controller. Every path
		// returns true except the one that reaches super.onKeyUp.
		trace("onKeyUp() " + keyCode + " " + event.getRepeatCount());
		
		boolean val = true;
		
		if(_list != null && _list.isShowing())
		{
			_list.close();
		}
		else if(!getActivity().isBackButtonGone() && !(_editor != null && _editor.isShowing() && _editor.onKeyUp(keyCode, event)))
		{			
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
			}
			else
			{
				val = super.onKeyUp(keyCode, event);
			}	
		}
		
		
		return val;
	}
	
	public void onUpdateComicSuccess(comics data)
	{
		// The local draft is updated and the queued preview files are deleted before any branch
		// runs. The share and publish flags then pick the outcome: publish without share closes
		// the activity, share true finishes the share whatever publish says, and neither flag
		// means a plain save that closes.
		UserDraftManager.getInstance().updateComic(data);	
		processRemoveQueues();
		
		if(!getModel().getShare() && getModel().getPublish())
		{
			TPUtil.stopProgressDialog(getActivity());
			CreateUtils.trace(this, "onUpdateComicSuccess publish only ", getActivity(), R.string.create_publish_success);
			
			// Marks in settings that a publish has happened.
			Settings.setVal(Constants.KEY_PUBLISH, Constants.TRUE);
			
			// With the group flag set, the comic is also added to the stored group.
			// onComicToGroupSucceed clears the flag, and if the call fails the flag stays set, so
			// the next publish tries again.
			if(Constants.TRUE.equals(Settings.getVal(Constants.KEY_GROUP_FLAG)))
			{
				addComicToGroup(data);
			}
			
			// The new-task flag is cleared right after its one call, so it fires once each time it
			// is set.
			if(Constants.TRUE.equals(Settings.getVal(Constants.KEY_NEWTASK_PUBLISH)))
			{
				CreateUmengUtil.clickNewTaskPublish();
				Settings.setVal(Constants.KEY_NEWTASK_PUBLISH, Constants.FALSE);
			}
			
			// The group request is only started here. Its callback arrives after the activity has
			// begun closing.
			closeActivity();
		}
		else if(getModel().getShare())
		{
			TPUtil.stopProgressDialog(getActivity());
			CreateUtils.trace(this, "onUpdateComicSuccess publish and share ", getActivity(), R.string.create_save_success);
			
			// In the share branch the activity stays open. completeShare hands the record to the
			// editor and clears the share flag.
			completeShare(data);
		}
		else
		{
			TPUtil.stopProgressDialog(getActivity());
			CreateUtils.trace(this, "onUpdateComicSuccess save only ", getActivity(), R.string.create_save_success);
			closeActivity();
		}
	}
	public void onUpdateComicServiceError()
	{
		// Closing also runs clean, so the temp JSON and the temp-comic settings are removed even
		// though the update failed.
		CreateUtils.trace(this, "onUpdateComicServiceError()", getActivity(), R.string.common_api_failure);
		closeActivity();
	}
	public void onUpdateComicNetworkError()
	{
		CreateUtils.trace(this, "onUpdateComicNetworkError()", getActivity(), R.string.common_network_error);
		closeActivity();
	}
	public void onUpdateComicDataError()
	{
		
	}
	
	//from the dialog callbacks
	public void onPositiveButton()
	{
		//user selected yes to quit.
		quit(false);
	}
	/**
	 * A draft whose data_json is still "tmp" has never had a saved JSON path written into it, so
	 * it is deleted locally and on the server. The activity closes right away without waiting for
	 * the delete, and each delete callback also calls closeActivity.
	 */
	public void onNegativeButton()
	{
		//user selected no to quit. 
		comics currentComic = UserDraftManager.getInstance().getComicById(getModel().getComicId());
		if(currentComic != null && "tmp".equals(currentComic.getData_json()))
		{
			UserDraftManager.getInstance().deleteDraftById(getModel().getComicId());
			_uploadController.deleteComic(getModel().getComicId());
		}
		
		closeActivity();
	}
	public void onDeleteComicSuccess()
	{
		closeActivity();
	}
	public void onDeleteComicNetworkError()
	{
		closeActivity();
	}
	public void onDeleteComicServiceError()
	{
		closeActivity();
	}

	@Override
	public void onComicToGroupSucceed() {
		CreateUtils.trace(this, "onComicToGroupSucceed()");
		Settings.setVal(Constants.KEY_GROUP_FLAG, Constants.FALSE);
		Settings.setVal(Constants.KEY_GROUP_ID, "0");
	}

	@Override
	public void onComicToGroupNetworkError() {
		CreateUtils.trace(this, "onComicToGroupNetworkError()");
	}

	@Override
	public void onComicToGroupServiceError() {
		CreateUtils.trace(this, "onComicToGroupServiceError()");
	}
	
	/**
	 * Called before every block change and by onSaveTemp. It acts only once an upload has
	 * finished. For example, after json_7_123.json is uploaded, the next edit draws seed 456,
	 * records the old path as old, moves to json_7_456.json and sets _jsonNeedsUpload again.
	 */
	private void refreshFilenames()
	{
		trace("refreshFilenames() json needs upload " + _jsonNeedsUpload);
		//only want to do this is json has been saved.
		if(_jsonNeedsUpload == false)
		{
			//Create a new filename for the json.
			_randomSeed = SecureUtil.getRandomInt();
			CreateModel model = getModel();
			
			String oldQiniuPath = model.getJsonPath();
			getModel().setOldJsonPath(oldQiniuPath);
			String filename = "json_" + Settings.getUserId() + "_" + _randomSeed + ".json";
			model.setFilename(filename);
			String newQiniuPath = Constants.QINIU_COMICS_JSONS_PATH + File.separator + 
							filename;
			model.setJsonPath(newQiniuPath);
			
			// The new names are persisted so that recover mode picks up the renamed file.
			Settings.setTempComic(_randomSeed, model);
			
			_jsonNeedsUpload = true;
		}
	}
	
	private void createUploadController()
	{
		// The view and model are attached before initialize is called.
		_uploadController = new UploadController(getActivity());
		UploadView uploadView = new UploadView(_uploadController);
		_uploadController.setView(uploadView);
		UploadModel uploadModel = new UploadModel(_uploadController);
		_uploadController.setModel(uploadModel);
		_uploadController.initialize();
	}
	
	private void createNewComic()
	{		

		// Builds the server path from the user id and seed, creates the ComicJson backed by the
		// temp file with title, author, ids, creation date and device, stores the temp-comic state
		// and then opens the first block.
		CreateModel model = getModel();
		String filename = "json_" + Settings.getUserId() + "_" + _randomSeed + ".json";
		model.setFilename(filename);
		String qiniuFilePath = Constants.QINIU_COMICS_JSONS_PATH + File.separator + 
						filename;
		model.setJsonPath(qiniuFilePath);
		
		String localPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;		
		
		ComicJson comicJson = model.createComicJson(localPath);
		comicJson.setTitle(model.getTitle());
		comicJson.setAuthorId( Settings.getUserIdAsInt() );
		String author = Settings.getUserProfile().getNickname();
		// An empty nickname falls back to the default author string.
		if(TPUtil.isStrEmpty(author))
		{
			author = getActivity().getString(R.string.authordefault);
		}
		comicJson.setAuthor(author);
		// The JSON id and the database id are both the model's comic id. syncModels later looks up
		// the draft by this id.
		comicJson.setId(model.getComicId());
		comicJson.setDbId(model.getComicId());
		comicJson.setCreated(TPUtil.getSQLDate(new Date()));
		comicJson.setDevice("android");				
		model.setComicJson(comicJson);
				
		Settings.setTempComic(_randomSeed, model);	
		
		createNewBlock();
	}
	
	private void createNewBlock()
	{
		// Appends a new block and opens it in the editor with createNew set. The editor receives
		// lastIndex as the block's position, and saveBlock later writes the edited copy back with
		// blocks.set at that index. For example, if nextIndex() returns 2, the block gets order 3
		// and the editor works on index 2.
		CreateUtils.trace(this, "createNewBlock", getActivity(), R.string.create_editor_start);
		
		ComicJson comicJson = getModel().getComicJson();
		BlockJson blockJson = new BlockJson();
		int lastIndex = comicJson.nextIndex();
		blockJson.setOrder(lastIndex + 1);
		comicJson.getBlocks().add(blockJson);
		
		startEditor(lastIndex, blockJson, true);	
	}
	
	private void loadComic(String path)
	{
		// A file that cannot be parsed closes the activity through failed. Otherwise the
		// ComicJsonDeserialiser builds the comic, which replaces the model's comic, and the last
		// block is opened.
		JsonObject jobject = TPUtil.loadJson(path);
		if(jobject == null)
		{
			CreateUtils.trace(this, "initialize() json loading failed.");
			failed(getActivity().getString(R.string.create_failed));
		}
		else
		{
			GsonBuilder gson = new GsonBuilder();					
			gson.registerTypeAdapter(ComicJson.class, new ComicJsonDeserialiser());
			Gson gsonCreate = gson.create();		
			ComicJson comicJson = gsonCreate.fromJson(jobject, ComicJson.class);	
			getModel().setComicJson(comicJson);
			
			openLastBlock(comicJson);
		}
	}
	
	private void openLastBlock(ComicJson comicJson)
	{
		ArrayList<BlockJson> blocks = comicJson.getBlocks();
		// Opens the block at index size-1, so three blocks open index 2. An empty list gives -1
		// and only shows an error message.
		int index = blocks.size() - 1;
		if(index >= 0)
		{		
			BlockJson block = comicJson.getBlocks().get(index);
			startEditor(index, block, false);
		}
		else
		{
			CreateUtils.tracerr(this, "onEditBlock() index is invalid.", getActivity(), R.string.create_failed);
		}
	}
	
	public void onGameManagedUpdate(float pElapsedSeconds)
	{
		// Flushes the resource manager's queue on every engine update. The null check covers
		// updates that arrive after destroy.
		if(_resManager != null)
		{
			_resManager.clearQueue();
		}
	}
	
	/**
	 * blockCount and lastUpdated are stamped before the temp file is written. A quick save stops
	 * there. A full save copies the temp file into the my-comic-jsons directory under the current
	 * filename and queues the upload. The caller must still trigger the queue. When the temp file
	 * cannot be written, nothing is copied or queued and false is returned.
	 */
	private Boolean save(Boolean quickSave)
	{
		// The counters are stamped on the in-memory comic before the temp file is written, so the
		// file always carries them.
		ComicJson comicJson = getModel().getComicJson();
		comicJson.setBlockCount(comicJson.getBlocks().size());
		comicJson.setLastUpdated(TPUtil.getSQLDate(new Date()));
		comicJson.setVersionCode(29);
		comicJson.setVersionName("3.0.1");
		
		if(!saveTempFile())
		{
			return false;
		}
		
		if(!quickSave)
		{
			String filename = getModel().getFilename();
			
			String destPath = Settings.getMyComicJsonsDirectory() + File.separator + filename;
			String srcPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;
			TPUtil.copy(srcPath, destPath);
			
			// With an old server path, the upload is queued with that path, the new local copy and
			// the new server path. Without one, it is a plain upload of the local copy to the
			// current server path.
			if(getModel().getOldJsonPath() != null && getModel().getOldJsonPath().length() > 0)
			{			
				File oldFile = new File(Settings.getMyComicJsonsDirectory() + File.separator +
						TPUtil.stripFilename(getModel().getOldJsonPath()));
				if(oldFile.exists())
				{
				}
				
				trace("save() old qiniu path " + getModel().getOldJsonPath());
				trace("save() new local path " + destPath);
				trace("save() new qiniu path " + getModel().getJsonPath());
				_uploadController.upload(getModel().getOldJsonPath(), destPath, 
						getModel().getJsonPath());
			}
			else
			{
				_uploadController.upload(destPath, getModel().getJsonPath());
			}
		}
		return true;
	}
	
	private void clean()
	{
		// Deletes the working file and the temp-comic settings. Because closeActivity runs this,
		// every close discards what recover mode would need.
		String localPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;
		File tempFile = new File(localPath);
		if(tempFile.exists())
		{
			tempFile.delete();
		}	
		
		Settings.clearTempComic();
	}
	
	private void processRemoveQueues()
	{
		// Only the local files are deleted, and the queue is not emptied. The exists check skips
		// files already removed by an earlier pass.
		for(RemoveItem item : _removeQueue)
		{
			File file = new File(item.localPath);
			if(file.exists())
			{
				file.delete();
			}
		}
	}
	
	public void completeShare(comics data)
	{
		trace("completeShare() " + data);
		// Stops the progress dialog, passes the server record to the editor if one is open, and
		// clears the share flag so later update successes follow the save or publish branches.
		TPUtil.stopProgressDialog(getActivity());
		
		if(_editor != null)
		{
			_editor.completeShare(data);
		}
		
		getModel().setShare(false);
	}
	
	public void startShare()
	{
		trace("startShare() " + _jsonNeedsUpload);	
		
		// Once the JSON is uploaded, the stored draft record goes straight to the editor with no
		// save and no server update.
		if(!_jsonNeedsUpload)
		{
			comics comic = UserDraftManager.getInstance().getComicById(getModel().getComicId());
			if(_editor != null)
			{
				_editor.completeShare(comic);
			}
		}
		else
		{
			// The share flag is set before saving so that onUpdateComicSuccess takes the share
			// branch. If the save fails, the flag is cleared again and a storage-full message is
			// shown.
			getModel().setShare(true);
			
			if(!save(false))
			{
				getModel().setShare(false);
				CreateUtils.trace(this, "startShare() save failed", getActivity(), R.string.error_storage_full_can_not_save_comic);
				return;
			}
			
			if(_uploadController != null)
			{
				// The listener is added before triggerQueue, so a completion raised while the
				// queue is triggered still reaches onShareComplete.
				UploadEvent event = new UploadEvent("uploadsComplete");
				_uploadController.addEventListener(event, "onShareComplete", this);
				_uploadController.triggerQueue();
			}
		}	
	}
	
	public void onShareComplete(UploadEvent e)
	{
		trace("onShareComplete() " + getModel().getComicId() + ", " + getModel().getPublish());
		// Marks the JSON as uploaded and removes the listener so later queue completions do not
		// share again. syncServer then runs, and its success goes to completeShare because the
		// share flag is set.
		_jsonNeedsUpload = false;
		
		_uploadController.removeEventListener(e, "onShareComplete", this);
		syncServer();
	}
	
	public void quit(Boolean publish)
	{		
		trace("quit() publish " + publish + ", json need upload " + _jsonNeedsUpload);

		// The progress dialog is shown first and is stopped by whichever path ends the flow. The
		// publish flag is stored for syncServer and for onUpdateComicSuccess.
		TPUtil.startProgressDialog(getActivity().getString(R.string.common_please_wait), getActivity(), false);
		
		getModel().setPublish(publish); 
		
		if(!_jsonNeedsUpload)
		{
			syncServer();
		}
		else
		{
			// When the save fails, the dialog stops, a storage-full message appears and the
			// activity stays open.
			if(!save(false))
			{
				TPUtil.stopProgressDialog(getActivity());
				CreateUtils.trace(this, "quit() save failed", getActivity(), R.string.error_storage_full_can_not_save_comic);
				return;
			}
			
			if(_uploadController != null)
			{
				UploadEvent event = new UploadEvent("uploadsComplete");
				_uploadController.addEventListener(event, "onUploadsComplete", this);
				_uploadController.triggerQueue();
			}		
		}
	}

	public void onUploadsComplete(UploadEvent e)
	{
		trace("onUploadsComplete() " + getModel().getComicId() + ", " + getModel().getPublish());
		// Same handshake as onShareComplete: mark uploaded, drop this listener, then update the
		// server.
		_jsonNeedsUpload = false;
		
		_uploadController.removeEventListener(e, "onUploadsComplete", this);
		syncServer();
	}
	
	private void syncServer()
	{
		// Finds the draft record by comic id and writes the current JSON path, font and title
		// image into it. The record is saved locally and then sent to the server with the publish
		// flag, and the onUpdateComic callbacks handle the result. A missing record closes the
		// activity.
		comics currentComic = UserDraftManager.getInstance().getComicById(getModel().getComicId());
		if(currentComic != null)
		{	
			TPUtil.startProgressDialog(getActivity().getString(R.string.common_please_wait),
					getActivity(), false);
			CreateUtils.trace(this, "syncServer() comic json path " + getModel().getJsonPath());
			currentComic.setData_json(getModel().getJsonPath());
			currentComic.setFont_face(getModel().getComicJson().getFont());
			currentComic.setTitle_image(getModel().getComicJson().getTitleImage());
			
			UserDraftManager.getInstance().updateComic(currentComic);
			
			UpdateComicApi api = new UpdateComicApi(getActivity(), this);
			api.updateComicData(currentComic, getModel().getPublish());
		}
		else
		{
			//Comic not found in database!
			CreateUtils.trace(this, "syncServer() comics data not found.", getActivity(), R.string.create_failed);
			closeActivity();
		}
	}
	
	public void startPublish()
	{
		trace("startPublish()");
		// Updates the local comic and then passes control to the editor's publish step.
		// completePublish later calls quit(true).
		getModel().updateLocalComic();
	
		if(_editor != null)
		{
			_editor.startPublish();
		}
	}
	
	public void completePublish()
	{
		trace("completePublish()");
		// Quits with publish set, so a successful server update takes the publish branch.
		quit(true);
	}
	
	
	private void startPreview()
	{
		trace("startPreview()");
		
		// Opens H5Activity in draft mode on the UI thread, pointing it at the temp JSON path. The
		// preview shows whatever saveTempFile last wrote.
		final CreateModel model = getModel();
		final ComicJson comicJson = model.getComicJson();
		final String path = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;		
		
		TPUtil.stopProgressDialog(getActivity());
		
		runOnUIThread(new Runnable() {
			public void run()
			{
				Bundle bundle = H5Activity.make(model.getComicId(), path, Constants.MODE_DRAFT, 
						Settings.getUserProfile().getNickname(), Settings.getUserId(), 
						model.getTitle(), comicJson.getTitleImage(), 
						Constants.FALSE, Constants.FALSE, Constants.FALSE);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), H5Activity.class);
				intent.putExtras(bundle);
				getActivity().startActivityForResult(intent, 128);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	public void startList()
	{		
		ComicJson comicJson = getModel().getComicJson();
		
		// The first call creates the list controller and registers eleven handlers. Their names
		// are given as strings, so they must stay in step with the public methods below. Later
		// calls destroy the old list model and attach a fresh one to the current comic.
		if(_list == null)
		{
			_list = new ListController(getActivity());
			ListView listView = new ListView(_list);
			_list.setView(listView);
			
			ListEvent event = new ListEvent("addBlock");
			_list.addEventListener(event, "onAddBlock", this);
			
			event = new ListEvent("editBlock");
			_list.addEventListener(event, "onEditBlock", this);
			
			event = new ListEvent("saveTemp");
			_list.addEventListener(event, "onSaveTemp", this);
			
			event = new ListEvent("previewBlock");
			_list.addEventListener(event, "onPreviewBlock", this);
			
			event = new ListEvent("completePublish");
			_list.addEventListener(event, "onCompletePublish", this);
			
			event = new ListEvent("startPublish");
			_list.addEventListener(event, "onStartPublish", this);
			
			event = new ListEvent("startShare");
			_list.addEventListener(event, "onStartShare", this);
			
			event = new ListEvent("deletePreview");
			_list.addEventListener(event, "onDeletePreview", this);	
			
			event = new ListEvent("uploadPreview");
			_list.addEventListener(event, "onUploadPreview", this);	
			
			event = new ListEvent("quitCreate");
			_list.addEventListener(event, "onQuitCreate", this);
			
			event = new ListEvent("closeListStartEdit");
			_list.addEventListener(event, "onCloseListStartEdit", this);
		}
		else
		{
			_list.getModel().destroy();
		}
		
		ListModel listModel = new ListModel(_list);
		listModel.setComicJson(comicJson);
		
		_list.setModel(listModel);
		_list.initialize();
	}
	
	public void onCloseListStartEdit(ListEvent e)
	{
		// Like the other list handlers, this copies the list's comic into the model and writes the
		// temp file before acting. Here it then reopens the editor on the last block.
		_editor.reset();
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		
		saveTempFile();
		_list.reset();
		openLastBlock(comicJson);
	}
	
	public void onQuitCreate(ListEvent e)
	{
		// Keeps the list's edits and leaves through quit(false), which saves and uploads without
		// publishing.
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		
		saveTempFile();
		
		quit(false);
	}
	
	public void onStartShare(ListEvent e)
	{
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		
		saveTempFile();
		
		startShare();	
	}
	
	public void onStartPublish(ListEvent e)
	{
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		
		saveTempFile();
		
		startPublish();	
	}
	
	public void onCompletePublish(ListEvent e)
	{
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		CreateUtils.trace(this, "onCompletePublish() block = " + comicJson.getBlocks().toString());
		
		saveTempFile();
		completePublish();
	}
	
	public void onDeletePreview(ListEvent e)
	{
		// Only queues the file. Deletion waits for onUpdateComicSuccess, so an abandoned session
		// leaves the file in place.
		String url = (String) e.data;
		String path = Settings.getTitlesDirectory() + File.separator + TPUtil.stripFilename(url);
		RemoveItem item = new RemoveItem();
		item.localPath = path;
		item.url = url;
		_removeQueue.add(item);
	}
	
	public void onUploadPreview(ListEvent e)
	{
		// The local file lives in the titles directory under the URL's filename and is uploaded to
		// that URL. onUploadPreviewComplete removes the listener and stops the progress dialog.
		String url = (String) e.data;
		String path = Settings.getTitlesDirectory() + File.separator + TPUtil.stripFilename(url);
	
		if(_uploadController != null)
		{
			UploadEvent event = new UploadEvent("uploadsComplete");
			_uploadController.addEventListener(event, "onUploadPreviewComplete", this);
			_uploadController.triggerQueue();
			_uploadController.upload(path, url);
		}
	}
	
	public void onUploadPreviewComplete(UploadEvent e)
	{
		_uploadController.removeEventListener(e, "onUploadPreviewComplete", this);
		TPUtil.stopProgressDialog(getActivity());
	}
	
	public void onPreviewBlock(ListEvent e)
	{
		startPreview();
	}
	
	public void onSaveTemp(ListEvent e)
	{
		// refreshFilenames runs first, so if the JSON was already uploaded, the write that follows
		// belongs to a new filename.
		refreshFilenames();
		
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		
		saveTempFile();
	}
	
	public void onEditBlock(ListEvent e)
	{
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		
		saveTempFile();
		
		_list.reset();

		// A negative selection shows an error and leaves no editor open.
		int index = listModel.getSelectedIndex();
		trace("onEditBlock() selected " + index);
		if(index >= 0)
		{		
			BlockJson block = comicJson.getBlocks().get(index);
			startEditor(index, block, false);
		}
		else
		{
			CreateUtils.tracerr(this, "onEditBlock() index is invalid.", getActivity(), R.string.create_failed);
		}
	}
	
	public void onAddBlock(ListEvent e)
	{
		ListModel listModel = (ListModel) e.data;
		ComicJson comicJson = listModel.getComicJson();
		getModel().setComicJson(comicJson);
		saveTempFile();
		_list.reset();
		
		createNewBlock();
	}
	
	//If it's a new block then block is already added to comic json.
	private void startEditor(int index, BlockJson block, Boolean createNew)
	{
		getActivity().showBack();
		
		// The editor and its eleven event handlers are created once and reused. Every call gives
		// the editor a fresh EditorModel. The "startEdit" event maps to onOpenLastEdit.
		if(_editor == null)
		{
			_editor = new EditorController(_bounds, getActivity());
			
			EditorView editorView = new EditorView(_bounds, _mainScene, 
					EditMode.NORMAL_640X400, _editor);
			_editor.setView(editorView);
							
			EditorEvent event = new EditorEvent("editorClosed");
			_editor.addEventListener(event, "onEditorClosed", this);					
			
			event = new EditorEvent("editorReverted");
			_editor.addEventListener(event, "onEditorReverted", this);
			
			event = new EditorEvent("quitClean");
			_editor.addEventListener(event, "onQuitClean", this);
			
			event = new EditorEvent("quitUnsaved");
			_editor.addEventListener(event, "onQuitUnsaved", this);
			
			event = new EditorEvent("quitSaved");
			_editor.addEventListener(event, "onQuitSaved", this);
			
			event = new EditorEvent("saveBlock");
			_editor.addEventListener(event, "onSaveBlock", this);
			
			event = new EditorEvent("startShare");
			_editor.addEventListener(event, "onStartShare", this);
			
			event = new EditorEvent("completePublish");
			_editor.addEventListener(event, "onCompletePublish", this);
			
			event = new EditorEvent("previewBlock");
			_editor.addEventListener(event, "onPreviewBlock", this);
			
			event = new EditorEvent("startList");
			_editor.addEventListener(event, "onStartList", this);
			
			event = new EditorEvent("startEdit");
			_editor.addEventListener(event, "onOpenLastEdit", this);			
		}
		
		EditorModel editorModel = new EditorModel(_editor);
		//Need to let editor know it's a new block!
		editorModel.setCreateNew(createNew);
		//User has a fresh comic and is making their first block edit
		CreateModel createModel = getModel();
		// blockCount is stamped only by save, so this reads the stamped value rather than the live
		// list size. Only new mode with a zero stamp counts as freshly made.
		if(createModel.getMode().equals(Constants.EDIT_MODE_NEW) && 
				createModel.getComicJson().getBlockCount() == 0)
		{
			editorModel.setFreshlyMade(true);
		}
		
		// Remembered so that quitWarning can report which block was edited last.
		createModel.setLastEditedIndex(index);
		
		// The editor works on a clone, and the original is kept as the backup. onEditorReverted
		// writes the backup back to undo the session.
		BlockJson copyBlock = block.clone();
		editorModel.setBlockIndex(index);
		editorModel.setBlockData(copyBlock);
		//Need to save the original state, in case user wants 
		//to cancel the edit.
		editorModel.setBackupData(block); 
	
		// The preview name joins user id, comic id and block order with a random suffix. For
		// example, user 7, comic 42, order 3 and random 9001 give title_7423_9001.jpg. Every
		// session gets a new name, so on close it differs from the old preview.
		String random = SecureUtil.getRandomInt();
		String previewFilename = "title_" + Settings.getUserId() + getModel().getComicId() +
				block.getOrder() + "_" + random + ".jpg";
		//Comic has block with a preview, so remember it as the old preview.
		if(block.getBlockFilename() != null && block.getBlockFilename().length() > 0)
		{
			trace("startEditor() old preview " + block.getBlockFilename());
			TPUtil.stripFilename(block.getBlockFilename());
			// The existing preview becomes the old path, which the close handlers pass to the
			// upload so the new preview replaces it.
			editorModel.setOldPreviewPath(block.getBlockFilename());
			trace("startEditor() block index " + editorModel.getBlockIndex());
		}
		
		String qiniuFilePath = Constants.QINIU_COMICS_TITLES_PATH + File.separator + 
						previewFilename;
		editorModel.setPreviewPath(qiniuFilePath);
		trace("startEditor() new preview " + qiniuFilePath);
		
		_editor.setModel(editorModel);
		_editor.initialize();
	}
	
	public void onOpenLastEdit(EditorEvent e)
	{
		trace("onOpenLastEdit()");
		// The same sequence is used by every editor handler below. The edited copy goes back into
		// the block list, the title is refreshed from the draft record and the temp file is
		// rewritten, and only then does the next screen or action start.
		saveBlock(e);
		syncModels();
		saveTempFile();
		openLastBlock(getModel().getComicJson());
	}
	
	public void onStartList(EditorEvent e)
	{
		trace("onStartList()");
		saveBlock(e);
		syncModels();
		saveTempFile();
		startList();
	}
	
	public void onPreviewBlock(EditorEvent e)
	{
		trace("onPreviewBlock()");
		saveBlock(e);
		syncModels();
		saveTempFile();
		startPreview();
	}
	
	public void onCompletePublish(EditorEvent e)
	{
		trace("onCompletePublish()");
		saveBlock(e);
		CreateUtils.trace(this, "onCompletePublish() block = " + getModel().getComicJson().getBlocks().toString());
		syncModels();
		saveTempFile();
		completePublish();
	}
	
	public void onStartShare(EditorEvent e)
	{
		trace("onStartShare()");
		saveBlock(e);
		syncModels();
		saveTempFile();		
		startShare();
	}
	
	public void onSaveBlock(EditorEvent e)
	{
		// Writes the edited block back into the comic and shows a save message. The editor stays
		// open.
		EditorModel editorModel = (EditorModel) e.data;
		BlockJson originalJson = editorModel.getBlockData();	
		saveBlock(editorModel.getBlockIndex(), originalJson);
		CreateUtils.trace(this, "onSaveBlock()", getActivity(), R.string.create_save_success);
	}

	public void onQuitSaved(EditorEvent e)
	{
		EditorModel editorModel = (EditorModel) e.data;
		BlockJson json = editorModel.getBlockData();	
		trace("onQuitSaved() " + json);
		// saveBlock runs refreshFilenames, so _jsonNeedsUpload is true afterwards and the quit
		// below takes the save-and-upload path, which triggers the preview upload queued here.
		saveBlock(editorModel.getBlockIndex(), json);
		
		String qiniuPath = editorModel.getPreviewPath();
		String oldQiniuPath = editorModel.getOldPreviewPath();
		String localPath = Settings.getTitlesDirectory() + File.separator + TPUtil.stripFilename(qiniuPath);
		File file;
		
		trace("onQuitSaved() old preview " + oldQiniuPath);
		trace("onQuitSaved() new preview " + qiniuPath);
		
		if(oldQiniuPath != null && oldQiniuPath.length() > 0 && !qiniuPath.equals(oldQiniuPath))
		{			
			String oldFilename = TPUtil.stripFilename(oldQiniuPath);
			String path = Settings.getTitlesDirectory() + File.separator +
					oldFilename;
			file = new File(path);
			if(file.exists())
			{
			}
		}
		
		trace("onQuitSaved() old qiniu path " + oldQiniuPath);
		trace("onQuitSaved() new local path " + localPath);
		trace("onQuitSaved() new qiniu path " + qiniuPath);
		// The new preview upload is queued here with the old preview path. The full save inside
		// quit triggers the queue.
		_uploadController.upload(oldQiniuPath, localPath, qiniuPath);
		_editor.reset();
		quit(false);
	}
	
	public void onQuitUnsaved(EditorEvent e)
	{
		trace("onQuitUnsaved()");
		// Closes without saving. closeActivity deletes the temp file, so the unsaved edits are
		// lost.
		closeActivity();
	}
	
	public void onEditorReverted(EditorEvent e)
	{
		trace("onEditorReverted()");
		
		// A new block that is reverted is removed completely, while an existing block gets its
		// backup back. quitWarning then either asks about unsaved changes or closes.
		EditorModel editorModel = (EditorModel) e.data;
		//block is new and flagged not to save so remove it.
		if(editorModel.getCreateNew())
		{
			removeBlock(editorModel.getBlockIndex());		
		}
		else
		{
			BlockJson originalJson = editorModel.getBackupData();	
			saveBlock(editorModel.getBlockIndex(), originalJson);
		}	
		quitWarning();
	}
	
	public void onQuitClean(EditorEvent e)
	{
		quitClean();
	}
	
	public void onEditorClosed(EditorEvent e)
	{
		// The block is saved and the preview upload is queued, and a later full save triggers it.
		// Then the list opens if the view asked for it; otherwise the flags pick the next step: a
		// new block that is not quitting starts another block, an existing block that is not
		// quitting starts publishing, and quitNext quits.
		EditorModel editorModel = (EditorModel) e.data;
		BlockJson json = editorModel.getBlockData();		
		trace("onEditorClosed() model index " + editorModel.getBlockIndex());
		trace("onEditorClosed() " + json);
		saveBlock(editorModel.getBlockIndex(), json);
		
		String qiniuPath = editorModel.getPreviewPath();
		String oldQiniuPath = editorModel.getOldPreviewPath();
		String localPath = Settings.getTitlesDirectory() + File.separator + TPUtil.stripFilename(qiniuPath);
		File file;
		
		trace("onEditorClosed() old preview " + oldQiniuPath);
		trace("onEditorClosed() new preview " + qiniuPath);
		
		if(oldQiniuPath != null && oldQiniuPath.length() > 0 && !qiniuPath.equals(oldQiniuPath))
		{
			String oldFilename = TPUtil.stripFilename(oldQiniuPath);
			String path = Settings.getTitlesDirectory() + File.separator +
					oldFilename;
			file = new File(path);
			if(file.exists())
			{
			}
		}
		
		trace("onEditorClosed() old qiniu path " + oldQiniuPath);
		trace("onEditorClosed() new local path " + localPath);
		trace("onEditorClosed() new qiniu path " + qiniuPath);
		_uploadController.upload(oldQiniuPath, localPath, qiniuPath);
		
		if(_editor.getView().isOpenList())
		{
			openList();
			_editor.getView().setIsOpenList(false);
		}
		else
		{
			_editor.reset();
			
			if(editorModel.getNew() && !editorModel.getQuitNext())
			{
				getModel().setMajorChange(true);				
				
				// createNewBlock is posted to the UI thread rather than called inline from this
				// callback.
				runOnUIThread(new Runnable() {
					public void run() {
						createNewBlock();
					}
				});
			}
			else if(!editorModel.getNew() && !editorModel.getQuitNext())
			{
				getModel().setMajorChange(true);
				saveTempFile();
				startPublish();	
			}
			else if(editorModel.getQuitNext())
			{
				quit(false);
			}
		}
	}
	
	
	private void openList()
	{
		startList();
	}
	
	private void saveBlock(EditorEvent e)
	{
		// Takes the block index and edited data from the event's EditorModel.
		EditorModel model = (EditorModel) e.data;
		BlockJson json = model.getBlockData();
		saveBlock(model.getBlockIndex(), json);
	}
	
	private BlockJson removeBlock(int index)
	{
		// refreshFilenames runs before the removal so that an already uploaded JSON is renamed
		// first. The quick save writes only the temp file. An index outside the list throws from
		// ArrayList.remove.
		trace("removeBlock() remove json at index " + index);
		//Create a new filename for the json.
		refreshFilenames();
		ComicJson comicJson = getModel().getComicJson();
		ArrayList<BlockJson> blocks = comicJson.getBlocks();
		BlockJson block = blocks.remove(index);
		save(true);
		
		return block;
	}
	
	private void saveBlock(int index, BlockJson blockJson)
	{
		// blocks.set replaces the block in place and needs 0 <= index < size, or it throws. The
		// quick save rewrites only the temp file.
		trace("saveBlock() save json to index " + index);
		//Create a new filename for the json.
		refreshFilenames();
		ComicJson comicJson = getModel().getComicJson();
		ArrayList<BlockJson> blocks = comicJson.getBlocks();
		blocks.set(index, blockJson);
		save(true);
	}
	
	/**
	 * Only the second and later calls mark the model as changed. The first call, made when the
	 * comic is first opened or created, does not count as a user edit, and quitWarning relies on
	 * getChanged(). The title image is always taken from the first block's filename. If there are
	 * no blocks, the previous title image is kept. Returns false when the file could not be written.
	 */
	private Boolean saveTempFile()
	{
		if(_isChange)
		{
			getModel().setChanged(true);
		}
		_isChange = true;
		
		String localPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;
		ComicJson comicJson = getModel().getComicJson();
				
		// The title image follows the first block's filename, so reordering or removing blocks
		// changes it at the next write.
		if(comicJson.getBlocks() != null && 
				comicJson.getBlocks().size() > 0)
		{
			BlockJson block = comicJson.getBlocks().get(0);
			comicJson.setTitleImage(block.getBlockFilename());
		}
		
		comicJson.getBlocks();
		
		// The old file is deleted and the serialized JSON is written from scratch through
		// ComicJsonSerialiser.
		File file = new File(localPath);
		if(file.exists())
		{
			file.delete();
		}
		GsonBuilder gson = new GsonBuilder();					
		gson.registerTypeAdapter(ComicJson.class, new ComicJsonSerialiser());
		Gson gsonCreate = gson.create();		
		String jsonString = gsonCreate.toJson(comicJson);
		
		CreateUtils.trace(this, "saveTempFile() " + jsonString.length());

	    // The writer is closed before the stream, and the stream is closed in finally. Any
	    // exception during create, open or write returns false.
	    try{
            File newFile = new File(localPath);
            newFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(newFile);
            try{
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(jsonString);

                myOutWriter.close();
            }finally{
                fOut.close();
            }
  	}catch(Exception e){
  		e.printStackTrace();
  		return false;
  	}
		return true;
	}
	
	public void createResources()
	{
		// Each manager is built only if it is null, so a reload reuses existing managers while the
		// texture and sound loads below run on every call. The sound manager exists only when
		// sound is enabled.
		if(_soundManager == null && Settings.isSoundEnabled())
		{
			_soundManager = new SndManager(getActivity(), getActivity().getSoundManager(), 
					getActivity().getMusicManager());
		}
		if(_resManager == null)
		{
			_resManager = new ResManager(getActivity(), getActivity().getTextureManager());
		}
		if(_typeManager == null)
		{
			_typeManager = new TypeManager(getActivity(), getActivity().getFontManager(),
					getActivity().getTextureManager());
			// Font sizes are multiplied by scaledDensity so that dialog text keeps its physical
			// size on different screens.
			_typeManager.loadFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "small", "Fonts/fixed.ttf", 512, 512, 
					Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE * _dm.scaledDensity );
			_typeManager.loadFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "medium", "Fonts/fixed.ttf", 512, 512,
					Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE * _dm.scaledDensity );
			_typeManager.loadFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "large", "Fonts/fixed.ttf", 768, 768,  
					Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE * _dm.scaledDensity );			

			// 262144 is 512 × 512, the texture size used for the small and medium fonts. Each
			// limit is the texture area divided by the squared scaled glyph size. For example,
			// size 20 at density 2 gives 262144 / 1600 = 163.84, which rounds to 164.
			TypeManager.SMALL_FONT_TEXTURE_LIMIT = Math
					.round(262144 
							/ (Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE * _dm.scaledDensity
									* Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE * _dm.scaledDensity));
			TypeManager.MEDIUM_FONT_TEXTURE_LIMIT = Math
					.round(262144
							/ (Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE * _dm.scaledDensity
									* Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE * _dm.scaledDensity));
			// Uses 589824, which is 768 × 768, to match the larger texture of the large font.
			TypeManager.LARGE_FONT_TEXTURE_LIMIT = Math
					.round(589824 
							/ (Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE * _dm.scaledDensity
									* Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE * _dm.scaledDensity));
			
			_typeManager.loadFont(Constants.TP_DRAW_UI_FONT_FACE, "Fonts/fixed.ttf", 256, 256,
					Constants.TP_DRAW_UI_FONT_SIZE * _dm.scaledDensity );
		}
		
		if(_lineManager == null)
		{
			_lineManager = GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager());
		}
		
		// The first failing load aborts the rest of this block, and the exception is only printed.
		try
		{
			_resManager.loadRes("menu-copy-icon", "Images/Create/xiaotubiao-bg-hui@2x.png",
					ResPathType.TYPE_ASSET, 36, 36);
			_resManager.loadRes("scaler-knob", "Images/Create/xuanzhuan@3x.png",
					ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("settings-knob", "Images/Create/shezhi@3x.png",
					ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("delete-knob", "Images/Create/shanchu@3x.png",
					ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("explosion-star", "Images/explosion-star.png",
					ResPathType.TYPE_ASSET, 64, 64);
			
			_resManager.loadRes("menu-copy", "Images/Create/fuzhu@3x.png",
					ResPathType.TYPE_ASSET, 48, 48);
			_resManager.loadRes("menu-up", "Images/Create/zhiding@3x.png",
					ResPathType.TYPE_ASSET, 48, 48);
			_resManager.loadRes("menu-down", "Images/Create/zhidi@3x.png",
					ResPathType.TYPE_ASSET, 48, 48);
			_resManager.loadRes("menu-cancel", "Images/Create/quxiao@3x.png",
					ResPathType.TYPE_ASSET, 48, 48);
			_resManager.loadRes("res-loading", "Images/res-loading.png",
					ResPathType.TYPE_ASSET, 64, 64);
			
			// Sounds load under the same setting that created the sound manager.
			if(Settings.isSoundEnabled())
			{			
				_soundManager.loadSound("remove", "remove.mp3");
				_soundManager.loadSound("wuiii", "wuiii.mp3");
				_soundManager.loadSound("woosh", "woosh.mp3");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
	}
	
	public void reloadResources()
	{
		createResources();
	}
	
	public Scene createScene()
	{
		// Touch areas are tested front to back and bound on action down, so the topmost entity
		// keeps the gesture.
		_mainScene = new Scene();
		_mainScene.setOnAreaTouchTraversalFrontToBack();		
		_mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		
		Color c = fromHexString(Constants.TP_BG_COLOR);
		Background background = new Background(c);  
		_mainScene.setBackground(background);
						
		return _mainScene;
	}
	
	/**
	 * Computed once and cached. For example, a width of 1080 px with dpToPx(4) = 12 gives 1068,
	 * and a height of 1920 minus a 200 px top bar gives 1720.
	 */
	public Size getBounds()
	{
		//Leave a small horizontal border and room for the top bar.
		if(_bounds == null)
		{
			float w = (float) (_dm.widthPixels - ScreenUtil.dpToPx(4.0F));
			float h = _dm.heightPixels - getActivity().getTopPixelHeights();
			_bounds = new Size(w, h);
		}
		
		return _bounds;
	}
	
	public EngineOptions getEngineOptions() {
		Size bounds = getBounds();
		
		// The camera and the FixedResolutionPolicy use the same size, so one scene unit maps to
		// one screen pixel.
		_camera = new Camera(0, 0, bounds.getWidth(), bounds.getHeight());

		// Size of the Android Phone that won't scale
		FixedResolutionPolicy fixedResolutionPolicy = new FixedResolutionPolicy(
				(int) bounds.getWidth(), (int) bounds.getHeight());

		trace("getEngineOptions() dm " + bounds.getWidth() + " "
				+ bounds.getHeight() + ", " + _dm.scaledDensity);

		// Portrait is fixed and multi-touch is on. Sound and music are requested only under the
		// setting createResources checks.
		_engineOptions = new EngineOptions(false,
				ScreenOrientation.PORTRAIT_FIXED, fixedResolutionPolicy, _camera);
		_engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		if(Settings.isSoundEnabled())
		{
			_engineOptions.getAudioOptions().setNeedsSound(true);
			_engineOptions.getAudioOptions().setNeedsMusic(true);
		}

		return _engineOptions;
	}
	
	public Boolean isEngineReady()
	{
		// Returns true once getEngineOptions has run and false again after destroy.
		return (_engineOptions == null) ? false : true;
	}
	
	public void onBack()
	{
		// Only forwards Back to the editor while it is showing.
		if(_editor != null && _editor.isShowing())
		{
			trace("onBack() editor is showing " + _editor.isShowing());
			
			if(_editor.onBack())
			{
			}
		}
	}
	
	@Override
	public void pause()
	{
	}
	
	public void resume(CreateActivity activity)
	{
		// Hands the new activity to each child controller that exists.
		if(_uploadController != null)
		{
			_uploadController.resume(activity);
		}
		
		if(_editor != null)
		{
			_editor.resume(activity);
		}
		
		if(_list != null)
		{
			_list.resume(activity);
		}
	}
	
	public void failed(String message)
	{			
		// Shows the message and closes, which also clears the temp state.
		CreateUtils.trace(this, "failed()", getActivity(), message);
		closeActivity();
	}
	
	public void closeActivity()
	{
		// clean runs on the calling thread. The dialog is stopped and the activity finished on the
		// UI thread.
		clean();
		runOnUIThread(new Runnable() {
			public void run() {

				TPUtil.stopProgressDialog(getActivity());
				getActivity().finish();
			}
		});
	}
	
	public void syncModels()
	{
		// Looks up the draft by the JSON's own id and copies its title into the comic, so a title
		// changed elsewhere ends up in the saved JSON.
		ComicJson comicJson = this.getModel().getComicJson();
		comics currentComic = UserDraftManager.getInstance().getComicById(comicJson.getId());
		if(currentComic!=null)
		{
			comicJson.setTitle(currentComic.getTitle());
			this.getModel().setComicJson(comicJson);
		}
	}
	
	public void quitClean()
	{
		//Delete the comic and its local files.
		CreateUtils.trace(this, "quitClean()");
		// Deletes the cached title image and JSON, then the local draft. A server delete is sent
		// only for a positive id, and its callbacks close the activity.
		CreateModel model = getModel();
		ComicJson comicJson = model.getComicJson();		
		int id = comicJson.getId();
		String title_image = comicJson.getTitleImage();
		String json_path = model.getJsonPath();
		
		if(!TPUtil.isStrEmpty(title_image))
		{
			TPUtil.deleteFile(Settings.getTitlesDirectory() + File.separator + TPUtil.stripFilename(title_image));
		}
		if(!TPUtil.isStrEmpty(json_path))
		{
			TPUtil.deleteFile(Settings.getMyComicJsonsDirectory() + File.separator + TPUtil.stripFilename(json_path));
		}
		
		UserDraftManager.getInstance().deleteDraftById(id);
		if(id > 0)
		{
			new DeleteComicApi(getActivity(), this).deleteComic(id);
		}	
	}
	
	protected void quitWarning()
	{
		// The dialog appears only when the comic has changed and is not yet uploaded. Its buttons
		// lead to onPositiveButton, which saves through quit(false), or onNegativeButton. In every
		// other case the activity closes.
		int lastIndex = getModel().getLastEditedIndex();
		trace("quitWarning() ignored for now " + lastIndex);
		trace("quitWarning() getActivity().isFirstTouch() " + getActivity().isFirstTouch());
		trace("quitWarning() getModel().getChanged()w " + getModel().getChanged());
		trace("quitWarning() _jsonNeedsUpload " + _jsonNeedsUpload);
		//Only show quit warning when comic has changed and not uploaded.
		if(getModel().getChanged() && _jsonNeedsUpload)
		{
			String confirmTitle = getActivity().getString(R.string.create_editor_warning);
			String confirmMessage = getActivity().getString(R.string.create_editor_message);
			String yesSave = getActivity().getString(R.string.create_editor_yessave);
			String noSave = getActivity().getString(R.string.create_editor_nosave);
			getActivity().getString(R.string.create_editor_no);
			DialogUtil.createCustomDialog(getActivity(), confirmTitle, confirmMessage,
					yesSave, noSave, this);
		}
		else
		{
			closeActivity();
		}
	}
	private void addComicToGroup(comics comic)
	{
		// Sends the comic id with the group id stored in settings. The result arrives in the
		// onComicToGroup callbacks.
		ComicToGroupApi api = new ComicToGroupApi(getActivity());		
		api.ComicToGroup(String.valueOf(comic.getComic_id()), Settings.getVal(Constants.KEY_GROUP_ID), this);
	}
}
