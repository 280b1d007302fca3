/*
 * Drives the club shop screen: it keeps the shown active value, coins and gems in step with the
 * server and builds the two shop tabs. Wealth is fetched on every resume and again whenever an
 * UpdateShopCoinEvent arrives on EventBus, which ClubShopGoodsControllerV2 posts after a purchase.
 * The subscription is live only between onStart and onStop. The buy-record, diamond and coin
 * actions each log a tracking call and then open their screen.
 */
package com.evneren.gugu.modules.club.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.club.activity.ClubShopActivity;
import com.evneren.gugu.modules.club.api.ClubShopApi;
import com.evneren.gugu.modules.club.event.UpdateShopCoinEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.DiamondConvertController;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClubShopController extends ClubShopActivity.AbsClubShopController {


    /**
     * Created lazily on the first getWealth, from mViewHandler's Activity, and reused afterwards.
     */
    private ClubShopApi clubShopApi;
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so wealth events are handled only while the screen
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWealth();
    }

    private void getWealth() {
        if (clubShopApi == null){
            clubShopApi = ClubShopApi.getApi(mViewHandler.getActivity());
        }
        // A failure or a null asset leaves the last shown values on screen unchanged.
        clubShopApi.getClubWealth(mViewHandler.getClubId(), new ClubShopApi.OnWealthCallback() {
            @Override
            public void onWealthSuccess(Asset asset) {
                if (asset != null){
                    mViewHandler.setValue(asset.getActive());
                    mViewHandler.setCoin(asset.getCoins());
                    mViewHandler.setDiamond(asset.getGems());
                }
            }

            @Override
            public void onWealthFail(Exception e, String msg) {

            }
        });
    }

    @Subscribe
    public void onUpdateWealthEvent(UpdateShopCoinEvent updateShopCoinEvent){
        getWealth();
    }

    @Override
    public void onBuyRecord() {
        UmengTrackUtils.clickBuyRecord();
        ClubShopRecordActController.open(mViewHandler.getActivity(), mViewHandler.getClubId());
    }

    @Override
    public void onDiamondAdd() {
        UmengTrackUtils.addDiamondInClubShop();
        DiamondConvertController.open(mViewHandler.getActivity(),
                1005,
                1,
                DiamondConvertController.class);
    }

    @Override
    public void onCoinAdd() {
        UmengTrackUtils.addGoldInClubShop();
        GoldConvertController.open(mViewHandler.getActivity(),
                1005,
                2,
                GoldConvertController.class);
    }

    @Override
    public FragmentStatePagerAdapter setViewPagerAdapter() {
        // Titles and fragments are matched by index, so the goods tab comes first and the style
        // tab second in both arrays.
        String[]titles = {mViewHandler.getActivity().getString(R.string.club_shop_tab_goods)
                ,mViewHandler.getActivity().getString(R.string.club_shop_tab_style)};
        Bundle bundle =new Bundle();
        // ClubShopGoodsControllerV2's constructor reads this "clubId" key back from its fragment
        // arguments. The style tab is created without arguments.
        bundle.putString("clubId",mViewHandler.getClubId());
        Fragment[] fragments = {RefreshAndLoadMoreFragment.newInstance(ClubShopGoodsControllerV2.class,
                bundle)
                ,RefreshAndLoadMoreFragment.newInstance(UpgradeStyleController.class)
        };
        return new ViewPagerStateFragmentAdapter(mViewHandler.getActivity().getSupportFragmentManager(),
                titles,
                Arrays.asList(fragments),
                mViewHandler.getActivity());
    }

}
