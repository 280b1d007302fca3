/*
 * Holds the newbie activity data for the suit dialog, looks up suits by type, sends the claim
 * request and turns each suit's state into dialog images and text. setData must run first, because
 * it stores the data and the presenter and fills the type-keyed cache that every click and getter
 * reads. A click makes a suit current and, when claiming is allowed, sends one request. Success
 * and failure both clear the pending suit, post a CommonEvent and ask the presenter to refresh,
 * after which the presenter reads the getters again.
 */
package com.evneren.gugu.modules.home.model;

import android.util.SparseArray;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.modules.home.presenter.INewbieTaskDialogPresenter;
import com.evneren.lib.core.app.ResourcesUtils;

import org.greenrobot.eventbus.EventBus;

public class NewbieTaskDialogModel implements INewbieTaskDialogModel<NewbieActivityStatusItemData> {

    private NewbieActivityStatusItemData mNewbieActivityStatusItemData;
    private INewbieTaskDialogPresenter mPresenter;

    private Request mRequestGainSuit;

    /**
     * Suits keyed by their type code and filled in setData. Clicks and getters reach suits only
     * through this map.
     */
    private SparseArray<NewbieActivityStatusItemData.SuitItemData> mCache = new SparseArray<>();

    /**
     * The suit last clicked. getSuitDetailsImg, getSuitDetailsTitle, getSuitExplain and the amount
     * getters return 0 or null while it is null.
     */
    private NewbieActivityStatusItemData.SuitItemData mCurrentSuit;

    /**
     * The suit whose claim request is in flight, or null when none is pending.
     */
    private NewbieActivityStatusItemData.SuitItemData mClaimingSuit;

    @Override
    public void setData(NewbieActivityStatusItemData data, INewbieTaskDialogPresenter INewbieTaskDialogPresenter) {
        this.mNewbieActivityStatusItemData = data;
        this.mPresenter = INewbieTaskDialogPresenter;
        // Only the first entry for each type is cached. A later duplicate, or the same type in
        // data passed to a later setData call, leaves the earlier object in place, so the getters
        // keep reading that object.
        for (NewbieActivityStatusItemData.SuitItemData suitItemData : mNewbieActivityStatusItemData.getList()) {

            if (mCache.get(suitItemData.getType()) == null) {
                mCache.put(suitItemData.getType(), suitItemData);
            }
        }
    }

    @Override
    public void onClickSuitXiaohei() {
        gainSuit(NewbieActivityStatusItemData.SUIT_XIAOHEI);
    }

    @Override
    public void onClickSuitManNiang() {
        gainSuit(NewbieActivityStatusItemData.SUIT_MANNIANG);
    }

    @Override
    public void onClickSuitQiang() {
        gainSuit(NewbieActivityStatusItemData.SUIT_QIANG);
    }

    @Override
    public void onClickSuitDaim() {
        gainSuit(NewbieActivityStatusItemData.SUIT_DAIM);
    }

    @Override
    public void onClickSuitChu() {
        gainSuit(NewbieActivityStatusItemData.SUIT_CHU);
    }

    /**
     * Makes the suit of the given type current and claims it when the rules allow. A type with no
     * cached suit does nothing at all, not even a refresh.
     */
    public void gainSuit(int type) {
        if (mCache.get(type) != null) {
            mCurrentSuit = mCache.get(type);
            //能领取的前提 今天没领过
            if (mClaimingSuit == null && mNewbieActivityStatusItemData.getToday_received() == 0 && mCurrentSuit.getHas_received() == 0) {
                // The request and its callback are built once and reused for every later claim.
                // The callback reads mClaimingSuit, not mCurrentSuit, so it updates the suit that
                // was sent even if another suit was clicked in the meantime.
                if (mRequestGainSuit == null) {
                    mRequestGainSuit = Request.build("?m=Api&c=Newbie&a=gain_suit")
                            .setMethod(0)
                            .setRequestCallback(new RequestCallback(null) {
                                @Override
                                protected void onSuccess(ApiResult result) {
                                    NewbieActivityStatusItemData.SuitItemData claimedSuit = mClaimingSuit;
                                    mClaimingSuit = null;
                                    // Marking today as claimed blocks further claims until setData
                                    // supplies new data.
                                    mNewbieActivityStatusItemData.setToday_received(1);
                                    // The response data must hold own_type and a gain object whose
                                    // gems and coins are numeric strings. These values replace the
                                    // reward fields shown in the details.
                                    claimedSuit.setOwn_type(result.getData().getAsJsonObject().get("own_type").getAsString());
                                    claimedSuit.setGems(Integer.parseInt(result.getData().getAsJsonObject().get("gain").getAsJsonObject().get("gems").getAsString()));
                                    claimedSuit.setCoins(Integer.parseInt(result.getData().getAsJsonObject().get("gain").getAsJsonObject().get("coins").getAsString()));
                                    claimedSuit.setHas_received(1);
                                    EventBus.getDefault().post(new CommonEvent(2));
                                    mPresenter.refresh();
                                }

                                @Override
                                protected void onFail(Exception e, String message) {
                                    // Failure only clears the pending suit and leaves the claim
                                    // flags unchanged, so the same suit can be clicked and claimed
                                    // again.
                                    mClaimingSuit = null;
                                    EventBus.getDefault().post(new CommonEvent(2));
                                    mPresenter.refresh();
                                }
                            });
                }
                // The type parameter is set before sending so that the request targets the clicked
                // suit.
                mRequestGainSuit.addUrlParams("type", type + "");
                // Recorded before sending, so the callback knows which suit to update and further
                // clicks are refused while the request is pending.
                mClaimingSuit = mCurrentSuit;
                mRequestGainSuit.sendRequest();
            } else {
                // Already claimed today, this suit was already received, or a claim is pending: only redraw.
                mPresenter.refresh();
            }
        }
    }

    @Override
    public String getSuitMainTitle() {
        return mNewbieActivityStatusItemData.getEnd_date() + ResourcesUtils.getString(R.string.new_bite_task_dialog_main_title);
    }

    @Override
    public int getSuitXiaoheiImg() {
        // Requires a cached suit of this type. A claimed suit shows the first drawable and an
        // unclaimed suit the _b drawable. The four image getters below follow the same rule.
        return mCache.get(NewbieActivityStatusItemData.SUIT_XIAOHEI).getHas_received() == 1 ? R.drawable.xiaohei : R.drawable.xiaohei_b;
    }

    @Override
    public int getSuitManNiangImg() {

        return mCache.get(NewbieActivityStatusItemData.SUIT_MANNIANG).getHas_received() == 1 ? R.drawable.manniang : R.drawable.manniang_b;
    }

    @Override
    public int getSuitQiangImg() {

        return mCache.get(NewbieActivityStatusItemData.SUIT_QIANG).getHas_received() == 1 ? R.drawable.qianq : R.drawable.qianq_b;
    }

    @Override
    public int getSuitDaimImg() {

        return mCache.get(NewbieActivityStatusItemData.SUIT_DAIM).getHas_received() == 1 ? R.drawable.daim : R.drawable.daim_b;
    }

    @Override
    public int getSuitChuImg() {
        return mCache.get(NewbieActivityStatusItemData.SUIT_CHU).getHas_received() == 1 ? R.drawable.chuchu : R.drawable.chuchu_b;
    }

    @Override
    public int getSuitDetailsImg() {
        // Picks the details drawable from the current suit's type and claimed flag. A type outside
        // the five codes also yields 0.
        if (mCurrentSuit != null) {
            int type = mCurrentSuit.getType();
            if (type == NewbieActivityStatusItemData.SUIT_MANNIANG) {
                return mCurrentSuit.getHas_received() == 1 ? R.drawable.suit_details_cmn : R.drawable.suit_details_cmn_2;
            } else if (type == NewbieActivityStatusItemData.SUIT_XIAOHEI) {
                return mCurrentSuit.getHas_received() == 1 ? R.drawable.suit_details_xh : R.drawable.suit_details_xh_2;
            } else if (type == NewbieActivityStatusItemData.SUIT_QIANG) {
                return mCurrentSuit.getHas_received() == 1 ? R.drawable.suit_details_qq : R.drawable.suit_details_qq_2;
            } else if (type == NewbieActivityStatusItemData.SUIT_DAIM) {
                return mCurrentSuit.getHas_received() == 1 ? R.drawable.suit_details_dm : R.drawable.suit_details_dm_2;
            } else if (type == NewbieActivityStatusItemData.SUIT_CHU) {
                return mCurrentSuit.getHas_received() == 1 ? R.drawable.suit_details_cc : R.drawable.suit_details_cc_2;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public String getSuitDetailsTitle() {

        if (mCurrentSuit != null) {
            // The received or unreceived template has every hyphen replaced by the suit's name
            // string.
            String s = GuGuContextUtil.getApplication().getString(mCurrentSuit.getHas_received() == 1 ? R.string.new_bite_task_dialog_son_title_received : R.string.new_bite_task_dialog_son_title_unreceived);

            int type = mCurrentSuit.getType();
            if (type == NewbieActivityStatusItemData.SUIT_MANNIANG) {
                return s.replace("-", GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_suit_manniang));
            } else if (type == NewbieActivityStatusItemData.SUIT_XIAOHEI) {
                return s.replace("-", GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_son_title_xiaohei));
            } else if (type == NewbieActivityStatusItemData.SUIT_QIANG) {
                return s.replace("-", GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_son_title_qiang));
            } else if (type == NewbieActivityStatusItemData.SUIT_DAIM) {
                return s.replace("-", GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_son_title_daim));
            } else if (type == NewbieActivityStatusItemData.SUIT_CHU) {
                return s.replace("-", GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_son_title_chu));
            }
            return null;
        }
        return null;
    }

    @Override
    public String getSuitExplain() {
        if (mCurrentSuit != null) {
            if (mCurrentSuit.getHas_received() == 1) {
                return GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_title);
            } else {
                // For an unclaimed suit, any non-zero remaining_days selects the normal text and
                // zero selects the overdue text.
                return (mNewbieActivityStatusItemData.getRemaining_days() != 0 ? GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_title2) : GuGuContextUtil.getApplication().getString(R.string.new_bite_task_dialog_title_overdue));
            }
        }
        return null;
    }

    @Override
    public String getSuitDetailsRefund() {
        return mCurrentSuit.getOwn_type();
    }

    @Override
    public int getSuitDetailsRefundDiamondNum() {
        // The gem count from the data or from the last successful claim of this suit, or 0 when no
        // suit is current.
        if (mCurrentSuit != null) {
            return mCurrentSuit.getGems();
        }
        return 0;
    }

    @Override
    public int getSuitDetailsRefundGoldNum() {
        if (mCurrentSuit != null) {
            return mCurrentSuit.getCoins();
        }
        return 0;
    }
}
