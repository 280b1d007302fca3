/*
 * Shows one comic series (the "group" extra of the launching intent): its cover, the author's
 * avatar, name and gender, a grid of its episodes and a paged list of the author's comics, with
 * follow and start/continue-reading buttons. onCreate binds the widgets and builds the API
 * objects. initView then sends three requests (author info, episode list, first comic page). Each
 * answer comes back in its own callback, which ends the pull-to-refresh spinner and fills its
 * views. The episode list and the "KEYREAD" + group id setting together drive the start button,
 * while page, pagesize and order are shared by the order button and both pull directions.
 */
package com.evneren.gugu.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.GroupOrderListGridViewAdapter;
import com.evneren.gugu.adapter.UserComicListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.comicgroup.GroupOrderListApi;
import com.evneren.gugu.api.comics.ComicGetComicDataApi;
import com.evneren.gugu.api.comics.ComicGetUserComicsApi;
import com.evneren.gugu.api.comics.ComicStripFollowApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.users.UserGetUserInfoApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.GroupOderListData;
import com.evneren.gugu.model.GroupOrderListInfo;
import com.evneren.gugu.model.Groups;
import com.evneren.gugu.model.UserComicData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.ListViewForScrollView;
import com.evneren.gugu.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for every API response, both pull directions and all clicks, so
 * each result arrives in one of the overrides below.
 */
public class ComicStripDetailActivity extends BaseActivity implements UserGetUserInfoApi.iUserGetUserInfoCallback, GroupOrderListApi.IGroupOrderListApiCallback, ComicGetUserComicsApi.IUserComicApiCallback, PullToRefreshBase.OnRefreshListener2, ComicGetComicDataApi.ComicGetComicDataCallback, ComicStripFollowApi.IComicStripFollowApiCallback, View.OnClickListener {

    private UserGetUserInfoApi userGetUserInfoApi;
    private ComicGetUserComicsApi comicGetUserComicsApi;
    private GroupOrderListApi _groupOrderListApi;
    private Groups group;
    //页面控件
    private TextView ct_rl_tvTitle;
    private SimpleDraweeView imgComic;
    private SimpleDraweeView imgAuthor;
    private TextView txtAuthor;
    private ImageView imgGender;
    private TextView textViewFollow, btn_Start;
    private LinearLayout linearCategory;
    private MyGridView gridView;
    private ListViewForScrollView listView;
    private GroupOrderListGridViewAdapter _adapter;
    private UserComicListViewAdapter _userComicListViewAdapter;
    /**
     * Episodes in the order the server returned them; index i is shown as episode i + 1. Filled
     * only by onGroupOrderListSuccess and emptied only on pull-down.
     */
    private List<GroupOrderListInfo> listCategory = new ArrayList<GroupOrderListInfo>();
    /**
     * Comics gathered across pages: replaced when page 1 arrives, appended to for later pages.
     */
    private List listUserComic = new ArrayList();
    /**
     * Holds only the latest non-empty page; the start button needs it non-empty.
     */
    private List<comics> comicList = new ArrayList<comics>();

    private String order;
    /**
     * 1-based page number, sent as a string; a failed request steps it back.
     */
    private int page;
    private String pagesize;
    private String _authorID;
    private PullToRefreshScrollView refresh_scroll_view;
    private Bundle bundle;
    private ComicGetComicDataApi comicGetComicDataApi;
    private ComicStripFollowApi followApi;
    /**
     * 0 means not following, any other value means following; set from has_follow in the episode
     * list response and by the follow callbacks.
     */
    private int isFollow;
    /**
     * Prefix of the settings key that stores the last comic id opened with the start button, e.g.
     * group id "12" gives key "KEYREAD12".
     */
    public static final String KEYREAD = "KEYREAD";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_strip_detail);
        initWidget();
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L241, false, false);
        userGetUserInfoApi = new UserGetUserInfoApi(this);
        _groupOrderListApi = new GroupOrderListApi(this);
        comicGetUserComicsApi = new ComicGetUserComicsApi(this);
        comicGetComicDataApi = new ComicGetComicDataApi(this);
        followApi = new ComicStripFollowApi(this);
        // BOTH lets a pull-down reload everything and a pull-up fetch the next page.
        refresh_scroll_view.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        refresh_scroll_view.setOnRefreshListener(this);
        refresh_scroll_view.setPullToRefreshOverScrollEnabled(true);
        // Must come after the API objects are built, because initView sends requests at once.
        initView();
    }

    private void initWidget() {
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        imgComic = (SimpleDraweeView) findViewById(R.id.imgComic);
        imgAuthor = (SimpleDraweeView) findViewById(R.id.imgAuthor);
        txtAuthor = (TextView) findViewById(R.id.txtAuthor);
        imgGender = (ImageView) findViewById(R.id.imgGender);

        btn_Start =(TextView) findViewById(R.id.btn_Start);
        linearCategory = (LinearLayout) findViewById(R.id.linearCategory);
        gridView = (MyGridView) findViewById(R.id.gridView);
        refresh_scroll_view = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        listView = (ListViewForScrollView) findViewById(R.id.listView);
        textViewFollow = (TextView) findViewById(R.id.follow);

        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        findViewById(R.id.btn_Category).setOnClickListener(this);
        findViewById(R.id.btn_Order).setOnClickListener(this);
        btn_Start.setOnClickListener(this);
        textViewFollow.setOnClickListener(this);
        imgAuthor.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, before the episode list has arrived; it runs again on
        // return from the reader, so a newly saved episode shows up in the label.
        setBtn_startText();
    }

    /**
     * An empty stored value gives the default start text. Otherwise the saved comic id is looked
     * up in listCategory and its 1-based position goes into the label, e.g. a match at index 2
     * gives "第3集". If nothing matches, for example because the list has not loaded yet, the text
     * is left as it is.
     */
    private void setBtn_startText() {
        if(!Settings.getVal(KEYREAD+group.getGroup_id()).equals("")){
            String comic_Id = Settings.getVal(KEYREAD+group.getGroup_id());
            for (int i = 0; i < listCategory.size(); i++) {
                if (listCategory.get(i).getComic_id().equals(comic_Id)) {
                    btn_Start.setText("继续阅读（第"+(i + 1)+"集）");
                    break;
                }
            }
        }else
            btn_Start.setText(R.string.start);
    }

    private void initView() {
        try {
            // Any exception here, such as missing extras, is printed and the rest of the setup is
            // skipped.
            bundle = getIntent().getExtras();
            group = (Groups) bundle.getSerializable("group");
            _userComicListViewAdapter = new UserComicListViewAdapter(this, group.getGroup_id());
            listView.setAdapter(_userComicListViewAdapter);
            ct_rl_tvTitle.setText(group.getName());
            String imgStr = group.getTitle_image();
            // A path containing "http" anywhere is used as is; any other value is treated as
            // relative and prefixed with the Qiniu server URL.
            String imgUrl = imgStr.contains("http") ? imgStr : API.getQiniuServerURL() + imgStr;
            // Fixes the cover's width-to-height ratio at about 1.8 : 1.
            imgComic.setAspectRatio(1.8028846f);
            imgComic.setImageURI(Uri.parse(imgUrl));
            page = 1;
            pagesize = "10";
            order = "desc";
            _authorID = group.getUser_id();
            userGetUserInfoApi.getUserInfo(_authorID, this);

            _groupOrderListApi.getGroupOrderList(group.getGroup_id(), this);
            CreateUtils.trace(this, "initView() :" + "Group_id() = " + group.getGroup_id() + "_authorID = " + _authorID);
            // Every comic-list request passes "1" as the second argument and the group's author as
            // the user.
            comicGetUserComicsApi.getUserComics(group.getGroup_id(), "1", _authorID, page + "", pagesize, order, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.ct_rl_ivBack:
                TPUtil.closeActivity(this);
                break;
            case R.id.btn_Start:
                // Works only once both a comic page and the episode list have loaded.
                if (comicList.size() != 0&&listCategory.size()!=0) {
                    // First use for this group: store the first episode's id and fetch that comic.
                    // The reader opens in onGetComicComicData.
                    if(Settings.getVal(KEYREAD+group.getGroup_id()).equals("")){
                        Settings.setVal(KEYREAD+group.getGroup_id(),""+listCategory.get(0).getComic_id());
                        comicGetComicDataApi.getComicData(listCategory.get(0).getComic_id(),this);
                    }else {
                       // Find the saved id among the episodes and request that comic; if it is no
                       // longer in the list, nothing is requested.
                       for(int i = 0;i<listCategory.size();i++){
                           String s = listCategory.get(i).getComic_id();
                           if(s.equals(Settings.getVal(KEYREAD+group.getGroup_id()))){
                               Settings.setVal(KEYREAD+group.getGroup_id(),s);
                               Log.e("comicS","set==s"+Settings.getVal(KEYREAD+group.getGroup_id()));
                               int index1 = i + 1;
                               if (index1 > listCategory.size() - 1) {
                                   index1 = listCategory.size() - 1;
                               }
                               String s1 = listCategory.get(index1).getComic_id();
                               comicGetComicDataApi.getComicData(s,this);
                               break;
                           }
                       }
                    }
                }else
                    CreateUtils.trace(this,"没有漫画","没有漫画");
                break;

            case R.id.btn_Order:
                // Switches between asc and desc; any other value is left as it is. Resetting to
                // page 1 makes onUserComicSuccess replace the list instead of appending to it.
                if (order.equals("asc"))
                    order = "desc";
                else if (order.equals("desc"))
                    order = "asc";
                page = 1;
                pagesize = "10";
                _userComicListViewAdapter.setOrder(order);
                comicGetUserComicsApi.getUserComics(group.getGroup_id(), "1", _authorID, page + "", pagesize, order, this);
                break;

            case R.id.btn_Category:
                // Shows or hides the container that holds the episode grid.
                int visibility = linearCategory.getVisibility();
                if (visibility == View.VISIBLE)
                    linearCategory.setVisibility(View.GONE);
                else {
                    linearCategory.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.imgAuthor:
                Bundle b = new Bundle();
                b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, _authorID + "");
                TPUtil.startActivity(this, AnotherActivity.class, b);
                break;
            case R.id.follow:
                // Unregistered users go to TPUtil.open. Otherwise isFollow picks follow or
                // unfollow, and the button is redrawn only in the success callbacks.
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                } else {
                    if (isFollow == 0) {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A252);
                        followApi.comicStripFollow(group.getGroup_id(), this);
                    } else {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A253);
                        followApi.comicStripUnfollow(group.getGroup_id(), this);
                    }
                }
                break;
        }
    }

    /**
     * isFollow 0 gives the primary-coloured "follow" look; any other value gives the gray "cancel"
     * look.
     */
    private void showFollow() {
        if (isFollow == 0) {
            textViewFollow.setBackgroundResource(R.drawable.gugu_primary_rect);
            textViewFollow.setTextColor(getResources().getColor(R.color.primary_color));
            textViewFollow.setText(R.string.gugu_haa_follow_serialize);
        } else {
            textViewFollow.setBackgroundResource(R.drawable.gugu_gray_corner);
            textViewFollow.setTextColor(Color.parseColor("#B5B5B5"));
            textViewFollow.setText(R.string.gugu_haa_follow_cancle);
        }
    }

    @Override
    public void onGroupOrderListFailure(HttpException exception, String msg) {
        refresh_scroll_view.onRefreshComplete();
    }

    /**
     * Parses GroupOderListData, appends its episodes, takes the follow flag, and rebuilds the grid
     * adapter over the whole list each time. It also passes the episode count to the comic list
     * adapter and then refreshes the start label and the follow button. A parse error is printed
     * and leaves the views unchanged.
     */
    @Override
    public void onGroupOrderListSuccess(JsonElement jsonData) {
        refresh_scroll_view.onRefreshComplete();
        if (jsonData != null) {
            try {
                Gson gson = new Gson();
                GroupOderListData data = gson.fromJson(jsonData, GroupOderListData.class);
                if (data != null) {

                    List<GroupOrderListInfo> list = data.getList();
                    if (list != null && list.size() != 0) {
                        listCategory.addAll(list);
                    }
                    isFollow = data.getHas_follow();
                    _adapter = new GroupOrderListGridViewAdapter(this, listCategory, group.getGroup_id());
                    gridView.setAdapter(_adapter);
                    _userComicListViewAdapter.setGroupSize(listCategory.size());
                    setBtn_startText();
                    showFollow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onUserComicFailure(HttpException exception, String msg) {
        refresh_scroll_view.onRefreshComplete();
        // Undoes the increment made in onPullUpToRefresh so the next pull-up asks for the same
        // page again; page 1 stays at 1.
        if (page > 1) {
            page--;
        }

    }

    @Override
    public void onUserComicSuccess(JsonElement jsonData) {
        refresh_scroll_view.onRefreshComplete();
        if (jsonData != null) {
            try {
                Gson gson = new Gson();
                UserComicData data = gson.fromJson(jsonData, UserComicData.class);
                // Only a non-empty page updates comicList. For example, after full 10-item pages 1
                // and 2, a pull-up to page 3 with 10 items brings the list to 30. An empty or
                // missing page leaves the list as it is, but the adapter is still reset and
                // notified.
                if (data != null && data.getComic_list() != null && data.getComic_list().size() > 0 ) {
                    comicList = data.getComic_list();
                    CreateUtils.trace(this, "onUserComicSuccess==" + comicList.size());
                    if (page == 1) {
                        listUserComic.clear();
                    }
                    listUserComic.addAll(comicList);
                }
                CreateUtils.trace(this, "onUserComicSuccess==" + listUserComic.size());

                _userComicListViewAdapter.setData(listUserComic);
                _userComicListViewAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Returns to page 1 and clears both lists before asking for everything again. The current
		// order is kept. The clear is needed because the episode callback appends.
		page = 1;
		pagesize = "10";
		listCategory.clear();
		listUserComic.clear();
		userGetUserInfoApi.getUserInfo(_authorID,this);
		_groupOrderListApi.getGroupOrderList(group.getGroup_id(),this);
	    comicGetUserComicsApi.getUserComics(group.getGroup_id(),"1", _authorID,page+"",pagesize,order,this);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Moves to the next page before the request; onUserComicFailure reverts it.
		page++;
		comicGetUserComicsApi.getUserComics(group.getGroup_id(),"1", _authorID,page+"",pagesize,order,this);
		
	}
	@Override
	public void onFollowSuccess() {
		// Besides the server's has_follow value, this is the only place isFollow is set to 1.
		isFollow = 1;
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A284);
		showFollow();
	}
	
	@Override
	public void onUnfollowSuccess() {
		isFollow = 0;
		showFollow();
	}
	
	@Override
	public void onGetUserInfoFailure(String msg) {
	}
	
	@Override
	public void onGetUserInfData(data userData) {
	}
	
	@Override
	public void onGetUserInfUserData(user userInfo) {
		refresh_scroll_view.onRefreshComplete();
		if (userInfo != null) {
			String imgStr = userInfo.getAvatar();
			// The URL is built as for the cover, then sized through Qiniu to a 50 dp square and
			// drawn as a circle.
			String imgUrl = imgStr.contains("http") ? imgStr : API.getQiniuServerURL() + imgStr;
			RoundingParams roundingParams = imgAuthor.getHierarchy().getRoundingParams();
	        roundingParams.setRoundAsCircle(true);
	        imgAuthor.getHierarchy().setRoundingParams(roundingParams);
	        imgUrl = QiniuApi.getImagePressUrl(imgUrl, ScreenUtil.dpToPx(50), ScreenUtil.dpToPx(50));
	        imgAuthor.setImageURI(Uri.parse(imgUrl));
			txtAuthor.setText(userInfo.getNickname());
			String gender = userInfo.getSex();
			// "1" shows the male icon and "0" the female icon; any other value leaves the icon
			// unchanged.
			if (gender.equals("1")) {
				imgGender.setImageResource(R.drawable.gugu_sex_male);
			} else if (gender.equals("0")) {
				imgGender.setImageResource(R.drawable.gugu_sex_female);
			}
		}
	}

    @Override
    public void onGetComicComicData(comics comic) {
        // Opens the fetched comic in H5Activity.
        H5Activity.open(this, comic);
    }

    @Override
    public void onGetComicFailure(String msg) {
        refresh_scroll_view.onRefreshComplete();
    }
}
