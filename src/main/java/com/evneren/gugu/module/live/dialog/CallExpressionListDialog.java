/*
 * Shows a bottom sheet where the user picks a character expression and hands the chosen parts to a
 * listener as PartData. It opens either on a paged grid of the user's expression packages or, when
 * an id is given, on the resources listed for that id. Tapping a package swaps the grid to that
 * package's resources. Tapping a resource fetches its part info if needed and converts each part
 * through changeBeanToAtom and DataParser using the facing direction set in showDialog. It then
 * reports the parts and dismisses. Mode flags decide what the retry button and scroll-to-end load,
 * and every request is held in one CompositeDisposable.
 */
package com.evneren.gugu.module.live.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.MaterialBean;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.talk.expression.SpExpressionCoordinate;
import com.evneren.gugu.data.model.talk.expression.SpExpressionPackage;
import com.evneren.gugu.data.model.talk.expression.SpExpressionRes;
import com.evneren.gugu.data.model.talk.expression.SpExpressionResatom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CallExpressionListDialog extends BottomSheetDialog {

    /**
     * Holds every request subscription started by the dialog, including resource-click lookups, so
     * dismiss can cancel them all at once.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    private ComicLoadingWidget mLoadingLayout;

    private RecyclerView mRvContent;

    private MultipleTypeRecyclerAdapter mAdapter;

    /**
     * Guards package paging: loadPackage sets it, and only a non-empty page or an error clears it,
     * so repeated scroll callbacks at the list end cannot start overlapping requests.
     */
    private boolean isLoadMoreDoing;

    /**
     * Reset to true when page 1 is requested, then kept true only while the last page returned at
     * least 50 packages.
     */
    private boolean canLoadmore;

    /**
     * One-based number of the next package page to request; loadFirstPkg resets it to 1 and each
     * non-empty page advances it.
     */
    private int page = 1;

    /**
     * Passed unchanged to both the package-list query and the set-resource query.
     */
    private int sex;

    /**
     * Id of the package last tapped in the package grid; loadItem queries its resources.
     */
    private String mSetId;

    /**
     * Non-null only while the grid shows resources loaded by id, so retry can repeat that same
     * query.
     */
    private String mResId;

    private OnChooseExpressionListener mListener;

    /**
     * Facing keys copied into each converted part and matched later in conversionDirection;
     * resolveDirection maps the public int codes onto them.
     */
    public static final String RIGHT_FRONT = "turn_right_front"; // 右前方
    public static final String FRONT = "turn_front"; // 正前方
    public static final String LEFT_FRONT = "turn_left_front"; // 左前方
    public static final String LEFT_BACK = "turn_left_back"; // 左后方
    public static final String RIGHT_BACK = "turn_right_back"; // 右后方

    /**
     * One of the facing keys above; set by showDialog after construction, which works because it
     * is read only when a resource is tapped.
     */
    private String direction;

    /**
     * Builds and shows the dialog; the int direction is mapped through resolveDirection, so 4
     * becomes LEFT_FRONT and any unknown code becomes FRONT.
     */
    public static CallExpressionListDialog showDialog(Context context, int sex, @Nullable String id, @DirectionType int direction, OnChooseExpressionListener listener) {
        CallExpressionListDialog dialog = new CallExpressionListDialog(context, sex, id, listener);
        dialog.direction = resolveDirection(direction);
        dialog.show();
        return dialog;
    }

    /**
     * True while the grid lists packages and false while it lists resources; it steers both the
     * retry button and scroll-to-end loading.
     */
    private boolean isLoadingPkg = true;

    public CallExpressionListDialog(@NonNull Context context, int sex, @Nullable String id, OnChooseExpressionListener listener) {
        super(context);
        this.sex = sex;
        this.mListener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_expresion_list, null);
        // Deferred with post so it runs after setContentView below has placed the view in the
        // sheet; it stops the user from hiding the sheet by dragging, and any failure to find the
        // behavior is swallowed, leaving the default.
        view.post(() -> {
            try {
                BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet)).setHideable(false);
            } catch (Exception er) {
                return;
            }
        });

        setContentView(view);

        initView();

        // A null or empty id opens the package list from page 1; any other id opens the resources
        // listed for that id directly.
        if (TextUtils.isEmpty(id)) {
            loadFirstPkg();
        } else {
            loadItemByResId(id);
        }

    }

    private void initView() {
        mLoadingLayout = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        // Retry repeats whichever query the grid last showed: packages from page 1, resources by
        // mResId, or resources of mSetId.
        mLoadingLayout.setOnLoadingAgainClickListener(v -> {
            if (isLoadingPkg) {
                loadFirstPkg();
            } else if (mResId != null) {
                loadItemByResId(mResId);
            } else {
                loadItem();
            }
        });

        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        // Five cells per row, used by both the package and the resource items.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        mRvContent.setLayoutManager(layoutManager);
        mRvContent.addItemDecoration(new SpaceItemDecoration(dp2px(10), dp2px(15), dp2px(15), dp2px(10), dp2px(10), dp2px(10)));
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only when the final adapter position is visible, and more is fetched only
                // in package mode; resource lists load in one request.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (canLoadmore && !isLoadMoreDoing) {
                        isLoadMoreDoing = true;
                        if (isLoadingPkg) {
                            loadPackage();
                        }
                    }
                }
            }
        });
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        mAdapter.register(new ExPackageItem()).register(new ExResItem());
        mRvContent.setAdapter(mAdapter);
    }

    private void loadFirstItem() {
        loadItem();
    }

    /**
     * Restarting at page 1 makes loadPackage clear the grid and re-enable paging.
     */
    private void loadFirstPkg() {
        page = 1;
        loadPackage();
    }

    @SuppressWarnings("all")
    private void loadItemByResId(String id) {
        // Switching to resource mode stops scroll paging and routes retry back here through
        // mResId.
        isLoadingPkg = false;
        mResId = id;
        mAdapter.getContents().clear();
        // Each ResourcePackageInfo is copied field by field into an SpExpressionRes so the grid
        // can bind it with ExResItem.
        mDisposable.add(RepositoryProvider.providerMenuRepository().listCharacterExpression(id)
                .map(resourcePackageInfos -> {
                    List<SpExpressionRes> resList = new ArrayList<>();
                    for (ResourcePackageInfo info : resourcePackageInfos) {
                        SpExpressionRes res = new SpExpressionRes();
                        res.setId(info.id);
                        res.setTitle(info.name);
                        res.setCategory(info.categoryId);
                        res.setTitleThumb(info.thumbnail);
                        res.setObjType(info.obj_type);
                        res.setResNum(info.count);
                        res.setIsNew(info.hasNew);
                        resList.add(res);
                    }
                    return resList;
                })
                .doOnSubscribe(d -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(0, 0, null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resList -> {
                    mLoadingLayout.setVisibility(View.GONE);
                    // A placeholder with id "-1" always goes first, even when the result is empty;
                    // ExResItem draws it as the change-face button and tapping it returns to the
                    // package list.
                    SpExpressionRes spExpressionRes = new SpExpressionRes();
                    spExpressionRes.setId("-1");
                    mAdapter.getContents().add(spExpressionRes);
                    if (resList != null  && !resList.isEmpty()) {
                        mAdapter.getContents().addAll(resList);
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(4, 0, null);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable.toString());
                })
        );
    }

    @SuppressWarnings("all")
    private void loadItem() {
        isLoadingPkg = false;
        // Clearing mResId makes retry call loadItem, which again queries the set chosen by the
        // last package tap.
        mResId = null;
        mAdapter.getContents().clear();
        // Uses mSetId from the tapped package and the dialog's sex; the mapping and placeholder
        // handling match loadItemByResId.
        mDisposable.add(RepositoryProvider.providerMenuRepository().getMySetPackageListCharacter(mSetId, sex)
                .map(resourcePackageInfos -> {
                    List<SpExpressionRes> resList = new ArrayList<>();
                    for (ResourcePackageInfo info : resourcePackageInfos) {
                        SpExpressionRes res = new SpExpressionRes();
                        res.setId(info.id);
                        res.setTitle(info.name);
                        res.setCategory(info.categoryId);
                        res.setTitleThumb(info.thumbnail);
                        res.setObjType(info.obj_type);
                        res.setResNum(info.count);
                        res.setIsNew(info.hasNew);
                        resList.add(res);
                    }
                    return resList;
                })
                .doOnSubscribe(disposable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(0, 0, null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mLoadingLayout.setVisibility(View.GONE);
                    SpExpressionRes spExpressionRes = new SpExpressionRes();
                    spExpressionRes.setId("-1");
                    mAdapter.getContents().add(spExpressionRes);
                    if (list != null && !list.isEmpty()) {
                        mAdapter.getContents().addAll(list);
                    }

                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(4, 0, null);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable.toString());
                }));
    }

    private void loadPackage() {
        isLoadingPkg = true;
        // Only the first page empties the grid, so later pages append below the packages already
        // shown.
        if (page == 1) {
            canLoadmore = true;
            mAdapter.getContents().clear();
        }
        isLoadMoreDoing = true;
        mDisposable.add(RepositoryProvider.providerTalkApi().getMyFaceList(page, sex)
                .doOnSubscribe(disposable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(0, 0, null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mLoadingLayout.setVisibility(View.GONE);
                    if (list != null && !list.isEmpty()) {
                        // A full page suggests more may follow: 50 packages keep canLoadmore true
                        // and page moves from 1 to 2, while 30 packages turn paging off.
                        canLoadmore = list.size() >= 50;
                        mAdapter.getContents().addAll(list);
                        mAdapter.notifyDataSetChanged();
                        page++;
                        isLoadMoreDoing = false;
                    }
                }, throwable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(4, 0, null);
                    isLoadMoreDoing = false;
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable.toString());
                }));
    }


    @Override
    public void dismiss() {
        // Cancels pending requests so no callback updates the views or calls the listener after
        // the sheet closes; clear leaves the container usable if the dialog is shown again.
        mDisposable.clear();
        super.dismiss();
    }

    private int dp2px(float dpValue) {
        return DisplayUtils.dp2px(dpValue);
    }

    private class ExPackageItem extends AdapterItem<SpExpressionPackage> {
        @Override
        protected int getLayoutResId(@NonNull SpExpressionPackage item) {
            return R.layout.item_call_expression;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull SpExpressionPackage item, int position) {
            // The thumbnail URL is passed through QiniuUtil with a 64 by 64 size, and the title is
            // shown only for packages.
            SimpleDraweeView sdv = ((SimpleDraweeView) holder.getView(R.id.sdv_expression));
            sdv.setImageURI(QiniuUtil.fixQiniuPublicUrl(item.thumb, 64, 64));

            TextView tvTitle = ((TextView) holder.getView(R.id.tv_title));
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(item.title);

            // Remembers the package id and loads its resources, replacing the package grid.
            holder.itemView.setOnClickListener(v -> {
                mSetId = item.id;
                loadFirstItem();
            });
        }
    }

    private class ExResItem extends AdapterItem<SpExpressionRes> {
        @Override
        protected int getLayoutResId(@NonNull SpExpressionRes item) {
            return R.layout.item_call_expression;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull SpExpressionRes item, int position) {
            SimpleDraweeView sdv = ((SimpleDraweeView) holder.getView(R.id.sdv_expression));
            // An empty id or the "-1" placeholder shows the local change-face drawable instead of
            // a remote thumbnail.
            if (TextUtils.isEmpty(item.getId()) || item.getId().equals("-1")) {
                sdv.setActualImageResource(R.drawable.btn_change_face);
            } else {
                sdv.setImageURI(QiniuUtil.fixQiniuPublicUrl(item.getTitleThumb(), 64, 64));
            }
            TextView tvTitle = ((TextView) holder.getView(R.id.tv_title));
            tvTitle.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(v -> {
                if (TextUtils.isEmpty(item.getId()) || item.getId().equals("-1")) {
                    loadFirstPkg();
                } else if (mListener != null) {
                    // Resources without embedded parts fetch their part info first; each
                    // CharacterPartBean is turned into an atom for the dialog's current direction.
                    if (item.getResList() == null || item.getResList().size() == 0) {
                        mDisposable.add(RepositoryProvider.providerCreationRepository().getPackagePartInfo(item.getId())
                                .map(partInfos -> {
                                    List<SpExpressionResatom> resList = new ArrayList<>();
                                    for (CharacterPartBean bean : partInfos) {
                                        SpExpressionResatom resatom = new SpExpressionResatom();
                                        changeBeanToAtom(resatom, bean, direction);
                                        resList.add(resatom);
                                    }
                                    return resList;
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(list -> {
                                    List<PartData> parts = new ArrayList<>();
                                    for (SpExpressionResatom resatom : list) {
                                        PartData partData = DataParser.createPartDummyPartData(resatom);
                                        parts.add(partData);
                                    }
                                    // The listener gets the resource id and its parts in server
                                    // order, and the sheet is dismissed afterwards.
                                    mListener.onChoose(item.getId(), parts);
                                    dismiss();
                                }));
                    } else {
                        List<PartData> parts = new ArrayList<>();
                        for (SpExpressionResatom resatom : item.getResList()) {
                            PartData partData = DataParser.createPartDummyPartData(resatom);
                            parts.add(partData);
                        }
                        mListener.onChoose(item.getId(), parts);
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Receives the chosen resource id and one PartData per part of that resource.
     */
    public interface OnChooseExpressionListener {
        void onChoose(String id, List<PartData> parts);
    }

    /** 转换bean */
    public static void changeBeanToAtom(SpExpressionResatom resatom, CharacterPartBean bean, String direction) {
        // Copies the bean's identity fields, converting category and package id from strings with
        // TypeParseUtil, and stores the requested direction key so conversionDirection can rewrite
        // it later.
        resatom.setCategory(TypeParseUtil.parseInt(bean.getCategory()));
        resatom.setRes_id(bean.getResID());
        resatom.setPackage_id(TypeParseUtil.parseInt(bean.getPackageID()));
        resatom.setSp_type(String.valueOf(bean.getSpType()));
        resatom.setTitle(bean.getTitle());
        resatom.setDirection(direction);
        resatom.setTitle_thumb(bean.getTitleThumb()); //缩略图

        MaterialBean dataBean;
        // Only front, right-front and right-back data exist on the bean, so the left-facing keys
        // reuse the matching right-side turn and coordinates; for example LEFT_BACK takes
        // getTurnRightBack and getDataRightBack.
        switch (direction) { /** 判断身体左右 */
            case CallExpressionListDialog.FRONT:
                resatom.setTurn(bean.getTurnFront());
                dataBean = bean.getDataFront();
                break;
            case CallExpressionListDialog.LEFT_FRONT:
            case CallExpressionListDialog.RIGHT_FRONT:
                resatom.setTurn(bean.getTurnRightFront());
                dataBean = bean.getDataRightFront();
                break;
            case CallExpressionListDialog.RIGHT_BACK:
            case CallExpressionListDialog.LEFT_BACK:
                resatom.setTurn(bean.getTurnRightBack());
                dataBean = bean.getDataRightBack();
                break;
            default:
                resatom.setTurn(bean.getTurnFront());
                dataBean = bean.getDataFront();
                break;
        }

        // Width and height become the bound values, and x and y become the default position of the
        // part.
        SpExpressionCoordinate data = new SpExpressionCoordinate();
        data.setBound_x(dataBean.getWidth());
        data.setBound_y(dataBean.getHeight());
        data.setDefault_x(dataBean.getX());
        data.setDefault_y(dataBean.getY());
        data.setData(dataBean.getData());
        resatom.setData(data);
    }

    /**
     * Marks int parameters that carry the facing codes handled by resolveDirection.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface DirectionType{}

    /**
     * Maps 1 to FRONT, 2 to RIGHT_FRONT, 3 to RIGHT_BACK, 4 to LEFT_FRONT and 5 to LEFT_BACK;
     * every other value falls back to FRONT.
     */
    public static String resolveDirection(@DirectionType int direction) {
        if (direction == 1) {
            return CallExpressionListDialog.FRONT;
        } else if (direction == 2) {
            return CallExpressionListDialog.RIGHT_FRONT;
        } else if (direction == 3) {
            return CallExpressionListDialog.RIGHT_BACK;
        } else if (direction == 4) {
            return CallExpressionListDialog.LEFT_FRONT;
        } else if (direction == 5) {
            return CallExpressionListDialog.LEFT_BACK;
        } else {
            return CallExpressionListDialog.FRONT;
        }
    }

    /** 数据解析器 */
    public static class DataParser {
        /**
         * Category codes stored on each atom; they choose both the body-code conversion in
         * setResData and the drawing part in getPart.
         */
        public static final int SP_HAIR = 1;        // 1.头发
        public static final int SP_FACE = 2;        // 2.脸
        public static final int SP_EXPRESSION = 3;  // 3.表情
        public static final int SP_CLOTHES = 4; // 4.衣服

        /**
         * 创建数据
         *
         */
        public static PartData createPartDummyPartData(SpExpressionResatom resatom) {
            // Fills the PartData's resource fields first, then attaches the drawing part chosen
            // from the atom's category and sp_type.
            PartData data = new PartData();
            setResData(resatom, data);
            data.setPart(getPart(resatom));
            return data;
        }

        /**
         * 设置资源数据
         *
         */
        private static void setResData(SpExpressionResatom resatom, ResData resData) {
            // The key is "key_" plus the resource id, and the filename is the stripped form of the
            // turn path, which is also stored whole as the full path.
            final String key = "key_" + resatom.getRes_id();
            final String filename = FileUtil.stripFilename(resatom.getTurn());

            // Bound X and Y take the default coordinates, so a part starts at its default position
            // with its stated width and height.
            resData.setBoundW(resatom.getData().getBound_x());
            resData.setBoundH(resatom.getData().getBound_y());
            resData.setBoundX(resatom.getData().getDefault_x());
            resData.setBoundY(resatom.getData().getDefault_y());
            resData.setDefaultX(resatom.getData().getDefault_x());
            resData.setDefaultY(resatom.getData().getDefault_y());

            resData.setDbId(resatom.getRes_id());
            resData.setCategoryId(resatom.getCategory());
            resData.setResId(resatom.getRes_id());
            resData.setIsCloud(true);

            String bodyCodes;
            CreateUtils.tracerr("ConversionModelManager", "setResData(spdiy)" + resatom.getDirection());
            // All four known categories take the default male body code minus its last character
            // and pass it to conversionDirection; any other category keeps the plain direction key
            // as its code.
            switch(resatom.getCategory()){
                case SP_HAIR:
                    bodyCodes = QDIYDataManager.DEFAULT_CODE_BODY_MALE.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1);
                    conversionDirection(resatom, resData, bodyCodes);
                    break;
                case SP_FACE:
                    bodyCodes = QDIYDataManager.DEFAULT_CODE_BODY_MALE.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1);
                    conversionDirection(resatom, resData, bodyCodes);
                    break;
                case SP_EXPRESSION:
                    bodyCodes = QDIYDataManager.DEFAULT_CODE_BODY_MALE.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1);
                    conversionDirection(resatom, resData, bodyCodes);
                    break;
                case SP_CLOTHES:
                    bodyCodes = QDIYDataManager.DEFAULT_CODE_BODY_MALE.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1);
                    conversionDirection(resatom, resData, bodyCodes);
                    break;
            }
            // Must run after conversionDirection, because that call may have replaced the atom's
            // direction with a body code.
            resData.setCode(resatom.getDirection());
            resData.setData(resatom.getData().getData());
            resData.setName(resatom.getTitle());
            // Zero fps, zero frames and the not-animated flag mark each part as a single still
            // image.
            resData.setFps(0);
            resData.setFrames(0);
            resData.setIsAnimated(0);
            resData.setKey(key);
            resData.setFilename(filename);
            resData.setFullpath(resatom.getTurn());
        }

        /**
         * 转换方向
         *
         */
        private static void conversionDirection(SpExpressionResatom resatom, ResData resData, String bodyCodes){
            // Rewrites the atom's direction in place by appending a digit to the trimmed body
            // code: FRONT or "1" adds "2", RIGHT_FRONT or "2" adds "3", and RIGHT_BACK or "3" adds
            // "5". Left-facing keys and "4" or "5" are left unchanged, so resolveDirection(2) ends
            // as bodyCodes plus "3", while resolveDirection(4) keeps "turn_left_front".
            String direction;
            CreateUtils.tracerr("ConversionModelManager", "ConversionModelManager setResData(spdiy)转换格式前" + resatom.getDirection());
            if(FRONT.equals(resatom.getDirection()) || "1".equals(resatom.getDirection())) {
                direction = bodyCodes + "2";
                resatom.setDirection(direction);
            } else if (RIGHT_FRONT.equals(resatom.getDirection()) || "2".equals(resatom.getDirection())){
                direction = bodyCodes + "3";
                resatom.setDirection(direction);
            } else if (RIGHT_BACK.equals(resatom.getDirection()) || "3".equals(resatom.getDirection())){
                direction = bodyCodes + "5";
                resatom.setDirection(direction);
            } else if (LEFT_FRONT.equals(resatom.getDirection()) || "4".equals(resatom.getDirection())
                    || LEFT_BACK.equals(resatom.getDirection()) || "5".equals(resatom.getDirection())){
                // 左侧方向保持不变
            }
            CreateUtils.tracerr("ConversionModelManager", "ConversionModelManager setResData(spdiy)转换格式后" + resatom.getDirection());
        }

        /**
         * 得到画板上四种资源类型之一
         */
        private static Part getPart(SpExpressionResatom resatom) {
            Part part;
            switch (resatom.getCategory()) {
                // 身体
                case SP_CLOTHES:
                    // sp_type "1" selects the front body layer and any other value the plain body
                    // layer; hair uses the same test to choose front or back hair.
                    part = "1".equals(resatom.getSp_type())
                            ? Part.bodies_front : Part.bodies;
                    break;
                // 表情
                case SP_EXPRESSION:
                    part = Part.facialsets;
                    break;
                // 脸
                case SP_FACE:
                    part = Part.faces;
                    break;
                // 头发
                case SP_HAIR:
                    part = "1".equals(resatom.getSp_type())
                            ? Part.hairs_front : Part.hairs_back;
                    break;
                default:
                    // Categories outside the four codes fall back to the part with id 1.
                    return Part.getPartById(1);
            }
            // The chosen enum value is looked up again by its numeric id, so the returned Part is
            // the one registered under that id.
            return Part.getPartById(Integer.parseInt(part.getId()));
        }
    }
}
