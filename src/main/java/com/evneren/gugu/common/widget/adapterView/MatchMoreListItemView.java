/*
 * Fills one row of a match list. The constructor inflates the row layout into this LinearLayout
 * and looks up its child views. setState chooses the label, icon and timer visibility from the
 * match status. For the not-started and running statuses it starts the TimerTextView countdown,
 * with this view as the time-over listener. setTimer stores an offset that setTime subtracts, so
 * it must be called before setState to take effect. When a countdown ends, onTimeOver broadcasts
 * event 41 through ReceiverUtils.
 */
package com.evneren.gugu.common.widget.adapterView;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.widget.TimerTextView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.MatchList;

/**
 * 活动列表
 *
 */
public class MatchMoreListItemView extends LinearLayout implements
    TimerTextView.OnTimeOverListener{

    private SimpleDraweeView  titleImg;

    private TextView  pepNum;

    private TextView  title;

    private TimerTextView  time;

    private ImageView         stateImg;

    private TextView state_text;

    private static final int STOP = 0;
    private static final int SECONDS = 1;
    /**
     * Offset in milliseconds subtracted from the match time difference; it is 0 until setTimer is
     * called.
     */
    private long mTimer;
    
    private MatchList    element;
    
    

    public MatchMoreListItemView(Context context){
        super(context);
        init();
    }

    private void init(){
        // Passing this as the root attaches the inflated children directly under this row.
        View mView = View.inflate(getContext(), R.layout.listview_match_more_item, this);
        titleImg = (SimpleDraweeView ) mView.findViewById(R.id.titleImg);
        pepNum = (TextView ) mView.findViewById(R.id.num);
        title = (TextView ) mView.findViewById(R.id.title);
        state_text = (TextView ) mView.findViewById(R.id.state_text);
        stateImg = (ImageView ) mView.findViewById(R.id.state);
        time = (TimerTextView ) mView.findViewById(R.id.time_text);
      }
    
    public void setTimer(long timer){
        CreateUtils.trace(this, "setTimer()=="+timer);
        this.mTimer = timer;
    }
    /**
     * Status 1 and status 2 differ only in label and icon; both restart the countdown. Status 3
     * hides the timer view. Any other status leaves the views as they were.
     */
    public void setState(MatchList ele) {
        this.element = ele;
        switch (element.getStatus()) {
        case 1: // 未开始
            setNoStartState();
            setTime(element.getTime_diff());
            break;
        case 2:// 进行中
            setStartingState();
            setTime(element.getTime_diff());
            break;
        case 3:// 已经结束
            setEndState();
            break;
        default:
            break;

        }
    }

    private void setNoStartState() {
        state_text.setText(getContext().getResources().getString(R.string.match_time_text));
        stateImg.setImageResource(R.drawable.match_state);
        time.setVisibility(View.VISIBLE);
    }

    private void setStartingState(){
        state_text.setText(getContext().getResources().getString(R.string.match_time_start));
        stateImg.setImageResource(R.drawable.match_state_ing);
        time.setVisibility(View.VISIBLE);
    }

    private void setEndState() {
        state_text.setText(getContext().getResources().getString(R.string.match_time_end));
        stateImg.setImageResource(R.drawable.match_state_ed);
        time.setVisibility(View.GONE);
    }

    public void setTime(long diff) {
        // The time difference is in seconds and the offset in milliseconds. Example: diff 120 and
        // mTimer 5000 give (120000 - 5000) / 1000 = 115 seconds. The division truncates toward
        // zero, and a result of zero or less shows zeros without firing onTimeOver.
        long  countDownTime = (diff * 1000 - mTimer)/1000;
        // The listener is set again on every call, which replaces any earlier one.
        time.setOnTimeOverListener(this);
        time.startCountDownDiff(countDownTime);
    }

    public void setNum(int num) {
        pepNum.setText(String.valueOf(num));
    }
    
    public void setTitleImg(String img){
        titleImg.setImageURI(Uri.parse(img));
    }

    public void setTitle(String name) {
        title.setText(name);
        
    }

    @Override
    public void onTimeOver() {
        //用00：00：00检查，以做到时间及时更新
        ReceiverUtils.sendReceiver(41, null);
    }

}
