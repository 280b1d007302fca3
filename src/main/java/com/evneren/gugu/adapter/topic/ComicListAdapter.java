/*
 * Turns a list of comics into feed rows and handles every tap on those rows: like, share, follow,
 * open the comic or an author, and reply to the newest comment. newView builds each row once and
 * caches its views in a ViewHolder, and bindView fills the row for each comic; the comic object is
 * kept in view tags so onClick can recover it. Actions that reach the server store the tapped
 * view, comic or position in fields first, and the API callbacks read those fields to update the
 * list in place. The list is then handed to IComicListAdapter.onUpdateComicList.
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
import com.evneren.gugu.utils.ReceiverUtils;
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

public class ComicListAdapter extends BucketListAdapter<comics> implements View.OnClickListener,
		IOnekeyShare, 
		ShareComicApi.IShareComicApiCallback, 
		FollowAuthorApi.IFollowAuthorApiCallback,CommentAddApi.ICommentAddApiCallback {
	
	/**
	 * Receives the whole backing list after a share, follow or new comment has changed it locally,
	 * so the owner can refresh its data.
	 */
	public interface IComicListAdapter {
		void onUpdateComicList(List<comics> fetched);
	}
	
	/**
	 * Thumbnail size requested from Qiniu, computed once in the constructor from the screen width.
	 */
	private int mWidth;
	private int mHeight;
	
	private Handler			mHandler		= new Handler();
	private Context			mContext		= null;
	/**
	 * Set by clickShare; the share callbacks read it together with mElement.
	 */
	private TextView		mTextViewClickShare	= null;
	/**
	 * The follow button last tapped; onFollow reads its tag to learn which author was followed.
	 */
	private TextView		mTextViewClickFollow;
    private TextView		mTextViewAlerts;
	/**
	 * Coins from the first share alert; it is only stored here.
	 */
	private int				mCoins				= 0;
	private IComicListAdapter	mCallBack	= null;
	
	/**
	 * Comic being shared, set by clickShare and read by onShareComplete to bump its count and
	 * report the share.
	 */
	private comics     mElement = null;
	private ListView mListView;
	
	/**
	 * Upper limit on how many comments getListComment picks for a row's barrage.
	 */
	public static final int BARRAGE_NUM = 4;
    
    private ShareComicApi mShareComicApi;
    private ComicLikeApi comicLikeApi;
    private PopupWindow mPopupWindowComment;
    public EditText ah_rl_et_comment;
    public TextView ah_rl_tv_send;
    public TextView textViewReply;
    private FollowAuthorApi mFollowAuthorApi;
    /**
     * List index of the comic whose newest comment is being answered; set when the comment text is
     * tapped and read by the send click and onComicAddComments.
     */
    private int mCurrentPosition;
    /**
     * Text of the reply just sent, kept so onComicAddComments can build the local comment once the
     * server returns its id.
     */
    private String mCommentMessage;
    private CommentAddApi mCommentAddApi;
    
	public ListView getmListView() {
		return mListView;
	}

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
	 * Creates one API client per action and derives the thumbnail size: with a 1080 px screen at
	 * 3x density, 200 dp is 600 px, so the base is 480, mWidth = 480*3/4 = 360 and mHeight =
	 * 480*3*5/32 = 225, a 8:5 box.
	 */
	public ComicListAdapter(Context ctx, List<comics> elements) {
		super(ctx, elements);
		mContext = ctx;
		mShareComicApi = new ShareComicApi(ctx);
		comicLikeApi = new ComicLikeApi(ctx);
		mFollowAuthorApi = new FollowAuthorApi(ctx);
		mCommentAddApi = new CommentAddApi(ctx);
		mWidth  = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200.0F)) * 3 /4;
		mHeight = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200.0F)) * 3 * 5 / 32;
	}

	@Override
	protected View newView(int position, comics element) {
		View view = View.inflate(getmContext(), R.layout.listview_production_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder.mAuthorAvatar = (SimpleDraweeView)view.findViewById(R.id.imageView_img);
		holder.mCommentNewContainer = (LinearLayout)view.findViewById(R.id.commentNewContainer);
		holder.mCommentAvatar = (SimpleDraweeView)view.findViewById(R.id.imageViewComment);
		holder.mThumb  = (SimpleDraweeView)view.findViewById(R.id.imageView_mainimg);
		
		
		holder.mAuthor = (TextView)view.findViewById(R.id.textView_author);
		holder.mFollow = (TextView)view.findViewById(R.id.textViewFollow);
		holder.mTime = (TextView)view.findViewById(R.id.textView_desc);
		holder.mTitle = (TextView)view.findViewById(R.id.textView_title);
		holder.mTopic = (TextView)view.findViewById(R.id.textViewTopic);
		holder.mPageSize = (TextView)view.findViewById(R.id.textView_page);
		holder.mCommentAuthor = (TextView)view.findViewById(R.id.textViewCommenter);
		holder.mCommentContent = (TextView)view.findViewById(R.id.textViewCommentNew);

		holder.mShare = (TextView)view.findViewById(R.id.guguTextViewShare);
		holder.mComment = (TextView)view.findViewById(R.id.textView_talk);
		holder.mPraise = (TextView)view.findViewById(R.id.textView_like);
		holder.mShareHolder = view.findViewById(R.id.share);
		holder.mCommentHolder = view.findViewById(R.id.comment);
		holder.mPraiseHolder = view.findViewById(R.id.lpiLLLike);
		
		holder.mRelativeLayoutAuthor = (RelativeLayout)view.findViewById(R.id.relativeLayout_author);
		holder.mBarrageListView = (BarrageListView)view.findViewById(R.id.listView_barrage);

		holder.mComicItem = (LinearLayout)view.findViewById(R.id.lpiLLItems); 
		holder.mComicItem.setOnClickListener(this);
		
		holder.mShareHolder.setOnClickListener(this);
		holder.mCommentHolder.setOnClickListener(this);
		holder.mPraiseHolder.setOnClickListener(this);
		holder.mFollow.setOnClickListener(this);
		holder.mRelativeLayoutAuthor.setOnClickListener(this);
		holder.mCommentAvatar.setOnClickListener(this);
		holder.mCommentContent.setOnClickListener(this);
		view.setTag(holder);

		return view;
	}

	/**
	 * Cache of a row's child views so bindView does not repeat findViewById for each comic.
	 */
	class ViewHolder {
		private View mLinearLayoutTop;
		private SimpleDraweeView mAuthorAvatar;
		private LinearLayout mCommentNewContainer;
        private SimpleDraweeView mThumb;
		private TextView mTitle;
		private TextView mTopic;
		private TextView mAuthor;
		private TextView mFollow;
		private TextView mTime;
		private TextView mPageSize;
		private TextView mCommentAuthor;
		private TextView mCommentContent;

		private View mShareHolder;
		private TextView mShare;
		private View mCommentHolder;
		private TextView mComment;
		private View mPraiseHolder;
		private TextView mPraise;
		
		private SimpleDraweeView mCommentAvatar;
		private RelativeLayout mRelativeLayoutAuthor;
		
		private BarrageListView mBarrageListView;
		
		private LinearLayout mComicItem;
	}

	@Override
	protected void bindView(View view, final int position, final comics element) {
		final ViewHolder holder = (ViewHolder)view.getTag();
		
		// Some comics come with comic_id 0; the id field is used instead, so the tags and API
		// calls below get a usable id.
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
		// This view is tagged with the list position, not the comic, because the reply flow looks
		// the comic up again through getList().
		holder.mCommentContent.setTag(position);
		
		holder.mAuthorAvatar.setImageResource(R.drawable.img);
		String iconUrl="";
		// An avatar containing "http" is used as is; otherwise it is a Qiniu key, resized to 75
		// dp. A null avatar leaves an empty URI string.
		if(element.getAvatar()!=null){
		   if(element.getAvatar().contains("http")){
		       iconUrl =element.getAvatar();
		   }else {
		       iconUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getAvatar(),
		               ScreenUtil.dpToPx(75.0F), ScreenUtil.dpToPx(75.0F));
		   }
	   }
		Uri uri = Uri.parse(iconUrl);
		holder.mAuthorAvatar.setImageURI(uri);
		
		String thumUrl = QiniuApi
				.getImagePressUrl(API.getQiniuServerURL() + element.getTitle_image(), mWidth,
						mHeight);
		uri = Uri.parse(thumUrl);
		holder.mThumb.setImageURI(uri);
		holder.mTitle.setText("《" + element.getTitle() + "》");
		
		// A block count of 0 hides the page label; for example 12 blocks shows "12P".
		if(element.getBlock_count() != 0) {
		    holder.mPageSize.setVisibility(View.VISIBLE);
		    holder.mPageSize.setText (element.getBlock_count() + "P");
		}else {
		    holder.mPageSize.setVisibility(View.GONE);
		}
		
		if(element.getTopic_name() != null && !"".equals(element.getTopic_name())) {
		    holder.mTopic.setText("#" + element.getTopic_name() + "#");
        }else {
            holder.mTopic.setText("");
        }
		
		
		// A null or empty nickname shows the no-name string; the trailing space separates the name
		// from the gender icon placed to its right.
		if (element.getNickname() != null) 
		    holder.mAuthor.setText(element.getNickname().length() == 0 ? 
                    ContextUtils.getInstance().getString(R.string.gugu_noname) + " " : 
                        element.getNickname() + " ");
		else 
		    holder.mAuthor.setText(ContextUtils.getInstance().getString(R.string.gugu_noname) + " ");
		
		// Sex "1" picks the male icon; any other value, null included, picks the female icon.
		Drawable drawable = ContextUtils.getInstance().getResources().getDrawable("1".equals(element.getSex())?R.drawable.iman:R.drawable.iwoman);
		// setCompoundDrawables draws nothing unless the drawable's bounds are set, so they are set
		// to its intrinsic size.
		drawable.setBounds(0, 0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.mAuthor.setCompoundDrawables(null, null, drawable, null);
		
		String location = "";
		if (element.getLocation() != null && element.getLocation().length() > 0) {
		    // Every occurrence of the character 市 is removed from the location.
		    location = element.getLocation().replace("市", "");
		}
		// Keeps the text from after the first "-" up to two characters past the first ":", so
		// "YYYY-MM-DD hh:mm:ss" shows as "MM-DD hh:mm", followed by the location.
		holder.mTime.setText(element.getCreated().substring(element.getCreated().indexOf("-") + 1, 
		                     element.getCreated().indexOf(":") + 3) + 
		                     "  " + location);
		
		holder.mComment.setText(" " + element.getComments());
		holder.mShare.setText(element.getShare());
		initBarrageAndNewestComment(element, holder);
	
		setLikeDrawable (holder.mPraise, element);

        initFollow(element, holder);
	}
	
	/**
	 * The follow button is hidden, but keeps its space, when the signed-in user wrote the comic.
	 * Its label is "follow" while has_follow is 0 and the cancel text otherwise.
	 */
	private void initFollow(final comics element, final ViewHolder holder) {
	    holder.mFollow.setVisibility(Settings.getUserId().equals(element.getAuthor_id()+"")?View.INVISIBLE:View.VISIBLE);
	    holder.mFollow.setText("0".equals(element.getHas_follow() + "") ?
	            TPUtil.parseResString(mContext, R.string.gugu_haa_follow) :
	                TPUtil.parseResString(mContext, R.string.gugu_haa_follow_cancle));
	}
	
	/**
	 * Shows the like count with a leading space and picks the filled icon only when has_like is 1.
	 * changeLike relies on that format when it parses the count back.
	 */
	private void setLikeDrawable(TextView textViewLike, comics element) {
	    CreateUtils.trace(this, "setLikeDrawable");
	    textViewLike.setText(" " + element.getLikes());
	    final boolean islike = (element.getHas_like() == 1) ? true : false;
	    Drawable drawable_like =  ContextUtils.getInstance().getResources().
	            getDrawable(islike ? 
	                    R.drawable.gugu_comic_item_like2 : R.drawable.gugu_comic_item_like);
	    drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
	    textViewLike.setCompoundDrawables(drawable_like, null, null, null);
	}
	
	/**
	 * Shows the barrage list and the newest-comment line for a comic. Both stay hidden when the
	 * comic has no comment list.
	 */
	private void initBarrageAndNewestComment(final comics element, final ViewHolder holder) {
	    holder.mBarrageListView.setSelector(new ColorDrawable(0));
        // bindView has just set this tag to the comic id, so the check comes down to whether a
        // comment list exists. The tag is unboxed from Integer for the comparison.
        if (null != holder.mBarrageListView.getTag() && 
                ((Integer)holder.mBarrageListView.getTag()) == element.getComic_id() && 
                element.getList_comment() != null) {
            holder.mBarrageListView.setVisibility(View.VISIBLE);
        }else {
            holder.mBarrageListView.setVisibility(View.GONE);
        }
	    if (element.getList_comment() != null) {
	        CreateUtils.tracerr(this, "initBarrageAndNewestComment() comicid==" + element.getComic_id() + 
	                "comment==" + element.getList_comment().size() + "getComments()==" + element.getComments());
	        // The barrage adapter is queued on the handler instead of being set inline, so it is
	        // attached after this bind pass. Each bind draws a new random pick of comments.
	        mHandler.post(new Runnable() {
                @Override
                public void run() {
                    holder.mBarrageListView.setAdapter(new BarrageListViewAdapter(mContext, 
                            getListComment(element.getList_comment())));
                }
            });
	        // The first comment in the list is treated as the newest and fills the avatar (25 dp
	        // Qiniu size unless it already has "http"), name and text line.
	        if (element.getList_comment().size() > 0) {
                holder.mCommentNewContainer.setVisibility(View.VISIBLE);
                holder.mCommentAvatar.setImageResource(R.drawable.img);
                Uri uri;
                String iconUrl="";
                if(element.getList_comment().get(0).getAvatar().contains("http")){
                    iconUrl=element.getList_comment().get(0).getAvatar();
                }else {
                    iconUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() +
                            element.getList_comment().get(0).getAvatar(), ScreenUtil.dpToPx(25.0F), ScreenUtil.dpToPx(25.0F));
                }
                uri = Uri.parse(iconUrl);
                holder.mCommentAvatar.setImageURI(uri);
                if (element.getList_comment().get(0).getNickname() != null) 
                    holder.mCommentAuthor.setText(element.getList_comment().get(0).getNickname().length() == 0 ? 
                            ContextUtils.getInstance().getString(R.string.gugu_noname) + " " : 
                                element.getList_comment().get(0).getNickname() + " ");
	            else 
	                holder.mCommentAuthor.setText(ContextUtils.getInstance().getString(R.string.gugu_noname) + " ");
                holder.mCommentContent.setText(element.getList_comment().get(0).getMessage());
            }else {
                holder.mCommentNewContainer.setVisibility(View.GONE);
            }
	    }else {
            holder.mCommentNewContainer.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(View v) {
		ReceiverUtils.sendReceiver(6, null);
		switch (v.getId()) {
		// Send button of the reply popup. It only works after showPopwindowComment has created the
		// popup and mCurrentPosition is set. An unregistered user is sent to the login screen.
		// Otherwise a non-empty text is posted as a reply to the comic's first comment, and the
		// popup closes whether or not anything was sent.
		case R.id.ah_rl_tv_send:
            if (!Settings.isRegistered()) {
                TPUtil.open(mContext, true);
            }else {
                TPUtil.toggleKeyboard(ah_rl_et_comment, true);
                if (ah_rl_et_comment.getText().length() > 0) {
                    mCommentMessage = ah_rl_et_comment.getText().toString();
                    mCommentAddApi.sendComment("" + getList().get(mCurrentPosition).getComic_id(),
                            ah_rl_et_comment.getText().toString(), "" + getList().get(mCurrentPosition).getList_comment().get(0).getId(), this);
                }else {
                    CreateUtils.trace(this, "click()", TPUtil.parseResString(mContext, R.string.ha_edit_null));
                }
                mPopupWindowComment.dismiss();
            }
            break;
		case R.id.share:
			clickShare(v);
			break;
		case R.id.imageViewComment:
		    clickCommentAuthor((comics)v.getTag());
		    break;
		// Tapping the newest comment stores the row position and opens the reply popup for that
		// comic.
		case R.id.textViewCommentNew:
		    CreateUtils.trace(this, "弹出对话话回复");
		    mTextViewAlerts = (TextView)v;
		    mCurrentPosition = (Integer)v.getTag();
		    showPopwindowComment(getList().get(mCurrentPosition));
		    break;
		case R.id.comment:
			clickComic((comics)v.getTag());
			break;
		case R.id.lpiLLItems:
		    clickComic((comics)v.getTag());
		    break;
		case R.id.relativeLayout_author:
		    clickComicAuthor((comics)v.getTag());
		    break;
		case R.id.textViewFollow:
            if (!Settings.isRegistered()) {
                TPUtil.open(mContext, true);
            }else {
                followAuthor((TextView)v);
            }
			break;
		case R.id.lpiLLLike:
		    // The like holder's first child is the count TextView that clickLike updates.
		    clickLike ((TextView)(((LinearLayout)v).getChildAt(0)), (comics)v.getTag());
			break;
		default:
		}
	}

	/**
	 * Builds a new bottom popup for replying to the comic's first comment. The full-width colon in
	 * the reply label is replaced by the commenter's nickname plus the colon. The popup is
	 * focusable so its EditText takes input, and ADJUST_RESIZE keeps it above the keyboard. It is
	 * anchored to mListView, so setmListView must have been called first.
	 */
	private void showPopwindowComment(final comics element) {
        LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_h5_comment, null);
        ah_rl_et_comment = (EditText)view.findViewById(R.id.ah_rl_et_comment);
        textViewReply = (TextView)view.findViewById(R.id.textViewReply);
        ah_rl_tv_send = (TextView)view.findViewById(R.id.ah_rl_tv_send);
        ah_rl_tv_send.setOnClickListener(this);
        String reply = textViewReply.getText().toString();
       
        textViewReply.setText(reply.replace("：", element.getList_comment().get(0).getNickname() + "："));
        mPopupWindowComment = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowComment.setFocusable(true);
        mPopupWindowComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable dw = new ColorDrawable(0xb0000000);       
        mPopupWindowComment.setBackgroundDrawable(dw);
        mPopupWindowComment.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
        popupInputMethodWindow();
    }
	
	/**
	 * A zero-delay post still defers the keyboard toggle until after the current message, when the
	 * popup has been shown.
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
     * Calls the follow API only when the comic's has_follow is 0; an already-followed author or a
     * fast repeat tap does nothing. The tapped view is kept for onFollow.
     */
    public void followAuthor(TextView textViewFollow){
	    if(!TPUtil.isFastClick()){
            mTextViewClickFollow = textViewFollow;
            final comics element=(comics) textViewFollow.getTag();
            if("0".equals(element.getHas_follow()+"")){
                mFollowAuthorApi.followOne(""+element.getAuthor_id(),"0",this);
            }
        }
    }
	
	/**
	 * Guards against fast repeat taps and unregistered users, records a separate analytics event
	 * for comic types 1, 2 and 3 (none for other types), then likes.
	 */
	private void clickLike (final TextView v, final comics comic) {
	    if (!TPUtil.isFastClick()) {
	        if (!Settings.isRegistered()) {
	            TPUtil.open(mContext, true);
	        }else {
	           switch (comic.getType()) {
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
	           changeLike(v, comic);
	        }
	    }
	}
	
	/**
	 * Likes only a comic that is not liked yet, so a second tap sends nothing. On success the like
	 * is saved under the comic id in Settings and the comic and its label are updated.
	 */
	public void changeLike (final TextView v, final comics comic) {
	    if (0 == comic.getHas_like()) {
	        CreateUtils.trace(this, "changeLike()");
	        if (comic.getComic_id() == 0) {
                comic.setComic_id(comic.getId());
            }
            comicLikeApi.Like ("" + comic.getComic_id(), new ComicLikeApi.ComicLikeCallback() {
    
                @Override
                public void onLikeSuccess() {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A237);
                    Settings.setVal ("" + comic.getComic_id(), Constants.TRUE);
                    comic.setHas_like(1);
                    setLikeDrawable (v, comic);
                    // The text was just set to " " plus likes, so it is trimmed before parsing and
                    // shown one higher. The comic's own likes field is raised to match, so a rebind
                    // shows the same count.
                    v.setText ("" + (Integer.parseInt (v.getText().toString().trim()) + 1)); 
                    comic.setLikes(comic.getLikes() + 1);
                }
                
                @Override
                public void onComicLikeAlerts(Alerts alerts) {
                    Settings.setVal (Constants.KEY_LIKE, Constants.TRUE);
                }
                
            });
	    }
	}
	
	/**
	 * Opens the profile of the user who wrote the comic's first comment.
	 */
	private void clickCommentAuthor(comics element) {
	    Bundle b = new Bundle();
        b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, element.getList_comment().get(0).getUser_id() + "");

        TPUtil.startActivity(mContext, AnotherActivity.class, b);
	}
	
	private void  clickComicAuthor(final comics comic){
        if(!TPUtil.isFastClick()){
            AnotherActivity.open(mContext, comic, Constants.KEY_ANOTHERACTIVITY_UPDATE_HOT);
        }
    }
	
	/**
	 * Records an analytics event, then opens the comic in H5Activity.
	 */
	private void clickComic(final comics element) {
       
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A236);
        
        H5Activity.open(mContext, element);
    }
	
	/**
	 * Takes the comic from the share holder's tag and its first child as the count view, and keeps
	 * both for the share callbacks. It then shows a share dialog in "topic" mode with this adapter
	 * as its share callback.
	 */
	private void clickShare(final View view) {
	    CreateUtils.trace(this, "clickShare()");
		ShareDialog _shareDialog = null;
		final comics element = (comics)view.getTag();
		mTextViewClickShare = (TextView)(((LinearLayout)view).getChildAt(0));
		mElement = element;
		if (null == _shareDialog) {
			_shareDialog = new ShareDialog(mContext);
			_shareDialog.setMode("topic");
			_shareDialog.setmIOneKeyShare(this);
		}
		_shareDialog.onShowShare(ShareUtil.getComicShareModel(element));
		_shareDialog.show();
	}
	
	 // Picks up to BARRAGE_NUM distinct random comments from the first 20
	 private List<comment> getListComment(List<comment> list_comment) {
	        // With 10 comments, size is 4 and indices come from 0..9; with 30, indices come only
	        // from 0..19. With 0 comments, size is 0 and an empty list comes back.
	        int size = BARRAGE_NUM;
	        List<comment> list_comment_rest = new ArrayList<comment>();
	        if (list_comment != null) {
	            CreateUtils.trace(this, "getView() getList_comment() " + list_comment.size());
	            if (list_comment.size() <= BARRAGE_NUM) {
	                size = list_comment.size();
	            }
	             
	             int[] array_random = new int[size];
	             Set<Integer> set = new HashSet<Integer>();
	             for (int i = 0; i < size; i++)
	             {
	                 Random random = new Random();
	                 int index = random.nextInt(list_comment.size() > 20 ? 20 : list_comment.size());
	                 array_random[i] = index;
	                 set.add(index);
	                 // If the set did not grow, the index was already drawn, so i is stepped back
	                 // and the same slot is drawn again. This keeps the chosen indices distinct.
	                 if ((set.size() - 1) != i)
	                 {
	                     i--;
	                 }
	                 else
	                 {
	                     array_random[i] = index;
	                 }
	             }
	             for (int i = 0; i < array_random.length; i++) {
	                 list_comment_rest.add(list_comment.get(array_random[i]));
	             }
	        }
	        return list_comment_rest;
	    }

	@Override
	public void onShareComplete() {
			CreateUtils.trace(this, "onShareComplete");
			if (mCallBack != null) {
				List<comics> mComicsList = getList();
				for (int i = 0; i < mComicsList.size(); i++) {
					if (mComicsList.get(i).getComic_id() == mElement.getComic_id()) {
						int share = Integer.parseInt(mElement.getShare()) + 1;
						mComicsList.get(i).setShare(share + "");
						mCallBack.onUpdateComicList(mComicsList);
						break;
					}
				}
			}
			mShareComicApi.shareComic (mElement.getComic_id() + "", this);
	}

	@Override
	public void onShareAlerts(List<Alerts> listAlerts) {
	    // The share flag is saved even when no alerts come back.
	    Settings.setVal (Constants.KEY_SHARE, Constants.TRUE);
		if (listAlerts != null && listAlerts.size() > 0) {
			Alerts alerts = listAlerts.get(0);
			mCoins = Integer.parseInt(alerts.getCoins());
		}
	}

	@Override
	public void onFollow() {
	    CreateUtils.trace(this, "onFollow");
	    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A230);
		mTextViewClickFollow.setText(TPUtil.parseResString(mContext, R.string.gugu_haa_follow_cancle));
		if (mCallBack != null) {
			List<comics> mComicsList = getList();
			for (comics c:mComicsList){
				if (c.getAuthor_id() == ((comics) mTextViewClickFollow.getTag()).getAuthor_id()) {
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
        // Only an alert of type "follow_by" sets the follow flag.
        if("follow_by".equals(alerts.getType())){
            Settings.setVal(Constants.KEY_FOLLOW, Constants.TRUE);
        }
    }

    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        Settings.setVal(Constants.KEY_COMMENT,Constants.TRUE);
    }

    @Override
    public void onComicAddComments(final String commentId) {
        if (mCallBack != null) {
            comment newComment = new comment();
            newComment.setNickname(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
            newComment.setAvatar(Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR));
            newComment.setMessage(mCommentMessage);
            newComment.setId(Integer.parseInt(commentId));
            getList().get(mCurrentPosition).getList_comment().add(0, newComment);
            mCallBack.onUpdateComicList(getList());
        }
    }

    @Override
    public void onCommentAddNetworkError(String msg) {
        
    }
}
