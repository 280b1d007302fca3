/*
 * Lists diamond recharge packages in one section made of a header, one row per list entry and an
 * empty footer. Each row shows a gem count, a price and an icon. Tapping a row marks it as the
 * only selected entry, then passes the row view, whose tag holds its entry, to the click listener.
 * The header is inflated once and its holder kept, so callers fill it through getHeaderViewHolder,
 * since binding leaves it alone.
 */
package com.evneren.gugu.modules.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.club.widget.recyclerview.SectionForRecyclerViewAdapter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.domain.DiamondChargeScale;
import com.evneren.gugu.modules.user.view.UserGoldOrDiamondHeadView;

import java.util.List;

/**
 * Function:充值价格适配器
 */

public class ConvertDiamondRecyclerViewAdapter extends SectionForRecyclerViewAdapter<ConvertDiamondRecyclerViewAdapter.HeaderViewHolder, ConvertDiamondRecyclerViewAdapter.ItemViewHolder, ConvertDiamondRecyclerViewAdapter.FootViewHolder> {

    /**
     * Shared with the caller, not copied. Each entry's select flag is the selection state that
     * rows redraw from.
     */
    private List<DiamondChargeScale.DiamondChargeScaleInfo> mList;
    private HeaderViewHolder mHeaderViewHolder;
    private ItemViewHolderClickListener mListener;
    private FootViewHolder mFootViewHolder;
    private View mHeaderView;
    private Activity mActivity;

    public ConvertDiamondRecyclerViewAdapter(Activity activity, List<DiamondChargeScale.DiamondChargeScaleInfo> list, ItemViewHolderClickListener l) {
        mList = list;
        mActivity = activity;
        mListener = l;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mActivity);
    }

    @Override
    protected int getSectionCount() {
        return 1;
    }

    @Override
    protected int getItemCountForSection(int section) {
        return mList.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return true;
    }

    @Override
    protected ConvertDiamondRecyclerViewAdapter.HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header view is inflated once and reused, so later calls wrap the same view in a new
        // holder. getHeaderViewHolder returns the newest holder.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_convert_gold_or_diamond_recycler_header, parent, false);
        }
        mHeaderViewHolder = new ConvertDiamondRecyclerViewAdapter.HeaderViewHolder(mHeaderView);
        return mHeaderViewHolder;
    }

    @Override
    protected FootViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer is a bare View with no content, so it only fills the footer slot the section
        // requires.
        mFootViewHolder = new FootViewHolder(new View(mActivity));
        return mFootViewHolder;
    }

    @Override
    protected ConvertDiamondRecyclerViewAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.recyclerview_conver_gold_or_diamond_item, parent, false);
        return new ConvertDiamondRecyclerViewAdapter.ItemViewHolder(view, mActivity, mListener);
    }

    @Override
    protected void onBindItemViewHolder(ConvertDiamondRecyclerViewAdapter.ItemViewHolder holder, int section, final int position) {
        holder.setData(mList.get(position), position);
    }

    @Override
    protected void onBindSectionFooterViewHolder(ConvertDiamondRecyclerViewAdapter.FootViewHolder holder, int section) {

    }

    /**
     * Does nothing. Header data is set from outside through getHeaderViewHolder().setData.
     */
    @Override
    protected void onBindSectionHeaderViewHodler(ConvertDiamondRecyclerViewAdapter.HeaderViewHolder holder, int section) {

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private UserGoldOrDiamondHeadView mUserGoldOrDiamondHeadView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mUserGoldOrDiamondHeadView =(UserGoldOrDiamondHeadView) itemView.findViewById(R.id.userGoldOrDiamondHeadView);
        }

        public void setData(int type,long value){
            mUserGoldOrDiamondHeadView.setData(type,value);
        }
    }

    public ConvertDiamondRecyclerViewAdapter.HeaderViewHolder getHeaderViewHolder() {
        return mHeaderViewHolder;
    }

    public ConvertDiamondRecyclerViewAdapter.FootViewHolder getFootViewHolder() {
        return mFootViewHolder;
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Non-static so it can reach the adapter's mList and notifyDataSetChanged when a row is
     * chosen.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemViewHolderClickListener mListener;
        private Context mContext;
        private SimpleDraweeView mSimpleDraweeViewIcon;
        private TextView mTextViewNum;
        private TextView mTextViewMoney;
        private HtmlStringBuilder mHtmlStringBuilder;

        public ItemViewHolder(View itemView, Context context, ItemViewHolderClickListener l) {
            super(itemView);
            this.mContext = context;
            this.mListener = l;
            mSimpleDraweeViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.imageViewIcon);
            mTextViewNum = (TextView) itemView.findViewById(R.id.textViewNum);
            mTextViewMoney = (TextView) itemView.findViewById(R.id.textViewMoney);
            itemView.setOnClickListener(this);
            setTextStyle();
            mHtmlStringBuilder = new HtmlStringBuilder(mContext.getResources());
        }

        /**
         * The tag is the entry set in setData. The old selection is cleared in the shared list
         * first, so at most one entry stays selected. The listener is called even when the tag is
         * missing.
         */
        @Override
        public void onClick(View v) {
            if(v.getTag()!=null&&v.getTag() instanceof DiamondChargeScale.DiamondChargeScaleInfo){
                DiamondChargeScale.DiamondChargeScaleInfo diamondChargeScaleInfo = (DiamondChargeScale.DiamondChargeScaleInfo) v.getTag();
                resetSelect();
                diamondChargeScaleInfo.setSelect(true);
                setSelect(true);
            }
            if (mListener != null) {
                mListener.onItemViewClick(v);
            }
        }

        /**
         * A null url becomes an empty string, so Uri.parse still gets a value. Non-null urls go
         * through QiniuUtil.fixQiniuServerUrl first.
         */
        private void setIcon(String url) {
            String iconUrl = "";
            if (url != null) {
                iconUrl = QiniuUtil.fixQiniuServerUrl(url);
            }
            mSimpleDraweeViewIcon.setImageURI(Uri.parse(iconUrl));
        }

        public void setSelect(boolean isSelect){
            if(isSelect){
                itemView.setBackgroundResource(R.drawable.bg_fff5f5_corner_3_border_1_fc6970);
            }else{
                itemView.setBackgroundResource(R.drawable.btn_bg_ffffff_corners_3_border_1px_e2e2e2_pre_fc6970);
            }
        }

        public void resetSelect() {
            // Clears the flag on every entry and asks the adapter to redraw. Rebinding then paints
            // each row from its entry's flag through setSelect in setData.
            for(int i=0;i < mList.size() ;i++){
                mList.get(i).setSelect(false);
                notifyDataSetChanged();
            }
        }


        private void setTextStyle() {

            Typeface typeFace = null;
            // Loading the font asset can fail. The failure is traced and the row keeps its default
            // typeface.
            try {
                typeFace = Typeface.createFromAsset(mContext.getAssets(), "Fonts/DFPFangYuanW7-GB.TTF");
            } catch (Exception e) {
                CreateUtils.trace(this, "setView 字体更换失败");
            }
            if (typeFace != null) {
                mTextViewNum.setTypeface(typeFace);
            }
        }

        /**
         * The entry is stored as the row's tag for onClick. For example, 60 gems show as "x60".
         */
        public void setData(DiamondChargeScale.DiamondChargeScaleInfo object, int position) {
            itemView.setTag(object);
            mTextViewNum.setText("x" + object.getGems());

            // The holder is reused across binds, so the builder is cleared before each row's price
            // is built. The price is the rmb drawable, a space, then the money amount.
            mHtmlStringBuilder.clear();
            mHtmlStringBuilder.appendDrawable(R.drawable.rmb).appendSpace().appendInt(object.getMoney());
            mTextViewMoney.setText(mHtmlStringBuilder.build());

            setIcon(object.getUrl());
            // The background follows the entry's flag, so a recycled row shows the selection of
            // the entry it now holds.
            setSelect(object.isSelect());

        }

    }

    public interface ItemViewHolderClickListener {
        public void onItemViewClick(View itemView);
    }


}
