/*
 * Channel tag section: tapping the tag row opens a NewSelectTagDialog seeded with the current tags
 * and a minimum of 2. On dismissal the dialog's tags replace the list and are redrawn as chips.
 * getData joins the selected tag ids with commas.
 */
package com.evneren.gugu.modules.channel_create.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.new_select_tag.NewSelectTagDialog;

import java.util.ArrayList;
import java.util.List;

public class ChannelCreateTagItem extends ChannelCreateBaseItem {
    private LinearLayout mLinearLayout;
    private NewSelectTagDialog selectTagDialog;
    private List<ChannelTag> tags;
    public ChannelCreateTagItem(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void init() {
        super.init();

        tags = new ArrayList<>();

        mLinearLayout = (LinearLayout) mView.findViewById(R.id.group_tag);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTags();
            }
        });
    }

    private void changeTags() {
        // The dialog is created once and reused, so later taps reopen it with the latest tags.
        if (selectTagDialog == null)
            selectTagDialog = new NewSelectTagDialog(mContext);
        selectTagDialog.setMinSize(2);
        selectTagDialog.setTags(tags);
        selectTagDialog.show();

        // The dismiss listener is set again on each open, replacing the previous one on the same
        // dialog; every dismissal, however triggered, copies the dialog's tags back.
        selectTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTags(selectTagDialog.getTags());
            }
        });
    }

    /**
     * Keeps the list it is given and rebuilds the row from scratch, one TextView per tag.
     */
    private void setTags(List<ChannelTag> mTags) {
        this.tags = mTags;
        if (mLinearLayout.getChildCount() > 0) {
            mLinearLayout.removeAllViews();
        }
        for (int i = 0; i < mTags.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and padding here are raw pixel values, while the text size is 11 dip.
            layoutParams.setMargins(0, 0, 20, 0);
            TextView textView = new TextView(mContext);
            textView.setText(mTags.get(i).getTag_name());
            textView.setBackgroundResource(R.drawable.gugu_primary_rect_normal);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_fc6970));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(20,5,20,5);
            mLinearLayout.addView(textView);
        }
    }

    /**
     * Builds e.g. 5,8,12 for three tags with ids 5, 8 and 12; an empty or null list gives an empty
     * string.
     */
    public String getData(){
        String str = "";
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                if (i == 0) {
                    str = tags.get(i).getTag_id();
                } else {
                    str = str + "," + tags.get(i).getTag_id();
                }
            }
        }

        return str;
    }

    @Override
    protected void CommitData() {
        super.CommitData();
    }
}
