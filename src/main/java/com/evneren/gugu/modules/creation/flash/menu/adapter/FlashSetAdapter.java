/*
 * Renders a mixed settings list in which each item's runtime type picks its row.
 * AnimationGroupsInfo gives a titled horizontal list of animations, FlashSetTimeVal gives loop
 * buttons and a time seek bar, and anything else is treated as a List of ResourceFlashAtomInfo
 * shown in a horizontal list. getLayoutResId maps type to layout and convert maps the layout back
 * to a builder, so the two must change together. Every user action goes to FlashSetCallback, and
 * the adapter keeps no loop or time state of its own.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.widget.SeekBar;
import com.evneren.gugu.data.model.menu.AnimationGroupsInfo;
import com.evneren.gugu.data.model.menu.AnimationInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashAtomInfo;
import com.evneren.gugu.modules.creation.flash.data.FlashSetTimeVal;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlashSetAdapter extends QuickRecyclerAdapter {
    private FlashSetCallback mCallback;

    public FlashSetAdapter(Context context, FlashSetCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    @LayoutRes
    @Override
    protected int getLayoutResId(int position) {
        // Any type not matched here falls through to the atom layout.
        if (getItem(position) instanceof AnimationGroupsInfo) {
            return R.layout.view_flash_menu_set;
        } else if (getItem(position) instanceof FlashSetTimeVal) {
            return R.layout.view_flash_time_set;
        } else {
            return R.layout.view_flash_atom_set;
        }
    }

    @Override
    protected void convert(@LayoutRes int layoutId, ViewHolderHelper helper, Object item, int position) {
        // Dispatches on the layout chosen in getLayoutResId rather than checking the item type
        // again.
        if (layoutId == R.layout.view_flash_time_set) {
            onCreateTimeSet(helper, item);

        } else if (layoutId == R.layout.view_flash_menu_set) {
            onCreateMenuSet(helper, item);

        } else {
            onCreateAtomSet(helper, item);
        }
    }

    private void onCreateAtomSet(ViewHolderHelper helper, Object item) {
        // Unchecked cast: items that reach this row must be a List<ResourceFlashAtomInfo>.
        List<ResourceFlashAtomInfo> data = (List<ResourceFlashAtomInfo>) item;


        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new nested adapter is created on each bind and forwards atom clicks to mCallback.
        FlashSetAtomListAdapter adapter = new FlashSetAtomListAdapter(getContext(), new FlashSetAtomListAdapter.FlashAtomCallback() {
            @Override
            public void onCLickAtom(ResourceFlashAtomInfo atomInfo) {
                if (mCallback != null) {
                    mCallback.onCLickAtom(atomInfo);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private void onCreateMenuSet(ViewHolderHelper helper, Object item) {
        final AnimationGroupsInfo val = (AnimationGroupsInfo) item;


        TextView tvTitle = (TextView) helper.getView(R.id.tv_title);
        tvTitle.setText(val.title);
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        FlashSetListAdapter adapter = new FlashSetListAdapter(getContext(), new FlashSetListAdapter.FlashSetItemCallback() {
            @Override
            public void onCLickSet(AnimationInfo info) {
                if (mCallback != null) {
                    // group_id comes from the enclosing group, so the owner knows which group the
                    // chosen animation belongs to.
                    mCallback.onCLickSet(info, val.group_id);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        // Rewrites is_select on the models so the group's default_animation_id is the one marked.
        // Each animation_id must be non-null for equals.
        for (AnimationInfo animationInfo : val.animations) {
            animationInfo.is_select = animationInfo.animation_id.equals(val.default_animation_id) ? true : false;
        }
        adapter.setData(val.animations);
        adapter.notifyDataSetChanged();
    }

    private void onCreateTimeSet(ViewHolderHelper helper, Object item) {
        final FlashSetTimeVal val = (FlashSetTimeVal) item;


        ImageView imageView = (ImageView) helper.getView(R.id.loop);
        // The button for the current loop count is disabled; for example, loopCount 2 disables
        // loop_2 and leaves the 99, 1 and 3 buttons enabled.
        imageView.setEnabled(val.loopCount != 99);
        // Each button sends a fixed count, throttled to one click per second. loopCount itself is
        // not changed here, so the owner must update the item and rebind.
        RxView.clicks(imageView).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mCallback != null) {
                            mCallback.onChangeLoop(99);
                        }
                    }
                });
        ImageView imageView1 = (ImageView) helper.getView(R.id.loop_1);
        imageView1.setEnabled(val.loopCount != 1);
        RxView.clicks(imageView1).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mCallback != null) {
                            mCallback.onChangeLoop(1);
                        }
                    }
                });
        ImageView imageView2 = (ImageView) helper.getView(R.id.loop_2);
        imageView2.setEnabled(val.loopCount != 2);
        RxView.clicks(imageView2).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mCallback != null) {
                            mCallback.onChangeLoop(2);
                        }
                    }
                });
        ImageView imageView3 = (ImageView) helper.getView(R.id.loop_3);
        imageView3.setEnabled(val.loopCount != 3);
        RxView.clicks(imageView3).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mCallback != null) {
                            mCallback.onChangeLoop(3);
                        }
                    }
                });

        // tv_time starts at "1S" regardless of val.timePercent and changes only when the seek bar
        // reports progress.
        helper.getView(R.id.time_set).setVisibility(View.GONE);
        final TextView time = (TextView) helper.getView(R.id.tv_time);
        time.setText("1S");


        TextView right_tv = (TextView) helper.getView(R.id.right_tv);
        // The right label shows the whole duration in seconds; for example, duration 5 gives "5S".
        right_tv.setText(val.duration + "S");
        TextView left_tv = (TextView) helper.getView(R.id.left_tv);
        left_tv.setText("1S");

        final View view = helper.getView(R.id.select_time);

        SeekBar seekBar = (SeekBar) helper.getView(R.id.seekbar);
        // Progress counts hundredths of a second: duration 5 gives max 500, and timePercent 2.5
        // gives a starting progress of 250 after the int cast.
        seekBar.setMax(val.duration * 100);
        seekBar.setProgress((int) (val.timePercent * 100));
        // The listener is attached after the starting progress is set.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress) {
                // Moves the marker by the progress fraction of the bar width; for example,
                // progress 250 of max 500 on a 400 px bar shifts it 200 px.
                view.setTranslationX((float) progress / seekBar.getMax() * seekBar.getWidth());
                // Converts back to seconds for the label and the callback: progress 250 shows
                // "2.5S" and sends 2.5.
                float time_ = progress / 100f;
                time.setText(time_ + "S");
                if (mCallback != null) {
                    mCallback.onChangeTime(time_);
                }
            }
        });
    }

    /**
     * onChangeLoop receives 99, 1, 2 or 3, and onChangeTime receives seconds as a float.
     */
    public interface FlashSetCallback {

        void onChangeLoop(int count);

        void onChangeTime(float time);

        void onCLickSet(AnimationInfo info, String groupId);

        void onCLickAtom(ResourceFlashAtomInfo atomInfo);
    }

}
