/*
 * Drives a notification settings list in which row 0 toggles comment notifications and row 1
 * toggles notification sound, each row a title plus a checkbox image bound to a boolean in
 * SettingsManagement.user(). getView binds a row, tags the image with its position and sets a
 * listener that picks the toggle by that tag. Both toggles flip the stored boolean, swap the
 * drawable and pass a UserProfile carrying just that field, as "1" or "0", to UpdateData with this
 * adapter as callback.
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
import com.evneren.gugu.data.center.SettingConstant;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

public class SetNotifyAdapter extends BaseAdapter implements UserUpdateDataApi.iUserUpdateDataCallback
{
	private Context _context = null;

	// 数据
	private String[] _arrayData = null;

	/**
	 * Built once from the constructor's context and shared by both toggles.
	 */
	private UserUpdateDataApi _userUpdateDataApi;

	public SetNotifyAdapter(Context context, String[] arrayData)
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
		ViewHolder holder = null;

		// Inflates and caches the holder only when no recycled view is supplied; otherwise the
		// holder saved in the tag is reused.
		if (convertView == null)
		{
			// 初始化LayoutInflater
			convertView = LayoutInflater.from(_context).inflate(R.layout.listview_setnotify_item, null);

			// 获取列表 控件
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// 初始化数据
		holder.lniLLTVTitle.setText(_arrayData[position]);
		
		// The comment key comes from SettingConstant while the sound key is a literal; the
		// getBoolean calls here and the put calls in the toggles must use the same key strings, or
		// the icon and the stored value drift apart.
		switch(position)
		{
		    case 0:
		    	holder.lniLLIVSelect.setImageResource(SettingsManagement.user().getBoolean(SettingConstant.KEY_SET_COMMENT_NOTIFY) ? R.drawable.checkbox2 : R.drawable.checkbox1);
                break;
		    case 1:
		    	holder.lniLLIVSelect.setImageResource(SettingsManagement.user().getBoolean("keySetNotifySoundEnabled") ? R.drawable.checkbox2 : R.drawable.checkbox1);
                break;
		}
		// The position is saved on the image itself, so the listener reads the row the view
		// currently shows even after recycling.
		holder.lniLLIVSelect.setTag(position);
		
		final ViewHolder viewHolder=holder;
		
		holder.lniLLIVSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Tags other than 0 or 1 fall through the switch and the click is ignored.
				int state = (Integer)viewHolder.lniLLIVSelect.getTag();

				switch (state)
				{
					case 0:
						setCommentNotify(viewHolder);
						break;
					case 1:
						setNotifySoundEnabled(viewHolder);
						break;
				}
			}
		});

		return convertView;
	}

	/**
	 * Inverts the stored flag; e.g. if it reads true it is set to false, checkbox1 is shown and
	 * commentNotify is sent as "0".
	 */
	public void setCommentNotify(ViewHolder holder)
	{
		// Only commentNotify is set on this profile, so the update names just that setting.
		UserProfile profile = new UserProfile();
		
		if (!SettingsManagement.user().getBoolean(SettingConstant.KEY_SET_COMMENT_NOTIFY))
		{
			holder.lniLLIVSelect.setSelected(true);
			SettingsManagement.user().put(SettingConstant.KEY_SET_COMMENT_NOTIFY, true);

			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);
			
			profile.commentNotify = "1";
		}
		else
		{
			holder.lniLLIVSelect.setSelected(false);
			SettingsManagement.user().put(SettingConstant.KEY_SET_COMMENT_NOTIFY, false);

			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);
			
			profile.commentNotify = "0";
		}
		
		// Local state is already changed before the request is made.
		_userUpdateDataApi.UpdateData(profile, this);
	}

	/**
	 * Same flow as setCommentNotify but on the sound key and the notifySoundEnabled field; e.g.
	 * false becomes true, checkbox2 and "1".
	 */
	public void setNotifySoundEnabled(ViewHolder holder)
	{
		UserProfile profile = new UserProfile();
		
		if (!SettingsManagement.user().getBoolean("keySetNotifySoundEnabled"))
		{
			holder.lniLLIVSelect.setSelected(true);
			SettingsManagement.user().put("keySetNotifySoundEnabled", true);

			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);
			
			profile.notifySoundEnabled = "1";
		}
		else
		{
			holder.lniLLIVSelect.setSelected(false);
			SettingsManagement.user().put("keySetNotifySoundEnabled", false);

			holder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);
			
			profile.notifySoundEnabled = "0";
		}
		
		_userUpdateDataApi.UpdateData(profile, this);
	}
	
	/**
	 * 初始化控件，减少 findViewById 的次数。
	 */
	private void initView(View convertView, ViewHolder holder)
	{
		holder.lniLLTVTitle = (TextView) convertView.findViewById(R.id.lniLLTVTitle);// 内容
		holder.lniLLIVSelect = (ImageView) convertView.findViewById(R.id.lniLLIVSelect); // 图片显示
	}

	public class ViewHolder
	{
		private TextView lniLLTVTitle; // 内容；

		private ImageView lniLLIVSelect; // 图片显示
	}

	/**
	 * The callback bodies are empty, so no result from UpdateData changes the stored flags or
	 * icons set by the toggles.
	 */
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
