/*
 * Gift-giving dialog whose behaviour comes from a controller class stored in its arguments bundle.
 * Each factory method records a controller class plus userName, userId and either comicId or
 * groupId. onCreateView inflates the layout, rebuilds that controller from the arguments, gives it
 * a view handler and registers it with addFragmentLife. The controller then drives the UI through
 * IGivingGiftsViewHolder (avatar, balances, cost, page count), and the pay, coin and gem clicks
 * call back into it. The pager shows one GiftsFragment per page, and dismissing the dialog resets
 * the stored selected gift id to "0".
 */
package com.evneren.gugu.modules.user.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.manager.AbsFragmentLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.gift.GiftItem;
import com.evneren.gugu.data.model.gift.GiftList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.controllers.GivingGiftsComicController;
import com.evneren.gugu.modules.user.controllers.GivingGiftsComicPlaysController;
import com.evneren.gugu.modules.user.controllers.GivingGiftsGroupController;
import com.evneren.gugu.modules.user.controllers.GivingGiftsLetterController;
import com.evneren.gugu.modules.user.controllers.GivingGiftsMovieSerialController;
import com.evneren.gugu.modules.user.controllers.GivingGiftsMovieSingleController;
import com.evneren.gugu.modules.user.controllers.GivingGiftsPlaysGroupController;
import com.evneren.gugu.modules.user.fragments.GiftsFragment;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class GivingGiftsDialog extends BaseDialogFragment {
    /**
     * Built in onCreateView from the arguments and null before that; the click handlers call it,
     * so they depend on the view having been created.
     */
    private IGivingGiftsController mController;
    /**
     * Inflated root view; the GivingGiftsViewHandler constructor looks up its children, so it must
     * be assigned before a handler is created.
     */
    private View mView;

    /**
     * Fragments recreated by the framework need a public no-arg constructor, so all inputs travel
     * in the arguments bundle, never in constructor parameters.
     */
    public GivingGiftsDialog() {
    }

    /**
     * 给创作送礼物
     */
    public static GivingGiftsDialog openComicGift(String userName, String userId, String comicId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        // The recorded controller class is read back later by
        // ControllerBuilder.create(getArguments()) in onCreateView, which picks the controller for
        // this dialog.
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsComicController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        // Comic-based dialogs store only "comicId", so getGroupId on the handler returns null for
        // them, because Bundle.getString yields null for a missing key.
        arg.putString("comicId", comicId);
        dialog.setArguments(arg);
        return dialog;
    }


    /**
     * 串玩创作送礼物
     */
    public static GivingGiftsDialog openComicPlaysGift(String userName, String userId, String comicId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsComicPlaysController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        arg.putString("comicId", comicId);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * 串玩中每组择优
     */
    public static GivingGiftsDialog openPlaysGroupGift(String userName, String userId, String comicId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsPlaysGroupController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        arg.putString("comicId", comicId);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * 情书送礼物
     */
    public static GivingGiftsDialog openLetterGift(String userName, String userId, String comicId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsLetterController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        arg.putString("comicId", comicId);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * 单部电影送礼物
     */
    public static GivingGiftsDialog openMovieSingleGift(String userName, String userId, String comicId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsMovieSingleController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        arg.putString("comicId", comicId);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * 连载电影送礼物
     */
    public static GivingGiftsDialog openMovieSerialGift(String userName, String userId, String groupId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsMovieSerialController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        // This serial-movie flow stores its id under "groupId", not "comicId", so getComicId
        // returns null here.
        arg.putString("groupId", groupId);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * 给群组送礼物
     */
    public static GivingGiftsDialog openGroupGift(String userName, String userId, String groupId) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsGroupController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        arg.putString("groupId", groupId);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * Same as the three-argument overload but also stores fromRank; without this key the handler's
     * fromRank() falls back to false.
     */
    public static GivingGiftsDialog openGroupGift(String userName, String userId, String groupId, boolean fromRank) {
        GivingGiftsDialog dialog = new GivingGiftsDialog();
        Bundle arg = ControllerBuilder.attachControllerToArgument(new Bundle(), GivingGiftsGroupController.class);
        arg.putString("userName", userName);
        arg.putString("userId", userId);
        arg.putString("groupId", groupId);
        arg.putBoolean("fromRank", fromRank);
        dialog.setArguments(arg);
        return dialog;
    }

    public void show(FragmentManager fragmentManager) {
        // Logs an analytics event on every show, then shows the dialog under the fixed tag
        // "givingGiftsDialog".
        AnalyticsUtil.trackEvent("ryy11");
        show(fragmentManager, "givingGiftsDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.LightAppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() or its window can be null, so the translucent background is applied only
        // when both exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ResourcesUtils.getColor(R.color.color_transparent_50)));
        }
        mView = inflater.inflate(R.layout.dialog_giving_gifts, container, false);
        // Must run after mView is assigned, because the handler constructed on the next line looks
        // up its views in mView.
        mController = (IGivingGiftsController) ControllerBuilder.create(getArguments()).build();
        mController.setIGivingGiftsViewHolder(new GivingGiftsViewHandler());
        // Registers the controller through addFragmentLife, which takes it as an IFragmentLife.
        addFragmentLife(mController);
        return mView;
    }

    /**
     * Contract each controller implements; onReward, onAddGems and onAddCoins are invoked from the
     * handler's click listener.
     */
    public interface IGivingGiftsController extends IFragmentLife {
        void setIGivingGiftsViewHolder(IGivingGiftsViewHolder view);

        void onReward();

        void onAddGems();

        void onAddCoins();
    }

    /**
     * Everything a controller may read (arguments, activity, lifecycle binding) or write (avatar,
     * balances, cost, page count) goes through this interface, not through the dialog directly.
     */
    public interface IGivingGiftsViewHolder {
        void setPayViewState(int state);

        void setAvatar(@Nullable Uri uri);

        void setUserIdentityLevel(int level);

        FragmentActivity getFgActivity();

        FragmentManager getFragmentManager();

        void setTips(String tips);

        <T> LifecycleTransformer<T> bindToLifecycle();

        GivingGiftsDialog getGivingGiftsDialog();

        String getUserName();

        String getUserId();

        String getComicId();

        String getGroupId();

        boolean fromRank();

        void setCoins(int coins);

        void setGems(int gems);

        void setCost(GiftItem item);

        void setDotSize(int size);

        Dialog getDialog();
    }

    public class GivingGiftsViewHandler implements IGivingGiftsViewHolder, View.OnClickListener {
        public static final int NO_SELECT = 0;
        public static final int SELECT = 1;
        private UserAvatar userAvatar;
        private TextView tvGems;
        private TextView tvCoins;
        private TextView tvCost;
        private ViewPager mViewpager;
        private TextView payView;
        private SmallDotView smallDotView;
        private View rewardContent;
        private HtmlStringBuilder builder;
        private GiftViewPagerAdapter giftViewPagerAdapter;

        /**
         * Last balances passed to setCoins and setGems, kept alongside the rendered text.
         */
        private int mCoins;
        private int mGems;

        /**
         * Created only inside onCreateView after inflation; coins text starts empty until a
         * controller calls setCoins.
         */
        GivingGiftsViewHandler() {
            userAvatar = mView.findViewById(R.id.ua_avatar);
            tvGems = mView.findViewById(R.id.tv_gems);
            tvCoins = mView.findViewById(R.id.tv_coin);
            tvCost = mView.findViewById(R.id.cost);
            mViewpager = mView.findViewById(R.id.view_pager);
            smallDotView = mView.findViewById(R.id.dot);
            tvGems.setOnClickListener(this);
            tvCoins.setOnClickListener(this);
            tvCoins.setText("");
            payView = mView.findViewById(R.id.pay);
            payView.setOnClickListener(this);
            mView.findViewById(R.id.back).setOnClickListener(this);
            builder = new HtmlStringBuilder();
            rewardContent = mView.findViewById(R.id.reward_container);
        }

        @Override
        public void setPayViewState(int state) {

        }

        @Override
        public void setAvatar(@Nullable Uri uri) {
            if (userAvatar != null) {
                userAvatar.setAvatar(uri);
            }
        }

        @Override
        public void setUserIdentityLevel(int level) {
            if (userAvatar != null) {
                userAvatar.setIdentity(level);
            }
        }

        @Override
        public FragmentActivity getFgActivity() {
            // Returns the hosting activity, which is null while the dialog is detached.
            return getActivity();
        }

        @Override
        public FragmentManager getFragmentManager() {
            // Returns the child fragment manager, so the pager's pages live inside this dialog
            // rather than in the activity.
            return getChildFragmentManager();
        }

        @Override
        public void setTips(String tips) {

        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            // Delegates to the dialog's own lifecycle binding so controller streams stop with this
            // fragment.
            return GivingGiftsDialog.this.bindToLifecycle();
        }

        @Override
        public GivingGiftsDialog getGivingGiftsDialog() {
            return GivingGiftsDialog.this;
        }

        @Override
        public String getUserName() {
            // Empty string only when there are no arguments at all; when arguments exist but the
            // key is absent, null is returned.
            return getArguments() != null ? getArguments().getString("userName") : "";
        }

        @Override
        public String getUserId() {
            return getArguments() != null ? getArguments().getString("userId") : "";
        }

        @Override
        public String getComicId() {
            return getArguments() != null ? getArguments().getString("comicId") : "";
        }

        @Override
        public String getGroupId() {
            return getArguments() != null ? getArguments().getString("groupId") : "";
        }

        @Override
        public boolean fromRank() {
            // Defaults to false when there are no arguments or the key was never stored, as with
            // the three-argument openGroupGift.
            return getArguments() != null && getArguments().getBoolean("fromRank", false);
        }

        @Override
        public Dialog getDialog() {
            return GivingGiftsDialog.this.getDialog();
        }

        @Override
        public void setGems(int gems) {
            this.mGems = gems;
            // The builder is shared by all setters, so it is cleared before and after use to keep
            // earlier text out of this label.
            builder.clear();
            builder.appendDrawable(R.drawable.icon_diamond_24).appendSpace()
                    .appendInt(mGems);
            tvGems.setText(builder.build());
            builder.clear();
        }

        @Override
        public void setCoins(int coins) {
            this.mCoins = coins;
            builder.clear();
            builder.appendDrawable(R.drawable.icon_coin_24).appendSpace()
                    .appendInt(mCoins);
            tvCoins.setText(builder.build());
            builder.clear();
        }

        @Override
        public void setCost(GiftItem item) {
            // Enables pay and shows the reward area for any selected item. Price 30 with currency
            // code 1 renders the cost label, a diamond icon, a space and "30" in blue. Price 0, or
            // a code other than 1 or 2, renders only the label.
            tvCost.setText("");
            payView.setEnabled(true);
            rewardContent.setVisibility(View.VISIBLE);
            String costStr = ResourcesUtils.getString(R.string.dialog_giving_gift_cost);
            // Relies on the builder having been cleared at the end of the previous setter; the
            // label is the first text appended.
            builder.appendStr(costStr);

            if (item.price != 0) {
                // Currency code 1 is shown with the diamond icon in blue and code 2 with the coin
                // icon in amber.
                if (item.currencyType.code == 1) { //钻石
                    builder.appendDrawable(R.drawable.icon_diamond_24).appendSpace();
                    builder.appendColorStr("#5BB4F3", String.valueOf(item.price));
                } else if (item.currencyType.code == 2) { //金币
                    builder.appendDrawable(R.drawable.icon_coin_24).appendSpace();
                    builder.appendColorStr("#EEBA00", String.valueOf(item.price));
                }
            }
            tvCost.setText(builder.build());
            builder.clear();
        }

        @Override
        public void setDotSize(int size) {
            smallDotView.setCount(size);
            // Moves the dot indicator to the selected pager page so it stays in step with swiping.
            mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    smallDotView.setIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Keeps the existing adapter when the page count is unchanged. Size 3 followed by 3
            // keeps the adapter and its pages; 3 followed by 4 builds a new adapter and resets the
            // pager.
            if (giftViewPagerAdapter == null || giftViewPagerAdapter.getCount() != size) {
                giftViewPagerAdapter = new GiftViewPagerAdapter(getChildFragmentManager(), size);
                mViewpager.setAdapter(giftViewPagerAdapter);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Resolves to the handler's getDialog, which returns the outer dialog, so the
                    // back button closes it.
                    getDialog().dismiss();
                    break;
                case R.id.pay:
                    mController.onReward();
                    break;
                case R.id.tv_coin:
                    // Logs its own event before calling the controller; the base controller's
                    // onAddCoins logs a second event when subclasses call super.
                    AnalyticsUtil.trackEvent("cx008");
                    mController.onAddCoins();
                    break;
                case R.id.tv_gems:
                    AnalyticsUtil.trackEvent("cx007");
                    mController.onAddGems();
                    break;
            }
        }
    }

    /**
     * Pager adapter with a fixed page count that creates one GiftsFragment per page on first
     * request and caches it by position.
     */
    private static class GiftViewPagerAdapter extends FragmentStatePagerAdapter {
        private int count;
        private List<Fragment> fragments = new ArrayList<>();

        GiftViewPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Pads the cache with nulls so position is a valid index; a first request for page 2
            // on an empty list gives [null, null, null], and then slot 2 is filled.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            if (fragments.get(position) == null) {
                GiftsFragment giftsFragment = new GiftsFragment();
                Bundle bundle = new Bundle();
                // Each page learns its index only through the "gift_page" argument.
                bundle.putInt("gift_page", position);
                giftsFragment.setArguments(bundle);
                fragments.set(position, giftsFragment);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button or gesture closed the dialog, so the stored
        // selection is reset to "0" each time.
        Settings.setSelectGiftId("0");
    }

    /**
     * Base for all controllers: it holds the view handler, logs analytics for the add-coins and
     * add-gems actions and offers a shared gift-list request.
     */
    public static abstract class AbsGivingGiftsController extends AbsFragmentLife implements IGivingGiftsController {
        protected IGivingGiftsViewHolder mViewHandler;

        @Override
        public void setIGivingGiftsViewHolder(IGivingGiftsViewHolder view) {
            mViewHandler = view;
        }

        /**
         * Subclasses that override this must call super, or the analytics event is lost.
         */
        @CallSuper
        @Override
        public void onAddGems() {
            AnalyticsUtil.trackEvent("ryy14");
        }

        @CallSuper
        @Override
        public void onAddCoins() {
            AnalyticsUtil.trackEvent("ryy13");
        }

        /**
         * 获取礼物列表
         */
        protected Observable<GiftList> getGiftList(@Nullable String groupId) {
            // setIGivingGiftsViewHolder must have been called first; with mViewHandler still null
            // this line throws.
            String targetUid = mViewHandler.getUserId();
            // Passes groupId, which may be null, along with the target user id. The stream is
            // bound to end at the dialog's DESTROY event and delivers on the main thread, so the
            // doOnNext view updates run on the UI thread.
            return RepositoryProvider.providerGift().getGiftList(groupId, targetUid)
                    .compose(RxUtil.bindUntilEvent(mViewHandler.getGivingGiftsDialog(), FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(giftList -> {
                        // Fills the header from the response itself: the avatar URL is adjusted to
                        // 50 by 50 and the identity level is shown before subscribers see the
                        // list.
                        mViewHandler.setAvatar(QiniuUtil.fixQiniuServerUrl(giftList.avatar, 50, 50));
                        mViewHandler.setUserIdentityLevel(giftList.identityLevel);
                    });
        }
    }
}
