/*
 * Hosts a blog detail screen whose behaviour comes from a controller class named in the launch
 * intent. onCreate builds that controller, registers it for lifecycle events, inflates the layout
 * and then hands it a view handler, which at once sets the title and places the controller's
 * fragment. The view handler owns the title bar, the two comment bars and the input field, and
 * forwards back, action, comment and send clicks to the controller. showKeyBoard stores reply
 * state on the input field, and the send click later reads it back.
 */
package com.evneren.gugu.modules.conference.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.utils.ReplyNameFilter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class BlogDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is built and added as an activity life before super.onCreate, so it is
        // already registered when the base class's onCreate runs.
        AbsBlogDetailController controller = (AbsBlogDetailController) ControllerBuilder.create(getIntent()).build();
        addActivityLife(controller);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);

        // Must come after setContentView, because the handler's constructor looks up its views by
        // id; setViewHandler then sets the title and the fragment.
        BlogDetailViewHandler viewHandler = new BlogDetailViewHandler(controller);
        controller.setViewHandler(viewHandler);
    }

    /**
     * Base for controllers of this screen; subclasses supply the title string resource and the
     * fragment placed in the content container.
     */
    public static abstract class AbsBlogDetailController extends AbsActivityLife implements IBlogDetailController{

        protected BlogDetailViewHandler viewHandler;

        /**
         * Calling this sets up the title and fragment immediately, so getTitleBarText and
         * getContainerFragment must be able to answer before it is called.
         */
        public void setViewHandler(BlogDetailViewHandler viewHandler) {
            this.viewHandler = viewHandler;
            viewHandler.setTitleBar(getTitleBarText());
            viewHandler.replaceFragment(getContainerFragment());
        }

        public abstract int getTitleBarText();

        public abstract Fragment getContainerFragment();

        @Override
        public boolean onBackPressed() {
            viewHandler.getActivity().onBackPressed();
            return true;
        }

        @Override
        public void onClickAction() {}

    }

    public interface IBlogDetailController extends IActivityLife {

        void onClickComment();

        void onSendComment(CommentData commentData, String content);

        void onClickAction();

    }

    public class BlogDetailViewHandler implements View.OnClickListener{
        private AbsBlogDetailController controller;
        private TextActionTitleBarView titleBarView;
        private View vKeyBoardCommentBar;
        private View vProCommentBar;
        private EditText editText;
        private HtmlStringBuilder builder;
        private View commentBar;
        private View btnSend;

        public BlogDetailViewHandler(AbsBlogDetailController containerController) {
            this.controller = containerController;
            titleBarView = (TextActionTitleBarView) findViewById(R.id.title_bar);
            titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onBackPressed();
                }
            });
            titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onClickAction();
                }
            });
            btnSend = findViewById(R.id.btn_send);
            editText = (EditText) findViewById(R.id.edit_comment);
            commentBar = findViewById(R.id.comment_bar);
            vKeyBoardCommentBar = findViewById(R.id.nor_comment);
            vProCommentBar = findViewById(R.id.pro_comment);
            btnSend.setOnClickListener(this);
            vProCommentBar.setOnClickListener(this);
            builder = new HtmlStringBuilder(getResources());
        }

        public BaseActivity getActivity() {
            return BlogDetailActivity.this;
        }

        public void setTitleBar(int strRes){
            titleBarView.setTitle(strRes);
        }

        public void replaceFragment(Fragment fragment){
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }

        /**
         * Prepares the input for a reply. The text becomes the coloured mention, or no mention
         * when replyUser is null. Focus and the soft keyboard are then requested, and the caret
         * moves to the end.
         */
        public void showKeyBoard(String replyUser, CommentData data) {

            // Filters are removed first because TextView also applies input filters to setText, so
            // a filter left over from an earlier reply could block or change the new text.
            editText.setFilters(new InputFilter[]{});
            if (replyUser != null) {
                builder.appendColorStr("#507daf", "@" + replyUser).appendSpace();
            }
            editText.setText(builder.build());
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            getActivity().toggleKeyboard(editText,true);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);

            // This length marks where the mention ends. It is stored on data and given to
            // ReplyNameFilter, and the send click strips that many leading characters.
            int textLength = editText.getText().length();

            editText.setSelection(textLength);
            // Cleared so that the next call starts from an empty builder instead of appending to
            // this mention.
            builder.clear();
            editText.setFilters(new InputFilter[]{ new ReplyNameFilter(textLength, editText) });
            data.setReplyNameLength(textLength);
            // The tag carries the reply target to the send click; without it, the send path posts
            // a fresh CommentData.
            editText.setTag(data);

        }

        /**
         * The two bars are shown one at a time: true shows nor_comment and hides pro_comment, and
         * false does the reverse.
         */
        public void setCommentBarByReply(boolean isReply) {
            if (isReply){
                vKeyBoardCommentBar.setVisibility(View.VISIBLE);
                vProCommentBar.setVisibility(View.GONE);
            }else {
                vKeyBoardCommentBar.setVisibility(View.GONE);
                vProCommentBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Always switches back to the non-reply bar; the text is emptied only when isClear is
         * true, and then the keyboard is hidden.
         */
        public void closeAndClearKeyBoard(boolean isClear) {
            setCommentBarByReply(false);
            if (isClear){
                editText.setText("");
            }
            editText.clearFocus();

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        public void showCommentBar(boolean isShow) {
            commentBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.pro_comment: {
                    controller.onClickComment();
                    break;
                }
                case R.id.btn_send:{
                    // Unregistered users are sent to the welcome screen and nothing is posted.
                    if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(BlogDetailActivity.this, true);
                    } else {
                        if (editText.getTag() != null && editText.getTag() instanceof CommentData) {
                            CommentData sendData = (CommentData) editText.getTag();
                            String message = editText.getText().toString();
                            // Removes the mention prefix; for example, with a reply-name length of
                            // 5 and 12 characters of text, the 7 characters from index 5 onward
                            // are sent.
                            message = message.substring(sendData.getReplyNameLength(), message.length());
                            controller.onSendComment(sendData, message);
                        }else {
                            CommentData firstData = new CommentData();
                            controller.onSendComment(firstData, editText.getText().toString());
                        }
                    }
                }
                default:
                    break;
            }
        }
    }
}
