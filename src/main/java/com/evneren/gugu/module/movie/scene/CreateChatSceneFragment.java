/*
 * Hosts the editor for a chat scene. Depending on the fragment arguments, it either fills a new
 * ChatScene (create mode) or changes one passed in (edit mode). A single CreateChatSceneMainView
 * is built into the fl_content container and shows mChatScene. Each of its actions starts an
 * editor activity for a result, and onActivityResult pushes the returned characters, title, style
 * or uploaded background URL back into that view. The title bar button hands the scene to the
 * MoviePresenter once both sides have characters. In create mode, leaving with anything filled
 * asks for confirmation first, unless isForceExit was already set by a submit or an accepted exit.
 */
package com.evneren.gugu.module.movie.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.chat.ChatStyleEditorActivity;
import com.evneren.gugu.module.movie.chat.ChatTitleEditorActivity;
import com.evneren.gugu.module.movie.chat.ChatUserEditorActivity;
import com.evneren.gugu.module.movie.data.ChatCharacter;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateChatSceneFragment extends BaseFragment{

    /**
     * Argument keys: ARG_EDIT_DATA is set only by editScene, and ARG_MUSIC only by createScene.
     */
    private static final String ARG_EDIT_DATA = "arg_edit_data";
    private static final String ARG_MODE = "arg_mode";
    private static final int MODE_CREATE = 0;
    private static final int MODE_EDIT = 1;
    private static final String ARG_MUSIC = "arg_music";

    private CreateChatSceneMainView mainView;

    /**
     * Request codes for the activities started from this fragment; onActivityResult matches on
     * them and returns after the matching branch.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 0x123;
    private static final int REQUEST_CODE_CROP_IMAGE_BACKGROUND = 0x223;
    private static final int REQUEST_CODE_LEFT_USER = 0x501;
    private static final int REQUEST_CODE_RIGHT_USER = 0x502;
    private static final int REQUEST_CODE_EDIT_STYLE = 0x503;
    private static final int REQUEST_CODE_EDIT_TITLE = 0x504;

    private FrameLayout viewContainer;
    private ChatScene mChatScene;
    /**
     * Set once the user saves a title in the title editor; from then on, picking characters no
     * longer overwrites the title.
     */
    private boolean titleHasEdit = false;
    /**
     * Set once a style comes back from the style editor; onBackPress counts it as unsaved work,
     * because create mode always starts with a default style.
     */
    private boolean styleHasEdit = false;
    /**
     * True once the fragment is leaving on purpose, after a submit or an accepted exit prompt, so
     * onBackPress no longer prompts.
     */
    private boolean isForceExit;
    /**
     * Built on the first prompt and reused; each prompt sets a new ExitCreateSceneCommand on it.
     */
    private CommandDialog commandDialog;

    /**
     * Create mode; the given music action stays in the arguments and is attached to the scene only
     * in doSubmit.
     */
    public static CreateChatSceneFragment createScene(MusicAction lastMusicAction) {
        CreateChatSceneFragment createSceneFragment = new CreateChatSceneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, MODE_CREATE);
        args.putSerializable(ARG_MUSIC, lastMusicAction);
        createSceneFragment.setArguments(args);
        return createSceneFragment;
    }

    /**
     * Edit mode; the scene is read back by getEditChatScene when initData binds it.
     */
    public static CreateChatSceneFragment editScene(@NonNull ChatScene entry) {
        CreateChatSceneFragment createSceneFragment = new CreateChatSceneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, MODE_EDIT);
        args.putSerializable(ARG_EDIT_DATA, entry);
        createSceneFragment.setArguments(args);
        return createSceneFragment;
    }

    @Nullable
    private ChatScene getEditChatScene() {
        if (getArguments() != null) {
            return (ChatScene) getArguments().getSerializable(ARG_EDIT_DATA);
        }
        return null;
    }

    /**
     * When arguments or the key are missing, this falls back to 0, which is MODE_CREATE.
     */
    private int getModeType() {
        if (getArguments() != null) {
            return getArguments().getInt(ARG_MODE, 0);
        }
        return 0;
    }

    private MusicAction getLastMusicAction() {
        if (getArguments() != null) {
            return (MusicAction) getArguments().getSerializable(ARG_MUSIC);
        }
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.movie_create_scene_chat, container, false);
    }

    /**
     * Order matters here: viewContainer must be found before showMainView adds into it, and
     * initData runs last so bindUiData can reach the mainView just created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewContainer = view.findViewById(R.id.fl_content);
        ImageActionTitleBar actionTitleBar = view.findViewById(R.id.title_bar);
        // The title bar image button submits the scene.
        actionTitleBar.addImageButton(R.drawable.icon_right_44, new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        dismissOther();
        showMainView();
        initData();
    }

    @Override
    public boolean onBackPress() {
        // The prompt applies only in create mode, after a scene has been bound and while no forced
        // exit is set; edit mode always falls through to super.
        if (!isForceExit && mChatScene != null
                && getModeType() == MODE_CREATE) {
            // The scene counts as edited when a background, any action, a character on either
            // side, a title or a changed style is present. For example, a fresh scene holding only
            // its default style gives false, and back leaves at once.
            boolean isEdit = mChatScene.backgroundImage != null ||
                    !CollectionUtils.isEmpty(mChatScene.actions) ||
                    !CollectionUtils.isEmpty(mChatScene.leftCharacters) ||
                    !CollectionUtils.isEmpty(mChatScene.rightCharacters) ||
                    !TextUtils.isEmpty(mChatScene.title) ||
                    styleHasEdit;
            if (isEdit) {
                // The dialog cannot be built without an Activity; in that case commandDialog stays
                // null and the back press goes to super.
                if (commandDialog == null && getActivity() != null) {
                    commandDialog = new CommandDialog(getActivity());
                    commandDialog.setOnCommandListener(new OnCommandListener() {
                        @Override
                        public void onRejectConfirmCommand(ConfirmCommand command) {
                            if (command instanceof ExitCreateSceneCommand) {
                                // Declining leaves isForceExit false, so the next back press
                                // prompts again.
                                isForceExit = false;
                            }
                        }

                        @Override
                        public void onAcceptConfirmCommand(ConfirmCommand command) {
                            if (command instanceof ExitCreateSceneCommand) {
                                // Set before goBack so a back press reaching this fragment during
                                // the exit is not prompted again.
                                isForceExit = true;
                                MovieUtil.goBack(getActivity());
                            }
                        }
                    });
                }
                if (commandDialog != null) {
                    commandDialog.setCommand(new ExitCreateSceneCommand());
                    commandDialog.show();
                    // Returning true tells the caller the back press was consumed while the dialog
                    // is shown.
                    return true;
                }
            }
        }
        return super.onBackPress();
    }

    private void doSubmit() {
        if (mChatScene == null) {
            return;
        }
        // Both the left and the right side need at least one character; the check reads
        // mChatScene, not the view.
        if (CollectionUtils.isEmpty(mChatScene.leftCharacters) ||
                CollectionUtils.isEmpty(mChatScene.rightCharacters)) {
            ToastUtils.show("请至少选择一个角色！");
            return;

        }
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(this);
        // Without a MoviePresenter the scene is not handed over, yet the fragment still exits
        // below.
        if (moviePresenter != null) {
            // The music action given to createScene is attached just before the scene is handed
            // over.
            mChatScene.lastMusicAction = getLastMusicAction();
            moviePresenter.doneCreateScene(mChatScene);
        }
        isForceExit = true;
        MovieUtil.goBack(getActivity());
    }

    private void initData() {
        int modeType = getModeType();
        // Create mode waits for the default bubble style before binding anything; edit mode binds
        // the argument scene at once.
        if (modeType == MODE_CREATE) {
            fetchDefaultCreateData();
        } else if (modeType == MODE_EDIT) {
            bindUiData(getEditChatScene());
        }
    }

    private void fetchDefaultCreateData() {
        // A failed style fetch is replaced by an empty ChatStyle, so create mode still gets a
        // scene. The result is observed on the main thread and tied to the fragment lifecycle.
        // Until it arrives, mChatScene is null, so doSubmit returns early and onBackPress skips
        // the prompt.
        RepositoryProvider.getMovieRepository().getDefaultChatBubbleStyle()
                .onErrorReturnItem(new ChatStyle())
                .compose(this.<ChatStyle>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatStyle>() {
                    @Override
                    public void accept(ChatStyle chatStyle) {
                        ChatScene defaultChatScene = new ChatScene();
                        defaultChatScene.style = chatStyle;
                        bindUiData(defaultChatScene);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();

                    }
                });
    }

    /**
     * The scene is stored even when mainView does not exist yet, and mainView receives the same
     * object.
     */
    private void bindUiData(ChatScene chatScene) {
        mChatScene = chatScene;
        if (mainView != null) {
            mainView.setUiData(mChatScene);
        }
    }

    /**
     * Hides mainView if it exists; on the first view creation it is still null and this does
     * nothing.
     */
    private void dismissOther() {
        if (mainView != null) {
            if (mainView.getVisibility() == View.VISIBLE) {
                mainView.setVisibility(View.GONE);
            }
        }

    }

    private void showMainView() {
        if (getContext() == null) {
            return;
        }
        // mainView is created once per fragment instance and reused; later calls only reattach and
        // show it.
        if (mainView == null) {
            mainView = new CreateChatSceneMainView(getContext());
            mainView.setOnActionListener(new CreateChatSceneMainView.OnActionListener() {
                @Override
                public void onAddBackground() {
                    // Asks for one image; the choice comes back under REQUEST_CODE_CHOOSE_IMAGE.
                    ImageOperateHelper.openChoose(getContextProxy(), 1, REQUEST_CODE_CHOOSE_IMAGE);
                }

                @Override
                public void onLeftUserClick(CreateChatUserBlockView currentBlock, CreateChatUserBlockView rightBlock) {
                    ContextProxy proxy = new ContextProxy(CreateChatSceneFragment.this);
                    List<ChatCharacter> users = currentBlock.getUserData();
                    List<ChatCharacter> otherUsers = rightBlock.getUserData();
                    // otherUserIds stays null when the other block has no data; otherwise it lists
                    // each character's id in order, so two characters give a two-element list.
                    List<String> otherUserIds = null;
                    if (otherUsers != null) {
                        otherUserIds = new ArrayList<>();
                        for (ChatCharacter otherUser : otherUsers) {
                            otherUserIds.add(otherUser.id);
                        }
                    }
                    ChatUserEditorActivity.openForLeftSide(proxy, users, otherUserIds, REQUEST_CODE_LEFT_USER);
                }

                @Override
                public void onRightUserClick(CreateChatUserBlockView currentBlock, CreateChatUserBlockView leftBlock) {
                    ContextProxy proxy = new ContextProxy(CreateChatSceneFragment.this);
                    List<ChatCharacter> users = leftBlock.getUserData();
                    List<ChatCharacter> otherUsers = currentBlock.getUserData();
                    List<String> otherUserIds = null;
                    if (otherUsers != null) {
                        otherUserIds = new ArrayList<>();
                        for (ChatCharacter otherUser : otherUsers) {
                            otherUserIds.add(otherUser.id);
                        }
                    }
                    ChatUserEditorActivity.openForRightSide(proxy, users, otherUserIds, REQUEST_CODE_RIGHT_USER);
                }

                @Override
                public void onEditTitle(String title) {
                    ContextProxy proxy = new ContextProxy(CreateChatSceneFragment.this);
                    ChatTitleEditorActivity.openForResult(proxy, title, REQUEST_CODE_EDIT_TITLE);
                }

                @Override
                public void onEditStyle(@Nullable ChatStyle chatStyle) {
                   ContextProxy proxy = new ContextProxy(CreateChatSceneFragment.this);
                   ChatStyleEditorActivity.openForResult(proxy, chatStyle, REQUEST_CODE_EDIT_STYLE);
                }
            });
        }
        // Adds mainView to the container, filling it, only when mainView has no parent yet.
        if (mainView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            viewContainer.addView(mainView, params);
        }
        if (mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires RESULT_OK, a non-null Intent and the expected extra; otherwise it
        // returns without change.
        if (requestCode == REQUEST_CODE_LEFT_USER) {
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.hasExtra("extra_selected_result_data")) {
                List<ChatCharacter> leftUser = data.getParcelableArrayListExtra("extra_selected_result_data");
                mainView.setLeftUsers(leftUser);
                // In create mode, until a title is saved by hand, picking characters retitles the
                // chat. A single left character gives that character's name. Any other count gives
                // 群聊 with mainView.getAllUserCount() in parentheses, so a count of 3 gives "群聊
                // (3)".
                if (getModeType() == MODE_CREATE && !titleHasEdit) {
                    if (leftUser.size() == 1) {
                        mainView.setChatTitle(leftUser.get(0).name);
                    } else {
                        mainView.setChatTitle("群聊 (" + mainView.getAllUserCount() + ")");
                    }
                }
            }
            return;
        }
        if (requestCode == REQUEST_CODE_RIGHT_USER) {
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.hasExtra("extra_selected_result_data")) {
                List<ChatCharacter> rightUser = data.getParcelableArrayListExtra("extra_selected_result_data");
                mainView.setRightUser(rightUser);
                if (getModeType() == MODE_CREATE && !titleHasEdit) {
                    // The right-side result reads mChatScene.leftCharacters for the single-name
                    // case, so a lone left character keeps its name as the title here too.
                    if (mChatScene != null && mChatScene.leftCharacters != null
                            && mChatScene.leftCharacters.size() == 1) {
                        mainView.setChatTitle(mChatScene.leftCharacters.get(0).name);
                    } else {
                        mainView.setChatTitle("群聊 (" + mainView.getAllUserCount() + ")");
                    }
                }
            }
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT_STYLE) {
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.hasExtra("extra_result")) {
                ChatStyle chatStyle = data.getParcelableExtra("extra_result");
                // Marks the style as changed for onBackPress, even when the same style comes back.
                styleHasEdit = true;
                mainView.setChatStyle(chatStyle);
            }
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT_TITLE) {
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.hasExtra("extra_result")) {
                String title = data.getStringExtra("extra_result");
                // After this, character picks stop changing the title.
                titleHasEdit = true;
                mainView.setChatTitle(title);
            }
            return;
        }

        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            // Only the first chosen file is used. The crop is opened 70 ms later through
            // viewContainer's message queue, asking for a 750 by 1334 result under
            // REQUEST_CODE_CROP_IMAGE_BACKGROUND.
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> result) {
                    if (result != null && !result.isEmpty()) {
                        final File image = result.get(0);
                        viewContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImageOperateHelper.openCrop(new ContextProxy(CreateChatSceneFragment.this),
                                        image, 750, 1334, REQUEST_CODE_CROP_IMAGE_BACKGROUND);
                            }
                        }, 70);
                    }
                }
            });
            return;
        }
        if (requestCode == REQUEST_CODE_CROP_IMAGE_BACKGROUND) {
            // resultCode is not checked here; whether a cropped file exists decides whether
            // anything happens.
            File image = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(image)) {
                // The crop output is moved to a new file under the server directory, named from a
                // random int, then uploaded while a loading dialog shows.
                File destFile = FileUtil.getFile(FileUtil.getServerDir(),
                        QiniuUtil.newQiniuMovieCustomTitlePath(QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt())));
                FileUtils.rename(image, destFile);
                ImageUploadManager.upload(destFile).observeOn(AndroidSchedulers.mainThread())
                        .compose(bindLoadingAndLife(getString(R.string.creation_msg_loading), false))
                        .subscribe(new Consumer<Pair<String, ImageSize>>() {
                            @Override
                            public void accept(Pair<String, ImageSize> result) {
                                // The first element of the pair is the uploaded image URL, which
                                // becomes the background.
                                String imageUrl = result.first;
                                mainView.setBgCoverImage(imageUrl);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                                // On a failed upload, the error description is shown as a toast
                                // and the background stays unchanged.
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        }
    }

}
