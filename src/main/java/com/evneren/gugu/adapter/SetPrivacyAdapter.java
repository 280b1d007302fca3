/*
 * Backs a two-row privacy settings list, built on the same item layout as the notify list. Each
 * row's checkbox image toggles a locally stored flag and pushes it to the server. getView shows
 * checkbox2 when KEY_SET_ALLOW_FAVORITE (row 0) or KEY_SET_HIDE_ALL_COMICS (row 1) equals TRUE. A
 * tap on the image uses the position kept in its tag to call setAllowFavorite or setHideAllComics.
 * Each toggle writes Settings, redraws the icon, then sends a user object with only that field set
 * through UserUpdateDataApi, whose callbacks here have empty bodies.
 */
package com.evneren.gugu.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.users.UserUpdateDataApi;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

/**
 * 设置隐私开关
 */
public class SetPrivacyAdapter extends BaseAdapter implements
		UserUpdateDataApi.iUserUpdateDataCallback {
	private Context _context;
	private String[] _arrayData;
	private UserUpdateDataApi _userUpdateDataApi;

	public SetPrivacyAdapter(Context context, String[] arrayData) {
		_context = context;
		_arrayData = arrayData;
		_userUpdateDataApi = new UserUpdateDataApi(context);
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

	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows are inflated without a parent and keep their holder in the view tag. Recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_setnotify_item, null);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.lniLLTVTitle.setText(_arrayData[position]);
		// A row is drawn checked only for a stored TRUE. Rows past index 1 keep whatever image
		// their layout or recycled view had.
		switch (position) {
		case 0:
			holder.lniLLIVSelect
					.setImageResource(Settings
							.getVal(Constants.KEY_SET_ALLOW_FAVORITE).equals(
									Constants.TRUE) ? R.drawable.checkbox2
							: R.drawable.checkbox1);
			break;
		case 1:
			holder.lniLLIVSelect.setImageResource(Settings.getVal(
					Constants.KEY_SET_HIDE_ALL_COMICS).equals(Constants.TRUE) ? R.drawable.checkbox2
					: R.drawable.checkbox1);
			break;
		}

		// the tag carries the row position for the click handler
		holder.lniLLIVSelect.setTag(position);
		// Rebound on every getView, so the listener always reads the position set just above.
		holder.lniLLIVSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch ((Integer) holder.lniLLIVSelect.getTag()) {
				case 0:
					setAllowFavorite(holder);
					break;
				case 1:
					setHideAllComics(holder);
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * A stored FALSE turns the favorite permission on ("1", checkbox2). Any other value turns it
	 * off ("0", checkbox1). Unlike the other toggles, both directions are tracked: UM_A170 for on,
	 * UM_A171 for off.
	 */
	public void setAllowFavorite(ViewHolder holder) {
		user userInfo = new user();
		if (Settings.getVal(Constants.KEY_SET_ALLOW_FAVORITE).equals(
				Constants.FALSE)) {
			holder.lniLLIVSelect.setSelected(true);
			Settings.setVal(Constants.KEY_SET_ALLOW_FAVORITE,
					Constants.TRUE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);

			userInfo.setAllow_favorite("1");

			UMAnalyticsManager.getInstance().trackEvent(
					UMActionId.UM_A170);// 统计：允许收藏开
		} else {
			holder.lniLLIVSelect.setSelected(false);
			Settings.setVal(Constants.KEY_SET_ALLOW_FAVORITE,
					Constants.FALSE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);

			userInfo.setAllow_favorite("0");
			
			UMAnalyticsManager.getInstance().trackEvent(
					UMActionId.UM_A171);// 统计：允许收藏关
		}

		// Runs after Settings and the icon are already updated. The reply does not revert them.
		_userUpdateDataApi.UpdateData(userInfo, this);
	}

	/**
	 * Toggles hiding all comics the same way, sending hide_all_comics as "1" or "0". No analytics
	 * event is sent for either direction.
	 */
	public void setHideAllComics(ViewHolder holder) {
		user userInfo = new user();
		if (Settings.getVal(Constants.KEY_SET_HIDE_ALL_COMICS).equals(
				Constants.FALSE)) {
			holder.lniLLIVSelect.setSelected(true);
			Settings.setVal(Constants.KEY_SET_HIDE_ALL_COMICS,
					Constants.TRUE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);

			userInfo.setHide_all_comics("1");
		} else {
			holder.lniLLIVSelect.setSelected(false);
			Settings.setVal(Constants.KEY_SET_HIDE_ALL_COMICS,
					Constants.FALSE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);

			userInfo.setHide_all_comics("0");
		}

		_userUpdateDataApi.UpdateData(userInfo, this);
	}

	/**
	 * Update callbacks are implemented only to satisfy the interface. Each body is empty.
	 */
	@Override
	public void onUpdateDataAlerts(Alerts alerts) {
	}

	@Override
	public void onUpdateDataUserData(user userInfo) {
	}

	@Override
	public void onUpdateDataFailure(String msg) {
	}

	@Override
	public void onUpdateDataIStart() {
	}

	private void initView(View view, ViewHolder holder) {
		holder.lniLLTVTitle = (TextView) view.findViewById(R.id.lniLLTVTitle);
		holder.lniLLIVSelect = (ImageView) view.findViewById(R.id.lniLLIVSelect);
	}

	public class ViewHolder {
		private TextView lniLLTVTitle;
		private ImageView lniLLIVSelect;
	}
}
