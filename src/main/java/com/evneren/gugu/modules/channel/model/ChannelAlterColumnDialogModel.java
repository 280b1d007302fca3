/*
 * Model for the dialog that edits an existing channel column. It holds the column id, name, public
 * flag and type, feeds fixed labels and a ten-character limit to the view, and flips the public
 * flag when the check box is tapped. On confirm it reads the typed name from the presenter and
 * sends editColumn. On success it posts a ChannelCreateEvent with the edited column and a sticky
 * ChannelHomeShowEvent, then closes. getAdapter builds a read-only list of the three column types
 * with the current type marked.
 */
package com.evneren.gugu.modules.channel.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnTypeVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.event.ChannelHomeShowEvent;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialogData;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialogPresenter;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelAlterColumnDialogModel implements IChannelAlterColumnDialogData {

    private IChannelAlterColumnDialogPresenter presenter;
    private Context context;
    private String columnId;
    private String columnName;
    /**
     * isPublic is flipped by onCheckBoxClick and sent with editColumn. columnType only decides
     * which adapter row is marked and is never sent.
     */
    private int isPublic, columnType;

    public ChannelAlterColumnDialogModel(Context context, String columnId, String columnName, int isPublic, int columnType) {
        this.context = context;
        this.columnId = columnId;
        this.columnName = columnName;
        this.isPublic = isPublic;
        this.columnType = columnType;
    }

    @Override
    public int getTitleStrRes() {
        return R.string.dialog_channel_alter_column_title;
    }

    @Override
    public int getTitleDescStrRes() {
        // Returns 0 rather than a resource, because this dialog has no title description.
        return 0;
    }

    @Override
    public int getContentRecyclerViewHeadStrRes() {
        return R.string.dialog_channel_create_column_type;
    }

    @Override
    public int getBtnStrRes() {
        return R.string.quit_ok;
    }

    @Override
    public int getEditTextHintStrRes() {
        return R.string.dialog_channel_create_column_desc_hint;
    }

    @Override
    public int getEditTextMaxLength() {
        // The name may be at most 10 characters.
        return 10;
    }

    @Override
    public int getInputFilterToastRes() {
        return R.string.dialog_channel_create_column_title_intro_limit;
    }

    @Override
    public int getSettingStrRes() {
        return R.string.dialog_channel_create_column_open;
    }

    @Override
    public int getSettingIsPublicSelectDrawableRes() {
        // Initial icon, whatever isPublic is; onCheckBoxClick replaces it after the first tap.
        return R.drawable.xuanzhong_little;
    }

    @Override
    public int getIsPublish() {
        return isPublic;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public void setPresenter(IChannelAlterColumnDialogPresenter p) {
        this.presenter = p;
    }

    @Override
    public void onBtnClick() {
        // An empty name stops here: CreateUtils.trace gets the list toast text and no request is
        // sent.
        if (StringUtil.isEmpty(presenter.getEditTextStr())) {
            CreateUtils.trace(this, "onBtnClick()", context.getString(R.string.dialog_channel_alter_column_list_toast));
            return;
        }
        // The loading dialog is shown only for a BaseActivity context, and both callbacks hide it
        // under the same check.
        if (context instanceof BaseActivity) ((BaseActivity) context).showLoadingDialog();
        // The callback gets null rather than an Activity. The name is read from the presenter
        // again in onSuccess, so it reflects the field at response time.
        ChannelApi.editColumn(columnId, presenter.getEditTextStr(), isPublic, new StatusCallback(null) {
            @Override
            public void onSuccess() {
                // The event carries only the column id, name and public flag; the other
                // ChannelColumnShow fields keep their defaults.
                ChannelCreateEvent event = new ChannelCreateEvent();
                ChannelColumnShow data = new ChannelColumnShow();
                data.setColumn_id(columnId);
                data.setName(presenter.getEditTextStr());
                data.setIs_public(isPublic);
                event.data = data;
                EventBus.getDefault().post(event);
                // Sticky, so a ChannelHomeShowEvent subscriber that registers later still receives
                // the latest one.
                EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
                // The edit dialog closes before the loading dialog hides; on failure the edit
                // dialog stays open for another try.
                presenter.onDismiss();
                if (context instanceof BaseActivity) ((BaseActivity) context).dismissLoadingDialog();
            }

            @Override
            public void onFail(String msg) {
                if (context instanceof BaseActivity) ((BaseActivity) context).dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onCheckBoxClick() {
        // Example: isPublic 1 becomes 0 and the icon becomes xuanzhong_little. Any other value,
        // including 0, becomes 1 and shows weixuanzhong_little.
        isPublic = isPublic == 1 ? 0 : 1;
        presenter.notifyIsPublicImg(isPublic == 1 ? R.drawable.weixuanzhong_little : R.drawable.xuanzhong_little);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Each call builds a new list and adapter. The rows carry ids 1, 3 and 2 in that order, so
        // row position and id differ.
        List<ChannelCreateColumnTypeVal> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ChannelCreateColumnTypeVal model = new ChannelCreateColumnTypeVal();
            switch (i) {
                case 0:
                    model.id = 1;
                    model.name = context.getString(R.string.channel_works_type_comic);
                    // Example: columnType 3 gives the second row the nor icon and is_check true,
                    // and the other rows their dis icons. A type outside 1 to 3 marks no row.
                    model.img_drawable = columnType == 1 ? R.drawable.icon_comic_nor : R.drawable.icon_comic_dis;
                    model.is_check = columnType == 1;
                    break;
                case 1:
                    model.id = 3;
                    model.name = context.getString(R.string.channel_works_type_drama);
                    model.img_drawable = columnType == 3 ? R.drawable.icon_newd_nor : R.drawable.icon_newd_dis;
                    model.is_check = columnType == 3;
                    break;
                case 2:
                    model.id = 2;
                    model.name = context.getString(R.string.movie_tab_drama);
                    model.img_drawable = columnType == 2 ? R.drawable.icon_drama_nor : R.drawable.icon_drama_dis;
                    model.is_check = columnType == 2;
                    break;
            }
            list.add(model);
        }
        return new ChannelAlterColumnAdapter(list);
    }

    /**
     * Display-only adapter: rows show an icon, a name and a check mark, with no click handling, so
     * the type cannot be changed here.
     */
    private class ChannelAlterColumnAdapter extends RecyclerView.Adapter {

        private List<ChannelCreateColumnTypeVal> list;

        public ChannelAlterColumnAdapter(List<ChannelCreateColumnTypeVal> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_create_column_item, parent, false);
            return new ChannelAlterColumnHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChannelAlterColumnHolder h = (ChannelAlterColumnHolder) holder;
            ChannelCreateColumnTypeVal model = list.get(position);
            h.bind(model);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        private class ChannelAlterColumnHolder extends RecyclerView.ViewHolder {

            private ImageView ivImg, ivCheckBox;
            private TextView tvName;

            ChannelAlterColumnHolder(View v) {
                super(v);
                ivImg = (ImageView) v.findViewById(R.id.img);
                ivCheckBox = (ImageView) v.findViewById(R.id.checkbox);
                tvName = (TextView) v.findViewById(R.id.name);
            }

            void bind(ChannelCreateColumnTypeVal val) {
                ivImg.setImageResource(val.img_drawable);
                tvName.setText(val.name);
                // Visibility is reset to GONE first, so a recycled holder does not keep the check
                // mark from an earlier row.
                ivCheckBox.setVisibility(View.GONE);
                if (val.is_check) {
                    ivCheckBox.setVisibility(View.VISIBLE);
                    ivCheckBox.setImageResource(R.drawable.btn_xz_pre);
                }
            }
        }
    }
}
