/*
 * Shows a settings list from a string array, one title per row, with a divider under some rows and
 * a checkbox only on row 5. Row 5 reflects and toggles the stored Constants.KEY_SET_WIFI value
 * through Settings, recording an analytics event on each change. Every other row has its icon
 * reset to the drawable the layout started with, so recycled rows never keep row 5's checkbox or
 * listener.
 */
package com.evneren.gugu.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

public class SetAdapter  extends BaseAdapter {


    /**
     * Row titles; the array length decides the row count, and each index maps to one row.
     */
    private String[] _arrayData;
    private Context _context;
    private ListView an_ll_lVNotify;

    public SetAdapter(Context context, String[] arrayData, ListView an_ll_lVNotify) {
        this._context = context;
        this._arrayData = arrayData;
        this.an_ll_lVNotify = an_ll_lVNotify;
    }

    @Override
    public int getCount() {
        return _arrayData.length;
    }

    @Override
    public Object getItem(int position) {
        return _arrayData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_set_item, null);
            vh = new ViewHolder();
            initView(convertView, vh);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.lsiLLTVTitle.setText(_arrayData[position]);

        // Dividers are set for every position on each bind, since a recycled view may come from a
        // row with a different divider state; e.g. rows 2, 3 and 5 show it while rows 0, 1 and 4
        // hide it.
        if (position == 2 || position == 5 || position == 3) {
            vh.vld_ll_vCommonDivider.setVisibility(View.VISIBLE);
        } else {
            vh.vld_ll_vCommonDivider.setVisibility(View.GONE);
        }

        // Only row 5 gets a click handler. Its icon is set from the stored value on every bind and
        // updated by a tap.
        if (position == 5) {
            // An empty stored value counts as off, the same as FALSE, so the box is unchecked
            // until TRUE has been stored.
            if (Settings.getVal(Constants.KEY_SET_WIFI).equals(Constants.FALSE) || Settings.getVal(Constants.KEY_SET_WIFI).equals("")) {
                vh.lsiLLIVSelect.setSelected(false);
                vh.lsiLLIVSelect.setImageResource(R.drawable.checkbox1);
            } else {
                vh.lsiLLIVSelect.setSelected(true);
                vh.lsiLLIVSelect.setImageResource(R.drawable.checkbox2);
            }
            final ViewHolder holder = vh;
            vh.lsiLLIVSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap reads the stored value again instead of the view's selected state,
                    // so the icon always follows Settings; from an empty value the first tap
                    // stores TRUE.
                    if (Settings.getVal(Constants.KEY_SET_WIFI).equals(Constants.FALSE) || Settings.getVal(Constants.KEY_SET_WIFI).equals("")) {
                        holder.lsiLLIVSelect.setSelected(true);
                        Settings.setVal(Constants.KEY_SET_WIFI, Constants.TRUE);
                        holder.lsiLLIVSelect.setImageResource(R.drawable.checkbox2);
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A180);
                    } else {
                        holder.lsiLLIVSelect.setSelected(false);
                        Settings.setVal(Constants.KEY_SET_WIFI, Constants.FALSE);
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A181);

                        holder.lsiLLIVSelect.setImageResource(R.drawable.checkbox1);
                    }
                }
            });
        } else {
            // Undoes what row 5 may have set on this recycled view: it clears the background,
            // drops the listener, and restores the image saved by initView.
            vh.lsiLLIVSelect.setBackground(null);
            vh.lsiLLIVSelect.setOnClickListener(null);
            vh.lsiLLIVSelect.setSelected(false);
            vh.lsiLLIVSelect.setImageDrawable(vh.defaultImage);
        }


        return convertView;
    }

    public class ViewHolder {
        private TextView lsiLLTVTitle;
        private ImageView lsiLLIVSelect;
        private View vld_ll_vCommonDivider;
        private android.graphics.drawable.Drawable defaultImage;
    }

    private void initView(View v, ViewHolder vh) {
        vh.lsiLLTVTitle = (TextView) v.findViewById(R.id.lniLLTVTitle);
        vh.lsiLLIVSelect = (ImageView) v.findViewById(R.id.lniLLIVSelect);
        vh.vld_ll_vCommonDivider = v.findViewById(R.id.vld_ll_vCommonDivider);
        // Captured right after inflation, before any binding changes the icon, so it holds the
        // layout's own drawable for non-checkbox rows.
        vh.defaultImage = vh.lsiLLIVSelect.getDrawable();
    }
}
