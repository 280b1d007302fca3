/*
 * Compound tile used by RegionDialog. It inflates an image and a name into itself and fills them
 * either from a Region or as a fixed "more" entry.
 */
package com.evneren.gugu.modules.home.square.region;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

public class RegionPieceView extends FrameLayout {

    private SimpleDraweeView simpleDraweeView;
    private TextView titleView;

    public RegionPieceView(@NonNull Context context) {
        this(context, null);
    }

    public RegionPieceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionPieceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root places the layout's views under this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_dialog_region_piece, this);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.region_name);

    }

    public void setData(Region region) {
        // region must be non-null; the avatar is requested at 60 by 60 through TPUtil.parseImg.
        simpleDraweeView.setImageURI(TPUtil.parseImg(region.avatar, 60, 60));
        titleView.setText(region.name);
    }

    public void setMoreData() {
        // setData does not reset this scale type or the text colour set below, so a tile switched
        // to this state keeps them.
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        simpleDraweeView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/2130839753"));
        titleView.setText("更多漫区");
        titleView.setTextColor(Color.parseColor("#666666"));
    }
}
