/*
 * Shows one comment as a fading "barrage" bubble in a one-row list: avatar, single-line text, a
 * random horizontal offset, and an endless fade-in/fade-out loop. getView inflates or reuses the
 * row and hands the holder to barrageView, which posts the binding work to mHandler. setAnimation
 * builds both AlphaAnimations and starts the fade-in. Each animation's end listener sends a
 * message to mHandler after a random delay, and the handler starts the opposite animation on the
 * layout carried in the message, so the two keep alternating. The two animations live in shared
 * fields and are rebuilt on every bind.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.utils.DisplayUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.widget.BarrageLinearLayout;

import java.util.Random;

/**
 * 评论适配类
 */
public class BarrageListViewItemAdapter extends BaseAdapter {
	private Context _ctx;
	
	private LayoutInflater inflater;
	/**
	 * 评论类
	 */
	private comment comment;
	
	/**
	 * Shared by every bound row and replaced on each setAnimation call; the handler always starts
	 * whichever instance is current, and does nothing while a field is still null.
	 */
	private AlphaAnimation alphaInAnim;
	private AlphaAnimation alphaOutAnim;
	
	/**
	 * Each code names the animation that just ended, so IN_ANIM_END makes the handler start the
	 * fade-out and OUT_ANIM_END starts the fade-in.
	 */
	public static final int MSG_TRAP_IN_ANIM_END = 9;
	public static final int MSG_TRAP_OUT_ANIM_END = 10;
	
	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs the adapter,
	 * so both the posted binding and the animation messages run on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 大部分的消息循环处理就是在这里
			case MSG_TRAP_IN_ANIM_END:
				setAlphaOutAnim(msg);
				break;
			case MSG_TRAP_OUT_ANIM_END:
				setAlphaInAnim(msg);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 退场
	 * @param msg
	 */
	private void setAlphaOutAnim(Message msg){
		// reset() rewinds the shared animation so it can be started again from the beginning on
		// the view in msg.obj.
		if(alphaOutAnim != null){
			alphaOutAnim.reset();
			((BarrageLinearLayout) msg.obj).startAnimation(alphaOutAnim);
		}
	}
	
	/**
	 * 进场
	 * @param msg
	 */
	private void setAlphaInAnim(Message msg){
		if(alphaInAnim != null){
			alphaInAnim.reset();
			((BarrageLinearLayout) msg.obj).startAnimation(alphaInAnim);
		}
	}
	/**
	 * 获取评论
	 * @return
	 */
	public comment getComment() {
	    return comment;
	}
	/**
	 * 设置评论
	 * @param comment
	 */
	public void setComment(comment comment) {
	    this.comment = comment;
	}
	public BarrageListViewItemAdapter(Context ctx, comment comment) {
		this._ctx = ctx;
		// The inflater is taken once from the constructor's context and reused for every getView
		// call.
		inflater = LayoutInflater.from(this._ctx);
		this.comment = comment;
	}
	
	@Override
	public int getCount() {
		// Always one row whatever the comment holds; when comment is null, getView returns the row
		// without filling it.
		return 1;
	}

	@Override
	public Object getItem(int index) {
		// The index is ignored because the adapter only ever shows its single comment.
		return comment;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			// Inflated without a parent, so the row's root layout parameters come only from the
			// layout file.
			convertView =inflater.inflate(R.layout.listview_barrage_listviewitem, null);
			holder = new ViewHolder();
			holder.textView_comment = (TextView) convertView.findViewById(R.id.textView_comment);
			holder.imageView_icon = (SimpleDraweeView) convertView.findViewById(R.id.imageView_icon);
			holder.barrageLinearLayout = (BarrageLinearLayout) convertView.findViewById(R.id.barrageLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(comment !=null){
			barrageView(holder);
		}
		return convertView;
	}
	
	/**
	 * 填充头像与评论内容，并随机设置弹幕的水平位置
	 */
	private void barrageView(final ViewHolder holder){
		// Posting defers the binding until after getView returns, working on the captured holder.
		this.mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout.LayoutParams headparams = new LinearLayout.LayoutParams(
						DisplayUtil.dp2px(_ctx, 20), DisplayUtil.dp2px(_ctx,
								20));
				holder.imageView_icon.setLayoutParams(headparams);
				RoundingParams roundingParams = holder.imageView_icon
						.getHierarchy().getRoundingParams();
				// The hierarchy's rounding params are changed and set back so the avatar is drawn
				// as a circle.
				roundingParams.setRoundAsCircle(true);
				holder.imageView_icon.getHierarchy()
						.setRoundingParams(roundingParams);
				if (comment.getAvatar() != null) {
					String path;
					// An avatar that contains "http" is loaded as given; any other value is
					// treated as a key, prefixed with the Qiniu server URL and requested at 20dp
					// by 20dp.
					if (comment.getAvatar().contains("http"))
						path = comment.getAvatar();
					else
						path = QiniuApi
								.getImagePressUrl(
										API.getQiniuServerURL()
												+ comment.getAvatar(),
										DisplayUtil.dp2px(_ctx, 20),
										DisplayUtil.dp2px(_ctx, 20));
					holder.imageView_icon.setImageURI(Uri.parse(path));
				}

				holder.textView_comment.setText(comment.getMessage()+" ");
				holder.textView_comment.setSingleLine(true);
				holder.textView_comment.setEllipsize(TextUtils.TruncateAt
						.valueOf("END"));
				// Color.alpha extracts the alpha channel, 255, so the color set is 0x000000FF,
				// whose alpha byte is zero, which makes the background transparent.
				holder.barrageLinearLayout.setBackgroundColor(Color.alpha(0xffffffff));
				setAnimation(holder);
				Random random=new Random();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.barrageLinearLayout.getLayoutParams();
				int _windowWidth = ScreenUtil.dpToPx(240);
				// The random margin lies in [0, 240dp), with 240dp standing in for the available
				// width.
				layoutParams.leftMargin = random.nextInt(_windowWidth);
				// 获得布局的宽度   
                int _barrageWith = getViewMeasured(holder.barrageLinearLayout)[0] ;//获取VIEW的宽
                // Clamps the bubble inside the 240dp width: with a width of 720px, a margin of 600
                // and a bubble 200px wide, 800 > 720, so the margin becomes 520. A bubble wider
                // than 720px gets a negative margin.
                if ((layoutParams.leftMargin + _barrageWith) > _windowWidth) {
                    layoutParams.setMargins(_windowWidth - _barrageWith, 0, 0, 0);
                } else {
                    layoutParams.setMargins(layoutParams.leftMargin, 0, 0, 0);
                }
                holder.barrageLinearLayout.setLayoutParams(layoutParams);
			}
		});
	}
	/**
	 * 获得布局的宽与高
	 * @param view
	 * @return
	 */
	public int[] getViewMeasured(View view) {   
        // UNSPECIFIED specs let the view report its natural size regardless of its parent; the
        // result is {width, height} in pixels.
        int width = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);   
        int height = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);   
        view.measure(width, height);   
        view.getMeasuredWidth();   
        int[] measuredWidthAndHeight = new int[] { view.getMeasuredWidth(),   
                view.getMeasuredHeight() };   
        return measuredWidthAndHeight;   
    }
	/**
	 * 列表项视图持有者
	 *
	 */
	public class ViewHolder {
		private SimpleDraweeView imageView_icon;

		private TextView textView_comment;
		
		private BarrageLinearLayout barrageLinearLayout;
	}
	/**
	 * 渐变动画
	 * @param holder
	 */
	private void setAnimation(final ViewHolder holder) {
		// Each fade lasts 3000ms after a 2000ms start offset, and fillAfter keeps the final alpha
		// until the next animation starts.
		alphaInAnim = new AlphaAnimation(0, 1);

		alphaInAnim.setDuration(3000);
		alphaInAnim.setFillAfter(true);

		alphaInAnim.setStartOffset(2000);

		alphaInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Random m_rand = new Random();
				// The remainder keeps the sign of nextLong(), so the delay falls between -1999 and
				// 1999ms; Handler treats negative delays as zero.
				long delay = m_rand.nextLong() % 2000;

				Message message = new Message();
				message.what = MSG_TRAP_IN_ANIM_END;
				// The message carries this holder's layout, so the loop keeps animating that view
				// even after setAnimation replaces the shared animations.
				message.obj = holder.barrageLinearLayout;

				mHandler.sendMessageDelayed(message, delay);
			}
		});

		alphaOutAnim = new AlphaAnimation(1, 0);
		alphaOutAnim.setDuration(3000);
		alphaOutAnim.setFillAfter(true);
		alphaOutAnim.setStartOffset(2000);

		alphaOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Random m_rand = new Random();
				long delay = m_rand.nextLong() % 2000;

				Message message = new Message();
				message.what = MSG_TRAP_OUT_ANIM_END;
				message.obj = holder.barrageLinearLayout;

				mHandler.sendMessageDelayed(message, delay);
			}
		});
		// Starting the fade-in here begins the in/out loop for this row.
		holder.barrageLinearLayout.startAnimation(alphaInAnim);
	}
}
