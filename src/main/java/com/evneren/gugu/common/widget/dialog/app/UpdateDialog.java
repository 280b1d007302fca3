/*
 * Offers an app update in a dialog. Building it clears the config flag for update prompts,
 * inflates the layout, looks up the views, shows a connection note when Wi-Fi is off, and centres
 * a window that cannot be cancelled and is 20 dp narrower than the screen. The two style methods
 * swap the texts for two variants. Button taps go to an OnUpdateListener; none is set by default,
 * so both buttons do nothing until setOnUpdateListener is called. The base listener's onUpdate
 * starts UpdateAppService with the URL and closes the dialog.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.upgrade.UpdateAppService;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 自动更新提示弹出框
 * <pre>
 *      1.是否是WIFI连接状态
 *      2.显示标题
 *      3.显示内容
 *      4.取消更新
 *      5.更新
 *      6.当前连接描述
 * </pre>
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept for the Wi-Fi check and for starting the download service.
     */
    private Context context;
    private TextView textViewTitle;
    private TextView textViewMessage;
    private TextView textViewDescribe;
    private Button buttonNoUpdate;
    private Button buttonUpdate;
    /**
     * Passed to the service under "KEY_URL"; if it is null or empty, the service is not started.
     */
    private String updateUrl;
    private OnUpdateListener onUpdateListener;

    public UpdateDialog(Context context, String url) {
        super(context);
        this.updateUrl = url;
        this.context = context;
        CreateUtils.tracerr(this, " SignInDialog coinStr ==" + updateUrl);
        init();
    }

    private void init() {
        //自动更新提醒设置为false
        Config.setShowUpdateDialog(false);
        // The layout must be set before initView looks up views, and setView needs the views that
        // initView found.
        setContentView(R.layout.dialog_update);
        initView();
        setView();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // For example, if dpToPx(20) gives 60 px on a screen 1080 px wide, the window is 1020 px
        // wide.
        params.width = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(20);
        window.setAttributes(params);
        // Back press cannot close it, so only the buttons, through the listener, can.
        setCancelable(false);
    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        textViewDescribe = (TextView) findViewById(R.id.textViewDescribe);

        buttonNoUpdate = (Button) findViewById(R.id.butttonNoUpdate);
        buttonUpdate = (Button) findViewById(R.id.butttonUpdate);

        buttonNoUpdate.setOnClickListener(this);
        buttonUpdate.setOnClickListener(this);
    }

    private void setView() {
        // The connection note is shown only when Wi-Fi is not connected. It is checked once, when
        // the dialog is built.
        if (!isWifiConnected(context)) {
            textViewDescribe.setVisibility(View.VISIBLE);
        } else {
            textViewDescribe.setVisibility(View.GONE);
        }
    }

    /**
     * Like setUpdateEditorStyle, this hides the title and replaces the message and both button
     * labels. It overrides the layout's default texts.
     */
    public void setUpdateImStyle() {
        textViewTitle.setVisibility(View.GONE);
        textViewMessage.setText(R.string.dialog_update_im_update);
        buttonNoUpdate.setText(R.string.dialog_update_give_up_update_im);
        buttonUpdate.setText(R.string.dialog_update_right_now);
    }

    public void setUpdateEditorStyle() {
        textViewTitle.setVisibility(View.GONE);
        textViewMessage.setText(R.string.dialog_update_editor);
        buttonNoUpdate.setText(R.string.dialog_update_give_up_update_editor);
        buttonUpdate.setText(R.string.dialog_update_right_now);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setTitleVisible(int visible) {
        textViewTitle.setVisibility(visible);
    }

    public void setMessage(String message) {
        textViewMessage.setText(message);
    }


    private boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the network info for the Wi-Fi type and returns whether it is connected.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * This method does not dismiss the dialog; closing it is left to the listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.butttonUpdate:
                if (null != onUpdateListener) {
                    onUpdateListener.onUpdate(this);
                }
                break;
            case R.id.butttonNoUpdate:
                if (null != onUpdateListener) {
                    onUpdateListener.onIgnore(this);
                }
                break;
        }
    }

    public OnUpdateListener getOnUpdateListener() {
        return onUpdateListener;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        onUpdateListener = listener;
    }


    /**
     * Private, yet the nested OnUpdateListener can call it, because nested classes may use the
     * private members of their outer class.
     */
    private void updateAPP() {
        if (!TextUtils.isEmpty(updateUrl)) {
            Intent intent = new Intent(context, UpdateAppService.class);
            intent.putExtra("KEY_URL", updateUrl);
            context.startService(intent);
        }
    }

    /**
     * onUpdate starts the service, dismisses, and then traces using the toast string, in that
     * order. A subclass that overrides onUpdate without calling super skips the service start.
     */
    public static class OnUpdateListener {
        public void onUpdate(UpdateDialog updateDialog) {
            updateDialog.updateAPP();
            updateDialog.dismiss();
            CreateUtils.trace(this, "updateAPP()", GuGuContextUtil.getApplication().getString(R.string.dialog_update_toast));

        }

        public void onIgnore(UpdateDialog updateDialog) {
            updateDialog.dismiss();
        }
    }
}
