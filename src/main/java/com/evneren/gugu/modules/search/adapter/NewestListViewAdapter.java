/*
 * Feeds a ListView with comic cards and handles taps on them: getView binds each comics entry into
 * a recycled row through ViewHolder, and a single onClick routes taps by view id to follow, share,
 * open, like or reply actions. Each clickable row view carries its list position as a tag, which
 * onClick uses to look up the comic. Actions go out through the like, share, follow and comment
 * API objects built in the constructor. Their callbacks return to this adapter, which reads the
 * position, comic and TextView stored in fields at tap time, updates the model and view, animates
 * awarded coins, and hands the changed list to the INewestListViewAdapter callback. The reply
 * popup's send button goes back through the same onClick.
 */
package com.evneren.gugu.modules.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.CommentAddApi;
import com.evneren.gugu.common.api.ShareComicApi;
import com.evneren.gugu.common.api.comics.ComicLikeApi;
import com.evneren.gugu.common.api.users.FollowAuthorApi;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.model.comment;
import com.evneren.gugu.common.utils.AnimationUtil;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.BarrageListView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Acts as its own click listener, share handler and API callback, so the fields below carry state
 * from a tap to the asynchronous response it triggers.
 */
public class NewestListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener, View.OnClickListener, IOnekeyShare, ShareComicApi.IShareComicApiCallback, FollowAuthorApi.IFollowAuthorApiCallback, CommentAddApi.ICommentAddApiCallback {

    /**
     * Backing list, held by reference; the callbacks below change its items in place before
     * passing it to _callBack.
     */
    private List<comics> list_comics;
    /**
     * Upper bound on how many comments getListComment picks.
     */
    public static final int BARRAGE_NUM = 4;

    /**
     * True while the list is touched or flung, false once it is idle; written only by
     * onScrollStateChanged.
     */
    private boolean isInit = false;

    /**
     * Created in the constructor on the constructing thread; popupInputMethodWindow posts to it.
     */
    private Handler _handler;
    private INewestListViewAdapter _callBack;

    private ListView listView;
    private Context context;
    private InputMethodManager imm;
    private PopupWindow _popupWindow;

    /**
     * Pixel size requested for title images, computed once in the constructor from the screen
     * width.
     */
    private int _width;
    private int _height;

    /**
     * Comic whose first comment is being replied to; set when the comment preview is tapped, then
     * read by the popup label and by the send tap.
     */
    private comics _comicComment;
    private PopupWindow _pwComment;
    public EditText ah_rl_et_comment;
    public TextView ah_rl_tv_send;
    public TextView textViewReply;
    /**
     * Text of the last reply sent, kept so onComicAddComments can build the local comment once the
     * server returns its id.
     */
    private String _commentMessage;

    private ShareComicApi _shareComicApi;
    private ComicLikeApi comicLikeApi;
    private FollowAuthorApi _followAuthorApi;
    private CommentAddApi _commentAddApi;

    private TextView textViewShare;
    /**
     * Passed to each ShareDialog as its mode; null until set_shareMode is called.
     */
    private String _shareMode;

    /**
     * Row index of the last share tap; onShareComplete uses it to raise that comic's share count
     * and to report the share.
     */
    private int _clickPosition;
    /**
     * Row index of the last follow or reply tap; onFollow and onComicAddComments read it when the
     * server answers.
     */
    private int _currentPosition;
    /**
     * TextView the coin animation is anchored to; the most recent tap handler overwrites it, and
     * alert callbacks animate over whatever it holds when they run.
     */
    private TextView _textViewClick;

    /**
     * Coin count parsed from the latest alert and passed to AnimationUtil.coinsShow.
     */
    private int _coins;
    private TextView _textViewAlerts;


    public void set_shareMode(String _shareMode) {
        this._shareMode = _shareMode;
    }


    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public INewestListViewAdapter getCallBack() {
        return _callBack;
    }

    public void setCallBack(INewestListViewAdapter callBack) {
        this._callBack = callBack;
    }

    /**
     * Replaces the backing list and redraws; the list is assigned, not copied, so later in-place
     * edits land in the caller's list.
     */
    public void setList_comics(List<comics> list_comics) {
        this.list_comics = list_comics;
        notifyDataSetChanged();
    }

    /**
     * Receiver for changes made here: the list form after share, follow and comment updates, the
     * boolean form after a like, carrying the one changed comic.
     */
    public interface INewestListViewAdapter {
        void onUpdateComicList(List<comics> comicsList);

        void onUpdateComicList(boolean isUpdate, comics comics);
    }

    public NewestListViewAdapter(Context context, List<comics> list_comics) {
        this.list_comics = list_comics;
        this.context = context;
        _handler = new Handler();
        comicLikeApi = new ComicLikeApi(context);
        _shareComicApi = new ShareComicApi(context);
        _followAuthorApi = new FollowAuthorApi(context);
        _commentAddApi = new CommentAddApi(context);

        // Title image width is three quarters of the screen width less 200dp; on a 1080 px screen
        // at density 3, (1080 - 600) * 3 / 4 = 360 px.
        _width = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200)) * 3 / 4;
        // Height is five eighths of that width: the same screen gives 480 * 15 / 32 = 225 px, with
        // integer division dropping any remainder.
        _height = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200)) * 3 * 5 / 32;
    }

    @Override
    public int getCount() {
        return list_comics.size();
    }

    @Override
    public Object getItem(int position) {
        return list_comics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final comics item = list_comics.get(position);
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag is reused, which is why each branch below sets both the shown and hidden state.
        if (convertView == null) {
            convertView = LayoutInflater.from(ContextUtil.getApplication()).inflate(R.layout.listview_production_item, null);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String avatar = "";
        Uri uri;
        // Some entries carry only id; copying it into comic_id lets the rest of the adapter rely
        // on comic_id alone.
        if (item.getComic_id() == 0) {
            item.setComic_id(item.getId());
        }

        viewHolder.linearLayout_top.setVisibility(View.VISIBLE);
        viewHolder.textView_title.setText("《" + item.getTitle() + "》");
        // The page badge reads like 12P and is hidden when the count is zero.
        if (item.getBlock_count() != 0) {
            viewHolder.textView_page.setVisibility(View.VISIBLE);
            viewHolder.textView_page.setText(item.getBlock_count() + "P");
        } else {
            viewHolder.textView_page.setVisibility(View.GONE);
        }

        // Absolute URLs are used as given; a relative key is prefixed with the Qiniu server URL
        // and requested at 38dp square. A null avatar leaves the empty string, which is still
        // parsed into a Uri.
        if (item.getAvatar() != null) {
            if (item.getAvatar().contains("http")) {
                avatar = item.getAvatar();
            } else {
                avatar = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + item.getAvatar(), ScreenUtil.dpToPx(38), ScreenUtil.dpToPx(38));
            }
        }

        uri = Uri.parse(avatar);

        viewHolder.imageView_img.setUserAvatar(item.getIs_vip() == 1, uri);
        viewHolder.userLevelView.setLevel(item.getUserLevel());

        // Title image is requested at the _width by _height size computed in the constructor.
        uri = Uri.parse(QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + item.getTitle_image(), _width, _height));
        viewHolder.imageView_mainimg.setImageURI(uri);
        viewHolder.relativeLayout_author.setVisibility(View.VISIBLE);

        if (item.getTopic_name() != null && !"".equals(item.getTopic_name())) {
            viewHolder.textViewTopic.setText("#" + item.getTopic_name() + "#");
        }else {
            viewHolder.textViewTopic.setText("");
        }

        if (item.getNickname() != null) {
            // Empty or null nicknames fall back to the no-name string; both forms get a trailing
            // space.
            viewHolder.textView_author.setText(item.getNickname().length() == 0 ? ContextUtil.getApplication().getString(R.string.gugu_noname) + " " : item.getNickname() + " ");
        } else {
            viewHolder.textView_author.setText(ContextUtil.getApplication().getString(R.string.gugu_noname) + " ");
        }

        String location = "";
        if (item.getLocation() != null && item.getLocation().length() > 0) {
            // Drops that character from the location before it is shown beside the time.
            location = item.getLocation().replace("市","");
        }

        // Keeps the text from just after the first '-' to two characters past the first ':', so a
        // yyyy-MM-dd HH:mm:ss value shows as MM-dd HH:mm, followed by the location.
        viewHolder.textView_desc.setText(item.getLast_updated().substring(item.getLast_updated().indexOf("-") + 1, item.getLast_updated().indexOf(":") + 3) + "  " + location);
        viewHolder.textView_talk.setText(" " + item.getComments());
        // A transparent selector keeps the barrage list from drawing a highlight on touch.
        viewHolder.listView_barrage.setSelector(new ColorDrawable(0));
        viewHolder.listView_barrage.setTag(item.getComic_id());
        // The tag was set to this comic's id on the line above, so the barrage is shown exactly
        // when the comic has a comment list, even an empty one.
        if (viewHolder.listView_barrage.getTag() != null && (Integer) viewHolder.listView_barrage.getTag() == item.getComic_id() && item.getList_comment() != null) {
          viewHolder.listView_barrage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.listView_barrage.setVisibility(View.GONE);
        }

        // Only the first comment is previewed; a null or empty list hides the preview container.
        if (item.getList_comment() != null) {
            CreateUtils.trace(this, "getView() comicid==" + item.getComic_id() + "comment==" + item.getList_comment().size() + "getComments()==" + item.getComments());
            if (item.getList_comment().size() > 0) {
                viewHolder.commentNewContainer.setVisibility(View.VISIBLE);
                // Same URL rule as the author avatar, but requested at 25dp square.
                if (item.getList_comment().get(0).getAvatar().contains("http")) {
                    avatar = item.getList_comment().get(0).getAvatar();
                } else {
                    avatar = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + item.getList_comment().get(0).getAvatar(), ScreenUtil.dpToPx(25), ScreenUtil.dpToPx(25));
                }
                uri = Uri.parse(avatar);
                viewHolder.imageViewComment.setUserAvatar(item.getIs_vip() == 1, uri);
                if (item.getList_comment().get(0).getNickname() != null) {
                    viewHolder.textViewCommenter.setText(item.getList_comment().get(0).getNickname().length() == 0 ? ContextUtil.getApplication().getString(R.string.gugu_noname) + " " : item.getList_comment().get(0).getNickname() + " ");
                } else {
                    viewHolder.textViewCommenter.setText(ContextUtil.getApplication().getString(R.string.gugu_noname) + " ");
                }
                viewHolder.textViewCommentNew.setText(item.getList_comment().get(0).getMessage());
            } else {
                viewHolder.commentNewContainer.setVisibility(View.GONE);
            }
        } else {
            viewHolder.commentNewContainer.setVisibility(View.GONE);
        }
        viewHolder.guguTextViewShare.setText(item.getShare());
        viewHolder.textView_like.setText(" " + item.getLikes());

        // Filled heart when has_like is 1, outline otherwise.
        setLikeDrawable(viewHolder.textView_like, item.getHas_like() == 1);

        //listener
        viewHolder.relativeLayout_author.setTag(position);
        // Each clickable part gets its row position as tag and this adapter as listener; onClick
        // casts the tag back to Integer to find the comic.
        viewHolder.relativeLayout_author.setOnClickListener(this);

        viewHolder.imageViewComment.setTag(position);
        viewHolder.imageViewComment.setOnClickListener(this);

        viewHolder.lpiLLLike.setTag(position);
        viewHolder.lpiLLLike.setOnClickListener(this);

        viewHolder.lpiLLItems.setTag(position);
        viewHolder.lpiLLItems.setOnClickListener(this);

        viewHolder.textViewCommentNew.setTag(position);
        viewHolder.textViewCommentNew.setOnClickListener(this);

        viewHolder.share.setTag(position);
        viewHolder.share.setOnClickListener(this);

        viewHolder.comment.setTag(position);
        viewHolder.comment.setOnClickListener(this);

        // The follow button is hidden, keeping its space, when the author id as a string equals
        // the logged-in user id.
        viewHolder.textViewFollow.setVisibility(Settings.getUserId().equals("" + item.getAuthor_id()) ? View.INVISIBLE : View.VISIBLE);
        // has_follow is compared as a string: "0" shows the follow label with a pink outline and
        // tab colour, any other value shows the cancel label with no background.
        viewHolder.textViewFollow.setText("0".equals("" + item.getHas_follow()) ? TPUtil.parseResString(context, R.string.gugu_haa_follow) : TPUtil.parseResString(context, R.string.gugu_haa_follow_cancle));
        viewHolder.textViewFollow.setBackgroundDrawable("0".equals("" + item.getHas_follow()) ? context.getResources().getDrawable(R.drawable.corner_pink_all_stroke) : null);
        viewHolder.textViewFollow.setTextColor("0".equals("" + item.getHas_follow()) ? context.getResources().getColor(R.color.gugu_tab_title_color) : context.getResources().getColor(R.color.gugu_nlva_production_item_other));
        viewHolder.textViewFollow.setTag(position);
        viewHolder.textViewFollow.setOnClickListener(this);

        return convertView;
    }

    /**
     * Bounds are set from the drawable's minimum size because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, needs them set before the drawable is shown.
     */
    private void setLikeDrawable(TextView textViewLike, boolean islike){
        Drawable drawable_like = ContextUtil.getApplication().getResources().getDrawable(islike ? R.drawable.gugu_comic_item_like2 : R.drawable.gugu_comic_item_like);
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
    }

    /**
     * Likes a comic once from this adapter: nothing happens when has_like is already 1. The server
     * call runs asynchronously while the model and view change straight away.
     */
    public void changeLike(final TextView v, final comics comics) {
        if (comics.getHas_like() == 0) {
            CreateUtils.trace(this, "changeLike()");
            if (comics.getComic_id() == 0) {
                comics.setComic_id(comics.getId());
            }

            // onLikeSuccess does nothing since local state is already changed below;
            // onComicLikeAlerts animates the coins the server awards.
            comicLikeApi.Like("" + comics.getComic_id(), new ComicLikeApi.ComicLikeCallback() {
                @Override
                public void onLikeSuccess() {

                }

                @Override
                public void onComicLikeAlerts(Alerts alerts) {
                    _textViewAlerts = v;
                    _coins = Integer.parseInt(alerts.getCoins());
                    AnimationUtil animationUtil = new AnimationUtil(context);
                    // Animates over _textViewClick, which onClick assigns to the like count view
                    // after clickLike returns.
                    animationUtil.coinsShow(_coins, _textViewClick);
                }
            });

            // Records the like in Settings under the comic id as key.
            Settings.setVal("" + comics.getComic_id(), "true");
            comics.setHas_like(1);
            // The new count is read back from the TextView, not the model: text " 12" trims to
            // "12" and becomes 13. Non-numeric text throws NumberFormatException.
            comics.setLikes(Integer.parseInt(v.getText().toString().trim()) + 1);

            setLikeDrawable(v, true);
            v.setText("" + comics.getLikes());

            if (_callBack != null) {
                _callBack.onUpdateComicList(true, comics);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isInit is false only when idle; touch scrolling, flinging and any other state set it
        // true.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isInit = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isInit = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isInit = true;
                break;
            default:
                isInit = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(final View v) {
        // The tag is the row position; a position at or past the current list size is ignored,
        // which covers taps on rows left over from a longer list.
        if (list_comics.size() > (Integer) v.getTag()) {
            final comics comics = list_comics.get((Integer) v.getTag());
            switch (v.getId()) {
                case R.id.textViewFollow:
                    //关注
                    if (!Settings.isRegistered()) {
                        // Users who are not registered are sent to the welcome screen instead of
                        // following.
                        IntentUtil.openWelcome(context, true);
                        return;
                    }
                    // Position and button are stored for onFollow, which runs when the server
                    // answers.
                    _currentPosition = (Integer) v.getTag();
                    _textViewClick = (TextView) v;

                    followAuthor(_textViewClick, comics);
                    break;

                case R.id.share:
                    clickShare(v, comics);
                    break;

                case R.id.comment:
                    //去往漫画内容页面
                    clickComic(comics);
                    break;

                case R.id.lpiLLItems:
                    //去往漫画内容页面
                    clickComic(comics);
                    break;

                case R.id.relativeLayout_author:
                    //去往用户页面
                    clickComicAuthor(comics);
                    break;

                // Opens the page of the user who wrote the previewed first comment, only when a
                // comment list with entries exists.
                case R.id.imageViewComment:
                    if (context != null && comics != null && comics.getList_comment()!=null && comics.getList_comment().size() > 0 ) {
                        AnotherNewActivity.open(context, String.valueOf(comics.getList_comment().get(0).getUser_id()));
                    }
                    break;

                case R.id.textViewCommentNew:
                    //弹出对话框
                    CreateUtils.trace(this, "弹出对话话回复");
                    // These fields point at the tapped preview text; _comicComment fixes which
                    // comic the reply belongs to, since the popup's send button carries only the
                    // position.
                    _textViewAlerts = (TextView)v;

                    _currentPosition = (Integer) v.getTag();
                    _textViewClick = (TextView) v;
                    _comicComment = comics;
                    showPopwindowComment();
                    break;

                case R.id.lpiLLLike:
                    //点赞
                    clickLike((TextView)((LinearLayout) v).getChildAt(0), comics);
                    // The like button is a LinearLayout whose first child is the count TextView;
                    // that view becomes the anchor the like alert callback animates over.
                    _textViewClick = (TextView) ((LinearLayout) v).getChildAt(0);
                    break;

                case R.id.ah_rl_tv_send:
                    //发送评论
                    if (!Settings.isRegistered()) {
                        // Reached from the popup's send button, whose tag is the position saved by
                        // the reply tap, so the size guard above applies to it too.
                        IntentUtil.openWelcome(context, true);
                        return;
                    }
                    TPUtil.toggleKeyboard(ah_rl_et_comment, true);
                    // Empty input only writes a trace; the popup is dismissed either way.
                    if (ah_rl_et_comment.getText().length() > 0) {
                        _commentMessage = ah_rl_et_comment.getText().toString();
                        // The reply is attached to the comic's first comment: its id is sent as
                        // the parent, matching the nickname shown in the popup label.
                        _commentAddApi.sendComment("" + _comicComment.getComic_id(), ah_rl_et_comment.getText().toString(), "" + _comicComment.getList_comment().get(0).getId(), this);
                    } else {
                        CreateUtils.trace(this, "click()", TPUtil.parseResString(context, R.string.ha_edit_null));
                    }
                    _pwComment.dismiss();
                    break;
            }
        }
    }

    /**
     * Builds a fresh reply popup on each call and anchors it to the bottom of listView, so
     * setListView must have been called and _comicComment must have at least one comment.
     */
    private void showPopwindowComment() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_h5_comment, null);
        ah_rl_et_comment = (EditText) view.findViewById(R.id.ah_rl_et_comment);
        textViewReply = (TextView) view.findViewById(R.id.textViewReply);
        ah_rl_tv_send = (TextView) view.findViewById(R.id.ah_rl_tv_send);
        // onClick reads the item position from the tag
        ah_rl_tv_send.setTag(_currentPosition);
        ah_rl_tv_send.setOnClickListener(this);

        String reply = textViewReply.getText().toString();
        // Inserts the replied-to nickname before the full-width colon in the layout's reply label.
        textViewReply.setText(reply.replace("：", _comicComment.getList_comment().get(0).getNickname() + "："));
        _pwComment = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText can take input; ADJUST_RESIZE lets the window resize for the
        // keyboard instead of being covered.
        _pwComment.setFocusable(true);
        _pwComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        _pwComment.setBackgroundDrawable(dw);
        _pwComment.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        popupInputMethodWindow();
    }

    /**
     * Posting with zero delay runs the toggle after the current message finishes, once the popup
     * has been shown.
     */
    private void popupInputMethodWindow() {
        _handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                imm = (InputMethodManager) ah_rl_et_comment
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips keyboard visibility, so with the keyboard hidden this
                // shows it for the new EditText.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }, 0);

    }

    /**
     * Sends a follow request only when the comic is marked not followed and the tap is not a fast
     * repeat; the button itself is updated later in onFollow through _textViewClick.
     */
    public void followAuthor(TextView textView, comics item) {
        if (!TPUtil.isFastClick() && "0".equals("" + item.getHas_follow())) {
            _followAuthorApi.followOne("" + item.getAuthor_id(), "0", this);
        }
    }

    /**
     * The share button is a LinearLayout whose first child TextView becomes the coin animation
     * anchor; the position is kept for onShareComplete.
     */
    private void clickShare(View v, comics item) {
        _clickPosition = (Integer) v.getTag();
        textViewShare = (TextView)((LinearLayout) v).getChildAt(0);
        _textViewClick = (TextView) ((LinearLayout) v).getChildAt(0);

        ShareDialog _shareDialog = new ShareDialog(context);
        _shareDialog.setMode(_shareMode);
        _shareDialog.setmIOneKeyShare(this);
        // The dialog is shown only for a non-null comic; because this adapter is its IOnekeyShare,
        // a finished share calls onShareComplete here.
        if (item != null) {
            _shareDialog.onShowShare(ShareUtil.getComicShareModel(item));
            _shareDialog.show();
        }
    }

    /**
     * Ignores fast repeat taps and sends unregistered users to the welcome screen; otherwise logs
     * an analytics event for types 1 and 2 and likes through changeLike.
     */
    private void clickLike(TextView v, comics item) {
        if (!TPUtil.isFastClick() ) {
            if (!Settings.isRegistered()) {
                IntentUtil.openWelcome(context, true);
                return;
            }
            switch (item.getType()){
                case 1:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A43);
                    break;

                case 2:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A46);
                    break;

                default:
                    break;
            }

            changeLike(v, item);
        }
    }

    /**
     * Types 1, 2 and 3 each log their own analytics event and open the comic in H5Activity; any
     * other type does nothing.
     */
    private void clickComic(comics item) {
        switch (item.getType()){
            case 1:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A42);
                H5Activity.open(context, item);
                break;

            case 2:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A45);
                H5Activity.open(context, item);
                break;

            case 3:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A64);
                H5Activity.open(context, item);
                break;

            default:
                break;
        }
    }

    /**
     * Ignores fast repeats and null comics, logs an event for types 1 and 2, then opens the
     * author's page by author id.
     */
    private void clickComicAuthor(comics item) {
        if (!TPUtil.isFastClick() && item != null) {
            if (item.getType()==1){
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A26);
            }else if (item.getType()==2) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A27);
            }

            if (context!=null) {
                AnotherNewActivity.open(context, String.valueOf(item.getAuthor_id()));
            }
        }
    }

    /**
     * Runs after the share dialog reports success. The model keeps the share count as a string, so
     * "7" is parsed and written back as "8". The local count changes only when a callback is set,
     * while the server is told of the share in either case.
     */
    @Override
    public void onShareComplete() {
        CreateUtils.trace(this, "onShareComplete");
        int share = 0;

        if (_callBack != null) {
            List<comics> mComicsList = list_comics;
            // The loop stops only at _clickPosition; a position past the list end leaves every
            // count unchanged.
            for (int i = 0; i < mComicsList.size(); i++) {
                if (i == _clickPosition) {
                    share = Integer.parseInt(mComicsList.get(_clickPosition).getShare()) + 1;
                    mComicsList.get(i).setShare("" + share);
                    _callBack.onUpdateComicList(mComicsList);
                    break;
                }
            }
        }
        _shareComicApi.shareComic("" + list_comics.get(_clickPosition).getComic_id(), this);
    }

    @Override
    public void onShareAlerts(List<Alerts> alerts) {
        // Only the first alert is used; a null or empty list shows no animation.
        if (alerts != null && alerts.size() > 0) {
            Alerts alerts1 = alerts.get(0);
            _coins = Integer.parseInt(alerts1.getCoins());
            AnimationUtil animationUtil = new AnimationUtil(context);
            animationUtil.coinsShow(_coins, _textViewClick);
        }
    }

    @Override
    public void onFollow() {
        CreateUtils.trace(this, "onFollow()");

        _textViewClick.setText(TPUtil.parseResString(context, R.string.gugu_haa_follow_cancle));
        _textViewClick.setBackgroundDrawable(null);
        _textViewClick.setTextColor(context.getResources().getColor(R.color.gugu_nlva_production_item_other));
        if (_callBack != null) {
            for (comics item : list_comics) {
                // Author ids are compared with the comic at the position saved by the follow tap.
                if (item.getAuthor_id() == list_comics.get(_currentPosition).getAuthor_id()) {
                    item.setHas_follow(1);
                }
            }
            _callBack.onUpdateComicList(list_comics);
        }
    }

    @Override
    public void onUnFollow() {

    }

    @Override
    public void onFollowAuthorAlerts(Alerts alerts) {
        // Only alerts of type follow_by award coins here; other types are ignored.
        if ("follow_by".equals(alerts.getType())) {
            _coins = Integer.parseInt(alerts.getCoins());
            AnimationUtil animationUtil = new AnimationUtil(context);
            animationUtil.coinsShow(_coins, _textViewClick);
        }
    }

    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        // Coins parse from the alert string; non-numeric text throws NumberFormatException.
        _coins = Integer.parseInt(alerts.getCoins());
        AnimationUtil animationUtil = new AnimationUtil(context);
        animationUtil.coinsShow(_coins, _textViewClick);
    }

    @Override
    public void onComicAddComments(String commentId) {
        if (_callBack != null) {
            comment comments = new comment();
            comments.setNickname(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
            comments.setAvatar(Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR));
            comments.setMessage(_commentMessage);
            comments.setId(Integer.parseInt(commentId));
            // The comment list exists here because a reply starts from a shown preview, which
            // needs a non-empty list.
            list_comics.get(_currentPosition).getList_comment().add(0, comments);
            _callBack.onUpdateComicList(list_comics);
        }
    }

    @Override
    public void onCommentAddNetworkError(String msg) {

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; filled once per inflated row
     * by initView.
     */
    public class ViewHolder {
        private SimpleDraweeView imageView_mainimg;
        private LinearLayout linearLayout_top;
        private BarrageListView listView_barrage;
        private RelativeLayout relativeLayout_author;
        private UserAvatar imageView_img;
        private TextView textView_author;
        private TextView textView_desc;
        private TextView textView_page;
        private TextView textView_title;
        private TextView textView_talk;
        private TextView textView_like;
        private LinearLayout lpiLLLike;
        private LinearLayout lpiLLItems;
        private TextView textViewCommentNew;
        private UserAvatar imageViewComment;
        private TextView textViewCommenter;
        private LinearLayout commenter;
        private LinearLayout commentNewContainer;

        private LinearLayout share;
        private LinearLayout comment;
        private TextView textViewFollow;

        private TextView guguTextViewShare;
        private UserLevelView userLevelView;
        private TextView textViewTopic;
    }

    /**
     * Looks up each holder view once per inflated row; the avatar and level views come from ids
     * user_avatar and user_level rather than names matching their fields.
     */
    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.linearLayout_top = (LinearLayout) convertView.findViewById(R.id.linearLayout_top);
        viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
        viewHolder.textView_page = (TextView) convertView.findViewById(R.id.textView_page);

        viewHolder.imageView_mainimg = (SimpleDraweeView) convertView.findViewById(R.id.imageView_mainimg);
        viewHolder.listView_barrage = (BarrageListView) convertView.findViewById(R.id.listView_barrage);
        viewHolder.relativeLayout_author = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_author);
        viewHolder.imageView_img = (UserAvatar) convertView.findViewById(R.id.user_avatar);
        viewHolder.userLevelView = (UserLevelView)convertView.findViewById(R.id.user_level);
        viewHolder.textView_author = (TextView) convertView.findViewById(R.id.textView_author);
        viewHolder.textView_desc = (TextView) convertView.findViewById(R.id.textView_desc);
        viewHolder.textView_talk = (TextView) convertView.findViewById(R.id.textView_talk);
        viewHolder.textView_like = (TextView) convertView.findViewById(R.id.textView_like);
        viewHolder.lpiLLLike = (LinearLayout) convertView.findViewById(R.id.lpiLLLike);
        viewHolder.lpiLLItems = (LinearLayout) convertView.findViewById(R.id.lpiLLItems);
        viewHolder.textViewCommentNew = (TextView) convertView.findViewById(R.id.textViewCommentNew);

        viewHolder.imageViewComment = (UserAvatar) convertView.findViewById(R.id.imageViewComment);
        viewHolder.textViewCommenter = (TextView) convertView.findViewById(R.id.textViewCommenter);
        viewHolder.commenter = (LinearLayout) convertView.findViewById(R.id.commenter);
        viewHolder.commentNewContainer = (LinearLayout) convertView.findViewById(R.id.commentNewContainer);
        viewHolder.share = (LinearLayout) convertView.findViewById(R.id.share);
        viewHolder.comment = (LinearLayout) convertView.findViewById(R.id.comment);
        viewHolder.textViewFollow = (TextView) convertView.findViewById(R.id.textViewFollow);
        viewHolder.guguTextViewShare = (TextView) convertView.findViewById(R.id.guguTextViewShare);
        viewHolder.textViewTopic = (TextView) convertView.findViewById(R.id.textViewTopic);
    }

    /**
     * Picks up to BARRAGE_NUM distinct comments at random from the first 20. With 2 comments both
     * come back in random order; with 30, four distinct indexes below 20 are drawn. A null list
     * gives an empty result.
     */
    private List<comment> getListComment(List<comment> list_comment) {
        List<comment> list_comment_rest = new ArrayList<comment>();
        if (list_comment != null) {
            CreateUtils.trace(this, "getView() getList_comment() " + list_comment.size());
            // Starts at 4, the same value as BARRAGE_NUM, and shrinks to the list size when the
            // list is shorter.
            int size = 4;
            if (list_comment.size() <= BARRAGE_NUM) {
                size = list_comment.size();
            }

            int[] array_random = new int[size];
            Set<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < size; i++) {
                Random random = new Random();
                // The draw range is the list size capped at 20, never smaller than size, so enough
                // distinct indexes always exist for the loop to fill.
                int num = random.nextInt(list_comment.size() > 20 ? 20 : list_comment.size());
                array_random[i] = num;
                set.add(num);

                // A duplicate leaves the set size unchanged, so i is stepped back and the slot is
                // drawn again; a new index makes the set size i + 1 and the slot is kept.
                if (set.size() - 1 != i) i--;
                else {
                    array_random[i] = num;
                }
            }
            for (int i = 0; i < array_random.length; i++) {
                list_comment_rest.add(list_comment.get(array_random[i]));
            }
        }
        return list_comment_rest;
    }
}
