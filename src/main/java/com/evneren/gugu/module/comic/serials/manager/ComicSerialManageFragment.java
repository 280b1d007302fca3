/*
 * Comic-serial management screen built on DramaManageFragment. It adds an editable header, a
 * bottom footer with "submit to channel" and "add comic" buttons, two tabs (description and
 * chapter list), and the group-info request whose parsed ArtSerialInfo is handed to
 * onFetchBaseInfoSuccess. The inherited mArtSerialInfo is read by every button handler, which do
 * nothing while it is null. The screen reloads through fetchBaseInfo(false) after returning from
 * the edit and grade screens and on several EventBus events, and it listens for those events only
 * between onViewCreated and onDestroyView.
 */
package com.evneren.gugu.module.comic.serials.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.serials.data.GetListDataEvent;
import com.evneren.gugu.module.comic.serials.view.EditHeaderView;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.drama.serial.manage.DramaManageFragment;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 漫画作品集
 */
public class ComicSerialManageFragment extends DramaManageFragment {

    /**
     * Created in onHeaderViewSetup; stays null until that hook has run, so every use checks it
     * first.
     */
    @Nullable
    private EditHeaderView mHeaderView;
    /**
     * Footer inflated in onRootViewSetup; list-data events that arrive before then are ignored.
     */
    @Nullable
    private View footerView;
    /**
     * Submit-to-channel button inside the footer; enabled from canApplyInt on each successful
     * fetch.
     */
    @Nullable
    private TextView mApplyBtn;

    /**
     * The serial id travels in the arguments Bundle, so it survives fragment re-creation.
     */
    public static Fragment newInstance(@NonNull String serialId){
        ComicSerialManageFragment fragment = new ComicSerialManageFragment();
        fragment.setArguments(createArgs(serialId));
        return fragment;
    }

    @Override
    protected void setupTitleBar(ImageActionTitleBar titleBar) {
        // The edit button is added only when the header already exists, so it appears only if
        // onHeaderViewSetup has run before this hook.
        if (mHeaderView != null) {
            titleBar.addImageButton(R.drawable.icon_tb_light_edit, ResourcesUtils.getColor(R.color.color_222222), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracks an analytics event key before opening the editor.
                    AnalyticsUtil.trackEvent("xqb7");
                    edit();
                }
            });
        }
        // Called after the edit button is added, so the base class's title-bar items come after
        // it.
        super.setupTitleBar(titleBar);
    }

    @Override
    protected void onViewPageTabChanged(int position) {
        // Position 0 is the description tab, because getFragmentList adds that fragment first.
        if (position == 0) {
            AnalyticsUtil.trackEvent("xqb23");
        }
    }

    private void edit(){
        // Does nothing until serial info has loaded or once the fragment is detached from its
        // activity.
        if (mArtSerialInfo != null && getActivity() != null) {
            CreateComicSerialActivity.editComicSerials(new ContextProxy(this),mArtSerialInfo);
        }
    }

    @Override
    protected void onHeaderViewSetup(LayoutInflater inflater, FrameLayout headerLayout) {
        // Header clicks (whole view, cover, grade) open the same edit screen as the title-bar
        // button, except the grade action, which opens the grading task.
        mHeaderView = new EditHeaderView(getContext());
        mHeaderView.setOnActionListener(new EditHeaderView.OnActionListener() {
            @Override
            public void onSerialGradeClick(@NonNull ArtSerialInfo serialInfo) {
                openSerialsGrade(serialInfo.groupId);
            }

            @Override
            public void onCoverClick(@NonNull ArtSerialInfo serialInfo) {
                if (getActivity() != null) {
                    CreateComicSerialActivity.editComicSerials(new ContextProxy(ComicSerialManageFragment.this), serialInfo);

                }
            }
        });
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
        // Full width and content height, so the header grows with the serial info that setData
        // fills in.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(mHeaderView , params);

    }

    protected void openSerialsGrade(String dramaId){
        AnalyticsUtil.trackEvent("xqb9");
        // Started for result; onActivityResult passes the outcome to
        // SerialsGradeTaskActivity.handleOnResult.
        SerialsGradeTaskActivity.openForResult(new ContextProxy(this),WorksClassify.Comic,dramaId,"xqb11","xqb10");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper is given the raw request and result codes and decides for itself whether the
        // result belongs to it. On a match, this screen reloads and a comic SerialEvent is posted
        // for other listeners.
        CreateComicSerialActivity.handleChooseOnResult(requestCode, resultCode, data, new CreateComicSerialActivity.OnResult() {
            @Override
            public void onComplete(boolean updateSerial) {
                fetchBaseInfo(false);
                EventBus.getDefault().post(SerialEvent.comicEvent(3));
            }
        });
        SerialsGradeTaskActivity.handleOnResult(requestCode, resultCode, data, new SerialsGradeTaskActivity.OnResultListener() {
            @Override
            public void onRefresh(boolean needRefresh) {
                fetchBaseInfo(false);
                EventBus.getDefault().post(SerialEvent.comicEvent(3));
            }
        });
        // Only records an analytics event; the channel-submission result triggers no reload here.
        if (ChannelSubmissionSearchActivity.hasPostToChannelSuccess(requestCode , resultCode , data)){
            AnalyticsUtil.trackEvent("xqb13");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard prevents a double registration, which EventBus rejects, if the view is created
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the view so that no handler runs fetchBaseInfo or touches footer views
        // after they are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetListDataEvent(GetListDataEvent event) {
        // The event can arrive before onRootViewSetup has built the footer.
        if (footerView == null){
            return;
        }
        if (event.isEmpty) {
            // INVISIBLE, not GONE, so the footer keeps its 54dp slot at the bottom.
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sticky, so an event posted while this fragment was not registered is delivered as soon as it
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN , sticky = true)
    public void onEditComicEvent(CommonEvent event) {
        if (event.type == 10){
            fetchBaseInfo(false);
            EventBus.getDefault().post(SerialEvent.comicEvent(3));
            // Only type 10 is removed after handling; without this it would be delivered again and
            // trigger a reload on every later registration. The other types stay sticky.
            EventBus.getDefault().removeStickyEvent(event);
        }else if (event.type == 6 || event.type == 13 || event.type == 7){
            fetchBaseInfo(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(SerialEvent event){
        // Reacts only to comic events with code 6; other SerialEvents, including the code-3 ones
        // this class posts itself, are ignored.
        if (event.isComicEvent() && event.event == 6){
            fetchBaseInfo(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        // Any like event reloads the base info, whatever item it refers to.
        fetchBaseInfo(false);
    }

    @Override
    protected void createShareDialogAndShow(@NonNull final ArtSerialInfo serialInfo){
        ShareDialog shareDialog = new ShareDialog(getContext());
        // Only a completed share is reported; cancel and failure do nothing.
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platName) {
                reportShareResult(platName ,serialInfo);
            }

            @Override
            public void onShareCancel() {

            }

            @Override
            public void onShareFail(String errorMsg) {

            }
        });

        // The author flag is true only when the loaded serial's author id equals the signed-in
        // user id; it is false while info or author is missing.
        boolean isAuthor = mArtSerialInfo != null && mArtSerialInfo.authorInfo != null
                && TextUtils.equals(mArtSerialInfo.authorInfo.userId , SettingsManagement.getUserId());

        ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createSerializeShareModel(convert(serialInfo),
                isAuthor);
        shareDialog.setShareModel(shareModel);
        shareDialog.show();
    }

    /**
     * Copies the id, title, description, cover URL and tags of the serial into the group model
     * that the share helper expects.
     */
    protected ComicSerialGroupInfo convert(@NonNull ArtSerialInfo serial){
        ComicSerialGroupInfo info = new ComicSerialGroupInfo();
        info.setGroup_id(serial.groupId);
        info.setName(serial.groupTitle);
        info.setSummary(serial.groupDesc);
        info.setTitle_image(serial.groupCoverUrl);
        info.setTags_arr(serial.tags);
        return info;
    }

    protected void reportShareResult(@Nullable String platName , @NonNull ArtSerialInfo serial){
        AnalyticsUtil.trackEvent("xqb8");
        // ignoreElements keeps only completion, so the log runs once the share call finishes.
        // bindToLifecycle ties the call to this fragment's lifecycle, and errors get no handler
        // here.
        RepositoryProvider.getComicRepository().shareComicSerials(serial.groupId)
                .compose(bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread()).ignoreElements()
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.d("shareSerials(分享成功)");
                    }
                });
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout rootLayout) {
        // Inflated with attachToRoot false so it can be added later with its own bottom-anchored
        // layout params.
        View footerView = inflater.inflate(R.layout.v_comic_serials_manage_footer , rootLayout , false);
        this.footerView = footerView;

        mApplyBtn = (TextView) footerView.findViewById(R.id.tv_post_serials);
        if (mApplyBtn != null){
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb12");
                    if (mArtSerialInfo != null) {
                        // canApplyInt 0 shows a toast and stops before the channel-search screen
                        // opens; onFetchBaseInfoSuccess also disables the button unless the value
                        // is 1.
                        if (mArtSerialInfo.canApplyInt == 0){
                            ToastUtils.show("作品已被 4 个频道收录，不能继续投稿！");
                            return;
                        }
                        ChannelSubmissionSearchActivity.open(new ContextProxy(ComicSerialManageFragment.this),mArtSerialInfo.groupId , 1);
                    }
                }
            });
        }

        View addBtn = footerView.findViewById(R.id.btn_add_comic);
        if (addBtn != null){
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mArtSerialInfo != null && getContext() != null) {
                        AnalyticsUtil.trackEvent("xqb14");
                        // isPurchase is sent on as a boolean, true only when it equals 1.
                        CreationPresenter.createComicForSerial(new ContextProxy(getContext()) , mArtSerialInfo.groupId , mArtSerialInfo.groupTitle , mArtSerialInfo.isPurchase == 1);
                    }
                }
            });
        }

        // Fixed 54dp height at the bottom of the root, overlaying the pager content rather than
        // shrinking it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , ScreenUtil.dpToPx(54));
        params.gravity = Gravity.BOTTOM;
        rootLayout.addView(footerView , params);
    }

    @Override
    protected List<Fragment> getFragmentList() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The order here fixes the tab order: index 0 description, index 1 chapter list. It must
        // match getTitles and the position check in onViewPageTabChanged. It also sets the
        // inherited descFragment and listFragment fields.
        descFragment = ComicSerialManageDescFragment.newInstance(getDramaSerialId());
        fragments.add(descFragment);
        listFragment = ComicSerialItemManageListFragment.newInstance(getDramaSerialId());
        fragments.add(listFragment);
        return fragments;
    }

    @Override
    public String[] getTitles() {
        // Two titles in the same order as getFragmentList; the second is a literal string, not a
        // resource.
        return new String[]{getString(R.string.drama_serial_tab_desc), "篇章"};
    }

    @Override
    public Observable<ArtSerialInfo> createRequest() {
        // Queries the comic group-info endpoint for this serial id with is_outside set to 0.
        return Request.build("?m=Api&c=Creation&a=get_comic_group_info")
                .setMethod(0)
                .addUrlParams("group_id",getDramaSerialId())
                .addUrlParams("is_outside","0")
                .rx()
                .map(new Function<ApiResult, ArtSerialInfo>() {
                    @Override
                    public ArtSerialInfo apply(ApiResult result) throws Exception {
                        // Expects data to be a JSON object holding "group_info"; Gson's
                        // getAsJsonObject throws if data is another JSON type, and the error ends
                        // the stream.
                        return JSONHelper.fromJson(result.getData().getAsJsonObject().get("group_info"), ArtSerialInfo.class);
                    }
                });
    }

    @Override
    public void onFetchBaseInfoSuccess(@NonNull ArtSerialInfo serialInfo) {
        super.onFetchBaseInfoSuccess(serialInfo);
        // Header and button are refreshed on every successful fetch, including the silent reloads
        // caused by events.
        if (mHeaderView != null){
            mHeaderView.setData(serialInfo);
        }
        if (mApplyBtn != null){
            //是否可投稿，0否，1可以
            mApplyBtn.setEnabled(serialInfo.canApplyInt == 1);
        }
    }
}
