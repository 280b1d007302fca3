/*
 * Shows a list of users, each with a nickname, a comic-count line and a round avatar, and reuses
 * row views through a ViewHolder kept in each view's tag. The list comes once through the
 * constructor, and getCount, getItem and getView all read it directly.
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
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class FollowListViewAdapter extends BaseAdapter
{
	private Context       _ctx;
	private List<user>    _listUser;

	public FollowListViewAdapter (Context ctx, List<user> listUser)
	{
		_ctx = ctx;
		_listUser = listUser;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup viewgroup)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from (viewgroup.getContext ()).inflate (R.layout.listview_follow_item, null);
			holder = new ViewHolder ();
			
			holder.lfiLLTVComicNum = (TextView)convertView.findViewById (R.id.lapiLLTVCreated);
			holder.lfiLLTVNickname = (TextView)convertView.findViewById (R.id.lapiLLTVTitle);
			holder.lfiRLIVIcon = (SimpleDraweeView)convertView.findViewById (R.id.lapiRLIVIcon);
			holder.vld_ll_vCommonDivider = convertView.findViewById (R.id.vld_ll_vCommonDivider);
			
			convertView.setTag (holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag ();
		}
		
		user _user = _listUser.get (position);
		
		// An empty or null nickname is replaced on the user object itself with the no-name string,
		// so the change stays in the shared list after this row is drawn.
		if ("".equals (_user.getNickname ()) || _user.getNickname () == null)
		{
			_user.setNickname (TPUtil.parseResString(_ctx, R.string.gugu_noname));
		}
		
		holder.lfiLLTVNickname.setText (_user.getNickname ());
		// The line is built as a prefix resource, then the comic count, then a suffix resource,
		// joined in that order.
		holder.lfiLLTVComicNum.setText (_ctx.getResources ().getString (R.string.flva_have) + _user.getComic_count () + _ctx.getResources ().getString (R.string.flva_production));
		// Only the first row shows the top divider. GONE has to be set every time, because a
		// recycled view may come from row 0.
		holder.vld_ll_vCommonDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		
		// Stays empty when the avatar is null, and that empty string is still parsed and set on
		// the image view below.
		String url = "";
		
        if(_user.getAvatar() != null){
            
            if (_user.getAvatar().contains("http")) {
                url = _user.getAvatar();
            } else {
                // A relative avatar key gets the server base URL in front and goes to
                // QiniuApi.getImagePressUrl with a 50 dp square size turned into pixels.
                url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + _user.getAvatar(), ScreenUtil.dpToPx(50.0F), ScreenUtil.dpToPx(50.0F));
            }
        }
		
		// The circle rounding is set again on each bind through the hierarchy's own
		// RoundingParams.
		GenericDraweeHierarchy gHierarchy = holder.lfiRLIVIcon.getHierarchy();
        RoundingParams roundingParams = gHierarchy.getRoundingParams();
        roundingParams.setRoundAsCircle(true);
        gHierarchy.setRoundingParams(roundingParams);
        holder.lfiRLIVIcon.setImageURI(Uri.parse(url));
		
		return convertView;
	}

	@Override
	public int getCount()
	{
		return _listUser.size ();
	}

	@Override
	public Object getItem(int index)
	{
		return _listUser.get (index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}
	
	public class ViewHolder
	{
		private SimpleDraweeView lfiRLIVIcon;
		private TextView  lfiLLTVComicNum;
		private TextView  lfiLLTVNickname;
		private View      vld_ll_vCommonDivider;
	}
}
