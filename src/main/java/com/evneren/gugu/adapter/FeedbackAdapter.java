/*
 * Binds a list of feedback messages to rows in two layouts. Messages of type "new_feedback" or
 * "user_reply" use the user layout with the current user's round avatar, and any other type uses
 * the reply layout. set_listData swaps in a new list and redraws. getView then picks the row type,
 * reuses or inflates the matching view with its ViewHolder tag, and fills in the text. Each row
 * compares its created_at with the row above it to decide whether to show a formatted date, and
 * stores that decision on the data item.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.feedback.JMFeedBackData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈列表适配器
 * 
 */
public class FeedbackAdapter extends BaseAdapter
{
	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000). A row shows its date only when it is
	 * more than this long after the row before it in the list.
	 */
	private static final int    TIME_SPAN = 1000 * 60 * 5;
	private Context _context;
	private List<JMFeedBackData> _listData;
	private String _url;
	/**
	 * TYPE_USER and TYPE_CHUMAN must stay in the range 0 to getViewTypeCount()-1, because the list
	 * uses them as indexes for recycling views.
	 */
	private final static int TYPE_USER = 0;
	private final static int TYPE_CHUMAN = 1;
	/**
	 * created_at of the row before the one being bound, or 0 for the first row, so whether a date
	 * shows depends only on list order.
	 */
	private long time;
	
	public FeedbackAdapter (Context context)
	{
		this._context = context;
	}
	
	/**
	 * Keeps the passed list itself, not a copy, so later changes to it only appear after another
	 * notifyDataSetChanged.
	 */
	public void set_listData (List<JMFeedBackData> listData)
	{
		_listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return _listData == null ? 0 : _listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _listData == null ? null : _listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
        // getCount is 0 without data, so this branch only covers calls made before set_listData.
        if(_listData == null){
            return TYPE_USER;
        }

		String type =  _listData.get(position).getType();
		
		// Putting the constant first keeps a null type from throwing; a null type falls through to
		// TYPE_CHUMAN.
		return "new_feedback".equals(type) || "user_reply".equals(type) ? TYPE_USER : TYPE_CHUMAN;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns, so a recycled view is
		// only handed back to rows of its own layout.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View  v = null;
		if(getItemViewType(position) == TYPE_USER){
			// The list sorts recycled views by view type, so any convertView here already has this
			// row's layout and the helper can reuse it as it is.
			v = userItemView(convertView);
		}
		else{
			v = otherItemView(convertView);
		}
		
		final ViewHolder viewHolder = (ViewHolder) v.getTag();
		JMFeedBackData fData = _listData.get(position);
		viewHolder.lfiLLTVFeedBackContent.setText(fData.getContent());
		String date = fData.getCreated_at();
		// created_at must be a decimal millisecond string; Long.valueOf throws
		// NumberFormatException on anything else, null included.
		long creatTime = Long.valueOf(date);
		time = position > 0 ? Long.valueOf(_listData.get(position - 1).getCreated_at()) : 0;
		// Example: previous row at 1000000 and this row at 1400000 gives a gap of 400000, above
		// 300000, so the date shows; at 1200000 the gap of 200000 hides it. The first row compares
		// against 0, so it shows a date whenever created_at is above 300000.
		if (creatTime - time > TIME_SPAN) 
		{
			fData.setIsShowDate(true);
		} 
		else 
		{
			fData.setIsShowDate(false);
		}

		if(fData.isShowDate()){
			viewHolder.lfiLLTVFeedBackDate.setVisibility(View.VISIBLE);
			// The pattern formats in the device's default time zone, with two spaces between the
			// day and the time.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
			date = sdf.format(new Date(creatTime));
			CreateUtils.trace(this, "date = " + date);
			viewHolder.lfiLLTVFeedBackDate.setText(date);
		}
		else{
			viewHolder.lfiLLTVFeedBackDate.setVisibility(View.GONE);
		}

		//加载头像
        switch (getItemViewType(position))
        {
        case TYPE_USER:
        {
            SimpleDraweeView sIcon = (SimpleDraweeView)viewHolder.icon;
            GenericDraweeHierarchy gHierarchy = sIcon.getHierarchy();
            RoundingParams roundingParams = gHierarchy.getRoundingParams();
            roundingParams.setRoundAsCircle(true);
            // The RoundingParams object taken from the hierarchy is changed and then set back, so
            // the circle setting is applied on every bind.
            sIcon.getHierarchy().setRoundingParams(roundingParams);
            user localUser = Settings.getUserProfile();
            CreateUtils.trace(this, "user = " + localUser.toString());
            String url = localUser.getAvatar();
            // A path without "http" is treated as a relative key and gets the Qiniu server base
            // URL in front; full URLs pass unchanged. getAvatar must not return null here, since
            // contains is called on it.
            if(!url.contains("http")){
                url = String.format("%s%s", API.getQiniuServerURL(),url);
            }
            Uri uri = Uri.parse(url);
            sIcon.setImageURI(uri);
        }
            break;

        case TYPE_CHUMAN:
            // Reply rows keep whatever image their layout defines; no avatar is loaded for them.
            break;
        }
		return v;
	}
	/*客服返回回复*/
	private View otherItemView(View convertView) {
		if(convertView==null){
        	 convertView = LayoutInflater.from(_context).inflate(R.layout.listview_feedback_item_2,  null);
             ViewHolder viewHolder = new ViewHolder();
             viewHolder.lfiLLTVFeedBackContent = (TextView)convertView.findViewById(R.id.lfiLLTVFeedBackContent);
             viewHolder.lfiLLTVFeedBackDate = (TextView)convertView.findViewById(R.id.lfiLLTVFeedBackDate);
             viewHolder.icon = (ImageView)convertView.findViewById(R.id.lfiLLIVIcon);
             
             convertView.setTag (viewHolder);
         }
		return convertView;
	}
	
	
	/*用户发出的评价*/
	private View userItemView(View convertView) {
		if(convertView==null){
        	 convertView = LayoutInflater.from(_context).inflate(R.layout.listview_feedback_item_1,  null);
             ViewHolder viewHolder = new ViewHolder();
             viewHolder.lfiLLTVFeedBackContent = (TextView)convertView.findViewById(R.id.lfiLLTVFeedBackContent);
             viewHolder.lfiLLTVFeedBackDate = (TextView)convertView.findViewById(R.id.lfiLLTVFeedBackDate);
             viewHolder.icon = (ImageView)convertView.findViewById(R.id.lfiLLIVIcon);
             
             convertView.setTag (viewHolder);
         }
		return convertView;
	}

	public class ViewHolder
    {
        private TextView     lfiLLTVFeedBackContent;
        private TextView     lfiLLTVFeedBackDate;
        private ImageView    icon;
    }
}
