/*
 * Shows a dialog after the user joins a fan group, with a custom view that draws a fixed title,
 * the level badge for the given level and name, and a description wrapped by an estimated
 * character count. Tapping the background or the OK button dismisses it.
 */
package com.evneren.gugu.module.live.host.view.fans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.module.live.host.view.fans.widget.FansLevelDrawable;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class JoinFansGroupSuccessDialog extends BaseDialog {

    private int fansLevel;
    private String fansName;

    public JoinFansGroupSuccessDialog(@NonNull Context context, int fansLevel, String fansName) {
        super(context);
        this.fansLevel = fansLevel;
        this.fansName = fansName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_fans_group_success);
        ((FrameLayout) findViewById(R.id.frame_layout)).addView(new MessageView(getContext()));
        findViewById(R.id.root_view).setOnClickListener(view -> dismiss());
        findViewById(R.id.tv_ok).setOnClickListener(view -> dismiss());
    }

    /**
     * An inner class, so it reads fansLevel and fansName from the enclosing dialog when it builds
     * the badge.
     */
    private class MessageView extends View {

        private Paint textPaint;
        private Rect textBounds;

        private FansLevelDrawable fansLevelDrawable;
        private Rect fansLevelDrawableBounds;

        public MessageView(Context context) {
            super(context);
            textPaint = new Paint();
            textBounds = new Rect();
            fansLevelDrawable = new FansLevelDrawable(fansLevel, fansName);
            // onDraw changes only left and right of these bounds; top and bottom keep the values
            // getContentBounds returned.
            fansLevelDrawableBounds = fansLevelDrawable.getContentBounds();

            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DisplayUtils.dp2px(14));
            textPaint.setColor(ResourcesUtils.getColor(R.color.color_666666));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            String title = "获得粉丝团称号";
            textPaint.getTextBounds(title, 0, title.length(), textBounds);
            canvas.drawText(title, 0, textBounds.height(), textPaint);

            int bw = fansLevelDrawableBounds.width();
            // Places the badge 4 dp past the end of the title while keeping its original width bw.
            fansLevelDrawableBounds.left = textBounds.width() + DisplayUtils.dp2px(4);
            fansLevelDrawableBounds.right = fansLevelDrawableBounds.left + bw;
            fansLevelDrawable.setBounds(fansLevelDrawableBounds);
            fansLevelDrawable.draw(canvas);
            String des = "，每天完成任务，可以获得更多专属特权哦！";
            // approximate width of one character, taken from the title
            int bb = textBounds.width() / title.length();
            // Trace: a 7-character title 98 px wide gives bb 14; if the badge ends at 190 px and 2
            // dp is 4 px, the text starts at 194, so a 600 px view fits (600 - 194) / 14 = 29
            // characters and the 20-character description draws on one line without entering the
            // loop.
            int ll = fansLevelDrawableBounds.right + DisplayUtils.dp2px(2);
            int lw = (getWidth() - ll) / bb;
            int lineLength = Math.min(lw, des.length()), lineIndex = 1;
            canvas.drawText(des.substring(0, lineLength), ll, textBounds.height(), textPaint);
            des = des.substring(lineLength);
            // wrap the remaining text onto following lines
            for (;des.length() > 0;) {
                lineIndex++;
                lw = getWidth() / bb;
                lineLength = Math.min(lw, des.length());
                // Line n starts at x 0 with the full view width, and its baseline sits at n text
                // heights plus 8 dp for each gap above it.
                canvas.drawText(des.substring(0, lineLength), 0, (textBounds.height() * (lineIndex)) + (DisplayUtils.dp2px(8) * (lineIndex - 1)), textPaint);
                des = des.substring(lineLength);
            }
        }
    }
}
