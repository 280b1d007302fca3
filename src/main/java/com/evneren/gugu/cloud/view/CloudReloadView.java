/*
 * A reload bar that inflates its layout into itself and forwards taps on the reload text to an
 * OnReloadListener. The listener is registered with setOnReloadLiatener, and with none set the
 * taps are ignored.
 */
package com.evneren.gugu.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class CloudReloadView extends LinearLayout implements View.OnClickListener{
    private TextView reLoad;
    private OnReloadListener liatener;
    public CloudReloadView(Context context) {
        super(context);
        initView();
    }

    public CloudReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CloudReloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnReloadLiatener(OnReloadListener liatener) {
        this.liatener = liatener;
    }

    private void initView() {
        // Passing this as the parent attaches the layout to this view, so view here is this
        // LinearLayout.
        final View view = View.inflate(getContext(), R.layout.view_cloud_fragment_reload, this);
        reLoad = (TextView) view.findViewById(R.id.reload);
        reLoad.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (liatener != null)
            liatener.onReload();
    }

    public interface OnReloadListener {
        void onReload();
    }
}
