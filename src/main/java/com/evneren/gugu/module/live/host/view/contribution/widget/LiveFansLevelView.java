/*
 * Shows a fan-club badge with the club name as its text and a background chosen by level, and
 * hides itself when there is nothing valid to show. The FansInfo overload unpacks its argument and
 * hands it to the level-and-name overload, which does all the work.
 */
package com.evneren.gugu.module.live.host.view.contribution.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.live.fans.FansInfo;

import io.reactivex.annotations.Nullable;

public class LiveFansLevelView extends LinearLayout {
    private TextView tvFansLevel;
    public LiveFansLevelView(Context context) {
        this(context,null);
    }

    public LiveFansLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveFansLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_live_fans_level,this);
        init();
    }

    private void init() {
        tvFansLevel = (TextView) findViewById(R.id.tv_fans_level);
        // In the layout editor, a sample level and name are shown so the badge can be previewed.
        if (isInEditMode()) {
            setData(5, "骨灰粉");
        }
    }

    /**
     * 设置粉丝等级
     *
     * @param fansInfo 粉丝信息
     */
    public void setData(@Nullable FansInfo fansInfo) {
        if (fansInfo == null) {
            setVisibility(GONE);
            return;
        }
        setData(fansInfo.level, fansInfo.name);
    }

    public void setData(int level, String name) {
        if (TextUtils.isEmpty(name)) {
            setVisibility(GONE);
            return;
        }
        // The badge is made visible again explicitly because an earlier call, possibly for another
        // recycled row, may have hidden it.
        setVisibility(VISIBLE);
        switch (level) {
            case 1:
                setBackgroundResource(R.drawable.bg_live_fans_1);
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_live_fans_2);
                break;
            case 3:
                setBackgroundResource(R.drawable.bg_live_fans_3);
                break;
            case 4:
                setBackgroundResource(R.drawable.bg_live_fans_4);
                break;
            case 5:
                setBackgroundResource(R.drawable.bg_live_fans_5);
                break;
            default:
                // Levels above 5 reuse the level-5 background, while 0 and negative levels hide
                // the badge. For example, level 8 shows the level-5 style and level 0 hides it.
                // The name text is still set in both cases.
                if (level > 5) {
                    setBackgroundResource(R.drawable.bg_live_fans_5);
                } else {
                    setVisibility(GONE);
                }
                break;
        }
        tvFansLevel.setText(name);
    }
}
