/*
 * Shown when the user has joined no club, this screen offers two choices: joining an existing club
 * through the recruitment center, or creating a new one. Each tap logs an analytics event, opens
 * its screen and finishes this one.
 */
package com.evneren.gugu.module.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.club.activity.CreateComicClubActivity;

/**
 * <p>创建描述：没有加入任何国团</p>
 */
public class NoJoinClubActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvJoinClub;
    private TextView tvCreateClub;

    public static void open(Context context) {
        Intent intent = new Intent(context, NoJoinClubActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_no_join_club);
        tvJoinClub = (TextView) findViewById(R.id.tv_join_club);
        tvCreateClub = (TextView) findViewById(R.id.tv_create_club);
        tvJoinClub.setOnClickListener(this);
        tvCreateClub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_join_club:
                //加入国团
                AnalyticsUtil.trackEvent("jy320");
                ComicClubRecruitmentCenterActivity.open(this, 1);
                // Finishing here takes this screen off the back stack, so backing out of the next
                // screen skips it.
                finish();
                break;
            case R.id.tv_create_club:
                //创建国团
                AnalyticsUtil.trackEvent("jy321");
                CreateComicClubActivity.open(this);
                // Finishing here has the same effect for the create flow.
                finish();
                break;
        }
    }

    @Override
    public String getPageName() {
        return "4hyjst";
    }
}
