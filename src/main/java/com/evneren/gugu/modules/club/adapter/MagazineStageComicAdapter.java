/*
 * Shows a list of magazine stage comic groups, passed in at construction, as rows with a cover
 * thumbnail, a title and a formatted author line. Each holder remembers the group it was last
 * bound to. Tapping the row opens the serials screen for that group's id. Tapping the delete text
 * passes the group to the optional IOnDelComicGroup listener.
 */
package com.evneren.gugu.modules.club.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;

import java.util.List;

public class MagazineStageComicAdapter extends RecyclerView.Adapter<MagazineStageComicAdapter.Holder> {
    /**
     * The list is kept as passed in, so changes the caller makes to it show only after a notify
     * call.
     */
    List<MagazineStageComicGroup> mDataList;
    Activity activity;
	LayoutInflater mLayoutInflater;

    public MagazineStageComicAdapter(Activity activity, List<MagazineStageComicGroup> data) {
        this.activity = activity;
		mLayoutInflater = activity.getLayoutInflater();
        this.mDataList = data;
    }

    IOnDelComicGroup listener;

    public void setOnDelComicGroupListener(IOnDelComicGroup listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = mLayoutInflater.inflate(R.layout.view_magazine_serial_item, parent, false);
		return new Holder(root);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.setDate(mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it move or are
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

	public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rootView;
        private MagazineStageComicGroup mData;
        private SimpleDraweeView sdvCover;
        private TextView tvComicName, tvUserName, tvDelete;

		public Holder(View root) {
			super(root);
            rootView = root;

            sdvCover = (SimpleDraweeView) root.findViewById(R.id.comic_club_magazine_serial_icon);
            tvComicName = (TextView) root.findViewById(R.id.comic_club_magazine_serial_title);
            tvUserName = (TextView) root.findViewById(R.id.comic_club_magazine_serial_author);
            tvDelete = (TextView) root.findViewById(R.id.comic_club_magazine_serial_ban);
			tvDelete.setOnClickListener(this);
            rootView.setOnClickListener(this);
		}

        /**
         * With a null group the views keep their current content and only mData becomes null.
         */
        public void setDate(MagazineStageComicGroup date) {
            mData = date;
            if(mData != null) {
                sdvCover.setImageURI(TPUtil.parseThumbImg(mData.getTitle_image()));
                tvComicName.setText(mData.getTitle());
                // The author name is inserted into a string resource format rather than shown as
                // is.
                tvUserName.setText(ContextUtil.getApplication().getString(R.string.comic_club_add_magazine_serial_author, mData.getAuthor()));
            }
		}

		@Override
		public void onClick(View v) {
			// Dispatches by view id: the row id opens the serial reader with the bound group's id,
			// the delete-text id notifies the listener, and any other id does nothing.
			switch (v.getId()) {
                case R.id.rl_item:
                    ComicSerialsActivity.read(activity, mData.getGroup_id());
                    break;
                case R.id.comic_club_magazine_serial_ban:
                    if(listener != null) {
                        listener.onDelComicGroup(mData);
                    }
                    break;
                default:
                    break;
			}
		}
	}

    public interface IOnDelComicGroup {
        void onDelComicGroup(MagazineStageComicGroup group);
    }
}
