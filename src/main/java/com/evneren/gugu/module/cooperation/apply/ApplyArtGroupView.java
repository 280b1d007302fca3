/*
 * Places two ApplyArtView blocks side by side with an icon between them: the left block shows the
 * user's own work, and the right one is a slot for a work of the other type. setData fills the
 * left block and turns the right one into an add slot, and replaceAddArtData can then fill that
 * slot with a chosen work. Add and change taps on the right block go to the listener given to
 * setOnAddListener, while a tap on the left block opens the work by its type. onLayout positions
 * all three children itself.
 */
package com.evneren.gugu.module.cooperation.apply;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.UpdateRate;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

public class ApplyArtGroupView extends LinearLayout {

    private ApplyArtView myArtView;
    private ApplyArtView selectArtView;

    private ImageView icon;

    public ApplyArtView getMyArtView() {
        return myArtView;
    }

    public ApplyArtView getSelectArtView() {
        return selectArtView;
    }

    public ApplyArtGroupView(Context context) {
        this(context, null);
    }

    public ApplyArtGroupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyArtGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.component_apply_art_group, this);
        myArtView = findViewById(R.id.my_art);
        selectArtView = findViewById(R.id.selected_art);
        icon = findViewById(R.id.icon);
        // Only in the layout editor preview: sample data so the design shows a filled left block.
        if (isInEditMode()) {
            ArtInfo artInfo = new ArtInfo();
            artInfo.id = "1234";
            artInfo.type = 3;
            artInfo.title = "床前明月光2";
            artInfo.count = 2;
            UpdateRate updateRate = new UpdateRate();
            updateRate.color = "#ffb61e";
            updateRate.name = "周更";

            artInfo.updateRate = updateRate;
            setData(artInfo);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a 280 px wide left block gives 280 / 1.573 ≈ 178 px of cover height, so the
        // icon is centered at y = 89.
        int widthMyArtView = myArtView.getMeasuredWidth();

        // vertical center of the cover, which has a 140:89 aspect ratio
        int iconCenterY = (int) ((widthMyArtView / 1.573f) * 0.5f);

        myArtView.layout(0, 0, myArtView.getMeasuredWidth(), myArtView.getMeasuredHeight());
        // The icon is centered horizontally in the group and then shifted 2.5 dp left; with a 600
        // px group, a 40 px icon and density 2, it spans x 275 to 315.
        icon.layout((getMeasuredWidth() - icon.getMeasuredWidth()) / 2 - dp2px(2.5f),
                iconCenterY - icon.getMeasuredHeight() / 2,
                (getMeasuredWidth() - icon.getMeasuredWidth()) / 2 + icon.getMeasuredWidth() - dp2px(2.5f),
                iconCenterY + icon.getMeasuredHeight() / 2
        );
        // The right block is pinned to the right edge at its measured width, so the space left
        // between the two blocks is where the icon sits.
        selectArtView.layout(getMeasuredWidth() - selectArtView.getMeasuredWidth(),
                0,
                getMeasuredWidth(),
                selectArtView.getMeasuredHeight()
                );
    }

    public void setData(@NonNull final ArtInfo artInfo) {
        myArtView.setArtData(artInfo, artInfo.updateRate);
        myArtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftItemClick(v.getContext(), artInfo);
            }
        });
        // The add slot asks for the opposite type: a type 3 work gives 13, and any other type
        // gives 3.
        selectArtView.setEmptyAdd(artInfo.type == 3 ? 13 : 3);
    }

    public void replaceAddArtData(@NonNull ArtInfo artInfo) {
        selectArtView.setEmptyAddedData(artInfo);
    }

    public void setOnAddListener(ApplyArtView.OnActionListener onActionListener) {
        selectArtView.setOnActionListener(onActionListener);
    }

    /**
     * Type 3 opens the comic serial screen and 13 the drama detail; any other type only shows a
     * toast.
     */
    public void onLeftItemClick(Context context, @NonNull ArtInfo artInfo) {
        if (artInfo.type == 3) {
            ComicSerialsActivity.read(context, artInfo.id);
        } else if (artInfo.type == 13) {
            DramaSerialsActivity.openDetail(
                    new ContextProxy(context),
                    artInfo.id);
        } else {
            ToastUtil.makeToast("未知作品类型，升级新版本查看");
        }
    }

    protected int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
