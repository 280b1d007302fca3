/*
 * Header for a match detail screen. It shows a banner, a group count, a status label with a
 * countdown, and a description that collapses to two lines behind a toggle. setHeadData fills the
 * views and wires the clicks. The first fill and each later expand or collapse post a delayed task
 * that reports a total height to the description listener. That height is built from
 * baseTopHeight, which only getBaseTopHeight computes. When the countdown ends, the timer is
 * stopped and the event is passed to the time-over listener.
 */
package com.evneren.gugu.common.widget.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.MatchInfo;
import com.evneren.gugu.modules.match.widget.TimeCountDownView;

public class MatchDetailHeaderView extends LinearLayout implements View.OnClickListener, TimeCountDownView.OnTimeOverListener {
    private OnClickDesListener onClickDesListener;
    private View des_view, timer_view, img_view;

    public interface OnClickDesListener {
        void onShow(int desHeight);

        void onHide(int desHeight);
    }

    private OnTimeOverListener onTimeOverListener;

    public interface OnTimeOverListener {
        void onTimeOver();
    }

    /**
     * Height above the description. It stays 0 until getBaseTopHeight is called, and every height
     * reported to the description listener adds it.
     */
    private int baseTopHeight;
    private TimeCountDownView timeCountDownView;
    private TextView mMatchDescription, num, time_text;
    private ImageView more;
    private SimpleDraweeView titleImg;
    /**
     * Line count of the first description shown, or -1 until then; later setHeadData calls reuse
     * it, so a new description keeps the first one's collapse decision.
     */
    private int lineCount = -1;
    /**
     * Banner request size is the screen width less 24 dp, with the height at a 2.5:1 ratio; for
     * example, 1080 px at density 3 gives w = 1008 and h = 403.
     */
    int w, h;

    public MatchDetailHeaderView(Context context) {
        this(context, null);
    }

    public MatchDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        w = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(24);
        h = (int) (w / 2.5);
    }

    private void init() {
        // Inflates the layout into this view itself, so the lookups below find this header's
        // children.
        View v = View.inflate(getContext(), R.layout.view_match_detail_header, this);
        more = (ImageView) v.findViewById(R.id.more);
        mMatchDescription = (TextView) findViewById(R.id.match_description);
        titleImg = (SimpleDraweeView) findViewById(R.id.titleImg);
        num = (TextView) findViewById(R.id.num);
        time_text = (TextView) findViewById(R.id.time_text);
        timeCountDownView = (TimeCountDownView) findViewById(R.id.timeCountDownView);
        timer_view = findViewById(R.id.timer_view);
        des_view = findViewById(R.id.des_view);
        img_view = findViewById(R.id.img_view);
    }

    public void setHeadData(MatchInfo matchInfo) {
        more.setOnClickListener(this);
        timeCountDownView.setOnTimeOverListener(this);
        mMatchDescription.setOnClickListener(this);
        num.setText(matchInfo.getGroup_num());
        mMatchDescription.setText(matchInfo.getDesc());
        setState(matchInfo.getStatus(), matchInfo.getTime_diff());
        // The banner URL is fixed up and sized to w by h before loading, so the request matches
        // the header's width.
        String imgUrl = QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(matchInfo.getBanner()), w, h, 90);
        titleImg.setImageURI(Uri.parse(imgUrl));
        mMatchDescription.setVisibility(View.VISIBLE);
        // Lifts the limit so the full description is counted; if the text has not been laid out
        // yet, getLineCount returns 0, which takes the short-text branch.
        mMatchDescription.setMaxLines(Integer.MAX_VALUE);
        if (lineCount == -1) {
            lineCount = mMatchDescription.getLineCount();
        }
        CreateUtils.trace(this, "line = " + mMatchDescription.getLineCount());
        // More than two lines are clamped to two with an end ellipsis and the toggle is shown, so
        // the reported height includes the toggle's measured height.
        if (lineCount > 2) {
            mMatchDescription.setMaxLines(2);
            mMatchDescription.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            more.setVisibility(VISIBLE);
            // The 200 ms delay gives the new line limit a chance to be measured before
            // getMeasuredHeight is read.
            mMatchDescription.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (onClickDesListener != null) {
                        int desTextHeight = baseTopHeight + mMatchDescription.getMeasuredHeight() + more.getMeasuredHeight();
                        onClickDesListener.onShow(desTextHeight);
                    }
                }
            }, 200);
        } else {
            // Short text keeps at least two lines, is no longer tappable, and hides the toggle, so
            // its reported height leaves out the toggle.
            mMatchDescription.setMinLines(2);
            mMatchDescription.setOnClickListener(null);
            more.setVisibility(GONE);
            mMatchDescription.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (onClickDesListener != null) {
                        int desTextHeight = baseTopHeight + mMatchDescription.getMeasuredHeight();
                        onClickDesListener.onShow(desTextHeight);
                    }
                }
            }, 200);
        }
    }

    /**
     * Status 1 and 2 set their label and start the countdown from time_diff. Status 3 sets the end
     * label and hides the countdown. Any other value hides the countdown and leaves the label as
     * it was.
     */
    private void setState(int status, long time_diff) {
        CreateUtils.trace(this, "setState() status = " + status);
        timeCountDownView.setVisibility(View.VISIBLE);
        switch (status) {
            case 1:
                time_text.setText(getContext().getResources().getString(R.string.match_detail_start));
                setTime(time_diff);
                break;
            case 2://比赛中
                time_text.setText(getContext().getResources().getString(R.string.match_detail_start_ing));
                setTime(time_diff);
                break;
            case 3://已结束
                time_text.setText(getContext().getResources().getString(R.string.match_detail_end));
                timeCountDownView.setVisibility(View.GONE);
                break;
            default:
                timeCountDownView.setVisibility(View.GONE);
                break;
        }
    }

    public void setOnClickDesListener(OnClickDesListener onClickDesListener) {
        this.onClickDesListener = onClickDesListener;
    }

    public void setOnTimeOverListener(OnTimeOverListener onTimeOverListener) {
        this.onTimeOverListener = onTimeOverListener;
    }

    private void setHideText() {
        mMatchDescription.setMaxLines(2);
        mMatchDescription.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        more.setVisibility(VISIBLE);
    }

    private void setShowText() {
        // Removes the line limit but keeps the ellipsize setting; the toggle stays visible both
        // expanded and collapsed.
        mMatchDescription.setMaxLines(Integer.MAX_VALUE);
        more.setVisibility(VISIBLE);
    }

    private void showDes() {
        setShowText();
        mMatchDescription.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onClickDesListener != null) {
                    int desTextHeight = baseTopHeight + mMatchDescription.getMeasuredHeight() + more.getMeasuredHeight();
                    onClickDesListener.onShow(desTextHeight);
                }
            }
        }, 200);
    }

    private void hideDes() {
        setHideText();
        // Unlike showDes, no task is posted at all when no listener is set.
        if (onClickDesListener != null) {
            mMatchDescription.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (onClickDesListener != null) {
                        int desTextHeight = baseTopHeight + mMatchDescription.getMeasuredHeight() + more.getMeasuredHeight();
                        onClickDesListener.onHide(desTextHeight);
                    }
                }
            }, 200);
        }
    }

    public int getBaseTopHeight() {
        // Sums the banner height, 12 dp, the timer row height, 1 px and 10 dp; at density 3 with a
        // 403 px banner and a 60 px timer row: 403 + 36 + 60 + 1 + 30 = 530. Measured heights are
        // 0 before layout.
        baseTopHeight = img_view.getMeasuredHeight() + ScreenUtil.dpToPx(12) + timer_view.getMeasuredHeight() + 1 + ScreenUtil.dpToPx(10);
        return baseTopHeight;
    }

    public void setTime(long diff) {
        timeCountDownView.setDiffTime(diff);
    }

    public void timeCountDownStop() {
        if (timeCountDownView != null) {
            timeCountDownView.stop();
        }
    }

    /**
     * False means collapsed; it is flipped after each tap on the description or the toggle.
     */
    private boolean isShowDes;

    @Override
    public void onClick(View v) {
        // Taps on both the description and the toggle arrive here; the flag flips after the
        // action, so the first tap expands.
        if (isShowDes) {
            hideDes();
        } else {
            showDes();
        }
        isShowDes = !isShowDes;
    }

    @Override
    public void onTimeOver() {
        timeCountDownView.stop();
        if (onTimeOverListener != null) {
            onTimeOverListener.onTimeOver();
        }
    }
}
