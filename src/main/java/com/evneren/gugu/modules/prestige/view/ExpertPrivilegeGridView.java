/*
 * Renders each ExpertDesc.Privilege as a grid cell built in code: a circular 61dp image loaded
 * through QiniuApi.fixImgUrl above a 13sp grey caption. createItemView builds the empty cell and
 * gives its two children fixed ids. bindViewData later finds the children by those ids to fill in
 * the image and description, so the two methods must agree on them.
 */
package com.evneren.gugu.modules.prestige.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.prestige.api.vo.ExpertDesc;

public class ExpertPrivilegeGridView extends SimpleGridView<ExpertDesc.Privilege>{
    public ExpertPrivilegeGridView(Context context) {
        super(context);
    }

    public ExpertPrivilegeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpertPrivilegeGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        layout.setLayoutParams(lp);
        // Children stack vertically and are centred horizontally, so the caption sits below the
        // image.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);


        SimpleDraweeView image = new SimpleDraweeView(context);
        LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(61),
                ScreenUtil.dpToPx(61));
        image.setLayoutParams(imagelp);
        // bindViewData looks up these ids; changing one side without the other leaves it with a
        // null view and a crash on binding.
        image.setId(R.id.expert_privilege_image);
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        // The image is centre-cropped and then clipped to a circle by the rounding params; the
        // placeholder shows until the URL loads.
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        image.getHierarchy().setPlaceholderImage(R.drawable.img5);
        image.getHierarchy().setRoundingParams(params);

        layout.addView(image);

        TextView text = new TextView(context);
        LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(textlp);
        text.setId(R.id.expert_privilege_text);
        text.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
        text.setTextSize(13);


        layout.addView(text);

        return layout;
    }

    @Override
    protected void bindViewData(View view, ExpertDesc.Privilege data) {
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.expert_privilege_image);
        TextView textView = (TextView) view.findViewById(R.id.expert_privilege_text);
        // A null item leaves both children as they were, so the cell keeps its placeholder or
        // earlier content.
        if (data != null) {
            imageView.setImageURI(QiniuApi.fixImgUrl(data.getImage()));
            textView.setText(data.getDesc());
        }
    }
}
