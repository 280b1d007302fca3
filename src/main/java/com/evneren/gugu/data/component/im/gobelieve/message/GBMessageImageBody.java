/*
 * Image message body built on the file body. It adds Gson-mapped width and height, and derives
 * display text and a preview address from inherited fields.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageImageBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;

import java.io.File;

public class GBMessageImageBody extends GBMessageFileBody implements IMMessageImageBody {
	@SerializedName("width")
	private int width;
	@SerializedName("height")
	private int height;

	@Override
	public IMMessageBody.MessageBodyType getMessageType() {
		return IMMessageBody.MessageBodyType.MESSAGE_BODY_IMAGE;
	}

	@Override
	public String getContent() {
		// A null or empty summary is replaced by the image summary string and stored back, so
		// later calls return the stored value.
		if (TextUtils.isEmpty(summary)) {
			summary = AppUtils.getApplication().getString(R.string.chat_msg_summary_image);
		}
		return summary;
	}

	@Override
	public void setPreviewUrl(String previewUrl) {

	}

	@Override
	public String getPreviewUrl() {
		// The preview comes from the network URL after fixQiniuServerUrl, sized to 250dp in both
		// directions, with 90 as the last argument; with no network URL there is no preview.
		if (!TextUtils.isEmpty(getNetUrl())) {
			return QiniuUtil.getImagePressUrl2ByPx(QiniuUtil.fixQiniuServerUrl(getNetUrl()), DisplayUtils.dp2px(250.0F), DisplayUtils.dp2px(250.0F), 90);
		}
		return null;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public File getPreviewImage() {
		return null;
	}

	@Override
	public void setPreviewImage(File previewImage) {

	}
}
