/*
 * Shows a fixed list of tasks in which each row's name, coin reward and icon come from three
 * parallel resource arrays indexed by position. A Boolean array of completion flags decides
 * whether each row's finished mark appears. Positions 0 and 8 are drawn as plain rows with their
 * icons hidden. Every other position gets its icon, its coin count and either a white or a
 * layout-default underline. Each freshly inflated row's default background, underline and text
 * colors are saved, so a recycled view last styled as a plain row can be restored. Binding a
 * finished row at positions 2 to 6 also sends an analytics event.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.widget.UnderLinearLayout;

public class MyTasksAdapter extends BaseAdapter {
    /**
     * Row positions that setUMEventKey maps to analytics events; they follow the order of the
     * resource arrays and of the flag array built in the constructor.
     */
    private final int PUBLISH = 2;
    private final int SHARE = 3;
    private final int FOLLOW = 4;
    private final int COMMENT = 5;
    private final int LIKE = 6;
    private final int SHARE_APP = 7;

    private Context _context;
    private String[] _arrayMyTasks,_arrayMyTasksCoins;
    private TypedArray _arrayImageViewMyTasks;
    /**
     * Completion flag per row position; the entries at 0 and 8 are null and never read, because
     * those positions take the plain-row branch of setConvertView.
     */
    private Boolean[] _arrayMyTasksFlag;

    public MyTasksAdapter(Context context) {
        _context = context;
        this._arrayMyTasks = context.getResources().getStringArray(
                R.array.mta_tvmytasks);
        this._arrayMyTasksCoins = context.getResources().getStringArray(
                R.array.mta_tvmytasks_coinsvalue);
        this._arrayImageViewMyTasks = context.getResources()
                .obtainTypedArray(R.array.mta_ivmytasks);

        // Flags are read from Settings only once, here, so a task finished later shows as finished
        // only after set_arrayMyTasksFlag supplies a new array; this array has nine entries and
        // must cover every position getCount reports.
        _arrayMyTasksFlag = new Boolean[]{null, isTasksFinish(Constants.KEY_SIGNINCLICK),
                isTasksFinish(Constants.KEY_PUBLISH),
                isTasksFinish(Constants.KEY_SHARE),
                isTasksFinish(Constants.KEY_FOLLOW),
                isTasksFinish(Constants.KEY_COMMENT),
                isTasksFinish(Constants.KEY_LIKE),
                isTasksFinish(Constants.KEY_SHARE_APP),null};
    }

    public void set_arrayMyTasksFlag(Boolean[] flag) {
        this._arrayMyTasksFlag = flag;
    }

    /**
     * True only when the stored value for the key equals Constants.TRUE as a string.
     */
    public boolean isTasksFinish(String key) {
        return Settings.getVal(key).equals(Constants.TRUE);
    }

    @Override
    public int getCount() {
        return _arrayMyTasks.length;
    }

    @Override
    public Object getItem(int position) {
        return _arrayMyTasks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and has its views and default styles captured once; a recycled row
        // reuses the holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(
                    R.layout.listview_mytasks_item, null);
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setConvertView(position, holder);
        return convertView;
    }

    private void setConvertView(int position, ViewHolder holder) {
        // Both branches reset every styled property, since a recycled view may still carry the
        // styling of any other position.
        switch (position) {
            case 0:
            case 8:
                holder.lmiLLRLContent.setBackgroundColor(_context.getResources()
                        .getColor(R.color.mta_listview_bg));
                holder.lmiRLTVTasksName.setTextColor(_context.getResources()
                        .getColor(R.color.mta_listview_font));
                holder.lmiRLIVTasks.setVisibility(View.INVISIBLE);
                holder.lmiRLIVTasks.setImageDrawable(null);
                holder.lmiRLIVCoins.setVisibility(View.INVISIBLE);
                holder.lmiRLTVTasksCoins.setVisibility(View.INVISIBLE);
                holder.lmiRLIVTasksFinish.setVisibility(View.INVISIBLE);
                holder.lmiRLULL.setBackgroundColor(_context.getResources().getColor(R.color.mta_listview_bg));
                break;
            default:
                // Restores the layout's own background through a fresh Drawable made from the
                // saved constant state, so rows do not share one Drawable instance.
                holder.lmiLLRLContent.setBackgroundDrawable(newOf(holder.defaultContentBg));
                holder.lmiRLTVTasksName.setTextColor(holder.defaultNameColors);
                holder.lmiRLIVTasks.setVisibility(View.VISIBLE);
                holder.lmiRLIVCoins.setVisibility(View.VISIBLE);
                holder.lmiRLTVTasksCoins.setVisibility(View.VISIBLE);
                holder.lmiRLIVTasks
                        .setImageDrawable(_arrayImageViewMyTasks.getDrawable(position));
                // Only position 7 keeps the underline's layout background; positions 1 to 6 get
                // plain white.
                if (position!=7)holder.lmiRLULL.setBackgroundColor(_context.getResources().getColor(R.color.white));
                else holder.lmiRLULL.setBackgroundDrawable(newOf(holder.defaultUnderlineBg));
                // The event is tracked each time a finished row is bound, so a row scrolled back
                // into view logs it again.
                if (_arrayMyTasksFlag[position] == true) {
                    setUMEventKey(position);
                    holder.lmiRLIVTasksFinish.setVisibility(View.VISIBLE);
                } else {
                    holder.lmiRLIVTasksFinish.setVisibility(View.INVISIBLE);
                }

                // Position 1 always shows the finished mark, whatever its flag, because this runs
                // after the flag check.
                if (position == 1)
                    holder.lmiRLIVTasksFinish.setVisibility(View.VISIBLE);

                break;
        }

        // Name and coin text are set for every position, including the plain rows where the coin
        // text is hidden; a coin value of "10" shows as "+10".
        holder.lmiRLTVTasksName.setText(_arrayMyTasks[position]);
        holder.lmiRLTVTasksCoins.setText("+"+_arrayMyTasksCoins[position]);

    }

    /**
     * Only positions 2 to 6 log an event. Position 7 (SHARE_APP) and every other position log
     * nothing.
     */
    private void setUMEventKey(int position) {
        switch (position) {
            case PUBLISH:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A133);
                break;

            case SHARE:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A132);
                break;

            case FOLLOW:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A134);
                break;

            case COMMENT:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A135);
                break;

            case LIKE:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A136);
                break;
        }
    }

    private void initView(View convertView, ViewHolder holder) {
        holder.lmiLLRLContent = (RelativeLayout) convertView.findViewById(R.id.lmiLLRLContent);
        holder.lmiRLIVTasks = (ImageView) convertView.findViewById(R.id.lmiRLIVTasks);
        holder.lmiRLTVTasksName = (TextView) convertView.findViewById(R.id.lmiRLTVTasksName);
        holder.lmiRLIVCoins = (ImageView) convertView.findViewById(R.id.lmiRLIVCoins);
        holder.lmiRLTVTasksCoins = (TextView) convertView.findViewById(R.id.lmiRLTVTasksCoins);
        holder.lmiRLIVTasksFinish = (ImageView) convertView.findViewById(R.id.lmiRLIVTasksFinish);
        holder.lmiRLULL = (UnderLinearLayout) convertView.findViewById(R.id.lmiRLULL);
        // The defaults are captured right after inflation, before setConvertView changes anything,
        // so they hold the layout's own colors and backgrounds.
        holder.defaultNameColors = holder.lmiRLTVTasksName.getTextColors();
        holder.defaultContentBg = stateOf(holder.lmiLLRLContent.getBackground());
        holder.defaultUnderlineBg = stateOf(holder.lmiRLULL.getBackground());
    }

    /**
     * A view with no background yields null here, and newOf then sets a null background.
     */
    private Drawable.ConstantState stateOf(Drawable d) {
        return d == null ? null : d.getConstantState();
    }

    private Drawable newOf(Drawable.ConstantState s) {
        return s == null ? null : s.newDrawable();
    }

    /**
     * Caches one row's views plus the styles it had when it was inflated.
     */
    private class ViewHolder {
        private RelativeLayout lmiLLRLContent;
        private ImageView lmiRLIVTasks;
        private TextView lmiRLTVTasksName;
        private ImageView lmiRLIVCoins;
        private TextView lmiRLTVTasksCoins;
        private ImageView lmiRLIVTasksFinish;
        private UnderLinearLayout lmiRLULL;
        private ColorStateList defaultNameColors;
        private Drawable.ConstantState defaultContentBg;
        private Drawable.ConstantState defaultUnderlineBg;
    }
}
