/*
 * Shows the settings menu: a list built from the sa_textview_title array, whose rows open
 * sub-screens or actions by position, while the back view closes the screen. The exit-login row
 * opens a confirmation dialog. Confirming shows a progress dialog, starts reinstall on the
 * InstallationManager and sends receiver code 3. The manager then reports back through
 * onInstallSuccess, which opens the login screen and closes this one, or through onInstallFailed,
 * which reports an error. The manager is created in onCreate before the views and destroyed in
 * onDestroy.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.SetAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.manager.InstallationManager;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.model.SignInInfo;
import com.evneren.gugu.model.news;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

/**
 * 设置页
 *
 */
public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener, ICustomDialog ,InstallationManager.IInstallationDelegate, View.OnClickListener
{
    private ListView an_ll_lVNotify;
    private TextView ct_rl_tvTitle;
    /**
     * Row titles loaded from resources; their order fixes which position opens what in
     * onItemClick.
     */
    private String[] _arrayData;

    private SetAdapter _adapter;

    public static void open(Context context)
    {
        TPUtil.startActivity(context, SetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L27, true, false);
        // Runs before initView so the installation manager exists before any row can be tapped and
        // reach onPositiveButton.
        setup();

        initView();
    }

    @Override
    public void onClick(View v) {
        TPUtil.closeActivity(this);
    }

    /** Item */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions follow the order of the sa_textview_title array; position 5 and anything above
        // 8 have no case, so tapping them does nothing.
        switch (position)
        {
            case 0:
                TPUtil.startActivity(this,SetNotifyActivity.class);
                break;
            case 1:
                TPUtil.startActivity(this,SetPrivacyActivity.class);
                break;
            case 2:
                TPUtil.startActivity(this,SetGeneralActivity.class);
                break;
            case 3:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A333);
                TPUtil.startActivity(this,FeedbackActivity.class);
                break;
            case 4:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A179);
                CreateUtils.trace(this, "onItemClick()"+getString(R.string.settings_empty_cache), getString(R.string.settings_empty_cache));
                break;
            case 6:
                TPUtil.startActivity(this,AccountActivity.class);
                break;
            case 7:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A188);
                TPUtil.startActivity(this,AboutActivity.class);
                break;
            case 8:
                // Passes this activity as the ICustomDialog, so the dialog's buttons call back
                // into onPositiveButton or onNegativeButton.
                DialogUtil.createCustomDialog(this, R.string.gugu_customdialog_prompt, R.string.gugu_customdialog_message_exitlogin, 2, this);
                break;
        }
    }

    @Override
    public void onPositiveButton()
    {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A189);
        // The progress dialog stays up until onInstallSuccess or onInstallFailed stops it.
        TPUtil.startProgressDialog(getResources().getString(R.string.common_please_wait), this, false);
        _installationManager.reinstall();
        // Sent right after reinstall is started, without waiting for its result.
        ReceiverUtils.sendReceiver(3, null);
    }

    @Override
    public void onNegativeButton()
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onInstallSuccess()
    {
        TPUtil.stopProgressDialog();
        // Stops the progress dialog before leaving, then opens the login screen and closes
        // settings, so Back does not return here.
        TPUtil.startActivity(this, LoginActivity.class);
        TPUtil.closeActivity(this);
    }

    private void deleteUserInfoTable()
    {
        CreateUtils.trace(this,"deleteUserInfoTable()");

        List<GeTui> _listGeTui = null;
        List<news> _listNews = null;
        List<SignInInfo> _listSignInInfo = null;
        try
        {
            // GeTui and SignInInfo rows are read for the current user id only, while news is read
            // in full.
            _listGeTui = _dbManager.readTable(GeTui.class, WhereBuilder.b("user_id", "=", Settings.getUserId()), null, true);
            _listNews = _dbManager.readTable(news.class, null, null, true);
            _listSignInInfo = _dbManager.readTable(SignInInfo.class, WhereBuilder.b("userId", "=", Settings.getUserId()), null, true);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }

        // The user-id filter only decides whether a delete happens; the delete itself is given a
        // null condition.
        if(_listGeTui != null && _listGeTui.size() > 0)
        {
            _dbManager.deleteTable(GeTui.class, null);
        }
        if(_listNews != null && _listNews.size() > 0)
        {
            _dbManager.deleteTable(news.class, null);
        }
        if(_listSignInInfo != null && _listSignInInfo.size() > 0)
        {
            _dbManager.deleteTable(SignInInfo.class, null);
        }
    }

    @Override
    public void onInstallFailed(String msg)
    {
        TPUtil.stopProgressDialog();
        // Hides the progress dialog, then logs the message and reports it with the error300
        // string.
        CreateUtils.tracerr(this, "onInstallFailed() "+msg, this, R.string.error300);
    }

    @Override
    public void onInstallToken()
    {
    }

    /**
     * Created in setup and released in onDestroy; it runs the reinstall whose result arrives
     * through the IInstallationDelegate callbacks.
     */
    private InstallationManager _installationManager;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Non-null here because setup ran in onCreate; it is set to null after being destroyed.
        _installationManager.destroy();
        _installationManager = null;
    }

    private void setup()
    {
        _installationManager = new InstallationManager(this, this);
    }

    /**
     * 初始化View
     */
    private void initView()
    {
        an_ll_lVNotify = (ListView) findViewById(R.id.an_ll_lVNotify);
        ct_rl_tvTitle  = (TextView) findViewById(R.id.ct_rl_tvTitle);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);

        ct_rl_tvTitle.setText(R.string.sa_title);
        _arrayData = getResources().getStringArray(R.array.sa_textview_title);

        // Unlike the other settings adapters, this one is also given the list view.
        _adapter = new SetAdapter(this, _arrayData, an_ll_lVNotify);
        an_ll_lVNotify.setAdapter(_adapter);

        an_ll_lVNotify.setOnItemClickListener(this);
    }

    /**
     * Uses one color for both the list background and its dividers. The divider height is a
     * dimension cast to int, so 1.5 px becomes 1.
     */
    private void setListDivider(int colorId, int dimenId)
    {
        int color = getResources().getColor(colorId);
        int dividerHeight = (int) getResources().getDimension(dimenId);
        an_ll_lVNotify.setBackgroundDrawable(new ColorDrawable(color));
        an_ll_lVNotify.setDivider(new ColorDrawable(color));
        an_ll_lVNotify.setDividerHeight(dividerHeight);
    }
}
