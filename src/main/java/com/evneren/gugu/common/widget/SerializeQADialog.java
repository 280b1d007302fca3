/*
 * Full-screen dialog that shows one image and a title, both set by the caller after construction.
 * The constructor inflates the layout and caches both views, so the setters can be called right
 * away. A tap on the back view dismisses it.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 组合图片类Dialog
 *
 */
public class SerializeQADialog extends BaseDialog implements View.OnClickListener {
    private ImageView mImageViewQA;
    private TextView mTextViewTitle;

    public SerializeQADialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View mView = View.inflate(getContext(),R.layout.dialog_serialize_qa, null);
        mImageViewQA = mView.findViewById(R.id.imageViewQA);
        mTextViewTitle = mView.findViewById(R.id.textViewTitle);
        setContentView(mView);
        // Sized to the full screen width and height in pixels, not wrapped to its content.
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels());
        mView.findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Takes a drawable resource id and shows it directly in the image view.
     */
    public void setImageViewQA(int res) {
        CreateUtils.trace(this, "mImageViewQA()==" + mImageViewQA);
        mImageViewQA.setImageResource(res);
    }

    /**
     * Takes a string resource id and resolves it through the dialog's context.
     */
    public void setTextViewTitle(int resId) {
        mTextViewTitle.setText(getContext().getString(resId));
    }
}
