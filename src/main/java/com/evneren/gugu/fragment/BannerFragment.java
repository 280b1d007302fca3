/*
 * Shows one clickable banner image, requested through a Qiniu resize URL at the layout params'
 * size, or 720x320 when none are set. imgUrl and type are set before display and saved across
 * state restore, while params and the click handler are not saved. BANNER_HOME applies extra
 * handling on phones that TPUtil marks as special, and BANNER_OTHER removes corner rounding.
 */
package com.evneren.gugu.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.TPUtil;

public class BannerFragment extends BaseFragment{
    public static final int BANNER_HOME = 0;
    public static final int BANNER_OTHER = 1;
    private int type;
    public interface OnClick{
        public void onClick(View view);
    }
    private String imgUrl;
    private OnClick onClick;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    private ViewGroup.LayoutParams params;
    public void setParams(ViewGroup.LayoutParams params) {
        this.params = params;
    }
    public void setType(int tpye) {
        this.type = tpye;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgUrl", imgUrl);
        outState.putInt("type", type);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved values are used only when no URL was set, so setter values given to a recreated
        // fragment take priority. The current type is the fallback for the saved type.
        if (imgUrl == null && savedInstanceState != null) {
            imgUrl = savedInstanceState.getString("imgUrl");
            type = savedInstanceState.getInt("type", type);
        }
        String endOfUrl = TPUtil.packageUrl(imgUrl, false);
        if (params == null) {
            // Without layout params the image is requested at a fixed 720 by 320.
            endOfUrl = QiniuApi.getImagePressUrl(endOfUrl, 720, 320);
        } else {
            endOfUrl = QiniuApi.getImagePressUrl(endOfUrl, params.width, params.height);
        }
        View view =inflater.inflate(R.layout.adapter_item_banner, null);
        SimpleDraweeView draweeview = (SimpleDraweeView) view.findViewById(R.id.draweeview);
        draweeview.setImageURI(Uri.parse(endOfUrl));
        CreateUtils.trace(this, "" + Uri.parse(endOfUrl));
        draweeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered OnClick, taps on the image do nothing.
                if (onClick != null){
                    onClick.onClick(v);
                }
            }
        });
        switch (type){
            case BANNER_HOME:
                if (TPUtil.bSpeicalPhone()) {
                    TPUtil.setSpecialSimpleDraweeView(draweeview);
                }
                break;
            case BANNER_OTHER:
                // A corner radius of 0 gives square corners, and the params must be set back on
                // the hierarchy for the change to take effect.
                RoundingParams roundingParams = draweeview.getHierarchy().getRoundingParams();
                roundingParams.setCornersRadius(0);
                draweeview.getHierarchy().setRoundingParams(roundingParams);
                break;
        }
        // Returns the image view itself rather than the inflated layout root.
        return draweeview;
    }
}
