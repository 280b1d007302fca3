/*
 * Shows the general settings list from a string array. Row 0 shows the stored country with an
 * arrow, rows 1 and 2 are checkboxes for the barrage and sound-effect settings, and rows 3 and 4
 * show arrows. Taps on the row icon are routed by the position stored in its tag, and only rows 1
 * and 2 act on them, flipping the value in Settings and recording an analytics event. The
 * sound-effect change is also sent to the server through UserUpdateDataApi, with this adapter as
 * the callback.
 */
package com.evneren.gugu.adapter;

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
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.users.UserUpdateDataApi;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

//通用设置的适配器
public class SetGeneralAdapter extends BaseAdapter implements UserUpdateDataApi.iUserUpdateDataCallback {

    private String[] _arrayData;
    private Context _context;
    private UserUpdateDataApi _userUpdateDataApi;

    public SetGeneralAdapter(Context context, String[] arrayData) {
        this._context = context;
        this._arrayData = arrayData;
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

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_setgeneral_item, null);
            vh = new ViewHolder();
            initView(convertView, vh);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Visibility and background are first restored to the layout defaults captured in
        // initView. This way a recycled view from row 0, which shows the country and drops the
        // background, looks right for other rows.
        vh.lniLLTVTitle.setText(_arrayData[position]);
        vh.lsiRLTVCountry.setVisibility(vh.countryVisibility);
        vh.lniLLIVSelect.setBackground(vh.selectBackground);

        switch (position) {
            case 0: {
                vh.lsiRLTVCountry.setText(Settings.getVal(Constants.KEY_SET_COUNTRY));
                vh.lsiRLTVCountry.setVisibility(View.VISIBLE);
                vh.lniLLIVSelect.setImageResource(R.drawable.gugu_item_go);
                vh.lniLLIVSelect.setBackground(null);
            }
            break;
            case 1: {
                // The box is checked only when the stored value is exactly TRUE; any other value,
                // empty included, shows it unchecked.
                vh.lniLLIVSelect.setImageResource(Settings.getVal(Constants.KEY_SET_BARRAGE).equals(Constants.TRUE) ? R.drawable.checkbox2 : R.drawable.checkbox1);
            }
            break;
            case 2: {
                vh.lniLLIVSelect.setImageResource(Settings.getVal(Constants.KEY_SET_SFX).equals(Constants.TRUE) ? R.drawable.checkbox2 : R.drawable.checkbox1);
            }
            break;
            case 3: {
                vh.lniLLIVSelect.setImageResource(R.drawable.gugu_item_go);
                vh.lniLLIVSelect.setBackground(null);
            }
            break;
            case 4: {
                vh.lniLLIVSelect.setImageResource(R.drawable.gugu_item_go);
                vh.lniLLIVSelect.setBackground(null);
            }
            break;
        }
        // The tag is refreshed on every bind so the click handler acts on the row this view now
        // shows, not the one it was inflated for.
        vh.lniLLIVSelect.setTag(position);

        final ViewHolder holder = vh;
        vh.lniLLIVSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the tag at click time rather than captured in getView; rows 0, 3 and 4
                // do nothing here.
                int position = (Integer) (holder.lniLLIVSelect.getTag());
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        setBarrage(holder);
                        break;
                    case 2:
                        setSfx(holder);
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                }
            }
        });

        return convertView;
    }

    //设置弹幕
    public void setBarrage(ViewHolder viewHolder) {
        // Only an exact FALSE counts as off here, so a tap switches any other stored value,
        // including an empty one, to FALSE.
        if (Settings.getVal(Constants.KEY_SET_BARRAGE).equals(Constants.FALSE)) {
            viewHolder.lniLLIVSelect.setSelected(true);
            Settings.setVal(Constants.KEY_SET_BARRAGE, Constants.TRUE);
            viewHolder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A173);
        } else {
            viewHolder.lniLLIVSelect.setSelected(false);
            Settings.setVal(Constants.KEY_SET_BARRAGE, Constants.FALSE);
            viewHolder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A174);
        }
    }

    //设置音效
    public void setSfx(ViewHolder viewHolder) {
        // A new user object carries only the sfx field to the update call, "1" for on and "0" for
        // off, after the local setting has already changed.
        user user = new user();
        if (Settings.getVal(Constants.KEY_SET_SFX).equals(Constants.FALSE)) {
            viewHolder.lniLLIVSelect.setSelected(true);
            Settings.setVal(Constants.KEY_SET_SFX, Constants.TRUE);
            viewHolder.lniLLIVSelect.setImageResource(R.drawable.checkbox2);
            user.setSfx("1");
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A175);
        } else {
            viewHolder.lniLLIVSelect.setSelected(false);
            Settings.setVal(Constants.KEY_SET_SFX, Constants.FALSE);
            viewHolder.lniLLIVSelect.setImageResource(R.drawable.checkbox1);
            user.setSfx("0");
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A176);
        }
        // The callback methods below are empty, so the local setting stays changed whatever the
        // server returns.
        _userUpdateDataApi.UpdateData(user, this);
    }

    private class ViewHolder {
        private TextView lniLLTVTitle;
        private TextView lsiRLTVCountry;
        private ImageView lniLLIVSelect;
        /**
         * Layout defaults read at inflation and reapplied in getView before each position-specific
         * change.
         */
        private int countryVisibility;
        private android.graphics.drawable.Drawable selectBackground;
    }

    private void initView(View v, ViewHolder vh) {
        vh.lsiRLTVCountry = (TextView) v.findViewById(R.id.lsiRLTVCountry);
        vh.lniLLTVTitle = (TextView) v.findViewById(R.id.lniLLTVTitle);
        vh.lniLLIVSelect = (ImageView) v.findViewById(R.id.lniLLIVSelect);
        vh.countryVisibility = vh.lsiRLTVCountry.getVisibility();
        vh.selectBackground = vh.lniLLIVSelect.getBackground();
    }

    @Override
    public void onUpdateDataIStart() {

    }

    @Override
    public void onUpdateDataUserData(com.evneren.gugu.model.user user) {

    }

    @Override
    public void onUpdateDataAlerts(Alerts alerts) {

    }

    @Override
    public void onUpdateDataFailure(String error) {

    }
}
