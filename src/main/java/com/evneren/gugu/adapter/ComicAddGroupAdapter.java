/*
 * Lists comics with a checkbox so the user can pick several of them. Each row shows the title, a
 * 132x82dp cover from QiniuApi, and the created text with everything up to its first hyphen
 * removed. The adapter itself listens for clicks on every row. A click finds the row's position
 * from the tag getView set, flips that row's checkbox, writes the new state into the comic with
 * setIsChecked, and passes the whole list to the callback.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

public class ComicAddGroupAdapter extends BaseAdapter implements View.OnClickListener {
    private Context _context;
    private List<comics> _listComics;
    /**
     * A second row index at which the divider is also shown, besides row 0.
     */
    private int _dividerPosition;
    private IComicAddGroupAdapter _callBack;


    /**
     * Receives the full list after every toggle, not just the changed comic, so the receiver must
     * read each item's isChecked state itself.
     */
    public interface IComicAddGroupAdapter {
        void onCheckedComics(List<comics> listComics);
    }

    public ComicAddGroupAdapter(Context context, List<comics> listComics, int dividerPosition, IComicAddGroupAdapter callBack) {
        _context = context;
        _listComics = listComics;
        _dividerPosition = dividerPosition;
        _callBack = callBack;
    }


    @Override
    public int getCount() {
        return _listComics.size();
    }

    @Override
    public Object getItem(int position) {
        return _listComics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_group_item, null);
            holder = new ViewHolder();

            holder.lapiLLTVCreated = (TextView) convertView.findViewById(R.id.lapiLLTVCreated);
            holder.lapiLLTVTitle = (TextView) convertView.findViewById(R.id.lapiLLTVTitle);
            holder.lapiRLIVIcon = (SimpleDraweeView) convertView.findViewById(R.id.lapiRLIVIcon);
            holder.another = (RelativeLayout) convertView.findViewById(R.id.another);
            holder.vld_ll_vCommonDivider = convertView.findViewById(R.id.vld_ll_vCommonDivider);

            holder.gugu_lgi_ivPoint = (ImageView) convertView.findViewById(R.id.gugu_lgi_ivPoint);
            holder.gugu_lgi_rbRadiobt = (CheckBox) convertView.findViewById(R.id.gugu_lgi_rbRadiobt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        comics comic = _listComics.get(position);

        holder.lapiLLTVTitle.setText(comic.getTitle());
        String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + comic.getTitle_image(), ScreenUtil.dpToPx
                        (132), ScreenUtil.dpToPx(82)
        );
        holder.lapiRLIVIcon.setImageURI(Uri.parse(imgUrl));
        // Drops everything up to and including the first hyphen, so "abc-def" shows as "def". With
        // no hyphen, indexOf returns -1, the start index becomes 0, and the whole string is kept.
        holder.lapiLLTVCreated.setText(comic.getCreated().substring(comic.getCreated().indexOf("-") + 1));

        // The divider shows on row 0 and on row _dividerPosition. If that value is 0 or beyond the
        // list, only the first row gets one.
        holder.vld_ll_vCommonDivider.setVisibility((position == 0 || position == _dividerPosition) ? View.VISIBLE
                : View.GONE);
        holder.another.setTag(position);

        // The point icon is hidden and the checkbox is shown but disabled. Because a disabled
        // checkbox ignores its own taps, it changes only through the row click handled in onClick.
        holder.gugu_lgi_ivPoint.setVisibility(View.GONE);
        holder.gugu_lgi_rbRadiobt.setVisibility(View.VISIBLE);
        holder.gugu_lgi_rbRadiobt.setEnabled(false);
        holder.gugu_lgi_rbRadiobt.setTag(position);
        // The checked state is set from the model on every bind, so a recycled row always shows
        // the current item's choice and not the previous one's.
        holder.gugu_lgi_rbRadiobt.setChecked(comic.isChecked());

        holder.another.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The checkbox is looked up among the descendants of the clicked row container, so the
        // code relies on it being nested inside that view.
        CheckBox rbView = (CheckBox) v.findViewById(R.id.gugu_lgi_rbRadiobt);
        rbView.setChecked(!rbView.isChecked());
        // The tag is the position stored as an Integer in getView. It identifies which comic
        // receives the toggled state.
        _listComics.get((Integer) v.getTag()).setIsChecked(rbView.isChecked());
        _callBack.onCheckedComics(_listComics);
    }

    private class ViewHolder {
        private TextView lapiLLTVCreated;
        private TextView lapiLLTVTitle;
        private SimpleDraweeView lapiRLIVIcon;
        private View vld_ll_vCommonDivider;
        private RelativeLayout another;

        private ImageView gugu_lgi_ivPoint;
        private CheckBox gugu_lgi_rbRadiobt;
    }
}
