/*
 * Lets the user score a comic, drama or movie on a seek bar, write a comment of at least 50
 * characters, and publish it. One of three static openers starts the activity with a type code and
 * a target id. onCreate reads both and wires the views so that the title bar action checks the
 * input and calls publishComment. publishComment picks the repository call for the type and, once
 * the request succeeds, builds a local CommentData from the cached user profile. It hands that to
 * notifyPublishSuccess, which posts a refresh event for the type and a sticky ProCommentEvent
 * before the activity finishes.
 */
package com.evneren.gugu.module.assessment.commenttask.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.SeekBar;
import com.evneren.gugu.common.widget.text.LimitEditorLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.event.CommentRefreshEvent;
import com.evneren.gugu.modules.tribe.TribeCommentColorUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PublishCommentForTask extends BaseActivity {
    /**
     * Intent extra keys shared by the openers and onCreate; the type extra holds one of the TYPE_
     * codes below.
     */
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_ID = "extra_id";

    /**
     * Type codes that choose both the repository call in publishComment and the refresh event code
     * in notifyPublishSuccess.
     */
    private static final int TYPE_COMIC = 0;
    private static final int TYPE_DRAMA = 1;
    private static final int TYPE_MOVIE = 2;

    /**
     * The three openers differ only in the type code they store; the id must be non-empty or
     * onCreate closes the activity at once.
     */
    public static void openComicComment(Context context, String id) {
        Intent intent = new Intent(context, PublishCommentForTask.class);
        intent.putExtra(EXTRA_TYPE, TYPE_COMIC);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    public static void openDramaComment(Context context, String id) {
        Intent intent = new Intent(context, PublishCommentForTask.class);
        intent.putExtra(EXTRA_TYPE, TYPE_DRAMA);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    public static void openMovieComment(Context context, String id) {
        Intent intent = new Intent(context, PublishCommentForTask.class);
        intent.putExtra(EXTRA_TYPE, TYPE_MOVIE);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String id = getIntent().getStringExtra(EXTRA_ID);
        // An empty or missing id ends the activity before the layout is inflated, so none of the
        // view wiring below runs without a target.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_publish_comment);

        // A missing type extra falls back to the comic type.
        final int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_COMIC);
        TextActionTitleBar titleBar = findViewById(R.id.title_bar);
        final TextView value = findViewById(R.id.value);
        final TextView valueText = findViewById(R.id.value_text);
        final SeekBar seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress) {
                value.setText(String.valueOf(progress));
                // The number and the band text below share the same score-dependent color from
                // TribeCommentColorUtils.
                value.setTextColor(TribeCommentColorUtils.setColor(progress));

                // Maps the score to a letter band: up to 60 is D, 61–69 C, 70–79 B, 80–89 A, and
                // 90 or more S. For example, progress 75 fails the first two checks and lands on
                // B.
                if (progress <= 60) {
                    valueText.setText(R.string.pro_comment_level_D);
                } else if (progress <= 69) {
                    valueText.setText(R.string.pro_comment_level_C);
                } else if (progress <= 79) {
                    valueText.setText(R.string.pro_comment_level_B);
                } else if (progress <= 89) {
                    valueText.setText(R.string.pro_comment_level_A);
                } else {
                    valueText.setText(R.string.pro_comment_level_S);
                }
                valueText.setTextColor(TribeCommentColorUtils.setColor(progress));
            }
        });

        final LimitEditorLayout editorLayout = findViewById(R.id.limitLayout);
        editorLayout.setOnLimitTriggerListener(new LimitEditorLayout.OnLimitTriggerListener() {
            @Override
            public void onTrigger(int limit, boolean outOfRange) {
                // Past the editor's limit, the indicator text is replaced and the color is set to
                // color_fc6970; inside the limit, only the indicator color is set back to
                // color_999999.
                if (outOfRange) {
                    editorLayout.setIndicatorText(getResources().getString(R.string.task_comment_no_limit));
                    editorLayout.setCountIndicatorColor(R.color.color_fc6970);
                } else {
                    editorLayout.setCountIndicatorColor(R.color.color_999999);
                }
            }
        });
        final EditText editText = findViewById(R.id.edit_comment);
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // The grade sent is the seek bar's progress at the moment of the click, the same
                // value the listener displays.
                int progress = seekBar.getProgress();
                String message = editText.getText().toString();
                // Comments shorter than 50 characters are rejected with a toast and never reach
                // the repository; the raw text length is used, so whitespace counts.
                if (message.length() < 50) {
                    ToastUtils.show("至少 50 字");
                    return;
                }
                publishComment(type, id, progress, message);
            }
        });
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void publishComment(final int type, String id, int grade, final String message) {
        // Stays null only when the type matches none of the three codes, which the check below
        // reports with a toast instead of subscribing.
        Maybe<JsonElement> maybe = null;
        if (type == TYPE_COMIC) {
            maybe = RepositoryProvider.providerCommentRepository().proComicComment(id, grade, message);
        } else if (type == TYPE_DRAMA) {
            maybe = RepositoryProvider.providerCommentRepository().proDramaComment(id, grade, message);
        } else if (type == TYPE_MOVIE) {
            maybe = RepositoryProvider.providerCommentRepository().proMovieComment(id, grade, message);
        }
        if (maybe == null) {
            ToastUtils.show("未知评论类型");
            return;
        }
        // The loading dialog is shown only after a request has been chosen, and both subscriber
        // callbacks dismiss it.
        showLoadingDialog();
        // Ignores the server's JSON and builds the comment locally from the cached profile, so
        // listeners can show it without reloading. With no profile, the returned CommentData keeps
        // its defaults, including the message.
        maybe.map(new Function<JsonElement, CommentData>() {
            @Override
            public CommentData apply(JsonElement result) {
                CommentData commentData = new CommentData();
                UserProfile userProfile = Settings.getUserProfile();
                if (userProfile != null) {
                    commentData.setNickname(userProfile.nickname);
                    commentData.setAvatar(userProfile.avatar);
                    commentData.setUserLevel(userProfile.userLevel);
                    commentData.setIs_vip(userProfile.isVip);
                    commentData.setLike_num(0);
                    commentData.setMessage(message);
                    // The timestamp is the device's current time, formatted as month-day and
                    // hours:minutes.
                    commentData.setCreate_time(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
                }
                return commentData;
            }
        })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommentData>() {
                    // Runs on the main thread because of observeOn, so dismissing the dialog,
                    // posting the events and finishing all happen on the UI thread.
                    @Override
                    public void accept(CommentData commentData) {
                        dismissLoadingDialog();
                        notifyPublishSuccess(type, commentData);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    // On failure the activity stays open with the typed text, so the user can try
                    // again; the toast shows the throwable's message.
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Each type posts a CommentRefreshEvent with its own code (10, 31 or 50), so listeners can
     * tell which list to reload.
     */
    private void notifyPublishSuccess(int type, CommentData commentData) {
        if (type == TYPE_COMIC) {
            EventBus.getDefault().post(new CommentRefreshEvent(10));
        } else if (type == TYPE_DRAMA) {
            EventBus.getDefault().post(new CommentRefreshEvent(31));
        } else if (type == TYPE_MOVIE) {
            EventBus.getDefault().post(new CommentRefreshEvent(50));
        }
        // Posted sticky, so EventBus keeps the latest ProCommentEvent and hands it to subscribers
        // that register after this activity has finished.
        EventBus.getDefault().postSticky(new ProCommentEvent(commentData));
    }
}
