/*
 * A grid of picked image files that ends with one "add" cell while fewer than maxCount files are
 * held. Tapping the add cell passes the number of free slots either to an OnAddListener or to
 * ImageOperateHelper.openChoose, through a ContextProxy wrapping the registered host. Tapping an
 * image opens a preview of every file, starting at that image. handleOnResult brings results back:
 * chosen files are appended up to the cap, and preview results replace the list. A register method
 * must be called before any tap, or the click throws IllegalStateException.
 */
package com.evneren.gugu.common.widget.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerView extends RecyclerView {
    /**
     * This caps both the list and the grid. setMaxCount only stores the value; it neither trims
     * files already held nor refreshes the adapter.
     */
    private int maxCount = 9;
    private ImageAdapter mAdapter;
    /**
     * When both hosts are registered, the click handlers use the Activity and ignore the Fragment.
     */
    private Activity mHostActivity;
    private Fragment mHostFragment;
    /**
     * This chooses which ImageOperateHelper choose-result handler handleOnResult calls. The
     * preview handler is the same in both modes.
     */
    private boolean mUseNewImagePicker = false;
    private OnImageDataChangeListener mOnImageDataChange;
    private OnAddListener mOnAddListener;

    public ImagePickerView(Context context) {
        this(context, null);
    }

    public ImagePickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 1 is read as the span count (default 4) and index 0 as the add-cell layout
        // (default component_image_picker_add).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImagePickerView, defStyleAttr, 0);
        final int spanCount = ta.getInteger(1, 4);
        final int addItemLayout = ta.getResourceId(0, R.layout.component_image_picker_add);
        ta.recycle();
        setLayoutManager(new GridLayoutManager(context, spanCount));
        // Both spacings are 10dp converted to pixels by resolveUnit.
        addItemDecoration(new SpaceItemDecoration(false, resolveUnit(TypedValue.COMPLEX_UNIT_DIP, 10), resolveUnit(TypedValue.COMPLEX_UNIT_DIP, 10)));
        mAdapter = new ImageAdapter(addItemLayout);
        setAdapter(mAdapter);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setImageFiles(@Nullable List<File> files) {
        // A null list becomes an empty list. Otherwise setData keeps the caller's list itself, or
        // a subList view of it, so later removals and appends change that list.
        mAdapter.setData(files == null ? new ArrayList<File>() : files);
    }

    /**
     * A null list is ignored. The adapter appends only as many files as there are free slots.
     */
    public void addImageFiles(@Nullable List<File> files) {
        if (files != null) {
            mAdapter.addData(files);
        }
    }

    @NonNull
    public List<File> getPickedImageFiles() {
        // This is the adapter's live list, not a copy, so it reflects later adds, removals and
        // clears.
        return mAdapter.files;
    }

    public void register(@NonNull Activity activity) {
        mHostActivity = activity;
    }

    public void register(@NonNull Fragment fragment) {
        mHostFragment = fragment;
    }

    /**
     * ResultNotify supplies only an Activity, so this registers an Activity host.
     */
    public void register(@NonNull ResultNotify resultNotify) {
        mHostActivity = resultNotify.getNotifiedActivity();
    }

    /**
     * Each call hands the result to a choose handler and to the preview handler. The listener
     * receives the list the helper returned, not the merged adapter contents. So after a choose,
     * it sees only the new files, even though they were appended to the existing ones.
     */
    public void handleOnResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mUseNewImagePicker) {
            ImageOperateHelper.handleChooseOnResultByNew(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> o) {
                    addImageFiles(o);
                    if (mOnImageDataChange != null) {
                        mOnImageDataChange.onDataChange(o);
                    }
                }
            });
            ImageOperateHelper.handlePreviewOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> o) {
                    setImageFiles(o);
                    if (mOnImageDataChange != null) {
                        mOnImageDataChange.onDataChange(o);
                    }
                }
            });
        } else {
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> o) {
                    addImageFiles(o);
                    if (mOnImageDataChange != null) {
                        mOnImageDataChange.onDataChange(o);
                    }
                }
            });
            ImageOperateHelper.handlePreviewOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> o) {
                    setImageFiles(o);
                    if (mOnImageDataChange != null) {
                        mOnImageDataChange.onDataChange(o);
                    }
                }
            });
        }
    }

    public void setOnImageDataChangeListener(OnImageDataChangeListener onImageDataChange) {
        this.mOnImageDataChange = onImageDataChange;
    }

    public void useNewImagePicker(boolean usedNew) {
        this.mUseNewImagePicker = usedNew;
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.mOnAddListener = onAddListener;
    }

    /**
     * The listener is given the adapter's list, which is now empty.
     */
    public void clearData() {
        mAdapter.clearData();
        if (mOnImageDataChange != null) {
            mOnImageDataChange.onDataChange(mAdapter.files);
        }
    }

    /**
     * Positions 0 to files.size()-1 are images. If fewer than maxCount files are held, one add
     * cell follows at position files.size(). Example: with maxCount 9 and 3 files there are 4
     * items and position 3 is the add cell; with 9 files there are 9 items and no add cell.
     */
    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<File> files = new ArrayList<>();
        private final int addImageViewRes;

        /**
         * Only the difference between these values matters. Both view-holder callbacks test for
         * ITEM_IMAGE and treat any other type as the add cell.
         */
        private static final int ITEM_ADD = 1212;
        private static final int ITEM_IMAGE = 3434;

        ImageAdapter(@LayoutRes int addImageViewRes) {
            this.addImageViewRes = addImageViewRes;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == ITEM_IMAGE) {
                return new ImageHolder(inflater.inflate(R.layout.component_image_picker_item, parent, false));
            } else {
                return new AddHolder(inflater.inflate(addImageViewRes, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == ITEM_IMAGE) {
                final ImageHolder imageHolder = (ImageHolder) holder;
                imageHolder.bindUiData(position, files.get(position));
            } else {
                AddHolder addHolder = (AddHolder) holder;
                // The listener is reset on every bind. The free-slot count maxCount - files.size()
                // is computed at click time; for example, maxCount 9 with 3 files passes 6.
                addHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHostActivity == null && mHostFragment == null) {
                            throw new IllegalStateException("Do you forget register ImagePickerView to Host ? invoke ImagePickerView#register method.");
                        } else {
                            if (mHostActivity != null) {
                                if (mOnAddListener != null) {
                                    mOnAddListener.onAddClicked(new ContextProxy(mHostActivity), maxCount - files.size());
                                } else {
                                    ImageOperateHelper.openChoose(new ContextProxy(mHostActivity), maxCount - files.size());
                                }
                            } else {
                                if (mOnAddListener != null) {
                                    mOnAddListener.onAddClicked(new ContextProxy(mHostFragment), maxCount - files.size());
                                } else {
                                    ImageOperateHelper.openChoose(new ContextProxy(mHostFragment), maxCount - files.size());
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // When the list is exactly full, every position is an image and getItemCount drops the
            // extra cell.
            if (files.size() == maxCount) {
                return ITEM_IMAGE;
            }
            if (position == files.size()) {
                return ITEM_ADD;
            }
            return ITEM_IMAGE;
        }

        @Override
        public int getItemCount() {
            return files.size() == maxCount ? files.size() : files.size() + 1;
        }

        public void setData(@NonNull List<File> files) {
            // Extra files are dropped by keeping a subList view of the passed list. Example: with
            // maxCount 9, a list of 12 keeps only its first 9.
            if (files.size() > maxCount) {
                this.files = files.subList(0, maxCount);
            } else {
                this.files = files;
            }
            notifyDataSetChanged();
        }

        public void addData(@NonNull List<File> files) {
            // If the list is already full, the incoming files are ignored and no refresh happens.
            if (this.files.size() >= maxCount) {
                return;
            }
            this.files.size();
            List<File> newData;
            // Only the free slots are filled. Example: with maxCount 9, 7 held and 5 incoming,
            // only the first 2 are appended.
            if (files.size() > (maxCount - this.files.size())) {
                newData = files.subList(0, maxCount - this.files.size());
            } else {
                newData = files;
            }
            this.files.addAll(newData);
            notifyDataSetChanged();
        }

        public void clearData() {
            files.clear();
            notifyDataSetChanged();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            View delView;
            View giftTag;

            ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image);
                delView = itemView.findViewById(R.id.iv_delete);
                giftTag = itemView.findViewById(R.id.tv_tag);
            }

            /**
             * The position is captured at bind time. After a removal, notifyDataSetChanged rebinds
             * every item, which refreshes the positions held by the click listeners.
             */
            void bindUiData(final int position, File file) {
                GlideApp.with(itemView.getContext())
                        .load(file)
                        .centerCrop()
                        .into(imageView);
                // The tag is shown only for paths ending in lowercase ".gif". The check is
                // case-sensitive.
                if (file.getPath().endsWith(".gif")) {
                    giftTag.setVisibility(View.VISIBLE);
                } else {
                    giftTag.setVisibility(View.GONE);
                }
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bounds check stops a click carrying a position that no longer exists
                        // in the list from removing anything.
                        if (position >= 0 && position < files.size()) {
                            files.remove(position);
                            notifyDataSetChanged();
                            if (mOnImageDataChange != null) {
                                mOnImageDataChange.onDataChange(files);
                            }
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHostActivity == null && mHostFragment == null) {
                            throw new IllegalStateException("Do you forget register ImagePickerView to Host ? invoke ImagePickerView#register method.");
                        } else {
                            // Every file is converted to a file Uri, not just the tapped one, so
                            // the preview opens the whole list at the tapped index.
                            List<Uri> dataList = new ArrayList<>();
                            for (File file : files) {
                                dataList.add(Uri.fromFile(file));
                            }
                            if (mHostActivity != null) {
                                ImageOperateHelper.openPreview(new ContextProxy(mHostActivity), dataList, true, position);
                            } else {
                                ImageOperateHelper.openPreview(new ContextProxy(mHostFragment), dataList, true, position);
                            }
                        }
                    }
                });
            }
        }

        class AddHolder extends RecyclerView.ViewHolder {
            AddHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * maxLimit is the number of free slots, maxCount minus the files currently held.
     */
    public interface OnAddListener {
        void onAddClicked(ContextProxy contextProxy, int maxLimit);
    }

    public interface OnImageDataChangeListener {
        void onDataChange(List<File> files);
    }

    /**
     * This converts a value in the given unit to pixels for the current display, truncating toward
     * zero.
     */
    private int resolveUnit(int unit, int value) {
        return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
