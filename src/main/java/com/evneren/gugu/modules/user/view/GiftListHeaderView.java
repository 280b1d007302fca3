/*
 * Header view that inflates a layout holding one TextView and fills it with a formatted gift
 * count. setData picks the received or given string resource by type and formats the long count
 * into it.
 */
package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class GiftListHeaderView extends FrameLayout {

    public static final int TYPE_RECEIVER = 0;
    public static final int TYPE_GIVEN = 1;

    private TextView mTextViewGift;

    public GiftListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public GiftListHeaderView(Context context) {
        super(context);
        initView();
    }

    public GiftListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Called from every constructor, so mTextViewGift is found before setData can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_gift_list_header, this);
        mTextViewGift = (TextView) findViewById(R.id.textViewGift);
    }

    public void setData(int type, long data) {
        // Types other than TYPE_RECEIVER and TYPE_GIVEN match no case and leave the text as it was
        // last set.
        switch (type) {
            case TYPE_RECEIVER:
                mTextViewGift.setText(String.format(getContext()
                                .getString(R.string.fragment_gift_list_get_header_gift_receiver_num),
                        data));
                break;
            case TYPE_GIVEN:
                mTextViewGift.setText(String.format(getContext()
                        .getString(R.string.fragment_gift_list_get_header_gift_given_num), data));
                break;
        }
    }
}
