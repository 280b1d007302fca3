/*
 * Backs a paged menu of recommended suits in the character editor. Suit pages are fetched for the
 * character's sex and kept in resList behind a null placeholder at index 0, which acts as the shop
 * entry. A click on that entry opens the clothing shop, and a click on any other entry either
 * shows a purchase dialog or requests the suit's resources and applies them. The callback built in
 * the constructor sends each paging result to the matching on... method. Those methods update the
 * inherited isInit, isUpdating and isMore flags and notify the presenter. setCharacterData must
 * come before refresh, which does nothing without character data.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.models.bean.SuitBean;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.List;

public class SpCharacterSuitRecommendPackageResMenuModel extends AbsPackageResMenuModel<SuitBean> implements IRefreshAndLoadMoreList<SuitBean> {

    /**
     * Built once in the constructor and reused by both refresh and loadMore; its listener is the
     * anonymous callback below.
     */
    private PagingRequest pagingRequest;
    /**
     * Created lazily on the first clickSuit call and reused for later clicks.
     */
    private Request request;
    private CharacterData characterData;

    public SpCharacterSuitRecommendPackageResMenuModel() {
        SingleTypeRefreshAndLoadMoreCallback<List<SuitBean>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SuitBean>>() {
            @Override
            protected void onRefreshDataSuccess(List<SuitBean> data) {
                SpCharacterSuitRecommendPackageResMenuModel.this.onRefreshSuccess(data);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SuitBean> data) {
                SpCharacterSuitRecommendPackageResMenuModel.this.onLoadMoreSuccess(data);
            }

            @Override
            protected void onNoMoreData() {
                SpCharacterSuitRecommendPackageResMenuModel.this.onNoMoreData();
            }

            @Override
            public void onFail(Exception e, String msg) {
                SpCharacterSuitRecommendPackageResMenuModel.this.onFail(msg);
            }
        };
        // Each page is read from the "list" array of the response; a null or empty page counts as
        // the end, which routes to onNoMoreData and stops further loadMore calls.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SuitBean>>() {
            @Override
            public List<SuitBean> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<SuitBean>>() {}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SuitBean> data) {
                return data == null || data.size() == 0;
            }
        });
        // Pages hold up to 30 suits; the sex filter is added per refresh, not here.
        pagingRequest = new PagingRequest(null, "?m=Api&c=Giftpack&a=get_recommend_suit_list").setMethod(0).setPageSize(30).setListener(callback);
    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.new_shop_q_tab_taozhuang_recommend);
    }

    public void setCharacterData(CharacterData characterData) {
        // Instances are compared by reference, so a different CharacterData object resets isInit
        // and empties the list for the next refresh, while passing the same object keeps the
        // loaded suits.
        if(this.characterData == null || this.characterData != characterData) {
            this.characterData = characterData;
            isInit = false;
            resList.clear();
        }
    }

    @Override
    public int getPackageResPlaceImage(int position) {
        return R.drawable.emptysate_suit;
    }

    @Override
    public Uri getPackageResImage(int position) {
        // Position 0 is the shop-entry placeholder, so it gets a fixed drawable; other positions
        // use the suit's title image scaled to w by w.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(resList.get(position).getTitle_image(), w, w);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        // The buy label appears only on suits whose has_purchased is 0; the shop entry and owned
        // suits get no name.
        return (position == 0 || resList.get(position).getHas_purchased() != 0) ? null : ContextUtil.getApplication().getString(R.string.activity_my_wealth_go_to_buy);
    }

    @Override
    public void onBeforeBind() {
        // no op
    }

    @Override
    public void onClickPackageRes(final int position) {
        if (position == 0) {
            openShop(getEditorView());
        } else {
            // A has_purchased value of 0 means not owned, so a purchase dialog comes first; any
            // other value applies the suit at once.
            if (resList.get(position).getHas_purchased() == 0) {
                // The dialog is reached through the parent presenter's editor view; if any link in
                // that chain is missing, the click does nothing.
                if(getPresenter() != null
                        && getPresenter().getParentPresenter() != null
                        && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                    ICreateMenuPresenter createPresenter = (ICreateMenuPresenter) getPresenter().getParentPresenter();
                    EditorView editorView = createPresenter.getEditorView();
                    if(editorView != null
                            && editorView.getActivity() != null
                            && editorView.getActivity().getController() != null
                            && editorView.getActivity().getController().getView() != null) {
                        editorView.getActivity().getController().getView().showBuySuitDialog(resList.get(position).getSuit_id(), resList.get(position).getTitle(), new IStatusCallback() {
                            @Override
                            public void onSuccess() {
                                // After a successful purchase the local entry is marked owned so
                                // the refreshed list drops its buy label, then the suit is
                                // applied; a failed purchase changes nothing.
                                resList.get(position).setHas_purchased(1);
                                presenter.onRefreshPackageRes(SpCharacterSuitRecommendPackageResMenuModel.this);
                                clickSuit(resList.get(position).getSuit_id());
                            }

                            @Override
                            public void onFail(String msg) {

                            }
                        });
                    }
                }
            } else {
                clickSuit(resList.get(position).getSuit_id());
            }
        }
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return true;
    }

    protected void openShop(EditorView editorView) {
        if(editorView != null) {
            CreateUmengUtil.clickGoToSpShop();
            // Gender is turned into the shop's code: "male" gives "1", "female" gives "0", any
            // other value gives "2". characterData and its gender must be non-null, since
            // switching on a String dereferences it.
            String gender = characterData.getGender();
            switch (gender) {
                case "male":
                    gender = "1";
                    break;
                case "female":
                    gender = "0";
                    break;
                default:
                    gender = "2";
                    break;
            }
            if (editorView.getActivity() != null) {
                ClothingStoreDialog.openClothingShop(gender, 0, editorView.getActivity().getSupportFragmentManager());
            }
        }
    }

    private void clickSuit(String suitId) {
        if(request == null) {
            // The callback reads the suit's resources from "res_list" and applies them facing the
            // character's direction, or direction 2 when that value is 0 or below (for example -1
            // becomes 2).
            request = Request.build("?m=Api&c=Giftpack&a=spdiy_suit_init_comic").setMethod(0).setRequestCallback(new RequestCallback(null) {
                @Override
                protected void onSuccess(ApiResult apiResult) {
                    if(getEditorView() != null) {
                        List<ResAllSteeringData> list = apiResult.getSuccessList(new TypeToken<List<ResAllSteeringData>>() {}.getType(), "res_list");
                        getEditorView().changeSuit(list, characterData.getDirection() > 0 ? characterData.getDirection() : 2);
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {

                }
            });
        }
        // The clicked suit's id is added as suit_id before each send of the shared request.
        request.addUrlParams("suit_id", suitId).sendRequest();
    }

    @Override
    public boolean refresh() {
        if(characterData != null) {
            if(presenter != null) {
                presenter.loading(this);
            }
            // isMore is reset so paging can resume after an earlier empty page had stopped it.
            isMore = true;
            isUpdating = true;
            // Only "male" maps to "1"; "female" and every other value map to "0", unlike the
            // three-way mapping in openShop.
            pagingRequest.addUrlParams("sex", characterData.getGender().equals("male") ? "1" : "0").refresh();
            return true;
        }
        // Without character data nothing is requested and the caller gets false.
        return false;
    }

    @Override
    public boolean loadMore() {
        // Allowed only until an empty page has cleared isMore.
        if(isMore) {
            isUpdating = true;
            pagingRequest.loadMore();
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshSuccess(List<SuitBean> data) {
        isInit = true;
        isUpdating = false;
        resList.clear();
        resList.addAll(data);
        // The null goes in after the data so suits sit at positions 1 and up; 30 fetched suits
        // give a list of 31.
        resList.add(0, null);
        if(presenter != null) {
            presenter.onRefreshPackageRes(SpCharacterSuitRecommendPackageResMenuModel.this);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<SuitBean> data) {
        isUpdating = false;
        // Appended at the end, so the placeholder stays at index 0.
        resList.addAll(data);
        if(presenter != null) {
            presenter.onRefreshPackageRes(SpCharacterSuitRecommendPackageResMenuModel.this);
        }
    }

    @Override
    public void onNoMoreData() {
        isMore = false;
    }

    @Override
    public void onFail(String msg) {
        // A failure clears only the busy flag; resList and isInit keep their previous values.
        isUpdating = false;
        if(presenter != null) {
            presenter.loadFail(this);
        }
    }
}
