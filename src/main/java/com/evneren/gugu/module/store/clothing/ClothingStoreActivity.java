/*
 * Launches the clothing store screen and reports back whether a purchase or dress change happened.
 * The public open overloads funnel into the private open. It packs gender, store type, source and
 * optional location or preview data into intent extras and starts the activity for a result under
 * REQUEST_CODE. onCreate hands the whole extras bundle to QpStoreFragment or SpStoreFragment,
 * whose boolean callback sets RESULT_OK. The caller then passes its onActivityResult arguments to
 * handleActivityResult to receive true or false, and finish clears the clothing cache and stored
 * sp location whenever the screen closes.
 */
package com.evneren.gugu.module.store.clothing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ACache;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.module.store.clothing.qp.QpStoreFragment;
import com.evneren.gugu.module.store.clothing.sp.SpStoreFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;

public class ClothingStoreActivity extends BaseActivity {
	public final static int FROM_TYPE_NONE = 0;//无来源
	public final static int FROM_TYPE_CREATION = 1;//从创作界面过来
	public final static int FROM_TYPE_EDIT_SP_CHARACTER = 2;//从编辑妖怪角色过来
	public final static int FROM_TYPE_DIY = 3; // 从自定义微漫编辑器过来

	/**
	 * Extra keys; the fragments receive the same bundle, so they can read these too.
	 */
	public final static String KEY_FROM_TYPE = "from_type";
	public final static String KEY_GENDER = "gender";
	public final static String KEY_LOCATION = "location";
	public final static String KEY_LOCATION_CLASSIFY_ID = "location_classify_id";
	public final static String KEY_LOCATION_SUB_CLASSIFY_ID = "location_sub_classify_id";
	public final static String KEY_LOCATION_CATEGORY = "location_category";
	public final static String KEY_LOCATION_PREVIEW_DATA = "location_preview_data";
	public final static String KEY_TYPE = "type";

	/**
	 * Links the launch in open to handleActivityResult, which ignores every other request code.
	 */
	private final static int REQUEST_CODE = 1005;
	
	/**
	 * Values for KEY_TYPE; onCreate treats any value other than TYPE_Q as the sp store.
	 */
	public final static int TYPE_SP = 0;
	public final static int TYPE_Q = 1;

	private static void open(@NonNull ContextProxy context,
	                         String gender,
	                         int type,
	                         int fromType,
	                         @Nullable String classifyId,
	                         @Nullable String subClassifyId,
	                         int location_category,
	                         @Nullable ClothingGoodsItemData previewData) {
		Intent intent = new Intent(context.getContext(), ClothingStoreActivity.class);
		intent.putExtra(KEY_GENDER, gender);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_FROM_TYPE, fromType);
		// KEY_LOCATION becomes true when a classify id or a positive category is given. For
		// example, classifyId "a" with category -1 puts the flag and both ids but no category
		// extra. The sub id is stored only alongside a classify id.
		if (!TextUtils.isEmpty(classifyId)) {
			intent.putExtra(KEY_LOCATION,true);
			intent.putExtra(KEY_LOCATION_CLASSIFY_ID, classifyId);
			intent.putExtra(KEY_LOCATION_SUB_CLASSIFY_ID, subClassifyId);
		}
		if (location_category > 0) {
			intent.putExtra(KEY_LOCATION,true);
			intent.putExtra(KEY_LOCATION_CATEGORY, location_category);
		}
		if (previewData != null) {
			// The cast needs previewData to implement Parcelable; otherwise it throws
			// ClassCastException at runtime.
			intent.putExtra(KEY_LOCATION_PREVIEW_DATA, (Parcelable) previewData);
		}
		context.startActivityForResultFroce(intent, REQUEST_CODE);
	}

	public static void open(@NonNull ContextProxy context,
	                        String gender,
	                        int type,
	                        @Nullable String classifyId,
	                        @Nullable String subClassifyId,
	                        @Nullable String spLocateId) {
        // The locate id goes into user settings rather than the intent, and this call is made even
        // when spLocateId is null.
        SettingsManagement.user().put("sp_locate_id", spLocateId);
		// -1 means no category, because only values above 0 are put into the intent.
		open(context, gender, type, FROM_TYPE_NONE, classifyId, subClassifyId, -1, null);
	}

	public static void open(@NonNull ContextProxy context,
	                        String gender,
	                        int type,
	                        @Nullable ClothingGoodsItemData previewData) {
		open(context, gender, type, FROM_TYPE_NONE, null, null, -1, previewData);
	}
	
	public static void open(@NonNull ContextProxy context, String gender, int type) {
		// Same as passing null preview data.
		open(context, gender, type, null);
	}

	@Deprecated
	public static void openByFromType(@NonNull ContextProxy context,String gender,int type,int fromType) {
		open(context, gender, type, fromType, null, null, -1, null);
	}
	
	@Deprecated
	public static void openByCreation(@NonNull ContextProxy context,String gender,int type,int category) {
		// category travels as the location category, so it adds location extras only when it is
		// above 0.
		open(context, gender, type, FROM_TYPE_CREATION, null, null, category, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    StatusBarUtil.appOverlayStatusBar(this, true, true);
		setContentView(R.layout.activity_clothing_store);

		// Without extras the activity closes at once, and the overridden finish still runs its
		// cleanup.
		if (getIntent().getExtras() == null) {
			finish();
			return;
		}
		Bundle arg = getIntent().getExtras();
		// A missing type defaults to 0, which is the sp store.
		int type = arg.getInt(KEY_TYPE, 0);
		// Fragments are added only on first creation; after a recreation the fragment manager
		// restores the shown fragment from saved state.
		if (savedInstanceState == null) {
			if(type == TYPE_Q) {
				showFragment(QpStoreFragment
						.newInstance(arg)
						.setCallback(aBoolean -> {
							// true sets RESULT_OK, while false leaves the result as it was, so
							// once OK is set a later false does not undo it.
							if (aBoolean) {
								setResult(RESULT_OK);
							}
						}));
			} else {
				showFragment(SpStoreFragment
						.newInstance(arg)
						.setCallback(aBoolean -> { 
							if (aBoolean) {
								setResult(RESULT_OK);
							}
						}));
			}
		}
	}

	private void showFragment(@NonNull Fragment fragment) {
		// Replacing, with the class name as tag, leaves a single fragment in fl_container.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_container, fragment, fragment.getClass().getName())
				.show(fragment)
				.commit();
	}
	
	@Override
	public void finish() {
		//返回时清空缓存数据
		ACache.get(Constants.CLOTHING_CACHE_FILE_NAME).clear();
        Settings.cleanSpLocation();
		// Calling super.finish only after both clean-ups means they run on every close, including
		// the early exit in onCreate.
		super.finish();
	}
	
	/** Purchase result, for the callers that name it so. */
	public interface OnBuySuccessListener extends OnResultCallback<Boolean> {
		/**
		 * Implementers get a primitive value; onResult unboxes the Boolean, so null would throw
		 * NullPointerException, though handleActivityResult only ever passes true or false.
		 */
		void onBuySuccess(boolean success);

		@Override
		default void onResult(Boolean success) {
			onBuySuccess(success);
		}
	}

	/** Whether the dress changed, for the callers that name it so. */
	public interface OnChangeClothingSuccessCallback extends OnResultCallback<Boolean> {
		/**
		 * Same adapter as OnBuySuccessListener, with the flag named as a dress change.
		 */
		void onChangeClothing(boolean isDressChange);

		@Override
		default void onResult(Boolean isDressChange) {
			onChangeClothing(isDressChange);
		}
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data,@Nullable OnResultCallback<Boolean> callback) {
		// With a null callback this returns false even for REQUEST_CODE, so the caller sees the
		// result as unhandled.
		if (requestCode == REQUEST_CODE && callback != null) {
			// Any other result code, including a cancel from pressing back, is reported as false.
			if (resultCode == RESULT_OK) {
				callback.onResult(true);
			} else {
				callback.onResult(false);
			}
			return true;
		}
		return false;
	}
	
}
