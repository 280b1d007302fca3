/*
 * Runs a two-step DIY import: construction first shows a confirm dialog through DialogUtil, and
 * only its positive button builds and shows this progress screen and queues TPUtil.importDIY with
 * this object as its delegate. Import progress arrives through onDIYImportProgress, which moves
 * the seek bar and any shared progress dialog on the UI thread. onDIYImportSuccess closes the
 * screen, records the import in Settings and notifies the caller's callback. _isLoading links the
 * progress callbacks to the back-key handler.
 */
package com.evneren.gugu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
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
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.DIYImportManager;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.interfaces.IProgressDialog;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

public class NewLoadingDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnKeyListener, DIYImportManager.IDIYImportDelegate {
    private Context _context;
    private TextView _loadingmsg;
    private TextView _loadingmax;
    private ImageView _loadingBg;
    private ImageView _gear;
    private SeekBar _seekBar;
    private IProgressDialog _iProgreeDialog;
    private Handler _handler;
    private OnDIYImportSuccess onDIYImportSuccess;
    private Activity activity;
    /**
     * Starts false and becomes true on the first progress callback; the key listener returns it,
     * and success clears it again.
     */
    private boolean _isLoading;

    public NewLoadingDialog(Context context, final OnDIYImportSuccess onDIYImportSuccess) {
        super(context);
        _context = context;
        // Created on the constructing thread, so the import posted later runs on that thread's
        // looper.
        _handler = new Handler();
        // The context must be an Activity, or this cast throws; the import later uses it for
        // runOnUiThread and string lookups.
        activity = (Activity) context;
        this.onDIYImportSuccess = onDIYImportSuccess;
        init();
    }

    public void set_iProgreeDialog(IProgressDialog iProgreeDialog) {
        _iProgreeDialog = iProgreeDialog;
        _iProgreeDialog.onProgress(_seekBar);
    }

    private void init() {
        String warning = "";
        String msg = "";
        // The warning title and message are filled in only before the first successful import;
        // after that both stay empty.
        if (!Settings.hasDIYImported()) {
            warning = getContext().getString(R.string.cf_import_warning);
            msg = getContext().getString(R.string.cf_import_message);
        }
        DialogUtil.createCustomDialog(getContext(), warning, msg, 2, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                initDownLoadDialog();
                // Installed after initDownLoadDialog and so replaces the listener set there; keys
                // are consumed while _isLoading is true.
                setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return _isLoading;
                    }
                });
                set_iProgreeDialog(new IProgressDialog() {
                    @Override
                    public void onProgress(SeekBar seekBar) {
                        _seekBar = seekBar;
                        // The callback receives this dialog's own seek bar, so in effect this only
                        // resets the bar to 0 before the import starts.
                        _seekBar.setProgress(0);
                    }
                });

                // Posting lets the click handler return and the progress screen show before the
                // import call runs.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TPUtil.importDIY(activity, NewLoadingDialog.this);
                    }
                });
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    private void initDownLoadDialog() {
        View view = LayoutInflater.from(_context).inflate(R.layout.dialog_loading, null);
        this.setContentView(view);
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
        // Installed by initDownLoadDialog and then replaced in onPositiveButton.
        return false;
    }

    @Override
    public void onDIYImportSuccess() {
        CreateUtils.trace(this, "onDIYImportSuccess()");
        // Setting the imported flag also means the next confirm dialog is built without warning
        // text.
        dismiss();
        _isLoading = false;
        Settings.setDIYImported(true);
        onDIYImportSuccess.onDIYImportSuccess();
    }

    @Override
    public void onDIYImportProgress(final float _percentage) {
        CreateUtils.trace(this, "onDIYImportProgress() " + _percentage);
        // Written outside the Runnable, so it is set on whichever thread calls this delegate.
        _isLoading = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.evneren.gugu.common.widget.CustomProgressDialog progressDialog = TPUtil.getProgressDialog();
                if (progressDialog != null){
                    // Math.round returns an int, and dividing by 100f keeps two decimals. For
                    // example, 42.7 becomes 4270 / 100f = 42.7.
                    progressDialog.setMessage(activity.getString(R.string.common_please_wait) + Math.round(_percentage * 100f) / 100f + "%");
                }
                // The bar holds whole numbers, so 42.7 rounds to 43; the fraction appears only in
                // the shared dialog's message.
                _seekBar.setProgress(Math.round(_percentage));
            }
        });
    }

    public interface OnDIYImportSuccess {
        public void onDIYImportSuccess();
    }
}
