/*
 * Drives a settings list whose first two rows are on/off switches, each shown as a title plus a
 * checkbox image that mirrors a boolean in SettingsManagement.user(). getView binds a row, stores
 * its position as the image's tag and attaches a click listener that sends row 0 to setBarrage and
 * row 1 to setSfx. Each toggle flips the stored boolean and swaps the drawable. Only setSfx also
 * passes a one-field UserProfile to UpdateData, with this adapter as the callback receiver.
 */
package com.evneren.gugu.modules.setting.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserUpdateDataApi;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

public class SetGeneralAdapter extends BaseAdapter implements UserUpdateDataApi.iUserUpdateDataCallback
{
	private Context _context = null;

	// 数据
	private String[] _arrayData = null;

	private UserUpdateDataApi _userUpdateDataApi;

	public SetGeneralAdapter(Context context, String[] arrayData)
	{
		_context = context;
		_arrayData = arrayData;
		_userUpdateDataApi = new UserUpdateDataApi(context);
	}

	@Override
	public int getCount()
	{
		return _arrayData.length;
	}

	@Override
	public Object getItem(int position)
	{
		return _arrayData[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SetGeneralAdapter.ViewHolder holder = null;

		// A null convertView means no recycled row, so a layout is inflated and its holder kept in
		// the view's tag; later binds reuse that holder instead of calling findViewById again.
		if (convertView == null)
		{
			// 初始化LayoutInflater
			convertView = LayoutInflater.from(_context).inflate(R.layout.listview_setgeneral_item, null);

			// 获取列表 控件
			holder = new SetGeneralAdapter.ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SetGeneralAdapter.ViewHolder) convertView.getTag();
		}

		// 初始化数据
		holder.lniLLTVTitle.setText(_arrayData[position]);

		// Only positions 0 and 1 map to stored keys, with checkbox2 meaning true and checkbox1
		// false; any later row keeps whatever image the inflated or recycled view already shows.
		switch (position)
		{
			case 0:
				holder.lniLLIVSelect.setImageResource(SettingsManagement.user().getBoolean("keySetBarrage") ? R.drawable.checkbox2 : R.drawable.checkbox1);
				break;
			case 1:
				holder.lniLLIVSelect.setImageResource(SettingsManagement.user().getBoolean("keySetSfx") ? R.drawable.checkbox2 : R.drawable.checkbox1);
				break;
		}
		// The tag is rewritten on every bind, so a recycled view that moves to another row
		// dispatches by its current position, not the one it first had.
		holder.lniLLIVSelect.setTag(position);

		final ViewHolder viewHolder = holder;

		holder.lniLLIVSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A tag of 2 or more matches no case, so clicking such a row does nothing.
				int state = (Integer) viewHolder.lniLLIVSelect.getTag();

				switch (state)
				{
					case 0:
						setBarrage(viewHolder);
						break;
					case 1:
						setSfx(viewHolder);
						break;
				}
			}
		});

		return convertView;
	}

	/**
	 * Reads the stored value and writes its negation, updating both the selected state and the
	 * drawable; e.g. false becomes true and checkbox2 is shown.
	 */
	public void setBarrage(ViewHolder holder)
	{
		// 弹幕开关只保存在本地
		if (!SettingsManagement.user().getBoolean("keySetBarrage"))
		{
			holder.lniLLIVSelect.setSelected(true);
			SettingsManagement.user().put("keySetBarrage", true);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);
		}
		else
		{
			holder.lniLLIVSelect.setSelected(false);
			SettingsManagement.user().put("keySetBarrage", false);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);
		}
	}

	public void setSfx(ViewHolder holder)
	{
		// Only sfx is assigned below; other fields stay as the UserProfile constructor leaves
		// them.
		UserProfile profile = new UserProfile();

		if (!SettingsManagement.user().getBoolean("keySetSfx"))
		{
			holder.lniLLIVSelect.setSelected(true);
			SettingsManagement.user().put("keySetSfx", true);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);

			profile.sfx = "1";
		}
		else
		{
			holder.lniLLIVSelect.setSelected(false);
			SettingsManagement.user().put("keySetSfx", false);
			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);

			profile.sfx = "0";
		}

		// The stored value and icon are switched before this call, and the callbacks below have
		// empty bodies, so the update's outcome does not change them.
		_userUpdateDataApi.UpdateData(profile, this);
	}

	/**
	 * 初始化控件，减少 findViewById 的次数。
	 */
	private void initView(View convertView, ViewHolder holder)
	{
		holder.lsiRLTVCountry = (TextView) convertView.findViewById(R.id.lsiRLTVCountry); // 国家标签
		holder.lniLLTVTitle = (TextView) convertView.findViewById(R.id.lniLLTVTitle);// 内容
		holder.lniLLIVSelect = (ImageView) convertView.findViewById(R.id.lniLLIVSelect); // 图片显示
	}

	private class ViewHolder
	{
		private TextView lsiRLTVCountry; // 国家标签

		private TextView lniLLTVTitle; // 内容；

		private ImageView lniLLIVSelect; // 图片显示
	}

	@Override
	public void onUpdateDataIStart()
	{

	}

	@Override
	public void onUpdateDataUserData(UserProfile userProfile)
	{

	}

	@Override
	public void onUpdateDataFailure(String failureMessage)
	{

	}

	@Override
	public void onUpdateDataAlerts(Alerts alerts)
	{

	}
}
