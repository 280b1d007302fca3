/*
 * List adapter that renders recruit entries in one of two modes chosen by setType. Mode 0 shows a
 * club with a join button and a work panel; mode 1 shows a user with level, time and tags. It is
 * also the recruit-list API callback: a fresh load clears and refills the list, a load-more
 * appends, and both stop the refresh spinner, toggle load-more and may show an empty-state widget.
 * Avatar and work-panel taps go through onClick using the row element stored in view tags, and row
 * taps open a recruit detail screen. setRefreshLayout and setComicLoadingWidget must be called
 * before any API result arrives.
 */
package com.evneren.gugu.modules.club.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.api.ComicClubGetRecruitListApi.ComicClubGetRecruitListApiCallBack;
import com.evneren.gugu.modules.club.controller.RecruitDetailController;
import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList.ComicClubGetRecruitData;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.plan.widget.RecruitmentPlanItemView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

/**
 * “社团” 适配器
 *
 */

public class ComicClubListViewAdapter extends BucketListAdapter<ComicClubGetRecruitData>
        implements OnClickListener, OnItemClickListener, ComicClubGetRecruitListApiCallBack {

    /**
     * Mode values compared against mType in bindView, onClick and umengTrackItem; in bindView any
     * other value leaves the row's views untouched.
     */
    private final int INDEX_COMI_CLUB = 0;
    private final int INDEX_JOIN_REQUEST = 1;
    private Context mContext;
    private ComicLoadingWidget mComicLoadingWidget;
    private ChuManRefreshLayout mRefreshLayout;
    /**
     * Defaults to 0, so rows render in club mode until setType is called.
     */
    private int mType;
    /**
     * May be null, in which case join taps do nothing beyond analytics.
     */
    private OnJoinButtonClickListener mListener;

    public ComicClubListViewAdapter(Context context, List<ComicClubGetRecruitData> list) {
        super(context, list);
        mContext = context;
    }

    public void setComicLoadingWidget(ComicLoadingWidget comicLoadingWidget) {
        mComicLoadingWidget = comicLoadingWidget;
    }

    public void setRefreshLayout(ChuManRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    public void setType(int type) {
        CreateUtils.trace(this, "setType()==" + type);
        mType = type;
    }

    /**
     * Child views of one inflated row, stored as the row's tag by newView and read back in
     * bindView so recycled rows skip findViewById.
     */
    class ViewHolder {
        private UserAvatar mSimpleDraweeViewIcon;
        private TextView mTextViewName;
        private TextView mTextViewCreate;
        private TextView mJoinButton;
        private JoinRequestTagView mTag;
        private TextView mTextViewComment;
        private RecruitmentPlanItemView recruitmentPlanItemView;
        private UserLevelView ulvLevel;
    }

    /**
     * Inflates a row and wires its avatar and work panel to this adapter's onClick; those clicks
     * read the element from each view's own tag, which binding refreshes.
     */
    @Override
    protected View newView(int position, ComicClubGetRecruitData element) {
        View view = View.inflate(getmContext(), R.layout.listview_comic_club_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mSimpleDraweeViewIcon = (UserAvatar) view.findViewById(R.id.simpleDraweeViewIcon);
        holder.mTextViewName = (TextView) view.findViewById(R.id.textViewName);
        holder.ulvLevel = (UserLevelView) view.findViewById(R.id.ulv_level);
        holder.mJoinButton = (TextView) view.findViewById(R.id.club_join_btn);
        holder.mTextViewCreate = (TextView) view.findViewById(R.id.textViewCreate);
        holder.mTag = (JoinRequestTagView) view.findViewById(R.id.tags);
        holder.mTextViewComment = (TextView) view.findViewById(R.id.textViewComment);
        holder.recruitmentPlanItemView = (RecruitmentPlanItemView) view
                .findViewById(R.id.recruitmentPlanItemView);
        holder.mSimpleDraweeViewIcon.setOnClickListener(this);
        holder.recruitmentPlanItemView.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, ComicClubGetRecruitData element) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Reset on every bind so a recycled row's avatar tap resolves to the element now shown,
        // not the one the row was created for.
        holder.mSimpleDraweeViewIcon.setTag(element);
        switch (mType) {
            case INDEX_COMI_CLUB:
                setComicClubData(element, holder);
                setRecruitmentPlanItemView(element, holder);
                break;
            case INDEX_JOIN_REQUEST:
                setComicClubUser(element, holder);
                holder.recruitmentPlanItemView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Tags the work panel with its element so onClick can read the work info, then passes the work
     * info to the panel.
     */
    private void setRecruitmentPlanItemView(ComicClubGetRecruitData element, ViewHolder holder) {
        holder.recruitmentPlanItemView.setTag(element);
        holder.recruitmentPlanItemView.setData(1,
                element.getWork_info());
    }

    /**
     * 社团数据
     */
    private void setComicClubData(ComicClubGetRecruitData element, ViewHolder holder) {
        // Rows without a club get cleared texts and avatar and no join button.
        if (element.getClub() != null) {
            holder.mSimpleDraweeViewIcon.setUserAvatar(false,
                    TPUtil.parseAvatarForSize30(element.getClub().icon));
            holder.mTextViewName.setText(element.getClub().name);
            holder.ulvLevel.setVisibility(View.GONE);
            holder.mTextViewCreate.setVisibility(View.GONE);
            holder.mJoinButton.setVisibility(View.VISIBLE);

            // Captured so each listener keeps the id of the club bound at this moment; the next
            // bind replaces the listener.
            final String clubId = element.getClub().id;
            // notAudit 1 shows the quick-join text and reports needAudit false; any other value
            // shows the normal join text, logs an event and reports needAudit true.
            if (element.getClub().notAudit == 1) {
                holder.mJoinButton.setText(mContext.getString(R.string.club_recruit_list_quick_join));
                holder.mJoinButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onJoin(false, clubId);
                        }
                    }
                });
            } else {
                holder.mJoinButton.setText(mContext.getString(R.string.club_recruit_list_join));
                holder.mJoinButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtils.track(UMActionId.UM_20171026_18);
                        if (mListener != null) {
                            mListener.onJoin(true, clubId);
                        }
                    }
                });
            }
            holder.mTextViewComment.setText(element.getContent());
            holder.mTag.setVisibility(View.GONE);
        } else {
            holder.mSimpleDraweeViewIcon.setUserAvatar(false, TPUtil.parseAvatarForSize30(""));
            holder.mTextViewName.setText("");
            holder.mTextViewComment.setText("");
            // Clearing the listener keeps a recycled row from firing a join for the club it showed
            // before.
            holder.mJoinButton.setOnClickListener(null);
            holder.mJoinButton.setVisibility(View.GONE);
            holder.mTag.setVisibility(View.GONE);
        }
    }

    /**
     * 求职列表
     */
    private void setComicClubUser(ComicClubGetRecruitData element, ViewHolder holder) {
        if (element.getUser() != null) {
            holder.mSimpleDraweeViewIcon.setUserAvatar(element.getUser().getIs_vip() == 1,
                    TPUtil.parseAvatarForSize30(element.getUser().getAvatar()));
            holder.mTextViewName.setText(element.getUser().getNickname());
            holder.ulvLevel.setVisibility(View.VISIBLE);
            holder.ulvLevel.setLevel(element.getUser().getUserLevel());
            holder.mJoinButton.setVisibility(View.GONE);
            holder.mTextViewCreate.setVisibility(View.VISIBLE);
            // Drops everything up to and including the first hyphen, so "A-B-C" shows as "B-C"; a
            // value with no hyphen is shown whole.
            if (element.getCreate_time().contains("-")) {
                holder.mTextViewCreate.setText(element.getCreate_time().substring(element.getCreate_time().indexOf("-") + 1));
            } else {
                holder.mTextViewCreate.setText(element.getCreate_time());
            }
            holder.mTextViewComment.setText(element.getContent());
            //Tag
            List<Tag> tags = element.getTags();
            // The tag view appears only for a non-null, non-empty list.
            if (tags != null && tags.size() != 0) {
                holder.mTag.setVisibility(View.VISIBLE);
                holder.mTag.setTagData(tags);
            } else {
                holder.mTag.setVisibility(View.GONE);
            }
        } else {
            holder.mSimpleDraweeViewIcon.setUserAvatar(false, TPUtil.parseAvatarForSize30(""));
            holder.mTextViewName.setText("");
            holder.ulvLevel.setVisibility(View.GONE);
            holder.mTextViewCreate.setText("");
            holder.mTextViewComment.setText("");
            holder.mTag.setVisibility(View.GONE);
        }
    }

    /**
     * Handles avatar and work-panel taps; the element comes from the tapped view's tag set during
     * binding.
     */
    @Override
    public void onClick(View v) {
        CreateUtils.tracerr(this, "onClickNext()==" + v.getId());
        ComicClubGetRecruitData element = (ComicClubGetRecruitData) v.getTag();
        switch (v.getId()) {
            case R.id.recruitmentPlanItemView:
                CreateUtils.trace(this, "onClickNext(recruitmentPlanItemView)==");
                // Status 2 only logs a message and opens nothing; any other status opens the work
                // by its id.
                if (element.getWork_info().getWork_status() == 2) {
                    CreateUtils.trace(this, "plan disable",
                            ContextUtil.getApplication().getString(R.string.plan_disable));
                } else {
                    ComicProjectReadActivity.open(getmContext(), element.getWork_info().getWork_id());
                }
                break;
            case R.id.simpleDraweeViewIcon:
                CreateUtils.trace(this, "onClickNext(simpleDraweeViewIcon)==");
                // Any exception here, such as a null club or user on the element, is swallowed and
                // the tap does nothing.
                try {
                    // In mode 0 the avatar opens the club page; in any other mode it logs an event
                    // and opens the user's page.
                    if (mType == INDEX_COMI_CLUB) {
                        OtherComicClubMainActivity.open(mContext, element.getClub().id);
                    } else {
                        UmengTrackUtils.track(UMActionId.UM_20171026_13);
                        AnotherNewActivity.open(mContext, element.getUser().getUser_id());
                    }
                } catch (Exception e) {
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shared by fresh and load-more results: stops the spinner, appends a non-empty page, keeps
     * load-more on only while a page returned rows, and notifies the list. A null list changes
     * only the spinner before the notify.
     */
    private void setListData(List<ComicClubGetRecruitData> listData, boolean isMore) {
        CreateUtils.trace(this, "setListData()");
        mRefreshLayout.setRefreshing(false);
        if (listData != null) {
            if (listData.size() > 0) {
                getList().addAll(listData);
            }
            if (listData.size() > 0) {
                enableLoadMore();
            } else {
                disableLoadMore();
            }
            // A fresh load with 0 rows disables load-more and shows the type 2 empty state; a
            // load-more with 0 rows only disables load-more and keeps earlier rows.
            if (!isMore && listData.size() == 0) {
                setLoadingWidget(false, 2);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unregistered users go to the welcome screen instead, and rows with an empty recruit id are
     * ignored. Otherwise it logs mode-specific events, plus one more when the row's work has a
     * non-zero id, then opens recruit detail.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(mContext, true);
            return;
        }
        if (TPUtil.isStrEmpty(getElement(position).getRecruit_id())) {
            return;
        }
        umengTrackItem(mType);
        if (getElement(position).getWork_info() != null && getElement(position).getWork_info().getWork_id() != 0) {
            UmengTrackUtils.clickRecruitWithPlan();
        }


        // The context must be an Activity and the recruit id must parse as an integer, or this
        // line throws.
        Intent intent = RecruitDetailController.getStartIntent((Activity) getmContext(), Integer.valueOf(getElement(position).getRecruit_id()));
        getmContext().startActivity(intent);

    }

    /**
     * Shows or hides both the loading widget and its parent view, then sets its display. Types 0
     * and 1 pass 0 or 1 as the first value, type 2 passes 3 with the empty image and text, and
     * other types leave the display as it was.
     */
    public void setLoadingWidget(boolean isGONE, int type) {
        CreateUtils.trace(this, "setLoadingWidget(isGONE)==" + isGONE + "type ==" + type);
        mComicLoadingWidget.setVisibility(isGONE ? View.GONE : View.VISIBLE);
        ((View) (mComicLoadingWidget.getParent())).setVisibility(isGONE ? View.GONE : View.VISIBLE);
        switch (type) {
            case 0:
                mComicLoadingWidget.setComicLoading(0, 0, 0);
                break;
            case 1:
                mComicLoadingWidget.setComicLoading(1, 0, 0);
                break;
            case 2:
                mComicLoadingWidget.setComicLoading(3,
                        R.drawable.empty_comic, R.string.gugu_datanull_bottom_text);
                break;
            default:
                break;
        }
    }

    @Override
    public void onComicClubGetRecruitListApiSucceed( List<ComicClubGetRecruitData> data) {
        // Clearing first means the list holds only the new page after setListData appends it.
        getList().clear();
        setListData(data, false);
    }

    @Override
    public void onComicClubGetRecruitListApiLoadMoreSucceed(List<ComicClubGetRecruitData> data) {
        setListData(data, true);
    }

    @Override
    public void onComicClubGetRecruitListApiNetworkError() {
        // Errors only log and stop the spinner; rows and load-more state stay as they were.
        CreateUtils.trace(this, "onComicClubGetRecruitListApiNetworkError()", mContext.getString(R.string.common_network_error));
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onComicClubGetRecruitListApiServiceError() {
        CreateUtils.trace(this, "onComicClubGetRecruitListApiServiceError()");
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends two analytics events per mode; any other value sends none.
     */
    private void umengTrackItem(int type) {
        switch (type) {
            case INDEX_COMI_CLUB:
                UmengTrackUtils.track(UMActionId.UM_20171026_16);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A597);
                break;
            case INDEX_JOIN_REQUEST:
                UmengTrackUtils.track(UMActionId.UM_20171026_12);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A596);
                break;
            default:
                break;
        }
    }

    public void setOnJoinButtonClickListener(OnJoinButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives join taps from club rows with the club's id; needAudit is false when the club's
     * notAudit is 1 and true otherwise.
     */
    public interface OnJoinButtonClickListener {
        void onJoin(boolean needAudit, String clubId);
    }

}
