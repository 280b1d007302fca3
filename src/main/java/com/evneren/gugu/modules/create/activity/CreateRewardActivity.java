/*
 * Edits a reward question: the question text, a duration and a reward cost. The result goes back
 * to the caller as a Serializable RewardBean under "extra_data" with RESULT_OK. onCreate copies
 * the incoming bean into the text field and then fetches the reward options. initData marks the
 * duration and reward that match the bean and fills a three-column grid. Choosing a duration or a
 * reward writes straight into rewardBean. isChange tracks unsaved edits so that leaving asks for
 * confirmation. isInit clears the edits that the initial load itself causes. The diamond and coin
 * buttons open other screens with request 1005, and when they return with RESULT_OK the options
 * are reloaded.
 */
package com.evneren.gugu.modules.create.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SerializeQADialog;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.models.bean.RewardBean;
import com.evneren.gugu.modules.create.models.bean.RewardDurationItem;
import com.evneren.gugu.modules.create.models.bean.RewardItem;
import com.evneren.gugu.modules.create.models.bean.RewardOption;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.android.dialog.DurationChooseDialog;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;
import com.evneren.gugu.modules.user.controllers.UserDiamondController;

import java.util.List;

public class CreateRewardActivity extends BaseActivity implements View.OnClickListener, BaseDialog.OnLeftBtnClickListener, BaseDialog.OnRightBtnClickListener {
    private ImageView ivBack;
    private TextView tvTitleBar;
    private EditText etRewardQuestion;
    private TextView tvLengthCount;
    private LinearLayout llRewardTime;
    private TextView tvRewardTime;
    private RecyclerView rvReward;
    private TextView tvMyDiamond;//我的钻石
    private TextView tvMyCoins;//我的金币
    private TextView tvSave;
    private ImageView ivTitleBar;

    private RewardOption rewardOption;
    private RewardBean rewardBean;
    /**
     * One builder is shared by every grid cell and by the cost summary, and it is cleared before
     * each use. It is created in initData, so cells can only bind after options have loaded.
     */
    private HtmlStringBuilder htmlStringBuilder;//富文本

    private DurationChooseDialog durationChooseDialog;
    private ComicClubQuitDialog comicClubQuitDialog;
    private RewardItemAdapter adapter;
    private SerializeQADialog serializeQADialog;
    /**
     * Set by typing, by choosing a duration and by choosing a reward. It is reset only on the
     * first options load, through initData or onFail.
     */
    private boolean isChange = false;

    /**
     * True from the end of onCreate until the first options request finishes. It lets that load
     * undo the isChange set by prefilling the text and preselecting the duration.
     */
    private boolean isInit=false;
    private static final String KEY_INPUT_DATA = "extra_data";

    public static void open(Activity act, RewardBean rewardBean) {
        Intent intent = new Intent(act, CreateRewardActivity.class);
        intent.putExtra(KEY_INPUT_DATA,rewardBean);
        // The bean comes back under the same key, KEY_INPUT_DATA, with request code 1007.
        act.startActivityForResult(intent,1007);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_reward);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
        ivTitleBar = (ImageView) findViewById(R.id.iv_action);
        etRewardQuestion = (EditText) findViewById(R.id.et_reward_question);
        tvLengthCount = (TextView) findViewById(R.id.tv_length_count);
        llRewardTime = (LinearLayout) findViewById(R.id.ll_reward_time);
        tvRewardTime = (TextView) findViewById(R.id.tv_reward_time);
        rvReward = (RecyclerView) findViewById(R.id.rv_reward);
        tvMyDiamond = (TextView) findViewById(R.id.tv_my_diamond);
        tvMyCoins = (TextView) findViewById(R.id.tv_my_coin);
        tvSave = (TextView) findViewById(R.id.tv_save);


        ivBack.setOnClickListener(this);
        tvTitleBar.setText(R.string.title_create_reward);


        ivTitleBar.setImageResource(R.drawable.comic_club_member_explain_icon);
        ivTitleBar.setVisibility(View.VISIBLE);
        ivTitleBar.setOnClickListener(this);


         //问题输入
        etRewardQuestion.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Caps the question at 60 characters. Calling setText with the cut text fires this
            // watcher again with 60, and that second call updates the counter. For example, a
            // 75-character paste becomes 60 and shows "60/60".
            @Override
            public void afterTextChanged(Editable s) {

                int currentCount = s.length();
                if (currentCount <= 60) {
                    setTextLength(currentCount);
                } else {
                    etRewardQuestion.setText(s.subSequence(0, 60));
                    etRewardQuestion.setSelection(etRewardQuestion.length());
                }
            }
        });

        llRewardTime.setOnClickListener(this);
        tvMyDiamond.setOnClickListener(this);
        tvMyCoins.setOnClickListener(this);
        tvSave.setOnClickListener(this);


          //数据初始化
        rewardBean = (RewardBean) getIntent().getSerializableExtra(KEY_INPUT_DATA);
        if (rewardBean != null){
            // A question id of 0 is stored as -1.
            if (rewardBean.getReward_question_id()==0){
                rewardBean.setReward_question_id(-1);
            }
            // Prefilling fires the watcher, which sets isChange. This is why isInit is raised
            // afterwards, so that the first load can clear it.
            etRewardQuestion.setText(rewardBean.getQuestion_desc());
            etRewardQuestion.setSelection(etRewardQuestion.length());
        }else {
            // With no incoming bean, a fresh one is used with question id -1.
            rewardBean = new RewardBean();
            rewardBean.setReward_question_id(-1);
        }

        // This must come after the prefill and before the request, because the request's callbacks
        // read it.
        isInit=true;
        getRewardOption();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1005 is used by both balance buttons. Reloading refreshes the diamond and coin
        // counts, and initData marks the selections again from rewardBean so the user's choices
        // survive. isInit is already false by then, so isChange is kept.
        if (requestCode== 1005 && resultCode== Activity.RESULT_OK){
            getRewardOption();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_reward_time:
                // The duration dialog is created lazily and reused on later clicks.
                if (durationChooseDialog==null){
                    durationChooseDialog=new DurationChooseDialog();
                }
                durationChooseDialog.show(getSupportFragmentManager(),"durationDialog");
                break;
            case R.id.tv_my_diamond:
                UserDiamondController.open(this,1005,1,UserDiamondController.class);
                break;
            case R.id.tv_my_coin:
                GoldConvertController.open(this,1005,2,GoldConvertController.class);
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.iv_action:
                if (serializeQADialog==null){
                    serializeQADialog = new SerializeQADialog(this);
                    serializeQADialog.setTextViewTitle(R.string.reward);
                    serializeQADialog.setImageViewQA(R.drawable.xuanshang);
                }
                serializeQADialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, the confirmation dialog opens in quit mode. Its left button leaves
        // without saving and its right button runs save().
        if (isChange){
            showMsgDialog(true, Html.fromHtml(getString(R.string.tips_reward_question_no_save)));
        }else {
            super.onBackPressed();
        }

    }

    /**
     * A length of 0 shows the "no question" hint in red. Any other length shows "n/60" in grey.
     * Every call sets isChange, including the call caused by the prefill.
     */
    private void setTextLength(int length) {
        if (length<=0){
            tvLengthCount.setText(R.string.tips_no_input_question);
            tvLengthCount.setTextColor(getResources().getColor(R.color.color_fc6970));
        }else {
            tvLengthCount.setText(length+"/60");
            tvLengthCount.setTextColor(getResources().getColor(R.color.color_999999));
        }

        isChange = true;
    }

    private void getRewardOption() {
        // Sends a GET request (method 0). The loading dialog opens in onStart and is dismissed in
        // onFinally whatever the outcome. A successful result is parsed into rewardOption and
        // shown through initData.
        Request.build("?m=Api&c=Comic&a=get_reward_list")
                .setMethod(0)
                .sendRequest(new RequestCallback(this) {
                    @Override
                    protected void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        rewardOption = result.getSuccess(RewardOption.class);
                        initData();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Without options nothing was really edited, so the flag set by the
                        // initial setText is cleared on the first load only.
                        if (isInit){
                            isChange = false;
                            isInit=false;
                        }
                    }

                    @Override
                    protected void onFinally() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void initData() {
        // Returns early when parsing gave nothing. In that case isInit stays true, and isChange is
        // not cleared.
        if (rewardOption == null) {
            return;
        }
        htmlStringBuilder = new HtmlStringBuilder();
        tvMyDiamond.setText("x" + rewardOption.getGems());
        tvMyCoins.setText("x" + rewardOption.getCoins());
        if (rewardOption.getDuration_list() != null) {
            for (RewardDurationItem item : rewardOption.getDuration_list()) {
                // The duration matching the bean's value is marked and passed through
                // updateDuration. That sets the label, records the click and sets isChange, which
                // the reset below then clears on the first load.
                if (item.getTime()==rewardBean.getDuration()){
                    item.setSelect(true);
                    updateDuration(item);
                    break;
                }
            }
        }
        if (rewardOption.getReward_list() != null) {
            for (RewardItem item : rewardOption.getReward_list()) {
                // Preselects the reward whose id matches the bean. When nothing matches, no cell
                // is marked.
                if (item.getReward_id() == rewardBean.getReward_id()) {
                    item.setSeclet(true);
                    break;
                }
            }
        }

        rvReward.setLayoutManager(new GridLayoutManager(this, 3));
        // The spacing decoration is added only while no adapter exists yet. Otherwise each reload
        // would add another one and the gaps would stack.
        if (adapter == null) {
            rvReward.addItemDecoration(new SpaceItemDecoration());
        }
        // A new adapter is created on every load, so it binds against the rewardOption that was
        // just fetched.
        adapter = new RewardItemAdapter();
        rvReward.setAdapter(adapter);
        if (isInit){
            isChange = false;
            isInit=false;
        }
    }

    public List<RewardDurationItem> getRewardDurationItems() {
        // Returns null until the options have loaded.
        return rewardOption!=null?rewardOption.getDuration_list():null;
    }

    /**
     * Copies the time and description of the chosen item into the bean, updates the label and
     * marks the screen as changed.
     */
    public void updateDuration(RewardDurationItem durationItem) {
        if (rewardBean!=null){
            rewardBean.setDuration(durationItem.getTime());
            rewardBean.setDuration_desc(durationItem.getDesc());
        }

        tvRewardTime.setText(durationItem.getDesc());
        CreateUmengUtil.clickRewardTime(durationItem.getDesc());
        isChange = true;
    }

    private void save() {
        String question = etRewardQuestion.getText().toString();

        // The checks run in order and only the first failure is shown. A 9-character question
        // warns about its length even when a duration and a reward are set. A value of -1 means
        // the duration or the reward was never chosen.
        if (question.length()<10){
            CreateUtils.trace(this,getString(R.string.controller_revise_reward_question_warning_msg2),getString(R.string.controller_revise_reward_question_warning_msg2));
        }else if (rewardBean.getDuration()==-1){
            CreateUtils.trace(this,getString(R.string.error_no_input_duration),getString(R.string.error_no_input_duration));
        }else if (rewardBean.getReward_id()==-1){
            CreateUtils.trace(this,getString(R.string.error_no_input_reward_spend),getString(R.string.error_no_input_reward_spend));
        }else {
            // The text is copied into the bean only when every check passes. A rejected save
            // leaves the bean's stored question unchanged.
            rewardBean.setQuestion_desc(question);
            Intent intent = new Intent();
            intent.putExtra(KEY_INPUT_DATA,rewardBean);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void showMsgDialog(boolean isQuit,CharSequence msg) {
        if (comicClubQuitDialog==null){
            comicClubQuitDialog = new ComicClubQuitDialog(this);
            comicClubQuitDialog.setOnLeftBtnClickListener(this);
            comicClubQuitDialog.setOnRightBtnClickListener(this);
        }
        if (isQuit){
            comicClubQuitDialog.getLeftBtn().setVisibility(View.VISIBLE);
            comicClubQuitDialog.setDialogMsg(null,msg,getString(R.string.create_editor_nosave),getString(R.string.create_editor_save));
        }else {
            comicClubQuitDialog.getLeftBtn().setVisibility(View.GONE);
            comicClubQuitDialog.setDialogMsg(null,msg,"",getString(R.string.i_known));
        }
        comicClubQuitDialog.show();
    }

    @Override
    public void onLeftBtn() {
        // The left button is visible only in quit mode, so tapping it finishes the screen and
        // drops the edits.
        finish();
    }

    @Override
    public void onRightBtn() {
        // The right button saves only in quit mode. In notice mode it does nothing here.
        if (comicClubQuitDialog!=null&& comicClubQuitDialog.getLeftBtn().getVisibility()==View.VISIBLE){
            save();
        }
    }

    private class RewardItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private RewardItem data;
        private TextView tvItem;
        public RewardItemHolder(View itemView) {
            super(itemView);
            tvItem= (TextView) itemView;
            tvItem.setOnClickListener(this);
        }

        /**
         * An item with payable 0 gets a grey icon and is never shown selected. Any other payable
         * gets a coloured icon and its own selection state. Reward type 1 uses the diamond icon
         * and type 2 the coin icon; any other type shows only the number.
         */
        public void setData(RewardItem data){
            this.data=data;
            if (data!=null){
                htmlStringBuilder.clear();
                if (data.getPayable()==0){
                    if (data.getReward_type()==1){
                        htmlStringBuilder.appendDrawable(R.drawable.icon_diamond_gray_30).appendSpace().appendInt(data.getReward_value());
                    }else if(data.getReward_type()==2){
                        htmlStringBuilder.appendDrawable(R.drawable.icon_coin_gary_30).appendSpace().appendInt(data.getReward_value());
                    }
                    tvItem.setSelected(false);
                }else {
                    if (data.getReward_type()==1){
                        htmlStringBuilder.appendDrawable(R.drawable.icon_diamond_30).appendSpace().appendInt(data.getReward_value());
                    }else if(data.getReward_type()==2){
                        htmlStringBuilder.appendDrawable(R.drawable.icon_coin_30).appendSpace().appendInt(data.getReward_value());
                    }
                    tvItem.setSelected(data.isSeclet());
                }

                tvItem.setText(htmlStringBuilder.build());
            }
        }

        @Override
        public void onClick(View v) {
            // Only items with payable 1 respond to a tap. Tapping the item that is already
            // selected does nothing.
            if (data.getPayable()==1){
                if (!data.isSeclet()){
                    // Clears every item and then selects this one, so at most one reward is
                    // selected at a time.
                    for (RewardItem item : rewardOption.getReward_list()) {
                        item.setSeclet(false);
                    }
                    data.setSeclet(true);

                    // The reward's id, type, value, experience and accept value are copied into
                    // the bean, so save() returns the reward the user chose.
                    if (rewardBean!=null){
                        rewardBean.setReward_id(data.getReward_id());
                        rewardBean.setReward_type(data.getReward_type());
                        rewardBean.setReward_value(data.getReward_value());
                        rewardBean.setExp_value(data.getExp_value());
                        rewardBean.setAccept_value(data.getAccept_value());
                        CreateUmengUtil.clickRewardValue(rewardBean.getReward_type(),rewardBean.getReward_value());
                    }

                    // Builds the notice from the tapped item: what the user pays, what the
                    // accepted answerer receives, and the experience gained.
                    htmlStringBuilder.clear();
                    htmlStringBuilder.appendStr("你将付出");
                    if (data.getReward_type()==1){
                        htmlStringBuilder.appendDrawable(R.drawable.zs_28x28);
                    }else if(data.getReward_type()==2){
                        htmlStringBuilder.appendDrawable(R.drawable.gold_28x28);
                    }
                    htmlStringBuilder.appendStr("x").appendInt(data.getReward_value()).appendStr("，").appendNewLine();
                    htmlStringBuilder.appendStr("被采纳者获得");
                    if (data.getReward_type()==1){
                        htmlStringBuilder.appendDrawable(R.drawable.zs_28x28);
                    }else if(data.getReward_type()==2){
                        htmlStringBuilder.appendDrawable(R.drawable.gold_28x28);
                    }
                    htmlStringBuilder.appendStr("x").appendInt(data.getAccept_value()).appendStr("，")
                            .appendColorStr("#36d09a","经验").appendStr("+").appendInt(data.getExp_value());
                    showMsgDialog(false,htmlStringBuilder.build());

                    isChange = true;
                    // Rebinds every cell so that the previous selection loses its highlight.
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    private class RewardItemAdapter extends RecyclerView.Adapter<RewardItemHolder>{

        @Override
        public RewardItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_reward_spend,parent,false);
            return new RewardItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RewardItemHolder holder, int position) {
            // The position indexes reward_list directly. getItemCount returns 0 when the options
            // or the list are missing, so this is only called while the list exists.
            holder.setData(rewardOption.getReward_list().get(position));
        }

        @Override
        public int getItemCount() {
            return rewardOption!=null&&rewardOption.getReward_list()!=null?rewardOption.getReward_list().size():0;
        }
    }

    private class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        public SpaceItemDecoration() {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Spaces the three columns. Column 0 gets left 0 and right 20, column 1 gets 10 and
            // 10, and column 2 gets 20 and 0. Each cell gives up 20 in total, so all widths stay
            // equal, and each inner gap is 30 (20 + 10 and 10 + 20).
            if (parent.getChildLayoutPosition(view)%3==0){
                outRect.left=0;
                outRect.right=20;
            }else if (parent.getChildLayoutPosition(view)%3==1){
                outRect.left=10;
                outRect.right=10;
            }else {
                outRect.left=20;
                outRect.right=0;
            }
            outRect.bottom=20;
        }
    }
}
