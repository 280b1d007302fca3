/*
 * Shows a user's comic groups in a list whose first row acts only as an "add group" entry, and
 * handles taps, long-press deletion and the delete result. bindView loads each group's title image
 * through a resized Qiniu URL and, for rows after the first, picks a badge overlay from the
 * group's status string. A long press opens a confirm dialog and stores the row position.
 * onPositiveButton reads that stored position to pick the group and send the delete through
 * GroupApi. onGroupApiDelSucceed then removes that group from the list and tells the optional
 * callback. The stored position therefore has to still point at the same group when the dialog is
 * confirmed.
 */
package com.evneren.gugu.adapter.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AddGroupActivity;
import com.evneren.gugu.activity.WelcomeActivity;
import com.evneren.gugu.activity.user.UserComicStripActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.comicgroup.GroupApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.model.production.Group;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class SerialComicAdapter extends BucketListAdapter<Group> implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener, ICustomDialog, GroupApi.IGroupApiCallback {
    /**
     * Status codes compared with Group.getStatus() in bindView; a status that TPUtil.isStrEmpty
     * accepts is treated the same as "1".
     */
    private final String TYPE_NORMAL = "1";
    private final String TYPE_CONTRIBUTE = "2";
    private final String TYPE_RECOMMEND = "3";

    private Context mContext;
    /**
     * Same list object that is handed to the superclass, so removing from it in
     * onGroupApiDelSucceed changes what the list shows after notifyDataSetChanged.
     */
    private List<Group> mElements;
    private int mImageWidth;
    private int mImageHeight;

    private int mPosition;
    private Group mDelGroup;
    /**
     * uri, mHierarchy and mListDrawable are shared by every bindView call, so they only hold
     * values from the most recently bound row.
     */
    private Uri uri;
    private GenericDraweeHierarchy mHierarchy;
    private List<Drawable> mListDrawable;
    private GenericDraweeHierarchyBuilder mBuilder;
    private GroupApi mGroupApi;

    public SerialComicAdapter(Context context, List<Group> elements) {
        super(context, elements);
        this.mContext = context;
        mGroupApi = new GroupApi(mContext);
        mElements = elements;
        // Target cover size in pixels, converted from dp, passed to QiniuApi so the server returns
        // an image already scaled for the row.
        mImageWidth = ScreenUtil.dpToPx(175);
        mImageHeight = ScreenUtil.dpToPx(108.5f);
        mListDrawable = new ArrayList<Drawable>();
        mBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources());
    }

    /**
     * 适配器回调接口
     */
    public interface SerialComicAdapterCallBack {
        void onSerialComicAdapterUpdate();
    }

    /**
     * 适配器回调对象
     */
    private SerialComicAdapterCallBack mCallBack;

    /**
     * 获得适配器回调对象
     */
    public SerialComicAdapterCallBack getmCallBack() {
        return mCallBack;
    }

    /**
     * 设置回调方法
     */
    public void setmCallBack(SerialComicAdapterCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected void bindView(View v, int position, Group element) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The image URL is the Qiniu server base joined to the group's title image path, then
        // wrapped by QiniuApi with the target width and height.
        uri = Uri.parse(QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getTitle_image(), mImageWidth, mImageHeight));
        // Emptied on each bind so the contribute and recommend badges built from this list do not
        // pile up from rows bound earlier.
        mListDrawable.clear();
        holder.mImageView.setImageURI(uri);
        mHierarchy = holder.mImageView.getHierarchy();
        // A recycled row view may still carry a badge from its previous group; clearing the
        // controller overlay first means "normal" and unknown statuses show no badge.
        if (mHierarchy != null) {
            mHierarchy.setControllerOverlay(null);
        }
        holder.mTextView.setText(element.getName());

        // The status is read from mElements at this position rather than from the element
        // argument.
        String state = mElements.get(position).getStatus();
        CreateUtils.trace(this, "position = " + position + " , state = " + state);
        // Row 0 shows the add view and never gets a status badge; statuses other than "1", "2",
        // "3" or empty fall through every branch and keep the cleared overlay.
        if (position == 0) {//如果是第一个设置成整个添加漫画
            holder.mAddComic.setVisibility(View.VISIBLE);
        } else {
            holder.mAddComic.setVisibility(View.GONE);
            if (TYPE_NORMAL.equals(state) || TPUtil.isStrEmpty(state)) {
                setNormalState(holder);
            } else if (TYPE_CONTRIBUTE.equals(state)) {
                setConRibuteState(holder);
            } else if (TYPE_RECOMMEND.equals(state)) {
                setRecommend(holder);
            }
        }
    }

    /**
     * 设置正常状态
     */
    private void setNormalState(ViewHolder holder) {
    }

    /**
     * 设置贡献状态
     */
    private void setConRibuteState(ViewHolder holder) {
        mListDrawable.add(holder.mImageView.getDrawable());
        mListDrawable.add(mContext.getResources().getDrawable(R.drawable.gugu_contribute));
        // mHierarchy was just read from this row in bindView, so a new hierarchy is built only
        // when the view had none; otherwise the badge becomes the controller overlay. Example: a
        // row with status "2" and an existing hierarchy gets gugu_contribute as its overlay.
        if (mHierarchy == null) {
            mHierarchy = mBuilder.setOverlays(mListDrawable)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            holder.mImageView.setHierarchy(mHierarchy);
        } else {
            mHierarchy.setControllerOverlay(mContext.getResources().getDrawable(R.drawable.gugu_contribute));
        }
    }

    /**
     * 设置推荐状态
     */
    private void setRecommend(ViewHolder holder) {
        mListDrawable.add(holder.mImageView.getDrawable());
        mListDrawable.add(mContext.getResources().getDrawable(R.drawable.gugu_recommend));
        if (mHierarchy == null) {
            mHierarchy = mBuilder.setOverlays(mListDrawable)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            holder.mImageView.setHierarchy(mHierarchy);
        } else {
            mHierarchy.setControllerOverlay(mContext.getResources().getDrawable(R.drawable.gugu_recommend));
        }
    }

    @Override
    protected View newView(int position, Group element) {
        // Child views are looked up once and kept in a ViewHolder set as the view's tag; bindView
        // casts that tag back and depends on it.
        View v = View.inflate(mContext, R.layout.adapter_serialcomic_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mImageView = (SimpleDraweeView) v.findViewById(R.id.gcci_ll_ivIconTop);
        if (TPUtil.bSpeicalPhone()) {//特殊手机组件单独设置
            TPUtil.setSpecialSimpleDraweeView(holder.mImageView);
        }
        holder.mTextView = (TextView) v.findViewById(R.id.gcci_ll_tvTitleBottom);
        holder.mAddComic = v.findViewById(R.id.view_add);
        // The adapter itself receives clicks on the add view, which are routed through onClick by
        // view id.
        holder.mAddComic.setOnClickListener(this);
        v.setTag(holder);
        return v;
    }

    private class ViewHolder {
        private SimpleDraweeView mImageView;
        private TextView mTextView;
        private View mAddComic;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the add entry, whose own click listener handles it, so item taps there do
        // nothing. Other rows open the group from getList().
        if (position != 0) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A318);
            UserComicStripActivity.open(mContext, getList().get(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_add:
                // Users who are not registered are sent to WelcomeActivity instead of
                // AddGroupActivity.
                if (Settings.isRegistered()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A319);
                    TPUtil.startActivity(mContext, AddGroupActivity.class);
                } else {
                    TPUtil.startActivity(mContext, WelcomeActivity.class);
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for the add row means the long press is not consumed and no delete
        // dialog opens.
        if (position == 0) {
            return false;
        }

        String message = TPUtil.parseResString(mContext,R.string.gugu_customdialog_message_deletegroup);
        DialogUtil.createCustomDialog(mContext,
                mContext.getResources().getString(R.string.gugu_customdialog_deletetitle),
                message,
                2,
                this);
        // Kept for onPositiveButton, which records the group that onGroupApiDelSucceed removes.
        this.mPosition = position;
        return true;
    }

    @Override
    public void onPositiveButton() {
        // A group whose id is "0" is skipped: no request is sent and mDelGroup keeps its previous
        // value.
        if (!"0".equals(mElements.get(mPosition).getId())) {
            // The group object is kept so the success callback removes that object, not whatever
            // sits at mPosition by then.
            mDelGroup = mElements.get(mPosition);
            mGroupApi.delData(mElements.get(mPosition).getId(), this);
        }
    }

    @Override
    public void onNegativeButton() {

    }

    @Override
    public void onGroupApiDelSucceed() {
        CreateUtils.trace(this, "onDelSucceed()", mContext, R.string.gugu_ga_toast_succeed);
        mElements.remove(mDelGroup);
        this.notifyDataSetChanged();

        // The callback is optional; without one, the list still refreshes.
        if (mCallBack != null) {
            mCallBack.onSerialComicAdapterUpdate();
        }
    }
}
