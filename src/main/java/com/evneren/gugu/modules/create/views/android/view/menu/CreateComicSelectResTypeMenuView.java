/*
 * Builds a two-row horizontal picker for comic creation: a top row of resource categories, a lower
 * row of resource details, and a shop button with a divider. Both rows are RecyclerViews with
 * horizontal LinearLayoutManagers, and their adapters are created once in init. Callers replace
 * row contents through the two setter methods, which clear the adapter's list, copy in the new
 * items and notify. closeResType and showResType hide or show the category row and resize the
 * details area to match. Shop clicks are passed to an optional ICreateComicSelectResTypeMenuView
 * callback.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.views.android.adapter.CreateComicResDetailsAdapter;
import com.evneren.gugu.modules.create.views.android.adapter.CreateComicResTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreateComicSelectResTypeMenuView extends LinearLayout implements View.OnClickListener{

    private RecyclerView mRecyclerViewResType;
    private RecyclerView mRecyclerViewResDetails;
    public LinearLayoutManager mLayoutManagerResType;
    public LinearLayoutManager mLayoutManagerResDetails;
    private CreateComicResTypeAdapter mCreateComicResTypeAdapter;
    private CreateComicResDetailsAdapter mCreateComicResDetailsAdapter;
    private ArrayList<ResList> mResDetailsListData;

    private TextView mTextViewShop;
    private View mViewLine;
    private ArrayList<MyPackageCategoryData> mResTypeDataList;
    /**
     * Heights are converted from dp to pixels once per instance; the details area gets 95dp when
     * the category row is hidden and 80dp when it is shown.
     */
    private final int HAS_RESTYPE_VIEW_HEIGHT = ScreenUtil.dpToPx(80F);
    private final int NOT_RESTYPE_VIEW_HEIGHT = ScreenUtil.dpToPx(95F);

    private View mResDatailsContentView;

    public static final int POSITION_SHOP = -1;

    public ICreateComicSelectResTypeMenuView mCallBack;

    public CreateComicSelectResTypeMenuView(Context context) {
        super(context);
        init();
    }

    public CreateComicSelectResTypeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreateComicSelectResTypeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating into this view attaches the layout's children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_comiccreate_base_view,this);
        setOrientation(VERTICAL);
        mRecyclerViewResType = ((RecyclerView) findViewById(R.id.recyclerViewResType));
        mRecyclerViewResDetails = ((RecyclerView) findViewById(R.id.recyclerViewResDetails));
        mViewLine = findViewById(R.id.line);
        mTextViewShop = ((TextView) findViewById(R.id.textViewShop));
        mTextViewShop.setOnClickListener(this);
        mResDatailsContentView = findViewById(R.id.frameLayoutResDetailsContent);

        //res type
        mResTypeDataList = new ArrayList<>();
        // Later data updates go through the adapter's getmDataList rather than this field.
        mCreateComicResTypeAdapter = new CreateComicResTypeAdapter(getContext(),mResTypeDataList);
        mLayoutManagerResType = new LinearLayoutManager(getContext());
        mLayoutManagerResType.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewResType.setAdapter(mCreateComicResTypeAdapter);
        mRecyclerViewResType.setLayoutManager(mLayoutManagerResType);
        // The category adapter also keeps a reference to its layout manager.
        mCreateComicResTypeAdapter.setmLayoutManagerResType(mLayoutManagerResType);

        //res details
        mResDetailsListData = new ArrayList<>();
        mCreateComicResDetailsAdapter = new CreateComicResDetailsAdapter(getContext(),mResDetailsListData);
        mLayoutManagerResDetails= new LinearLayoutManager(getContext());
        mLayoutManagerResDetails.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewResDetails.setLayoutManager(mLayoutManagerResDetails);
        mRecyclerViewResDetails.setAdapter(mCreateComicResDetailsAdapter);

    }

    public void setmCallBack(ICreateComicSelectResTypeMenuView callBack) {
        mCallBack = callBack;
    }

    public CreateComicResTypeAdapter getmCreateComicResTypeAdapter() {
        return mCreateComicResTypeAdapter;
    }

    public CreateComicResDetailsAdapter getmCreateComicResDetailsAdapter() {
        return mCreateComicResDetailsAdapter;
    }

    public void closeResType(){
        ((View) mRecyclerViewResType.getParent()).setVisibility(GONE);

        // The details container must sit in a LinearLayout for this cast; its height is changed on
        // the existing params object, and it applies when the view is next laid out.
        LayoutParams layoutParams = (LayoutParams) mResDatailsContentView.getLayoutParams();
        layoutParams.height = NOT_RESTYPE_VIEW_HEIGHT;
    }

    public void showResType(){
        ((View) mRecyclerViewResType.getParent()).setVisibility(VISIBLE);

        LayoutParams layoutParams = (LayoutParams) mResDatailsContentView.getLayoutParams();
        layoutParams.height = HAS_RESTYPE_VIEW_HEIGHT;
    }

    public LinearLayoutManager getLayoutManagerResDetails() {
        return mLayoutManagerResDetails;
    }


    @Override
    public void onClick(View v) {
        // With no callback set, shop clicks are ignored.
        if (mCallBack != null){
            mCallBack.onClickShopView();
        }
    }


    public void setRecyclerViewResTypeData(List<MyPackageCategoryData> resTypeDataList){
        // Clearing before copying replaces the old items; null input leaves the row empty.
        mCreateComicResTypeAdapter.getmDataList().clear();
        if (resTypeDataList != null){
            mCreateComicResTypeAdapter.getmDataList().addAll(resTypeDataList);
        }
        mCreateComicResTypeAdapter.notifyDataSetChanged();
    }

    public void setRecyclerViewResDetailsData(List<ResList> resDetailsData,boolean hasTitle){
        // The title flag is set before the notify below, so redrawn rows already use it.
        mCreateComicResDetailsAdapter.showTitle(hasTitle);
        mCreateComicResDetailsAdapter.getmDataList().clear();
        if (resDetailsData != null){
            mCreateComicResDetailsAdapter.getmDataList().addAll(resDetailsData);
        }
        mCreateComicResDetailsAdapter.notifyDataSetChanged();
    }

    public void setShopViewVisibility(int position, int isShop){
        // An isShop value of 1 hides the shop button and its divider; any other value shows both.
        switch (isShop){
            case 1:
                mTextViewShop.setVisibility(GONE);
                mViewLine.setVisibility(GONE);
                break;
            default:
                mTextViewShop.setVisibility(VISIBLE);
                mViewLine.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Implemented by the owner of this view to learn when the shop button is tapped.
     */
    public interface ICreateComicSelectResTypeMenuView{
        void onClickShopView();
    }


}
