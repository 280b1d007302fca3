/*
 * Renders one plan comic entry as a horizontal row. The row holds a cover with a status badge,
 * title, author and a comment-count or time label. A right-hand text view shows either a submit
 * button or a rank number, with an optional checkbox or drag handle. setStyleView stores the
 * style, binds the item and registers the row for clicks; each style calls the same helpers in a
 * fixed order, and later helpers overwrite what earlier ones set on shared views. onClick branches
 * on the stored style: the select style posts the item to EventBus, and the comic style toggles
 * selection or marks the item to open, then posts it.
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;

public class PlanItemView extends LinearLayout implements View.OnClickListener {
    /**
     * The title's parent, found in init; its left margin differs per style.
     */
    private View viewContent;  //内容部分
    private SimpleDraweeView img;   //图片
    private ImageView imageViewStatus;
    private TextView textViewTitle; //标题
    private TextView textViewAuthor;    //作者
    private TextView textViewComment;   //评论数
    /**
     * Shared by setContribute and setRank, so it shows a submit button or a rank number depending
     * on which ran last.
     */
    private TextView textViewContribute;
    /**
     * Serves as the multi-select box in the comic style and as the drag handle in the drag style.
     */
    private ImageView imageViewCheckBox;

    private HtmlStringBuilder htmlStringBuilder;
    /**
     * Read by onClick; the manage and drag styles have no click case there, so clicks in them do
     * nothing.
     */
    private int style;

    public static final int STYLE_PLAN_MANAGE = 0;
    public static final int STYLE_PLAN_COMIC = 1;
    public static final int STYLE_PLAN_COMIC_SELECT = 2;
    public static final int STYLE_PLAN_COMIC_DRAG = 3;

    public PlanItemView(Context context) {
        super(context);
        init();
    }

    public PlanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlanItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_plan_item, this);
        imageViewCheckBox = (ImageView) findViewById(R.id.checkBox);
        img = (SimpleDraweeView) findViewById(R.id.img);
        imageViewStatus = (ImageView) findViewById(R.id.imageViewStatus);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewAuthor = (TextView) findViewById(R.id.textViewAuthor);
        textViewComment = (TextView) findViewById(R.id.textViewComment);
        textViewContribute = (TextView) findViewById(R.id.textViewContribute);
        htmlStringBuilder = new HtmlStringBuilder();
        // setViewContentMargin casts this view's params to LinearLayout.LayoutParams, so the
        // layout must keep the title inside a container that is a direct child of this
        // LinearLayout.
        viewContent = (View) textViewTitle.getParent();
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.color_ffffff);
        setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15), 0, ScreenUtil.dpToPx(15));
    }

    /**
     * 样式
     * @param styleView 样式
     */
    public void setStyleView(int styleView, PlanListComicItem planListComicItem){
        // The style is saved before binding so onClick can branch on it, and the row becomes a
        // click target in every style.
        style = styleView;
        setOnClickListener(this);
        switch (styleView){
            case STYLE_PLAN_MANAGE:
                // Manage style keeps the author's space but hides it (INVISIBLE) and shows the
                // comment count with the qihua_comment_32 icon.
                setImg(planListComicItem);
                setViewContentMargin(13);
                setTitle(15, R.color.color_222222, planListComicItem);
                textViewAuthor.setVisibility(INVISIBLE);
                setComment(R.drawable.qihua_comment_32, planListComicItem.getComment());
                break;
            case STYLE_PLAN_COMIC:
                // Comic style: setRank runs after setImg, so the rank text, size, color, margins
                // and visibility replace what setContribute set on the shared text view.
                setImg(planListComicItem);
                setViewContentMargin(10);
                setTitle(14, R.color.color_222222, planListComicItem);
                textViewAuthor.setVisibility(VISIBLE);
                textViewAuthor.setText(planListComicItem.getNickname());
                setComment(R.drawable.pinglun_26, planListComicItem.getComment());
                setRank(planListComicItem.getSort());
                setSelectBox(planListComicItem);
                break;
            case STYLE_PLAN_COMIC_SELECT:
                setImg(planListComicItem);
                setViewContentMargin(13);
                setTitle(15, R.color.color_222222, planListComicItem);
                textViewAuthor.setVisibility(INVISIBLE);
                // Select style reuses the comment label for the publish time instead of a count.
                setTime(planListComicItem.getPublished());
                break;
            case STYLE_PLAN_COMIC_DRAG:
                // Drag style binds like the comic style but shows a drag handle in place of the
                // checkbox.
                setImg(planListComicItem);
                setViewContentMargin(10);
                setTitle(14, R.color.color_222222, planListComicItem);
                textViewAuthor.setVisibility(VISIBLE);
                textViewAuthor.setText(planListComicItem.getNickname());
                setComment(R.drawable.pinglun_26, planListComicItem.getComment());
                setRank(planListComicItem.getSort());
                setDrag(planListComicItem);
                break;
        }
    }

    private void setDrag(PlanListComicItem planListComicItem){
        // The handle is shown only for draggable items, with its background cleared to null.
        if (planListComicItem.isDrag()) {
            imageViewCheckBox.setTag(planListComicItem);
            imageViewCheckBox.setVisibility(VISIBLE);
            imageViewCheckBox.setImageResource(R.drawable.dragview);
            imageViewCheckBox.setBackgroundDrawable(null);
        }else {
            imageViewCheckBox.setVisibility(GONE);
        }
    }

    /**
     * 多选框
     */
    private void setSelectBox(PlanListComicItem planListComicItem){
        // Shown only when the item asks for it; the image follows isSelect, so rebinding after a
        // toggle redraws it.
        if (planListComicItem.isShowCheckBox()) {
            imageViewCheckBox.setTag(planListComicItem);
            imageViewCheckBox.setVisibility(VISIBLE);
            imageViewCheckBox.setImageResource(planListComicItem.isSelect() ? R.drawable.checkbox_select : R.drawable.checkbox_normal);
        }else {
            imageViewCheckBox.setVisibility(GONE);
        }
    }

    /**
     * 单选框
     */
    private void setCheckBox(boolean isSelect){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewContribute.getLayoutParams();
        layoutParams.setMargins(ScreenUtil.dpToPx(10), 0,ScreenUtil.dpToPx(12), 0);
        textViewContribute.setText("");
        textViewContribute.setBackgroundResource(isSelect ? R.drawable.tick_pre : R.drawable.tick2_nor);
    }

    /**
     * 内容部分左边距
     */
    private void setViewContentMargin(int left){
        // Only the left margin is set, converted from dp; the other three become 0.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) viewContent.getLayoutParams();
        layoutParams.setMargins(ScreenUtil.dpToPx(left),0,0,0);
    }

    /**
     * 标题变量
     */
    private void setTitle(int textSize, int color, PlanListComicItem planListComicItem){
        textViewTitle.setText(planListComicItem.getTitle());
        textViewTitle.setTextSize(textSize);
        // color is a color resource id, resolved through getResources().
        textViewTitle.setTextColor(getResources().getColor(color));
    }

    /**
     * 评论
     */
    private void setComment(int imgId, int comment){
        // Cleared first because the builder still holds the previous label; the result is the
        // icon, a space and the count, e.g. 12 becomes the icon followed by " 12".
        htmlStringBuilder.clear();
        textViewComment.setText(htmlStringBuilder.appendDrawable(imgId).appendSpace().appendStr(comment + "").build());
    }

    /**
     * 时间
     */
    private void setTime(String time){
        htmlStringBuilder.clear();
        // No icon here, only a leading space before the time text.
        textViewComment.setText(htmlStringBuilder.appendSpace().appendStr(time).build());
    }


    /**
     * 排名变量
     */
    private void setRank(int rank){
        textViewContribute.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewContribute.getLayoutParams();
        // Rank gets a 30dp right margin, against 12dp for the submit button.
        layoutParams.setMargins(ScreenUtil.dpToPx(10), 0, ScreenUtil.dpToPx(30), 0);
        textViewContribute.setText(rank + "");
        textViewContribute.setTextSize(12);
        textViewContribute.setTextColor(getResources().getColor(R.color.color_999999));
    }

    /**
     * 投稿按钮
     */
    private void setContribute(int status){
        // Status 1 turns the shared text view into a submit button with its own click listener;
        // any other status hides it.
        if (status == 1) {
            textViewContribute.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewContribute.getLayoutParams();
            layoutParams.setMargins(ScreenUtil.dpToPx(10), 0, ScreenUtil.dpToPx(12), 0);
            textViewContribute.setTextColor(getResources().getColor(R.color.color_fef9f9));
            textViewContribute.setText(getResources().getString(R.string.magazine_submit));
            textViewContribute.setTextSize(11);
            textViewContribute.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.btn_oval_35dp_nor_fc6970_pre_e84d55)
            );
            // A click here reaches onClick with this view as v; setImg sets its tag right after
            // this call.
            textViewContribute.setOnClickListener(this);
        }else {
            textViewContribute.setVisibility(GONE);
        }
    }

    /**
     * 企划图片标
     */
    private void setImg(PlanListComicItem planListComicItem){
        int imgIconId = 0;
        // setContribute runs first and the tag is set next, so a submit click finds the item bound
        // last.
        setContribute(planListComicItem.getStatus());
        textViewContribute.setTag(planListComicItem);
        // Status 2 shows the contribute badge and 3 the recommend badge; other values leave
        // imgIconId at 0, which hides the badge.
        switch (planListComicItem.getStatus()){
            case 2:
                imgIconId = R.drawable.label_contribute_80;
                break;
            case 3:
                imgIconId = R.drawable.label_recommend_80;
                break;
        }
        // The cover URL is cropped to 112x71 dp converted to pixels.
        img.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(planListComicItem.getImg(), ScreenUtil.dpToPx(112), ScreenUtil.dpToPx(71)));
        if (imgIconId != 0){
            imageViewStatus.setVisibility(VISIBLE);
            imageViewStatus.setImageResource(imgIconId);
        }else {
            imageViewStatus.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks come from the row or from the submit text view; this class tags only the latter,
        // so a row click depends on the row's tag holding the item.
        PlanListComicItem planListComicItem = (PlanListComicItem) v.getTag();
        switch (style){
            case STYLE_PLAN_COMIC_SELECT:
                EventBus.getDefault().post(planListComicItem);
                break;
            case STYLE_PLAN_COMIC:
                // With the checkbox shown, a click toggles selection instead of opening the comic.
                // It toggles only when the club post setting is 1 or the current user wrote the
                // item; otherwise a permission message is traced and selection stays.
                if (planListComicItem.isShowCheckBox()) {
                    planListComicItem.setOpenH5Comic(false);
                    if (Settings.getComicClubPost() == 1 || SettingsManagement.getUserId().equals(planListComicItem.getUser_id())) {
                        if (planListComicItem.isSelect()){
                            planListComicItem.setSelect(false);
                        }else {
                            planListComicItem.setSelect(true);
                        }
                    }else{
                        CreateUtils.trace(this, "onClickNext()", getResources().getString(R.string.plan_list_comic_del_permission_denied));
                    }
                    // Rebinding redraws the checkbox with the new isSelect value.
                    setStyleView(STYLE_PLAN_COMIC, planListComicItem);
                } else {
                    planListComicItem.setOpenH5Comic(true);
                }
                // Posted in both branches, with openH5Comic set above to mark which branch ran.
                EventBus.getDefault().post(planListComicItem);
                break;
        }
    }
}
