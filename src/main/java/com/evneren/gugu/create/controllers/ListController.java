/*
 * Runs the page list of a comic. On initialize it shows the activity's page edit view with this
 * controller as its listener, sets the title text from the comic, and feeds the view one page
 * entry per block plus a trailing add entry. The listener callbacks reorder, copy or delete
 * entries of the comic's block list in place, then dispatch saveTemp; copies and deletions also
 * dispatch uploadPreview or deletePreview for the block's image. Publish, share, preview, save and
 * close are reported as named ListEvents, and syncModels first refreshes the title from the draft
 * where needed.
 */
package com.evneren.gugu.create.controllers;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.events.ListEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.models.ListModel;
import com.evneren.gugu.create.models.PageModel;
import com.evneren.gugu.create.models.json.BlockJson;
import com.evneren.gugu.create.models.json.ComicJson;
import com.evneren.gugu.create.views.ListView;
import com.evneren.gugu.create.views.android.view.edit.BlockEditView;
import com.evneren.gugu.create.views.android.view.edit.listener.PageEditorListener;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListController extends BaseController implements PageEditorListener, View.OnClickListener {

    /**
     * Set true once updateList has filled the page view, and false by reset.
     */
    private Boolean _shown;
    private BlockEditView _pageEditoView;
    /**
     * Holds the block removed by the latest onDeletePage.
     */
    private BlockJson _lastRemoved;

    public ListController(CreateActivity createActivity) {
        super(createActivity);
    }

    public CreateActivity getActivity() {
        return (CreateActivity) _activity;
    }

    public ListModel getModel() {
        return (ListModel)_model;
    }

    public ListView getView() {
        return (ListView)_view;
    }

    public boolean isShowing () {
        return _shown;
    }

    public void initialize () {

        // Must run first, because it sets _pageEditoView, which updateList uses.
        setupAndroidComponents();

        super.initialize();

        // The title text is a view, so it is updated on the UI thread.
        runOnUIThread(new Runnable() {
            public void run() {
                getActivity().getTitleText().setText(getModel().getComicJson().getTitle());
            }
        });

        updateList();
    }

    public void destroy() {
        super.destroy();

        _pageEditoView = null;
        _lastRemoved = null;
    }

    public void onExChange(int fromIndex, int toIndex) {
        trace("onExChange() from " + fromIndex + " to " + toIndex);

        // Moves the block rather than swapping it, then saves; block orders are not renumbered
        // here.
        insertBlock(fromIndex, toIndex);

        ListEvent event = new ListEvent("saveTemp", getModel(), this);
        dispatchEvent(event);
    }

    public void onAddPage() {
        trace("onAddPage()");

        ListEvent event = new ListEvent("addBlock", getModel(), this);
        dispatchEvent(event);

        // The sound is played only when CreateController has a sound manager.
        if(CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("wuiii");
        }
    }

    public void onJumpToPage(int page) {
        trace("onJumpToPage() index " + page);

        // The selected index is stored on the model, which the editBlock event carries.
        getModel().setSelectedIndex(page);

        ListEvent event = new ListEvent("editBlock", getModel(), this);
        dispatchEvent(event);

        if(CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("wuiii");
        }
    }

    public void onCopyPage(int page) {
        TPUtil.startProgressDialog(this.getActivity().getString(R.string.common_please_wait), getActivity(), false);

        ComicJson comic = getModel().getComicJson();
        ArrayList<BlockJson> blocks = comic.getBlocks();

        trace("onCopyPage() pre count " + blocks.size());

        // get throws for an out-of-range page; the null check only covers a null entry in the
        // list.
        BlockJson block = blocks.get(page);

        if(block != null) {
            BlockJson clone = block.clone();

            // The clone goes right after its source, and every block is renumbered from 1.
            // Example: copying page 1 of [A,B,C] gives [A,B,B',C] with orders 1 to 4.
            blocks.add(page + 1, clone);

            for (int i = 0; i < blocks.size(); i++) {
                BlockJson cBlock = blocks.get(i);
                cBlock.setOrder(i + 1);
            }

            String path = block.getBlockFilename();
            String filename = TPUtil.stripFilename(path);

            String full_path = Settings.getTitlesDirectory() + File.separator + filename;

            String random = SecureUtil.getRandomInt();
            // A new image name is built from the user id, the comic id, the source block's order
            // after renumbering and a random part, so the clone does not share the source's file.
            String block_filename = Constants.QINIU_COMICS_TITLES_PATH + File.separator + "title_" + Settings.getUserId() + comic.getId() + block.getOrder() + "_" + random + ".jpg";
            String block_path = Settings.getTitlesDirectory() + File.separator + TPUtil.stripFilename(block_filename);

            // The source's local image is copied to the clone's new path before the clone points
            // at it, and uploadPreview is sent with the new name.
            TPUtil.copy(full_path, block_path);

            clone.setBlockFilename(block_filename);

            ListEvent event = new ListEvent("uploadPreview", block_filename, this);
            dispatchEvent(event);
        }

        trace("onCopyPage() post count " + blocks.size());

        // saveTemp is dispatched even when no block was copied.
        ListEvent event = new ListEvent("saveTemp", getModel(), this);
        dispatchEvent(event);

        if(CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("wuiii");
        }
    }

    public void onDeletePage(int index) {
        ComicJson comic = getModel().getComicJson();
        ArrayList<BlockJson> blocks = comic.getBlocks();

        trace("onDeletePage() pre count " + blocks.size());

        // remove throws for an out-of-range index, before any event is sent.
        BlockJson block = blocks.remove(index);

        _lastRemoved = block;

        trace("onDeletePage() post count " + blocks.size());

        String file_path = block.getBlockFilename();

        // The removed block's filename goes out in deletePreview before the model is saved.
        ListEvent deleteEvent = new ListEvent("deletePreview", file_path, this);
        dispatchEvent(deleteEvent);

        ListEvent event = new ListEvent("saveTemp", getModel(), this);
        dispatchEvent(event);

        if(CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("remove");
        }
    }

    public void onPreview() {
        preview();
    }

    public void onTriggerPublish() {
        triggerPublish();
    }

    public void onCompletePublish() {
        completePublish();
    }

    public void onCompleteSave() {
        completeSave();
    }

    public int getComicId() {
        return getModel().getComicJson().getId();
    }

    @Override
    public void reset() {
        getView().reset();

        // Hides and drops the page edit view; initialize must run again before updateList can use
        // it.
        if(_pageEditoView != null) {
            _pageEditoView.hide();
            _pageEditoView = null;
        }

        _shown = false;
    }

    @Override
    public void setupEvents() {
        super.setupEvents();

        getActivity().getTitleText().setOnClickListener(this);
    }

    @Override
    public void removeEvents() {
        super.removeEvents();

        getActivity().getTitleText().setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Taps on the title text are received, but no action is taken.
        if(v == getActivity().getTitleText()) {

        }
    }

    public void triggerPublish() {
        ListEvent event = new ListEvent("startPublish", getModel(), this);
        dispatchEvent(event);
    }

    public void startPublish() {
        // Does nothing until setupAndroidComponents has set the page edit view.
        if(_pageEditoView != null) {
            _pageEditoView.showPublishStep1();
        }
    }

    private void completeSave() {
        syncModels();

        quit();
    }

    /**
     * 从草稿数据同步漫画标题
     */
    public void syncModels(){
        ListModel listModel = getModel();
        ComicJson comicJson = listModel.getComicJson();
        // The draft is looked up by the comic id; if no draft matches, the title stays as it is.
        comics comic = UserDraftManager.getInstance().getComicById(comicJson.getId());

        if (comic != null) {
            comicJson.setTitle(comic.getTitle());
        }

    }

    private void completePublish() {
        syncModels();


        // Titles are synced before completePublish, so the event carries the draft's title.
        ListEvent event = new ListEvent("completePublish", getModel(), this);
        dispatchEvent(event);
    }

    public void startShare() {
        syncModels();


        ListEvent event = new ListEvent("startShare", getModel(), this);
        dispatchEvent(event);
    }

    private void preview() {
        ListEvent event = new ListEvent("previewBlock", getModel(), this);
        dispatchEvent(event);
    }

    private void quit() {
        // Sent without a model or sender.
        ListEvent event = new ListEvent("quitCreate");
        dispatchEvent(event);
    }

    private void updateList() {
        trace("updateList()");

        ComicJson json = getModel().getComicJson();
        ArrayList<BlockJson> blocks = json.getBlocks();

        List<PageModel> pageList = new ArrayList<PageModel>();

        for(int i = 0; i < blocks.size(); ++i) {
            BlockJson block = blocks.get(i);

            PageModel model = new PageModel();

            // Blocks with an empty filename still get a page entry, just without a local path or
            // picture, so page positions stay in step with block indexes.
            if(!TPUtil.isStrEmpty(block.getBlockFilename())) {
                String fileName = TPUtil.stripFilename(block.getBlockFilename());
                String fileNamePath = Settings.getTitlesDirectory() + File.separator + fileName;

                trace("initialize() block " + i + ": " + fileName);

                model.setLocalPath(fileNamePath);

                // The remote picture URL joins the server URL, the titles path and the same file
                // name as the local copy.
                String url = API.getQiniuServerURL() + Constants.QINIU_COMICS_TITLES_PATH + File.separator + fileName;

                model.setPicture(url);
            }

            pageList.add(model);
        }

        //add案例
        PageModel addModel = new PageModel();
        // The KeyAdd entry is appended last in both fields, so the view's list holds one more item
        // than there are blocks.
        addModel.setPicture("KeyAdd");
        addModel.setLocalPath("KeyAdd");
        pageList.add(addModel);

        _pageEditoView.initBlockData(pageList);

        _shown = true;
    }

    private void insertBlock(int srcIndex, int destIndex) {
        ComicJson comic = getModel().getComicJson();
        ArrayList<BlockJson> blocks = comic.getBlocks();

        // Removal comes first, so destIndex counts positions in the shortened list. Example:
        // moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
        BlockJson srcBlock = blocks.remove(srcIndex);

        blocks.add(destIndex, srcBlock);
    }

    private void swapBlock(int srcIndex, int destIndex) {
        ComicJson comic = getModel().getComicJson();
        ArrayList<BlockJson> blocks = comic.getBlocks();

        BlockJson srcBlock = blocks.get(srcIndex);
        BlockJson destBlock = blocks.get(destIndex);

        if(srcBlock != null && destBlock != null) {
            blocks.set(destIndex, srcBlock);
            blocks.set(srcIndex, destBlock);
        } else {
            trace("swapBlock() index out of bounds.");
        }
    }

    private void setupAndroidComponents() {
        CreateUmengUtil.clickComplete();

        _pageEditoView = getActivity().getPageEditView();
        _pageEditoView.setPageEditorListener(this);
        _pageEditoView.show();
    }

    private void jumpToLastPage(int page) {
        // Hides the page edit view before switching to editing the given page.
        _pageEditoView.setVisibility(View.GONE);
        onJumpToPage(page);
    }

    public void completeShare(comics pModel) {
        CreateUtils.trace(this, "completeShare() comic " + pModel);

        _pageEditoView.completeShare(pModel);
    }

    public void resume(CreateActivity createActivity) {
        _activity = createActivity;
    }

    public boolean onBack() {
        return false;

    }

    public void close() {
        // Shows the back control again, then dispatches closeListStartEdit.
        getActivity().showBack();

        ListEvent event = new ListEvent("closeListStartEdit", getModel(), this);
        dispatchEvent(event);
    }
}
