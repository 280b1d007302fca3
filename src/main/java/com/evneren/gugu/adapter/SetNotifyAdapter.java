/*
 * Backs a two-row settings list in which tapping a row's checkbox image flips a locally stored
 * notification flag and sends the new value to the server. getView sets each title from the string
 * array and draws checkbox2 when the row's stored flag equals Constants.TRUE, otherwise checkbox1.
 * A click on the image looks up the row position from the image's tag and calls setCommentNotify
 * for row 0 or setNotifySoundEnabled for row 1. Rows past index 1 get a title, but their image is
 * neither drawn nor toggled.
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
 * 设置通知开关
 */
public class SetNotifyAdapter extends BaseAdapter implements
		UserUpdateDataApi.iUserUpdateDataCallback {
	private Context _context;
	private String[] _arrayData;
	/**
	 * Created once per adapter with the same context; both toggles send their update through it,
	 * with this adapter as the callback.
	 */
	private UserUpdateDataApi _userUpdateDataApi;

	public SetNotifyAdapter(Context context, String[] arrayData) {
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
		// A new row is inflated with a null parent and its holder is stored in the view tag.
		// Recycled rows get their holder back from that tag.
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
		// Row 0 mirrors KEY_SET_COMMENT_NOTIFY and row 1 mirrors KEY_SET_NOTIFY_SOUND_ENABLED.
		// Only a stored value equal to TRUE shows checkbox2, so a missing or other value draws the
		// unchecked checkbox1.
		switch (position) {
		case 0:
			holder.lniLLIVSelect
					.setImageResource(Settings
							.getVal(Constants.KEY_SET_COMMENT_NOTIFY).equals(
									Constants.TRUE) ? R.drawable.checkbox2
							: R.drawable.checkbox1);
			break;
		case 1:
			holder.lniLLIVSelect.setImageResource(Settings.getVal(
					Constants.KEY_SET_NOTIFY_SOUND_ENABLED).equals(
					Constants.TRUE) ? R.drawable.checkbox2
					: R.drawable.checkbox1);
			break;
		}

		// the tag carries the row position for the click handler
		holder.lniLLIVSelect.setTag(position);
		// A fresh listener is attached on every bind, replacing the one left by the row's previous
		// position.
		holder.lniLLIVSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch ((Integer) holder.lniLLIVSelect.getTag()) {
				case 0:
					setCommentNotify(holder);
					break;
				case 1:
					setNotifySoundEnabled(holder);
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Flips the comment-notify flag. A stored FALSE becomes TRUE, checkbox2 and "1". Any other
	 * stored value, TRUE included, becomes FALSE, checkbox1 and "0". Settings and the icon change
	 * before the request is sent, so they already show the new state whatever the server answers.
	 * Only the switch-on is sent to analytics.
	 */
	public void setCommentNotify(ViewHolder holder) {
		// Only the one field set below is filled in before this object is passed to UpdateData.
		user userInfo = new user();
		if (Settings.getVal(Constants.KEY_SET_COMMENT_NOTIFY).equals(
				Constants.FALSE)) {
			holder.lniLLIVSelect.setSelected(true);
			Settings.setVal(Constants.KEY_SET_COMMENT_NOTIFY, Constants.TRUE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);

			userInfo.setComment_notify("1");

			UMAnalyticsManager.getInstance().trackEvent(
					UMActionId.UM_A168);// 统计：评论通知开
		} else {
			holder.lniLLIVSelect.setSelected(false);
			Settings.setVal(Constants.KEY_SET_COMMENT_NOTIFY, Constants.FALSE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);

			userInfo.setComment_notify("0");
		}

		_userUpdateDataApi.UpdateData(userInfo, this);
	}

	/**
	 * Same flow as setCommentNotify, applied to KEY_SET_NOTIFY_SOUND_ENABLED and sent as
	 * notify_sound_enabled "1" or "0". Again only turning it on is tracked.
	 */
	public void setNotifySoundEnabled(ViewHolder holder) {
		user userInfo = new user();
		if (Settings.getVal(Constants.KEY_SET_NOTIFY_SOUND_ENABLED).equals(
				Constants.FALSE)) {
			holder.lniLLIVSelect.setSelected(true);
			Settings.setVal(Constants.KEY_SET_NOTIFY_SOUND_ENABLED,
					Constants.TRUE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);

			userInfo.setNotify_sound_enabled("1");

			UMAnalyticsManager.getInstance().trackEvent(
					UMActionId.UM_A169);// 统计：通知声音开
		} else {
			holder.lniLLIVSelect.setSelected(false);
			Settings.setVal(Constants.KEY_SET_NOTIFY_SOUND_ENABLED,
					Constants.FALSE);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);

			userInfo.setNotify_sound_enabled("0");
		}

		_userUpdateDataApi.UpdateData(userInfo, this);
	}

	/**
	 * All four update callbacks have empty bodies, so start, success and failure replies leave the
	 * stored flags and icons as the toggle set them.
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

	/**
	 * Looks up the title and checkbox views once per inflated row, so later binds skip
	 * findViewById.
	 */
	private void initView(View view, ViewHolder holder) {
		holder.lniLLTVTitle = (TextView) view.findViewById(R.id.lniLLTVTitle);
		holder.lniLLIVSelect = (ImageView) view.findViewById(R.id.lniLLIVSelect);
	}

	public class ViewHolder {
		private TextView lniLLTVTitle;
		private ImageView lniLLIVSelect;
	}
}
