/*
 * Routes the comic editor's bottom-menu, top-menu and cloud-shop choices to a resource picker
 * panel that is built fresh each time, then turns the chosen resource into an editor command.
 * Bottom indexes 0, 3 and 4 first open the top submenu, whose click builds the picker and
 * delegates by bottom index; 1 and 2 build the picker at once. When the picker reports a choice,
 * sendEvent caches it and forwards it to that panel's EditorSendEvent; DIY characters first load
 * their JSON from disk or download it. Cloud-shop message 11 does all of this in one step by
 * mapping the shop category to bottom and top indexes. setEditorView must run before any menu
 * click, because every picker is initialised with that view.
 */
package com.evneren.gugu.create.controllers.fresh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.data.CacheManager;
import com.evneren.gugu.create.views.android.db.EditorSendEvent;
import com.evneren.gugu.create.views.android.util.MethodUtil;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.json2model.cloud.MyPackageCategory;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.create.CreateAddComicPageView;
import com.evneren.gugu.widget.create.CreateBottomView;
import com.evneren.gugu.widget.create.CreateComicFreedomBgView;
import com.evneren.gugu.widget.create.CreateComicSelectView;
import com.evneren.gugu.widget.create.CreateTopView;

import java.io.File;
import java.io.IOException;

public class CreateBottomController implements CreateBottomView.CreateBottomViewCallBack, CreateTopView.CreateTopViewCallBack, CreateComicSelectViewController.CreateComicSelectViewControllerCallBack, ReceiverUtils.MessageReceiver, CreateComicFreedomBgView.CreateComicFreedomBgViewCallBack {

	private Context mContext;
	private CreateTopView mCreateTopView;
	private CreateBottomView mCreateBottomView;
	/**
	 * Points at the latest picker; each build replaces it, and onMessage reads its
	 * EditorSendEvent.
	 */
	private CreateComicSelectView mCreateComicSelectView;
	private CreateAddComicPageView mCreateAddComicPageView;
	private CreateBottomView.CreateBottomViewCallBack mCallBack;
	/**
	 * Holds the current picker; emptied and hidden when the picker closes.
	 */
	private LinearLayout createComicSelectLayout;
	private EditorView editorView;
	
	
	public EditorView getEditorView() {
		return editorView;
	}

	public void setEditorView(EditorView mView) {
		this.editorView = mView;
	}

	/**
	 * Registers with ReceiverUtils right away so cloud-shop messages reach onMessage; init must
	 * still be called to wire the menu callbacks.
	 */
	public CreateBottomController(Context context,CreateTopView mCreateTopView,CreateBottomView mCreateBottomView,CreateComicSelectView mCreateComicSelectView,CreateAddComicPageView mCreateAddComicPageView,LinearLayout createComicSelectLayout) {
		mContext=context;
		this.mCreateTopView=mCreateTopView;
		this.mCreateBottomView=mCreateBottomView;
		this.mCreateComicSelectView=mCreateComicSelectView;
		this.mCreateAddComicPageView=mCreateAddComicPageView;
		this.createComicSelectLayout=createComicSelectLayout;
		ReceiverUtils.addReceiver(this);
	}
	
	
	
	/**
	 * Keeps the top submenu hidden until a bottom item that has submenus is tapped.
	 */
	public void init(){
		mCreateTopView.setVisibility(View.GONE);
		mCreateBottomView.setmCallBack(this);
		mCreateTopView.setmCallBack(this);
	}
	
	/**
	 * topIndex selects which entry the top view highlights; callers here always pass 0.
	 */
	private void showTopMenu(int topIndex){
		mCreateTopView.setVisibility(View.VISIBLE);
		mCreateTopView.setViewVisibility(topIndex);
		
	}

	/**
	 * Bottom items 0, 3 and 4 only open the top submenu and leave the picker to
	 * onCreateTopViewItemClick; items 1 and 2 have no submenu and show their picker at once with
	 * topIndex 0. Other indexes only make the picker layout visible.
	 */
	@Override
	public void onCreateBottomViewItemClick(int bottomIndex) {
		CreateUtils.trace(this, "onCreateBottomViewItemClick()=="+bottomIndex);
		CreateUmengUtil.clickBottomMenu(bottomIndex);
		createComicSelectLayout.setVisibility(View.VISIBLE);
		switch (bottomIndex) {
		case 0://背景切换
		case 3://前景切换
		case 4://对话切换
			// The top view stores the bottom index so that its own click can hand it back to
			// onCreateTopViewItemClick.
			mCreateTopView.setmBottomIndex(bottomIndex);
			showTopMenu(0);
			break;
		case 1:
		case 2:
			// A new panel is built on every click and replaces any earlier one in the layout.
			CreateComicSelectView createComicSelectView=new CreateComicSelectView(mContext);
			// The callback is set before init and before the panel is attached, so taps on its
			// free background list reach onCreateComicFreedomBgViewItemClick.
			createComicSelectView.getCreateComicFreedomBgView().setCallBack(this);
			this.mCreateComicSelectView=createComicSelectView;
			mCreateComicSelectView.init(editorView);
			mCreateComicSelectView.getCreateComicSelectViewController().setCallBack(this);
			createComicSelectLayout.removeAllViews();
			createComicSelectLayout.addView(mCreateComicSelectView);
			// The top menu is hidden here because items 1 and 2 have no submenu.
			mCreateComicSelectView.setColorView(bottomIndex, 0);
			mCreateTopView.setVisibility(View.GONE);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			mCreateComicSelectView.setData(bottomIndex,0);
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Builds a new picker, wires its callbacks, swaps it into the layout and sets its colours for
	 * the pair, then delegates by bottomIndex. Bottom indexes 1 and 2 never arrive here, because
	 * their bottom click skips the top menu.
	 */
	@Override
	public void onCreateTopViewItemClick(int bottomIndex,int topIndex) {
		createComicSelectLayout.setVisibility(View.VISIBLE);
		CreateComicSelectView createComicSelectView=new CreateComicSelectView(mContext);
		createComicSelectView.getCreateComicFreedomBgView().setCallBack(this);
		this.mCreateComicSelectView=createComicSelectView;
		CreateUtils.trace(this, "editorView()=="+editorView);
		mCreateComicSelectView.init(editorView);
		// Clearing the layout first keeps only one picker inside it.
		createComicSelectLayout.removeAllViews();
		createComicSelectLayout.addView(mCreateComicSelectView);
		mCreateComicSelectView.getCreateComicSelectViewController().setCallBack(this);
		
		mCreateComicSelectView.setColorView(bottomIndex, topIndex);
		CreateUtils.trace(this, "onCreateBottomViewItemClick()=="+bottomIndex+"topindex"+topIndex);
		switch (bottomIndex) {
		case 0://背景切换
			onBtnBackgoundSwitchClick(bottomIndex, topIndex);
			break;
		case 3://前景切换
			onBtnProspectSwitchClick(bottomIndex, topIndex);
			break;
		case 4://对话切换
			onBtnDialogue(bottomIndex, topIndex);
			break;
		default:
			break;
		}
	}


	/**
	 * Loads the dialogue list for the pair, then shows the picker over the add-page view. A
	 * topIndex other than 0 or 1 loads data but changes no visibility.
	 */
	private void onBtnDialogue(int bottomIndex, int topIndex) {
		mCreateComicSelectView.setData(bottomIndex,topIndex);
		switch (topIndex) {
		case 0:
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;
		case 1:
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}




	/**
	 * Same flow as onBtnDialogue, plus a foreground-menu analytics click; topIndex 1 is the rain
	 * entry that sendEvent handles apart.
	 */
	private void onBtnProspectSwitchClick(int bottomIndex, int topIndex) {
		CreateUmengUtil.clickqianjing(topIndex);
		mCreateComicSelectView.setData(bottomIndex,topIndex);
		switch (topIndex) {
		case 0:
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;
		case 1:
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}




	/**
	 * Only topIndex 0 loads list data through setData. Indexes 1 and 2 instead set the title from
	 * a string resource and call setColorView again for the pair.
	 */
	private void onBtnBackgoundSwitchClick(int bottomIndex, int topIndex) {
		CreateUmengUtil.clickBGMenu(topIndex);
		switch (topIndex) {
		case 0:
			mCreateComicSelectView.setData(bottomIndex,topIndex);
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;
		case 1:
			mCreateComicSelectView.getmTextViewTitle().setText(mContext.getResources().getString(R.string.create_mybg));
			mCreateComicSelectView.setColorView(bottomIndex, topIndex);
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;
		case 2:
			mCreateComicSelectView.getmTextViewTitle().setText(mContext.getResources().getString(R.string.create_mycolor));
			mCreateComicSelectView.setColorView(bottomIndex, topIndex);
			CreateUtils.trace(this, "onCreateTopViewItemClick=="+bottomIndex+"-topIndex-"+topIndex);
			mCreateComicSelectView.setVisibility(View.VISIBLE);
			mCreateAddComicPageView.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * Cancelling a choice needs no action here.
	 */
	@Override
	public void onCreateComicSelectViewCancelFace() {
		
	}

	@Override
	public void onCreateComicSelectViewInputFace(ResList res,EditorSendEvent mEditorSendEvent,int bottomIndex,int topIndex) {
		sendEvent(res, mEditorSendEvent,bottomIndex , topIndex);
	}
	
	/**
	 * Caches the resource, then picks the editor call from bottomIndex and, for 3 and 4, from
	 * topIndex. Most branches send only the first entry of getResatom_list and send nothing when
	 * that list is null or empty. Calls are made by method name through MethodUtil together with
	 * an event name such as "itemAdded" or "bgChanged".
	 */
	public void  sendEvent(ResList res,EditorSendEvent mEditorSendEvent,int bottomIndex,int topIndex){
		CreateUmengUtil.clickComicTitle(bottomIndex, topIndex, 0);
		// The cache key is "1" followed by both indexes as digits, so bottom 3, top 1 gives "131"
		// and bottom 0, top 0 gives "100".
		CacheManager.saveCloudCacheRes(res, "1"+bottomIndex+topIndex);
		CreateUtils.trace(this, "res.getName()=="+res.getName());
		switch (bottomIndex) {
		case 1:
				// a thumbnailx2 pointing to a .json file marks a DIY character
				if (TPUtil.isStrEmpty(res.getThumbnailx2()) || !res.getThumbnailx2().contains(".json")) {
					CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res);
					if (res != null && res.getResatom_list() != null && res.getResatom_list().size() > 0) {
						MethodUtil.invoke(mEditorSendEvent, "sendEvent", new Object[]{res.getResatom_list().get(0), "itemAdded"});
					}
				}else {
					clickMyDIYPerson(mEditorSendEvent, res);
				}
			
			break;
		case 2:
			CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res);
			if(res!=null&&res.getResatom_list()!=null&&res.getResatom_list().size()>0){
				MethodUtil.invoke(mEditorSendEvent, "sendEvent", new Object[]{res.getResatom_list().get(0), "itemAdded"});
			}
			break;
		case 0:
			CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res.getThumbnail());
			CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res);
			if(res!=null&&res.getResatom_list()!=null&&res.getResatom_list().size()>0){
				// Backgrounds go through setBgImage, while the item branches above use sendEvent.
				MethodUtil.invoke(mEditorSendEvent, "setBgImage", new Object[]{res.getResatom_list().get(0), "bgChanged"});
			}
			break;
		case 3:
			switch (topIndex) {
			case 0://前景
				CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res);
				if(res!=null&&res.getResatom_list()!=null&&res.getResatom_list().size()>0){
					MethodUtil.invoke(mEditorSendEvent, "setFGSImage", new Object[]{res.getResatom_list().get(0), "fgChanged"});
				}
				break;
			case 1://下雨
				// Rain sends the thumbnailx2 string itself, not an atom entry.
				mEditorSendEvent.sendRain(res.getThumbnailx2());
				break;

			default:
				break;
			}
			break;
		case 4:
			// Both dialogue submenus send the same call; they differ only in the list the picker
			// loaded.
			switch (topIndex) {
			case 0:
				CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res);
				if(res!=null&&res.getResatom_list()!=null&&res.getResatom_list().size()>0){
					MethodUtil.invoke(mEditorSendEvent, "sendAddDialogData", new Object[]{res.getResatom_list().get(0), "dialogAdded"});
				}
				break;
			case 1:
				CreateUtils.trace(this, "onCreateComicSelectViewInputFace=="+res);
				if(res!=null&&res.getResatom_list()!=null&&res.getResatom_list().size()>0){
					MethodUtil.invoke(mEditorSendEvent, "sendAddDialogData", new Object[]{res.getResatom_list().get(0), "dialogAdded"});
				}
				break;
				
			default:
				break;
			}
			break;
			
		default:
			break;
		}
	}


	/**
	 * The local file name is taken from thumbnailx2, so the same name is used on disk and on the
	 * server. An existing file loads at once; otherwise it is downloaded to that path and loaded
	 * on success. A null res or an empty thumbnailx2 does nothing. mContext must be an Activity,
	 * because the progress dialog is stopped through that cast.
	 */
	private void clickMyDIYPerson(EditorSendEvent mEditorSendEvent,
			ResList res) {
		if (res != null && !TPUtil.isStrEmpty(res.getThumbnailx2())) {
			String filename = TPUtil.stripFilename(res.getThumbnailx2());
			String filePath = Settings.getCharacterJsonsDirectory() + File.separator + filename;
			File file = new File(filePath);
			if (file.exists()) {
				loadCharacterFile(filePath,mEditorSendEvent);
			} else {
				TPUtil.startProgressDialog(mContext.getResources().getString(R.string.common_downloading), mContext, true);
				// The remote folder mirrors the local one: base URL, then "app/characters/jsons",
				// then the file name.
				String url = API.getQiniuServerURL() + "app/characters/jsons" + File.separator + filename;
				TPUtil.downFile(url, filePath, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The dialog is stopped first in both callbacks, so it closes even if
						// loading then fails.
						TPUtil.stopProgressDialog((Activity) mContext);
						// A null result skips loading and reports nothing.
						if (responseInfo.result != null) {
							loadCharacterFile(responseInfo.result.getPath(),mEditorSendEvent);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						TPUtil.stopProgressDialog((Activity) mContext);
						onCharacterFileFailed(error.getLocalizedMessage());
					}
				});
			}
		}
	}
	
	/**
	 * IOException from reading the file and JsonParseException from parsing it are caught here and
	 * reported through onCharacterFileFailed. A file that fails to parse is deleted.
	 */
	private void loadCharacterFile(String filePath,EditorSendEvent mEditorSendEvent) {
		try {
			String jsonContent = TPUtil.readFile(filePath);
			CreateUtils.trace(this, "onItemCreateProjectClick() " + jsonContent);
			// The text is parsed to a tree, turned into CharacterData and added as a role, in that
			// order.
			JsonElement node = new JsonParser().parse(jsonContent);
			CharacterData chdata = CharacterData.fromJSON(node);
			mEditorSendEvent.addRole(chdata);
		} catch (IOException e) {
			e.printStackTrace();
			onCharacterFileFailed(e.getLocalizedMessage());
		} catch (JsonParseException e) {
			e.printStackTrace();
			// Deleting the unreadable file makes the exists check in clickMyDIYPerson fail next
			// time, so the next tap downloads it again.
			new File(filePath).delete();
			onCharacterFileFailed(e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Passes the message, the context and R.string.diy_failed to CreateUtils.trace.
	 */
	private void onCharacterFileFailed(String msg) {
		CreateUtils.trace(this, "onItemCreateProjectClick() character json download error " + msg, 
				mContext, R.string.diy_failed);
	}

	/**
	 * Despite its name, this closes the picker: it empties and hides the layout, shows the
	 * add-page view again and logs an analytics close.
	 */
	@Override
	public void onCreateComicSelectViewShow() {
		this.createComicSelectLayout.removeAllViews();
		createComicSelectLayout.setVisibility(View.GONE);
		mCreateAddComicPageView.setVisibility(View.VISIBLE);
		CreateUmengUtil.clickcloseComic();
	}

	/**
	 * Only message 11, a cloud-shop choice, is handled. mContext must be a CreateActivity, because
	 * the cloud-shop view is hidden through that cast.
	 */
	@Override
	public void onMessage(int msgId, Bundle msgData) {
		switch (msgId) {
		case 11:
			((CreateActivity)mContext).getCluodshopView().hide();
			// If categoryData is null, no picker is built and sendEvent below still runs with
			// bottom 0 and top 0 on the previous picker's EditorSendEvent.
			MyPackageCategory.MyPackageCategoryData categoryData = (MyPackageCategory.MyPackageCategoryData)msgData.getSerializable("cloud_data");
			ResList cloudSelectRes = (ResList)msgData.getSerializable("cloud_reslist");
			int type=0;
			int topindex=0;
			if(categoryData!=null){
				createComicSelectLayout.setVisibility(View.VISIBLE);
				CreateComicSelectView createComicSelectView=new CreateComicSelectView(mContext);
				createComicSelectView.getCreateComicFreedomBgView().setCallBack(this);
				this.mCreateComicSelectView=createComicSelectView;
				mCreateComicSelectView.setPackageCategoryData(categoryData);
				mCreateComicSelectView.init(editorView);
				createComicSelectLayout.addView(mCreateComicSelectView);
				mCreateComicSelectView.showRes();
				mCreateComicSelectView.getCreateComicSelectViewController().setCallBack(this);
				// The category id maps to a bottom index: 1→0 background, 2→1, 3→4 dialogue, 4→2,
				// 5→3 foreground. A non-numeric id makes Integer.parseInt throw
				// NumberFormatException.
				switch (Integer.parseInt(categoryData.getCategory_id())) {
				case 1:
					type=0;
					topindex=0;
					mCreateBottomView.changeBottomBG(0);
					onBtnBackgoundSwitchClick(0, 0);
					break;
				case 2:
					type=1;
					topindex=0;
					mCreateBottomView.changeBottomBG(1);
					mCreateComicSelectView.setColorView(1, 0);
					mCreateTopView.setVisibility(View.GONE);
					mCreateComicSelectView.setVisibility(View.VISIBLE);
					mCreateAddComicPageView.setVisibility(View.GONE);
					mCreateComicSelectView.setData(1,0);
					break;
				case 3:
					type=4;
					// For dialogue, sp_type "1" selects top 0 and any other value top 1; the
					// foreground case below reverses this, so sp_type "1" there gives top 1, the
					// rain entry.
					if(categoryData.getSp_type().equals("1")){
						topindex=0;
					}else {
						topindex=1;
					}
					mCreateBottomView.changeBottomBG(4);
					onBtnDialogue(4, topindex);
					break;
				case 4:
					type=2;
					topindex=0;
					mCreateBottomView.changeBottomBG(2);
					mCreateComicSelectView.setColorView(2, 0);
					mCreateTopView.setVisibility(View.GONE);
					mCreateComicSelectView.setVisibility(View.VISIBLE);
					mCreateAddComicPageView.setVisibility(View.GONE);
					mCreateComicSelectView.setData(2,0);
					break;
				case 5:
					type=3;
					if(categoryData.getSp_type().equals("1")){
						topindex=1;
					}else {
						topindex=0;
					}
					mCreateBottomView.changeBottomBG(3);
					onBtnProspectSwitchClick(3, topindex);
					break;
				default:
					break;
				}
				
				
				
				
			}
			
			// The resource picked in the shop is applied right away with the derived indexes, as
			// if it had been tapped in the picker.
			this.sendEvent(cloudSelectRes, mCreateComicSelectView.getEditorSendEvent(), type, topindex);
			break;


		default:
			break;
		}
	}

	/**
	 * Builds BgData with the thumbnail as both file name and key, the camera flag set and the
	 * comics background path. It dispatches "bgChanged" straight to editorView, not through
	 * EditorSendEvent, so it needs setEditorView to have run.
	 */
	@Override
	public void onCreateComicFreedomBgViewItemClick(ResList element) {
		BgData bgData=new BgData();
		bgData.setIsCamera(true);
		bgData.setFilename(element.getThumbnail());
		bgData.setKey(element.getThumbnail());
		bgData.setPath(Constants.QINIU_COMICS_BGS_PATH);
		editorView.dispatchEvent(new EditorEvent("bgChanged", bgData, this));
	}

}
