package com.evneren.gugu.widget.store;

import java.io.Serializable;
import java.util.List;

public class GuguCircleImageView implements Serializable {
    //@@GuguCircleImageView
    private LayoutParams layoutParams;
    private <anonymous OnClickListener> onClickListener;

    public void setLayoutParams(LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setOnClickListener(<anonymous OnClickListener> onClickListener) {
        this.onClickListener = onClickListener;
    }
    //@@end GuguCircleImageView
}
