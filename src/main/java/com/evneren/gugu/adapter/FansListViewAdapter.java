/*
 * Lists users, each with a circular avatar, a nickname, and a comic-count line made of two
 * resource strings around the number. A divider shows on the first row only. An empty or null
 * nickname is replaced with a placeholder that is written back into the user object, so binding
 * also changes the list. The _user and _position fields hold whichever row was bound last and are
 * overwritten on each getView call.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class FansListViewAdapter extends BaseAdapter {
    private Context _ctx;
    private List<user> _listUser;
    /**
     * Shared across calls. It is valid only while getView is binding a row.
     */
    private user _user;
    private int _position;

    public FansListViewAdapter(Context ctx, List<user> listUser) {
        _ctx = ctx;
        _listUser = listUser;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflates with the parent's context rather than the stored _ctx.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_follow_item, null);
            holder = new ViewHolder();
            // The layout's ids are reused under other names: lapiLLTVCreated holds the comic count
            // and lapiLLTVTitle holds the nickname.
            holder.lfiLLTVComicNum = (TextView) view.findViewById(R.id.lapiLLTVCreated);
            holder.lfiLLTVNickname = (TextView) view.findViewById(R.id.lapiLLTVTitle);
            holder.vld_ll_vCommonDivider = view.findViewById(R.id.vld_ll_vCommonDivider);
            holder.lfiRLIVIcon = (SimpleDraweeView) view.findViewById(R.id.lapiRLIVIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        _user = _listUser.get(i);
        _position = i;
        if ("".equals(_user.getNickname()) || _user.getNickname() == null) {
            // The placeholder is stored back into the model, so later binds and any other reader
            // of this user see it instead of the empty value.
            _user.setNickname(TPUtil.parseResString(_ctx, R.string.gugu_noname));
        }
        holder.lfiLLTVNickname.setText(_user.getNickname());
        // Builds the text as flva_have, then the count, then flva_production, with no added
        // spaces.
        holder.lfiLLTVComicNum.setText(_ctx.getResources().getString(R.string.flva_have) + _user.getComic_count()
                + _ctx.getResources().getString(R.string.flva_production));
        holder.vld_ll_vCommonDivider.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        holder.lfiRLIVIcon.setImageResource(R.drawable.img);

        // A null avatar leaves imgUrl as the empty string assigned here. Otherwise a value
        // containing "http" is used as is, and any other value becomes a 50dp-square Qiniu URL.
        String imgUrl = "";
        if (_user.getAvatar() != null) {
            if (_user.getAvatar().contains("http")) {
                imgUrl = _user.getAvatar();
            } else {
                imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + _user.getAvatar(), ScreenUtil.dpToPx(50),
                        ScreenUtil.dpToPx(50));
            }
        }
        GenericDraweeHierarchy hierarchy = holder.lfiRLIVIcon.getHierarchy();
        // Circle rounding is applied again on every bind, by changing the hierarchy's existing
        // rounding params and setting them back.
        hierarchy.setRoundingParams(hierarchy.getRoundingParams().setRoundAsCircle(true));
        holder.lfiRLIVIcon.setImageURI(Uri.parse(imgUrl));
        return view;
    }

    @Override
    public int getCount() {
        return _listUser.size();
    }

    @Override
    public Object getItem(int index) {
        return _listUser.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    public class ViewHolder {
        private TextView lfiLLTVComicNum;
        private TextView lfiLLTVNickname;
        private View vld_ll_vCommonDivider;
        private SimpleDraweeView lfiRLIVIcon;
    }
}
