/*
 * Full-width progress dialog that inflates its loading layout, starts a rotating gear and shows
 * itself as soon as it is constructed. The seek bar is disabled for touch, so its value changes
 * only when the code that receives it from set_iProgreeDialog calls setProgress. Each change is
 * echoed as a number by onProgressChanged, next to a fixed "/100%" label.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.interfaces.IProgressDialog;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

public class LoadingDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnKeyListener {
    private Context _context;
    private TextView _loadingmsg;
    private TextView _loadingmax;
    private ImageView _loadingBg;
    private ImageView _gear;
    private SeekBar _seekBar;
    private IProgressDialog _iProgreeDialog;

    public LoadingDialog(Context context) {
        super(context);
        _context = context;
        init();
    }

    /**
     * Hands the dialog's seek bar to the callback at once, so the argument must be non-null; the
     * constructor has already built the view, so the bar exists by then.
     */
    public void set_iProgreeDialog(IProgressDialog iProgreeDialog) {
        _iProgreeDialog = iProgreeDialog;
        _iProgreeDialog.onProgress(_seekBar);
    }

    private void init() {
        View view = LayoutInflater.from(_context).inflate(R.layout.dialog_loading, null);
        ScreenUtil.dpToPx(55.0F);
        this.setContentView(view);
        // The height is the screen height minus the status bar height, and with top gravity the
        // dialog fills the area below the status bar.
        this.setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        this.getWindow().setGravity(Gravity.TOP);

        _seekBar = (SeekBar) view.findViewById(R.id.loading_progress);
        _seekBar.setMax(100);
        _seekBar.setEnabled(false);

        _loadingmsg = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
        _loadingmax = (TextView) view.findViewById(R.id.id_tv_loadingmax);
        _gear = (ImageView) view.findViewById(R.id.loading_gear);

        animation();

        _loadingmax.setText("/" + 100 + "%");
        _seekBar.setOnSeekBarChangeListener(this);
        setOnKeyListener(this);
        // Not cancelable, so the back key does not close it; onKey returns false and consumes no
        // key.
        this.setCancelable(false);
        this.show();
    }

    private void animation() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.right_circle);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotate.setInterpolator(linearInterpolator);
        _gear.startAnimation(rotate);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With progress 42 the message reads 42, which sits beside the /100% label to form
        // 42/100%.
        _loadingmsg.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
