/*
 * Fills a fixed list of profile rows for a given user. Each row's label is a string resource id
 * from the array, and the row's value is picked by its position. getView reuses recycled rows
 * through ViewHolder, and then setItem fills in the value side.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.model.user;

public class AnotherInfoAdapter extends BaseAdapter {

	/**
	 * String resource ids for the row labels; the array length is the row count.
	 */
	private int[] _arrayListItemName;
	private Context _context;
	private user user;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param arrayListItemName
	 *            左边item名称
	 */
	public AnotherInfoAdapter(Context context, int[] arrayListItemName, user user) {
		this._context = context;
		this._arrayListItemName = arrayListItemName;
		this.user = user;
	}

	@Override
	public int getCount() {
		return _arrayListItemName.length;
	}

	@Override
	public Object getItem(int position) {
		return _arrayListItemName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_another_info_item, null);
			holder = new ViewHolder();
			// The views are cached in the holder, so recycled rows skip findViewById.
			holder.laiiRLTVName = (TextView) convertView.findViewById(R.id.lmiRLTVName);
			holder.laiiRLIVImage = (TextView) convertView.findViewById(R.id.lmiRLIVImage);
			holder.laiiRLTVInfo = (TextView) convertView.findViewById(R.id.lmiRLTVInfo);
			holder.lmiRLIVSelect = (ImageView) convertView.findViewById(R.id.lmiRLIVSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// RLTVName信息填送
		holder.laiiRLTVName.setText(_arrayListItemName[position]);
		// 根据position位置设置ITEM
		setItem(holder, position);

		return convertView;
	}

	public class ViewHolder {
		private TextView laiiRLTVName, laiiRLIVImage, laiiRLTVInfo;
		private ImageView lmiRLIVSelect;
	}

	/**
	 * The position decides the content: 0 gems and coins, 1 intro, 2 QR icon, 3 user id, 4 sex, 5
	 * location; other positions keep only the label. Every case except 0 calls goneView first,
	 * because a recycled row may still show the gems view or a drawable.
	 */
	public void setItem(ViewHolder holder, int position) {
		// 判断position，填充数据

		switch (position) {
		case 0:
			holder.laiiRLIVImage.setVisibility(View.VISIBLE);
			holder.laiiRLTVInfo.setCompoundDrawables(null, null, null, null);
			holder.laiiRLIVImage.setText(user.getGems() + "");
			holder.laiiRLTVInfo.setText(user.getCoins() + "");
			break;
		// 唯一标识
		case 3:
			goneView(holder);
			holder.laiiRLTVInfo.setText(user.getUser_id());
			break;

		// 性别
		case 4:
			goneView(holder);

			// Sex "0" shows the woman string; any other value, including null, shows man.
			holder.laiiRLTVInfo.setText("0".equals(user.getSex()) ? _context.getResources().getString(R.string.woman) : _context.getResources().getString(R.string.man));

			break;
		// 地区
		case 5:
			goneView(holder);

			holder.laiiRLTVInfo.setText(user.getLocation());
			break;
		// 个人签名
		case 1:
			goneView(holder);

			holder.laiiRLTVInfo.setText(user.getIntro());

			break;

		// 二维码
		case 2:
			goneView(holder);
			Drawable qrcodeDrawble = _context.getResources().getDrawable(R.drawable.ewm_black);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// minimum size first.
			qrcodeDrawble.setBounds(0, 0, qrcodeDrawble.getMinimumWidth(), qrcodeDrawble.getMinimumHeight());
			holder.laiiRLTVInfo.setCompoundDrawables(qrcodeDrawble, null, null, null);
			holder.laiiRLTVInfo.setText("");

			break;

		default:
			break;
		}
	}

	public void goneView(ViewHolder holder) {
		holder.laiiRLIVImage.setVisibility(View.GONE);
		holder.laiiRLTVInfo.setCompoundDrawables(null, null, null, null);
	}
}
