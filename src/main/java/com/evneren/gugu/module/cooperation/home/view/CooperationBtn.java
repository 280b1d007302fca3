/*
 * Renders a single compound button whose face and target depend on the user's cooperation counts.
 * With at least one work it shows 合作作品, a count and an unread dot, and opens
 * CooperationWorksActivity. Otherwise it shows 我要合作 with an icon and opens
 * PublishCooperationActivity. setArtNum has to be called after construction, because the
 * constructor only inflates the layout and caches its children.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.module.cooperation.publish.PublishCooperationActivity;
import com.evneren.gugu.module.cooperation.works.CooperationWorksActivity;

public class CooperationBtn extends LinearLayout {
    private TextView label;
    private TextView num;
    private SimpleDraweeView simpleDraweeView;
    private View redDot;

    public CooperationBtn(Context context) {
        this(context, null);
    }

    public CooperationBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated exactly once whichever one
     * is used.
     */
    public CooperationBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_cooperation_btn, this);
        label = (TextView) findViewById(R.id.text);
        num = (TextView) findViewById(R.id.num);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.image);
        redDot = findViewById(R.id.unread_dot);
    }

    /**
     * Each call replaces the click listener and sets the visibility of the label's siblings again,
     * so it can be repeated whenever the counts change.
     */
    public void setArtNum(int cooperationArtCount, int cooperationUnreadCount){
        if (cooperationArtCount > 0) {
            label.setText("合作作品");
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot is hidden as soon as the button is tapped, before the works screen
                    // opens and without waiting for fresh counts.
                    redDot.setVisibility(GONE);
                    CooperationWorksActivity.open(getContext());
                }
            });
            simpleDraweeView.setVisibility(VISIBLE);
            num.setVisibility(VISIBLE);
            // Counts above 99 are capped: 150 shows 99+, while 99 shows 99.
            num.setText(cooperationArtCount > 99 ? "99+" : String.valueOf(cooperationArtCount));
            simpleDraweeView.setVisibility(GONE);
            if(cooperationUnreadCount > 0){
                redDot.setVisibility(VISIBLE);
            } else {
                redDot.setVisibility(GONE);
            }
        } else {
            label.setText("我要合作");
            simpleDraweeView.setVisibility(VISIBLE);
            simpleDraweeView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + R.drawable.icon_cooperation_person));
            num.setVisibility(GONE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishCooperationActivity.open(v.getContext());
                }
            });
            redDot.setVisibility(GONE);
        }
    }
}
