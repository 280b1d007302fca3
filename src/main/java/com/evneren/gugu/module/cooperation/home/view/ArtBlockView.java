/*
 * Abstract frame layout listing Cooperation items in a RecyclerView. Subclasses supply the layout
 * manager, the item register and an optional decoration. The base class holds the click handling
 * shared by rows: opening the detail or application screen, applying to cooperate, and opening a
 * user's page. setData replaces the adapter content.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.Cooperation;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationActivity;
import com.evneren.gugu.module.cooperation.applydetail.ApplyDetailActivity;
import com.evneren.gugu.module.cooperation.detail.CooperationDetailActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;

import java.util.List;

public abstract class ArtBlockView extends FrameLayout {
    private BaseRecyclerAdapter mAdapter;

    public ArtBlockView(@NonNull Context context) {
        this(context, null);
    }

    public ArtBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtBlockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_art_block, this);
        mAdapter = new BaseRecyclerAdapter();
        // provideRegister and provideLayoutManager are called from this constructor, before
        // subclass field initialisers run. Implementations must not rely on their own instance
        // fields.
        mAdapter.addRegister(provideRegister());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        setItemDecoration(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(provideLayoutManager());
        recyclerView.setAdapter(mAdapter);
    }

    public void setData(@NonNull List<Cooperation> data) {
        mAdapter.clearData();
        mAdapter.addDataList(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hook that adds no decoration by default; subclasses override it to add spacing.
     */
    protected void setItemDecoration(RecyclerView recyclerView) {

    }

    public abstract RecyclerView.LayoutManager provideLayoutManager();

    public abstract AbsRecyclerRegister provideRegister();

    /**
     * A null or empty status always leads to the cooperation detail by id. With a status present,
     * only the value 2 uses applyId, and any other value also falls back to the detail; for
     * example, status 1 opens CooperationDetailActivity.
     */
    public void onItemClick(@NonNull Cooperation cooperation) {
        if (cooperation.status == null || cooperation.status.isNull()) {
            CooperationDetailActivity.open(getContext(), cooperation.id);
        } else {
            // status 2 opens the application detail instead
            if (cooperation.status.status == 2) {
                ApplyDetailActivity.open(getContext(), cooperation.status.applyId);
            } else {
                CooperationDetailActivity.open(getContext(), cooperation.id);
            }
        }
    }

    /**
     * Blocks applying to one's own post, but only when userInfo is known. Unlike the detail
     * screen's apply button, nothing is finished after starting the apply screen.
     */
    public void onCooperationClick(@NonNull Cooperation cooperation) {
        if (cooperation.userInfo != null && TextUtils.equals(cooperation.userInfo.userId, SettingsManagement.getUserId())) {
            ToastUtil.makeToast("你不能跟自己合作哦！");
            return;
        }
        ApplyCooperationActivity.apply(getContext(), cooperation.id);
    }


    public void onUserClick(@NonNull User user) {
        AnotherNewActivity.open(getContext(), user.userId);
    }

    /**
     * Converts dp to pixels with the display density, truncating the result; for example, 8 dp at
     * density 2.0 gives 16.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
