/*
 * Shows a rating dialog with an avatar, a row of stars from MarkingBar, an anonymity toggle and a
 * confirm button, and reports the chosen star count and the anonymity flag through
 * ICommentMarkingDialog. The constructor builds the dialog and shows it, so the static factory
 * returns a dialog that is already visible and attaches the avatar and callback only after that.
 * The star bar's listener calls setMarkingText, which stores the rating and updates the hint text.
 * The confirm button later sends that stored rating.
 */
package com.evneren.gugu.module.works.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.app.ResourcesUtils;

public class CommentMarkingDialog extends BaseDialog {
    //头像
    private SimpleDraweeView ivIcon;
    //标题
    private ImageView ivTitle;
    //评分标题
    private TextView tvMarkingTxt;
    //评分view
    private MarkingBar markingBar;
    //确定
    private TextView tvEnter;
    //匿名评论
    private TextView tvAnonymityMarking;

    //是否匿名
    private boolean isAnonymity;
    //评分
    private int rating;
    //评分回调
    private ICommentMarkingDialog callback;

    /**
     * Callers need not call show(), because the constructor already did. The callback is attached
     * after the dialog is visible, which works because it is read only when the confirm button is
     * tapped.
     */
    public static CommentMarkingDialog showCommentMarkingDialog(Context context, String icon, ICommentMarkingDialog callback) {
        CommentMarkingDialog dialog = new CommentMarkingDialog(context);
        dialog.setData(icon, callback);
        return dialog;
    }

    public CommentMarkingDialog(Context context) {
        super(context);
        View inflate = View.inflate(getContext(), R.layout.dialog_comment_marking, null);
        setContentView(inflate);

        ivIcon = (SimpleDraweeView) inflate.findViewById(R.id.iv_icon);
        ivTitle = (ImageView) inflate.findViewById(R.id.iv_title);
        tvMarkingTxt = (TextView) inflate.findViewById(R.id.tv_marking_txt);
        markingBar = (MarkingBar) inflate.findViewById(R.id.view_marking);
        tvEnter = (TextView) inflate.findViewById(R.id.tv_enter);
        tvAnonymityMarking = (TextView) inflate.findViewById(R.id.tv_anonymity_marking);

        // The toggle starts with the empty box drawable, which matches isAnonymity's default of
        // false.
        tvAnonymityMarking.setText(R.string.dialog_comment_marking_anonymity);
        tvAnonymityMarking.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_empty_nor, 0, 0, 0);

        //点击是否匿名评分
        tvAnonymityMarking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is picked from the old flag before the flag flips: if it was anonymous
                // the box goes back to empty, otherwise it shows the checked icon.
                tvAnonymityMarking.setCompoundDrawablesWithIntrinsicBounds(
                        isAnonymity ? R.drawable.btn_empty_nor : R.drawable.btn_choose_pre
                        , 0, 0, 0);
                isAnonymity = !isAnonymity;
            }
        });
        // Registering the listener makes MarkingBar replay a click on its default star. So
        // setMarkingText runs right here, and rating starts at the bar's default (4 of 5 with the
        // stock attributes) rather than 0.
        markingBar.setListener(new MarkingBar.IMarkingBar() {
            @Override
            public void onClick(int rat) {
                setMarkingText(rat);
            }
        });

        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and then the result is reported; with no callback,
                // the tap only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onClickEnter(rating, isAnonymity);
                }
            }
        });
        // A back press cancels the dialog without reaching the callback.
        this.setCancelable(true);
        show();
    }

    public void setData(String icon, ICommentMarkingDialog callback) {
        this.callback = callback;
        // The avatar string is passed through TPUtil.parseAvatarForSize with 80 before it is
        // loaded into the Fresco view.
        ivIcon.setImageURI(TPUtil.parseAvatarForSize(icon, 80));
    }

    /**
     * 根据评分显示提示语
     */
    private void setMarkingText(int rat) {
        // The rating is stored before the lookup. An out-of-range value is still kept and later
        // sent on confirm, even though its hint is blank.
        rating = rat;
        String text;
        // Example: rat 3 shows the rating3 hint, while 0 or 6 fall to the default and clear the
        // text.
        switch (rat) {
            case 1:
                text = ResourcesUtils.getString(R.string.dialog_comment_marking_rating1);
                break;
            case 2:
                text = ResourcesUtils.getString(R.string.dialog_comment_marking_rating2);
                break;
            case 3:
                text = ResourcesUtils.getString(R.string.dialog_comment_marking_rating3);
                break;
            case 4:
                text = ResourcesUtils.getString(R.string.dialog_comment_marking_rating4);
                break;
            case 5:
                text = ResourcesUtils.getString(R.string.dialog_comment_marking_rating5);
                break;
            default:
                text = "";
                break;
        }
        tvMarkingTxt.setText(text);
    }

    /**
     * 评分回调
     */
    public interface ICommentMarkingDialog {
        /**
         * Receives the stored star count and whether anonymity was checked at the moment of
         * confirming.
         */
        void onClickEnter(int rating, boolean isAnonymity);
    }
}
