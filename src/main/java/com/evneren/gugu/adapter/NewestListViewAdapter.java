/*
 * Binds a list of comics to the rows of a ListView and handles every tap on those rows. getView
 * fills each row: title, page count, author, head image, topic, date and place, counts, a random
 * barrage of comments and the newest comment. Each clickable view gets its row position as its
 * tag, and the single onClick reads that tag back to open a profile or the comic page, show the
 * share dialog, like, follow, or open a reply popup. The click records the row, comic and tapped
 * view in fields; the API callbacks, which land on this adapter, read those fields to update that
 * row and then pass the changed list to the registered INewestListViewAdapter.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.CommentAddApi;
import com.evneren.gugu.api.ShareComicApi;
import com.evneren.gugu.api.comics.ComicLikeApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.users.FollowAuthorApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.utils.AnimationUtil;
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

/**
 * The adapter is its own click listener, scroll listener, share listener and API callback target,
 * so all of this state lives in one instance.
 */
public class NewestListViewAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, View.OnClickListener,
        IOnekeyShare, ShareComicApi.IShareComicApiCallback, FollowAuthorApi.IFollowAuthorApiCallback, CommentAddApi.ICommentAddApiCallback {

    /**
     * Upper bound on how many comments getListComment picks for a row's barrage.
     */
    public static final int BARRAGE_NUM = 4;
    private List<comics> list_comics;
    private Context context;
    private Handler _handler;
    private ListView listView;

    /**
     * Set by onScrollStateChanged: false when the list is idle, true while it is touched or
     * flinging.
     */
    private boolean isInit;  //用来判断是在滑动还是初始化

    /**
     * Row of the last share tap; set in clickShare and read by onShareComplete to pick the comic
     * whose share count changes.
     */
    private int _clickPosition;
    /**
     * Row of the last follow or reply tap; onFollow and onComicAddComments use it to find the
     * comic to update.
     */
    private int _currentPosition;
    /**
     * Passed to each new ShareDialog via setMode; stays null until set_shareMode is called.
     */
    private String _shareMode;
    private INewestListViewAdapter _callBack;

    private PopupWindow _popupWindow;
    private TextView textViewShare;
    /**
     * The view most recently tapped for share, follow, like or reply. Coin animations and the
     * follow label update target it, so a later tap redirects a pending callback's effect.
     */
    private TextView _textViewClick;

    private ShareComicApi _shareComicApi;
    private FollowAuthorApi _followAuthorApi;

    private CommentAddApi _commentAddApi;

    /**
     * Size in pixels requested for each row's head image; set once in the constructor from the
     * screen width.
     */
    private int _width;
    private int _height;

    private int _coins;
    private TextView _textViewAlerts;
    private ComicLikeApi  comicLikeApi;

    /**
     * Comic whose newest comment is being answered. The reply popup and the send button both read
     * comment index 0 of its list.
     */
    private comics _comicComment;
    private PopupWindow _pwComment;
    public TextView ah_rl_tv_send;
    public EditText ah_rl_et_comment;
    public TextView textViewReply;
    private InputMethodManager imm;     //输入法对话框
    /**
     * Text of the comment just sent, kept so onComicAddComments can build the local copy once the
     * server returns an id.
     */
    private String _commentMessage;

    /**
     * One API wrapper of each kind is created here and shared by all rows. The Handler binds to
     * the looper of the calling thread, so the adapter should be built on the main thread.
     */
    public NewestListViewAdapter(Context _context, List<comics> _list_comics) {
        this.isInit = false;
        this.list_comics = _list_comics;
        this.context = _context;
        this._handler = new Handler();
        this.comicLikeApi = new ComicLikeApi(_context);
        this._shareComicApi = new ShareComicApi(_context);
        this._followAuthorApi = new FollowAuthorApi(_context);
        this._commentAddApi = new CommentAddApi(_context);
        // Both sizes come from the screen width minus 200dp. For example, 1080px at density 3
        // leaves 480, so the width is 480*3/4 = 360 and the height is 480*3*5/32 = 225, an 8:5
        // ratio.
        _width=(ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(200)) * 3/4;
        _height=(ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(200)) * 3 *5/32;
    }

    /**
     * Must be called before a share tap for the dialog to get a mode.
     */
    public void set_shareMode(String _shareMode) {
        this._shareMode = _shareMode;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * The reply popup is anchored to this ListView, so it has to be set before any reply is
     * tapped.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public INewestListViewAdapter getCallBack() {
        return _callBack;
    }

    /**
     * Several callbacks only change the list when a callback is set, so without one, follow, share
     * and comment results are not reflected locally.
     */
    public void setCallBack(INewestListViewAdapter _callBack) {
        this._callBack = _callBack;
    }

    @Override
    public int getCount() {
        return list_comics.size();
    }
    @Override
    public Object getItem(int i) {
        return list_comics.get(i);
    }
    @Override
    public long getItemId(int i) {
        // Row position doubles as the id; the adapter does not declare stable ids.
        return i;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final comics Item = list_comics.get(position);
        ViewHolder viewHolder;
        // Standard row recycling: new rows are inflated and their views cached in a ViewHolder
        // tag; recycled rows reuse that holder, so every field below must be reset on each bind.
        if (convertView == null) {
            // Inflates with the app-wide context from ContextUtils and no parent, so the layout's
            // root parameters are not applied against the list.
            convertView = LayoutInflater.from(ContextUtils.getInstance()).inflate(R.layout.listview_production_item, null);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        // Some comics arrive with comic_id 0. Copying the plain id here lets the barrage tag,
        // share, like and comment calls use a usable id.
        if (Item.getComic_id() == 0) {
            Item.setComic_id(Item.getId());
        }

        viewHolder.linearLayout_top.setVisibility(View.VISIBLE);
        viewHolder.textView_title.setText("《" + Item.getTitle() + "》");
        // A block count of 0 hides the page label; otherwise 12 shows as "12P".
        if (Item.getBlock_count() != 0) {
            viewHolder.textView_page.setVisibility(View.VISIBLE);
            viewHolder.textView_page.setText(Item.getBlock_count() + "P");
        } else
            viewHolder.textView_page.setVisibility(View.GONE);


        String imgUrl = "";
        // An avatar containing "http" is used as given. Otherwise it is a server path, prefixed
        // with the Qiniu server URL and resized to 38dp square. A null avatar leaves an empty URI.
        if (Item.getAvatar() != null) {
            if (Item.getAvatar().contains("http"))
                imgUrl = Item.getAvatar();
            else
                imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + Item.getAvatar(), ScreenUtil.dpToPx(38), ScreenUtil.dpToPx(38));
        }

        Uri uri=Uri.parse(imgUrl);
        viewHolder.imageView_img.setImageURI(uri);


        // The head image is always treated as a server path and requested at the precomputed
        // _width by _height.
        uri=Uri.parse(
                QiniuApi.getImagePressUrl(API.getQiniuServerURL() + Item.getTitle_image(),_width , _height));
        viewHolder.imageView_mainimg.setImageURI(uri);

        viewHolder.relativeLayout_author.setVisibility(View.VISIBLE);

        if (Item.getTopic_name() != null && !"".equals(Item.getTopic_name())){
            viewHolder.textViewTopic.setText( "#"+Item.getTopic_name()+"#");
        }else
            viewHolder.textViewTopic.setText("");

        // A null or empty nickname shows the no-name string; every variant ends with a space
        // before the gender icon.
        if (Item.getNickname() != null)
            viewHolder.textView_author.setText(Item.getNickname().length() == 0 ? ContextUtils.getInstance().getString(R.string.gugu_noname)+ " " : Item.getNickname()+ " ");
        else
            viewHolder.textView_author.setText(ContextUtils.getInstance().getString(R.string.gugu_noname) + " ");
        // Sex "1" picks the male icon and any other value the female one. setCompoundDrawables
        // draws nothing until bounds are set, hence setBounds with the intrinsic size.
        Drawable drawable = ContextUtils.getInstance().getResources().getDrawable("1".equals(Item.getSex()) ? R.drawable.iman : R.drawable.iwoman);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.textView_author.setCompoundDrawables(null, null, drawable, null);

        String location = "";
        if (Item.getLocation() != null && Item.getLocation().length() > 0) {
            // Removes every occurrence of the city character from the location text.
            location = Item.getLocation().replace("市","");
        }
        // Cuts from just after the first '-' to two characters past the first ':'. For a
        // "year-month-day hour:minute:second" string this leaves "month-day hour:minute". The
        // string must contain both characters.
        viewHolder.textView_desc.setText(Item.getCreated().substring(Item.getCreated().indexOf("-")+1, Item.getCreated().indexOf(":") + 3) + "  " + location);
        viewHolder.textView_talk.setText(" " + Item.getComments());

        viewHolder.listView_barrage.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The tag is set to this row's comic id just before the check. The visibility therefore
        // depends only on whether the comic has a comment list.
        viewHolder.listView_barrage.setTag(Item.getComic_id());
        if (viewHolder.listView_barrage.getTag() != null && (int)viewHolder.listView_barrage.getTag() == Item.getComic_id() && Item.getList_comment() != null) {
            viewHolder.listView_barrage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.listView_barrage.setVisibility(View.GONE);
        }

        if (Item.getList_comment() != null) {
            //评论列表
            CreateUtils.trace(this, "getView() comicid==" + Item.getComic_id() + "comment==" + Item.getList_comment().size() + "getComments()==" + Item.getComments());

            final ViewHolder holder = viewHolder;
            // The barrage adapter is set in a posted task that rereads list_comics at run time.
            // Because getListComment samples at random, each bind may show different comments.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    holder.listView_barrage.setAdapter(new BarrageListViewAdapter(context, getListComment(list_comics.get(position).getList_comment())));
                }
            });

            //comment
            if(Item.getList_comment().size()>0)
            {
                // Comment index 0 is treated as the newest one; onComicAddComments inserts new
                // comments there. The avatar follows the same "http" rule as the author's, at
                // 25dp, and it must be non-null here.
                viewHolder.commentNewContainer.setVisibility(View.VISIBLE);
                String imgUrlcomment = "";
                if (Item.getList_comment().get(0).getAvatar().contains("http"))
                    imgUrlcomment = Item.getList_comment().get(0).getAvatar();
                else
                    imgUrlcomment = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + Item.getList_comment().get(0).getAvatar(), ScreenUtil.dpToPx(25), ScreenUtil.dpToPx(25));
                // Placeholder image is set first so a recycled row does not keep the previous
                // commenter's picture while the new URI loads.
                viewHolder.imageViewComment.setImageResource(R.drawable.img);

                uri = Uri.parse(imgUrlcomment);
                viewHolder.imageViewComment.setImageURI(uri);


                if (Item.getList_comment().get(0).getNickname() != null)
                    viewHolder.textViewCommenter.setText(Item.getList_comment().get(0).getNickname().length() == 0 ? ContextUtils.getInstance().getString(R.string.gugu_noname) + " " : Item.getList_comment().get(0).getNickname() + " ");
                else
                    viewHolder.textViewCommenter.setText(ContextUtils.getInstance().getString(R.string.gugu_noname) + " ");

                viewHolder.textViewCommentNew.setText(Item.getList_comment().get(0).getMessage());
            }else
                viewHolder.commentNewContainer.setVisibility(View.GONE);
        } else {
            viewHolder.commentNewContainer.setVisibility(View.GONE);
        }


        // The share count is kept as a string, while likes are a number shown with a leading space
        // that changeLike trims off.
        viewHolder.guguTextViewShare.setText(Item.getShare());
        viewHolder.textView_like.setText(" "+Item.getLikes());
        setLikeDrawable(viewHolder.textView_like, Item.getHas_like() == 1?true:false);

        // Tags are rewritten on every bind, so a recycled view always reports the position it
        // currently shows; onClick relies on these Integer tags.
        viewHolder.relativeLayout_author.setTag(position);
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

        // The follow button is hidden, but keeps its space, when the author is the logged-in user;
        // the user id string is compared with the author id as text.
        if(Settings.getUserId().equals(""+Item.getAuthor_id()))
            viewHolder.textViewFollow.setVisibility(View.INVISIBLE);
        else
            viewHolder.textViewFollow.setVisibility(View.VISIBLE);
        // has_follow "0" shows the follow label on a pink outlined background in the tab colour.
        // Any other value shows the cancel label with no background in the secondary colour, the
        // same look onFollow applies.
        viewHolder.textViewFollow.setText("0".equals(""+Item.getHas_follow())?TPUtil.parseResString(context,R.string.gugu_haa_follow):TPUtil.parseResString(context,R.string.gugu_haa_follow_cancle));
        viewHolder.textViewFollow.setBackgroundDrawable("0".equals(""+Item.getHas_follow())?context.getResources().getDrawable(R.drawable.corner_pink_all_stroke):null);
        viewHolder.textViewFollow.setTextColor("0".equals(""+Item.getHas_follow())?context.getResources().getColor(R.color.gugu_tabtitle_color):context.getResources().getColor(R.color.gugu_nlva_production_item_other));
        viewHolder.textViewFollow.setTag(position);
        viewHolder.textViewFollow.setOnClickListener(this);

        return convertView;
    }

    /**
     * 设置喜欢背景
     *
     * @param textViewLike
     * @param isLike
     */
    private void setLikeDrawable(TextView textViewLike, boolean isLike) {
        // Picks the filled like icon when liked and the outline one otherwise. Bounds are set
        // because setCompoundDrawables needs them.
        Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(isLike ? R.drawable.gugu_comic_item_like2:R.drawable.gugu_comic_item_like);
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(),
                drawable_like.getMinimumHeight());
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
    }

    /**
     * Only sends a like when the comic is not yet liked; there is no unlike path. The comic id
     * falls back to the plain id as in getView.
     */
    public void changeLike(final TextView v, final comics comic) {
        if (comic.getHas_like() == 0) {
            CreateUtils.trace(this, "changeLike()");
            if (comic.getComic_id() == 0) {
                comic.setComic_id(comic.getId());
            }
            comicLikeApi.Like("" + comic.getComic_id(), new ComicLikeApi.ComicLikeCallback() {
                @Override
                public void onLikeSuccess() {
                    // On success the comic id is stored in Settings as liked. The count is taken
                    // from the label text plus one, so " 7" becomes 8, then the icon and text are
                    // updated and the callback gets the single changed comic.
                    Settings.setVal("" + comic.getComic_id(), Constants.TRUE);
                    comic.setHas_like(1);
                    comic.setLikes(Integer.parseInt(v.getText().toString().trim()) + 1);
                    setLikeDrawable(v, true);
                    v.setText("" + comic.getLikes());
                    if (_callBack != null) {
                        _callBack.onUpdateComicList(true, comic);
                    }
                }


                @Override
                public void onComicLikeAlerts(Alerts alerts) {
                    Settings.setVal(Constants.KEY_LIKE, Constants.TRUE);
                    _textViewAlerts = v;
                    _coins = Integer.parseInt(alerts.getCoins());
                    AnimationUtil animationUtil = new AnimationUtil(context);
                    animationUtil.coinsShow(_coins, _textViewClick);
                }
            });
        }
    }

    /**
     * Only effect is flipping isInit; no images or data are paused here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isInit = false;
                break;
            default:
                isInit = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onClick(View v) {
        // the send button of the comment popup carries no position tag
        Object tag = v.getTag();
        // comic stays null for the send button, and any other branch that uses it relies on the
        // row tag being present.
        comics comic = tag instanceof Integer ? list_comics.get((Integer) tag) : null;
        switch(v.getId())
        {
            // Unregistered users get TPUtil.open instead of sending. Otherwise the text is sent as
            // a reply to comment index 0 of _comicComment and kept in _commentMessage for
            // onComicAddComments. The popup closes even when the text was empty.
            case R.id.ah_rl_tv_send:
                if (!Settings.isRegistered()) {
                    TPUtil.open(context, true);
                } else {
                    TPUtil.toggleKeyboard(ah_rl_et_comment, true);
                    if(ah_rl_et_comment.getText().length() > 0) {
                        _commentMessage = ah_rl_et_comment.getText().toString();
                        _commentAddApi.sendComment("" + this._comicComment.getComic_id(), ah_rl_et_comment.getText().toString(), ""+ this._comicComment.getList_comment().get(0).getId(), this);
                    }else
                        CreateUtils.trace(this, "click()", TPUtil.parseResString(context, R.string.ha_edit_null));
                    _pwComment.dismiss();
                }
                break;

            case R.id.share:
                clickShare(v, comic);
                break;
            // Opens the profile of the newest commenter, not the comic's author.
            case R.id.imageViewComment:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + comic.getList_comment().get(0).getUser_id());
                    TPUtil.startActivity(context, AnotherActivity.class, bundle);
                }
                break;
            case R.id.textViewCommentNew:
                CreateUtils.trace(this,"弹出对话话回复");
                // Row, view and comic are recorded before the popup opens, because
                // showPopwindowComment and the later send read _comicComment and the callbacks
                // read _currentPosition.
                this._textViewAlerts = (TextView) v;
                this._currentPosition = (Integer) v.getTag();
                this._textViewClick = (TextView) v;
                this._comicComment = comic;
                showPopwindowComment();
                break;
            // The comment button and the item body both open the comic page.
            case R.id.comment:
                clickComic(comic);
                break;
            case R.id.lpiLLItems: //H5页面呈现
                clickComic(comic);
                break;
            case R.id.relativeLayout_author:
                clickComicAuthor(comic);
                break;
            case R.id.textViewFollow:  //关注
                if (!Settings.isRegistered()) {
                    TPUtil.open(context, true);
                } else {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A220);
                    // Position and view are stored before the request so onFollow can update this
                    // label and mark this author's comics.
                    _currentPosition = (Integer) v.getTag();
                    _textViewClick = (TextView) v;
                    followAuthor(_textViewClick, comic);
                }
                break;
            case R.id.lpiLLLike:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A222);
                // The like view is child 0 of the tapped LinearLayout; it is stored after
                // clickLike so that alert animations target it.
                clickLike((TextView) ((LinearLayout) v).getChildAt(0), comic);
                _textViewClick = (TextView) ((LinearLayout) v).getChildAt(0);
                break;
        }
    }

    /**
     * 显示对话弹出框
     */
    private void showPopwindowComment() {
        // 布局控制
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup is inflated anew on every reply tap, and the public edit, reply and send
        // fields are repointed to its views.
        View popupView = inflater.inflate(R.layout.view_h5_comment, null);
        ah_rl_et_comment = (EditText) popupView.findViewById(R.id.ah_rl_et_comment);
        textViewReply = (TextView) popupView.findViewById(R.id.textViewReply);
        ah_rl_tv_send = (TextView) popupView.findViewById(R.id.ah_rl_tv_send);
        ah_rl_tv_send.setOnClickListener(this);
        String reply = textViewReply.getText().toString();
        // Replaces the full-width colon in the reply label with the commenter's nickname plus that
        // colon, so the label names who is being answered.
        textViewReply.setText(reply.replace("：",this._comicComment.getList_comment().get(0).getNickname()+"："));

        // 设置 PopupWindow
        _pwComment = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup must be focusable for the EditText to take input. ADJUST_RESIZE lets the
        // keyboard push it up, and it is shown at the bottom of listView over a 0xb0 alpha black
        // background.
        _pwComment.setFocusable(true);
        _pwComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        _pwComment.setBackgroundDrawable(dw);
        _pwComment.showAtLocation(listView, Gravity.BOTTOM, 0, 0);

        //延迟弹出键盘
        popupInputMethodWindow();
    }

    //延迟弹出软键盘
    private void popupInputMethodWindow() {
        // Posted with no delay, so it runs after the current message, once the popup is on screen,
        // and then toggles the soft keyboard.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm = (InputMethodManager)ah_rl_et_comment.getContext().getSystemService(context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }


    /**
     * 关注
     */
    public void followAuthor(final TextView textView, final comics comic) {
        // Ignores rapid repeat taps and comics whose has_follow is not "0", so a followed author
        // is never re-sent.
        if (TPUtil.isFastClick() || !"0".equals(""+comic.getHas_follow())) {
            return;
        }
        _followAuthorApi.followOne(""+comic.getAuthor_id(), "0", this);
    }

    /**
     * Records the row and its share count view for onShareComplete and the coin animation. A new
     * ShareDialog is built per tap, with this adapter as its share listener.
     */
    private void clickShare(View v, comics comic) {
        _clickPosition = (Integer) v.getTag();
        textViewShare = (TextView) ((LinearLayout) v).getChildAt(0);
        _textViewClick = (TextView) ((LinearLayout) v).getChildAt(0);

        ShareDialog _shareDialog = null;

        if (_shareDialog == null){
            _shareDialog = new ShareDialog(context);
            _shareDialog.setMode(_shareMode);
            _shareDialog.setmIOneKeyShare(this);
        }

        //数据来源
        _shareDialog.onShowShare(ShareUtil.getComicShareModel(comic));
        //显示窗口
        _shareDialog.show();
    }

    /**
     * Throttled like onClick's other taps, and sends unregistered users to TPUtil.open. Types 1, 2
     * and 3 each log their own event, and any type still goes on to changeLike.
     */
    private void clickLike(TextView v, comics comic) {
        if (TPUtil.isFastClick()) {
            return;
        }
        if (!Settings.isRegistered()) {
            TPUtil.open(context, true);
        } else {
            switch (comic.getType()){
                case 1:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A43);
                    break;
                case 2:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A46);
                    break;
                case 3:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A63);
                    break;
            }
            changeLike(v, comic);
        }

    }

    /**
     * Only types 1, 2 and 3 open the comic page, each with its own event; any other type does
     * nothing.
     */
    private void clickComic(comics comic){
        switch(comic.getType()){
            case 1:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A42);
                H5Activity.open(context, comic);
                break;
            case 2:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A45);
                H5Activity.open(context, comic);
                break;
            case 3:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A64);
                H5Activity.open(context, comic);
                break;
        }
    }


    /**
     * 点击主页
     */
    private void clickComicAuthor(comics comic){
        // The event is logged before the fast-click check, so it counts even when the navigation
        // is throttled. Type 3 logs nothing but still opens the profile.
        if (comic.getType() == 1) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A26);
        } else if (comic.getType() == 2) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A27);
        }
        if (TPUtil.isFastClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + comic.getAuthor_id());
        TPUtil.startActivity(context, AnotherActivity.class, bundle);
    }

    @Override
    public void onShareComplete() {
        CreateUtils.trace(this, "onShareComplete");
        if (this._callBack != null) {
            List<comics> mComicsList = this.list_comics;
            // Scans for the index equal to _clickPosition and increments that comic's share
            // string, "5" becoming "6", then passes the whole list to the callback.
            for (int i = 0; i < mComicsList.size(); i++) {
                if (i == this._clickPosition) {
                    int share = Integer.parseInt(mComicsList.get(this._clickPosition).getShare());
                    share++;
                    mComicsList.get(i).setShare("" + share);
                    this._callBack.onUpdateComicList(mComicsList);
                    break;
                }
            }
        }
        //分享接口上传
        _shareComicApi.shareComic("" + this.list_comics.get(this._clickPosition).getComic_id(), this);
    }


    @Override
    public void onShareAlerts(List<Alerts> listAlerts) {
        // The share flag is stored even when no alert came back; coins come only from the first
        // alert.
        Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);
        if (listAlerts != null && listAlerts.size()>0){
            Alerts alerts = listAlerts.get(0);
            this._coins = Integer.parseInt(alerts.getCoins());
            AnimationUtil animationUtil = new AnimationUtil(context);
            animationUtil.coinsShow(_coins, _textViewClick);
        }
    }

    @Override
    public void onFollow() {
        CreateUtils.trace(this, "onFollow()");
        // Gives the last tapped follow label the followed look from getView, without waiting for a
        // rebind.
        this._textViewClick.setText(TPUtil.parseResString(context,R.string.gugu_haa_follow_cancle));
        this._textViewClick.setBackgroundDrawable(null);
        this._textViewClick.setTextColor(context.getResources().getColor(R.color.gugu_nlva_production_item_other));
        if (this._callBack != null) {
            // Every comic by the same author is marked followed, so that author's other rows show
            // it on their next bind.
            for (comics c : this.list_comics) {
                if (c.getAuthor_id() == this.list_comics.get(this._currentPosition).getAuthor_id()) c.setHas_follow(1);
            }

            this._callBack.onUpdateComicList(this.list_comics);
        }
    }


    @Override
    public void onUnFollow() {

    }

    @Override
    public void onFollowAuthorAlerts(Alerts alerts) {
        // Only alerts of type "follow_by" store the follow flag and play the coin animation; other
        // types are ignored.
        if ("follow_by".equals(alerts.getType())) {
            Settings.setVal(Constants.KEY_FOLLOW, Constants.TRUE);
            this._coins = Integer.parseInt(alerts.getCoins());
            AnimationUtil animationUtil = new AnimationUtil(context);
            animationUtil.coinsShow(_coins, _textViewClick);
        }
    }

    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
        // Coins are parsed from the alert's string, so a non-numeric value throws here.
        this._coins = Integer.parseInt(alerts.getCoins());
        AnimationUtil animationUtil = new AnimationUtil(context);
        animationUtil.coinsShow(_coins, _textViewClick);
    }

    @Override
    public void onComicAddComments(String commentId) {
        if (this._callBack != null) {
            // Builds a local copy of the sent comment from the stored nickname, avatar and
            // _commentMessage, using the id the server returned.
            comment newComment = new comment();
            newComment.setNickname(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
            newComment.setAvatar(Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR));
            newComment.setMessage(_commentMessage);
            newComment.setId(Integer.parseInt(commentId));
            // Inserting at index 0 makes it the newest comment shown for that row once the
            // callback rebinds the list.
            this.list_comics.get(this._currentPosition).getList_comment().add(0, newComment);
            this._callBack.onUpdateComicList(this.list_comics);
        }
    }


    @Override
    public void onCommentAddNetworkError(String desc) {
    }

    /**
     * Runs once per inflated row, so findViewById is not repeated when rows are recycled.
     */
    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.linearLayout_top = (LinearLayout) convertView.findViewById(R.id.linearLayout_top);
        viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title); //标题
        viewHolder.textView_page = (TextView) convertView.findViewById(R.id.textView_page); //页码
        viewHolder.imageView_mainimg = (SimpleDraweeView) convertView.findViewById(R.id.imageView_mainimg); //头图

        viewHolder.listView_barrage = (BarrageListView) convertView.findViewById(R.id.listView_barrage); //弹出评论
        viewHolder.relativeLayout_author = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_author); //头部
        viewHolder.imageView_img = (SimpleDraweeView) convertView.findViewById(R.id.imageView_img); //头像
        viewHolder.textView_author = (TextView) convertView.findViewById(R.id.textView_author); //作者
        viewHolder.textView_desc = (TextView) convertView.findViewById(R.id.textView_desc); //日期和地址
        viewHolder.textView_talk = (TextView) convertView.findViewById(R.id.textView_talk);
        viewHolder.textView_like = (TextView) convertView.findViewById(R.id.textView_like);

        viewHolder.lpiLLLike = (LinearLayout)convertView.findViewById(R.id.lpiLLLike);
        viewHolder.lpiLLItems = (LinearLayout) convertView.findViewById(R.id.lpiLLItems);

        viewHolder.textViewCommentNew = (TextView)convertView.findViewById(R.id.textViewCommentNew);
        viewHolder.imageViewComment = (SimpleDraweeView) convertView.findViewById(R.id.imageViewComment);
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
     * Cached child views of one row, stored as the row's tag by getView.
     */
    public class ViewHolder {
        private LinearLayout linearLayout_top;
        private TextView textView_title;
        private TextView textView_page;
        private SimpleDraweeView imageView_mainimg;

        private BarrageListView listView_barrage;
        private RelativeLayout relativeLayout_author;
        private SimpleDraweeView imageView_img;
        private TextView textView_author;
        private TextView textView_desc;
        private TextView textView_talk;
        private TextView textView_like;
        private LinearLayout lpiLLLike;
        private LinearLayout lpiLLItems;

        private TextView textViewCommentNew;
        private SimpleDraweeView imageViewComment;
        private TextView textViewCommenter;
        private LinearLayout commenter;
        private LinearLayout commentNewContainer;

        private LinearLayout share;
        private LinearLayout comment;
        private TextView textViewFollow;
        private TextView guguTextViewShare;

        private TextView textViewTopic;
    }

    /**
     * The first overload reports one comic after a like; the second gets the whole list after a
     * share, follow or new comment.
     */
    public interface INewestListViewAdapter {
        public void onUpdateComicList(boolean isLike, comics _comics);

        public void onUpdateComicList(List<comics> _mComicsList);
    }

    /**
     * 获取评论列表
     */
    private List<comment> getListComment(List<comment> list_comment){
        //随即获取弹幕评论
        int size = BARRAGE_NUM;
        // Returns up to BARRAGE_NUM distinct comments chosen at random from the first 20. A null
        // or empty list gives an empty result.
        List<comment> list_comment_rest = new ArrayList<>();
        if (list_comment != null) {
            CreateUtils.trace(this, "getView() getList_comment() " + list_comment.size());
            // size is min(BARRAGE_NUM, count), so it never exceeds the number of distinct indices
            // available and the loop can finish.
            if(list_comment.size()<= BARRAGE_NUM) size = list_comment.size();
            int[] array_random = new int[size];
            Set<Integer> set = new HashSet<Integer>();
            int i = 0;
            while (i < size) {
                Random random = new Random();
                // Indices are drawn from the first min(count, 20) comments. With 30 comments, 4
                // are taken from indices 0 to 19; with 3, all three are returned in random order.
                int a = random.nextInt(list_comment.size() > 20 ? 20 : list_comment.size());
                array_random[i] = a;
                set.add(a);
                // A duplicate index leaves the set's size unchanged; decrementing i, then the ++i
                // below, retries the same slot.
                if (set.size() - 1 != i) { //如果生成的集合长度和索引不一样，继续生成
                    --i;
                } else {
                    array_random[i] = a;
                }
                ++i;
            }
            // Comments are added in draw order, so the barrage order is random too.
            for (int j = 0; j < array_random.length; j++) {
                list_comment_rest.add(list_comment.get(array_random[j]));
            }
        }
        return list_comment_rest;
    }
}
