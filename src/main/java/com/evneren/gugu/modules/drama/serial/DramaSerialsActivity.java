/*
 * Hosts a serial screen that shows one of four fragments, for managing, detail, review or invite,
 * chosen by an int mode extra. Static openers put the mode and the serial id into the intent,
 * adding a channel id for review and invite. onCreate reads these extras and installs the matching
 * fragment into the content container, using the detail mode when no mode is given.
 */
package com.evneren.gugu.modules.drama.serial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.drama.serial.detail.DramaSerialDetailFragment;
import com.evneren.gugu.modules.drama.serial.manage.DramaManageFragment;
import com.evneren.gugu.modules.drama.serial.review.DramaInviteFragment;
import com.evneren.gugu.modules.drama.serial.review.DramaReviewFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;

public class DramaSerialsActivity extends BaseActivity {
    /**
     * Read by onCreate in every mode and passed to whichever fragment is shown.
     */
    public static final  String EXTRA_DRAMA_SERIAL_ID = "EXTRA_DRAMA_SERIAL_ID";
    public static final int MODE_DETAIL = 1;
    public static final String EXTRA_OPEN_MODE = "EXTRA_OPEN_MODE";
    private static final int MODE_MANAGE = 0;
    private static final int MODE_REVIEW = 2;
    private static final int MODE_INVITE = 3;
    private static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";


    /**
     * The Context overloads wrap their argument in a ContextProxy and delegate here.
     */
    public static void openToManage(@NonNull ContextProxy context, @NonNull String serialsId) {
        Intent intent = new Intent(context.getContext(), DramaSerialsActivity.class);
        intent.putExtra(EXTRA_OPEN_MODE, MODE_MANAGE);
        intent.putExtra(EXTRA_DRAMA_SERIAL_ID, serialsId);
        context.startActivity(intent);
    }

    public static void openToManage(@NonNull Context context, @NonNull String serialsId) {
        openToManage(new ContextProxy(context), serialsId);
    }

    public static void openDetail(@NonNull ContextProxy context, @NonNull String serialsId) {
        Intent intent = new Intent(context.getContext(), DramaSerialsActivity.class);
        intent.putExtra(EXTRA_OPEN_MODE, MODE_DETAIL);
        intent.putExtra(EXTRA_DRAMA_SERIAL_ID, serialsId);
        context.startActivity(intent);
    }

    public static void openDetail(@NonNull Context context, @NonNull String serialsId) {
        openDetail(new ContextProxy(context), serialsId);
    }

    /**
     * Only the review and invite openers set EXTRA_CHANNEL_ID, so channelId is null in the manage
     * and detail modes.
     */
    public static void openToReview(@NonNull Context context, @NonNull String channelId, @NonNull String serialsId) {
        Intent intent = new Intent(context, DramaSerialsActivity.class);
        intent.putExtra(DramaSerialsActivity.EXTRA_OPEN_MODE, MODE_REVIEW);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(DramaSerialsActivity.EXTRA_DRAMA_SERIAL_ID, serialsId);
        context.startActivity(intent);
    }

    public static void openToInvite(@NonNull Context context, @NonNull String channelId, @NonNull String serialsId) {
        Intent intent = new Intent(context, DramaSerialsActivity.class);
        intent.putExtra(DramaSerialsActivity.EXTRA_OPEN_MODE, MODE_INVITE);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(DramaSerialsActivity.EXTRA_DRAMA_SERIAL_ID, serialsId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_serial);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // A missing mode falls back to MODE_DETAIL. A mode value matching no branch below leaves
        // the container empty.
        int openMode = getIntent().getIntExtra(EXTRA_OPEN_MODE, MODE_DETAIL);
        String seriesId = getIntent().getStringExtra(EXTRA_DRAMA_SERIAL_ID);
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores the one already shown, and adding another would duplicate it. commitNow applies
        // each transaction synchronously.
        if (savedInstanceState == null) {
            if (openMode == MODE_MANAGE) {
                DramaManageFragment fragment = (DramaManageFragment) DramaManageFragment.newInstance(seriesId);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_container, fragment).commitNow();
            } else if (openMode == MODE_DETAIL) {
                // The analytics event is sent only when the detail mode is opened.
                AnalyticsUtil.trackEvent("ryy532");
                DramaSerialDetailFragment fragment = (DramaSerialDetailFragment) DramaSerialDetailFragment.newInstance(seriesId);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_container, fragment).commitNow();
            } else if (openMode == MODE_REVIEW) {
                DramaReviewFragment fragment = DramaReviewFragment.newInstance(channelId, seriesId);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_container, fragment).commitNow();
            } else if (openMode == MODE_INVITE) {
                DramaInviteFragment fragment = DramaInviteFragment.newInstance(channelId, seriesId);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_container, fragment).commitNow();
            }
        }
    }
    /**
     * Returns the same page name whichever mode the screen was opened in.
     */
    @Override
    public String getPageName() {
        return "dhjlzy";
    }
}
