/*
 * Shows a fixed-order profile menu in which row i pairs the label resource _arrayListItemName[i]
 * with the value string _arrayBundle[i]. The row count comes from the value array. Rows 0 and 3
 * show an image instead of value text: row 0 loads an avatar from its value, row 3 shows a fixed
 * drawable. Each row is stretched to the screen width and 56dp high, and the trailing arrow is
 * hidden on row 0 and on the last row.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.ScreenUtil;

public class MyInfoAdapter extends BaseAdapter{
    private Context context;
    private int[] _arrayListItemName;
    private String[] _arrayBundle;

    /**
     * @param context
     * @param _arrayListItemName key
     * @param _arrayBundle value
     */
    public MyInfoAdapter(Context context,int[] _arrayListItemName,String[] _arrayBundle){
        this.context=context;
        this._arrayListItemName=_arrayListItemName;
        this._arrayBundle=_arrayBundle;
    }

    /**
     * Stores nothing, so the list shows no rows until set_arrayBundle is called, and
     * set_arrayListItemName must also be called before any row is bound.
     */
    public MyInfoAdapter(Context context){}

    /**
     * Swaps the array reference only; the label array must be at least as long as the value array,
     * since getView indexes both by position.
     */
    public void set_arrayListItemName(int[] _arrayListItemName) {
        this._arrayListItemName = _arrayListItemName;
    }

    public void set_arrayBundle(String[] _arrayBundle) {
        this._arrayBundle = _arrayBundle;
    }

    @Override
    public int getCount() {
        // A null value array counts as an empty list.
        return _arrayBundle==null ?0:_arrayBundle.length;
    }

    @Override
    public Object getItem(int position) {
        return _arrayBundle==null?null:_arrayBundle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            // Inflated with the context from ContextUtils, not the constructor's context.
            convertView= LayoutInflater.from(ContextUtils.getInstance()).inflate(R.layout.listview_myinfo_item, null);
            viewHolder=new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.lmiRLTVName.setText(_arrayListItemName[position]);
        // The cast assumes the menu's parent is a LinearLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) viewHolder.menu.getLayoutParams();
        params.width= ScreenUtil.getWidthPixels();
        params.height= ScreenUtil.dpToPx(56);
        viewHolder.menu.setLayoutParams(params);
        // Only row 1 shows the divider above it.
        if(position==1){
            viewHolder.vld_ll_vCommonDivider.setVisibility(View.VISIBLE);
        }else{
            viewHolder.vld_ll_vCommonDivider.setVisibility(View.GONE);
        }
        if(position==0 || position==3){
            viewHolder.lmiRLIVImage.setVisibility(View.VISIBLE);
            if(position==0){
                viewHolder.lmiRLIVImage.setImageResource(R.drawable.img);
                // An empty value keeps the placeholder drawable. A value containing "http" is used
                // as the URL as-is; any other value is appended to the Qiniu server URL and
                // requested at 100dp by 100dp.
                if(_arrayBundle[position].length()>0){
                    String imageUrl=_arrayBundle[position].contains("http")?_arrayBundle[position]:
                            QiniuApi.getImagePressUrl(API.getQiniuServerURL()+_arrayBundle[position],
                                    ScreenUtil.dpToPx(100),ScreenUtil.dpToPx(100));
                    viewHolder.lmiRLIVImage.setImageURI(Uri.parse(imageUrl));
                    viewHolder.lmiRLIVImage.setMaxHeight(100);
                    viewHolder.lmiRLIVImage.setMaxWidth(100);
                }
                viewHolder.lmiRLTVInfo.setText("");
            }else{
                viewHolder.lmiRLIVImage.setImageResource(R.drawable.ewm_black);
                viewHolder.lmiRLTVInfo.setText("");
            }
            // Row 0 hides the arrow but keeps its space; row 3 shows it.
            viewHolder.lmiRLIVSelect.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }else{
            viewHolder.lmiRLIVImage.setVisibility(View.GONE);
            viewHolder.lmiRLTVInfo.setText(_arrayBundle[position]);
            viewHolder.lmiRLIVSelect.setVisibility(View.VISIBLE);
        }
        // Runs last, so it overrides the arrow choice above for the final row.
        if(position == getCount() - 1){
            viewHolder.lmiRLIVSelect.setVisibility(View.INVISIBLE);
        }
        CreateUtils.trace(this, "getView() info " + _arrayBundle[position]);
        return convertView;
    }

    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.lmiRLTVName=(TextView)convertView.findViewById(R.id.lmiRLTVName);
        viewHolder.lmiRLTVInfo=(TextView)convertView.findViewById(R.id.lmiRLTVInfo);
        viewHolder.lmiRLIVImage=(SimpleDraweeView)convertView.findViewById(R.id.lmiRLIVImage);
        viewHolder.lmiRLIVSelect=(ImageView)convertView.findViewById(R.id.lmiRLIVSelect);
        viewHolder.vld_ll_vCommonDivider=convertView.findViewById(R.id.vld_ll_vCommonDivider);
        viewHolder.menu= (FrameLayout) convertView.findViewById(R.id.menu);
    }

    public class ViewHolder{
        private TextView lmiRLTVName;
        private TextView lmiRLTVInfo;
        private SimpleDraweeView lmiRLIVImage;
        private ImageView lmiRLIVSelect;
        private View vld_ll_vCommonDivider;
        private FrameLayout menu;
    }

}
