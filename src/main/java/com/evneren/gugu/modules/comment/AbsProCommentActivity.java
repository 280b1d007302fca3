/*
 * Base activity for the professional comment screen. onCreate inflates activity_tribe_comment,
 * creates the HtmlStringBuilder that subclasses reach through the protected builder field, and
 * looks up the comment type buttons, the scroll view, the loading view and the title bar.
 */
package com.evneren.gugu.modules.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.comment.view.TribeProComment;
import com.evneren.gugu.modules.tribe.IMMListenerLinearLayout;

public abstract class AbsProCommentActivity extends BaseActivity{

    protected HtmlStringBuilder builder;

    private View btnBecomeExpert;
    private TextView tvTotal;
    private TextView tvLevel;
    private TextView btnInvite;
    private TextView tvNorCommentCount;
    private TextView btnProComment;
    private TextView btnNorComment;

    private TribeProComment plotBar;
    private TribeProComment roleBar;
    private TribeProComment screenBar;

    private TextView tvCommentCount;

    private EditText etNorComment;
    private EditText etProComment;
    private ScrollView scrollView;
    private ComicLoadingWidget loadingView;
    private BackTitleBar mBackTitleBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_comment);
        // builder is only assigned here, so subclasses must call super.onCreate before they use
        // it.
        builder = new HtmlStringBuilder(getResources());
        btnProComment = (TextView) findViewById(R.id.type_pro);
        btnNorComment = (TextView) findViewById(R.id.type_nor);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        loadingView = (ComicLoadingWidget) findViewById(R.id.loading_view);
        // The title bar is not found by id. It is taken as child 0 of the scroll view's
        // grandparent, so the layout must keep that nesting, and the grandparent must be an
        // IMMListenerLinearLayout or the cast throws ClassCastException.
        mBackTitleBar = (BackTitleBar) ((IMMListenerLinearLayout)scrollView.getParent().getParent()).getChildAt(0);
    }
}
