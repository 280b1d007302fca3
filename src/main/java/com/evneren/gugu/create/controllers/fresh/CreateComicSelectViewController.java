/*
 * Drives the picker panel of a comic editor. Depending on bottomIndex and topIndex, it fills a
 * ComicCreateWidget with one pager page and one title dot per package category, then loads each
 * page's items lazily when its title is clicked or its page is swiped to. Category lists arrive
 * from MyPackageCategoryApi in onMyPackageCategorySucceed, which puts fixed pages in front of the
 * server entries. Package contents arrive from PackageInfoStaticApi through packageCallBack, which
 * restores mPosition before handing off to the shared success and error handlers. alreadyGetData
 * and titlesMap are keyed by page index; init must run after construction, and picks and cancels
 * go to the registered CreateComicSelectViewControllerCallBack.
 */
package com.evneren.gugu.create.controllers.fresh;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.PackageInfoStaticApi;
import com.evneren.gugu.api.create.MyPackageCategoryApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.create.views.android.data.CacheManager;
import com.evneren.gugu.create.views.android.db.EditorSendEvent;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.db.EditDBManage;
import com.evneren.gugu.json2model.cloud.MyPackageCategory;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.res;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.create.ComicCreateWidget;
import com.evneren.gugu.widget.create.ComicViewPagerItemView;
import com.evneren.gugu.widget.create.InterfaceComicWidget;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passes itself as the listener for category results, page item picks, title clicks and loading
 * retries. Package requests instead go through per-position wrappers from packageCallBack, which
 * call this class's own package handlers.
 */
public class CreateComicSelectViewController implements PackageInfoStaticApi.IPackageInfoStaticApiCallBack,InterfaceComicWidget, MyPackageCategoryApi.MyPackageCategoryApiCallBack, ComicCreateWidget.OnComicTitleItemClickListener, ComicLoadingWidget.OnLoadingAgainClickListener {
    private Context mContext;
    private List<packaget> mPackagets = null;
    /**
     * 装载wiew
     */
    private ArrayList<ComicViewPagerItemView> comicViewPagerItemViewArrayList;
    private EditDBManage mEditDBManage;
    private ComicCreateWidget mComicCreateWidget;
    private PackageInfoStaticApi mPackageInfoStaticApi;
    private CreateComicSelectViewControllerCallBack mCallBack;//回调
    private EditorSendEvent mEditorSendEvent;//发送事件
    /**
     * bottomIndex and topIndex together pick which category request setApis sends, and they also
     * make up the recent-items cache key in requestData.
     */
    private int bottomIndex;
    private int topIndex;
    /**
     * There is only one slot for the pending page. Each package callback sets it back to the page
     * that started its request; the retry acts on whatever page it names.
     */
    private int mPosition;//点击是哪个位置的title，0开始
    private MyPackageCategoryApi mMyPackageCategoryApi;
    /**
     * Server categories with the fixed placeholder entries inserted at the front, so that list
     * index equals page index.
     */
    private List<MyPackageCategory.MyPackageCategoryData> mDataList;
    private TextView mTextViewTitle;
    /**
     * Every page index is set to false when pages are built and to true once that page's items are
     * filled; requestData does nothing for pages marked true.
     */
    private HashMap<Integer, Boolean> alreadyGetData;//是否已经获取数据，true已经获取，else反之
    /**
     * Holds the title shown when a page becomes current; pages not yet loaded have no entry, so
     * the header text is set to null for them.
     */
    private HashMap<Integer, String> titlesMap;
    /**
     * When set before the category result arrives, its package id decides which page is selected
     * first.
     */
    private MyPackageCategory.MyPackageCategoryData packageCategoryData;
    private List<ResList> mResLists;
    /**
     * Page index clicked after pages are built; it is shifted past the fixed pages, so a value of
     * 0 means the first fixed page.
     */
    private int defaultSecondIndex=0;//默认选中的位置

    /**
     * Only wires the widget and the APIs; no request is sent until init is called.
     */
    public CreateComicSelectViewController(Context context, ComicCreateWidget comicCreateWidget, TextView textView) {
        mContext = context;
        mComicCreateWidget = comicCreateWidget;
        mTextViewTitle = textView;
        mEditDBManage = new EditDBManage(mContext);
        mPackagets = new ArrayList<>();
        mPackageInfoStaticApi = new PackageInfoStaticApi(mContext);
        mMyPackageCategoryApi = new MyPackageCategoryApi(mContext);
        mComicCreateWidget.setOnComicTitleItemClickListener(this);
        alreadyGetData = new HashMap<>();
        titlesMap = new HashMap<>();
    }

    public ArrayList<ComicViewPagerItemView> getComicViewPagerItemViewArrayList() {
        return comicViewPagerItemViewArrayList;
    }

    /**
     * 设置
     *
     * @param editorSendEvent
     */
    public void setEditorSendEvent(EditorSendEvent editorSendEvent) {
        // This event is passed back unchanged with every item picked in inputComic.
        this.mEditorSendEvent = editorSendEvent;
    }

    /**
     * 设置回调
     *
     * @param callBack
     */
    public void setCallBack(CreateComicSelectViewControllerCallBack callBack) {
        mCallBack = callBack;
    }

    public CreateComicSelectViewControllerCallBack getCallBack() {
        return mCallBack;
    }

    /**
     * 初始化bottomindex
     *
     * @param bottomIndex
     */
    public void init(int bottomIndex, int topIndex) {
        this.bottomIndex = bottomIndex;
        this.topIndex = topIndex;
        setApis();
    }

    /**
     * Has an effect only if called before onMyPackageCategorySucceed runs.
     */
    public void setPackageCategoryData(MyPackageCategory.MyPackageCategoryData packageCategoryData) {
        this.packageCategoryData = packageCategoryData;
    }

    /**
     * bottomIndex 0, 1 and 2 each send one fixed argument pair, while 3 and 4 also depend on
     * topIndex. The pair bottomIndex 3 with topIndex 1 sends no request and builds its pages
     * locally. Combinations not listed do nothing, so the widget stays empty.
     */
    private void setApis() {
        Log.e("setApis", bottomIndex + "setApis" + topIndex);
        switch (bottomIndex) {
            case 0:
                mMyPackageCategoryApi.myPackageCategoryc("1", "0", this);
                break;
            case 1:
                mMyPackageCategoryApi.myPackageCategoryc("2", "0", this);
                break;
            case 2:
                mMyPackageCategoryApi.myPackageCategoryc("4", "0", this);
                break;
            case 3:
                switch (topIndex) {
                    case 0:
                        mMyPackageCategoryApi.myPackageCategoryc("5", "2", this);
                        break;
                    case 1:
                        // Builds exactly two dots, of icon types "1" and "3": page 0 starts empty
                        // and page 1 is filled from EditorSendEvent.getRes().
                        ArrayList<MyPackageCategory.MyPackageCategoryData> dotsdata = new ArrayList<>();
                        //添加最近使用
                        MyPackageCategory.MyPackageCategoryData myPackageCategoryDataCache = new MyPackageCategory().new MyPackageCategoryData();
                        myPackageCategoryDataCache.setDefaulticontype("1");
                        dotsdata.add(myPackageCategoryDataCache);
                        MyPackageCategory.MyPackageCategoryData data = new MyPackageCategory().new MyPackageCategoryData();
                        data.setDefaulticontype("3");
                        dotsdata.add(data);
                        mComicCreateWidget.setArrayDots(dotsdata);
                        comicViewPagerItemViewArrayList = new ArrayList<>();
                        comicViewPagerItemViewArrayList.add(new ComicViewPagerItemView(mContext, new ArrayList<ResList>(), this));
                        mComicCreateWidget.getArrayList().add(comicViewPagerItemViewArrayList.get(0).getView());
                        // Page 0 is marked unloaded so that selecting it goes through the
                        // recent-items cache lookup in requestData; page 1 is marked loaded so it
                        // is never requested.
                        alreadyGetData.put(0, false);
                        alreadyGetData.put(1, true);
                        List<res> resS = EditorSendEvent.getRes();
                        List<ResList> resList = new ArrayList<>();
                        // Each res becomes a ResList carrying its id and both thumbnails, all
                        // under the same fixed title.
                        for (int i = 0; i < resS.size(); i++) {
                            ResList res1 = new ResList();
                            res1.setRes_id(resS.get(i).getId());
                            res1.setTitle("基础包");
                            res1.setThumbnail(resS.get(i).getThumbnail());
                            res1.setThumbnailx2(resS.get(i).getThumbnailx2());

                            resList.add(res1);
                        }
                        CreateUtils.trace(this, "setApis==");
                        if (resS != null) {
                            titlesMap.put(mPosition + 1, "基础包");
                            mTextViewTitle.setText("基础包");
                            comicViewPagerItemViewArrayList.add(new ComicViewPagerItemView(mContext, resList, this));
                            comicViewPagerItemViewArrayList.get(mPosition + 1).setArraysEmojiList(resList);
                            mComicCreateWidget.getArrayList().add(comicViewPagerItemViewArrayList.get(1).getView());
                            mComicCreateWidget.nofify();
                        }
                        // Selects defaultSecondIndex, which is still 0 here unless a category
                        // result changed it earlier.
                        mComicCreateWidget.getEmojiTitle().clickDefault(defaultSecondIndex);
                        break;
                }
                break;
            case 4:
                switch (topIndex) {
                    case 0:
                        mMyPackageCategoryApi.myPackageCategoryc("3", "1", this);
                        break;
                    case 1:
                        mMyPackageCategoryApi.myPackageCategoryc("3", "2", this);
                        break;
                }
                break;
        }
    }


    @Override
    public void inputComic(ResList imageData) {
        if (mCallBack != null) {
            CreateUtils.trace(this, "inputFace==" + mEditorSendEvent);
            mCallBack.onCreateComicSelectViewInputFace(imageData, mEditorSendEvent, bottomIndex, topIndex);
        }
    }

    @Override
    public void cancelComic() {
        if (mCallBack != null) {
            mCallBack.onCreateComicSelectViewCancelFace();
        }
    }

    @Override
    public void onMyPackageCategorySucceed(MyPackageCategory myPackageCategory) {
        CacheManager.getCloudCacheRes("100");
        CreateUtils.trace(this, "onMyPackageCategorySucceed==" + myPackageCategory.getData().size());
        mDataList = myPackageCategory.getData();
        mComicCreateWidget.getArrayList().clear();
        mComicCreateWidget.getArrayDots().clear();
        if (mComicCreateWidget.getViewPagerAdapter()!=null) {
            mComicCreateWidget.getViewPagerAdapter().notifyDataSetChanged();
            mComicCreateWidget.emojiTitleListAdapterNotity();
        }
        // Finds the requested package among the server entries and shifts its index past the fixed
        // pages. For example, a match at server index 2 gives page 4 when bottomIndex is 1 (two
        // fixed pages) and page 3 otherwise. If several entries match, the last one wins; if none
        // match, the previous value stays.
        if (packageCategoryData != null) {
            //找出第几个
            List<MyPackageCategory.MyPackageCategoryData> titledata = myPackageCategory.getData();
            for (int i = 0; i < titledata.size(); i++) {
                if (titledata.get(i).getPackage_id().equals(packageCategoryData.getPackage_id())) {
                    if (bottomIndex==1) {
                        defaultSecondIndex = i + 2;
                    }else{
                        defaultSecondIndex = i + 1;
                    }

                }
            }
        }
        comicViewPagerItemViewArrayList = new ArrayList<>();
        //添加最近使用
        MyPackageCategory.MyPackageCategoryData myPackageCategoryDataCache = new MyPackageCategory().new MyPackageCategoryData();
        myPackageCategoryDataCache.setDefaulticontype("1");
        // Inserting into the data list keeps mDataList indices aligned with pages, so requestData
        // can use mDataList.get(position) directly.
        mDataList.add(0, myPackageCategoryDataCache);
        // For bottomIndex 1 a second fixed page is inserted at index 1; requestData later fills it
        // from local characters instead of a request.
        if (bottomIndex==1) {
            //  添加自创角色
            MyPackageCategory.MyPackageCategoryData myPackageCategoryData = new MyPackageCategory().new MyPackageCategoryData();
            myPackageCategoryData.setDefaulticontype("2");
            mDataList.add(1, myPackageCategoryData);

        }

        comicViewPagerItemViewArrayList.clear();
        // The cast requires the list returned by getData to be an ArrayList.
        mComicCreateWidget.setArrayDots((ArrayList<MyPackageCategory.MyPackageCategoryData>) mDataList);
        CreateUtils.trace(this, "mDataList.size()==" + mDataList.size());
        // One empty page view and one unloaded flag per entry, fixed entries included, so page
        // count equals mDataList size.
        for (int i = 0; i < mDataList.size(); i++) {
            alreadyGetData.put(i, false);
            comicViewPagerItemViewArrayList.add(new ComicViewPagerItemView(mContext, new ArrayList<ResList>(), this));
            mComicCreateWidget.getArrayList().add(comicViewPagerItemViewArrayList.get(i).getView());
            if(mComicCreateWidget.getViewPagerAdapter()!=null) {
                Log.e("notifyDataSetChanged", "notifyDataSetChanged");
                mComicCreateWidget.getViewPagerAdapter().notifyDataSetChanged();
                mComicCreateWidget.emojiTitleListAdapterNotity();
            }
        }

        mComicCreateWidget.nofify();
        mComicCreateWidget.getEmojiTitle().clickDefault(defaultSecondIndex);
        // Page 0 is left alone here; any other default page shows loading state 0 and gets this
        // controller as its retry listener.
        if(defaultSecondIndex>0) {
            comicViewPagerItemViewArrayList.get(defaultSecondIndex).showLoadingWidget();
            comicViewPagerItemViewArrayList.get(defaultSecondIndex).getComicLoadingWidget().setOnLoadingAgainClickListener(this);
            comicViewPagerItemViewArrayList.get(defaultSecondIndex).getComicLoadingWidget().setComicLoading(0, 0, 0);
        }
    }

    /**
     * Returns one ResList per stored character, in the same order. A null character, or one
     * missing its title thumbnail or JSON data, becomes an entry with id 0 and empty paths, so
     * positions still match the character list. thumbnailx2 carries the path of the character's
     * JSON file in the character JSON directory rather than an image.
     */
    private List<ResList> getCharacterRes() {
        List<characters> _characterses = CharactersDataManager.getInstance().getAllCharacters();
        List<ResList> resList = new ArrayList<>();
        for (int i = 0; i < _characterses.size(); i++) {
            characters character = _characterses.get(i);
            if (character != null &&
                    !TPUtil.isStrEmpty(character.getTitle_thumb()) &&
                    !TPUtil.isStrEmpty(character.getJson_data())) {
                CreateUtils.trace(this, "show() found character " + character.getTitle_thumb() + ", " + character.getJson_data());
                ResList res = new ResList();
                res.setRes_id(character.getDb_id());
                String thumbpath = Settings.getCharacterTitlesDirectory() + File.separator + TPUtil.stripFilename(character.getTitle_thumb());
                res.setThumbnail(thumbpath);
                String jsonpath = Settings.getCharacterJsonsDirectory() + File.separator + TPUtil.stripFilename(character.getJson_data());
                res.setThumbnailx2(jsonpath);
                resList.add(res);
            } else {
                CreateUtils.trace(this, "show() empty character.");
                ResList res = new ResList();
                res.setRes_id(0);
                res.setThumbnail("");
                res.setThumbnailx2("");
                resList.add(res);
            }
        }
        return resList;
    }

    @Override
    public void onMyPackageCategoryNetworkError() {
        CreateUtils.trace(this, "onMyPackageCategoryNetworkError==", mContext.getResources().getString(R.string.common_network_error));
    }

    @Override
    public void onMyPackageCategoryServiceError() {
        CreateUtils.trace(this, "onMyPackageCategoryServiceError==", mContext.getResources().getString(R.string.common_api_failure));
    }

    /**
     * 保存的资源存进去
     *
     * @param data
     */
    @Override
    public void onPackageInfoStaticSucceed(PackageList data) {
        CreateUtils.trace(this, "onPackageInfoStaticSucceed==");
        comicViewPagerItemViewArrayList.get(mPosition).hideLoadingWidget();
        if (data != null && data.getRes_list() != null) {
            titlesMap.put(mPosition, data.getName());
            mTextViewTitle.setText(data.getName());
            mComicCreateWidget.getViewPagerAdapter().notifyDataSetChanged();
            comicViewPagerItemViewArrayList.get(mPosition).setArraysEmojiList(data.getRes_list());
            comicViewPagerItemViewArrayList.get(mPosition).reInitData();
            alreadyGetData.put(mPosition, true);
        }
    }

    @Override
    public void onPackageInfoStaticNetworkError() {
        // Records a loading failure, then shows loading state 1 on the page named by mPosition.
        // The page stays unloaded, so selecting it again sends a new request.
        CreateUmengUtil.comicLoadingFaild();
        comicViewPagerItemViewArrayList.get(mPosition).getComicLoadingWidget().setComicLoading(1, 0, 0);
        CreateUtils.trace(this, "onPackageInfoStaticNetworkError==", mContext.getResources().getString(R.string.common_network_error));
    }

    @Override
    public void onPackageInfoStaticServiceError() {
        // Same handling as the network error, except that no failure event is recorded.
        comicViewPagerItemViewArrayList.get(mPosition).getComicLoadingWidget().setComicLoading(1, 0, 0);
        CreateUtils.trace(this, "onPackageInfoStaticServiceError==", mContext.getResources().getString(R.string.common_api_failure));
    }

    //第几个title
    @Override
    public void onTitleItemClick(View view, int position) {
        CreateUmengUtil.clickComicTitle(bottomIndex, topIndex, position);
        if (alreadyGetData.get(position) == false) {
            CreateUmengUtil.clickComicTitleRequest(bottomIndex, topIndex, position);
        }
        requestData(position);
    }

    @Override
    public void onTitleItemPageSelected(int position) {
        CreateUmengUtil.scorllPackage();
        requestData(position);
    }

    /**
     * The header text is updated on every selection, but loading work happens only for pages still
     * marked false. mPosition is set here, so it names the most recently selected unloaded page
     * until a response resets it.
     */
    private void requestData(int position) {
        mTextViewTitle.setText(titlesMap.get(position));
        if (alreadyGetData.get(position) == false) {
            CreateUtils.trace(this, "滑动或者点击的时候请求数据==" + position);
            mPosition = position;
            //请求接口
            if (mPosition == 0) {
                // Page 0 is served only from the cache, under a key made of "1" plus both indices;
                // for example, bottomIndex 2 with topIndex 0 gives "120". If nothing is cached,
                // the page shows loading state 2 and stays unloaded.
                List<ResList> resList = CacheManager.getCloudCacheRes("1" + bottomIndex + topIndex);
                if (resList == null) {
                    titlesMap.put(mPosition, "最近使用");
                    mTextViewTitle.setText("最近使用");
                    comicViewPagerItemViewArrayList.get(mPosition).showLoadingWidget();
                    comicViewPagerItemViewArrayList.get(mPosition).getComicLoadingWidget().setComicLoading(2, 0, 0);
                } else {
                    CreateUtils.trace(this, "滑动或者点击的时候请求数据=resList=" + String.valueOf(resList.get(0)));
                    mResLists = resList;
                    comicViewPagerItemViewArrayList.get(mPosition).hideLoadingWidget();
                    titlesMap.put(mPosition, "最近使用");
                    mTextViewTitle.setText("最近使用");
                    mComicCreateWidget.getViewPagerAdapter().notifyDataSetChanged();
                    comicViewPagerItemViewArrayList.get(mPosition).setArraysEmojiList(mResLists);
                    comicViewPagerItemViewArrayList.get(mPosition).reInitData();
                    alreadyGetData.put(mPosition, true);
                }
            } else {
                // The loading view and retry listener are set up only when neither bottomIndex nor
                // defaultSecondIndex is 1.
                if (bottomIndex!=1 && defaultSecondIndex!=1) {
                    comicViewPagerItemViewArrayList.get(mPosition).showLoadingWidget();
                    comicViewPagerItemViewArrayList.get(mPosition).getComicLoadingWidget().setOnLoadingAgainClickListener(this);
                    comicViewPagerItemViewArrayList.get(mPosition).getComicLoadingWidget().setComicLoading(0, 0, 0);
                }
                // For bottomIndex 3 with topIndex 1, no category result is ever received, so
                // mDataList stays null and pages past 0 are never requested.
                if (mDataList != null && mDataList.size() > 0) {
                    MyPackageCategory.MyPackageCategoryData mData = mDataList.get(position);
                    // In the bottomIndex 1 layout, page 1 is filled synchronously from
                    // CharactersDataManager and marked loaded, with no network call.
                    if (bottomIndex==1 && position == 1) {
                        titlesMap.put(position, "自创角色");
                        mTextViewTitle.setText("自创角色");
                        mComicCreateWidget.getViewPagerAdapter().notifyDataSetChanged();
                        comicViewPagerItemViewArrayList.get(position).setArraysEmojiList(getCharacterRes());
                        comicViewPagerItemViewArrayList.get(position).reInitData();
                        alreadyGetData.put(position, true);
                    } else {
                        // The package id text is parsed to an int, so a non-numeric id throws
                        // NumberFormatException. The response is routed through a wrapper bound to
                        // this position.
                        mPackageInfoStaticApi.packageInfoStatic(Integer.parseInt(mData.getPackage_id()), packageCallBack(position));
                    }
                }
            }
        }
    }

    /**
     * Each response resets mPosition to the page that sent its request before delegating, since
     * later selections overwrite mPosition while requests are in flight. For example, if page 3 is
     * requested and the user moves to page 5 before it answers, the answer still fills page 3.
     */
    private PackageInfoStaticApi.IPackageInfoStaticApiCallBack packageCallBack(final int position) {
        return new PackageInfoStaticApi.IPackageInfoStaticApiCallBack() {
            @Override
            public void onPackageInfoStaticSucceed(PackageList data) {
                mPosition = position;
                CreateComicSelectViewController.this.onPackageInfoStaticSucceed(data);
            }

            @Override
            public void onPackageInfoStaticNetworkError() {
                mPosition = position;
                CreateComicSelectViewController.this.onPackageInfoStaticNetworkError();
            }

            @Override
            public void onPackageInfoStaticServiceError() {
                mPosition = position;
                CreateComicSelectViewController.this.onPackageInfoStaticServiceError();
            }
        };
    }


    @Override
    public void onLoadingAgainClick(View view) {
        CreateUmengUtil.comicLoadingAgain();
        // Shows loading state 0 again on the page named by mPosition and re-sends that page's
        // package request with a new wrapper bound to the same index.
        comicViewPagerItemViewArrayList.get(mPosition).showLoadingWidget();
        comicViewPagerItemViewArrayList.get(mPosition).getComicLoadingWidget().setComicLoading(0, 0, 0);
        if (mDataList != null && mDataList.size() > 0) {
            MyPackageCategory.MyPackageCategoryData mData = mDataList.get(mPosition);
            mPackageInfoStaticApi.packageInfoStatic(Integer.parseInt(mData.getPackage_id()), packageCallBack(mPosition));
        }
    }

    /**
     * 回调 显示和销毁的时候
     */
    public interface CreateComicSelectViewControllerCallBack {

        /**
         * Receives the picked item together with the editor event and the panel indices it came
         * from.
         */
        void onCreateComicSelectViewInputFace(ResList imageData, EditorSendEvent editorSendEvent, int bottomIndex, int topIndex);

        /**
         * Called when the page view reports a cancel through cancelComic.
         */
        void onCreateComicSelectViewCancelFace();

        void onCreateComicSelectViewShow();
    }

}
