/*
 * Shows a user's comics as rows with a cover image, title, view and like counts, a shortened
 * publish time and a group index. The caller supplies the list either through the constructor or
 * through setData. getView reads the comics entry at each position, builds a compressed image URL,
 * and attaches a click handler. The click records the comic id under a read key for the group,
 * then opens the comic in H5Activity.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserComicListViewAdapter extends BaseAdapter {
	private Context _context;
	private List _listData;
	private String _groupId;
	/**
	 * sdf parses the full published timestamp and format re-renders it as month-day hour:minute.
	 * Both are reused across every getView call.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	private int mGroupSize;
	private String order = "desc";

	/**
	 * With this constructor the list stays null, so getCount reports 0 until setData is called.
	 */
	public UserComicListViewAdapter(Context context, String groupId) {
		_context = context;
		_groupId = groupId;
	}

	/**
	 * With this constructor _groupId stays null, and the click key then concatenates to
	 * "KEYREADnull".
	 */
	public UserComicListViewAdapter(Context context, List listData) {
		_context = context;
		_listData = listData;
	}

	/**
	 * Only replaces the reference. The caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List listData) {
		_listData = listData;
	}

	public void setGroupSize(int num) {
		this.mGroupSize = num;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public int getCount() {
		return _listData != null ? _listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.view_user_comic_item, null);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Entries are cast to comics. A null entry skips all binding, so the row keeps what its
		// recycled view last showed.
		final comics comic = (comics) _listData.get(position);
		if (comic != null) {

			holder.txtTitle.setText(comic.getTitle());
			String img = comic.getTitle_image();
			// relative paths live on the Qiniu server
			if (!img.contains("http")) {
				img = API.getQiniuServerURL() + img;
			}
			// Relative and absolute addresses alike are passed to getImagePressUrl with a 120 by
			// 80 dp box converted to pixels.
			img = QiniuApi.getImagePressUrl(img, ScreenUtil.dpToPx(120.0F),
					ScreenUtil.dpToPx(80.0F));
			holder.img.setImageURI(Uri.parse(img));
			String text = _context.getString(R.string.clicked) + " "
					+ comic.getViews() + "   "
					+ _context.getString(R.string.likeStr) + " "
					+ comic.getLikes();
			holder.txtDesc.setText(text);

			String time = comic.getPublished();

			// A published value in "yyyy-MM-dd HH:mm:ss" form is shown as "MM-dd HH:mm". If
			// parsing fails, the exception is printed and the raw string is shown unchanged. Null
			// or empty text is set as-is.
			if (time != null && time.length() != 0) {
				Date date = null;
				try {
					date = sdf.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (date != null) {
					time = format.format(date);
				}
			}
			holder.txtDate.setText(time);

			String col = ((comics) _listData.get(position)).getGroup_index();
			holder.txtRight.setText(col);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UMAnalyticsManager.getInstance().trackEvent(
							UMActionId.UM_A283);// 个人中心，漫画列表项
					// Stores the tapped comic's id under "KEYREAD" plus the group id before
					// opening the reader.
					Settings.setVal("KEYREAD" + _groupId,
							""+comic.getComic_id());
					H5Activity.open(_context, comic);

				}
			});
		}
		return convertView;
	}

	private void initView(View view, ViewHolder holder) {
		holder.img = (SimpleDraweeView) view.findViewById(R.id.img);
		holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		holder.txtDesc = (TextView) view.findViewById(R.id.txtDesc);
		holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
		holder.txtRight = (TextView) view.findViewById(R.id.txtRight);
	}

	public class ViewHolder {
		private SimpleDraweeView img;
		private TextView txtTitle;
		private TextView txtDesc;
		private TextView txtDate;
		private TextView txtRight;
	}
}
