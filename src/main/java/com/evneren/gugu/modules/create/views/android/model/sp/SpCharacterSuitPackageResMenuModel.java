/*
 * Supplies the suit menu for one gift pack: a paged list of suits fetched by gift pack ID and the
 * character's sex, with a shop entry at index 0. setCharacterData must be called before refresh,
 * which returns false without a character. The callback built in the constructor routes pages into
 * resList through onRefreshSuccess and onLoadMoreSuccess. Clicking an unbought suit opens a buy
 * dialog and applies the suit after a successful purchase; clicking a bought suit applies it
 * directly through clickSuit. clickSuit fetches the suit's parts and hands them to the editor view
 * together with the character's direction.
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

/**
 * 套装
 */
public class SpCharacterSuitPackageResMenuModel extends AbsPackageResMenuModel<SuitBean> implements IRefreshAndLoadMoreList<SuitBean> {
    private CharacterData characterData;

    public SpCharacterSuitPackageResMenuModel() {
        // Each paging outcome is forwarded to the model's handler of the same name.
        SingleTypeRefreshAndLoadMoreCallback<List<SuitBean>> listCallback = new SingleTypeRefreshAndLoadMoreCallback<List<SuitBean>>() {
            @Override
            protected void onRefreshDataSuccess(List<SuitBean> data) {
                SpCharacterSuitPackageResMenuModel.this.onRefreshSuccess(data);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SuitBean> data) {
                SpCharacterSuitPackageResMenuModel.this.onLoadMoreSuccess(data);
            }

            @Override
            protected void onNoMoreData() {
                SpCharacterSuitPackageResMenuModel.this.onNoMoreData();
            }

            @Override
            public void onFail(Exception e, String msg) {
                SpCharacterSuitPackageResMenuModel.this.onFail(msg);
            }
        };

        // Suits are read from the list field of the reply, and a null or empty page is reported as
        // having no more data.
        listCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SuitBean>>() {
            @Override
            public List<SuitBean> parseToTargetData(ApiResult data) {
                return data.getSuccessList(new TypeToken<List<SuitBean>>() {}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SuitBean> targetData) {
                return (targetData == null || targetData.size() == 0) ? true : false;
            }
        });

        // Requests use method 0 and pages of 30. giftpack_id and sex are added in refresh.
        pagingRequest = new PagingRequest(null, "?m=Api&c=Giftpack&a=get_giftpack_suit_list").setMethod(0).setPageSize(30).setListener(listCallback);
    }

    /**
     * Gift pack whose suits are listed. It is sent as giftpack_id on every refresh.
     */
    private String giftPackId;
    private PagingRequest pagingRequest;
    private Request request;

    @Override
    public void onBeforeBind() {

    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.new_shop_q_tab_taozhuang);
    }

    public void setCharacterData(CharacterData characterData) {
        // Only a different character object (compared by reference) clears the list and isInit.
        // Passing the same object again keeps the loaded suits, even if its data changed.
        if (this.characterData == null || this.characterData != characterData) {
            this.characterData = characterData;
            resList.clear();
            isInit = false;
        }
    }

    public void setGiftPackId(String id) {
        this.giftPackId = id;
    }

    @Override
    public int getPackageResPlaceImage(int pos) {
        return R.drawable.emptysate_suit;
    }

    @Override
    public Uri getPackageResImage(int pos) {
        if (pos == 0) {
            return UriUtil.getUriForResourceId(R.drawable.fzd);
        } else {
            // Position 0 is the null shop slot and shows a fixed drawable. Other positions use the
            // suit's title image at w by w.
            return TPUtil.cloudSpliceUrl(resList.get(pos).getTitle_image(),  w, w);
        }
    }

    @Override
    public int getPackageResImageRes(int pos) {
        return 0;
    }

    @Override
    public String getPackageResName(int pos) {
        // Position 0 and bought suits show no label. A suit whose has_purchased is 0 shows the
        // go-to-buy string.
        return pos == 0 ? null : resList.get(pos).getHas_purchased() == 0 ? ContextUtil.getApplication().getString(R.string.activity_my_wealth_go_to_buy) : null;
    }

    @Override
    public void onClickPackageRes(final int position) {
        // Position 0 opens the shop. Every other position is a suit in resList.
        if (position == 0) {
            openShop(getEditorView());
        } else {
            if (resList.get(position).getHas_purchased() == 0) {
                // The buy dialog is reached through the parent presenter, its editor view, the
                // activity, the controller and the controller's view. If any link is missing, the
                // click does nothing.
                if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                    ICreateMenuPresenter p = (ICreateMenuPresenter) getPresenter().getParentPresenter();
                    EditorView editorView = p.getEditorView();
                    if (editorView != null && editorView.getActivity() != null && editorView.getActivity().getController() != null && editorView.getActivity().getController().getView() != null) {
                        editorView.getActivity().getController().getView().showBuySuitDialog(resList.get(position).getSuit_id(), resList.get(position).getTitle(), new IStatusCallback() {
                            @Override
                            public void onSuccess() {
                                // After a successful purchase, the suit is marked bought locally
                                // and the menu is redrawn so the buy label goes away. The suit is
                                // then applied without a new refresh.
                                resList.get(position).setHas_purchased(1);
                                presenter.onRefreshPackageRes(SpCharacterSuitPackageResMenuModel.this);
                                clickSuit(resList.get(position).getSuit_id());
                            }

                            @Override
                            public void onFail(String message) {
                            }
                        });
                    }
                }
            } else {
                clickSuit(resList.get(position).getSuit_id());
            }
        }
    }

    protected void openShop(EditorView editorView) {
        if(editorView != null) {
            CreateUmengUtil.clickGoToSpShop();
            // Needs a non-null character and gender, since a switch on a null String throws
            // NullPointerException. Maps male to "1", female to "0" and anything else to "2".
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
        // The request is built once and reused. Its "sex" and suit_id values are set again on
        // each call from the current character.
        if (request == null) {
            request = Request.build("?m=Api&c=Giftpack&a=spdiy_suit_init_comic").setMethod(0)
                    .addUrlParams("sex", characterData.getGender().equals("male") ? "1" : "0")
                    .setRequestCallback(new RequestCallback(null) {
                        @Override
                        protected void onSuccess(ApiResult apiResult) {
                            // The callback reads characterData when the reply arrives, so the
                            // character set at that moment supplies the direction.
                            List<ResAllSteeringData> resList = apiResult.getSuccessList(new TypeToken<List<ResAllSteeringData>>() {
                            }.getType(), "res_list");
                            // fall back to direction 2 when the character has none set
                            getEditorView().changeSuit(resList, characterData.getDirection() > 0 ? characterData.getDirection() : 2);
                        }

                        @Override
                        protected void onFail(Exception e, String error) {

                        }
                    });
        }
        // Here sex is "1" only for "male". "female" and any other value both give "0", unlike the
        // three-way mapping in openShop.
        request.addUrlParams("sex", characterData.getGender().equals("male") ? "1" : "0")
                .addUrlParams("suit_id", suitId).sendRequest();
    }

    @Override
    public boolean refresh() {
        // Without a character nothing is requested and false is returned.
        if (characterData == null) {
            return false;
        }
        if (presenter != null) {
            presenter.loading(this);
        }
        // isMore is reset so that loadMore works again after an earlier end of paging.
        isMore = true;
        isUpdating = true;
        // giftPackId is sent as last set by setGiftPackId, and sex as "1" for male or "0"
        // otherwise, so the first page follows the current pack and character.
        pagingRequest.addUrlParams("giftpack_id", giftPackId);
        pagingRequest.addUrlParams("sex", characterData.getGender().equals("male") ? "1" : "0").refresh();
        return true;
    }

    @Override
    public boolean loadMore() {
        // Once onNoMoreData has cleared isMore, this returns false until the next refresh.
        if (isMore) {
            isUpdating = true;
            pagingRequest.loadMore();
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshSuccess(List<SuitBean> refreshBean) {
        isInit = true;
        isUpdating = false;
        resList.clear();
        resList.addAll(refreshBean);
        // Index 0 gets a null shop slot. For example, a page of 30 suits gives 31 entries, with
        // the suits at 1 to 30.
        resList.add(0, null);
        if (presenter != null) {
            presenter.onRefreshPackageRes(this);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<SuitBean> loadMoreBean) {
        isUpdating = false;
        // Later pages are appended behind the shop slot and the earlier suits.
        resList.addAll(loadMoreBean);
        if (presenter != null) {
            presenter.onRefreshPackageRes(this);
        }
    }

    @Override
    public void onNoMoreData() {
        isMore = false;
    }

    @Override
    public void onFail(String message) {
        // Only isUpdating is cleared. The loaded suits stay.
        isUpdating = false;
        if (presenter != null) {
            presenter.loadFail(this);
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
}
