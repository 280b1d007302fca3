/*
 * Connects the ImagePickerView in the given root to a listener and to image results delivered over
 * EventBus. The constructor sets the picker's limit, registers this controller as the picker's
 * ResultNotify, and forwards the picker's changes. onStart and onStop must wrap the host's visible
 * life so that each SelectImageEvent reaches the picker.
 */
package com.evneren.gugu.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.image.ImagePickerView;
import com.evneren.gugu.common.widget.image.ResultNotify;
import com.evneren.gugu.common.widget.image.SelectImageEvent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddImageController implements ResultNotify {

    private final Context mContext;

    private ImagePickerView imagePickerView;

    private final OnImageDataChangeListener mOnImageDataChangeListener;

    /**
     * root must contain an image_picker view. maxCount is passed to it unchanged.
     */
    public AddImageController(View root, int maxCount, OnImageDataChangeListener listener) {
        this.mContext = root.getContext();
        this.mOnImageDataChangeListener = listener;
        imagePickerView = (ImagePickerView) root.findViewById(R.id.image_picker);
        imagePickerView.setMaxCount(maxCount);
        imagePickerView.register(this);
        imagePickerView.setOnImageDataChangeListener(new ImagePickerView.OnImageDataChangeListener() {
            @Override
            public void onDataChange(List<File> fileList) {
                // Forwards the picker's current picked files instead of the list passed to the
                // callback.
                if (mOnImageDataChangeListener != null) {
                    mOnImageDataChangeListener.onChange(imagePickerView.getPickedImageFiles());
                }
            }
        });
    }


    public void onStart() {
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    public interface OnImageDataChangeListener {
        void onChange(@Nullable List<File> files);
    }

    @Override
    public Activity getNotifiedActivity() {
        Context context = mContext;
        Activity activity = null;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return activity;
    }

    public void clearData() {
        imagePickerView.clearData();
    }

    @Subscribe
    public void onImageSelected(SelectImageEvent event) {
        // Every event is passed to the picker with request code 1001, along with the event's
        // result code and intent.
        imagePickerView.handleOnResult(1001, event.resultCode, event.intent);
    }
}
