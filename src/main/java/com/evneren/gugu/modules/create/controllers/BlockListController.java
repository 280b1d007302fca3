/*
 * Connects the page editor view to the comic's list of blocks. initialize wires this controller in
 * as the editor's listener, shows the editor, then fills it with one page entry per block plus a
 * trailing add entry. Reorder and copy callbacks change the model's block list in place before
 * posting a BlockListEvent. Add, jump, delete and close only post events with their own integer
 * codes, and other code acts on them. reset and destroy drop the editor reference, so editor
 * callbacks are only meaningful between initialize and those calls.
 */
package com.evneren.gugu.modules.create.controllers;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.events.BlockListEvent;
import com.evneren.gugu.modules.create.models.BlockListModel;
import com.evneren.gugu.modules.create.models.PageModel;
import com.evneren.gugu.modules.create.models.json.BlockJson;
import com.evneren.gugu.modules.create.models.json.ComicJson;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.BlockListView;
import com.evneren.gugu.modules.create.views.android.view.BlockEditView;
import com.evneren.gugu.modules.create.views.android.view.listener.PageEditorListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * BlockList Controller
 */
public class BlockListController extends BaseController implements PageEditorListener
{
	@Override
    public CreateActivity getActivity() { return (CreateActivity) _activity; }
	@Override
    public BlockListModel getModel() { return (BlockListModel) _model; }
	@Override
    public BlockListView getView() { return (BlockListView) _view; }
	
	/**
	 * Taken from the activity in setupAndroidComponents; reset hides it and clears it, and destroy
	 * clears it.
	 */
	private BlockEditView _blockEditView;
	
	/**
	 * Set true once updateList has filled the editor, and set false again by reset.
	 */
	private boolean _shown = false;
	public boolean isShowing() { return _shown; }

    public BlockListController(CreateActivity a) { super(a); }
	
	@Override
	public void initialize() 
	{
		// This must run before updateList, because updateList writes into _blockEditView, which
		// this call assigns.
		setupAndroidComponents();
		super.initialize();
		
		updateList();
	}
	
	@Override
	public void destroy() 
	{
		super.destroy();
		
		_blockEditView = null;
	}
	
	@Override
	public void onExChange(int fromIndex, int toIndex)
	{
        trace("onExChange() from " + fromIndex + " to " + toIndex);
        // The model is reordered before the event is posted, so receivers read the new order. For
        // example, moving from 0 to 2 in [A,B,C] gives [B,C,A].
        insertBlock(fromIndex, toIndex);
        EventBus.getDefault().post(new BlockListEvent(2, getModel()));
	}
	
	@Override
	public void onAddPage()
	{
        trace("onAddPage()");
        // No block is created here; only the event with code 0 is posted.
        EventBus.getDefault().post(new BlockListEvent(0, getModel()));
        if(CreateController.getSndManager() != null)
        {
            CreateController.getSndManager().playSound("wuiii");
        }
	}
	
	@Override
	public void onJumpToPage(int position)
	{
        trace("onJumpToPage() index " + position);
        // The index is stored before posting, so receivers of code 1 read it from the model.
        getModel().setSelectedIndex(position);
        EventBus.getDefault().post(new BlockListEvent(1, getModel()));
        if(CreateController.getSndManager() != null)
        {
            CreateController.getSndManager().playSound("wuiii");
        }
	}
	
	@Override
	public void onCopyPage(int position)
	{
        getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
        ComicJson json = getModel().getComicJson();
        ArrayList<BlockJson> blocks = json.getBlocks();
        trace("onCopyPage() pre count " + blocks.size());
        // position must be a valid block index, or get throws. If the entry is null, nothing is
        // inserted, but the event is still posted.
        BlockJson src = blocks.get(position);
        if(src != null)
        {
            // The clone goes right after its source: copying position 1 of [A,B,C] gives
            // [A,B,B',C]. The loading dialog opened above is not closed in this method.
            BlockJson dst = src.clone();
            //新增加的分镜直接放在源分镜的下面
            blocks.add(position + 1, dst);
        }
        trace("onCopyPage() post count " + blocks.size());
        EventBus.getDefault().post(new BlockListEvent(2, getModel()));
        if(CreateController.getSndManager() != null)
        {
            CreateController.getSndManager().playSound("wuiii");
        }
	}

    @Override
    public void onDeletePage(int index) {

        // The block is not removed here; the index travels in the code 3 event to whoever handles
        // it.
        BlockListEvent deleteEvent = new BlockListEvent(3, getModel(), index);
        EventBus.getDefault().post(deleteEvent);
    }

    @Override
	public int getComicId()
	{
		return getModel().getComicJson().getId();
	}
	
	@Override
	public void reset()
	{
		getView().reset();
		
		if(_blockEditView != null) 
		{
			_blockEditView.hide();
			_blockEditView = null;
		}
		
		_shown = false;
	}
	
	/**
	 * Builds one PageModel per block in list order. Blocks with an empty filename get an empty
	 * PageModel, so the list positions still match the block indexes.
	 */
	private void updateList()
	{
        trace("updateList()");
		ComicJson json = getModel().getComicJson();
	    ArrayList<BlockJson> jsons = json.getBlocks();

	    List<PageModel> list = new ArrayList<>();
	    for(int i = 0; i < jsons.size(); ++i)
	    {
	    	BlockJson block = jsons.get(i);
	    	PageModel model = new PageModel();
		   	
		   	if(!TPUtil.isStrEmpty(block.getBlockFilename())) {
                // Only the stripped file name is kept. The same name gives both the local file in
                // the comic titles directory and the remote URL, which is built from the Qiniu
                // server and comic title path.
                String filename = FileUtil.stripFilename(block.getBlockFilename());     // name.jpg
                String localPath = FileUtil.getFile(FileUtil.getComicTitlesDir(), filename).getAbsolutePath();
                trace("initialize() block " + i + ": " + filename);
                model.setLocalPath(localPath);
                String url = QiniuApi.getQiniuServerURL() + QiniuApi.newQiniuComicTitlePath(filename);
                model.setPicture(url);
            }

            list.add(model);
	    }
	    //加号模型
        PageModel addModel = new PageModel();
        // The trailing add entry uses "KeyAdd" in both fields, so the editor shows one more entry
        // than there are blocks.
        String blockAdd = "KeyAdd";
        addModel.setPicture(blockAdd);
        addModel.setLocalPath(blockAdd);
        list.add(addModel);
	    _blockEditView.initBlockData(list);
	    
	    _shown = true;
	}
	
	/**
	 * toIndex counts positions in the list after the removal.
	 */
	private void insertBlock(int fromIndex, int toIndex)
	{
	    ComicJson json = getModel().getComicJson();
	    ArrayList<BlockJson> blocks = json.getBlocks();
	    BlockJson block = blocks.remove(fromIndex);
	    blocks.add(toIndex, block);
	}
	
	private void setupAndroidComponents()
	{
        CreateUmengUtil.clickComplete();
        _blockEditView = getActivity().getPageEditView();
		_blockEditView.setPageEditorListener(this);
		_blockEditView.show();
	}
	
	/**
	 * Swaps in the new activity; getActivity casts this field, so it must be a CreateActivity.
	 */
	public void resume(CreateActivity act)
	{
		_activity = act;
	}

    /**
     * Always returns false.
     */
    public boolean onBack() {
        return false;
    }

    public void close() {
        // Closing is left to the receivers of the code 4 event.
        EventBus.getDefault().post(new BlockListEvent(4, getModel()));
    }
}
