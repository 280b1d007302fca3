/*
 * Shows a messages entry row on the user page. It inflates its layout into itself and shows an
 * unread-count badge. A tap records an analytics event and opens MessageActivity.
 */
package com.evneren.gugu.widget.user;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.message.MessageActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;

/**
 * 我的 - 消息
 */
public class MessageView extends RelativeLayout implements View.OnClickListener {

    private TextView mMsgCount;
    private RelativeLayout mNotice;
    /**
     * Holds the last count passed in, but nothing in this class reads it.
     */
    private int msgCount;

    public MessageView(Context context) {
        super(context);
        init();
    }
    private void init(){
        View view = View.inflate(getContext(), R.layout.view_newuserfragment_message, this);
        mNotice = (RelativeLayout) view.findViewById(R.id.gugu_rl_rlNotice);
        mMsgCount = (TextView) view.findViewById(R.id.gugu_lmi_ll_tvMessageNum);
        mNotice.setOnClickListener(this);

    }
    public void setMsgCount(int count){
        msgCount = count;
        // A count of zero hides the badge. Any other value, negative ones included, goes through
        // the String overload, which shows it; for example, 5 shows "5".
        if (count==0){
            mMsgCount.setVisibility(GONE);
        }else{
            setMsgCount(String.valueOf(count));
        }
    }
    public void setMsgCount(String count){
        // Non-numeric text makes Integer.valueOf throw a NumberFormatException before the badge is
        // touched.
        msgCount = Integer.valueOf(count);

        mMsgCount.setVisibility(VISIBLE);
        mMsgCount.setText(count);
    }
    /**
     * Callers get the badge view itself, and changes made through it leave msgCount unchanged.
     */
    public TextView getmMsgCount(){
        return mMsgCount;
    }
    @Override
    public void onClick(View v) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A138);
        MessageActivity.open(getContext());

    }
}
