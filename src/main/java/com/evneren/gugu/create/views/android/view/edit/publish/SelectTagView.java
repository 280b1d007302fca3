/*
 * Shows a grid of selectable tags loaded from two parallel string arrays, one of display names and
 * one of values, and keeps the chosen values in an ordered list. Tapping a tag cell adds or
 * removes its value within count limits, and notifyData then makes the adapter redraw every cell
 * with selected or normal styling. setTags and getTags convert between that list and a
 * comma-separated string, so a host such as a dialog can restore an earlier choice and read back
 * the result. The back button hands control to a publish dialog and the close button to a
 * SelectTagListener.
 */
package com.evneren.gugu.create.views.android.view.edit.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.widget.topic.PublishComicTopicDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签
 */
public class SelectTagView extends FrameLayout implements View.OnClickListener{
    private GridView mTagList;
    /**
     * Display names: cell i shows mTagData[i] and stands for mTagValue[i], so both arrays must
     * share the same order, and mTagValue must be at least as long because getCount uses only this
     * array's length.
     */
    private String[] mTagData;
    private String[] mTagValue;
    private BaseAdapter mAdapter;
    /**
     * Selected tag values, not display names, kept in the order they were chosen or restored;
     * getTags joins them in this order.
     */
    private List<String> mSelectTags = new ArrayList<String>();
    private SelectTagListener mSelectTagListener;
    /**
     * Optional and set through setmPublishDialog; only the back button uses it to report the
     * selection.
     */
    private PublishComicTopicDialog mPublishDialog;
    private View mBack;
    /**
     * The same view as the tag_cancel button, kept so that setmType can hide it.
     */
    private View mCancel;

    public SelectTagView(Context context) {
        super(context);
        initView();
    }

    public SelectTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The arrays are loaded before the adapter is created because getCount and getView index into
     * them. The layout must contain tag_list, tag_cancel and back, or a null findViewById result
     * would make the setOnClickListener calls throw.
     */
    private void initView() {
        mTagData = getResources().getStringArray(R.array.ca_tv_classname);
        mTagValue = getResources().getStringArray(R.array.ca_tv_classvalue);
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_tag, this);
        mTagList = (GridView) findViewById(R.id.tag_list);
        TextView cancel = (TextView) findViewById(R.id.tag_cancel);
        cancel.setOnClickListener(this);
        cancel.setText(R.string.gugu_close);
        mAdapter = new TagAdapter();
        mTagList.setAdapter(mAdapter);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mCancel = cancel;
    }

    /**
     * Joins the selected values with commas and no spaces, e.g. [a, b, c] gives "a,b,c". An empty
     * selection gives an empty string, which setTags turns back into an empty selection.
     */
    public String getTags() {
        String tag = "";
        for (int i = 0; i < mSelectTags.size(); i++) {
            if (i == 0) {
                tag = mSelectTags.get(i);
            } else {
                tag += "," + mSelectTags.get(i);
            }
        }
        return tag;
    }

    /**
     * tags must not be null. Empty entries are skipped, so an empty input leaves no selection.
     * No size limit or de-duplication applies here.
     */
    public void setTags(String tags) {
        mSelectTags.clear();
        // String.split drops trailing empty pieces but keeps inner ones, e.g. "a,,b," yields [a,
        // "", b]. Values are kept exactly as given, so " a" with a leading space will not match a
        // value "a".
        String[] tagList = tags.split(",");
        for (String tag : tagList) {
            if (tag.length() > 0) {
                mSelectTags.add(tag);
            }
        }
        // Redraws the grid so the restored values show as selected.
        notifyData();
    }

    /**
     * Adapter over the tag arrays. Item and id are just the position, and all per-cell data comes
     * directly from the arrays and mSelectTags.
     */
    private class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTagData != null ? mTagData.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells are reused through a ViewHolder stored as the cell's tag. The inner
            // TextView keeps its own separate tag, so the two never collide.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_tag_view, null);
                viewHolder = new ViewHolder();
                viewHolder.mTagName = (TextView) convertView.findViewById(R.id.tag_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mTagName.setText(mTagData[position]);
            // onClick reads this tag back to learn which value was tapped. The click listener goes
            // on the TextView, not on the cell, so v in onClick is this TextView.
            viewHolder.mTagName.setTag(mTagValue[position]);
            viewHolder.mTagName.setOnClickListener(SelectTagView.this);
            // Selection is matched on the value, so a tag restored by setTags is highlighted only
            // if it equals an entry of mTagValue exactly.
            if (mSelectTags.contains(mTagValue[position])) {
                viewHolder.mTagName.setBackgroundResource(R.drawable.gugu_bg_tag_pressed);
                viewHolder.mTagName.setTextColor(getResources().getColor(R.color.white_color));
            } else {
                viewHolder.mTagName.setBackgroundResource(R.drawable.gugu_bg_tag_normal);
                viewHolder.mTagName.setTextColor(getResources().getColor(R.color.gugu_light_gray_font));
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView mTagName;
    }

    /**
     * Layout variants for setmType; only TYPE_RECT changes anything.
     */
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_RECT = 1;
    private int mType;


    /**
     * TYPE_RECT shows the back button and hides close with INVISIBLE, which keeps its space in the
     * layout. Any other value leaves the visibility from the inflated layout unchanged, and
     * nothing here reverses an earlier TYPE_RECT call.
     */
    public void setmType(int mType) {
        this.mType = mType;
        if (mType == TYPE_RECT) {
            mBack.setVisibility(VISIBLE);
            mCancel.setVisibility(INVISIBLE);
        }
    }

    public void setmPublishDialog(PublishComicTopicDialog mPublishDialog) {
        this.mPublishDialog = mPublishDialog;
    }

    @Override
    public void onClick(View v) {
        // The two buttons are handled first, and execution then continues to the tag logic below.
        // That logic does nothing for a view unless it carries a String tag, as tag cells do,
        // although the tracking call still runs.
        switch (v.getId()) {
            case R.id.back:
                // Hides only this view, then lets the publish dialog, if one was set, react
                // through setSelectTag.
                setVisibility(GONE);
                if (mPublishDialog != null) {
                    mPublishDialog.setSelectTag();
                }
                break;
            case R.id.tag_cancel:
                if (mSelectTagListener != null) {
                    mSelectTagListener.onCancel();
                }
                break;
        }
        // Tag cells carry their value here, set in getView. A clicked view whose tag is not a
        // String would throw ClassCastException on this cast.
        String tag = (String) v.getTag();
        CreateUmengUtil.clickSelectTag(tag);
        if (tag != null) {
            // Tapping can reach at most 3 selections, and at least one must remain. A removal
            // needs 2 or 3 selected: with [a, b], tapping b gives [a], and tapping a then only
            // shows the last-tag tip. An addition needs fewer than 3, so with [a, b, c] tapping d
            // is silently ignored. With 4 or more values restored by setTags, taps neither remove
            // nor add.
            if (mSelectTags.contains(tag)) {
                if (mSelectTags.size() == 1) {
                    CreateUtils.trace(this,"",getContext(), R.string.gugu_last_tag_tip);
                } else if (mSelectTags.size() < 4) {
                    mSelectTags.remove(tag);
                    notifyData();
                }
            } else {
                if (mSelectTags.size() < 3) {
                    mSelectTags.add(tag);
                    notifyData();
                }
            }
        }

    }

    /**
     * Reloads the display names from resources and tells the grid to rebind, so every visible cell
     * re-checks its selected styling against mSelectTags.
     */
    private void notifyData() {
        mTagData = getResources().getStringArray(R.array.ca_tv_classname);
        mAdapter.notifyDataSetChanged();
    }

    public SelectTagListener getmSelectTagListener() {
        return mSelectTagListener;
    }

    public void setmSelectTagListener(SelectTagListener mSelectTagListener) {
        this.mSelectTagListener = mSelectTagListener;
    }

    /**
     * Implemented by the host; onCancel fires when the close button is tapped.
     */
    public interface SelectTagListener{
        void onCancel();
    }
}
