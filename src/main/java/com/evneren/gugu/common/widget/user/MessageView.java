/*
 * Shows a notice row with an unread-message badge and reacts to taps on that row. The count
 * setters hide the badge at zero and otherwise show the number. A tap logs an analytics event and
 * opens the message screen for registered users, or sends everyone else to the welcome screen.
 */
package com.evneren.gugu.common.widget.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.message.MessageActivity;

public class MessageView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mNotice;
    private TextView mMsgCount;
    private int msgCount;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this view as the parent attaches the layout's children directly into this
        // RelativeLayout, so the returned view is this view.
        View view = View.inflate(getContext(), R.layout.view_newuserfragment_message, this);
        mNotice = (RelativeLayout) view.findViewById(R.id.gugu_rl_rlNotice);
        mMsgCount = (TextView) view.findViewById(R.id.gugu_lmi_ll_tvMessageNum);
        mNotice.setOnClickListener(this);
    }

    public void setMsgCount(int msgCount){
        this.msgCount = msgCount;
        // Only exactly zero hides the badge; any other value, including a negative one, goes
        // through the String overload and is shown as text.
        if(msgCount == 0){
            mMsgCount.setVisibility(GONE);
        }else{
            setMsgCount(String.valueOf(msgCount));
        }
    }

    public void setMsgCount(String msgCount) {
        // Integer.valueOf throws NumberFormatException for text that isn't a decimal integer, for
        // example "9+". This overload always shows the badge, even for "0".
        this.msgCount = Integer.valueOf(msgCount);

        mMsgCount.setVisibility(VISIBLE);
        mMsgCount.setText(msgCount);
    }

    public TextView getmMsgCount(){
        return mMsgCount;
    }

    @Override
    public void onClick(View v) {
        // Unregistered users are sent to the welcome screen instead, and no analytics event is
        // recorded for them.
        if (Settings.isRegistered()) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A138);
            MessageActivity.open(getContext());
        } else {
            IntentUtil.openWelcome(getContext(), true);
        }
    }
}
