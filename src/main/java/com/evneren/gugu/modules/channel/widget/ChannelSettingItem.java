/*
 * A settings row bound to a ChannelCreateSettingVal through setData, where CommitData picks the
 * trailing control by the item's id and renders its tag list. User actions go out as
 * ChannelCreateEvent posts on the default EventBus. A row click, or a confirmed tag edit, posts
 * ON_CLICK_SETTING_ITEM with the bound object. A switch tap either opens a column-list dialog or
 * flips the item's flag and posts "click_create_on_off". All three listeners cast mData to
 * ChannelCreateSettingVal, so setData must have bound one before the user can tap.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.model.ChannelSettingColumnListDialogModel;
import com.evneren.gugu.modules.channel_create.domain.ChannelCreateSettingVal;
import com.evneren.gugu.modules.comment.presenter.RefreshAndLoadMoreListDialogPresenter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_select_tag.NewSelectTagDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelSettingItem extends RelativeLayout {

    /**
     * Event type for whole-row clicks and for accepted tag edits; subscribers compare event.type
     * against this value.
     */
    public static final String ON_CLICK_SETTING_ITEM = "on_click_setting_item";

    private TextView mTvName;
    private TextView mTvDesc;
    private LinearLayout mLinearLayout;
    private OnOffView mOnOffView;

    /**
     * Declared as Object, but every reader casts it to ChannelCreateSettingVal, so anything else
     * bound here throws ClassCastException on first use.
     */
    private Object mData;
    private SimpleDraweeView mSdvImg;
    private View mVGo;

    public ChannelSettingItem(Context context) {
        super(context);
        // Inflating with this as the parent must come before init, because init finds every child
        // view by id inside the inflated layout.
        inflate(getContext(), R.layout.channel_setting_item, this);
        init();
    }

    private void init() {
        mTvName = (TextView) findViewById(R.id.name);
        mTvDesc = (TextView) findViewById(R.id.desc);
        mOnOffView = (OnOffView) findViewById(R.id.on_off);
        mOnOffView.setViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateSettingVal val = (ChannelCreateSettingVal) mData;

                // Enabled column items open their column list instead of toggling
                if (val.id == 6 && val.flag) {
                    // Each enabled column id opens the same dialog with the item's channel id. Id
                    // 6 passes column_id, 8 passes drama_column_id and 7 passes game_column_id, as
                    // a string, along with a trailing 1, 2 or 3 respectively.
                    RefreshAndLoadMoreListDialogPresenter.newInstance(
                            getContext(),
                            new ChannelSettingColumnListDialogModel(
                                    getContext(),
                                    val.channel_id,
                                    String.valueOf(val.column_id),
                                    "",
                                    1
                            )
                    );
                } else if (val.id == 8 && val.flag) {
                    RefreshAndLoadMoreListDialogPresenter.newInstance(
                            getContext(),
                            new ChannelSettingColumnListDialogModel(
                                    getContext(),
                                    val.channel_id,
                                    String.valueOf(val.drama_column_id),
                                    "",
                                    2
                            )
                    );
                } else if (val.id == 7 && val.flag) {
                    RefreshAndLoadMoreListDialogPresenter.newInstance(
                            getContext(),
                            new ChannelSettingColumnListDialogModel(
                                    getContext(),
                                    val.channel_id,
                                    String.valueOf(val.game_column_id),
                                    "",
                                    3
                            )
                    );
                } else {
                    // The flag is flipped on the shared bound object before posting, so
                    // subscribers read the new state; the switch itself is only redrawn when
                    // setData runs CommitData again.
                    val.flag = !val.flag;
                    ChannelCreateEvent event = new ChannelCreateEvent();
                    event.type = "click_create_on_off";
                    event.data = val;
                    EventBus.getDefault().post(event);
                }

            }
        });
        mLinearLayout = (LinearLayout) findViewById(R.id.group_tag);
        mLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTags();
            }
        });
        mSdvImg = (SimpleDraweeView) findViewById(R.id.sdv_img);
        mVGo = findViewById(R.id.go);
        // Posts the bound object whatever its id, leaving the subscriber to decide what a click on
        // this row means.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_CLICK_SETTING_ITEM;
                event.data = mData;
                EventBus.getDefault().post(event);

            }
        });
    }

    /**
     * Tags last rendered by setTags, handed to the picker as its starting selection.
     */
    private List<ChannelTag> tags;
    /**
     * Created on first use and reused, so later edits reopen the same dialog instance.
     */
    private NewSelectTagDialog selectTagDialog;

    /**
     * The minimum and the starting tags are reapplied on every open. The dismiss listener is
     * replaced each time, so only the latest one runs.
     */
    private void changeTags() {
        if (selectTagDialog == null) {
            selectTagDialog = new NewSelectTagDialog(getContext());
        }
        selectTagDialog.setMinSize(2);
        selectTagDialog.setTags(tags);
        selectTagDialog.show();
        selectTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the picker returns one tag, CreateUtils.trace gets the two-tag message,
                // setting.data is left unchanged and nothing is posted. If it returns three,
                // setting.data takes the picker's list and the event is posted. Either way the
                // strip is not redrawn until setData runs again.
                if (selectTagDialog.getTags().size() < 2) {
                    CreateUtils.trace(this, "", "至少选择两个标签！");
                } else {
                    ChannelCreateSettingVal setting = (ChannelCreateSettingVal) mData;
                    setting.data = selectTagDialog.getTags();
                    ChannelCreateEvent event = new ChannelCreateEvent();
                    event.type = ON_CLICK_SETTING_ITEM;
                    event.data = mData;
                    EventBus.getDefault().post(event);

                }

            }
        });
    }

    /**
     * Rebuilds the strip from scratch with one chip per tag, clearing old chips first so repeated
     * binds don't stack them. An empty list leaves the strip visible but blank. Margins and
     * padding are raw pixels, while the text size is 11dp.
     */
    private void setTags(List<ChannelTag> tags) {
        this.tags = tags;
        if (mLinearLayout.getChildCount() > 0) {
            mLinearLayout.removeAllViews();
        }
        for (int i = 0; i < tags.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 20, 0);
            TextView textView = new TextView(getContext());
            textView.setText(tags.get(i).getTag_name());
            textView.setBackgroundResource(R.drawable.gugu_primary_rect_normal);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setLayoutParams(params);
            textView.setPadding(20, 5, 20, 5);
            mLinearLayout.addView(textView);
        }
    }

    /**
     * A null object clears mData but skips CommitData, so the previous item's text and controls
     * stay on screen.
     */
    public void setData(Object object) {
        this.mData = object;
        if (mData != null) {
            CommitData();
        }
    }

    /**
     * All three trailing controls are hidden first, so a rebound row never keeps the previous
     * item's control alongside the new one.
     */
    private void CommitData() {
        mSdvImg.setVisibility(GONE);
        mVGo.setVisibility(GONE);
        mOnOffView.setVisibility(GONE);
        ChannelCreateSettingVal val = (ChannelCreateSettingVal) mData;

        mTvName.setText(val.name);
        // For id 0, desc holds the image source used below, so it is kept out of the description
        // text.
        if (val.id != 0) {
            mTvDesc.setText(val.desc);
        } else {
            mTvDesc.setText("");
        }

        // id 0 shows an image, ids 1/2/3/9 show an arrow, the rest a switch
        if (val.id == 0) {
            mSdvImg.setVisibility(VISIBLE);
            mSdvImg.setImageURI(TPUtil.parseImg(val.desc, 35, 35));
        } else if (val.id == 1 ||
                val.id == 2 ||
                val.id == 3 ||
                val.id == 9) {

            mVGo.setVisibility(VISIBLE);
        } else {
            mOnOffView.setVisibility(VISIBLE);
            mOnOffView.switchStatus(0, val.flag ? 1 : 0);
        }

        // The strip is hidden unless data is non-null. An item with a two-tag list shows two
        // chips, while null data leaves no strip at all.
        mLinearLayout.setVisibility(GONE);
        if (val.data != null) {
            mLinearLayout.setVisibility(VISIBLE);
            setTags(val.data);
        }

    }
}
