/*
 * Full-screen pager that previews the images of one bucket and lets the user tick images into a
 * selection, capped at config.maxNum and checked by the config's choose filter. A caller starts it
 * through open, which sends the current selection as path strings. onCreate rebuilds those as
 * Files, loadData fetches the bucket's images off the main thread, and initPreviewImages binds
 * them to the pager and wires up the checkbox. Confirming returns the selection with result 1004,
 * while back returns only the origin flag with 1005. The caller hands the result to
 * handleOnResult, which turns the files into LocalImageInfo records.
 */
package com.evneren.gugu.component.photo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.media.LocalImageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.conference.imagepicker.Utils;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageBaseActivity;
import com.evneren.gugu.modules.conference.imagepicker.view.SuperCheckBox;
import com.evneren.gugu.modules.conference.imagepicker.view.ViewPagerFixed;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.core.filetype.FileTypeUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorPreviewActivity extends ImageBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Intent extra keys shared by open, onCreate and the result intents. EXTRA_IMAGES_SELECT holds
	 * path strings going in and a serialized File list coming back.
	 */
	private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
	private static final String EXTRA_ISORIGIN = "EXTRA_ISORIGIN";
	private static final String EXTRA_IMAGE_BUCKET_NAME = "EXTRA_IMAGE_BUCKET_NAME";
	private static final String EXTRA_CONFIG = "EXTRA_CONFIG";
	public static final String EXTRA_IMAGES_SELECT = "EXTRA_IMAGES_SELECT";
	/**
	 * Null when open received an empty name; it is passed as-is to getLocalImages.
	 */
	private @Nullable String bucketName;

	private TextView mBtnOk;
	private ViewPagerFixed mViewPager;
	private SuperCheckBox mCbCheck;
	private SuperCheckBox mCbOrigin;
	/**
	 * Mirrors the origin checkbox, and it is the value that back returns to the caller.
	 */
	private boolean isOrigin;
	private TextView mTitleCount;

	private View content;
	private View topBar;
	private View bottomBar;

	private ImageSelectorConfig config;
	/**
	 * The current selection. Membership is tested with File.equals, so a File counts as selected
	 * when its path matches, whichever list it came from.
	 */
	private ArrayList<File> selectedImages;

	/**
	 * Index of the shown page in the loaded image list. It starts at the caller's index and
	 * follows page swipes.
	 */
	private int mCurrentPosition = 0;
    private UriImagePageAdapter mAdapter;

    /**
     * Starts the preview with request code 1003, which handleOnResult matches. Files are sent as
     * absolute path strings, and a null or empty selection becomes an empty list, so onCreate
     * always finds the extra. An empty bucket name is sent as null.
     */
    public static void open(@NonNull ContextProxy proxy, @Nullable String bucketName, @Nullable ArrayList<File> imagesSelect, int indexOfCurrentPage, boolean isOrigin, @NonNull ImageSelectorConfig config) {
		ArrayList<String> imagesSelectString = new ArrayList<>();
		if (!CollectionUtils.isEmpty(imagesSelect)) {
			for (File file : imagesSelect) {
				imagesSelectString.add(file.getAbsolutePath());
			}
		}
		Intent intent = new Intent(proxy.getContext(), ImageSelectorPreviewActivity.class);
		intent.putExtra(EXTRA_CONFIG, config);
		intent.putExtra(EXTRA_CURRENT_POSITION, indexOfCurrentPage);
		intent.putExtra(EXTRA_ISORIGIN, isOrigin);
		intent.putExtra(EXTRA_IMAGE_BUCKET_NAME, TextUtils.isEmpty(bucketName) ? null : bucketName);
		intent.putStringArrayListExtra(EXTRA_IMAGES_SELECT, imagesSelectString);
		proxy.startActivityForResult(intent, 1003);
	}

	/**
	 * Returns true whenever the request code is 1003, even when the callback is not called (any
	 * result other than 1004, or no data). With 1004, an empty or missing list yields
	 * onResult(null). Otherwise each File is measured for byte size and pixel size and given a
	 * mime type of "image/" plus the lower-cased type name, or "" when the type is unknown; for
	 * example, FileType.GIF gives "image/gif".
	 */
	public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<List<LocalImageInfo>> callback) {
		if (requestCode == 1003) {
			if (resultCode == 1004 && data != null) {
				// The extra is read back as the serialized ArrayList<File> that onClick puts, not
				// as the string list that open sends.
				ArrayList<File> selectedImages = (ArrayList<File>) data.getSerializableExtra(EXTRA_IMAGES_SELECT);
				if (CollectionUtils.isEmpty(selectedImages)) {
					callback.onResult(null);
					return true;
				}
				List<LocalImageInfo> data2 = new ArrayList<>();
				for (File selectedImage : selectedImages) {
					LocalImageInfo localPhotoForHelper = new LocalImageInfo();
					localPhotoForHelper.imageFile = selectedImage;
					localPhotoForHelper.displayName = localPhotoForHelper.imageFile.getName();
					localPhotoForHelper.size = FileUtils.size(localPhotoForHelper.imageFile);
					ImageSize size = BitmapUtils.getImageSize(localPhotoForHelper.imageFile);
					localPhotoForHelper.width = size.getWidth();
					localPhotoForHelper.height = size.getHeight();
					FileType fileType = FileTypeUtils.getType(localPhotoForHelper.imageFile);
					if (fileType != null && fileType != FileType.Unknown) {
						localPhotoForHelper.mimeType = "image/" + fileType.name().toLowerCase();
					} else {
						localPhotoForHelper.mimeType = "";
					}
					data2.add(localPhotoForHelper);
				}
				callback.onResult(data2);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector_preview);
		mCurrentPosition = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
		config = getIntent().getParcelableExtra(EXTRA_CONFIG);
		bucketName = getIntent().getStringExtra(EXTRA_IMAGE_BUCKET_NAME);
		isOrigin = getIntent().getBooleanExtra(EXTRA_ISORIGIN, false);
		// Rebuilt from path strings. open always supplies this list, so an intent without it would
		// fail in the loop below.
		ArrayList<String> imagesSelected = getIntent().getStringArrayListExtra(EXTRA_IMAGES_SELECT);
		selectedImages = new ArrayList<>();
		for (String path : imagesSelected) {
			selectedImages.add(new File(path));
		}

		content = findViewById(R.id.content);
		topBar = findViewById(R.id.top_bar);
		bottomBar = findViewById(R.id.bottom_bar);

		mTitleCount = (TextView) findViewById(R.id.tv_des);
		mViewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
		// On KitKat and later, the top bar is pushed down by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
			params.topMargin = Utils.getStatusHeight(this);
			topBar.setLayoutParams(params);
		}

		View btnOk = topBar.findViewById(R.id.btn_ok);
		btnOk.setVisibility(View.GONE);

		topBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnOk = (TextView) topBar.findViewById(R.id.btn_ok);
		mBtnOk.setVisibility(View.VISIBLE);
		mBtnOk.setOnClickListener(this);

		bottomBar.setVisibility(View.VISIBLE);
		mCbCheck = (SuperCheckBox) findViewById(R.id.cb_check);
		mCbOrigin = (SuperCheckBox) findViewById(R.id.cb_origin);
		// The origin box is hidden but still tracks isOrigin. Its listener is set before
		// setChecked, so a true flag runs onCheckedChanged and shows the selection size at start.
		mCbOrigin.setVisibility(View.GONE);
		mCbOrigin.setText(getString(R.string.origin));
		mCbOrigin.setOnCheckedChangeListener(this);
		mCbOrigin.setChecked(isOrigin);
		loadData();
	}

	/**
	 * Loads the bucket's images, filtered by the config's mime types, with a loading dialog shown
	 * from subscription until completion or error. The stream is bound to DESTROY, so a late
	 * result is dropped after the activity ends, and results are observed on the main thread
	 * before views are touched. A failure logs the elapsed time, shows a toast and leaves the
	 * pager empty.
	 */
	private void loadData() {
		final long time = System.currentTimeMillis();
		RepositoryProvider.providerMedia()
				.getLocalImages(bucketName, config.getMineTypes())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.doOnSubscribe(disposable -> showLoadingDialog(null, true, false))
				.doFinally(() -> dismissLoadingDialog())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(files -> {
					LogUtils.d("getLocalImages() is success. count: " + files.size() + "  duration: " + (System.currentTimeMillis() - time));
					initPreviewImages(files);
				}, throwable -> {
					LogUtils.e("getLocalImages() is error.  duration: " + (System.currentTimeMillis() - time));
					LogUtils.e(throwable);
					ToastUtils.show(ExceptionUtils.getDescription(throwable));
				});

	}

	/**
	 * mCurrentPosition must be a valid index into allImages, which is the list the caller's index
	 * refers to; an out-of-range index throws at allImages.get. The page listener and the checkbox
	 * listener both capture allImages, so paging and selection use the same list.
	 */
	private void initPreviewImages(@NonNull final List<File> allImages) {
        mAdapter = new UriImagePageAdapter(allImages);
        mAdapter.setPhotoViewClickListener(() -> onImageSingleTap());
        mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mCurrentPosition, false);
		mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, allImages.size()));
		onImageSelected();
		File file = allImages.get(mCurrentPosition);
		boolean contains = selectedImages.contains(file);

		mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, allImages.size()));
		mCbCheck.setChecked(contains);
		// Keeps the checkbox and the position title in step with the page. For example, swiping to
		// index 4 of 20 shows position 5 of 20 and ticks the box only if that file is selected.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				boolean pagerCheck = selectedImages.contains(allImages.get(mCurrentPosition));
				mCbCheck.setChecked(pagerCheck);
				mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, allImages.size()));
			}
		});

		// A click listener is used rather than a checked-change listener, so the setChecked calls
		// made while paging do not add or remove files. isChecked() is read as the state after the
		// tap.
		mCbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File imageInfo = allImages.get(mCurrentPosition);
				// At the limit, a new tick is undone with a toast. For example, with maxNum 9 and
				// nine images selected, ticking a tenth reverts the box, while unticking still
				// removes a file.
				if (mCbCheck.isChecked() && selectedImages.size() >= config.maxNum) {
					ToastUtils.show(getString(R.string.select_limit, config.maxNum));
					mCbCheck.setChecked(false);
				} else {
					if (mCbCheck.isChecked()) {

						ImageChooseFilter filter = config.getChooseFilter();
						LocalImageInfo localPhotoForHelper = new LocalImageInfo();
						localPhotoForHelper.imageFile = imageInfo;
						localPhotoForHelper.displayName = localPhotoForHelper.imageFile.getName();
						localPhotoForHelper.size = FileUtils.size(localPhotoForHelper.imageFile);
						ImageSize size = BitmapUtils.getImageSize(localPhotoForHelper.imageFile);
						localPhotoForHelper.width = size.getWidth();
						localPhotoForHelper.height = size.getHeight();
						FileType fileType = FileTypeUtils.getType(localPhotoForHelper.imageFile);
						if (fileType != null && fileType != FileType.Unknown) {
							localPhotoForHelper.mimeType = "image/" + fileType.name().toLowerCase();
						} else {
							localPhotoForHelper.mimeType = "";
						}
						// A missing filter or a null result accepts the image. Only an explicit
						// false result rejects it, which shows its reason and undoes the tick.
						ShouldChooseResult shouldChooseResult = filter != null ? filter.isShouldChoose(config, localPhotoForHelper.imageFile) : null;
						if (shouldChooseResult != null && !shouldChooseResult.isShouldChoose) {
							ToastUtils.show(shouldChooseResult.reason);
							mCbCheck.setChecked(false);
						} else {
							selectedImages.add(imageInfo);
						}
					} else {
						selectedImages.remove(imageInfo);
					}
					onImageSelected();
				}
			}
		});

	}


	/**
	 * Refreshes the confirm label as selected count out of maxNum. When the origin box is on, it
	 * also shows the summed byte size of the selected files.
	 */
	public void onImageSelected() {
		mBtnOk.setText(getString(R.string.select_complete, selectedImages.size(), config.maxNum));
		mBtnOk.setEnabled(true);
		if (mCbOrigin.isChecked()) {
			long size = 0;
			for (File imageInfo : selectedImages) {
				size += FileUtils.size(imageInfo);
			}
			String fileSize = Formatter.formatFileSize(this, size);
			mCbOrigin.setText(getString(R.string.origin_size, fileSize));
		}
	}

	/**
	 * Confirm returns the whole selection as a serializable File list with result 1004. The back
	 * branch returns only isOrigin with 1005.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_IMAGES_SELECT, selectedImages);
			setResult(1004, intent);
			finish();
		} else if (id == R.id.btn_back) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_ISORIGIN, isOrigin);
			setResult(1005, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ISORIGIN, isOrigin);
		setResult(1005, intent);
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_origin) {
			if (isChecked) {
				long size = 0;
				for (File imageInfo : selectedImages) {
					size += FileUtils.size(imageInfo);
				}
				String fileSize = Formatter.formatFileSize(this, size);
				isOrigin = true;
				mCbOrigin.setText(getString(R.string.origin_size, fileSize));
			} else {
				isOrigin = false;
				mCbOrigin.setText(getString(R.string.origin));
			}
		}
	}

	/**
	 * Each tap on the image toggles both bars with animations. Hiding also sets the status bar
	 * tint to transparent and, on Jelly Bean and later, requests fullscreen. Showing restores the
	 * tint and switches to the layout-fullscreen flag.
	 */
	public void onImageSingleTap() {
		if (topBar.getVisibility() == View.VISIBLE) {
			topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
			bottomBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			tintManager.setStatusBarTintResource(R.color.transparent);//通知栏所需颜色
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		} else {
			topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
			bottomBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			tintManager.setStatusBarTintResource(R.color.status_bar);//通知栏所需颜色
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		}
	}


}
