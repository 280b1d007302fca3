/*
 * Shows the tribe main screen: a two-column header grid, a prestige value with its icon, and a
 * two-page ViewPager of TribeMainGroupFragment pages, all driven by results that arrive over
 * EventBus. onCreate wires the views and calls onRequest, which asks TribeMainModel for the tribe
 * data; onResult then handles the GO_TO_TRIBE TribeMainEvent by rebuilding the header list,
 * updating the prestige area, and either building the pages or refreshing the current one. The
 * flags guidance_flag, update_top and first_create carry state from a trigger (a guidance post, an
 * "update_main" event, the first load) to the next GO_TO_TRIBE result. Events are received only
 * between onStart and onStop. The first-entry dialogs are shown once per user, gated by the
 * "tribe_first" and "tribe_new_first" user settings.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.databinding.ActivityTribeBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.highlight.util.HighLightUtils;
import com.evneren.gugu.modules.prestige.MyPrestigeActivity;
import com.evneren.gugu.modules.tribe.TribeMainModel;
import com.evneren.gugu.modules.tribe.adapter.TribeMainTopAdapter;
import com.evneren.gugu.modules.tribe.dialog.PushComicSeekGuidanceDialog;
import com.evneren.gugu.modules.tribe.dialog.TribeExpertDialog;
import com.evneren.gugu.modules.tribe.dialog.TribeMainFirstInDialog;
import com.evneren.gugu.modules.tribe.dialog.TribeValDialog;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.fragment.TribeMainGroupFragment;
import com.evneren.gugu.modules.tribe.fragment.TribeMainGuidanceFragment;
import com.evneren.gugu.modules.tribe.val.TribeMainGotoVal;
import com.evneren.gugu.modules.tribe.val.TribeMainTopItemVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class TribeMainActivity extends BaseActivity {

    /**
     * Created lazily on the first guidance click and reused afterwards, so its success callback is
     * attached only once; it also receives every forwarded onActivityResult call.
     */
    private PushComicSeekGuidanceDialog mPushComicSeekGuidanceDialog;
    /**
     * Pages of the ViewPager; null until the first successful load calls onCreateFragment, and
     * every lookup by current item depends on that having happened.
     */
    private List<Fragment> fragmentList;
    private TribeMainModel mModel;
    /**
     * Backing list of the header adapter, cleared and refilled on each successful load with two
     * TribeMainTopItemVal entries followed by the TribeMainGotoVal itself.
     */
    private ArrayList<Object> mList;
    private TribeMainTopAdapter mAdapter;
    /**
     * Latest tribe data from the model; null until the first successful load, so the guidance
     * button does nothing before then.
     */
    private TribeMainGotoVal mData;
    private ActivityTribeBinding mBinding;
    /**
     * guidance_flag is set when a guidance post succeeds while the current page's filter index is
     * 1, and it is consumed by the next load; update_top marks a reload started by "update_main"
     * so the pages are left untouched; first_create stays true until the first successful load, so
     * update events that arrive earlier are dropped.
     */
    private boolean guidance_flag, update_top, first_create;
    /**
     * Target view taken from a HomeTipEvent with tip id 10; setTip highlights it only once it has
     * an adapter.
     */
    private RecyclerView tipRecyclerView;

    public TribeMainActivity() {
    }

    /**
     * Starts the screen from any context with a plain intent that carries no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, TribeMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onTipEvent and onResult run only while the
        // activity is started; sticky TribeMainEvents posted in between are delivered again when
        // it registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the IM login for the stored user id; subscribe() with no handlers only triggers
        // it, and the result is not used here.
        IM.get().login(SettingsManagement.getUserId()).subscribe();
        guidance_flag = false;
        update_top = false;
        first_create = true;
        mList = new ArrayList<>();
        mAdapter = new TribeMainTopAdapter(mList);
        // Two-column grid; the span lookup makes any item whose adapter view type is 1 take both
        // columns (getSpanCount() is 2), while every other item takes one column.
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_tribe);
        mBinding.titleBar.setTitle(R.string.tribe_main_title);
        mBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBinding.header.setAdapter(mAdapter);
        mBinding.header.setHasFixedSize(true);
        mBinding.header.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == 1 ? manager.getSpanCount() : 1;
            }
        });
        mBinding.swipeRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull waits 500 ms before requesting; onResult stops the indicator with
                // setRefreshing(false) whether the load succeeded or not.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequest();
                    }
                }, 500);
            }
        });

        // The loading overlay stays until a successful load hides it; on failure onResult switches
        // it to setComicLoading(1, 0, 0), and the retry listener below restores the loading state
        // and requests again.
        mBinding.loadingLayout.setVisibility(View.VISIBLE);
        mBinding.loadingLayout.setComicLoading(0, 0, 0);
        mBinding.loadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mBinding.loadingLayout.setVisibility(View.VISIBLE);
                mBinding.loadingLayout.setComicLoading(0, 0, 0);
                onRequest();
            }
        });
        mBinding.btnGuidance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track(UMActionId.UM_20171026_31);
                // Unregistered users go to the welcome flow; registered users get the dialog only
                // after mData has loaded, with newbie mode taken from is_newbie == 1.
                if (!Settings.isRegistered()) WelcomeActivity.openWelcome(TribeMainActivity.this, true);
                else if (mData != null) {
                    if (mPushComicSeekGuidanceDialog == null) {
                        mPushComicSeekGuidanceDialog = PushComicSeekGuidanceDialog.newInstance(1, mData.is_newbie == 1);
                        mPushComicSeekGuidanceDialog.setAddStatusCallback(new IStatusCallback() {
                            @Override
                            public void onSuccess() {
                                UmengTrackUtils.guidanceSuccessInTribeMain();
                                CreateUtils.trace(TribeMainActivity.this, "onSuccess()", getString(R.string.create_publish_success));
                                // The refresh indicator is turned on before reloading, so onResult
                                // takes its refresh branch and does not rebuild the pages; the
                                // cast relies on onCreateFragment filling the list only with
                                // TribeMainGroupFragment.
                                mBinding.swipeRefresh.setRefreshing(true);
                                TribeMainGroupFragment mGuidanceFragment = (TribeMainGroupFragment) fragmentList.get(mBinding.viewPager.getCurrentItem());
                                if (mGuidanceFragment.getCurrIndex() == 1) {
                                    // select only the first filter entry
                                    List<BlogTopicItem> list = mGuidanceFragment.getFilterData();
                                    for (BlogTopicItem item : list) {
                                        item.setStatus(0);
                                    }
                                    list.get(0).setStatus(1);
                                    mGuidanceFragment.getRvFilter().getAdapter().notifyDataSetChanged();
                                    // Tells the next load to call setTransaction(0) on the current
                                    // page instead of a plain refresh.
                                    guidance_flag = true;
                                }
                                onRequest();
                            }

                            @Override
                            public void onFail(String msg) {
                            }
                        });
                    }
                    // Shown with a null tag each time the button is clicked after data has loaded.
                    mPushComicSeekGuidanceDialog.show(getSupportFragmentManager(), null);
                }
            }
        });
        mBinding.fameValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prestige value and its icon both open the same prestige screen.
                MyPrestigeActivity.open(v.getContext());
            }
        });
        mBinding.imgFame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPrestigeActivity.open(v.getContext());
            }
        });

        mModel = new TribeMainModel(this);
        onRequest();
    }

    private void onRequest() {
        // Every reload goes through here; onResult reacts to the GO_TO_TRIBE TribeMainEvent that
        // follows.
        mModel.goToTribeRequest(null);
    }

    /**
     * 首次进入部落时的提示弹窗
     */
    @Subscribe
    public void onTipEvent(HomeTipEvent event) {
        // Only tip id 10 is handled. Newbies (is_newbie 1) who have not seen the newbie tip
        // trigger an expert-list request, and its result picks the dialog in onResult; when
        // is_newbie is 0 and "tribe_first" is unset, the flag is stored first and then the
        // first-in dialog is shown. Any other is_newbie value shows nothing.
        if (event.getTipID() == 10) {
            tipRecyclerView = (RecyclerView) event.getTarget();
            if (mData.is_newbie == 1 && !SettingsManagement.user().getBoolean("tribe_new_first")) {
                mModel.getRecommendExpertListRequest();
            } else if (mData.is_newbie == 0 && !SettingsManagement.user().getBoolean("tribe_first")) {
                SettingsManagement.user().put("tribe_first", true);
                onSetFirst();
            }
        }
    }

    private void setTip() {
        // The highlight runs only when the target exists, already has an adapter, and the HL48
        // setting is on.
        if (tipRecyclerView != null && tipRecyclerView.getAdapter() != null && HighLightSettings.getHL48()) {
            HighLightUtils.tribeFreshComic(this, mBinding.rootView, R.id.view_pager, tipRecyclerView);
        }
    }

    private void onSetFirst() {
        // Confirming the first-in dialog leads straight to the highlight.
        TribeMainFirstInDialog.setView(getSupportFragmentManager(), new TribeMainFirstInDialog.IDialogCallback() {
            @Override
            public void onClickConfirm() {
                setTip();
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResult(final TribeMainEvent event) {
        // Expert-list result, handled only while "tribe_new_first" is unset. Null data shows the
        // first-in dialog and returns without storing the flag. Two or more experts show the
        // expert dialog; a list of one or zero falls back to the first-in dialog, and both of
        // these paths then store the flag.
        if (event.type.equals(TribeMainModel.GET_RECOMMEND_EXPERT_LIST)) {
            if (event.actionResult) {
                if (!SettingsManagement.user().getBoolean("tribe_new_first")) {
                    if (event.data == null) {
                        onSetFirst();
                        return;
                    }
                    ArrayList list = (ArrayList) event.data;
                    if (list.size() > 1) {
                        TribeExpertDialog.setView(getSupportFragmentManager(), list, new TribeExpertDialog.IDialogCallback() {
                            @Override
                            public void onClickConfirm() {
                                setTip();
                            }
                        });
                    } else onSetFirst();
                    SettingsManagement.user().put("tribe_new_first", true);
                }
            } else {
                //服务器错误也只给予一次弹窗
                if (SettingsManagement.user().getBoolean("tribe_new_first")) return;
                onSetFirst();
                SettingsManagement.user().put("tribe_new_first", true);
            }
        }
        if (event.type.equals(TribeMainModel.GO_TO_TRIBE)) {
            if (event.actionResult) {
                // Clearing first keeps repeated loads from stacking extra header items.
                mList.clear();
                mData = (TribeMainGotoVal) event.data;
                // The cached profile gets is_expert; the tutor count is the list size only when
                // is_tutor is 1 (0 for a null list) and 0 otherwise; with no cached profile this
                // whole step is skipped.
                user mUser = Settings.getUserProfile();
                if (mUser != null) {
                    mUser.setIs_expert(mData.is_expert);
                    Settings.setUserProfile(mUser);
                    if (mData.is_tutor == 1) Settings.setTutorCount(mData.list != null ? mData.list.size() : 0);
                    else Settings.setTutorCount(0);
                }
                // Two fixed entries: id 0 takes trainee_join_new and the pupil image, id 1 takes
                // tutor_join_new and the master image; both carry mData, which is then appended as
                // the third item.
                for (int i = 0; i < 2; i++) {
                    TribeMainTopItemVal itemVal = new TribeMainTopItemVal();
                    itemVal.id = i;
                    itemVal.name = i == 0 ? "拜师" : "收徒";
                    itemVal.desc = i == 0 ? "漫评大师助你成大触" : "声望越高，收徒越多";
                    itemVal.img = i == 0 ? R.drawable.btn_tribe_pupil : R.drawable.btn_tribe_master;
                    itemVal.message = i == 0 ? mData.trainee_join_new : mData.tutor_join_new;
                    itemVal.gotoVal = mData;
                    mList.add(itemVal);
                }
                mList.add(mData);
                mBinding.header.getAdapter().notifyDataSetChanged();
                mBinding.fameValue.setText(mData.fame_value);
                mBinding.loadingLayout.setVisibility(View.GONE);
                // The gray icon is used only when is_expert is 0; any other value shows the expert
                // icon.
                if (mData.is_expert == 0) {
                    mBinding.imgFame.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_mb_gray));
                } else {
                    mBinding.imgFame.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_mpj_new));
                }
                if (!update_top) {
                    // Without an active refresh, or while no pages exist yet, this is the first
                    // successful load, so the pages are built here. A pull refresh reloads only the current
                    // page. After a successful guidance post, the page reloads only if
                    // setTransaction(0) returns true.
                    if (!mBinding.swipeRefresh.isRefreshing() || fragmentList == null) onCreateFragment();
                    else if (!guidance_flag) {
                        ((TribeMainGroupFragment) fragmentList.get(mBinding.viewPager.getCurrentItem())).onRefresh();
                    } else {
                        guidance_flag = false;
                        TribeMainGroupFragment fragment = (TribeMainGroupFragment) fragmentList.get(mBinding.viewPager.getCurrentItem());
                        // Whether the current page refreshes depends only on what
                        // setTransaction(0) returns.
                        boolean refresh_flag = fragment.setTransaction(0);
                        if (refresh_flag) fragment.onRefresh();
                    }
                }
                // Reset after each successful load, so the next ordinary load handles the pages
                // again.
                update_top = false;
                // The value dialog appears on every load whose is_hint is 1, not just the first.
                if (mData.is_hint == 1) TribeValDialog.setView(getSupportFragmentManager(), mData);
                first_create = false;
            } else mBinding.loadingLayout.setComicLoading(1, 0, 0);
            mBinding.swipeRefresh.setRefreshing(false);
        }
        // Reloads the header with update_top set, so the pages stay as they are, but only after
        // the first load; the sticky event is removed in both cases so it is not redelivered on
        // the next onStart.
        if (event.type.equals("update_main")) {
            if (!first_create) {
                UmengTrackUtils.guidanceSuccessInTribeMain();
                update_top = true;
                mBinding.swipeRefresh.setRefreshing(true);
                onRequest();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
        // Forwarded only when page 0 is showing, to that page's current inner fragment; event.data
        // is cast to String.
        if (event.type.equals("update_like")) {
            if (!first_create) {
                if (mBinding.viewPager.getCurrentItem() == 0)
                    ((TribeMainGuidanceFragment) ((TribeMainGroupFragment) fragmentList.get(mBinding.viewPager.getCurrentItem())).getCurrentFragment()).onSetUpdata((String) event.data);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1005 with RESULT_OK reloads in refresh mode; every result, matching or not,
        // is also passed on to the guidance dialog once it exists.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            mBinding.swipeRefresh.setRefreshing(true);
            onRequest();
        }
        if (mPushComicSeekGuidanceDialog != null) {
            mPushComicSeekGuidanceDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onCreateFragment() {
        UmengTrackUtils.openTribeMainBy(mData);
        // Page 0 always gets two filter tabs; page 1 gets a third tab only when is_expert is 1.
        String[] strTitleList = new String[]{"求指导", "精彩漫评"};
        fragmentList = new ArrayList<>();
        fragmentList.add(TribeMainGroupFragment.newInstance(new String[]{"全部", "新手作品"}, 0));
        if (mData.is_expert == 1) {
            fragmentList.add(TribeMainGroupFragment.newInstance(new String[]{"全部", "最热", "我的"}, 1));
        } else {
            fragmentList.add(TribeMainGroupFragment.newInstance(new String[]{"全部", "最热"}, 1));
        }
        mBinding.viewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), strTitleList, fragmentList, this));
        // The limit equals the page count, so both pages are kept and the fragmentList entries
        // stay attached while the user switches pages.
        mBinding.viewPager.setOffscreenPageLimit(fragmentList.size());
        mBinding.tabStrip.setViewPager(mBinding.viewPager);
        mBinding.viewPager.setCurrentItem(0);
        mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The two pages are tracked with different action ids, and the guidance button is
                // visible only on page 0.
                if (position == 1) UmengTrackUtils.track(UMActionId.UM_20171026_35);
                else if (position == 0) UmengTrackUtils.track(UMActionId.UM_20171026_36);
                mBinding.btnGuidance.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
