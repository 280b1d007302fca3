/*
 * AddBlogActivity runs a screen for composing a post with text and attachments, and its behavior
 * comes from a controller built from the launching Intent. onCreate builds that controller, gives
 * it an AddBlogViewHandler and then calls init. The handler sets up the title bar, the text field
 * with its length counter and blank-line collapsing, and a four-column attachment grid, and it
 * offers view operations that the controller calls. The activity holds two emptiness flags, one
 * for content and one for attachments. The handler writes them as text and attachments change, and
 * onBackPressed reads them. The controller field must be set before the handler is constructed,
 * because the handler's constructor and initAdapter both call into it.
 */
package com.evneren.gugu.modules.conference.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.conference.adapter.AddBlogAdapter;
import com.evneren.gugu.modules.conference.controller.AbsAddBlogController;
import com.evneren.gugu.modules.conference.interfaces.IAddBlogViewHandler;
import com.evneren.gugu.modules.conference.model.BaseAttachmentData;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class AddBlogActivity extends BaseActivity
{
    /**
     * Must be created after setContentView and after the activity's controller field is assigned,
     * since the constructor looks up views by id and reads the controller's title, max count and
     * adapter needs.
     */
    public class AddBlogViewHandler implements IAddBlogViewHandler, View.OnClickListener
    {
        /**
         * Kept in a field so loadApiFail can detach it and loadApiSuccess can attach the same
         * instance again. A click returns early without publishing whenever TPUtil.isFastClick500
         * reports true.
         */
        private TextActionTitleBar.OnActionClickListener mOnActionClickListener = new TextActionTitleBar.OnActionClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TPUtil.isFastClick500())
                    return;
                controller.onPublish();
            }
        };

        private TextActionTitleBar titleBarView;
        private ComicLoadingWidget clwEmpty;
        private RecyclerView attachmentRecycler;
        private View vContent;
        private TextView tvVipTip;
        private TextView tvContentCount;
        private EditText edContent;
        /**
         * One scratch builder is shared by every counter update, and each use ends with clear() so
         * text from one update doesn't carry into the next.
         */
        private HtmlStringBuilder builder = new HtmlStringBuilder();
        /**
         * Stays null until the first showReportBar(true) inflates the ViewStub. A ViewStub can be
         * inflated only once, so later calls only change the visibility of this view.
         */
        private View vReport;

        private AddBlogAdapter addBlogAdapter;

        public AddBlogViewHandler()
        {
            titleBarView = (TextActionTitleBar) findViewById(R.id.title_bar);
            vContent = findViewById(R.id.sl_content);
            clwEmpty = (ComicLoadingWidget) findViewById(R.id.clw_loading);
            tvVipTip = (TextView) findViewById(R.id.tv_vip_tip);
            tvContentCount = (TextView) findViewById(R.id.tv_content_count);
            attachmentRecycler = (RecyclerView) findViewById(R.id.img_content_list);
            edContent = (EditText) findViewById(R.id.et_content);

            titleBarView.setOnActionClickListener(mOnActionClickListener);
            titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The title bar's back button goes through the activity's onBackPressed, so it
                    // gets the same unsaved-content prompt as the hardware back key.
                    onBackPressed();
                }
            });
            // A title resource of 0 means the controller supplies none, so the default
            // add_blog_title is used.
            if (controller.setTitleBarRes() == 0) {
                titleBarView.setTitle(R.string.add_blog_title);
            } else {
                titleBarView.setTitle(controller.setTitleBarRes());
            }

            // A max of -1 means no limit: the counter is hidden and the length filter gets
            // Integer.MAX_VALUE instead. The counter text is still built, as "0/-1", but is never
            // shown.
            final int textMax = controller.getMaxCount();
            if(textMax == -1){
                tvContentCount.setVisibility(View.GONE);
            }
            // Initial counter before any typing, e.g. "0/500" when the controller's max is 500.
            builder.appendStr("0").appendStr("/").appendStr(String.valueOf(textMax));
            tvContentCount.setText(builder.build());
            builder.clear();

            edContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textMax == -1 ? Integer.MAX_VALUE : textMax)});
            edContent.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                // The parts from the split are joined by single "\n"s, so "a\n\nb" becomes "a\nb";
                // a trailing newline is kept only when the text ended with one. If the split yields
                // no parts, the field is set to a single "\n". setText runs this watcher again with
                // the rewritten text.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Collapse consecutive blank lines into single line breaks
                    if(s.toString().contains("\n\n")){
                        String[] parts = s.toString().split("\n{2,}");
                        StringBuilder sb = new StringBuilder();
                        for (String part : parts) {
                            sb.append(part);
                            sb.append("\n");
                        }
                        if(sb.length() > 0 && !s.toString().endsWith("\n\n")) sb.setLength(sb.length() - 1);
                        if(edContent != null){
                            edContent.setText(TPUtil.isStrEmpty(sb.toString()) ? "\n" : sb.toString());
                            edContent.setSelection(start);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Reads the field's current text to count it, e.g. 12 characters with a max of
                    // 200 shows "12/200". The controller is then told about every change.
                    String contentString = edContent.getText().toString();
                    builder.appendStr(String.valueOf(contentString.length())).appendStr("/").appendStr(String.valueOf(textMax));
                    tvContentCount.setText(builder.build());
                    builder.clear();
                    // This flag feeds getEmpty and the activity's onBackPressed.
                    isContentEmpty = contentString.length() <= 0;
                    if (controller != null)
                        controller.onContentChanged(contentString);
                }

            });

            clwEmpty.setOnLoadingAgainClickListener(new OnLoadingAgainListener()
            {
                @Override
                public void onLoadingAgain(View v)
                {
                    controller.onReload();
                }
            });
            initAdapter();
        }

        private void initAdapter()
        {
            // A local copy of the activity's controller is handed to the adapter, so the adapter
            // can call back into the same controller.
            AbsAddBlogController controller = AddBlogActivity.this.controller;
            addBlogAdapter = new AddBlogAdapter(AddBlogActivity.this, controller);
            // Four columns in all. An item whose view type is 1 takes the whole row, and every
            // other item takes one cell.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(AddBlogActivity.this, 4);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    return addBlogAdapter.getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            attachmentRecycler.setLayoutManager(gridLayoutManager);
            attachmentRecycler.setAdapter(addBlogAdapter);
        }

        @Override
        public FragmentActivity getActivity()
        {
            return AddBlogActivity.this;
        }

        @Override
        public FragmentManager getFragmentManager()
        {
            return getSupportFragmentManager();
        }

        @Override
        public String getContent()
        {
            return edContent.getText().toString();
        }

        /**
         * True only when the text is empty and checkIsEmpty found no attachment of a type other
         * than 3.
         */
        @Override
        public boolean getEmpty()
        {
            return isContentEmpty && isAttachmentEmpty;
        }

        /**
         * Recomputes the attachment flag before replacing the adapter's items wholesale with the
         * new list.
         */
        @Override
        public void setAttachmentList(List<BaseAttachmentData> attachmentInfoNoFilterList)
        {
            checkIsEmpty(attachmentInfoNoFilterList);
            addBlogAdapter.clear();
            addBlogAdapter.addAll(attachmentInfoNoFilterList);
        }

        @Override
        public void setEditTextHint(String hint)
        {
            edContent.setHint(hint);
        }

        @Override
        public void showReportBar(boolean show)
        {
            if(show){
                if(vReport == null){
                    vReport = ((ViewStub)findViewById(R.id.v_report)).inflate();
                    vReport.findViewById(R.id.tv_report).setOnClickListener(this);
                }else {
                    vReport.setVisibility(View.VISIBLE);
                }
            }else {
                if(vReport != null){
                    vReport.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void setVipHint(CharSequence hint)
        {
            if(hint == null){
                tvVipTip.setVisibility(View.GONE);
            }else {
                tvVipTip.setVisibility(View.VISIBLE);
                tvVipTip.setText(hint);
            }
        }

        @Override
        public TextView getVipHintTextView()
        {
            return tvVipTip;
        }

        @Override
        public void loadApiFail()
        {
            // Hides the form, switches the loading widget to state 1 and removes the publish
            // listener, so publishing can't start while loading has failed. The retry listener set
            // in the constructor calls controller.onReload.
            vContent.setVisibility(View.GONE);
            clwEmpty.setVisibility(View.VISIBLE);
            clwEmpty.setComicLoading(1, 0, 0);
            titleBarView.setOnActionClickListener(null);
        }

        @Override
        public void loadApiSuccess()
        {
            // Shows the form again and reattaches the same publish listener that loadApiFail
            // removed.
            vContent.setVisibility(View.VISIBLE);
            clwEmpty.setVisibility(View.GONE);
            titleBarView.setOnActionClickListener(mOnActionClickListener);
        }

        @Override
        public void closeKeyboard()
        {
            // Focus is cleared first, and then the soft keyboard is hidden using the text field's
            // window token.
            edContent.clearFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
        }

        @Override
        public void delayed(long delayMillis, Runnable runnable)
        {
            // Posting through the text field's view runs the runnable on the main thread after the
            // delay.
            edContent.postDelayed(runnable,delayMillis);
        }

        // This screen has no topic bar and no headline choice: there is nothing to show or hide,
        // and no topics are picked.
        @Override
        public void showTopicDivider(boolean show)
        {
        }

        @Override
        public void hideTopicAndHeadlines()
        {
        }

        @Override
        public List<BlogTopicItem> getTopicList()
        {
            // A new empty list is returned on each call.
            return new ArrayList<>();
        }

        @Override
        public void onClick(View v)
        {
            // Only the report bar's tv_report view is registered with this listener, in
            // showReportBar.
            if(v.getId() == R.id.tv_report){
                controller.onClickReport();
            }
        }

        /**
         * Walks the list until it meets an entry whose type isn't 3, then sets isAttachmentEmpty
         * to false and stops. A list made only of type 3 entries sets it to true. An empty list
         * leaves the flag as it was, e.g. an earlier false stays false.
         */
        private void checkIsEmpty(List<BaseAttachmentData> attachmentInfoNoFilterList)
        {
            for (BaseAttachmentData baseAttachmentData : attachmentInfoNoFilterList) {
                if(baseAttachmentData.getType() != 3){
                    isAttachmentEmpty = false;
                    break;
                }else {
                    isAttachmentEmpty = true;
                }
            }
        }

        /**
         * All four loading-dialog methods forward to the activity's own BaseActivity versions.
         */
        @Override
        public void showLoadingDialog()
        {
            AddBlogActivity.this.showLoadingDialog();
        }

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable)
        {
            AddBlogActivity.this.showLoadingDialog(msg, isCancelable);
        }

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable, boolean isCanceledOnTouchOutside)
        {
            AddBlogActivity.this.showLoadingDialog(msg, isCancelable, isCanceledOnTouchOutside);
        }

        @Override
        public void dismissLoadingDialog()
        {
            AddBlogActivity.this.dismissLoadingDialog();
        }
    }

    /**
     * Both flags start true, so a fresh screen with no input leaves on back without asking.
     */
    private boolean isContentEmpty = true;
    private boolean isAttachmentEmpty = true;
    private AbsAddBlogController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bolg);

        controller = (AbsAddBlogController) ControllerBuilder.create(getIntent()).build();
        // The handler is set before init, so init can already call view methods on it.
        controller.setIAddBlogViewHandler(new AddBlogViewHandler());
        controller.init(savedInstanceState);
        addActivityLife(controller);
    }

    @Override
    public void onBackPressed()
    {
        // Any text, or any attachment other than type 3, makes back show the controller's dialog
        // instead of leaving. Otherwise the controller can consume the press by returning true,
        // and the activity closes normally only when it returns false.
        if(!isContentEmpty || !isAttachmentEmpty){
            controller.onShowBackDialog();
        }else {
            if(!controller.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }
}
