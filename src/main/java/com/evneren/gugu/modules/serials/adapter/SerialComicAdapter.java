/*
 * Shows the user's serial groups in a bucket list, with position 0 reserved as an "add" tile.
 * bindView loads each cover from a resized image URL and sets the title, a status badge and a
 * message-count badge through the ViewHolder made in newView. A click opens the edit screen for
 * the group. A long click shows a delete dialog and stores the position in mPosition.
 * onPositiveButton reads that position, deletes the group through GroupApi, and on success posts a
 * sticky refresh event, removes the group from mElements, refreshes the list and reports the new
 * count through mCallBack.
 */
package com.evneren.gugu.modules.serials.adapter;

import android.app.Activity;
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
import com.evneren.gugu.common.api.comicgroup.GroupApi;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.model.production.Group;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.pencel.event.RefreshGroupEvent;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SerialComicAdapter extends BucketListAdapter<Group> implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener, ICustomDialog {

    /**
     * Receives the number of remaining groups after a delete succeeds.
     */
    public interface SerialComicAdapterCallBack{
        void onSerialComicAdapterUpdate(int count);
    }

    /**
     * An overlay list that is cleared on every bind and filled only by the contribute and
     * recommend helpers.
     */
    private List<Drawable> mListDrawable;
    private final String TYPE_NORMAL = "1";
    private final String TYPE_CONTRIBUTE = "2";
    private final String TYPE_RECOMMEND = "3";
    /**
     * The target cover size in pixels, sent with the image URL so the server returns a resized
     * image.
     */
    private int mImageWidth,mImageHeight;
    private GenericDraweeHierarchyBuilder mBuilder;
    /**
     * Built lazily on first use and then shared by both badge helpers for all rows.
     */
    private GenericDraweeHierarchy mHierarchy = null;
    private Context mContext;
    /**
     * Holds the cover URI of the last row bound; each bind overwrites it.
     */
    private Uri uri;
    private List<Group> mElements;
    private GroupApi mGroupApi;
    /**
     * The position of the last long-pressed row, set before the dialog can be confirmed and read
     * in onPositiveButton.
     */
    private int mPosition;

    public SerialComicAdapterCallBack getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(SerialComicAdapterCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private SerialComicAdapterCallBack mCallBack;

    public SerialComicAdapter(Context context, List<Group> elements) {
        super(context, elements);
        mContext = context;
        mGroupApi = new GroupApi(mContext);
        mElements = elements;
        // Converts 175dp by 108.5dp to pixels for the current screen density.
        mImageWidth = ScreenUtil.dpToPx(175f);
        mImageHeight = ScreenUtil.dpToPx(108.5f);
        mListDrawable = new ArrayList<>();
        mBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources());
    }

    @Override
    protected void bindView(View convertView, int position, Group element) {
        // The holder was attached as the tag in newView.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The cover path is appended to the server base URL, and that URL is turned into a request
        // for an image of mImageWidth by mImageHeight.
        uri = Uri.parse(QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + element.getTitle_image(), mImageWidth, mImageHeight));

        // Clearing here keeps overlay drawables from building up across binds.
        mListDrawable.clear();

        holder.mImageView.setImageURI(uri);
        holder.mTextView.setText(element.getName());

        // The status must be an integer string on every row except 0, because it goes through
        // Integer.parseInt below.
        String state = mElements.get(position).getStatus();
        CreateUtils.trace(this, "position = " + position + " , state = " + state);

        // Row 0 is the add tile. Its status badge is hidden.
        if (position == 0) {
            holder.mAddComic.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.GONE);
        } else {
            holder.mAddComic.setVisibility(View.GONE);
            // The featured time is passed along because status 4 shows part of it in the badge.
            holder.setSerialState(Integer.parseInt(state), element.getFeatured_time());
        }

        // Applies to every row, the add tile included.
        holder.setMsgCount(element.getNoti_count());
    }

    /**
     * Overlays the contribute badge on the cover. The first call builds the shared hierarchy and
     * attaches it to this holder's view; later calls only swap the controller overlay on that
     * shared hierarchy.
     */
    private void setConRibuteState(ViewHolder holder) {
        mListDrawable.add(holder.mImageView.getDrawable());
        mListDrawable.add(mContext.getResources().getDrawable(R.drawable.gugu_contribute));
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
     * Works like setConRibuteState, but uses the recommend badge drawable.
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
        // Inflates with no parent; the list attaches the view itself.
        View convertView = View.inflate(mContext, R.layout.adapter_serialcomic_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mImageView = (SimpleDraweeView) convertView.findViewById(R.id.gcci_ll_ivIconTop);
        // Devices for which TPUtil.bSpeicalPhone() returns true get extra setup on the cover view.
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(holder.mImageView);
        }
        holder.mTextView = (TextView) convertView.findViewById(R.id.gcci_ll_tvTitleBottom);
        holder.mAddComic = convertView.findViewById(R.id.view_add);
        holder.msgCount = (TextView) convertView.findViewById(R.id.message_count);
        holder.stateText = (TextView) convertView.findViewById(R.id.state);
        // Every row's add view routes its clicks to this adapter; only row 0 shows that view.
        holder.mAddComic.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the add tile and is handled by onClick instead; any other row logs a tracking
        // event and opens the edit screen for that group's id.
        if (position != 0) {
            UmengTrackUtils.clickUserComic(3);
            //进入组编辑界面
            Group group = getList().get(position);
            ComicSerialsActivity.edit(mContext, group.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Registered users go to the add-serial screen, and anyone else is sent to the welcome
            // screen.
            case R.id.view_add:
                UmengTrackUtils.track(UMActionId.UM_20171026_48);
                if (Settings.isRegistered()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A319);
                    IntentUtil.startActivity(mContext, AddSerialsActivity.class);
                } else {
                    WelcomeActivity.openWelcome(mContext, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for the add tile leaves the long press unconsumed.
        if (position == 0) {
            return false;
        }

        String message = TPUtil.parseResString(mContext, R.string.gugu_customdialog_message_deletegroup);
        // The adapter is the dialog's listener, so confirming the dialog calls onPositiveButton.
        DialogUtil.createCustomDialog(mContext,
                mContext.getResources().getString(R.string.gugu_customdialog_deletetitle),
                message,
                2,
                this);
        mPosition = position;
        return true;
    }

    @Override
    public void onPositiveButton() {
        // Guards against a position that has gone out of range or a group whose id is unset; in
        // either case nothing is deleted.
        if (mPosition < mElements.size() && !StringUtils.isUnsetID(mElements.get(mPosition).getId())) {
            // The group object is captured so that the later removal matches it by identity, not
            // by an index that may have shifted during the request.
            final Group deletedGroup = mElements.get(mPosition);
            // The cast requires the adapter to have been created with an Activity context.
            mGroupApi.delData(mElements.get(mPosition).getId(), new StatusCallback((Activity)mContext) {
                @Override
                public void onSuccess() {
                    // Because the event is sticky, subscribers that register later still receive
                    // the refresh.
                    EventBus.getDefault().postSticky(new RefreshGroupEvent());
                    CreateUtils.trace(this, "onDelSucceed()", mContext, R.string.gugu_ga_toast_succeed);
                    mElements.remove(deletedGroup);
                    notifyDataSetChanged();
                    if(mCallBack != null) {
                        mCallBack.onSerialComicAdapterUpdate(mElements.size());
                    }
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    @Override
    public void onNegativeButton() {

    }

    private class ViewHolder {
        private SimpleDraweeView mImageView;
        private TextView mTextView;
        private View mAddComic;
        private TextView msgCount;
        private TextView stateText;

        /**
         * Picks the badge by range: 0 or below hides it, 1 to 9 and 10 to 99 show the number on a
         * small or a medium background, and anything larger shows "99+", so a count of 150
         * displays "99+".
         */
        private void setMsgCount(int count) {
            if (count <= 0) {
                msgCount.setVisibility(View.GONE);
            } else {
                msgCount.setVisibility(View.VISIBLE);
                msgCount.setText(String.valueOf(count));
                if (count > 0 && count <= 9) {
                    msgCount.setBackgroundResource(R.drawable.me_lianzai_info1);
                } else if (count >= 10 && count <= 99) {
                    msgCount.setBackgroundResource(R.drawable.me_lianzai_info2);
                } else {
                    msgCount.setText("99+");
                    msgCount.setBackgroundResource(R.drawable.me_lianzai_info3);
                }
            }

        }

        /**
         * Status 1 hides the badge; 2, 3, 4 and 5 each set their own text and background; any
         * other value leaves the badge visible with whatever text and background the recycled view
         * already had.
         */
        private void setSerialState(int statusSign, String stateTxt) {
            if (statusSign == 1) {// 正常连载，不显示
                stateText.setVisibility(View.GONE);
            } else {
                stateText.setVisibility(View.VISIBLE);
                switch (statusSign) {
                    case 2://投稿中
                        stateText.setText(getmContext().getResources().getString(R.string.gugu_cover_text_tougao));
                        stateText.setBackgroundResource(R.drawable.textbg_user_serialize_tougao);
                        break;
                    case 3://已推荐
                        stateText.setText(getmContext().getResources().getString(R.string.gugu_cover_text_tuijiang));
                        stateText.setBackgroundResource(R.drawable.textbg_user_serialize_tuijian);
                        break;
                    case 5:
                        stateText.setText(getmContext().getResources().getString(R.string.gugu_cover_text_match));
                        stateText.setBackgroundResource(R.drawable.textbg_user_serialize_match);
                        break;
                    case 4:
                        // Keeps everything after the first hyphen, so "aaaa-bb-cc" gives "bb-cc";
                        // with no hyphen, indexOf returns -1 and the whole string is kept.
                        int index = stateTxt.indexOf("-");
                        String date = stateTxt.substring(index + 1, stateTxt.length());
                        // The trimmed text is inserted into the serials_paiduishangshouye format
                        // string.
                        String text = String.format(getmContext().getString(R.string.serials_paiduishangshouye), date);
                        stateText.setText(text);
                        stateText.setBackgroundResource(R.drawable.textbg_user_serialize_wait);
                        break;
                }
            }
        }
    }
}
