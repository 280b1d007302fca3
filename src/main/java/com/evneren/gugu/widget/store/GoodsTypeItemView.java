/*
 * Custom LinearLayout that shows one goods category as an icon and a name, and opens the category
 * list when the icon is tapped. Every constructor inflates the same layout into itself and caches
 * the image and name views. setTypeData picks a bundled icon from the category id and stores the
 * GoodsType as the image's tag. onClick reads that tag back to get the id it passes on.
 */
package com.evneren.gugu.widget.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.GoodsTypeActivity;
import com.evneren.gugu.model.store.GoodsType;

public class GoodsTypeItemView extends LinearLayout implements View.OnClickListener {
    private ImageView mImageView;
    private TextView mName;

    public GoodsTypeItemView(Context context) {
        super(context);
        initView();
    }

    public GoodsTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GoodsTypeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoodsTypeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.item_goods_type_view, this);
        mImageView = (ImageView) findViewById(R.id.type_image);
        mName = (TextView) findViewById(R.id.type_name);
    }

    public void setImageLayoutParam(int width) {
        // Makes the icon a square whose sides are the given width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        mImageView.setLayoutParams(params);
    }

    public void setTypeData(GoodsType g) {
        switch (g.getmId()) {
            // The time-limit category and any unknown id set no icon, so the image keeps whatever
            // the layout gives it.
            case GoodsTypeValue.GOODS_TYPE_TIME_LIMIT:

                break;
            case GoodsTypeValue.GOODS_TYPE_CUSTOMIZED:
                mImageView.setImageResource(R.drawable.goods_type_2);
                break;
            case GoodsTypeValue.GOODS_TYPE_DEPARTMENT:
                mImageView.setImageResource(R.drawable.goods_type_3);
                break;
            case GoodsTypeValue.GOODS_TYPE_COUPON:
                mImageView.setImageResource(R.drawable.goods_type_4);
                break;
            case GoodsTypeValue.GOODS_TYPE_LOTTERY_DRAW:
                mImageView.setImageResource(R.drawable.goods_type_5);
                break;
            default:
                break;
        }

        mName.setText(g.getmName());
        // Only the icon is made clickable, not the name.
        mImageView.setOnClickListener(this);
        mImageView.setTag(g);
    }



    @Override
    public void onClick(View v) {
        // A missing tag or a tag of another type is ignored, so a click does nothing before
        // setTypeData has run.
        if (v.getTag() == null || !(v.getTag() instanceof GoodsType)) {

        } else {
            GoodsType g = (GoodsType) v.getTag();
            GoodsTypeActivity.open(getContext(),g.getmId());
        }
    }
}
