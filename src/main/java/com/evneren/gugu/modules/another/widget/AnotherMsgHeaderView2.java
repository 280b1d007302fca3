/*
 * A LinearLayout header that inflates a profile layout, fills its text fields from a UserInfo's
 * profile and moves the report button below the system window inset. All three constructors lead
 * to the three-argument one, which inflates and looks up the child views before registering the
 * insets listener, so btn_report exists when insets arrive. On API 21 and above, each dispatch is
 * compared with the last insets, and only a change rewrites the button's top margin. setData
 * formats every field through a string resource and points the report button either at reporting
 * or at the welcome screen.
 */
package com.evneren.gugu.modules.another.widget;

import com.evneren.lib.app.ContextProxy;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.home.UserInfo;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

/**
 * 用户消息资料
 */
public class AnotherMsgHeaderView2 extends LinearLayout {
    /**
     * Last insets applied. It stays null until the first dispatch, and onAttachedToWindow uses
     * that to decide whether to request insets.
     */
    private WindowInsetsCompat mLastInsets;


    private TextView name;
    private TextView gender;
    private TextView age;
    private TextView constellation;
    private TextView createAt;

    private View btn_report;

    public AnotherMsgHeaderView2(Context context) {
        this(context, null);
    }

    public AnotherMsgHeaderView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnotherMsgHeaderView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setupForInsets();
    }

    /**
     * 实例化View
     */
    private void init() {
        // Inflating with this view as root attaches the layout's children directly here, so the
        // findViewById calls below search them.
        View mView = View.inflate(getContext(), R.layout.view_another_header_msg_2, this);

        name = (TextView) mView.findViewById(R.id.name);
        gender = (TextView) mView.findViewById(R.id.gender);
        age = (TextView) mView.findViewById(R.id.age);
        constellation = (TextView) mView.findViewById(R.id.constellation);
        createAt = (TextView) mView.findViewById(R.id.createAt);

        // setWindowInsets casts this view's layout params to RelativeLayout.LayoutParams, so
        // tv_report must sit directly inside a RelativeLayout in this layout.
        btn_report = mView.findViewById(R.id.tv_report);
    }


    private void setupForInsets() {
        // Below API 21 no listener is set, so the button keeps the top margin defined in the
        // layout.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setOnApplyWindowInsetsListener(this,
                    new android.support.v4.view.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                      WindowInsetsCompat insets) {
                            return setWindowInsets(insets);
                        }
                    }
            );
        }
    }


    /**
     * Returns the insets unchanged, so they are not consumed and still reach other views. Equal
     * insets skip the layout update; for example, a top system inset of 72 px sets topMargin to 72
     * only once.
     */
    private WindowInsetsCompat setWindowInsets(WindowInsetsCompat insets) {
        if (!objectEquals(mLastInsets, insets)) {
            mLastInsets = insets;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_report.getLayoutParams();
            lp.topMargin=insets.getSystemWindowInsetTop();
            btn_report.setLayoutParams(lp);
        }

        return insets;
    }

    /**
     * Null-safe equality: two nulls are equal, and null against a non-null value is unequal.
     */
    private boolean objectEquals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Insets are requested only while none have been received; after that the listener picks
        // up later changes.
        if (mLastInsets == null) {
            ViewCompat.requestApplyInsets(this);
        }
    }

    /**
     * 设置 资料数据
     */
    public void setData(UserInfo userInfo) {

        // Declared final so the report click listener can capture it.
        final user profile = userInfo.getProfile();

        String userName = profile.getNickname();
        //如果 为空
        if (TPUtil.isStrEmpty(userName)) {
            userName = "无名氏";
        }
        name.setText(String.format(getContext().getResources().getString(R.string.another_header_file_name), userName));

        // Only the exact string "1" gives the male label; any other value shows the female label.
        if (profile.getSex().equals("1")) {
            gender.setText(String.format(getContext().getResources().getString(R.string.another_header_file_gender), "男"));
        } else {
            gender.setText(String.format(getContext().getResources().getString(R.string.another_header_file_gender), "女"));
        }
        age.setText(String.format(getContext().getResources().getString(R.string.another_header_file_age), profile.getAge()));
        String strDate = profile.getBirthday();
        // Drops the first five characters before the constellation lookup, so a value shaped like
        // yyyy-MM-dd becomes MM-dd. Strings of five characters or fewer are passed on whole.
        if (strDate.length() > 5) {
            strDate = strDate.substring(5, strDate.length());
        }
        constellation.setText(String.format(getContext().getResources()
                .getString(R.string.another_header_file_constellation), TPUtil.getConstellation(strDate)));


        // The creation value needs at least ten characters; substring(0, 10) throws
        // StringIndexOutOfBoundsException on shorter strings.
        createAt.setText(String.format(getContext().getResources().getString(R.string.another_header_file_createAt), (profile.getCreated().substring(0, 10))));

        // The listener is replaced on each setData call, so it always reports the most recently
        // shown profile.
        btn_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users are sent to the welcome screen instead of the report screen.
                if (Settings.isRegistered()) {
                    ReportActivity.reportUser(new ContextProxy(v.getContext()), profile.getUser_id());
                } else {
                    WelcomeActivity.openWelcome(v.getContext(), true);
                }

            }
        });

        // When the profile is the current user's own, the button is hidden with INVISIBLE, which
        // keeps its layout space.
        if(userInfo.getProfile().getUser_id().equals(SettingsManagement.getUserId())){
            btn_report.setVisibility(View.INVISIBLE);
        }else {
            btn_report.setVisibility(View.VISIBLE);
        }
    }

}
