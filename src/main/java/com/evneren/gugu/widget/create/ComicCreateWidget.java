/*
 * Hosts a strip of category tabs above a ViewPager of pages and keeps the two in step. arrayDots
 * supplies the tabs and arrayList the page views; callers set both before nofify builds the
 * adapters and wires them together. notifyDataChanged either refreshes those adapters or builds
 * them on first use. Tapping a tab moves the pager, swiping the pager moves the tab highlight, and
 * both events go on to an optional OnComicTitleItemClickListener. Picks and cancels arriving
 * through InterfaceComicWidget are forwarded to the listener set by setOnInputComicClickListener.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.cloud.MyPackageCategory;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;

public class ComicCreateWidget extends RelativeLayout implements InterfaceComicWidget {
	private ComicWidgetTitleView emojiTitle;
	private ViewPager vp;
	private EmojiTitleListAdapter adapter;
	private ViewPagerAdapter viewPagerAdapter;
	private InterfaceComicWidget listener;
	private ArrayList<View> arrayList = new ArrayList<View>();
	private ArrayList<MyPackageCategory.MyPackageCategoryData> arrayDots = new ArrayList<MyPackageCategory.MyPackageCategoryData>();

	public ComicWidgetTitleView getEmojiTitle() {
		return emojiTitle;
	}

	public EmojiTitleListAdapter getAdapter() {
		return adapter;
	}

	public ViewPagerAdapter getViewPagerAdapter() {
		return viewPagerAdapter;
	}

	/**
	 * Needs nofify to have run first, because adapter stays null until then.
	 */
	public void emojiTitleListAdapterNotity() {
		emojiTitle.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	public void setViewPagerAdapter(ViewPagerAdapter viewPagerAdapter) {
		this.viewPagerAdapter = viewPagerAdapter;
	}

	public ArrayList<View> getArrayList() {
		return arrayList;
	}

	public ViewPager getVp() {
		return vp;
	}

	/**
	 * If the pager already has an adapter, a new one is built around the new list and set on vp.
	 * Before that, the list is only stored, and nofify picks it up later.
	 */
	public void setArrayList(ArrayList<View> arrayList) {
		this.arrayList = arrayList;
		if (viewPagerAdapter != null) {
			viewPagerAdapter = new ViewPagerAdapter(arrayList, null);
			vp.setAdapter(viewPagerAdapter);
		}
	}

	public ArrayList<MyPackageCategory.MyPackageCategoryData> getArrayDots() {
		return arrayDots;
	}

	public void setArrayDots(ArrayList<MyPackageCategory.MyPackageCategoryData> arrayDots) {
		this.arrayDots = arrayDots;
	}

	public ComicCreateWidget(Context context) {
		super(context);
		init();
	}

	public ComicCreateWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComicCreateWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_comiccreate_base_view, this);
		vp = (ViewPager) findViewById(R.id.emoji_widget_vp);
		// The pager is two fifths of the screen width tall plus 15 dp. On a 1080 px wide screen
		// that is 1080 / 5 * 2 = 432 px plus the converted 15 dp.
		vp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.getWidthPixels() / 5 * 2 + ScreenUtil.dpToPx(15)));
		vp.setOffscreenPageLimit(0);

		emojiTitle = (ComicWidgetTitleView) findViewById(R.id.emoji_title);

		// swallow all touches so they don't reach views underneath
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;

			}
		});
	}

	/**
	 * Refreshes in place only when both adapters exist. If either is missing, nofify builds both
	 * afresh and replaces them.
	 */
	public void notifyDataChanged() {
		if (adapter != null && viewPagerAdapter != null) {
			adapter.notifyDataSetChanged();
			viewPagerAdapter.notifyDataSetChanged();
		} else {
			nofify();
		}
	}

	/**
	 * Each call creates new tab and page adapters. It also adds one more page-change listener to
	 * vp, on top of any from earlier calls.
	 */
	public void nofify() {
		adapter = new EmojiTitleListAdapter();
		emojiTitle.setAdapter(adapter);
		emojiTitle.setOnEmojiTitleItemClickListener(new ComicWidgetTitleView.OnEmojiTitleItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Tabs with no matching page are ignored. If there are more categories than pages,
				// the extra tabs neither move the pager nor reach the outside listener.
				if (position < vp.getAdapter().getCount()) {
					vp.setCurrentItem(position);

					if (onComicTitleItemClickListener != null) {
						onComicTitleItemClickListener.onTitleItemClick(view, position);
					}
				}
			}
		});
		viewPagerAdapter = new ViewPagerAdapter(arrayList, null);
		vp.setAdapter(viewPagerAdapter);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Moves the tab highlight to the page reached by swiping, so tabs and pages stay
				// in step in both directions.
				emojiTitle.setChangeIndex(position);

				if (onComicTitleItemClickListener != null) {
					onComicTitleItemClickListener.onTitleItemPageSelected(position);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Optional; while it is null, tab clicks and page changes are handled here without being
	 * reported.
	 */
	OnComicTitleItemClickListener onComicTitleItemClickListener;

	public interface OnComicTitleItemClickListener {
		public void onTitleItemClick(View view, int position);

		public void onTitleItemPageSelected(int position);
	}

	public void setOnInputComicClickListener(InterfaceComicWidget listener) {
		this.listener = listener;
	}

	/**
	 * Forwards to the listener set by setOnInputComicClickListener; with none set, the resource is
	 * dropped.
	 */
	@Override
	public void inputComic(ResList res) {
		if (listener != null) {
			listener.inputComic(res);
		}
	}

	@Override
	public void cancelComic() {
		if (listener != null) {
			listener.cancelComic();
		}
	}

	public void setOnComicTitleItemClickListener(OnComicTitleItemClickListener onComicTitleItemClickListener) {
		this.onComicTitleItemClickListener = onComicTitleItemClickListener;
	}

	/**
	 * comicTitle adapter
	 */
	private class EmojiTitleListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayDots.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayDots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.widget_cmoic_adapter_item_view, null);
				// Each tab cell is a fixed 65 dp square.
				convertView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(65), ScreenUtil.dpToPx(65)));
				vh.iv = (SimpleDraweeView) convertView.findViewById(R.id.emoji_image);
				vh.localimageview = (ImageView) convertView.findViewById(R.id.localimageview);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A defaulticontype of "1", "2" or "3" shows a bundled drawable in localimageview; any
			// other value loads title_image from the cloud into iv. Each branch sets the
			// visibility of both views, so a recycled cell never keeps showing the other kind of
			// image.
			if (arrayDots.get(position).getDefaulticontype().equals("1")) {
				vh.localimageview.setVisibility(View.VISIBLE);
				vh.iv.setVisibility(View.GONE);
				vh.localimageview.setImageResource(R.drawable.icon_recent_normal);
			} else if (arrayDots.get(position).getDefaulticontype().equals("2")) {
				vh.localimageview.setVisibility(View.VISIBLE);
				vh.iv.setVisibility(View.GONE);
				vh.localimageview.setImageResource(R.drawable.icon_mycreate);
			} else if (arrayDots.get(position).getDefaulticontype().equals("3")) {
				vh.localimageview.setVisibility(View.VISIBLE);
				vh.iv.setVisibility(View.GONE);
				vh.localimageview.setImageResource(R.drawable.create_jichubao);
			} else {
				vh.localimageview.setVisibility(View.GONE);
				vh.iv.setVisibility(View.VISIBLE);
				// TPUtil.cloudSpliceUrl joins the cloud path, then QiniuApi.getImagePressUrl
				// requests a square one fifth of the screen wide, for example 216 × 216 on a 1080
				// px screen.
				String url = QiniuApi.getImagePressUrl(TPUtil.cloudSpliceUrl(arrayDots.get(position).getTitle_image()), ScreenUtil.getWidthPixels() / 5, ScreenUtil.getWidthPixels() / 5);
				CreateUtils.trace(this, "getView==" + url);
				vh.iv.setImageURI(Uri.parse(url));

			}

			return convertView;
		}

		public class ViewHolder {

			SimpleDraweeView iv;
			ImageView localimageview;
		}

	}

}
