/*
 * Shows a full-screen translucent dialog that replays earlier story actions as a scrolling list,
 * styled with colors and images taken from a style detail. setData resolves the colors, mask color
 * and button image into fields, flattens the actions into wrappers, resets the selection and
 * rebinds the list; the adapter reads those fields each time it binds a row. Tapping a row toggles
 * a selection that moves the mask and the play button onto that row. With no selection, the play
 * button appears only on rows whose action id equals the current action id. Pressing a play button
 * logs an analytics event and passes that row's action id to the registered callback.
 */
package com.evneren.gugu.module.movie.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

public class PreviousSynopsisDialog extends AppCompatDialog {
    /**
     * Shows the style's review image, requested at 375 by 493, behind the list.
     */
    private SimpleDraweeView backgroundImage;

    private ConversationAdapter mAdapter;

    /**
     * ARGB color painted on each row's mask view; transparent when there is no style detail or its
     * conversion throws.
     */
    @ColorInt
    private int maskColor;

    @ColorInt
    private int contentColor;

    @ColorInt
    private int dialogTitleColor;

    @ColorInt
    private int asideTitleColor;

    /**
     * Image for every row's play button, requested at 30 by 30 from the style detail; stays null
     * until a style detail is given.
     */
    private Uri btnImgUrl;

    /**
     * Compared with each row's action id while nothing is selected, to pick which rows show the
     * play button.
     */
    private String currentActionId;
    private ActionClickCallback callBack;

    /**
     * Adapter position of the tapped row, or -1 when no row is selected; setData puts it back to
     * -1.
     */
    private int selectPosition = -1;

    /**
     * The translucent no-title theme, transparent window background and match-parent layout make
     * the dialog cover the whole screen over the content below it.
     */
    public PreviousSynopsisDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(R.layout.dialog_movie_previous_synopsis);

        // A tap on this delegate view closes the dialog; the list itself handles its own row taps.
        View clickView = findViewById(R.id.clickDelegate);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.background_img);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new ConversationAdapter(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The callback receives the action id of a pressed play button; with none set, presses only
     * log the analytics event.
     */
    public void setCallBack(ActionClickCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Colors are resolved before the list is rebound, because convert reads them from fields on
     * every bind.
     */
    public void setData(List<BaseAction> actionList, MovieStyleDetail styleDetail, String actionId) {

        if (styleDetail != null) {
            btnImgUrl = QiniuUtil.fixQiniuPublicUrl(styleDetail.getReviewEventButton(), 30, 30);
            backgroundImage.setImageURI(QiniuUtil.fixQiniuPublicUrl(styleDetail.getReviewImage(), 375, 493));

            // Each style color string is parsed with a resource color passed as the default for
            // that slot.
            contentColor = TypeParseUtil.parseColor(styleDetail.getReviewContentColor(), ContextCompat.getColor(AppUtils.getApplication(), R.color.white));
            dialogTitleColor = TypeParseUtil.parseColor(styleDetail.getReviewDialogTitleColor(), ContextCompat.getColor(AppUtils.getApplication(), R.color.color_4ec0ea));
            asideTitleColor = TypeParseUtil.parseColor(styleDetail.getReviewAsideTitleColor(), ContextCompat.getColor(AppUtils.getApplication(), R.color.color_f9c957));
            // Any exception from the RGBA conversion is logged and leaves the mask transparent
            // instead of failing the whole update.
            try {
                maskColor = CreationUtil.convertRGBAToARGBColor(styleDetail.getReviewMaskColor());
            } catch (Exception e) {
                e.printStackTrace();
                maskColor = Color.TRANSPARENT;
            }
        } else {
            contentColor = ContextCompat.getColor(AppUtils.getApplication(), R.color.white);
            dialogTitleColor = ContextCompat.getColor(AppUtils.getApplication(), R.color.color_4ec0ea);
            asideTitleColor = ContextCompat.getColor(AppUtils.getApplication(), R.color.color_f9c957);
            maskColor = Color.TRANSPARENT;
        }

        this.currentActionId = actionId;

        // An old selection index would point at an unrelated row in the new list, so it is
        // cleared.
        selectPosition = -1;

        // The whole list is rebuilt, so every row is refreshed rather than single items.
        mAdapter.setData(map(actionList));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Flattens actions into rows: a ChatUserAction with both non-empty text and an image becomes
     * two rows, text first, then image, each copying only the name plus its own text or img, so
     * other fields such as actionId keep the new object's defaults. Only the first chat action,
     * user or system, is flagged to show the phone indicator, and when it is split only its text
     * row gets the flag. Example: Narrator, ChatSys, ChatUser with text and image gives
     * Narrator(false), ChatSys(true), text row(false), image row(false). Empty input yields an
     * empty list.
     */
    private List<ActionWrapper> map(List<BaseAction> data) {
        List<ActionWrapper> actionWrapperList = new ArrayList<>();

        // Becomes true after the first chat action, so every later chat action takes the else
        // branch with the flag false.
        boolean hasFirstPhoneIndicator = false;

        for (BaseAction action : data) {
            if ((action instanceof ChatUserAction || action instanceof ChatSysAction) && !hasFirstPhoneIndicator) {

                if (action instanceof ChatUserAction &&
                        !TextUtils.isEmpty(((ChatUserAction) action).text) &&
                        ((ChatUserAction) action).img != null) {

                    ChatUserAction chatUserTextAction = new ChatUserAction();
                    chatUserTextAction.text = ((ChatUserAction) action).text;
                    chatUserTextAction.name = ((ChatUserAction) action).name;

                    actionWrapperList.add(new ActionWrapper(chatUserTextAction, true));

                    ChatUserAction chatUserImageAction = new ChatUserAction();
                    chatUserImageAction.img = ((ChatUserAction) action).img;
                    chatUserImageAction.name = ((ChatUserAction) action).name;

                    actionWrapperList.add(new ActionWrapper(chatUserImageAction, false));
                } else {
                    actionWrapperList.add(new ActionWrapper(action, true));
                }


                hasFirstPhoneIndicator = true;
            } else {
                if (action instanceof ChatUserAction &&
                        !TextUtils.isEmpty(((ChatUserAction) action).text) &&
                        ((ChatUserAction) action).img != null) {

                    ChatUserAction chatUserTextAction = new ChatUserAction();
                    chatUserTextAction.text = ((ChatUserAction) action).text;
                    chatUserTextAction.name = ((ChatUserAction) action).name;

                    actionWrapperList.add(new ActionWrapper(chatUserTextAction, false));

                    ChatUserAction chatUserImageAction = new ChatUserAction();
                    chatUserImageAction.img = ((ChatUserAction) action).img;
                    chatUserImageAction.name = ((ChatUserAction) action).name;

                    actionWrapperList.add(new ActionWrapper(chatUserImageAction, false));
                } else {
                    actionWrapperList.add(new ActionWrapper(action, false));
                }
            }
        }

        return actionWrapperList;
    }

    private class ConversationAdapter extends QuickRecyclerAdapter<ActionWrapper> {

        ConversationAdapter(Context context) {
            super(context);
        }

        /**
         * Tapping the selected row clears the selection; any other row becomes selected.
         * ActionWrapper does not override equals, so indexOf finds this exact wrapper. Both the
         * old and new rows change their mask and play button, hence the full rebind.
         */
        @Override
        protected void onItemClick(ActionWrapper data, int position) {
            if (selectPosition == position) {
                selectPosition = -1;
            } else {
                selectPosition = getData().indexOf(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Rows holding a VideoAction use the video layout; every other row, chat included, uses
         * the conversation layout.
         */
        @Override
        protected int getLayoutResId(int position) {
            if (getData().get(position).action != null &&
                    getData().get(position).action instanceof VideoAction) {
                return R.layout.recycler_item_movie_conversation_video;
            }
            return R.layout.recycler_item_movie_conversation;
        }

        @Override
        protected void convert(int layoutId, ViewHolderHelper helper, final ActionWrapper item, final int position) {

            if (layoutId == R.layout.recycler_item_movie_conversation_video) {
                TextView titleView = helper.getView(R.id.title);
                TextView tvTime = helper.getView(R.id.tv_time);

                SimpleDraweeView imageView = helper.getView(R.id.image);

                // The mask appears only on the selected row, and the play button follows the same
                // rule as conversation rows.
                if (item != null && item.action instanceof VideoAction) {
                    titleView.setTextColor(asideTitleColor);
                    titleView.setText("视频场景");
                    SimpleDraweeView playButton = helper.getView(R.id.btn_play);
                    playButton.setImageURI(btnImgUrl);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackEvent("sy216");
                            if (callBack != null) {
                                callBack.onClick(item.action.actionId);
                            }
                        }
                    });

                    View maskView = helper.getView(R.id.mask);

                    ViewCompat.setBackground(maskView, new ColorDrawable(maskColor));

                    maskView.setVisibility(selectPosition == position ? View.VISIBLE : View.GONE);

                    if (selectPosition == -1) {
                        playButton.setVisibility(currentActionId.equals(item.action.actionId) ? View.VISIBLE : View.GONE);
                    } else {
                        playButton.setVisibility(selectPosition == position ? View.VISIBLE : View.GONE);
                    }

                    if (((VideoAction) item.action).res != null) {
                        imageView.setImageURI(TPUtil.parseImg(((VideoAction) item.action).res.img, 65, 114));

                        // Converts seconds to a zero-padded minutes and seconds label. Example:
                        // duration 125 gives min 2 and sec 5, shown as 02:05. Minutes are taken
                        // modulo 60, so 3725 seconds also shows 02:05 and the hour is dropped.
                        int min = (int) (Math.floor(((VideoAction) item.action).res.duration / 60) % 60);
                        int sec = ((VideoAction) item.action).res.duration % 60;

                        // A single leading zero is enough because both values are below 60 after
                        // the modulo.
                        String minUnit = "";
                        String secUnit = "";
                        if (min < 10) {
                            minUnit = minUnit + "0";
                        }
                        String minText = minUnit + min + ":";

                        if (sec < 10) {
                            secUnit = secUnit + "0";
                        }
                        String secText = secUnit + sec;

                        tvTime.setText(minText + secText);
                    }

                }
            } else {
                TextView titleView = helper.getView(R.id.title);
                TextView contentView = helper.getView(R.id.content);

                SimpleDraweeView imageView = helper.getView(R.id.image);

                View maskView = helper.getView(R.id.mask);

                View phoneIndicator = helper.getView(R.id.phone_indicator);

                // The click listener is set again on every bind, so a recycled view fires for the
                // item it currently shows.
                SimpleDraweeView playButton = helper.getView(R.id.btn_play);
                playButton.setImageURI(btnImgUrl);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("sy216");
                        if (callBack != null) {
                            callBack.onClick(item.action.actionId);
                        }
                    }
                });

                // Views are recycled, so every optional part is hidden first and then only the
                // parts this row needs are shown again, which stops state leaking from the
                // previous item.
                titleView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                phoneIndicator.setVisibility(View.GONE);

                ViewCompat.setBackground(maskView, new ColorDrawable(maskColor));


                // Dialogue rows: title and text, with the mask shown only on the selected row.
                // Narrator rows recolor the title and hide it when the name is empty.
                if (!(item.action instanceof ChatUserAction ||
                        item.action instanceof ChatSysAction)) {
                    titleView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    maskView.setVisibility(selectPosition == position ? View.VISIBLE : View.GONE);

                    phoneIndicator.setVisibility(View.GONE);

                    titleView.setTextColor(dialogTitleColor);
                    contentView.setTextColor(contentColor);

                    BaseAction action = item.action;

                    titleView.setText(action.name);
                    if (action instanceof DialogueCharacterAction) {
                        titleView.setTextColor(dialogTitleColor);
                        contentView.setText(((DialogueCharacterAction) action).text);
                    } else if (action instanceof DialogueNarratorAction) {
                        titleView.setTextColor(asideTitleColor);
                        titleView.setVisibility(TPUtil.isStrEmpty(action.name) ? View.GONE : View.VISIBLE);
                        contentView.setText(((DialogueNarratorAction) action).text);
                    }
                } else {

                    // Chat rows always show the mask, whatever is selected, and show the phone
                    // indicator only on the wrapper that map flagged.
                    titleView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);

                    maskView.setVisibility(View.VISIBLE);

                    phoneIndicator.setVisibility(item.phoneIndicator ? View.VISIBLE : View.GONE);

                    titleView.setTextColor(dialogTitleColor);
                    titleView.setText(item.action.name);
                    contentView.setTextColor(contentColor);

                    if (item.action instanceof ChatUserAction) {
                        titleView.setVisibility(View.VISIBLE);
                        ChatUserAction chatUserAction = (ChatUserAction) item.action;
                        // Image-only rows are resized to 112 by 68 dp and the image is requested
                        // at that same pixel size. A row with both text and image shows neither
                        // branch, but map never produces one because it splits such actions.
                        if (TextUtils.isEmpty(chatUserAction.text) && chatUserAction.img != null) {
                            contentView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.width = ScreenUtil.dpToPx(112f);
                            lp.height = ScreenUtil.dpToPx(68f);
                            imageView.setLayoutParams(lp);

                            imageView.setImageURI(TPUtil.parseImg(chatUserAction.img.url, lp.width, lp.height));
                        } else if (!TextUtils.isEmpty(chatUserAction.text) && chatUserAction.img == null) {
                            contentView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            contentView.setText(chatUserAction.text);
                        }
                    } else {
                        // System chat rows show only their text, with no sender title.
                        titleView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        contentView.setText(((ChatSysAction) item.action).text);
                    }
                }

                // With no selection the play button shows on rows matching the current action id;
                // once a row is selected it shows only on that row.
                if (selectPosition == -1) {
                    playButton.setVisibility(currentActionId.equals(item.action.actionId) ?
                            View.VISIBLE : View.GONE);
                } else {
                    playButton.setVisibility(selectPosition == position ? View.VISIBLE : View.GONE);
                }
            }

        }
    }

    /**
     * Pairs an action with whether its row shows the phone indicator; both are fixed when map
     * creates it.
     */
    private class ActionWrapper {
        final boolean phoneIndicator;
        final BaseAction action;

        ActionWrapper(BaseAction action, boolean phoneIndicator) {
            this.action = action;
            this.phoneIndicator = phoneIndicator;
        }
    }

    /**
     * Receives the action id of the row whose play button was pressed.
     */
    public interface ActionClickCallback {
        void onClick(String actionId);
    }
}
