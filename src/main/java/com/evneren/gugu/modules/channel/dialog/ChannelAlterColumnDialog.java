/*
 * A dialog whose content and behaviour come from a presenter: the constructor inflates the layout,
 * binds the views, runs setTitle, setEditText, setContentRecyclerView, setIsPublic and setBtn in
 * that order, and then shows itself. Each setup step reads resource ids or values from the
 * presenter, and a value of 0 usually means the layout's own text or image stays as it is. Taps on
 * the checkbox and the button are passed back to the presenter. The presenter in turn uses
 * notifyIsPublicImg, getEditTextStr and onDismiss to change the checkbox image, read the typed
 * text and close the dialog. Typed text is capped at the presenter's maximum length by an input
 * filter that shows a notice through CreateUtils.trace when it rejects input.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialog;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialogPresenter;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ChannelAlterColumnDialog extends BaseDialog implements IChannelAlterColumnDialog{

    private TextView tvTitle;
    private TextView tvTvTitleDesc;
    private TextView tvDescNum;
    private TextView tvType;

    private EditText etDesc;
    private TextView tvOpen;
    private ImageView ivSettingOpen;
    private TextView tvBtn;
    private RecyclerView rvList;

    private IChannelAlterColumnDialogPresenter presenter;

    /**
     * Kept for building the grid layout manager and for reading the warning strings inside the
     * input filter.
     */
    private Context context;

    public ChannelAlterColumnDialog(Context context, IChannelAlterColumnDialogPresenter presenter) {
        super(context);
        this.context=context;
        this.presenter=presenter;
        View v=View.inflate(context, R.layout.dialog_channel_create_column, null);
        this.tvTitle = (TextView)v. findViewById(R.id.title);
        this.tvTvTitleDesc = (TextView)v. findViewById(R.id.title_desc);
        this.tvDescNum = (TextView)v. findViewById(R.id.tv_desc_num);
        this.tvType = (TextView)v. findViewById(R.id.type);
        this.tvOpen = (TextView)v. findViewById(R.id.open_text);
        this.tvBtn = (TextView)v. findViewById(R.id.btn_next);
        this.etDesc = (EditText)v. findViewById(R.id.et_desc);
        this.rvList = (RecyclerView)v. findViewById(R.id.recycler_view);
        ivSettingOpen = (ImageView)v.findViewById(R.id.btn_setting_open);
        rvList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        setContentView(v);

        setTitle();
        setEditText();
        setContentRecyclerView();
        setIsPublic();
        setBtn();
        // Creating the dialog also displays it, so callers do not call show themselves.
        show();
    }




    @Override
    public void setTitle() {
        // A resource id of 0 leaves the layout's default title text in place.
        if(presenter.getTitleStrRes()!=0)
            tvTitle.setText(presenter.getTitleStrRes());

        if(presenter.getTitleDescStrRes()!=0){
            tvTvTitleDesc.setVisibility(View.VISIBLE);
            tvTvTitleDesc.setText(presenter.getTitleDescStrRes());
        }else {
            tvTvTitleDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEditText() {
        if(presenter.getEditTextHintStrRes()!=0)
            etDesc.setHint(presenter.getEditTextHintStrRes());

        // A maximum of 0 hides the counter, but the input filter still compares against this same
        // value, so it then leaves no room for typed characters.
        if(presenter.getEditTextMaxLength()!=0){
            tvDescNum.setText(0+"/"+presenter.getEditTextMaxLength());
            tvDescNum.setVisibility(View.VISIBLE);
        }else {
            tvDescNum.setVisibility(View.GONE);
        }

        // The saved name is set before the watcher and the filter are attached below, so it is not
        // length-checked and the counter has to be written by hand. For example, a 4-character
        // name with a limit of 10 shows "4/10", and the cursor is placed at the end of the name.
        if(!StringUtil.isEmpty(presenter.getColumnName())){
            etDesc.setText(presenter.getColumnName());
            etDesc.setSelection(presenter.getColumnName().length());
            tvDescNum.setText(presenter.getColumnName().length()+"/"+presenter.getEditTextMaxLength());
        }else {
            etDesc.setSelection(0);
        }

        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every accepted edit and redraws the counter, for example "7/20" after
                // seven characters.
                tvDescNum.setText(s.length()+"/"+ presenter.getEditTextMaxLength());
            }
        });


        // setFilters replaces every filter already on the field, including any length limit set in
        // the layout.
        etDesc.setFilters(new InputFilter[]{
                inputIntroFilter
        });
    }

    @Override
    public void setContentRecyclerView() {
        RecyclerView.Adapter adapter=presenter.getAdapter();
        // Without an adapter the list gets no layout manager and no decoration and stays empty.
        if(adapter!=null) {
            rvList.setAdapter(adapter);
            rvList.setLayoutManager(new GridLayoutManager(context, 3));
            rvList.addItemDecoration(new RecyclerView.ItemDecoration() {

                // Computed once, when the decoration is created: one third of the screen width
                // left after 287dp. For example, 1080px at density 3 gives (1080 - 861) / 3 =
                // 73px.
                int size=(ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(287))/3;


                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // With 3 spans and items that take one span each, position mod 3 is the
                    // column. The left column gets size on its right, the middle column gets
                    // size/2 on each side, and the right column gets size on its left. Every cell
                    // therefore gives up the same width, and each gap between neighbours is 1.5 ×
                    // size.
                    int p = parent.getChildAdapterPosition(view)%3;
                    if(p==0){
                        outRect.set(0, 0, size, 0);
                    }else if(p==1){
                        outRect.set(size/2, 0, size/2, 0);
                    }else {
                        outRect.set(size, 0, 0, 0);
                    }
                }
            });
        }
    }

    @Override
    public void setIsPublic() {

        if(presenter.getSettingIsPublicSelectDrawableRes()!=0)
            ivSettingOpen.setImageResource(presenter.getSettingIsPublicSelectDrawableRes());

        if(presenter.getSettingStrRes()!=0)
            tvOpen.setText(presenter.getSettingStrRes());

        // This replaces the image set just above in every case: 1 selects weixuanzhong_little, and
        // any other value selects xuanzhong_little.
        ivSettingOpen.setImageResource(presenter.getIsPublish()==1 ? R.drawable.weixuanzhong_little : R.drawable.xuanzhong_little);

        ivSettingOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not change the image here; it changes only when
                // notifyIsPublicImg is called.
                presenter.onCheckBoxClick();
            }
        });
    }

    @Override
    public void setBtn() {
        if(presenter.getBtnStrRes()!=0)
        tvBtn.setText(presenter.getBtnStrRes());

        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBtnClick();
            }
        });
    }

    @Override
    public void notifyIsPublicImg(int res) {
        ivSettingOpen.setImageResource(res);
    }

    @Override
    public String getEditTextStr() {
        return etDesc.getText().toString();
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * Field initializers run after super() and before the rest of the constructor body, so the
     * filter already exists when setEditText attaches it during construction.
     */
    private InputFilter inputIntroFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Compares the current length, less the replaced range, plus the incoming length
                // with the limit. An insertion that would pass the limit is dropped whole, not
                // truncated: pasting 5 characters with 3 free inserts nothing.
                if (dest.toString().length() - (dend - dstart) + source.toString().length() > presenter.getEditTextMaxLength()) {
                    // The default warning is used unless the presenter supplies a non-zero
                    // resource. Either string is formatted with the limit.
                    String str=context.getResources().getString(R.string.create_comic_font_limit_warning);
                    if(presenter.getInputFilterToastRes()!=0){
                        str=context.getResources().getString(presenter.getInputFilterToastRes());
                    }
                    CreateUtils.trace(this, String.format(str, presenter.getEditTextMaxLength()), String.format(str, presenter.getEditTextMaxLength()));
                    // An empty result discards the whole insertion.
                    return "";
                }else {
                    // For a deletion the returned text is empty, so the whole selected range is
                    // removed.
                    if (source.length() < 1 && dend - dstart >= 1) {
                        return "";
                    }
                    return source;
                }
            } catch (Exception e) {
                // After an exception, control falls through to the empty return below, so the
                // incoming text is dropped.
                e.printStackTrace();
            }
            return "";
        }
    };

}
