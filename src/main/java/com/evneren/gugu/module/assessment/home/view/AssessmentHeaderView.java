/*
 * Top of the assessment page: three level indicators, a prestige progress bar and an add-channel
 * entry. setUiData compares the user's prestige value with each level threshold to set the
 * indicators, and uses the third threshold as the bar's maximum. It shows the channel entry only
 * once the second threshold is reached. hasChannelView reads that result back from the entry's
 * visibility, so it means something only after setUiData has run.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.PrestigeLevel;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.assessment.home.data.HomeData;
import com.evneren.gugu.module.channel.search.ChannelSearchActivity;

import java.util.List;

public class AssessmentHeaderView extends FrameLayout {
    private PrestigeLevelIndicatorView levelView1;
    private PrestigeLevelIndicatorView levelView2;
    private PrestigeLevelIndicatorView levelView3;
    private PrestigeProgressView progressView;
    private AddChannelItemView channelItemView;

    public AssessmentHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public AssessmentHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssessmentHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_editor_assessment_header, this);
        levelView1 = (PrestigeLevelIndicatorView) findViewById(R.id.level_1);
        levelView2 = (PrestigeLevelIndicatorView) findViewById(R.id.level_2);
        levelView3 = (PrestigeLevelIndicatorView) findViewById(R.id.level_3);
        progressView = (PrestigeProgressView) findViewById(R.id.progress_view);
        // The layout must hold views of these exact types under these ids, or the casts fail
        // during construction.
        channelItemView = (AddChannelItemView) findViewById(R.id.join_channel);
    }

    /**
     * data.user and data.levelList must be non-null. Only the first three levels are used; any
     * further ones are ignored.
     */
    public void setUiData(@NonNull HomeData.Header data) {
        User user = data.user;
        int prestigeValue = user.prestigeValue;
        List<PrestigeLevel> levels = data.levelList;
        boolean hasChannelView = false;
        if (!levels.isEmpty()) {
            for (int i = 0; i < levels.size(); i++) {
                PrestigeLevel currentLevel = levels.get(i);
                PrestigeLevel nextLevel = null;
                if (i < levels.size() - 1) {
                    nextLevel = levels.get(i + 1);
                }
                if (i == 0) {
                    // Indicator 1 gets true and false as fixed arguments, whatever the user's
                    // value.
                    levelView1.setLevel(1, currentLevel.prestigeValue, true, false);
                } else if (i == 1) {
                    // The third argument is true when the value has reached this threshold. The
                    // fourth is true when it has reached it and is still below the next threshold,
                    // and false when no next level exists. For example, thresholds 0, 200, 400 and
                    // a value of 250 give true, true here and false, false for level 3.
                    levelView2.setLevel(2, currentLevel.prestigeValue,
                            prestigeValue >= currentLevel.prestigeValue,
                            prestigeValue >= currentLevel.prestigeValue && nextLevel != null &&
                                    prestigeValue < nextLevel.prestigeValue
                    );
                    if (prestigeValue >= currentLevel.prestigeValue) {
                        hasChannelView = true;
                    }
                } else if (i == 2) {
                    // Both flags use the same test, since no level follows. With a value of 410
                    // and a threshold of 400, both are true.
                    levelView3.setLevel(3, currentLevel.prestigeValue,
                            prestigeValue >= currentLevel.prestigeValue,
                            prestigeValue >= currentLevel.prestigeValue
                    );
                    // The bar's maximum is set only when a third level exists. With fewer levels,
                    // the bar keeps its previous maximum.
                    progressView.setPrestigeMaxValue(currentLevel.prestigeValue);
                }
            }
        }
        progressView.setUserIcon(user.avatar);
        progressView.setPrestigeValue(prestigeValue);
        // Each call either sets the listener and shows the entry or hides it, so the entry always
        // follows the latest data.
        if (hasChannelView) {
            channelItemView.setUiData();
            channelItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelSearchActivity.open(v.getContext());
                }
            });
            channelItemView.setVisibility(VISIBLE);
        } else {
            channelItemView.setVisibility(GONE);
        }
    }

    public boolean hasChannelView() {
        return channelItemView.getVisibility() == VISIBLE;
    }
}
