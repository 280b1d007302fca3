/*
 * Shows a single-section list of coin charge options, each bound from a CoinsChargeScale, with a
 * header holding the balance view and a diamond-count title, and a blank View as the footer. The
 * constructor builds the header and footer holders once, and the create callbacks return those
 * same instances, while item holders are inflated on each call. Selection is stored in the data
 * objects. A tap clears every item's flag, marks the tapped one, and redraws the list, so each
 * bound holder paints its background from that flag. The caller fills the header through
 * getHeaderViewHolder.
 */
package com.evneren.gugu.modules.user.adapter;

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
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.club.widget.recyclerview.SectionForRecyclerViewAdapter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.domain.CoinsChargeScale;
import com.evneren.gugu.modules.user.view.UserGoldOrDiamondHeadView;

import java.util.List;

public class ConvertGoldRecyclerViewAdapter extends SectionForRecyclerViewAdapter<ConvertGoldRecyclerViewAdapter.HeaderViewHolder, ConvertGoldRecyclerViewAdapter.ItemViewHolder, ConvertGoldRecyclerViewAdapter.FootViewHolder> {
    /**
     * Backing data that ItemViewHolder also reads and changes, since it clears and sets the
     * selection flags; the bind position indexes it directly.
     */
    private List<CoinsChargeScale> mList;
    private Context mContext;
    private ItemViewHolderClickListener mListener;
    private HeaderViewHolder mHeaderViewHolder;
    private View mHeaderView;
    private FootViewHolder mFootViewHolder;
    private View mFootView;
    private RecyclerView mRecyclerView;
    /**
     * Used only by the header; each ItemViewHolder keeps its own builder, so pending text in one
     * never shows up in the other.
     */
    private HtmlStringBuilder mHtmlStringBuilder;

    public ConvertGoldRecyclerViewAdapter(Context mContext, List mList, ItemViewHolderClickListener mListener, RecyclerView mRecyclerView) {
        this.mList = mList;
        this.mContext = mContext;
        this.mListener = mListener;
        this.mRecyclerView = mRecyclerView;
        mHtmlStringBuilder = new HtmlStringBuilder(mContext.getResources());
        // Header and footer are built here, once, and after mRecyclerView is assigned, because the
        // header inflates against that view's root.
        initHeaderView();
        initFootView();
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @Override
    protected int getSectionCount() {
        // There is only one section, so the section argument passed to the callbacks below is
        // ignored.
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
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns the header holder built in the constructor instead of inflating a new one, so it
        // is the same object that getHeaderViewHolder exposes.
        return mHeaderViewHolder;
    }

    private void initHeaderView() {
        if (mHeaderView == null) {
            // The root view is passed only so the layout params resolve; false keeps the header
            // detached so RecyclerView can attach it itself.
            mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.view_convert_gold_or_diamond_recycler_header, (ViewGroup) mRecyclerView.getRootView(), false);
        }
        mHeaderViewHolder = new HeaderViewHolder(mHeaderView);
    }

    @Override
    protected FootViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return mFootViewHolder;
    }

    private void initFootView() {
        if (mFootView == null) {
            // When no view has been stored yet, the footer is an empty View with no content.
            mFootView = new View(mContext);
        }
        mFootViewHolder = new FootViewHolder(mFootView);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.recyclerview_conver_gold_or_diamond_item, parent, false);
        return new ItemViewHolder(view, mContext, mListener);
    }

    @Override
    protected void onBindSectionHeaderViewHodler(HeaderViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int section, int position) {
        // The position is used directly as the index into mList.
        holder.setData(mList.get(position), position);
    }

    @Override
    protected void onBindSectionFooterViewHolder(FootViewHolder holder, int section) {

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private UserGoldOrDiamondHeadView mUserGoldOrDiamondHeadView;
        private TextView mTextViewTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mUserGoldOrDiamondHeadView = (UserGoldOrDiamondHeadView) itemView.findViewById(R.id.userGoldOrDiamondHeadView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        }

        /**
         * Gives money and moneyNum to the balance view and rebuilds the title as string resource,
         * space, diamond drawable, space, then gems followed by a full-width closing bracket, so
         * gems 120 ends in "[icon] 120）". The shared builder is cleared first so no earlier text
         * carries over.
         */
        public void setData(int money, long moneyNum, long gems) {
            mUserGoldOrDiamondHeadView.setData(money, moneyNum);
            mHtmlStringBuilder.clear();
            mTextViewTitle.setText(mHtmlStringBuilder.appendStr(mContext.getResources().getString(R.string.recyclerview_gold_item_title)).appendSpace().appendDrawable(R.drawable.zs_26x26).appendSpace().appendStr(gems + "）").build());
        }
    }

    public interface ItemViewHolderClickListener {
        void onItemViewClick(View v);
    }

    /**
     * One charge option; the bound CoinsChargeScale is stored as the itemView's tag so onClick can
     * get it back.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView mSimpleDraweeViewIcon;
        private TextView mTextViewNum;
        private TextView mTextViewMoney;
        private int w = ScreenUtil.dpToPx(55);
        private int h = ScreenUtil.dpToPx(49);
        private Context mContext;
        private ItemViewHolderClickListener mListener;
        private HtmlStringBuilder mHtmlStringBuilder;

        public ItemViewHolder(View itemView, Context context, ItemViewHolderClickListener listener) {
            super(itemView);
            mContext = context;
            mListener = listener;
            mSimpleDraweeViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.imageViewIcon);
            mTextViewNum = (TextView) itemView.findViewById(R.id.textViewNum);
            mTextViewMoney = (TextView) itemView.findViewById(R.id.textViewMoney);
            itemView.setOnClickListener(this);
            mHtmlStringBuilder = new HtmlStringBuilder(mContext.getResources());
            setTextStyle();
        }

        @Override
        public void onClick(View v) {
            CreateUtils.trace(this, "onClick");
            if (mListener != null) {
                mListener.onItemViewClick(v);
                CoinsChargeScale data = (CoinsChargeScale) v.getTag();
                resetSelect();
                data.setSelect(true);
                setSelect(true);
            }
        }

        /**
         * A null url is replaced by an empty string, so Uri.parse always receives a non-null
         * string.
         */
        private void setIcon(String url) {
            String uri = "";
            if (url != null) uri = url;
            mSimpleDraweeViewIcon.setImageURI(Uri.parse(uri));
        }

        /**
         * Loads the font from assets; any exception is caught and logged, and mTextViewNum then
         * keeps its default typeface. Only the count text gets this font.
         */
        private void setTextStyle() {
            Typeface mTypeface = null;
            try {
                mTypeface = Typeface.createFromAsset(mContext.getAssets(), "Fonts/DFPFangYuanW7-GB.TTF");
            } catch (Exception e) {
                CreateUtils.trace(this, "setView 字体更换失败");
            }
            if (mTypeface != null) {
                mTextViewNum.setTypeface(mTypeface);
            }
        }

        public void setData(Object object, int position) {
            // The tag has to be set before any click on this holder, because onClick casts it back
            // to CoinsChargeScale.
            itemView.setTag(object);
            CoinsChargeScale data = (CoinsChargeScale) object;
            // The builder is empty at this point because a new holder starts with a fresh builder
            // and every build below is followed by clear; coins 100 shows as "x 100".
            mHtmlStringBuilder.appendStr("x").appendSpace().appendInt(data.getCoins());
            mTextViewNum.setText(mHtmlStringBuilder.build());
            mHtmlStringBuilder.clear();
            // An empty android_item shows the price in gems with the diamond drawable; otherwise
            // it shows money with the rmb drawable. For example, gems 60 with an empty item gives
            // "[icon] 60".
            if (StringUtil.isEmpty(data.getAndroid_item())) {
                mHtmlStringBuilder.appendDrawable(R.drawable.zs_24x24).appendSpace().appendInt(data.getGems());
            } else {
                mHtmlStringBuilder.appendDrawable(R.drawable.rmb).appendSpace().appendInt(data.getMoney());
            }
            mTextViewMoney.setText(mHtmlStringBuilder.build());
            mHtmlStringBuilder.clear();
            setIcon(QiniuUtil.fixQiniuServerUrl(data.getUrl()));
            // The background is always repainted from the data flag, so a recycled holder does not
            // keep the previous item's highlight.
            setSelect(data.isSelect());
        }

        public void setSelect(boolean isSelect) {
            if (isSelect) {
                itemView.setBackgroundResource(R.drawable.bg_fff5f5_corner_3_border_1_fc6970);
            } else {
                itemView.setBackgroundResource(R.drawable.btn_bg_ffffff_corners_3_border_1px_e2e2e2_pre_fc6970);
            }
        }

        public void resetSelect() {
            // Clears the flag on every entry. The adapter-wide notifyDataSetChanged rebinds the
            // rows, which then repaint through setSelect in setData.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelect(false);
                notifyDataSetChanged();
            }

        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        private View mView;

        public FootViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public View getView() {
            return mView;
        }
    }

    public HeaderViewHolder getHeaderViewHolder() {
        return mHeaderViewHolder;
    }

    public FootViewHolder getFootViewHolder() {
        return mFootViewHolder;
    }

    /**
     * Stores the view in mFootView, the field that initFootView reads when it builds the footer
     * holder.
     */
    public void setFootView(View view) {
        mFootView = view;
    }
}
