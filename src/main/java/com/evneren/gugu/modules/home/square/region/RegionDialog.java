/*
 * Full-screen translucent dialog that lays a list of regions onto eight fixed tiles from its
 * layout and hides the tiles it does not need. An entry whose id is "-1" becomes a "more" tile,
 * and every other entry becomes a normal region tile. Tapping a tile reports to the listener, if
 * one was given, and then dismisses; the back button and the mask only dismiss.
 */
package com.evneren.gugu.modules.home.square.region;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evneren.gugu.R;

import java.util.Arrays;
import java.util.List;

public class RegionDialog extends AppCompatDialog {

    private final OnItemClickListener mOnItemClickListener;

    public RegionDialog(Context context, List<Region> regions, OnItemClickListener onItemClickListener) {
        // The translucent no-title theme, a transparent background and a MATCH_PARENT layout make
        // the dialog cover the whole screen, so the mask view can take taps around the tiles.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(R.layout.dialog_hot_regions);
        // Touches outside do not cancel the dialog; it closes through the back button, the mask or
        // a tile.
        setCanceledOnTouchOutside(false);
        mOnItemClickListener = onItemClickListener;

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RegionPieceView region1 = (RegionPieceView) findViewById(R.id.region_1);
        RegionPieceView region2 = (RegionPieceView) findViewById(R.id.region_2);
        RegionPieceView region3 = (RegionPieceView) findViewById(R.id.region_3);
        RegionPieceView region4 = (RegionPieceView) findViewById(R.id.region_4);
        RegionPieceView region5 = (RegionPieceView) findViewById(R.id.region_5);
        RegionPieceView region6 = (RegionPieceView) findViewById(R.id.region_6);
        RegionPieceView region7 = (RegionPieceView) findViewById(R.id.region_7);
        RegionPieceView region8 = (RegionPieceView) findViewById(R.id.region_8);


        // Regions fill the tiles in this order: entry 0 goes to region_1, and so on.
        List<RegionPieceView> regionViews = Arrays.asList(region1, region2, region3, region4, region5, region6, region7, region8);
        // With three regions, tiles 1 to 3 show and tiles 4 to 8 are GONE.
        for (int i = 0; i < regionViews.size(); i++) {
            RegionPieceView pice = regionViews.get(i);
            if (i < regions.size()) {
                pice.setVisibility(View.VISIBLE);
            } else {
                pice.setVisibility(View.GONE);
            }
        }
        // regions must hold at most eight entries, because regionViews has only eight slots and
        // regionViews.get(i) would throw IndexOutOfBoundsException at a ninth index.
        for (int i = 0; i < regions.size(); i++) {
            final RegionPieceView pice = regionViews.get(i);
            final Region regoin = regions.get(i);
            if (TextUtils.equals(regoin.id, "-1")) {
                pice.setMoreData();
                pice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener may be null; the tile then only dismisses.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onMoreItemClickListener(v);
                        }
                        dismiss();
                    }
                });
            } else {
                pice.setData(regoin);
                pice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClickListener(v, regoin);
                        }
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Both callbacks fire from a tile's click, before dismiss(). The region passed is the same
     * instance that came in the list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, Region region);

        void onMoreItemClickListener(View view);
    }
}
