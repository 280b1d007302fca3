/*
 * Binds a user's comics to list rows: title, creation text, a cover image, a marker for comics
 * tied to a group, and an optional divider. Tapping a row opens the group screen when the comic
 * has a group id, and otherwise the comic's web page. Rows are recycled through ViewHolder, and
 * every bind rewrites the fields that vary, including the click listener.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.GroupActivity;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;

import java.util.List;

/**
 * 用户作品Adapter
 *
 */
public class AnotherProductionAdapter extends BaseAdapter {

	private List<comics> _listComics;
	private BitmapUtils _bitmapUtils;
	private Context _context;
	/**
	 * The row index that shows a divider; 0 means no row shows one.
	 */
	private int _dividerPosition;

	public class ViewHolder {
		private TextView lapiLLTVTitle, lapiLLTVCreated, gugu_lapi_rl_tvCollect;
		private SimpleDraweeView lapiRLIVIcon;
		private View vld_ll_vCommonDivider;
		private RelativeLayout another;
	}

	/**
	 * 构造方法
	 * @param context
	 * @param listComics
	 */
	public AnotherProductionAdapter(Context context, List<comics> listComics, int dividerPosition) {

		_context = context;
		_listComics = listComics;
		_bitmapUtils = new BitmapUtils(context);
		_dividerPosition = dividerPosition;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// 若没有缓存的convertView则inflate
		if (convertView == null) {
			// 使用converView缓存机制
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_another_production_item, null);

			// 创建一个ViewHolder
			holder = new ViewHolder();

			// 缓存元素对象
			holder.lapiLLTVCreated = (TextView) convertView.findViewById(R.id.lapiLLTVCreated);
			holder.lapiLLTVTitle = (TextView) convertView.findViewById(R.id.lapiLLTVTitle);
			holder.lapiRLIVIcon = (SimpleDraweeView) convertView.findViewById(R.id.lapiRLIVIcon);
			holder.another = (RelativeLayout) convertView.findViewById(R.id.another);
			holder.vld_ll_vCommonDivider = convertView.findViewById(R.id.vld_ll_vCommonDivider);
			holder.gugu_lapi_rl_tvCollect = (TextView) convertView.findViewById(R.id.gugu_lapi_rl_tvCollect);

			// 缓存
			convertView.setTag(holder);

		} else {
			// 若缓存convertView不为空，则取出ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置item资源
		final comics comic = _listComics.get(position);
		holder.lapiLLTVTitle.setText(comic.getTitle());
		holder.lapiLLTVCreated.setText(comic.getCreated());
		String imageUrl = "";
		// A title_image containing "http" is used as it is. Otherwise it is treated as a path on
		// the Qiniu server and requested in a compressed size of 132×82 dp converted to pixels.
		if (comic.getTitle_image().contains("http"))
			imageUrl = comic.getTitle_image();
		else // 使用七牛压缩
		{
			imageUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + comic.getTitle_image(), ScreenUtil.dpToPx(132), ScreenUtil.dpToPx(82));
		}

		Uri uri = Uri.parse(imageUrl);
		holder.lapiRLIVIcon.setImageURI(uri);

		// The marker shows for any nonzero group id and is hidden otherwise, so recycled rows
		// don't keep it.
		if(comic.getGroup_id()!=0) {
			holder.gugu_lapi_rl_tvCollect.setVisibility(View.VISIBLE);
		} else {
			holder.gugu_lapi_rl_tvCollect.setVisibility(View.GONE);
		}

		// 第一个不要分割线
		if (position == 0) {
			holder.vld_ll_vCommonDivider.setVisibility(View.GONE);
		}
		// This line sets the divider for every row and overrides the hide above. For example, with
		// _dividerPosition 3 only row 3 shows it, and with 0 no row does.
		holder.vld_ll_vCommonDivider.setVisibility(position == _dividerPosition && _dividerPosition != 0 ? View.VISIBLE : View.GONE);

		// 点击跳转
		holder.another.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listComics.get(position).getGroup_id()!=0) {
					CreateUtils.trace(this, "groupId=="+comic.getGroup_id());
					CreateUtils.trace(this, "_listComics.get(position).getAuthor_id()=="+_listComics.get(position).getAuthor_id());
					CreateUtils.trace(this,"equals=="+ Settings.getUserId().equals(""+_listComics.get(position).getAuthor_id()));
					// The last argument tells whether the signed-in user wrote the comic,
					// comparing the stored user id with the author id as strings.
					GroupActivity.open(_context,""+_listComics.get(position).getAuthor_id(),comic.getTitle(),comic.getGroup_id(),Settings.getUserId().equals(""+_listComics.get(position).getAuthor_id()));
					return;
				}
				// Comics without a group open in the web page screen.
				H5Activity.open(_context, comic);
			}
		});

		return convertView;
	}

}
