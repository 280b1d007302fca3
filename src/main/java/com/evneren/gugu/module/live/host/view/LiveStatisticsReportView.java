/*
 * Host-side streaming status text. update turns one StreamingProfile.StreamStatus into three
 * lines, showing audio frame rate, audio bitrate and total audio-video bitrate, and writes them
 * into a single TextView.
 */
package com.evneren.gugu.module.live.host.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.qiniu.pili.droid.streaming.StreamingProfile;

/**
 * 主播端直播间 下面状态
 */
public class LiveStatisticsReportView extends FrameLayout {
    private TextView textView;

    //用来拼字符
    private StringBuilder sb = new StringBuilder();

    public LiveStatisticsReportView(@NonNull Context context) {
        this(context, null);
    }

    public LiveStatisticsReportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveStatisticsReportView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_statistics, this);
        textView = findViewById(R.id.text_content);
    }

    public void update(StreamingProfile.StreamStatus statusInfo) {
        if (statusInfo == null) return;
        // Clears the reused builder so each update replaces the previous text instead of appending
        // to it. A null status leaves the last text shown.
        sb.setLength(0);
        sb.append("音频帧率：").append(statusInfo.audioFps).append(" fps\n");
        // Bitrates are divided by 1024 before the kbps label, so a raw value of 131072 shows as
        // 128.
        sb.append("音频码率：").append(statusInfo.audioBitrate / 1024).append(" kbps\n");
        sb.append("总码率：").append(statusInfo.totalAVBitrateProduce / 1024).append(" kbps");
        textView.setText(sb.toString());
    }
}
