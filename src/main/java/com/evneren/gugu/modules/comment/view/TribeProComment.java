/*
 * A titled scale row. Each constructor inflates view_pro_comment_bar and keeps its title TextView
 * and its TribeCommentScaleBar, and the other methods pass calls through to those two views.
 */
package com.evneren.gugu.modules.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class TribeProComment extends RelativeLayout{

   private TribeCommentScaleBar scaleBar;
   private TextView tvTitle;

   public TribeProComment(Context context) {
      this(context,null);
   }

   public TribeProComment(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public TribeProComment(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      View viewLayout = inflate(context, R.layout.view_pro_comment_bar, this);
      tvTitle = (TextView) viewLayout.findViewById(R.id.tv_view);
      scaleBar = (TribeCommentScaleBar) viewLayout.findViewById(R.id.bar);
   }

   /**
    * The null checks cover a layout without those ids. Without the bar, the listener is dropped
    * and getValue returns 0.
    */
   public void setOnValueChangeListener(TribeCommentScaleBar.OnValueChangeListener onValueChangeListener) {
      if (scaleBar != null) {
         scaleBar.setValueChangeListener(onValueChangeListener);
      }
   }

   public int getValue(){
      // The bar holds a float, so the value is truncated toward zero: 80.0 gives 80.
      return scaleBar == null ? 0 : (int)scaleBar.getValue();
   }

   public void setTvTitle(int resId) {
      if (tvTitle != null) {
         tvTitle.setText(resId);
      }
   }
}
