/*
 * Adapts a String array to list rows: the row count is the array length, the item ID is the row
 * position, and each row shows one string. Rows are recycled with a ViewHolder stored in the view
 * tag, so every bind resets everything it changes. Only the first three rows show the divider.
 */
package com.evneren.gugu.modules.setting.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;

public class SetAdapter extends BaseAdapter {

    private Context _context;
    /**
     * Must be non-null, because getCount reads its length directly.
     */
    private String[] _arrayData;

    public SetAdapter(Context context, String[] arrayData){
        this._context = context;
        this._arrayData = arrayData;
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so the lookups in initView happen
        // once per inflated row.
        if(convertView == null){
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_set_item, null);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.lsiLLTVTitle.setText(_arrayData[position]);
        // Both branches are needed because recycled views keep their old state: for example, a
        // view first used for row 1 and later reused for row 4 would otherwise still show its
        // divider.
        if (position != 0 && position != 1 && position != 2) {
            viewHolder.vld_ll_vCommonDivider.setVisibility(View.GONE);
        }
        else {
            viewHolder.vld_ll_vCommonDivider.setVisibility(View.VISIBLE);
        }
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable, and both clear the icon's background.
        if(Build.VERSION.SDK_INT >= 16){
            viewHolder.lsiLLIVSelect.setBackground(null);
        }else{
            viewHolder.lsiLLIVSelect.setBackgroundDrawable(null);
        }
        return convertView;
    }

    private void initView(View convertView, ViewHolder holder){
        holder.lsiLLTVTitle = (TextView) convertView.findViewById(R.id.lniLLTVTitle);
        holder.lsiLLIVSelect = (ImageView) convertView.findViewById(R.id.lniLLIVSelect);
        holder.vld_ll_vCommonDivider = convertView.findViewById(R.id.vld_ll_vCommonDivider);
    }

    /**
     * Holds the three child views found by initView so that getView does not search for them
     * again.
     */
    public class ViewHolder{
        private TextView lsiLLTVTitle;
        private ImageView lsiLLIVSelect;
        private View vld_ll_vCommonDivider;//修改时，这个位置现在是分割线啦
    }
}
