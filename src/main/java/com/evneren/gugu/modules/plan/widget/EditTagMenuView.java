/*
 * Shows the selected channel tags as a row of styled labels and lets the user change them. A click
 * on the view opens a NewSelectTagDialog seeded with the current tags; when the dialog is
 * dismissed, its tags replace the current list and the row is rebuilt. getTagList turns the
 * current tags into an array of tag ids. The dialog is created on first use and reused, while
 * where and isEdit are only stored by their setters.
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.new_select_tag.NewSelectTagDialog;

import java.util.List;

/**
 * 编辑标签目录
 */
public class EditTagMenuView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout groupTag;

    private View mView;
    private NewSelectTagDialog selectTagDialog;
    private List<ChannelTag> tags;
    private LinearLayout.LayoutParams params;
    private boolean isEdit;
    private int where;

    private String tagList[];

    public EditTagMenuView(Context context) {
        this(context, null);
    }

    public EditTagMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTagMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_tag_menu, this);
        // The whole inflated view is the click target that opens the tag dialog.
        mView.setOnClickListener(this);
        groupTag = (LinearLayout) mView.findViewById(R.id.group_tag);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);
    }

    @Override
    public void onClick(View v) {
        changeTags();
    }

    public void setWhere(int where) {
        this.where = where;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String[] getTagList() {
        // Ids are joined with commas and then split back; for example ids 3 and 7 give "3,7" and
        // then {"3","7"}. The result is also kept in tagList.
        String tag = "";
        if(tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                if (i == 0) {
                    tag = tags.get(i).getTag_id();
                } else {
                    tag += "," + tags.get(i).getTag_id();
                }
            }
        }
        tagList = tag.split(",");
        return tagList;
    }

    private void changeTags() {
        // The dialog is built once and reused; setTags reseeds it with the current selection
        // before each show.
        if (null == selectTagDialog) {
            selectTagDialog = new NewSelectTagDialog(getContext());
        }
        selectTagDialog.setTags(tags);
        selectTagDialog.show();
        // On each dismissal the dialog's tags replace this view's tags and the label row is
        // redrawn.
        selectTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTags(selectTagDialog.getTags());
            }
        });
    }

    public void setTags(List<ChannelTag> newTags) {
        this.tags = newTags;
        // Old labels are removed first so a rebuild never duplicates tags.
        if (groupTag.getChildCount() > 0) {
            groupTag.removeAllViews();
        }
        if (newTags.size() > 0) {
            for (int i = 0; i < newTags.size(); i++) {
                // Each label gets its own LayoutParams with a 20px right margin; margins and
                // padding are raw pixels, while the text size is 11dp.
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                childParams.setMargins(0, 0, 20, 0);
                TextView item = new TextView(getContext());
                item.setText(newTags.get(i).getTag_name());
                item.setBackgroundResource(R.drawable.gugu_primary_rect_normal);
                item.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
                item.setLayoutParams(childParams);
                item.setPadding(20,5,20,5);
                groupTag.addView(item);
            }
        }
    }
}
