/*
 * Holds the resource list for one character category, keyed by comicQDIYCategoryID and the current
 * CharacterData, and turns taps on it into EditorEvents posted on the default EventBus. refresh
 * asks QDIYDataManager for the first page and replaces resList, while loadMore appends further
 * pages until an empty one clears hasMore. A tap on an entry with db_id -1 posts a clear event for
 * the current part; any other tap looks up the entry's part data through getResInfo and posts an
 * event whose code depends on the returned fitting model. Changing the category id or part empties
 * the list so the next load starts fresh.
 */
package com.evneren.gugu.modules.create.views.android.model.q.reslist;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.utils.CreateDiyUmengUtil;
import com.evneren.gugu.modules.create.views.android.model.AbsCharacterPartPackageResMenuModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QCharacterPartPackageResMenuModel extends AbsCharacterPartPackageResMenuModel {

    protected Part part;
    protected String title;
    protected int comicQDIYCategoryID;
    protected boolean hasMore = true;

    public int getComicQDIYCategoryID() {
        return comicQDIYCategoryID;
    }

    public Part getPart() {
        return part;
    }

    /**
     * Only a real change resets state; setting the same id keeps the loaded list, hasMore and
     * isInit, which lets a cached model be reused without reloading.
     */
    public void setComicQDIYCategoryID(int type) {
        if (comicQDIYCategoryID != type) {
            comicQDIYCategoryID = type;
            isInit = false;
            hasMore = true;
            resList.clear();
        }
    }

    public void setPart(Part part) {
        // A null part is ignored and the previous part kept; unlike a category change, a new part
        // does not reset hasMore.
        if (part != null) {
            if (this.part == null || this.part != part) {
                this.part = part;
                isInit = false;
                resList.clear();
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Uri getPackageResImage(int position) {
        res data = resList.get(position);
        // Entries with db_id -1 show the built-in clear drawable instead of the image the parent
        // class supplies.
        if (data.getDb_id() == -1) {
            return UriUtil.getUriForResourceId(R.drawable.gugu_create_clear);
        }
        return super.getPackageResImage(position);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public void onClickPackageRes(int position) {
        final res data = resList.get(position);
        CreateUtils.trace(this, "onItemCreateDIYClick() res " + data.getId());
        //清空
        if (data.getDb_id() == -1) {
            // The list holds just the current part, which is null if setPart never got a non-null
            // value; the method returns below even without an editor view, so a clear entry never
            // reaches getResInfo.
            ArrayList<Part> parts = new ArrayList<>();
            if (getEditorView() != null) {
                CreateUtils.trace(this, "onItemCreateDIYClick(mDIYController)");
                parts.add(part);
                CreateDiyUmengUtil.clickDiyClear();
                EventBus.getDefault().post(new EditorEvent(11, parts));
            }
            return;
        }
        //去掉new标签
        if (data.isNewTag()) {
            // The flag is cleared on the res object held in resList, so the tag stays off for as
            // long as this list is kept.
            data.setNewTag(false);
        }
        if (getEditorView() != null) {
            getEditorView().getQDIYDataManager().getResInfo(data, getCharacterData(), new QDIYDataManager.IGetPartDataList() {
                @Override
                public void onGetPartDataListSuccess(int fittingModel, List<PartData> parts, List<PartData> allOriginalParts) {
                    CreateUtils.trace(this, "onGetPartDataListSuccess()==" + parts.size());
                    // Fitting models 2 and 4 both post code 9, 3 posts code 10, and any other
                    // value posts nothing; the editor view is checked again because it may be gone
                    // by the time the callback runs.
                    switch (fittingModel) {
                        case 2:
                        case 4:
                            //整套
                            if (getEditorView() != null) {
                                CreateUtils.trace(this, "onGetPartDataListSuccess(mEditorView)");
                                EventBus.getDefault().post(new EditorEvent(9, parts, allOriginalParts));
                            } else {
                                CreateUtils.trace(this, "onGetPartDataListSuccess() resatom not found.", "数据异常");
                            }
                            break;
                        case 3:
                            // 普通配件
                            if (getEditorView() != null) {
                                CreateUtils.trace(this, "onGetPartDataListSuccess(mEditorView)");
                                EventBus.getDefault().post(new EditorEvent(10, parts, allOriginalParts));
                            } else {
                                CreateUtils.trace(this, "onGetPartDataListSuccess() resatom not found.", "数据异常");
                            }
                            break;
                    }
                }

                @Override
                public void onGetPartDataListFail(String errorMessage) {
                    CreateUtils.trace(this, errorMessage, "数据异常");
                }
            });
        }
    }


    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        // isInit goes false and isUpdating true before the request; refresh returns false even
        // though it starts a request, whereas loadMore returns true when it sends one.
        isInit = false;
        isUpdating = true;
        onCallApi(true);
        return false;
    }

    @Override
    public boolean loadMore() {
        if (hasMore) {
            isUpdating = true;
            onCallApi(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onCallApi(boolean refresh) {
        if (getEditorView() != null) {
            getEditorView().getQDIYDataManager().getResList(comicQDIYCategoryID, getCharacterData(), refresh, true, new QDIYDataManager.IGetResList() {
                @Override
                public void onGetResListSuccess(List<res> result) {
                    isInit = true;
                    isUpdating = false;
                    // A refresh result replaces the whole list, e.g. a list of 40 entries followed
                    // by a 20-entry result ends with those 20.
                    resList.clear();
                    resList.addAll(result);
                    getPresenter().onRefreshPackageRes(QCharacterPartPackageResMenuModel.this);
                }

                @Override
                public void onGetResListLoadMoreSuccess(List<res> result) {
                    isUpdating = false;
                    // A null or empty page ends paging: hasMore turns false, the presenter is not
                    // notified, and later loadMore calls return false until the category id
                    // changes.
                    if (result != null && result.size() > 0) {
                        resList.addAll(result);
                        getPresenter().onRefreshPackageRes(QCharacterPartPackageResMenuModel.this);
                    } else {
                        hasMore = false;
                    }
                }

                @Override
                public void onGetResListFail(String errorMessage) {
                    // On failure the list is left unchanged; only the updating flag is cleared and
                    // the presenter told.
                    isUpdating = false;
                    if (presenter != null) {
                        presenter.loadFail(QCharacterPartPackageResMenuModel.this);
                    }
                }
            });
        }
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return false;
    }
}
