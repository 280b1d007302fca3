/*
 * Bottom dialog for sending a chat message in a live room. It offers a horizontal row of preset
 * messages taken from the arguments, a text box with an emoji menu, and a send button. Every send,
 * from a preset tap or the button, first passes a content check through the common repository.
 * When opened as a viewer task, it then runs a fans task for hostId before handing the text to the
 * callback and dismissing. The emoji menu and the soft keyboard are kept apart: opening the menu
 * closes the keyboard, and a keyboard height over 100 hides the menu.
 */
package com.evneren.gugu.module.live.host.view.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticonGroupEntity;
import com.evneren.gugu.modules.im.ease.model.EaseDefaultEmojiconData;
import com.evneren.gugu.modules.im.ease.widget.emojicon.EaseEmojiconMenu;
import com.evneren.gugu.modules.im.ease.widget.emojicon.EaseEmojiconMenuBase;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveChatDialogFragment extends BaseDialogFragment {


    private MultipleTypeRecyclerAdapter mMsgAdapter;
    private RecyclerView mRvMessage;
    private EaseEmojiconMenu mEmojiMenu;
    private EditText mEditText;
    private TextView mBtnSend;
    private RotateAnimation mLoadingAnim;
    private View mLoading;

    /**
     * True only between showMenu and hideMenu; the emoji button uses it to toggle.
     */
    private boolean isMenuShowing = false;
    /**
     * Written and read only inside the keyboard height watcher.
     */
    private boolean isKeyboardShowing = false;
    /**
     * When true, preSendMsg runs the fans task before delivering the message.
     */
    private boolean shouldDoTask;
    private String hostId;

    /**
     * Set only by the two show methods and not stored in the arguments. While it is null,
     * preSendMsg neither delivers the message nor dismisses the dialog.
     */
    private SendMessageCallback mCallback;

    /**
     * Leaves "extra_is_task" and "extra_id" unset, so shouldDoTask reads false and hostId null,
     * and sends skip the fans task.
     */
    public static void showDialog(FragmentManager fragmentManager, ArrayList<String> data, boolean isFromAnchor, SendMessageCallback callback) {
        LiveChatDialogFragment fragment = new LiveChatDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("extra_data",data);
        bundle.putBoolean("extra_boolean", isFromAnchor);
        fragment.setArguments(bundle);
        fragment.setSendMsgCallback(callback);
        fragment.show(fragmentManager,"live_chat");
    }

    /**
     * Always marks the dialog as not from the anchor, which selects the viewer input hint.
     */
    public static void showByViewer(FragmentManager fragmentManager, ArrayList<String> data, boolean isTask, String hostId, SendMessageCallback callback) {
        LiveChatDialogFragment fragment = new LiveChatDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("extra_data",data);
        bundle.putBoolean("extra_boolean", false);
        bundle.putBoolean("extra_is_task", isTask);
        bundle.putString("extra_id", hostId);
        fragment.setArguments(bundle);
        fragment.setSendMsgCallback(callback);
        fragment.show(fragmentManager,"live_chat");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live_chat, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here in onCreate, before the dialog is built in onCreateDialog, so
        // getTheme there returns this style.
        setStyle(STYLE_NORMAL, R.style.BottomSheetNoBgDialog);
        // Without arguments the flags keep their defaults of false and hostId stays null.
        if (getArguments() != null) {
            isFromAnchor = getArguments().getBoolean("extra_boolean");
            shouldDoTask = getArguments().getBoolean("extra_is_task");
            hostId = getArguments().getString("extra_id");
        }
    }

    /**
     * Read only to choose the input hint.
     */
    private boolean isFromAnchor;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoading = view.findViewById(R.id.iv_loading);
        // The spinner turns around its own centre once every 2.5 s, with no end, until
        // dismissLoading clears it.
        mLoadingAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setDuration(2500);
        mLoadingAnim.setInterpolator(new LinearInterpolator());
        mLoadingAnim.setRepeatCount(Animation.INFINITE);
        mRvMessage = (RecyclerView) view.findViewById(R.id.rv_default_msg);
        mMsgAdapter = MultipleTypeRecyclerAdapter.create(getActivity())
                .register(new AdapterItem<String>() {

                    @Override
                    protected int getLayoutResId(@NonNull String o) {
                        return R.layout.item_live_chat_default_msg;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull String data, int position) {
                        TextView textView = (TextView) helper.itemView;
                        textView.setText(data);
                        // Tapping a preset sends it directly, skipping both checkInput and the
                        // fast-click guard.
                        helper.itemView.setOnClickListener(v -> sendMsg(data));
                    }
                });
        mRvMessage.setAdapter(mMsgAdapter);
        mRvMessage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRvMessage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0, 0, DisplayUtils.dp2px(10)));

        mEditText = (EditText) view.findViewById(R.id.et_input);
        if (isFromAnchor){
            mEditText.setHint(R.string.live_chat_input_hint_anchor);
        }else {
            mEditText.setHint(R.string.live_chat_input_hint);
        }
        // The watcher refers to mBtnSend, which is assigned a few lines below; it only fires on
        // later edits. Any non-empty text, including spaces, enables the button.
        mEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mBtnSend.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                    mBtnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBtnSend = (TextView) view.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(v -> {
            // Ignores repeated taps inside the fast-click window so one message is not checked and
            // sent twice.
            if (TPUtil.isFastClick()) return;
            String input = mEditText.getText().toString();
            // Whitespace-only input has enabled the button but is rejected here with a toast.
            if (checkInput(input)) {
                sendMsg(input);
            }
        });

        mEmojiMenu = (EaseEmojiconMenu) view.findViewById(R.id.emoji_menu);
        List<EaseEmoticonGroupEntity> groupList = new ArrayList<>();
        // The menu has one group, built from the default emoji data.
        groupList.add(new EaseEmoticonGroupEntity(R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconData.getData())));
        mEmojiMenu.init(groupList);
        mEmojiMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmoticon emoticon) {
                mEditText.append(SmileUtils.getSmiledText(getActivity(), emoticon.getEmojiText()));
            }

            @Override
            public void onDeleteImageClicked() {
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    // Sends a synthetic delete key so the EditText's own key handling removes text
                    // at the cursor, as a keyboard backspace would.
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    mEditText.dispatchKeyEvent(event);
                }
            }
        });
        view.findViewById(R.id.btn_emotion).setOnClickListener((View v) -> {
            if (isMenuShowing) {
                hideMenu();
            } else {
                showMenu();
            }
        });
        mEditText.requestFocus();
        // The keyboard toggle is posted 150 ms after focus is requested instead of running at
        // once.
        mEditText.postDelayed(() -> toggleKeyboard(mEditText, true), 150L);
        mEditText.setOnClickListener(v -> {
            // Tapping the input switches from the emoji menu back to the keyboard.
            hideMenu();
            KeyboardUtils.show(mEditText);
        });

        RxUtil.keyboardHeightWatcher(getActivity())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer height) -> {
                    // A height above 100 counts as the keyboard being open, and the menu is hidden
                    // so the two are never shown together.
                    if (height > 100) {
                        if (isMenuShowing) {
                            hideMenu();
                        }
                        isKeyboardShowing = true;
                    } else if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                    }
                });
        loadDefaultMsg();
    }

    private void loadDefaultMsg() {
        // Assumes arguments exist, which both show methods guarantee. An empty or missing list
        // hides the preset row.
        List<String> dataList = getArguments().getStringArrayList("extra_data");
        if (dataList != null && dataList.size() > 0) {
            mRvMessage.setVisibility(View.VISIBLE);
            mMsgAdapter.getContents().addAll(dataList);
            mMsgAdapter.notifyDataSetChanged();
        } else {
            mRvMessage.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a full-width, content-height window pinned to the bottom, with the decor padding
        // removed so it reaches both screen edges.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * 判断输入内容不能为空
     */
    private boolean checkInput(String content) {
        // Trims before the emptiness check so input of only spaces counts as empty; the toast asks
        // for non-empty input.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.show("输入内容不能为空哦~");
            return false;
        }
        return true;
    }

    /**
     * The spinner starts on subscribe and stops on either outcome. The lifecycle binding drops
     * results that arrive after the fragment is destroyed. A false result shows a sensitive-words
     * toast, and an error shows a send-failed toast and is logged.
     */
    private void sendMsg(String msg) {
        RepositoryProvider.providerCommon().chackContent(msg)
                .doOnSubscribe(disposable -> showLoading())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isCheckSuccess) -> {
                            dismissLoading();
                            if (isCheckSuccess) {
                                preSendMsg(msg);
                            } else {
                                ToastUtils.show("含有敏感词，请修改后重试~");
                            }
                        },
                        throwable -> {
                            dismissLoading();
                            ToastUtils.show("发送失败TAT");
                            LogUtils.e(throwable);
                        });
    }

    private void preSendMsg(String msg) {
        // Without a task, a checked message goes straight to the callback.
        if (!shouldDoTask) {
            if (mCallback != null) {
                mCallback.onSendMsg(msg);
                dismiss();
            }
        } else {
            // Runs the fans task with hostId and "3", showing the spinner again. The message is
            // delivered and the dialog dismissed whether the task succeeds or fails, and the
            // returned value is not used.
            RepositoryProvider.providerLiveRepo().doFansTask(hostId, "3")
                    .doOnSubscribe(disposable -> showLoading())
                    .compose(this.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( (times)-> {
                                dismissLoading();
                                if (mCallback != null) {
                                    mCallback.onSendMsg(msg);
                                    dismiss();
                                }
                            },
                            throwable -> {
                                dismissLoading();
                                if (mCallback != null) {
                                    mCallback.onSendMsg(msg);
                                    dismiss();
                                }
                                LogUtils.e(throwable);
                            });
        }
    }

    public void hideMenu() {
        mEmojiMenu.setVisibility(View.GONE);
        isMenuShowing = false;
    }

    /**
     * Opening the menu closes the keyboard so the two do not stack.
     */
    public void showMenu() {
        mEmojiMenu.setVisibility(View.VISIBLE);
        isMenuShowing = true;
        closeKeyboard(mEditText);
    }

    public void setSendMsgCallback(SendMessageCallback callback) {
        mCallback = callback;
    }

    public interface SendMessageCallback {
        void onSendMsg(String msg);
    }

    /**
     * Swaps the send button for the spinner, which also hides it from repeat taps while a request
     * runs; dismissLoading swaps them back.
     */
    private void showLoading() {
        mBtnSend.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mLoadingAnim);
    }

    private void dismissLoading() {
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mBtnSend.setVisibility(View.VISIBLE);
    }
}
