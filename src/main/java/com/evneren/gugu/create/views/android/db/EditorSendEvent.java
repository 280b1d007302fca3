/*
 * Turns cloud resource picks and direct edits into events for an EditorView or a DIYController.
 * Background, foreground, prop and dialog picks are each copied into a resatom and converted into
 * a data object marked as cloud. The pick method stores that object and sets type, and
 * setEventData then reads both. Colour, dialog text, rain, character, part, facing, move and save
 * requests skip the cache and dispatch straight away. Progress and result callbacks run only on
 * the copy that serves as a download callback.
 */
package com.evneren.gugu.create.views.android.db;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.events.DIYEvent;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.create.manager.ConversionModelManager;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.db.EditDBManage;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.model.res;
import com.evneren.gugu.model.resatom;
import com.evneren.gugu.utils.ColorUtils;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns resource picks into editor or DIY events. Cloud resources are downloaded into the cache
 * first, and this class is the download callback.
 */
public class EditorSendEvent extends RequestCallBack<File>{
	/**
	 * Context used for string resources, the progress dialog and traces; every constructor path
	 * sets it and builds mEditDBManage from it.
	 */
	private Context mContent;
	private DIYController mDIYController;
	private EditorView mEditorView;
	private EditDBManage mEditDBManage;
	/**
	 * One slot per pick kind; a later pick of another kind leaves older slots filled, and only
	 * type decides which slot is dispatched.
	 */
	private ResData propsData;
	private BgData bgData;
	private ResData resData;
	private DialogData data;
	private final int TYPE_BACKGROUND = 0;
	private final int TYPE_CHARACTER = 1;
	private final int TYPE_PROPS = 2;
	private final int TYPE_PROSPECT = 3;
	private final int TYPE_DIALOGUE = 4;
	/**
	 * Stays -1 until a pick method runs, and -1 matches no case in either switch.
	 */
	private int type = -1;
	/**
	 * Used as the event name itself when a prop is dispatched, not as a display label.
	 */
	private String propsName;
	
	public EditorSendEvent(Context context) {
		CreateUtils.trace(this, "EditorSendEvent() context "+context);
		mContent = context;
		mEditDBManage = new EditDBManage(context);
	}
	/**
	 * Built this way, mEditorView is null, so setEvent only traces until setEditorView is called.
	 */
	public EditorSendEvent(Context context,DIYController controller){
		this(context);
		CreateUtils.trace(this, "EditorSendEvent() "+controller);
		mDIYController = controller;
	}
	public EditorSendEvent(Context context,EditorView editorView){
		this(context);
		CreateUtils.trace(this, "EditorSendEvent() "+editorView);
		mEditorView = editorView;
	}

	/**
	 * resCode is only traced. A null entry or empty filename returns before type or bgData change.
	 */
	public void setBgImage(ResList.ResatomList modelresatoms,String resCode) {

		CreateUtils.trace(this, "setBgImage=andy="+resCode);
		if (modelresatoms == null || TPUtil.isStrEmpty(modelresatoms.getFilename())){
			return;
		}
		// Must be set before setEventData, which switches on type to choose the event.
		type = TYPE_BACKGROUND;
		resatom bgResatom = getResatom(modelresatoms);
		bgData = ConversionModelManager.createDummyBgData(bgResatom);
		bgData.setIsCloud(true);
		setEventData(modelresatoms);
	}

	private void setEventData(final ResList.ResatomList modelresatoms) {
		CreateUtils.trace("EditorSendEvent", "setEventData type==");
		// Keeps the text after the last slash, e.g. "x/y/sky.png" gives "sky.png"; with no slash
		// lastIndexOf gives -1, so the whole name is kept.
		String strFile = modelresatoms.getFilename().substring(modelresatoms.getFilename().lastIndexOf("/")+1);
		CreateUtils.trace(this,"setBgImage strFile=="+ strFile);
		File file = new File(Settings.getCacheResources()+File.separator+strFile);
		// A cached file is dispatched at once. Otherwise the download reports back to a copy of this
		// object holding the current pick, and onSuccess sends the same event.
		if (file.exists()) {
			CreateUtils.trace("EditorSendEvent", "file.exists"+file.getAbsolutePath());
			CreateUtils.trace("EditorSendEvent", "setEventData type=="+type);
			switch (type) {
				case TYPE_BACKGROUND:
					setEvent("bgChanged", bgData);
					break;
				case TYPE_PROPS:
					setEvent(propsName, propsData);
					break;
				case TYPE_PROSPECT:
					setEvent("fgChanged", resData);
					break;
				case TYPE_DIALOGUE:
					setEvent("dialogAdded", data);
					break;
			}
		}else {
			CreateUtils.trace(this, "url=="+ TPUtil.cloudSpliceUrl(modelresatoms.getFilename()));
			CreateUtils.trace(this, "path=="+ Settings.getCacheResources()+File.separator+strFile);
			// The callback gets mEditorView but not mDIYController, so a downloaded pick always
			// goes through the editor view's setEvent path.
			EditorSendEvent callback = new EditorSendEvent(mContent, mEditorView);
			// The copy keeps this pick's state, so a later pick on this object cannot change what
			// the pending download dispatches.
			callback.type = type;
			callback.bgData = bgData;
			callback.propsData = propsData;
			callback.propsName = propsName;
			callback.resData = resData;
			callback.data = data;
			TPUtil.downFile(TPUtil.cloudSpliceUrl(modelresatoms.getFilename()),
					Settings.getCacheResources()+File.separator+strFile, callback);
		}
	}
	
	/**
	 * Colour backgrounds need no file, so the event is sent at once after ColorUtils.getRGB
	 * converts the int.
	 */
	public void setBgColor(int color){
		BgData data = ConversionModelManager.createDummyColorBgData(ColorUtils.getRGB(color));
		setEvent("bgColorChanged", data);
	}

	/**
	 * resCode is unused here; the foreground follows the same cache-or-download path as setBgImage
	 * under type TYPE_PROSPECT.
	 */
	public void setFGSImage(ResList.ResatomList modelresatoms,String resCode) {
		if (modelresatoms == null || TPUtil.isStrEmpty(modelresatoms.getFilename())){
			return;
		}
		type = TYPE_PROSPECT;
		resatom fgResatom = getResatom(modelresatoms);
		resData = ConversionModelManager.createDummyFgData(fgResatom);
		resData.setIsCloud(true);
		setEventData(modelresatoms);
	}

	/**
	 * The string argument becomes propsName, which setEventData and onSuccess use as the event
	 * name.
	 */
	public void sendEvent(ResList.ResatomList modelresatoms,String string) {
		if (modelresatoms == null || TPUtil.isStrEmpty(modelresatoms.getFilename())){
			return;
		}
		type = TYPE_PROPS;
		resatom propsResatom = getResatom(modelresatoms);
		propsData = ConversionModelManager.createDummyResData(propsResatom);
		propsData.setIsCloud(true);
		this.propsName = string;
		setEventData(modelresatoms);
	}
	
	public void sendEffectEvnet(res model,String str){
		resatom data = getResation(model);
		if (data == null) {
			return;
		}
		RainData rainData = RainData.dummyData();
		rainData.setParticleImage(data.getFilename());
		return;
	}

	/**
	 * The argument string is not read; dialog picks dispatch as "dialogAdded" once the file is
	 * cached.
	 */
	public void sendAddDialogData(ResList.ResatomList modelresatoms,String string) {
		if (modelresatoms == null || TPUtil.isStrEmpty(modelresatoms.getFilename())){
			return;
		}
		type = TYPE_DIALOGUE;
		resatom dialogResatom = getResatom(modelresatoms);
		data = ConversionModelManager.createDummyDialogData(dialogResatom);
		data.setIsCloud(true);
		setEventData(modelresatoms);
	}

	/**
	 * The dialog data is first passed to setDummyDialogData, then dispatched as "dialogChanged"
	 * without any cache check.
	 */
	public void sendChangeTextDilogData(DialogData data) {
		ConversionModelManager.setDummyDialogData(data);
		setEvent("dialogChanged", data);
	}

	public void sendRain(String path){
		CreateUtils.trace(this,"sendRain() "+path);
		// A null or empty path clears the effect instead of setting one.
		if(TPUtil.isStrEmpty(path)){
			mEditorView.dispatchEvent(new EditorEvent("clearEffect", null, this));
			return;
		}else {
			int i = path.indexOf("xs@2x.png");
			path = path.substring(0, i)+"dg.png";
		}
		CreateUtils.trace(this,"sendRain = "+ path);
		RainData data = new RainData();
		data.setParticleImage(path);
		mEditorView.dispatchEvent(new EditorEvent("rainChanged",data,this));
	}
	
	/**
	 * Only the editor view receives these events; with none set, a data-exception trace using the
	 * string resource is all that happens.
	 */
	private void setEvent(String event,ResData data){
		if (mEditorView != null) {
			mEditorView.dispatchEvent(new EditorEvent(event, data, this));
		}else {
			CreateUtils.trace(this,"setEvent() 数据异常",mContent,R.string.gugu_data_exception);
		}
	}
	
	/**
	 * Returns null, after tracing, for a null model or when the database holds no resatoms for it;
	 * callers must check for null.
	 */
	private List<resatom> getResatoms(res model){
		if (model == null) {
			CreateUtils.trace(this,"getResatoms() res null",mContent,
					-1);
			CreateUtils.trace(this,"getResatoms() res null",
					mContent.getString(R.string.gugu_data_exception));
			return null;
		}
		List<resatom> resatomsList = mEditDBManage.getResatoms(model);
		if (resatomsList == null || resatomsList.size() == 0) {
			CreateUtils.trace(this,"getResatoms() resatoms null",mContent,
					-1);
			CreateUtils.trace(this,"getResatoms() res null || resatoms.size() == 0",
					mContent.getString(R.string.gugu_data_exception));
			return null;
		}
		return resatomsList;
	}
	
	/**
	 * Yields the first stored resatom, or null whenever getResatoms returned null.
	 */
	private resatom getResation(res model){
		List<resatom> resatomsList = getResatoms(model);
		resatom data = null;
		if (resatomsList != null) {
			data = resatomsList.get(0);
		}
		return data;
	}
	
	/**
	 * Lists the "Images/Effects" asset folder; an IOException leaves strs empty, so an empty list
	 * comes back.
	 */
	public static List<res> getRes(){
		List<res> resList = new ArrayList<res>();
		String strs[] = new String[]{};
		try {
			strs = ContextUtils.getInstance().getAssets().list("Images/Effects");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String string : strs) {
			res resse = new res();
			// Only names containing "@2x.png" are kept; the thumbnail gets the full asset path and
			// thumbnailx2 the bare file name.
			if(string.contains("@2x.png")){
				resse.setThumbnail("Images/Effects/"+string);
				resse.setThumbnailx2(string);
				resList.add(resse);
			}
		}
		return resList;
	}

	public void addRole(CharacterData data) {
		mEditorView.dispatchEvent(new EditorEvent("characterAdded", data, this));
	}
  /**
   * Wraps one resatom in an array so both overloads share a single dispatch path.
   */
  public void addDIY(resatom model){
	  addDIY(new resatom[]{model});
  }
	/**
	 * Null entries are skipped, and an empty array still dispatches an empty list. The DIY
	 * controller is preferred over the editor view, and with neither set nothing is sent.
	 */
	public void addDIY(resatom[] resatomsList) {
		List<PartData> list = new ArrayList<PartData>();
		for (resatom resatom : resatomsList) {
			if (resatom != null) {
				PartData partData = ConversionModelManager.createPartDummyPartData(resatom);
				list.add(partData);
				CreateUtils.trace(this,"addDIY() partData "+partData);
			}
		}
		if(mDIYController != null){
			mDIYController.dispatchEvent(new DIYEvent("partsChanged", list, this));
		}else if(mEditorView != null){
			mEditorView.dispatchEvent(new EditorEvent("characterPartsChanged", list, this));
		}
	}
	/**
	 * 
	 * @param data 要修改的对象
	 * @param partDatas 新的facing
	 */
	public void updateDIYFacing(CharacterData data,List<PartData> partDatas){
		if(mDIYController != null){
			mDIYController.dispatchEvent(new DIYEvent("partsChanged", partDatas, this));
		}else if(mEditorView != null){
			if(partDatas.size() == data.getPartsData().size()){
				CreateUtils.trace(this,"updateDIYFacing() new facing all parts found. " + partDatas.size());
			}else 
				CreateUtils.trace(this,"updateDIYFacing() new facing not all parts found. " + partDatas.size()+", "+data.getPartsData().size());
			mEditorView.dispatchEvent(new EditorEvent("characterFacingChanged", partDatas, this));
		}else 
			CreateUtils.trace(this,"updateDIYFacing() both editor view and diy controller not set. ");
	}
	/**
	 * 
	 * @param data 要修改的对象
	 * @param partDatas 新的move
	 */
	public void updateDIYMove(CharacterData data,List<PartData> partDatas){
		// Only the editor view is notified here; a set DIY controller is not used.
		if(mEditorView != null){
			if(partDatas.size() == data.getPartsData().size()){
				CreateUtils.trace(this,"updateDIYMove() new move all parts found. " + partDatas.size());
			}
			mEditorView.dispatchEvent(new EditorEvent("characterMoveChanged", partDatas, this));
		}else 
			CreateUtils.trace(this,"updateDIYMove() both editor view and diy controller not set. ");
	}
	
	/**
	 * Copies each field from the cloud entry into a new local model; the entry's resatom_id
	 * becomes res_id.
	 */
	@NonNull
    private resatom getResatom(ResList.ResatomList modelresatoms) {
        resatom bgResatom = new resatom();
        bgResatom.setRes_id(modelresatoms.getResatom_id());
        bgResatom.setName(modelresatoms.getName());
        bgResatom.setCode(modelresatoms.getCode());
        bgResatom.setFilename(modelresatoms.getFilename());
        bgResatom.setData(modelresatoms.getData());
        bgResatom.setIs_animated(modelresatoms.getIs_animated());
        bgResatom.setFrames(modelresatoms.getFrames());
        bgResatom.setFps(modelresatoms.getFps());
        bgResatom.setBound_x(modelresatoms.getBound_x());
        bgResatom.setBound_y(modelresatoms.getBound_y());
        bgResatom.setDefault_x(modelresatoms.getDefault_x());
        bgResatom.setDefault_y(modelresatoms.getDefault_y());
        return bgResatom;
    }

	/**
	 * Lets an instance built with a DIY controller also dispatch editor events through setEvent.
	 */
	public void setEditorView(EditorView editorView) {
		this.mEditorView = editorView;
	}
	
	/**
	 * Sends "saveBlock" with no data; without an editor view the call does nothing.
	 */
	public void saveProject(){
		if(mEditorView != null){
			mEditorView.dispatchEvent(new EditorEvent("saveBlock", null, this));
		}
	}
	
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// Runs on every progress callback. onSuccess and onFailure stop the dialog.
		TPUtil.startProgressDialog(mContent.getString(R.string.processing), mContent, false);
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		TPUtil.stopProgressDialog();
		CreateUtils.trace("EditorSendEvent", "sucess type=="+type);
		// A download reports to the copy made when it started, so type and the data fields hold
		// that pick. With type still -1 or TYPE_CHARACTER, no case matches and nothing is
		// dispatched.
		switch (type) {
		case TYPE_BACKGROUND:
			setEvent("bgChanged", bgData);
			break;
		case TYPE_PROPS:
			setEvent(propsName, propsData);
			break;
		case TYPE_PROSPECT:
			setEvent("fgChanged", resData);
			break;
		case TYPE_DIALOGUE:
			setEvent("dialogAdded", data);
			break;
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Stops the dialog and reports the failed download; no event is sent, so the pick is
		// dropped.
		TPUtil.stopProgressDialog();
		CreateUmengUtil.downloadfail();
	}
}
