/*
 * Binds a list of comics to feed rows. Each row shows the author, a cover thumbnail, title, topic,
 * page count, time and place, counts, a barrage of up to four sampled comments and the newest
 * comment. newView builds a row and its ViewHolder once, and bindView refills them for each comic
 * and stores that comic on the clickable views so onClick can recover it. Clicks on like, follow,
 * share and reply call the API objects made in the constructor, which report back through this
 * class's callback methods. Those callbacks update the shared comic list in place and hand it to
 * the IComicListAdapter set through setmCallBack. The reply popup is anchored to the ListView
 * given through setmListView, so that must be set before a newest comment is tapped.
 */
package com.evneren.gugu.adapter.topic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.adapter.BarrageListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.CommentAddApi;
import com.evneren.gugu.api.ShareComicApi;
import com.evneren.gugu.api.comics.ComicLikeApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.users.FollowAuthorApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.BarrageListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LatestComicListAdapter extends BucketListAdapter<comics>
        implements View.OnClickListener, IOnekeyShare, ShareComicApi.IShareComicApiCallback, FollowAuthorApi.IFollowAuthorApiCallback, CommentAddApi.ICommentAddApiCallback {
    /**
     * Receives the whole comic list after a share, follow or new comment changes it. Each of those
     * paths checks it for null and skips the list update when it is unset.
     */
    private IComicListAdapter mCallBack;

    public ListView getmListView() {
        return mListView;
    }

    /**
     * Must be set before a reply popup opens, because showPopwindowComment anchors the popup to
     * this ListView.
     */
    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public IComicListAdapter getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(IComicListAdapter mCallBack) {
        this.mCallBack = mCallBack;
    }
    /**
     * Views of the reply popup. They are replaced each time showPopwindowComment inflates a new
     * popup, and the send handler reads the text from the current one.
     */
    public EditText ah_rl_et_comment;
    public TextView ah_rl_tv_send;
    private TextView mTextViewAlerts;
    /**
     * Coins read from the first share alert in onShareAlerts.
     */
    private int mCoins;
    /**
     * Text of the last sent reply, kept so onComicAddComments can build the local comment once the
     * server returns its id.
     */
    private String mCommentMessage;
    /**
     * Row index of the comic whose newest comment was tapped. The send handler and
     * onComicAddComments both read it, so a new tap before the server answers moves where the
     * reply is added.
     */
    private int mCurrentPosition;
    private Context mContext;
    private ShareComicApi mShareComicApi;
    private ComicLikeApi comicLikeApi;
    private FollowAuthorApi mFollowAuthorApi;
    private CommentAddApi mCommentAddApi;
    /**
     * The follow label last tapped; onFollow rewrites its text and uses its tag to find the
     * author.
     */
    private TextView mTextViewClickFollow;
    private TextView mTextViewClickShare;
    private ListView mListView;
    private PopupWindow mPopupWindowComment;
    public TextView textViewReply;
    /**
     * Bound to the looper of the thread that builds the adapter, so posted work runs on that
     * thread after the current message.
     */
    private Handler mHandler = new Handler();

    public LatestComicListAdapter(Context context, List<comics> list) {
        super(context, list);
        mContext = context;
        mShareComicApi = new ShareComicApi(context);
        mFollowAuthorApi = new FollowAuthorApi(context);
        mCommentAddApi = new CommentAddApi(context);
        // Both sizes start from the screen width less 200dp; the width takes 3/4 of it and the
        // height 15/32, a 5:8 height to width. If that difference is 800px, the width is 800*3/4 =
        // 600 and the height 800*3*5/32 = 375, with integer division.
        mWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200)) * 3 / 4;
        mHeight = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200)) * 3 * 5 / 32;

        comicLikeApi = new ComicLikeApi(context);
    }

    private int mWidth;
    private int mHeight;

    /**
     * Upper bound on how many comments getListComment samples for one row's barrage.
     */
    public final static int BARRAGE_NUM = 4;

    @Override
    protected View newView(int position, comics element) {
        View view = View.inflate(getmContext(), R.layout.listview_production_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mAuthorAvatar = (SimpleDraweeView) view.findViewById(R.id.imageView_img);
        holder.mCommentNewContainer = (LinearLayout) view.findViewById(R.id.commentNewContainer);
        holder.mCommentAvatar = (SimpleDraweeView) view.findViewById(R.id.imageViewComment);
        holder.mThumb = (SimpleDraweeView) view.findViewById(R.id.imageView_mainimg);
        holder.mAuthor = (TextView) view.findViewById(R.id.textView_author);
        holder.mFollow = (TextView) view.findViewById(R.id.textViewFollow);
        holder.mTime = (TextView) view.findViewById(R.id.textView_desc);
        holder.mTitle = (TextView) view.findViewById(R.id.textView_title);
        holder.mTopic = (TextView) view.findViewById(R.id.textViewTopic);
        holder.mPageSize = (TextView) view.findViewById(R.id.textView_page);
        holder.mCommentAuthor = (TextView) view.findViewById(R.id.textViewCommenter);
        holder.mCommentContent = (TextView) view.findViewById(R.id.textViewCommentNew);
        holder.mShare = (TextView) view.findViewById(R.id.guguTextViewShare);
        holder.mComment = (TextView) view.findViewById(R.id.textView_talk);
        holder.mPraise = (TextView) view.findViewById(R.id.textView_like);

        holder.mShareHolder = view.findViewById(R.id.share);
        holder.mCommentHolder = view.findViewById(R.id.comment);
        holder.mPraiseHolder = view.findViewById(R.id.lpiLLLike);
        holder.mRelativeLayoutAuthor = (RelativeLayout) view.findViewById(R.id.relativeLayout_author);
        holder.mBarrageListView = (BarrageListView) view.findViewById(R.id.listView_barrage);
        holder.mComicItem = (LinearLayout) view.findViewById(R.id.lpiLLItems);
        holder.mComicItem.setOnClickListener(this);
        holder.mShareHolder.setOnClickListener(this);
        holder.mCommentHolder.setOnClickListener(this);
        holder.mPraiseHolder.setOnClickListener(this);
        holder.mFollow.setOnClickListener(this);

        holder.mRelativeLayoutAuthor.setOnClickListener(this);
        // The comment avatar opens the commenter's page and the comment text opens the reply
        // popup.
        holder.mCommentAvatar.setOnClickListener(this);
        holder.mCommentContent.setOnClickListener(this);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(final View view, final int position, final comics element) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Some comics arrive with comic_id 0; the plain id is copied in so tags, likes and shares
        // all use one id.
        if (element.getComic_id() == 0) {
            element.setComic_id(element.getId());
        }

        holder.mComicItem.setTag(element);
        holder.mBarrageListView.setTag(element.getComic_id());
        holder.mFollow.setTag(element);
        holder.mShareHolder.setTag(element);
        holder.mCommentHolder.setTag(element);
        holder.mRelativeLayoutAuthor.setTag(element);
        holder.mCommentAvatar.setTag(element);
        holder.mPraiseHolder.setTag(element);
        holder.mCommentContent.setTag(position);
        //imageview_img
        String iconUrl = "";
        // Avatars containing "http" are used as they are; other values are paths joined to the
        // Qiniu server URL with a 75dp resize request. A null avatar leaves an empty URI.
        if (element.getAvatar() != null) {
            if (element.getAvatar().contains("http")) {
                iconUrl = element.getAvatar();
            } else {
                iconUrl = QiniuApi.
                        getImagePressUrl(API.getQiniuServerURL() + element.getAvatar(),
                                ScreenUtil.dpToPx(75), ScreenUtil.dpToPx(75));
            }
        }

        Uri uri = Uri.parse(iconUrl);
        holder.mAuthorAvatar.setImageURI(uri);
        // The cover is always treated as a server path and requested at the mWidth by mHeight size
        // worked out in the constructor.
        String thumUrl = QiniuApi.
                getImagePressUrl(API.getQiniuServerURL() + element.getTitle_image(),
                        mWidth, mHeight);
        uri = Uri.parse(thumUrl);
        holder.mThumb.setImageURI(uri);

        holder.mTitle.setText("《" + element.getTitle() + "》");

        // A block count of 5 shows "5P"; zero hides the label and frees its space.
        if (element.getBlock_count() != 0) {
            holder.mPageSize.setVisibility(View.VISIBLE);
            holder.mPageSize.setText(element.getBlock_count() + "P");
        } else {
            holder.mPageSize.setVisibility(View.GONE);
        }

        if (element.getTopic_name() == null || "".equals(element.getTopic_name())) {
            holder.mTopic.setText("");
        } else {
            holder.mTopic.setText("#" + element.getTopic_name() + "#");

        }
        // A null or empty nickname shows the no-name string. Either way a space follows,
        // separating the text from the sex icon drawn after it.
        if (element.getNickname() != null) {
            holder.mAuthor.setText(element.getNickname().length() == 0 ?
                    ContextUtils.getInstance().getString(R.string.gugu_noname) + " " : element.getNickname() + " ");
        } else {
            holder.mAuthor.setText(ContextUtils.getInstance().getString(R.string.gugu_noname) + " ");
        }
        // Sex "1" picks one icon, any other value the other. The bounds are set because
        // setCompoundDrawables draws a drawable only at the bounds it already has.
        Drawable drawable = ContextUtils.getInstance().getResources().getDrawable(
                "1".equals(element.getSex()) ? R.drawable.iman
                        : R.drawable.iwoman);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.mAuthor.setCompoundDrawables(null, null, drawable, null);

        String location = "";
        // Removes the character 市 from the location wherever it occurs.
        if (element.getLocation() != null && element.getLocation().length() > 0) {
            location = element.getLocation()
                    .replace("市", "");
        }

        // Keeps the text from just after the first hyphen to two characters past the first colon.
        // A value shaped yyyy-MM-dd HH:mm:ss shows as MM-dd HH:mm, followed by two spaces and the
        // location.
        holder.mTime.setText(element.getCreated()
                .substring(element.getCreated().indexOf("-") + 1,
                        element.getCreated().indexOf(":") + 3) + "  "
                + location);
        holder.mComment.setText(" " + element.getComments());
        holder.mShare.setText(element.getShare());
        initBarrageAndNewestComment(element, holder);

        setLikeDrawable(holder.mPraise, element);

        initFollow(element, holder);
    }

    /**
     * Hides the follow button, keeping its space, when the signed-in user wrote the comic. A
     * has_follow of "0" shows the follow label; any other value shows the cancel label.
     */
    private void initFollow(final comics element, final ViewHolder holder) {
        holder.mFollow.setVisibility(Settings.getUserId().equals(
                "" + element.getAuthor_id()) ? View.INVISIBLE : View.VISIBLE);
        holder.mFollow.setText(
                "0".equals("" + element.getHas_follow()) ? TPUtil.parseResString(mContext, R.string.gugu_haa_follow)
                        : TPUtil.parseResString(mContext, R.string.gugu_haa_follow_cancle));
    }

    /**
     * Writes the like count with a leading space and picks the filled icon when has_like is 1, the
     * outline icon otherwise. changeLike relies on that leading space when it bumps the count.
     */
    private void setLikeDrawable(TextView textViewLike, comics element) {
        CreateUtils.trace(this, "setLikeDrawable");
        textViewLike.setText(" " + element.getLikes());

        boolean islike = element.getHas_like() == 1;

        Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(
                islike?
                        R.drawable.gugu_comic_item_like2
                        :
                        R.drawable.gugu_comic_item_like);

        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
    }

    /**
     * Shows the barrage and the newest comment for one comic; when the comic has no comment list,
     * both are hidden.
     */
    private void initBarrageAndNewestComment(final comics element, final ViewHolder holder) {
        holder.mBarrageListView.setSelector(new ColorDrawable(0));
        // The tag was set to this comic's id at the start of bindView, so this shows the barrage
        // whenever a comment list exists.
        if (holder.mBarrageListView.getTag() != null
                && ((Integer) holder.mBarrageListView.getTag()).intValue() == element.getComic_id()
                && element.getList_comment() != null) {
            holder.mBarrageListView.setVisibility(View.VISIBLE);
        } else {
            holder.mBarrageListView.setVisibility(View.GONE);
        }

        if (element.getList_comment() != null) {

            CreateUtils.tracerr(this, "initBarrageAndNewestComment() comicid==" +
                    element.getComic_id() + "comment==" + element.getList_comment().size()
                    + "getComments()==" + element.getComments()
            );
            //弹幕adapter
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs in a posted task after bindView returns. A fresh adapter with a new
                    // random sample is made each time the row is bound.
                    holder.mBarrageListView.setAdapter(new BarrageListViewAdapter(mContext,
                            getListComment(element.getList_comment())));
                }
            });

            // The first comment in the list is taken as the newest; an empty list hides its
            // container.
            if (element.getList_comment().size() > 0) {
                holder.mCommentNewContainer.setVisibility(View.VISIBLE);
                // The placeholder goes in first so a recycled row does not keep the previous
                // commenter's picture while the new one loads.
                holder.mCommentAvatar.setImageResource(R.drawable.img);
                String iconUrl;
                {
                    // Same URL rule as the author avatar, at 25dp.
                    if (element.getList_comment().get(0).getAvatar().contains("http")) {
                        iconUrl = element.getList_comment().get(0).getAvatar();
                    } else {
                        iconUrl = QiniuApi.
                                getImagePressUrl(API.getQiniuServerURL() +
                                                element.getList_comment().get(0).getAvatar(),
                                        ScreenUtil.dpToPx(25), ScreenUtil.dpToPx(25));
                    }
                }

                Uri uri = Uri.parse(iconUrl);
                holder.mCommentAvatar.setImageURI(uri);

                if (element.getList_comment().get(0).getNickname() != null) {
                    holder.mCommentAuthor.setText(element.getList_comment().get(0).getNickname().length() == 0 ?
                            ContextUtils.getInstance().getString(R.string.gugu_noname) + " " :
                            element.getList_comment().get(0).getNickname() + " ");
                } else {
                    holder.mCommentAuthor.setText(ContextUtils.getInstance().getString(R.string.gugu_noname) + " ");
                }

                holder.mCommentContent.setText(element.getList_comment().get(0).getMessage());
            } else {
                holder.mCommentNewContainer.setVisibility(View.GONE);
            }
        } else {
            holder.mCommentNewContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Cached views of one row, built in newView and stored as the row's tag.
     */
    class ViewHolder {
        private SimpleDraweeView mAuthorAvatar;
        private SimpleDraweeView mThumb;
        private TextView mTitle;
        private TextView mPageSize;
        private TextView mTopic;
        private TextView mAuthor;
        private TextView mTime;
        private TextView mComment;
        private TextView mPraise;
        private TextView mShare;
        private TextView mFollow;
        private View mShareHolder;
        private View mCommentHolder;
        private View mPraiseHolder;
        private RelativeLayout mRelativeLayoutAuthor;
        private View mLinearLayoutTop;

        private LinearLayout mCommentNewContainer;
        private SimpleDraweeView mCommentAvatar;//头像
        private TextView mCommentAuthor;//作者
        private TextView mCommentContent;//最新评论

        private BarrageListView mBarrageListView;
        private LinearLayout mComicItem;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Send button of the reply popup. Unregistered users are sent to TPUtil.open and the
            // popup stays open.
            case R.id.ah_rl_tv_send:
                if (!Settings.isRegistered()) {
                    TPUtil.open(mContext, true);
                    return;
                }

                TPUtil.toggleKeyboard(ah_rl_et_comment, true);

                // The reply goes to the comic at mCurrentPosition and names the id of that comic's
                // first comment, the one shown as newest. Empty input sends nothing, and the popup
                // closes in either case.
                if (ah_rl_et_comment.getText().length() > 0) {
                    mCommentMessage = ah_rl_et_comment.getText().toString();
                    mCommentAddApi.sendComment("" + getList().get(mCurrentPosition).getComic_id(),
                            ah_rl_et_comment.getText().toString(),
                            "" + getList().get(mCurrentPosition).getList_comment().get(0).getId(), this);
                } else {
                    CreateUtils.trace(this, "click()",
                            TPUtil.parseResString(mContext, R.string.ha_edit_null));
                }

                mPopupWindowComment.dismiss();
                break;
            case R.id.share:
                clickShare(v);
                break;
            case R.id.imageViewComment:
                clickCommentAuthor((comics) v.getTag());
                break;
            case R.id.textViewCommentNew:
                CreateUtils.trace(this, "弹出对话话回复");
                mTextViewAlerts = (TextView) v;
                // The tag here is the row position set in bindView, not a comic.
                mCurrentPosition = (int) v.getTag();
                showPopwindowComment(getList().get(mCurrentPosition));
                break;
            case R.id.comment:
                clickComic((comics) v.getTag());
                break;
            case R.id.lpiLLItems:
                clickComic((comics) v.getTag());
                break;
            case R.id.relativeLayout_author:
                clickComicAuthor((comics) v.getTag());
                break;
            case R.id.textViewFollow:
                if (!Settings.isRegistered()) {
                    TPUtil.open(mContext, true);
                    return;
                }
                followAuthor((TextView) v);
                break;
            case R.id.lpiLLLike:
                // Relies on the like container being a LinearLayout whose first child is the count
                // TextView.
                clickLike(((TextView) ((LinearLayout) v).getChildAt(0)), (comics) v.getTag());
                break;
        }
    }

    /**
     * Builds a new reply popup on each call. The reply label's full-width colon is replaced by the
     * commenter's nickname and a colon, and the popup spans the full width at the bottom of
     * mListView.
     */
    private void showPopwindowComment(comics element) {
        View view = ((LayoutInflater) mContext
                .getSystemService("layout_inflater"))
                .inflate(
                        R.layout.view_h5_comment,
                        null);

        ah_rl_et_comment = (EditText) view.findViewById(R.id.ah_rl_et_comment);
        textViewReply = (TextView) view.findViewById(R.id.textViewReply);
        ah_rl_tv_send = (TextView) view.findViewById(R.id.ah_rl_tv_send);
        ah_rl_tv_send.setOnClickListener(this);

        String reply = textViewReply.getText().toString();

        textViewReply.setText(reply.replace("：", element.getList_comment().get(0).getNickname() + "："));


        mPopupWindowComment = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText can take typing. Adjust-resize lets the window shrink to stay
        // above the keyboard.
        mPopupWindowComment.setFocusable(true);

        mPopupWindowComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Gives the popup a semi-transparent dark background.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindowComment.setBackgroundDrawable(dw);

        mPopupWindowComment.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);

        popupInputMethodWindow();
    }

    /**
     * The keyboard is opened in a posted task rather than at once, so it runs after the popup is
     * shown and the current message has finished.
     */
    private void popupInputMethodWindow() {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TPUtil.toggleKeyboard(ah_rl_et_comment, true);
            }

        }, 0);
    }

    /**
     * Ignored on a fast repeat click. Only an unfollowed author ("0") triggers a request; tapping
     * while already following sends nothing from here. The view is kept so onFollow can relabel
     * it.
     */
    public void followAuthor(TextView textViewFollow) {
        if (TPUtil.isFastClick()) {
            return;
        }
        mTextViewClickFollow = textViewFollow;
        comics element = (comics) textViewFollow.getTag();
        if ("0".equals("" + element.getHas_follow())) {
            mFollowAuthorApi.followOne("" + element.getAuthor_id(), "0", this);
        }
    }

    /**
     * Checks the fast-click guard, then sign-in, and records an analytics event chosen by the
     * comic type (types 1, 2 and 3; other types record none) before liking.
     */
    private void clickLike(TextView v, comics element) {
        if (TPUtil.isFastClick()) {
            return;
        }
        if (!Settings.isRegistered()) {
            TPUtil.open(mContext, true);
            return;
        }
        switch (element.getType()) {
            case 1:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A43);
                break;
            case 2:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A46);
                break;
            case 3:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A63);
                break;
            default:
                break;
        }
        changeLike(v, element);
    }

    /**
     * Sends a like only while the comic is not yet liked, so a second tap does nothing. On success
     * the comic is marked liked, its id is saved in Settings and the row is redrawn.
     */
    public void changeLike(final TextView v, final comics element) {
        if (element.getHas_like() == 0) {
            CreateUtils.trace(this, "changeLike()");

            if (element.getComic_id() == 0) {
                element.setComic_id(element.getId());
            }

            comicLikeApi.Like("" + element.getComic_id(), new ComicLikeApi.ComicLikeCallback() {
                @Override
                public void onLikeSuccess() {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A237);
                    Settings.setVal("" + element.getComic_id(), Constants.TRUE);
                    element.setHas_like(1);
                    setLikeDrawable(v, element);
                    // setLikeDrawable has just rewritten the text from the unchanged likes count
                    // with a leading space. The space is trimmed and one is added, so " 7" becomes
                    // "8"; the comic's likes field is raised to match, so a rebind shows the same.
                    v.setText("" + (Integer.parseInt(v.getText().toString().trim()) + 1));
                    element.setLikes(element.getLikes() + 1);
                }

                @Override
                public void onComicLikeAlerts(Alerts alerts) {
                    // Sets the like flag in Settings when the like returns an alert.
                    Settings.setVal(Constants.KEY_LIKE, Constants.TRUE);
                }
            });
        }
    }

    /**
     * Opens the profile of the writer of the first comment, the one shown as newest.
     */
    private void clickCommentAuthor(comics element) {
        Bundle b = new Bundle();
        b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + element.getList_comment().get(0).getUser_id());
        TPUtil.startActivity(mContext, AnotherActivity.class, b);
    }

    /**
     * The fast-click guard stops a double tap from opening the profile twice.
     */
    private void clickComicAuthor(comics comics) {
        if (!TPUtil.isFastClick()) {
            AnotherActivity.open(mContext, comics, Constants.KEY_ANOTHERACTIVITY_UPDATE_LATEST);
        }
    }

    /**
     * Row taps and comment-button taps both open the comic's page.
     */
    private void clickComic(comics element) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A236);
        H5Activity.open(mContext, element);
    }

    /**
     * Keeps the tapped comic in mElement for onShareComplete, then opens a new share dialog in
     * topic mode with this adapter as its share listener.
     */
    private void clickShare(View view) {
        CreateUtils.trace(this, "clickShare()");
        comics element = (comics) view.getTag();

        // Relies on the share container being a LinearLayout whose first child is its TextView.
        mTextViewClickShare = (TextView) ((LinearLayout) view).getChildAt(0);
        mElement = element;
        ShareDialog _shareDialog = null;

        if (_shareDialog == null) {
            _shareDialog = new ShareDialog(mContext);
            _shareDialog.setMode("topic");
            _shareDialog.setmIOneKeyShare(this);
        }

        _shareDialog.onShowShare(ShareUtil.getComicShareModel(element));
        _shareDialog.show();
    }

    /**
     * Picks up to BARRAGE_NUM distinct comments at random from the first 20 of the list. A null or
     * empty list yields an empty list.
     */
    private List<comment> getListComment(List<comment> list_comment) {

        final int num = BARRAGE_NUM;

        List<comment> list_comment_rest = new ArrayList<>();

        if (list_comment != null) {
            CreateUtils.trace(this, "getView() getList_comment() " + list_comment.size());

            // With 2 comments the array has 2 slots; with 30 it has 4.
            int[] array_random = new int[num <= list_comment.size() ? num : list_comment.size()];
            {
                Set<Integer> set = new HashSet<>();

                for (int i = 0; i < array_random.length; i++) {
                    Random random = new Random();
                    // Indices come only from the first 20 comments, so with 30 comments nothing
                    // past index 19 is chosen.
                    int index = random.nextInt(list_comment.size() > 20 ? 20 : list_comment.size());
                    array_random[i] = index;
                    set.add(index);
                    // A duplicate index leaves the set size unchanged, so i is stepped back and
                    // the slot is drawn again until it gets a new index. This ends because the
                    // slots never outnumber the index range.
                    if (set.size() - 1 != i) {
                        i--;
                    } else {
                        array_random[i] = index;
                    }
                }
            }

            for (int i = 0; i < array_random.length; i++) {
                list_comment_rest.add(list_comment.get(array_random[i]));
            }
        }
        return list_comment_rest;
    }

    private comics mElement;

    @Override
    public void onShareComplete() {
        CreateUtils.trace(this, "onShareComplete");
        if(mCallBack != null) {
            List<comics> mComicsList = getList();
            for (int i = 0; i < mComicsList.size(); i++) {
                if (mComicsList.get(i).getComic_id()==mElement.getComic_id()) {
                    int share = Integer.parseInt(mElement.getShare()) + 1;
                    mComicsList.get(i).setShare("" + share);
                    mCallBack.onUpdateComicList(mComicsList);
                    break;
                }
            }
        }
        mShareComicApi.shareComic("" + mElement.getComic_id(), this);
    }

    @Override
    public void onShareAlerts(List<Alerts> listAlerts) {
        Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);

        if (listAlerts != null && listAlerts.size() > 0) {
            Alerts alerts = listAlerts.get(0);
            mCoins = Integer.parseInt(alerts.getCoins());
        }
    }

    /**
     * 接口回调
     */
    @Override
    public void onFollow() {
        // Relabels the tapped button and marks every comic by the same author as followed, since
        // one author can have several rows.
        CreateUtils.trace(this,"onFollow");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A230);
        mTextViewClickFollow.setText(TPUtil.parseResString(mContext, R.string.gugu_haa_follow_cancle));

        if(mCallBack!=null) {
            List<comics> mComicsList = getList();
            for (comics c : mComicsList) {
                if (c.getAuthor_id()
                        ==
                        ((comics) mTextViewClickFollow.getTag()).getAuthor_id()) {
                    c.setHas_follow(1);
                }
            }
            mCallBack.onUpdateComicList(mComicsList);
        }
    }

    @Override
    public void onUnFollow() {

    }

    @Override
    public void onFollowAuthorAlerts(Alerts alerts) {
        if ("follow_by".equals(alerts.getType())) {
            Settings.setVal(Constants.KEY_FOLLOW, Constants.TRUE);
        }
    }

    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        // Sets the comment flag in Settings when adding a comment returns an alert.
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
    }

    @Override
    public void onComicAddComments(String commentId) {
        if (mCallBack != null) {
            comment newComment = new comment();
            newComment.setNickname(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
            newComment.setAvatar(Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR));
            newComment.setMessage(mCommentMessage);
            newComment.setId(Integer.parseInt(commentId));
            LatestComicListAdapter.this.getList().get(mCurrentPosition).getList_comment().add(0, newComment);
            mCallBack.onUpdateComicList(LatestComicListAdapter.this.getList());
        }
    }

    @Override
    public void onCommentAddNetworkError(String msg) {

    }

    /**
     * Lets the host react after local edits; the list it receives is the adapter's own list,
     * already changed in place.
     */
    public interface IComicListAdapter {
        public void onUpdateComicList(List<comics> mComicsList);
    }
}
