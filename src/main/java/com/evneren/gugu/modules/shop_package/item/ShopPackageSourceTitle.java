/*
 * Section header for the resource detail list. setData takes a String and picks one of two styles
 * by how it splits on commas: a centered heading between two side images, or a smaller,
 * start-aligned "first (second)" label.
 */
package com.evneren.gugu.modules.shop_package.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class ShopPackageSourceTitle extends LinearLayout {
    private TextView title;

    private View leftImg;
    private View rightImg;

    private LinearLayout layout;

    private Object mData;

    public ShopPackageSourceTitle(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_package_source_detail_title, this);
        leftImg = findViewById(R.id.left_img);
        rightImg = findViewById(R.id.right_img);
        layout = (LinearLayout) findViewById(R.id.layout);
        title = (TextView) findViewById(R.id.title);
    }

    private void init() {
        String text = (String) mData;

        // Only exactly two parts use the label style, so "Roles,3" becomes "Roles (3)" in
        // color_666666 at 13sp. "a,b,c" or "Roles" keep their raw text in color_222222 at 14sp.
        // Because split drops trailing empty strings, "Roles," yields one part and stays raw.
        String split[] = text.split(",");
        leftImg.setVisibility(split.length == 2 ? GONE : VISIBLE);
        rightImg.setVisibility(split.length == 2 ? GONE : VISIBLE);

        if (split.length == 2) {
            text = split[0] + " (" + split[1] + ")";
            title.setTextColor(getResources().getColor(R.color.color_666666));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            layout.setGravity(Gravity.START);
        } else {
            title.setTextColor(getResources().getColor(R.color.color_222222));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.setGravity(Gravity.CENTER);
        }

        title.setText(text);
    }

    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
