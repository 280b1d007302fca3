/*
 * Shows an image message in a chat bubble as a Fresco drawee whose longer side is 200 dp. For the
 * user's own messages, binding tries sources in order: a local file, then a net URL that names an
 * existing absolute path, then the preview or full URL. Received messages use only the URLs. Each
 * path sizes the view through resolve and resetLayoutParams before setting the image. Each path
 * also attaches a click that opens the image preview.
 */
package com.evneren.gugu.modules.im.chat.view.row;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageImageBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;

import java.io.File;
import java.util.Collections;

public class ChatRowImageView extends ChatRowFileView {
    private static final String TAG = "ChatRowImageView";
    /**
     * Assigned in onCreateContentView, which runs inside the superclass constructor. It must keep
     * no initializer, since field initializers run after that constructor and would overwrite it.
     */
    private SimpleDraweeView imageView;
    /**
     * Pixel length of the displayed long side, also used for both sides when dimensions are
     * unknown. Its initializer runs after onCreateContentView, so it is only read during binding.
     */
    private int maxImageSize = ScreenUtil.dpToPx(200);


    public ChatRowImageView(Context context, @NonNull IMMessage message) {
        super(context, message);
    }

    @NonNull
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, boolean isMyMsg) {
        View view = inflater.inflate(R.layout.component_chat_image_item, container, false);
        imageView = (SimpleDraweeView) view.findViewById(R.id.image);
        return view;
    }

    /**
     * A body that is not an image body leaves the view untouched.
     */
    @Override
    protected void bindContentData(@NonNull IMMessage message) {
        final IMMessageBody messageBody = message.getBody();
        if (messageBody instanceof IMMessageImageBody) {
            final IMMessageImageBody imageBody = (IMMessageImageBody) messageBody;
            if (message.isMyMsg()) {
                Log.d("ChatRowImageView", "======= My message ======");
                File file;
                // An existing local file is sized from its decoded bounds rather than from the
                // body's stored width and height.
                if ((file = imageBody.getLocalFile()) != null && file.exists()) {
                    showFileImage(file);
                    return;
                } else {
                    String netUrl = imageBody.getNetUrl();
                    // A net URL that starts with a slash and names an existing file is shown as a
                    // local file instead of being loaded over the network.
                    if (!TextUtils.isEmpty(netUrl) && netUrl.startsWith("/") && new File(netUrl).exists()) {
                        showFileImage(new File(netUrl));
                        return;
                    }
                }
                // The preview URL is preferred for display, and the full net URL is used when
                // there is no preview. Either one is passed through QiniuUtil.fixQiniuServerUrl
                // before loading.
                String netUrl = !TextUtils.isEmpty(imageBody.getPreviewUrl()) ? imageBody.getPreviewUrl() : imageBody.getNetUrl();
                Log.d("ChatRowImageView", "bindContentData: netUrl=" + netUrl);
                if (!TextUtils.isEmpty(netUrl)) {
                    Log.d("ChatRowImageView", "load url data");
                    showUrlImage(QiniuUtil.fixQiniuServerUrl(netUrl), imageBody.getWidth(), imageBody.getHeight());
                    return;
                } else {
                    // With no source, the view is still sized, to a maxImageSize square if a
                    // dimension is zero. Its image and click are cleared so nothing from an
                    // earlier binding remains.
                    resetLayoutParams(resolve(imageBody.getWidth(), imageBody.getHeight()));
                    imageView.setImageURI((Uri) null);
                    imageView.setOnClickListener(null);
                }
                Log.d("ChatRowImageView", "======= End of My message ======");
            } else {
                Log.d("ChatRowImageView", "======= Other message ======");
                String netUrl = !TextUtils.isEmpty(imageBody.getPreviewUrl()) ? imageBody.getPreviewUrl() : imageBody.getNetUrl();
                Log.d("ChatRowImageView", "bindContentData: netUrl=" + netUrl);
                if (!TextUtils.isEmpty(netUrl)) {
                    Log.d("ChatRowImageView", "load url data");
                    showUrlImage(QiniuUtil.fixQiniuServerUrl(netUrl), imageBody.getWidth(), imageBody.getHeight());
                } else {
                    Log.e("ChatRowImageView", "no url data");
                    resetLayoutParams(resolve(imageBody.getWidth(), imageBody.getHeight()));
                    imageView.setImageURI((Uri) null);
                    imageView.setOnClickListener(null);
                }
                Log.d("ChatRowImageView", "======= End Of Other message ======");
            }
        }
    }

    /**
     * Sizes the view from the body's stored dimensions. The click rereads mIMMessage, which
     * bindViewData sets before binding, and previews the full net URL, falling back to the
     * displayed URL when the body has none.
     */
    private void showUrlImage(final String url, int width, int height) {
        Log.d(TAG, "showUrlImage() called with: url = [" + url + "], width = [" + width + "], height = [" + height + "]");
        resetLayoutParams(resolve(width, height));
        imageView.setImageURI(Uri.parse(url));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMMessageImageBody imageBody = (IMMessageImageBody) mIMMessage.getBody();
                String netUrl = !TextUtils.isEmpty(imageBody.getNetUrl()) ? imageBody.getNetUrl() : url;
                Intent intent = ImageOperateHelper.getPreviewIntent(v.getContext(), Collections.singletonList(Uri.parse(netUrl)), false, 0);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * If the file has vanished, it only logs and leaves the view as it was. Otherwise a click
     * previews the same file URI that is displayed.
     */
    private void showFileImage(final File file) {
        Log.d(TAG, "showFileImage() called with: file = [" + file + "]");
        if (file.exists()) {
            Log.d("ChatRowImageView", "bindContentData: file exists");
            Size size = calculateFinalSize(file);
            resetLayoutParams(size);
            imageView.setImageURI(Uri.fromFile(file));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ImageOperateHelper.getPreviewIntent(v.getContext(), Collections.singletonList(Uri.fromFile(file)), false, 0);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            Log.e("ChatRowImageView", "bindContentData: file not exists!!!!"    );
        }
    }

    /**
     * Mutates the given Size, turning a zero width or height into a maxImageSize square. The cast
     * requires the image's parent in component_chat_image_item to be a FrameLayout.
     */
    private void resetLayoutParams(Size size) {
        if (size.isZero()) {
            size.width = size.height = maxImageSize;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = size.width;
        params.height = size.height;
        imageView.setLayoutParams(params);
    }

    /**
     * inJustDecodeBounds makes BitmapFactory fill outWidth and outHeight from the header without
     * allocating pixels.
     */
    private Size calculateFinalSize(@NonNull File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return resolve(options.outWidth, options.outHeight);
    }

    /**
     * Sets the longer side to maxImageSize and scales the other side by the aspect ratio. A
     * portrait image at least twice as tall as wide instead gets a 1080:1920 width, and zero in
     * either input gives a zero Size. With maxImageSize 400 px: 800x600 gives 400x300. 600x900 has
     * integer ratio 1, so its width is 400*600/900 = 266. 600x1200 has ratio 2, so its width is
     * 400*1080/1920 = 225.
     */
    private Size resolve(int width, int height) {
        if (width == 0 || height == 0) {
            return new Size();
        }
        final Size size = new Size();
        if (width >= height) {
            size.width = maxImageSize;
            if (height / width > 1) {
                size.height = (int) (maxImageSize * 1920 / 1080f);
            } else {
                size.height = (int) (maxImageSize * height / (float) width);
            }
        } else {
            size.height = maxImageSize;
            if (height / width > 1) {
                size.width = (int) (maxImageSize * 1080 / 1920f);
            } else {
                size.width = (int) (maxImageSize * width / (float) height);
            }
        }
        return size;
    }

    /**
     * Mutable pixel dimensions that start at 0x0; isZero is true while either side is 0.
     */
    private class Size {
        int width, height;

        boolean isZero() {
            return height == 0 || width == 0;
        }
    }
}
