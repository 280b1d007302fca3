/*
 * Loads one channel's report and shows its date, counts and income. onCreate finds the views, sets
 * up the retry action and starts the first load. loadReport can run again from the loading
 * widget's retry. The latest request is kept so onDestroy can cancel it.
 */
package com.evneren.gugu.modules.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelReport;
import com.evneren.lib.core.common.StringUtils;

/**
 * 频道数据: the channel's report for the latest period, loaded for the channel passed as "extra_id".
 */
public class ChannelReportActivity extends BaseActivity {
    private static final String EXTRA_ID = "extra_id";

    private String channelId;
    private ComicLoadingWidget loadingWidget;
    private TextView tvDate;
    private TextView tvFollowNum;
    private TextView tvReadNum;
    private TextView tvWorksNum;
    private TextView tvRecommendNum;
    private TextView tvIncome;
    /**
     * Only the latest request is kept; each loadReport overwrites it.
     */
    private Request reportRequest;

    public static void open(Activity activity, String channelId) {
        Intent intent = new Intent(activity, ChannelReportActivity.class);
        intent.putExtra(EXTRA_ID, channelId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_report);
        channelId = getIntent().getStringExtra(EXTRA_ID);
        loadingWidget = findView(R.id.loading);
        tvDate = findView(R.id.tv_date);
        tvFollowNum = findView(R.id.tv_follow_num);
        tvReadNum = findView(R.id.tv_read_num);
        tvWorksNum = findView(R.id.tv_works_num);
        tvRecommendNum = findView(R.id.tv_recommend_num);
        tvIncome = findView(R.id.tv_income);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                loadReport();
            }
        });
        loadReport();
    }

    private void loadReport() {
        // Every load, including a retry, first puts the widget back in the loading state (first
        // argument 0) and shows it.
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
        reportRequest = ChannelApi.getChannelReport(channelId, new SingleTypeCallback<ChannelReport>(this) {
            @Override
            public void onSuccess(ChannelReport data) {
                loadingWidget.setVisibility(View.GONE);
                bindReport(data);
            }

            // A failure switches the widget to state 1 and keeps it visible; tapping retry there
            // calls loadReport again.
            @Override
            public void onFail(String error) {
                loadingWidget.setComicLoading(1, 0, 0);
                loadingWidget.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindReport(ChannelReport report) {
        tvDate.setText(report.getDate());
        // The four counts go through StringUtils.formatUnit; the date and income are shown as
        // received.
        tvFollowNum.setText(StringUtils.formatUnit(report.getFollow_num()));
        tvReadNum.setText(StringUtils.formatUnit(report.getRead_num()));
        tvWorksNum.setText(StringUtils.formatUnit(report.getWorks_num()));
        tvRecommendNum.setText(StringUtils.formatUnit(report.getRecommend_num()));
        tvIncome.setText(report.getIncome());
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request before teardown so no callback reaches the destroyed
        // screen's views.
        if (reportRequest != null) {
            reportRequest.cancel();
        }
        super.onDestroy();
    }
}
