/*
 * Loads the material categories and material lists for the comic editor and hands each result to
 * one ICreateComicResDataManager callback. getResTypeData builds the category strip and picks the
 * entry to select. For the character category it builds the strip locally; for other categories it
 * fetches the strip and puts a cache entry first. getResDetailsData takes a package id from that
 * strip and routes it to the local cache, the SP DIY, QDIY or plan character lists, the filter
 * list or the cloud shop. Each source turns its items into ResList rows before the callback sees
 * them, and results arrive asynchronously in whatever order requests finish.
 */
package com.evneren.gugu.modules.create.manager;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.diy.CharacterListApi;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterListApi;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.create.api.GetFilterListApi;
import com.evneren.gugu.modules.create.api.GetStoryboardDirectionApi;
import com.evneren.gugu.modules.create.api.GetStoryboardListApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.models.FilterModel;
import com.evneren.gugu.modules.create.utils.ComicMenuUtil;
import com.evneren.gugu.modules.create.views.android.api.MyPackageCategoryApi;
import com.evneren.gugu.modules.create.views.android.api.PackageInfoStaticApi;
import com.evneren.gugu.modules.plan.api.GetWorkCharacterApi;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterData;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画数据管理
 */
public class CreateComicResDataManager {

    /**
     * Values written as defaulticontype on the category entries this class builds itself; the
     * cache value equals the literal used for the cache entry added to fetched categories.
     */
    public static String DEFAULTICONTYPE_CACHE = "1"; // 缓存素材
    public static String DEFAULTICONTYPE_SPDIY = "2"; // SPDIY素材
    public static String DEFAULTICONTYPE_QDIY = "3"; // QDIY素材
    public static String DEFAULTICONTYPE_BASE = "4";
    public static String DEFAULTICONTYPE_PLAN_CHARACTER = "5"; // 策划列表中的素材

    /**
     * Local package ids that getResDetailsData matches to pick a source other than the cloud shop;
     * getResTypeData also writes them as the category id of the entries it builds, so a selected
     * entry's id can be passed straight back.
     */
    public static String PACKAGE_CACHE = "-1"; // 缓存素材
    public static String PACKAGE_SPDIY = "-2"; // SPDIY素材
    public static String PACKAGE_QDIY = "-3"; // QDIY素材
    public static String PACKAGE_FILTER = "-4"; // filter
    public static String PACKAGE_STORYBOARD = "-5"; // storyboard
    public static String PACKAGE_PLAN_CHARACTER = "-6"; // 策划角色

    /**
     * Category ids checked by getResTypeData: the character id yields a locally built strip, and
     * the storyboard id makes that call do nothing.
     */
    public static String CATEGORYID_CHARACTER = "-1"; // 存放QDIY SPDIY 缓存吧
    public static String CATEGORYID_STORYBOARD = "-2"; // 存放镜头的
    public static String CATEGORYID_FILTER = "-3"; // 存放滤镜

    /**
     * Receiver of every result; most paths check it for null, and getResDetailsData queries no
     * source at all while it is null.
     */
    private ICreateComicResDataManager mCallBack;
    private Context mContext;
    // 获取素材 详细 请求
    private PackageInfoStaticApi mPackageInfoStaticApi;
    // 获取素材 分类 请求
    private MyPackageCategoryApi mMyPackageCategoryApi;
    //获取自定义角色
    private SpDIYCharacterListApi mSpDIYCharacterListApi;

    private GetStoryboardListApi mGetStoryboardListApi;

    private GetFilterListApi mGetFilterListApi;

    private GetStoryboardDirectionApi mGetStoryboardDirectionApi;

    /**
     * One-shot selection hint, read and then cleared by the next successful fetched category load.
     */
    private MyPackageCategoryData packageCategoryData;

    /**
     * Last category strip handed to the callback; for fetched categories it is the very list the
     * request returned, with the cache entry inserted at its head.
     */
    private List<MyPackageCategoryData> mDataList;
    // QDIY人物列表
    private CharacterListApi mCharacterListApi;
    // 策划的
    private GetWorkCharacterApi mGetWorkCharacterApi;

    /**
     * The context must be an Activity: the storyboard, filter and direction APIs cast it directly,
     * and the later plan and QDIY requests cast the stored context too. Only the SP DIY API
     * accepts another context, receiving null instead.
     */
    public CreateComicResDataManager(Context context, ICreateComicResDataManager callBack) {
        mCallBack = callBack;
        mContext = context;
        mPackageInfoStaticApi = new PackageInfoStaticApi(context);
        mMyPackageCategoryApi = new MyPackageCategoryApi(context);

        mSpDIYCharacterListApi = new SpDIYCharacterListApi(context instanceof Activity ? (Activity)context : null, new SpDIYCharacterListApi.SpDIYCharacterListApiCallback() {
            @Override
            public void onSpDIYCharacterListApiSucceed(SpDIYCharacterData spDIYCharacterData) {
                // Converts the SP DIY characters, which also puts the add-character entry first,
                // before delivering them as the detail list.
                if(mCallBack != null){
                    mCallBack.onResDetailsListData(getSpDIYCharacterResListData(spDIYCharacterData.getCharacters()));
                }
            }

            @Override
            public void onSpDIYCharacterListApiFail() {
                if(mCallBack != null)
                    mCallBack.onResDetailsListDataFail();
            }
        });

        mGetStoryboardListApi = new GetStoryboardListApi((Activity) context);
        mGetFilterListApi = new GetFilterListApi((Activity)context);
        mGetStoryboardDirectionApi = new  GetStoryboardDirectionApi((Activity) context);
    }

    /**
     * Starts the SP DIY request; its result comes back through the listener set up in the
     * constructor.
     */
    private void getSpDiyListData(){
        mSpDIYCharacterListApi.initData();
    }

    /**
     * 获取策划角色列表
     * */
    public void getPlanCharacterList() {
        // The API and its listener are built once and reused, so repeated calls only refresh;
        // load-more and end-of-data events are ignored, so only refresh results reach the
        // callback.
        if (mGetWorkCharacterApi == null) {
            mGetWorkCharacterApi = new GetWorkCharacterApi((Activity) mContext, new GetWorkCharacterApi.IGetWorkCharacterApi() {
                @Override
                public void onRefreshSuccess(List<Character> characters) {
                    if (mCallBack != null) {
                        mCallBack.onResDetailsListData(getPlanCharacterResListData(characters));
                    }
                }

                @Override
                public void onLoadMoreSuccess(List<Character> characters) {

                }

                @Override
                public void onNoMoreData() {

                }

                @Override
                public void onFail(String msg) {
                    if(mCallBack != null){
                        mCallBack.onResDetailsListDataFail();
                    }
                }
            });
        }
        mGetWorkCharacterApi.refreshList();
    }

    /**
     * 获取素材表个数据
     * @param packageId 容器id
     * @param bottomIndex 底部点击类型
     */
    public void getResDetailsData(String packageId, int bottomIndex, int topIndex, boolean isBigBlock) {

        // Block size sent only with the filter request: 3 for big blocks, 2 otherwise.
        int blockSizeType = isBigBlock ? 3 : 2;
        if(mCallBack != null){
            if(PACKAGE_CACHE.equals(packageId)){  // 从缓存中获取列表数据
                // The key appends bottomIndex and then topIndex as decimal text, so bottomIndex 0
                // with topIndex 1 reads the entry ending in "01".
                List<ResList> resList = CacheManager.getCloudCacheRes("CreateRes_New2" + bottomIndex + topIndex);
                if(resList != null){
                    CreateUtils.trace(this, "滑动或者点击的时候请求数据=resList=" + (resList.isEmpty() ? null : resList.get(0)));

                    mCallBack.onResDetailsListData(filterResListData(resList ,bottomIndex , topIndex , isBigBlock));
                }else{
                    // A missing cache entry is reported as a null list rather than as a failure,
                    // so the receiver must handle null.
                    mCallBack.onResDetailsListData(null);
                }
            }else if(PACKAGE_SPDIY.equals(packageId)){  // 从spdiy获取列表数据
                // The SP DIY, QDIY and plan sources answer later through their own listeners, not
                // within this call.
                getSpDiyListData();
            }else if(PACKAGE_QDIY.equals(packageId)){
                getQCharacterResListData();
            } else if (PACKAGE_PLAN_CHARACTER.equals(packageId)) { // 策划的
                getPlanCharacterList();
            }else if(PACKAGE_FILTER.equals(packageId)){ // filter
                // Each filter becomes a ResList marked as a filter, with the title thumbnail as
                // thumbnail and the filter file name in the x2 thumbnail slot; filter ids must be
                // numeric strings, since Integer.parseInt throws on anything else.
                mGetFilterListApi.getFilterListApi(blockSizeType, new GetFilterListApi.IGetFilterListApi() {
                    @Override
                    public void onGetFilterListApiSuccess(List<FilterModel> listData) {
                        List<ResList> list = new ArrayList<ResList>();
                        for(int i = 0; i < listData.size(); ++i){
                            ResList resList = new ResList();
                            resList.setTitle(listData.get(i).getTitle());
                            resList.setRes_id(Integer.parseInt(listData.get(i).getId()));
                            resList.setFilter(true);
                            resList.setThumbnail(listData.get(i).getTitle_thumb());
                            resList.setThumbnailx2(listData.get(i).getFilename());
                            list.add(resList);
                        }
                        mCallBack.onResDetailsListData(list);
                    }

                    @Override
                    public void onGetFilterListApiFail(String msg) {
                        mCallBack.onResDetailsListDataFail();
                    }
                });
            } else {
                // With bottomIndex 3, a package id outside the local ones triggers no request and
                // no callback.
                if (bottomIndex != 3) {
                    CloudShopApi.getPackageInfoStatic(packageId, new SingleTypeCallback<PackageList>(null) {
                        @Override
                        public void onSuccess(PackageList data) {
                            // Cloud shop rows are delivered as returned, without passing through
                            // filterResListData.
                            mCallBack.onResDetailsListData(data.getRes_list());
                        }

                        @Override
                        public void onFail(String msg) {
                            mCallBack.onResDetailsListDataFail();
                        }
                    });
                }
            }
        }
    }

    /**
     * Narrows cached rows only for bottomIndex 0 with topIndex 0 or 1; every other combination
     * returns the input list itself. In big-block mode rows with block size 3 or 1 are kept, so
     * sizes [1, 2, 3] give [1, 3]. Otherwise the first pass copies the whole list and leaves the
     * loop, giving a new list with the same rows, or an empty one for empty input.
     */
    private List<ResList> filterResListData(List<ResList> resList ,int bottomIndex ,
                                            int topIndex , boolean isBigBlock){
        List<ResList> mResLists;
        switch (bottomIndex){
            case 0: // 角色
                if(topIndex == 0 || topIndex == 1){
                    mResLists = new ArrayList<>();

                    for (ResList r : resList
                            ) {
                        if(isBigBlock){
                            if(r.getBlock_size() == 3 || r.getBlock_size() == 1){
                                mResLists.add(r);
                            }
                        }else{
                            mResLists.addAll(resList);
                            break;
                        }
                    }
                    return mResLists;
                }
                break;
        }
        return resList;
    }


    /**
     * 设置需要自动选中的素材分类
     * @param packageCategoryData 要选中的分类
     */
    public void setPackageCategoryData(MyPackageCategoryData packageCategoryData) {
        // Set this before getResTypeData; a hint that matches no fetched entry leaves nothing
        // selected and is still discarded.
        this.packageCategoryData = packageCategoryData;
    }

    /**
     * 获取素材的分类数据
     * @param categoryId 类型
     */
    public void getResTypeData(String categoryId, String spType, int blockSizeType) {
        // The character category is built without a request: cache, SP DIY and QDIY entries in
        // that order, with the cache entry selected and reported as the one to auto-select.
        if(CATEGORYID_CHARACTER.equals(categoryId)){ // 角色类型
            mDataList = new ArrayList<MyPackageCategoryData>();

            MyPackageCategoryData myPackageCategoryDataCache = new MyPackageCategoryData();
            myPackageCategoryDataCache.setDefaulticontype(DEFAULTICONTYPE_CACHE);
            myPackageCategoryDataCache.setPackage_id(PACKAGE_CACHE);
            myPackageCategoryDataCache.setName(mContext.getString(R.string.create_res_type_menu_view_package_cache));
            myPackageCategoryDataCache.setCategory_id(PACKAGE_CACHE);
            myPackageCategoryDataCache.setSelect(true);
            mDataList.add(0, myPackageCategoryDataCache);

            MyPackageCategoryData myPackageCategoryDataSpDiy = new MyPackageCategoryData();
            myPackageCategoryDataSpDiy.setDefaulticontype(DEFAULTICONTYPE_SPDIY);
            myPackageCategoryDataSpDiy.setPackage_id(PACKAGE_SPDIY);
            myPackageCategoryDataSpDiy.setName(mContext.getString(R.string.create_res_type_menu_view_package_spdiy));
            myPackageCategoryDataSpDiy.setCategory_id(PACKAGE_SPDIY);
            mDataList.add(1, myPackageCategoryDataSpDiy);

            MyPackageCategoryData myPackageCategoryDataQDiy = new MyPackageCategoryData();
            myPackageCategoryDataQDiy.setDefaulticontype(DEFAULTICONTYPE_QDIY);
            myPackageCategoryDataQDiy.setPackage_id(PACKAGE_QDIY);
            myPackageCategoryDataQDiy.setName(mContext.getString(R.string.create_res_type_menu_view_package_qdiy));
            myPackageCategoryDataQDiy.setCategory_id(PACKAGE_QDIY);
            mDataList.add(2, myPackageCategoryDataQDiy);


            // 加入社团时才显示策划角色
            if (!"0".equals(Settings.getComicClubId())) {
                // The plan entry goes fourth only when the club id differs from "0"; a club id of
                // "0" leaves three entries.
                MyPackageCategoryData myPackageCategoryDataPlan = new MyPackageCategoryData();
                myPackageCategoryDataPlan.setDefaulticontype(DEFAULTICONTYPE_PLAN_CHARACTER);
                myPackageCategoryDataPlan.setPackage_id(PACKAGE_PLAN_CHARACTER);
                myPackageCategoryDataPlan.setName(mContext.getString(R.string.create_res_type_menu_view_package_plan_character));
                myPackageCategoryDataPlan.setCategory_id(PACKAGE_PLAN_CHARACTER);
                mDataList.add(3, myPackageCategoryDataPlan);
            }

            if(mCallBack != null){
                mCallBack.onResTypeListData(mDataList, myPackageCategoryDataCache);
            }

        }else if(!CATEGORYID_STORYBOARD.equals(categoryId)){ // 分镜类型不请求
            // Every category except character and storyboard is fetched; the storyboard id gets
            // neither a request nor a callback. The block size is sent as decimal text, so 3 is
            // sent as "3".
            mMyPackageCategoryApi.myPackageCategory(categoryId, spType, blockSizeType + "", new IListCallback<MyPackageCategoryData>() {
                @Override
                public void onGetListSuccess(List<MyPackageCategoryData> list) {
                    if(mCallBack != null){
                        // The returned list is used and changed in place, so it must accept
                        // insertion at index 0.
                        mDataList = list;

                        MyPackageCategoryData myPackageCategoryDataCache = new MyPackageCategoryData();
                        myPackageCategoryDataCache.setDefaulticontype("1");
                        myPackageCategoryDataCache.setPackage_id(PACKAGE_CACHE);
                        myPackageCategoryDataCache.setName(mContext.getString(R.string.create_res_type_menu_view_package_cache));
                        myPackageCategoryDataCache.setCategory_id(PACKAGE_CACHE);
                        // The cache entry goes first in every fetched strip, so it sits at index 0
                        // when a default selection is needed.
                        mDataList.add(0, myPackageCategoryDataCache);



                        MyPackageCategoryData autoData = null;

                        // With a hint, the search runs over the same list that now starts with the
                        // cache entry, stops at the first package_id match and selects it; with no
                        // match autoData stays null and nothing is selected.
                        if(packageCategoryData != null){
                            List<MyPackageCategoryData> resTypeList = list;
                            CreateUtils.trace(this, "packageCategoryData.getPackage_id()==" + packageCategoryData.getPackage_id());

                            // 查找与传入的 package_id 匹配的项并选中
                            for(int i = 0; i < resTypeList.size(); ++i){
                                if(resTypeList.get(i).getPackage_id().equals(packageCategoryData.getPackage_id())){
                                    resTypeList.get(i).setSelect(true);
                                    autoData = resTypeList.get(i);
                                    break;
                                }
                            }
                            // Cleared even when nothing matched, so a hint is never applied twice.
                            packageCategoryData = null;
                        } else {
                            // Without a hint, the inserted cache entry is selected by default.
                            mDataList.get(0).setSelect(true);
                            autoData = mDataList.get(0);
                        }

                        mCallBack.onResTypeListData(mDataList, autoData);
                    }
                }

                @Override
                public void onGetListFail(String message) {
                    // Category failures use onResDataFail, kept apart from the detail-list
                    // failure.
                    if(mCallBack != null)
                        mCallBack.onResDataFail();
                }
            });
        }
    }

    /** 策划角色转换为素材列表 */
    private List<ResList> getPlanCharacterResListData(List<Character> characters) {
        // Converts plan characters one to one, keeping list positions. A null character, or one
        // without thumbnail or json data, becomes a placeholder with id 0 and empty thumbnails
        // instead of being dropped. Every row, placeholder or not, is flagged SP DIY.
        List<ResList> resList = new ArrayList<>();
        for (int i = 0; i < characters.size(); i++) {
            Character character = characters.get(i);
            ResList res = new ResList();
            res.setSpDiy(true);
            if (character == null || TPUtil.isStrEmpty(character.getTitle_thumb()) ||
                    TPUtil.isStrEmpty(character.getJson_data())) {
                // 空角色占位
                CreateUtils.trace(this, "show() empty plan character.");
                res.setRes_id(0);
                res.setThumbnail("");
                res.setThumbnailx2("");
                resList.add(res);
            } else {
                // The character id is parsed from text with TypeParseUtil, and the json data path
                // is stored in the x2 thumbnail slot.
                res.setRes_id(TypeParseUtil.parseInt(character.getCharacter_id()));
                res.setThumbnail(character.getTitle_thumb());
                String jsonpath = character.getJson_data();
                res.setThumbnailx2(jsonpath);
                CreateUtils.trace(this, "show() found plan character " + res.getThumbnail() + ", " + res.getThumbnailx2());
                resList.add(res);
            }
        }

        return resList;
    }

    /**
     * Same conversion as for plan characters, but the id comes from getId and an add-character
     * entry is put before all rows, so two characters give three rows with the add entry at index
     * 0.
     */
    private List<ResList> getSpDIYCharacterResListData(List<Character> characters) {
        List<ResList> resList = new ArrayList<>();
        for (int i = 0; i < characters.size(); i++) {
            Character character = characters.get(i);
            ResList res = new ResList();
            res.setSpDiy(true);
            if (character == null || TPUtil.isStrEmpty(character.getTitle_thumb()) ||
                    TPUtil.isStrEmpty(character.getJson_data())) {
                // 空角色占位
                CreateUtils.trace(this, "show() empty sp character.");
                res.setRes_id(0);
                res.setThumbnail("");
                res.setThumbnailx2("");
                resList.add(res);
            } else {
                res.setRes_id(character.getId());
                res.setThumbnail(character.getTitle_thumb());
                String jsonpath = character.getJson_data();
                res.setThumbnailx2(jsonpath);
                CreateUtils.trace(this, "show() found sp character " + res.getThumbnail() + ", " + res.getThumbnailx2());
                resList.add(res);
            }
        }

        // 列表首项为“添加角色”
        ResList res = new ResList();
        res.setSpDiy(true);
        res.setRes_id(ComicMenuUtil.TYPE_ADD_CHARACTER);
        resList.add(0, res);

        return resList;
    }

    /**
     * Loads QDIY characters through a CharacterListApi created on first use and reused afterwards.
     */
    private void getQCharacterResListData() {
        if (mCharacterListApi == null) {
            mCharacterListApi =  new CharacterListApi((Activity) mContext, new CharacterListApi.ICharacterListCallback() {
                @Override
                public void onRefresh(ArrayList<Character> _characterses) {
                    // Rows are built like the SP DIY ones but use the db id. The x2 thumbnail is a
                    // path in the character json directory built from the stripped json file name,
                    // and spDiy is not set on character rows.
                    List<ResList> resList = new ArrayList<>();
                    for (int i = 0; i < _characterses.size(); i++) {
                        Character character = _characterses.get(i);
                        ResList res;
                        if (character == null || TPUtil.isStrEmpty(character.getTitle_thumb()) ||
                                TPUtil.isStrEmpty(character.getJson_data())) {
                            // 空角色占位
                            CreateUtils.trace(this, "show() empty character.");
                            res = new ResList();
                            res.setRes_id(0);
                            res.setThumbnail("");
                            res.setThumbnailx2("");
                            resList.add(res);
                        } else {
                            CreateUtils.trace(this, "show() found character " + character.getTitle_thumb() + ", " + character.getJson_data());
                            res = new ResList();
                            res.setRes_id(TypeParseUtil.parseInt(character.getDb_id()));
                            res.setThumbnail(character.getTitle_thumb());
                            res.setThumbnailx2(FileUtil.getFilePath(FileUtil.getCharacterJsonDir(), FileUtil.stripFilename(character.getJson_data())));
                            resList.add(res);
                        }
                    }

                    // 列表首项为“添加角色”
                    ResList res = new ResList();
                    // Here the add-character entry is explicitly not SP DIY, unlike the one in the
                    // SP DIY list.
                    res.setSpDiy(false);
                    res.setRes_id(ComicMenuUtil.TYPE_ADD_CHARACTER);
                    resList.add(0, res);

                    mCallBack.onResDetailsListData(resList);
                }

                // Paging events are ignored; only refresh results are delivered.
                @Override
                public void onLoadMore(ArrayList<Character> _characterses) {

                }

                @Override
                public void onNoMoreData() {

                }

                @Override
                public void onCharacterListError() {
                    if(mCallBack != null){
                        mCallBack.onResDetailsListDataFail();
                    }
                }
            });
        }

        // 先读取已有角色，再刷新列表
        mCharacterListApi.getCharacters();
        mCharacterListApi.refreshList();
    }

    /**
     * Callback contract: onResTypeListData carries the category strip and the entry to select,
     * which can be null. onResDetailsListData carries a material list, which is null for a missing
     * cache entry. onResDetailsListDataFail reports a failed list load, and onResDataFail reports
     * a failed category load.
     */
    public interface ICreateComicResDataManager{
        void onResTypeListData(List<MyPackageCategoryData> list, MyPackageCategoryData autoData);
        void onResDetailsListData(List<ResList> list);
        void onResDetailsListDataFail();
        void onResDataFail();
    };



}
