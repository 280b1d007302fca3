/*
 * Horizontal strip of round color swatches that keeps one entry highlighted and reports a newly
 * tapped color to a listener. setColorType points mColor at one of two fixed palettes. The adapter
 * reads mColor for its item count and for each swatch, so setColorType must run before the list is
 * laid out. The highlighted index lives in mClickLastPosition, which setClickLastPosition, setData
 * and onClick all share. Each change to it is followed by a refresh so the swatches redraw at the
 * right size.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;

public class ColorChooseRecyclerView extends LinearLayout {

    /**
     * Values accepted by setColorType; any other value leaves mColor as it was.
     */
    public static final int TYPE_BG = 0;
    public static final int TYPE_FONT = 1;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerViewColorChoose;
    private ColorChooseRecyclerViewAdapter mAdapter;

    /**
     * Active palette, aliased to one of the two arrays below; null until setColorType picks one.
     */
    private int[] mColor;

    /**
     * Background palette of packed color ints, passed straight to GradientDrawable.setColor.
     */
    private int[] mColorBg = {
            -1, -16777216, -14560040, -15560013, -16728334, -9842955, -11955256,
            -16751944, -10066177, -8959499, -6938175, -3397199, -781180,
            -1018708, -955276, -2089418, -240853, -426195, -3379937,
            -2248184, -532736,
            -723846, -4728439, -8465631, -15227588, -15952793, -12401997, -12001085, -1841947, -5723992, -11250604
    };
    private int[] mColorFont = {
            -1, -16777216,
            -6369208, -30410, -2346973, -755325,
            -7517253, -16728334
    };

    /**
     * Index into mColor of the highlighted swatch, which is drawn larger than the rest.
     */
    private int mClickLastPosition = 0;

    private final int SIZE = ScreenUtil.dpToPx(42);
    private final int SIZE_SCALE = ScreenUtil.dpToPx(50);
    private final int BORDER_WIDTH = ScreenUtil.dpToPx(1);
    /**
     * Growth factor for the highlighted swatch, SIZE_SCALE / SIZE; with pixel sizes of 100 and 84
     * it would be about 1.19.
     */
    private final float SCALE = SIZE_SCALE * 1.0f / SIZE;

    public ColorChooseRecyclerView(Context context) {
        super(context);
        initView();
    }

    public ColorChooseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ColorChooseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_color_choose_recycler, this);
        mRecyclerViewColorChoose = (RecyclerView) findViewById(R.id.recyclerViewColorChoose);
        mAdapter = new ColorChooseRecyclerViewAdapter(getContext());
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewColorChoose.setAdapter(mAdapter);
        mRecyclerViewColorChoose.setLayoutManager(mLayoutManager);
    }


    /**
     * Only rebinds mColor and does not notify the adapter. A shown list redraws only on a later
     * refresh, such as setClickLastPosition finding a match.
     */
    public void setColorType(int type) {
        switch (type) {
            case TYPE_BG:
                mColor = mColorBg;
                break;
            case TYPE_FONT:
                mColor = mColorFont;
                break;


        }

    }

    private OnColorCLickListener mListener;

    public void setListener(OnColorCLickListener listener) {
        mListener = listener;
    }

    /**
     * Highlights the first entry equal to the given color and redraws the list. With no match, the
     * highlight and the display stay as they were. Requires mColor to be set.
     */
    public void setClickLastPosition(int color) {
        for (int i = 0; i < mColor.length; i++) {
            if (color == mColor[i]) {
                mClickLastPosition = i;
                mAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    public class ColorChooseRecyclerViewAdapter extends RecyclerView.Adapter<ColorChooseRecyclerViewAdapter.ViewHolder> {

        private Context mContext;

        public ColorChooseRecyclerViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_color_choose_item, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return mColor.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView mImageViewColorChoose;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageViewColorChoose = (ImageView) itemView.findViewById(R.id.imageViewColorChoose);
                itemView.setOnClickListener(this);
            }

            /**
             * Stores the position as the item's tag so onClick can recover it. The highlighted
             * swatch gets a larger intrinsic size and a view scale of SCALE. Other swatches reset
             * the scale to 1 because holders are recycled.
             */
            public void setData(int position) {
                itemView.setTag(position);
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setShape(GradientDrawable.OVAL);
                bgShape.setColor(mColor[position]);
                bgShape.setStroke(BORDER_WIDTH, mContext.getResources().getColor(R.color.color_dbdbdb));
                if (mClickLastPosition == position) {
                    bgShape.setSize(SIZE_SCALE, SIZE_SCALE);
                    mImageViewColorChoose.setScaleX(SCALE);
                    mImageViewColorChoose.setScaleY(SCALE);
                } else {
                    bgShape.setSize(SIZE, SIZE);
                    mImageViewColorChoose.setScaleX(1.0f);
                    mImageViewColorChoose.setScaleY(1.0f);
                }
                mImageViewColorChoose.setImageDrawable(bgShape);
            }

            @Override
            public void onClick(View v) {
                // Reads the tag that setData wrote; a click rejected by the fast-click check
                // changes nothing.
                int position = (int) v.getTag();
                if (TPUtil.isFastClick500()) {
                    return;
                }
                // Tapping the swatch that is already highlighted is ignored and fires no callback.
                // Both the old and new items are marked changed. Their rebind runs on the next
                // layout pass, after mClickLastPosition has been updated, so both read the new
                // index.
                if (mClickLastPosition != position) {
                    notifyItemChanged(position);
                    notifyItemChanged(mClickLastPosition);
                    mClickLastPosition = position;
                    // Brings the chosen swatch into view, offset twice 57 dp from the start edge.
                    mLayoutManager.scrollToPositionWithOffset(position, ScreenUtil.dpToPx(57) * 2);
                    if (mListener != null) {
                        mListener.onColorListener(mColor[position]);
                    }

                }
            }
        }
    }

    public interface OnColorCLickListener {
        void onColorListener(int color);
    }

}
