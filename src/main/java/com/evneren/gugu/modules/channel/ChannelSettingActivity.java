/*
 * Shows and edits the settings of one existing channel as a ten-row list and saves them with a
 * single edit request. On start it asks ChannelCreateApi for the channel info. That answer, like
 * every row click, toggle, column choice and upload result, arrives as a ChannelCreateEvent on
 * EventBus and is handled in onResult. Two structures are kept in step: mList holds the row models
 * the adapter draws, and mChannelEditVal holds the values sent when Save is pressed. Picker,
 * editor and crop screens report back through onActivityResult, which updates mChannelEditVal and
 * posts an event so onResult redraws the matching row.
 */
package com.evneren.gugu.modules.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.controllers.ChannelEditorDescController;
import com.evneren.gugu.modules.channel.controllers.ChannelEditorNameController;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.domain.ChannelEditVal;
import com.evneren.gugu.modules.channel.domain.ChannelSettingVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.widget.ChannelSettingItem;
import com.evneren.gugu.modules.channel_create.domain.ChannelCreateSettingVal;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelSettingActivity extends BaseActivity {

    /**
     * Event types this activity posts to itself after a cover upload, a title edit or a
     * description edit; onResult reacts to each by rewriting the desc of row 0, 1 or 2.
     */
    private static final String ON_SET_IMG = "on_set_img";
    private static final String ON_SET_TITLE = "on_set_title";
    private static final String ON_SET_DESC = "on_set_desc";

    /**
     * Request codes for the name and description editors; onActivityResult tells the two results
     * apart by these values.
     */
    public static final int CHANNEL_SETTING_NAME = 0;
    public static final int CHANNEL_SETTING_DESC = 1;

    /**
     * Intent extra key carrying the channel id; open writes it and onCreate reads it.
     */
    public static final String CHANNEL_ID = "channel_id";

    private RecyclerView mRecyclerView;
    private String mChannelId;
    private ChannelCreateApi mChannelCreateApi;
    /**
     * Row models, one ChannelCreateSettingVal per row, whose id equals its index 0 to 9 once
     * onSetList has run; handlers index this list directly, so the row order must stay fixed.
     */
    private ArrayList<Object> mList;
    /**
     * Pending edit sent by the Save button; channel_id is set in onCreate, and the remaining
     * fields are filled from server data and user changes.
     */
    private ChannelEditVal mChannelEditVal;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * Cropped cover image waiting to be uploaded by compressUpload.
     */
    private Uri mImageItem;

    /**
     * Starts this screen for the given channel id.
     */
    public static void open(Context context, String mChannelId) {
        Intent intent = new Intent(context, ChannelSettingActivity.class);
        intent.putExtra(CHANNEL_ID, mChannelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_setting);
        mChannelCreateApi = new ChannelCreateApi(this);
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);
        ((BackTitleBar) findViewById(R.id.title_bar)).setOnBackClickListener(v -> onBackPressed());

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(new ChannelSettingAdapter());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.getAdapter().notifyDataSetChanged();

        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // A retry click requests the channel info again; the answer comes back through onResult.
        mLoadingWidget.setOnLoadingAgainClickListener(v -> mChannelCreateApi.getChannelInfoRequest(mChannelId));

        // Save sends the whole mChannelEditVal; the loading dialog is dismissed when the
        // EDIT_CHANNEL event arrives in onResult.
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            showLoadingDialog();
            mChannelCreateApi.editChannelRequest(mChannelEditVal);
        });

        // After recreation, the pending edit and the rows come from saved state, so the loading
        // cover is hidden and no new info request is made below.
        if (savedInstanceState != null) {
            mChannelEditVal = (ChannelEditVal) savedInstanceState.getSerializable("save_key");
            mList = (ArrayList<Object>) savedInstanceState.getSerializable("save_list");
            mLoadingWidget.setVisibility(View.GONE);
        }

        if (mChannelEditVal == null) {
            mChannelEditVal = new ChannelEditVal();
        }
        // Set on every start, so a restored or fresh edit value always targets the channel named
        // in the intent.
        mChannelEditVal.channel_id = mChannelId;
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (savedInstanceState == null) {
            mChannelCreateApi.getChannelInfoRequest(mChannelId);
        }

        // Registered last, once mList and mChannelEditVal exist, because the handlers dereference
        // both; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Single EventBus entry point: each block compares event.type to its own string, so an event
     * runs only the block whose type it carries. Row handlers index mList by fixed positions and
     * rely on the layout built in onSetList.
     */
    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        // Any EDIT_CHANNEL result dismisses the dialog and closes the screen.
        if (event.type.equals(ChannelCreateApi.EDIT_CHANNEL)) {
            dismissLoadingDialog();
            finish();
        }

        if (event.type.equals(ChannelCreateApi.GET_CHANNEL_INFO)) {
            // On success the rows are built. On failure the loading widget is shown again with
            // setComicLoading(1, 0, 0), and its retry click re-requests the info.
            if (event.action) {
                onSetList((ChannelSettingVal) event.data);
            } else {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        }

        // Row taps: the clicked row's id picks the action. Id 0 opens the cover picker, 1 the
        // title editor with 12 formatted into its limit hint, 2 the description editor with 25, 3
        // applies a tag result, and 9 opens the transfer screen; other ids do nothing.
        if (event.type.equals("on_click_setting_item")) {
            ChannelCreateSettingVal createSettingVal = (ChannelCreateSettingVal) event.data;
            if (createSettingVal.id == 0) {
                openPhoto();
            } else if (createSettingVal.id == 1) {
                ChannelEditorNameController.open(this, CHANNEL_SETTING_NAME, ChannelEditorNameController.class, "",
                        createSettingVal.desc, String.format(getString(R.string.serials_add_title_limit),
                                Integer.valueOf(12)));
            } else if (createSettingVal.id == 2) {
                ChannelEditorDescController.open(this, CHANNEL_SETTING_DESC, ChannelEditorDescController.class, "",
                        createSettingVal.desc, String.format(getString(R.string.serials_add_intro_limit),
                                Integer.valueOf(25)));
            } else if (createSettingVal.id == 3) {
                // An empty tag list is ignored, leaving the previous tags in place. Ids are joined
                // with a trailing comma, so tags 3 and 7 give "3,7,".
                if (createSettingVal.data.size() > 0) {
                    StringBuilder tags = new StringBuilder();
                    for (ChannelTag tag : createSettingVal.data) {
                        tags.append(tag.getTag_id());
                        tags.append(",");
                    }
                    mChannelEditVal.tags = tags.toString();
                    ((ChannelCreateSettingVal) mList.get(3)).data = createSettingVal.data;
                    // Row 3 was given the new tag list, so only that row is redrawn.
                    mRecyclerView.getAdapter().notifyItemChanged(3);
                }
            } else if (createSettingVal.id == 9) {
                AnalyticsUtil.trackEvent("w92");
                ChannelTransferActivity.open(this, mChannelId);
            }
        }

        // Toggle rows: the row with the same id gets the new flag, and the matching 0/1 field of
        // mChannelEditVal is set. For example, id 5 switched on sets allow_pos to 1. Id 7 maps to
        // game audit and id 8 to drama audit, matching the row order built in onSetList.
        if (event.type.equals("click_create_on_off")) {
            ChannelCreateSettingVal onOffVal = (ChannelCreateSettingVal) event.data;

            // Every element is cast to ChannelCreateSettingVal, which holds because onSetList adds
            // only that type.
            for (int i = 0; i < mList.size(); i++) {
                ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(i);
                if (val.id == onOffVal.id) {
                    val.flag = onOffVal.flag;
                    mRecyclerView.getAdapter().notifyItemChanged(i);
                    if (onOffVal.id == 4) {
                        mChannelEditVal.allow_join = onOffVal.flag ? 1 : 0;
                    } else if (onOffVal.id == 5) {
                        mChannelEditVal.allow_pos = onOffVal.flag ? 1 : 0;
                    } else if (onOffVal.id == 6) {
                        mChannelEditVal.need_audit = onOffVal.flag ? 1 : 0;
                    } else if (onOffVal.id == 8) {
                        mChannelEditVal.drama_need_audit = onOffVal.flag ? 1 : 0;
                    } else if (onOffVal.id == 7) {
                        mChannelEditVal.game_need_audit = onOffVal.flag ? 1 : 0;
                    }
                }
            }
        }

        // Creates a new column on the server, then binds it to the audit row for its type: type 1
        // to row 6, type 2 to row 8, type 3 to row 7. Binding switches that row's flag off and
        // sets the matching need_audit field of the edit value to 0.
        if (event.type.equals("click_create_column")) {
            ChannelCreateColumnVal columnVal = (ChannelCreateColumnVal) event.data;
            showLoadingDialog();
            ChannelApi.addColumn(mChannelId, columnVal.name, columnVal.type, columnVal.is_public, new SingleTypeCallback<ChannelColumnShow>(this) {
                @Override
                public void onSuccess(ChannelColumnShow data) {
                    dismissLoadingDialog();
                    // p stays 0 for any other type, and then only row 0 is redrawn.
                    int p = 0;
                    if (columnVal.type == 1) {
                        p = 6;
                        ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(p);
                        val.column_id = data.getColumn_id();
                        val.flag = false;
                        mChannelEditVal.column_id = data.getColumn_id();
                        mChannelEditVal.need_audit = 0;
                    } else if (columnVal.type == 2) {
                        p = 8;
                        ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(p);
                        val.drama_column_id = data.getColumn_id();
                        val.flag = false;
                        mChannelEditVal.drama_column_id = data.getColumn_id();
                        mChannelEditVal.drama_need_audit = 0;
                    } else if (columnVal.type == 3) {
                        p = 7;
                        ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(p);
                        val.game_column_id = data.getColumn_id();
                        val.flag = false;
                        mChannelEditVal.game_column_id = data.getColumn_id();
                        mChannelEditVal.game_need_audit = 0;
                    }
                    mRecyclerView.getAdapter().notifyItemChanged(p);
                }

                @Override
                public void onFail(String message) {
                    // On failure only the dialog is dismissed; the rows and the edit value stay
                    // unchanged.
                    dismissLoadingDialog();
                }
            });
        }

        // Picking an existing column does the same binding as creating one, with the same
        // type-to-row mapping; a column id of "0" is ignored entirely.
        if (event.type.equals("on_click_select_column")) {
            ChannelColumnShow columnShow = (ChannelColumnShow) event.data;
            int p = 0;
            if (!columnShow.getColumn_id().equals("0")) {
                if (columnShow.getType() == 1) {
                    p = 6;
                    ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(p);
                    val.flag = false;
                    val.column_id = columnShow.getColumn_id();
                    mChannelEditVal.need_audit = 0;
                    mChannelEditVal.column_id = columnShow.getColumn_id();
                } else if (columnShow.getType() == 2) {
                    p = 8;
                    ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(p);
                    val.flag = false;
                    val.drama_column_id = columnShow.getColumn_id();
                    mChannelEditVal.drama_need_audit = 0;
                    mChannelEditVal.drama_column_id = columnShow.getColumn_id();
                } else if (columnShow.getType() == 3) {
                    p = 7;
                    ChannelCreateSettingVal val = (ChannelCreateSettingVal) mList.get(p);
                    val.flag = false;
                    val.game_column_id = columnShow.getColumn_id();
                    mChannelEditVal.game_need_audit = 0;
                    mChannelEditVal.game_column_id = columnShow.getColumn_id();
                }
                mRecyclerView.getAdapter().notifyItemChanged(p);
            }
        }

        // Title, description and cover events are skipped while no rows exist yet, for example
        // before the channel info has arrived.
        if (event.type.equals(ON_SET_TITLE)) {
            if (mList == null || mList.size() <= 0) {
                return;
            }
            String name = (String) event.data;
            ((ChannelCreateSettingVal) mList.get(1)).desc = name;
            mRecyclerView.getAdapter().notifyItemChanged(1);
        }

        if (event.type.equals(ON_SET_DESC)) {
            if (mList == null || mList.size() <= 0) {
                return;
            }
            String name = (String) event.data;
            ((ChannelCreateSettingVal) mList.get(2)).desc = name;
            mRecyclerView.getAdapter().notifyItemChanged(2);
        }

        // The cover row shows the uploaded storage key, not a local path.
        if (event.type.equals(ON_SET_IMG)) {
            if (mList == null || mList.size() <= 0) {
                return;
            }
            String name = (String) event.data;
            ((ChannelCreateSettingVal) mList.get(0)).desc = name;
            mRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both are stored as Serializable, so ChannelEditVal and every row model must be
        // serializable for the restore in onCreate to work.
        outState.putSerializable("save_key", mChannelEditVal);
        outState.putSerializable("save_list", mList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the ten rows, each with id equal to its index, and appends them to mList, while
     * copying the server values into mChannelEditVal.
     */
    private void onSetList(ChannelSettingVal data) {
        for (int i = 0; i < 10; i ++) {
            ChannelCreateSettingVal settingVal = new ChannelCreateSettingVal();
            settingVal.id = i;
            settingVal.channel_id = data.channel_id;
            settingVal.column_id = data.column_id;
            settingVal.drama_column_id = data.drama_column_id;
            settingVal.game_column_id = data.game_column_id;

            // The three column ids are the same for every row; writing them on each pass leaves
            // the same values.
            mChannelEditVal.column_id = data.column_id;
            mChannelEditVal.drama_column_id = data.drama_column_id;
            mChannelEditVal.game_column_id = data.game_column_id;

            if (i == 0) {
                // A non-empty value already in the edit, such as one from restored state, wins
                // over the server's value. A local title "A" and a server title "B" keep "A"; the
                // same rule applies to the title and description below.
                mChannelEditVal.title_image = TPUtil.isStrEmpty(mChannelEditVal.title_image) ? data.title_image : mChannelEditVal.title_image;
                settingVal.name = "封面";
                settingVal.desc = mChannelEditVal.title_image;
            } else if (i == 1) {
                mChannelEditVal.title = TPUtil.isStrEmpty(mChannelEditVal.title) ? data.title : mChannelEditVal.title;
                settingVal.name = "标题";
                settingVal.desc = mChannelEditVal.title;
            } else if (i == 2) {
                mChannelEditVal.desc = TPUtil.isStrEmpty(mChannelEditVal.desc) ? data.desc : mChannelEditVal.desc;
                settingVal.name = "简介";
                settingVal.desc = mChannelEditVal.desc;
            } else if (i == 3) {
                settingVal.name = "标签";
                settingVal.data = data.tag_list;

                // Tag ids are joined as in the tag-click handler; an empty server list leaves
                // mChannelEditVal.tags as it was.
                if (data.tag_list.size() > 0) {
                    StringBuilder tags = new StringBuilder();
                    for (ChannelTag tag : data.tag_list) {
                        tags.append(tag.getTag_id());
                        tags.append(",");
                    }
                    mChannelEditVal.tags = tags.toString();
                }
            } else if (i == 4) {
                settingVal.name = "招募小编";
                // Server values are 0/1 ints; only exactly 1 turns a toggle on, and the int is
                // copied unchanged into the edit.
                settingVal.flag = (data.allow_join == 1 ? true : false);
                mChannelEditVal.allow_join = data.allow_join;
            } else if (i == 5) {
                settingVal.name = "接受投稿";
                settingVal.flag = (data.allow_pos == 1 ? true : false);
                mChannelEditVal.allow_pos = data.allow_pos;
            } else if (i == 6) {
                settingVal.name = "漫画投稿需要审核";
                settingVal.flag = (data.need_audit == 1 ? true : false);
                mChannelEditVal.need_audit = data.need_audit;
            } else if (i == 7) {
                settingVal.name = "漫剧投稿需要审核";
                settingVal.flag = (data.game_need_audit == 1 ? true : false);
                mChannelEditVal.game_need_audit = data.game_need_audit;
            } else if (i == 8) {
                settingVal.name = "对话剧投稿需要审核";
                settingVal.flag = (data.drama_need_audit == 1 ? true : false);
                mChannelEditVal.drama_need_audit = data.drama_need_audit;
            } else if (i == 9) {
                settingVal.name = "转让频道";
                settingVal.desc = "(可选择转让给官方或小编)";
            }

            mList.add(settingVal);
        }
        // Redraws all rows and uncovers the list once it is built.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image picker result: the first chosen image becomes a file Uri and is handed to the crop
        // helper under a unique tem_<millis>.jpg name. The cover height constant is passed for
        // both size arguments.
        if (requestCode == 1008 && resultCode == 1004) {
            CreateUtils.trace(this, "onActivityResult() REQUEST_CODE_SELECT_PHOTO" + " data == null?" + (data == null));
            if (data != null) {
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (items != null && items.size() > 0) {
                    ImageItem path = items.get(0);
                    Uri selectUri = Uri.fromFile(new File(path.path));
                    String file_name = "tem_" + System.currentTimeMillis() + ".jpg";
                    NewPhotoCropHelp.tailor(new ContextProxy(this), null, selectUri, file_name, "FROM_H5",
                            (int) Constants.TP_CHANNEL_COVER_HEIGHT, (int) Constants.TP_CHANNEL_COVER_HEIGHT);
                }
            }
        }

        // A cancelled crop reopens the picker, so the user returns to choosing an image.
        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            openPhoto();
        }

        // A finished crop stores the output Uri and starts the upload.
        if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            mImageItem = UCrop.getOutput(data);
            compressUpload();
        }

        // Editor results: a non-empty "action" extra becomes the new title or description. Posting
        // the event lets onResult redraw the row through the same path as other changes; an empty
        // value changes nothing.
        if (requestCode == CHANNEL_SETTING_NAME && resultCode == Activity.RESULT_OK && data != null) {
            String action = data.getStringExtra("action");
            if (!TPUtil.isStrEmpty(action)) {
                mChannelEditVal.title = action;
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_SET_TITLE;
                event.data = action;
                EventBus.getDefault().post(event);
            }
        }

        if (requestCode == CHANNEL_SETTING_DESC && resultCode == Activity.RESULT_OK && data != null) {
            String action = data.getStringExtra("action");
            if (!TPUtil.isStrEmpty(action)) {
                mChannelEditVal.desc = action;
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_SET_DESC;
                event.data = action;
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Opens the picker in single-image mode; its result returns to onActivityResult with request
     * code 1008.
     */
    public void openPhoto() {
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 1008);
    }

    /**
     * Uploads the cropped cover under a key built from the user id and a hash of the file; user 42
     * gives app/users/channel_cover/channel_cover_user_id_42_<hash>.jpg. Nothing happens when no
     * crop output is set.
     */
    protected void compressUpload() {
        if (mImageItem != null) {
            String name = "channel_cover_user_id_" + SettingsManagement.getUserId() + "_"
                    + MBase64.getFileHash(mImageItem.getPath());
            String key = "app/users/channel_cover" + File.separator + name + ".jpg";
            ImageUploadManager.upload(key, FileUtil.getFile(mImageItem.getPath()), UploadConfig.fromGlobalSettings())
                    .compose(
                            this.<Pair<String, ImageSize>>bindLoadingAndLife("正在上传...", true))
                    .subscribe(pair -> {
                        // Only the key is kept in the edit, and the returned pair is not used.
                        // Upload failures just show a toast.
                        mChannelEditVal.title_image = key;
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = ON_SET_IMG;
                        event.data = key;
                        EventBus.getDefault().post(event);
                    }, e -> ToastUtils.show(ExceptionUtils.getDescription(e)));
        }
    }

    /**
     * Adapter with one view type: every row is a ChannelSettingItem, given its raw mList element
     * to render.
     */
    private class ChannelSettingAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChannelSettingHolder(new ChannelSettingItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ChannelSettingHolder) holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // Counts zero while mList is null, since onCreate attaches the adapter before mList is
            // created.
            return mList == null ? 0 : mList.size();
        }

        private class ChannelSettingHolder extends RecyclerView.ViewHolder {
            private ChannelSettingItem mItem;

            ChannelSettingHolder(View itemView) {
                super(itemView);
                mItem = (ChannelSettingItem) itemView;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }
        }
    }
}
