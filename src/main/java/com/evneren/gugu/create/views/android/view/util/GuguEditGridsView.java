/*
 * Provides a grid of square item views for the creation editor. It reports taps, with header cells
 * removed, to an OnItemGridViewListener together with the two menu indices passed to setAdapter.
 * setResDataToView fills an inflated item from a res record, choosing a fixed drawable, an asset
 * or a file on disk.
 */
package com.evneren.gugu.create.views.android.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.image.ImageViewNetwork;
import com.evneren.gugu.model.res;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class GuguEditGridsView<T> extends GuguGridsView<T> implements
		AdapterView.OnItemClickListener {
	public boolean _isAddHead = false;
	/**
	 * setAdapter stores these menu indices, and every click echoes them to the listener. They stay
	 * -1 until setAdapter is called.
	 */
	public int _menu1 = -1;
	public int _menu2 = -1;
	/**
	 * Side length of each square cell, a fifth of the screen width: 1080 pixels gives 216 by 216.
	 * It is read once when the view is built.
	 */
	protected final int mWidth = ScreenUtil.getWidthPixels() / 5;

	public GuguEditGridsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public GuguEditGridsView(Context context) {
		super(context);
		this.initView();
	}

	public void setAdapter(List<T> list, int hm1, int hm2) {
		super.setAdapter(list);
		_menu1 = hm1;
		_menu2 = hm2;
	}

	protected void setResDataToView(View view, res resdata) {
		ImageViewNetwork image = (ImageViewNetwork) view
				.findViewById(R.id.imageViewNetwork);
		view.findViewById(R.id.gugu_vcd_ll_tvTitle).setVisibility(View.GONE);
		// Ids -1 and -3 show the clear drawable and -2 the back drawable. Other records load their
		// thumbnail from the app assets when the name contains "@2x.png", or as an absolute path
		// when it starts with "/data". Any other name is resolved against
		// Settings.getResourcesDirectory(), so "a.png" becomes that directory, a separator, then
		// "a.png". An empty thumbnail leaves the image untouched.
		if (resdata.getId() == -1) {
			image.setImageResource(R.drawable.gugu_create_clear);
		} else if (resdata.getId() == -2) {
			image.setImageResource(R.drawable.gugu_create_back);
		} else if(resdata.getId() == -3){
			image.setImageResource(R.drawable.gugu_create_clear);
		} else if (resdata.getThumbnail().contains("@2x.png")) {
			Bitmap bm = null;
			try (InputStream is = this.getContext().getAssets().open(resdata.getThumbnail())) {
				bm = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				// A failed asset read only logs, and the image is then given a null bitmap.
				e.printStackTrace();
			}
			image.setImageBitmap(bm);
		} else if (!TPUtil.isStrEmpty(resdata.getThumbnail())) {
			if (resdata.getThumbnail().startsWith("/data")) {
				Bitmap bm = BitmapFactory.decodeFile(resdata.getThumbnail());
				image.setImageBitmap(bm);
			} else {
				Bitmap bm = BitmapFactory.decodeFile(Settings
						.getResourcesDirectory()+File.separator + resdata.getThumbnail());
				image.setImageBitmap(bm);
			}
		}
	}

	/**
	 * 创建视图
	 */
	@Override
	public View createView(int position, T data) {
		LayoutInflater inflater = LayoutInflater.from(super.getContext());
		// Inflating with no parent drops the root's layout params, so square params are set
		// explicitly.
		View view = inflater.inflate(R.layout.item_create_view, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				mWidth, mWidth);
		view.setLayoutParams(params);
		return view;
	}

	protected void initView() {
		this.setOnItemClickListener(this);
		// Highlights the pressed cell with white at alpha 0xBB.
		this.setSelector(new ColorDrawable(0xBBFFFFFF));
	}

	private OnItemGridViewListener mOnItemGridViewListener;

	/**
	 * 设定点击监听事件
	 * 
	 * @param listener
	 */
	public void setOnItemGridViewListener(OnItemGridViewListener listener) {
		this.mOnItemGridViewListener = listener;
	}

	/**
	 * 列数
	 */
	@Override
	public int getColumns() {
		return 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnItemGridViewListener != null) {
			// each header row spans 5 grid cells
			int newPosition = position - super.getHeaderViewCount() * 5;
			// A negative result means a header cell was tapped, and it is not forwarded. For
			// example, one header row and position 7 give list index 2.
			if (newPosition >= 0) {
				mOnItemGridViewListener.onItemClick(newPosition, super.getList()
						.get(newPosition), _menu1, _menu2);
			}
		}
	}

	public interface OnItemGridViewListener {
		/**
		 * 监听回调 position：点击的位置 data：数据对象
		 */
		public void onItemClick(int position, Object data, int menu1, int menu2);
	}
}
