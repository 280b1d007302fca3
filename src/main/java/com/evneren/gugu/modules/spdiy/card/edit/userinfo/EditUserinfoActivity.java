/*
 * Shows a role card and lets the user edit its nickname, birthday, tags and introduction, then
 * save them through the presenter. Clicking a field either opens a child edit screen for a result
 * or shows a birthday dialog. onActivityResult passes every result to all three child
 * handleOnResult helpers, and each one acts only on its own request code and forwards the new
 * value to the presenter. The presenter sends values back through the View setters and
 * refreshRoleCardView. setHasChanged sets the OK result and posts an event.
 */
package com.evneren.gugu.modules.spdiy.card.edit.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.datepicker.ChangeBirthDialog;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.spdiy.card.edit.style.RoleCardBgView;
import com.evneren.gugu.modules.spdiy.event.EditCardSuccessfulEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditUserinfoActivity extends MvpActivity<EditUserinfoPresnter> implements EditUserinfoPresnter.View, View.OnClickListener {
    private TitleBar titleBar;
    private CharacterCardView characterCardView;
    private RoleCardBgView characterCardBgView;
    private TextView tvNickname;
    private TextView tvBirthday;
    private TextView tvTag;
    private TextView tvIntroduce;

    /**
     * The only result extra; handleOnResult reads it.
     */
    private static final String EXTRA_HAS_CHANGED = "EXTRA_HAS_CHANGED";
    private static final int REQUEST_CODE = 46820;

    /**
     * The cast requires RoleCardInfo to be Parcelable; if it is not, the call throws
     * ClassCastException.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull RoleCardInfo roleCardInfo, boolean shouldEditStyle) {
        Intent intent = new Intent(contextProxy.getContext(), EditUserinfoActivity.class);
        intent.putExtra("EXTRA_ROLE_CARD_INFO", (Parcelable) roleCardInfo);
        intent.putExtra("EXTRA_SHOULD_EDIT_STYLE", shouldEditStyle);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Once the request code matches, the callback always runs. It gets false when there is no data
     * or the flag is missing, so a cancel is reported as no change.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull OnResultCallback<Boolean> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        callback.onResult(data != null && data.getBooleanExtra(EXTRA_HAS_CHANGED, false));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spdiy_card_edit_userinfo);
        StatusBarUtil.appOverlayStatusBar(this, true, true);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        characterCardView = (CharacterCardView) findViewById(R.id.character_card_view);
        characterCardBgView = (RoleCardBgView) findViewById(R.id.character_card_bg_view);

        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday_info);
        tvTag = (TextView) findViewById(R.id.tv_tag);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);

        tvNickname.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvTag.setOnClickListener(this);
        tvIntroduce.setOnClickListener(this);

        ImageAction action = new ImageAction("action_img", this);
        action.setImage(R.drawable.nav_wancheng_black);
        action.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes through the presenter. On success the presenter reports back through
                // setHasChanged.
                getPresenter().updateRoleInfo();
            }
        });
        titleBar.addRightAction(action);

        // The status bar overlays the content, so on API 21 and above the background is stretched
        // under it. For example, if dp2px(250) is 750 px and the status bar is 75 px, the height
        // is 825 px.
        int bgHeight = DisplayUtils.dp2px(250);
        if (Build.VERSION.SDK_INT >= 21) {
            bgHeight = bgHeight + DisplayUtils.getStatusHeightPx();
        }
        // The params are changed in onCreate, before the first layout pass, so the new height is
        // used without an explicit relayout.
        characterCardBgView.getLayoutParams().height = bgHeight;
    }

    @NonNull
    @Override
    protected EditUserinfoPresnter createPresenter() {
        return new EditUserinfoPresnter(this);
    }

    @Override
    public void onClick(View v) {
        // Nickname and introduction are seeded from the text shown on screen. Birthday and tags
        // come from the presenter.
        switch (v.getId()) {
            case R.id.tv_birthday_info:
                showBirthdayDialog(getPresenter().getBirthday());
                break;
            case R.id.tv_introduce:
                EditIntroduceActivity.open(getContextProxy(), tvIntroduce.getText().toString());
                break;
            case R.id.tv_nickname:
                EditNicknameActivity.open(getContextProxy(), tvNickname.getText().toString());
                break;
            case R.id.tv_tag:
                EditTagActivity.open(getContextProxy(), getPresenter().getTags());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper returns early for any other request code, so calling all three in turn lets
        // only the matching one act.
        EditNicknameActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(@NonNull String data) {
                getPresenter().changeNickname(data);
            }
        });
        EditIntroduceActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(@NonNull String data) {
                getPresenter().changeIntroduce(data);
            }
        });
        EditTagActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<List<String>>() {
            @Override
            public void onResult(@NonNull List<String> data) {
                getPresenter().changeTags(data);
            }
        });
    }

    /**
     * An empty birthday opens the dialog on today's date. Month gets +1 because Calendar.MONTH
     * counts from zero. Otherwise the text must have at least three dash-separated parts; for
     * example "1995-07-03" gives 1995, 7 and 3.
     */
    private void showBirthdayDialog(@Nullable String birthday) {
        final ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(this);
        if (TextUtils.isEmpty(birthday)) {
            Calendar calendar = Calendar.getInstance();
            changeBirthDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            String[] data = birthday.split("-");
            changeBirthDialog.setDate(TypeParseUtil.parseInt(data[0]) , TypeParseUtil.parseInt(data[1]), TypeParseUtil.parseInt(data[2]));
        }
        // The chosen year, month and day are passed to the presenter as strings. The view is
        // updated later, through setBirthday.
        changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                getPresenter().changeBirthday(year, month, day);
            }
        });
        changeBirthDialog.show();
    }

    @Override
    public void setNickname(String nickname) {
        tvNickname.setText(nickname);
    }

    @Override
    public void setBirthday(String birthday) {
        tvBirthday.setText(birthday);
    }

    /**
     * Tags are joined with an ideographic comma. A null or empty list leaves the previous text
     * unchanged.
     */
    @Override
    public void setTags(List<String> tags) {
        if (!CollectionUtils.isEmpty(tags)) {
            tvTag.setText(StringUtils.join(tags.toArray(), "、"));
        }
    }

    @Override
    public void setIntroduce(String introduce) {
        tvIntroduce.setText(introduce);
    }

    /**
     * Any exception while reading or parsing the style colour, including a malformed colour
     * string, falls back to a transparent background.
     */
    @Override
    public void refreshRoleCardView(RoleCardInfo roleCardInfo) {
        try {
            characterCardBgView.setBgColor(parseColor(roleCardInfo.style.backgroundColor));
        } catch (Exception e) {
            LogUtils.w(e);
            characterCardBgView.setBgColor(Color.TRANSPARENT);
        }
        characterCardView.setData(roleCardInfo);
    }

    /**
     * Strips punctuation and symbol characters, including a leading '#', then adds one '#'. For
     * example, "#FF8800" becomes "FF8800" and then "#FF8800". An empty value gives #222222. An
     * invalid result makes Color.parseColor throw, and refreshRoleCardView catches that.
     */
    private static @ColorInt
    int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            return Color.parseColor("#" + color.replaceAll("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]", ""));
        }
        return Color.parseColor("#222222");
    }

    /**
     * The activity stays open after this. The result is only set, so it is delivered whenever the
     * user leaves, and the event tells subscribers that the card was edited.
     */
    @Override
    public void setHasChanged() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_HAS_CHANGED, true);
        setResult(Activity.RESULT_OK, intent);
        EventBus.getDefault().post(new EditCardSuccessfulEvent());
    }

    @Override
    public String getPageName() {
        return "5grxx";
    }
}
