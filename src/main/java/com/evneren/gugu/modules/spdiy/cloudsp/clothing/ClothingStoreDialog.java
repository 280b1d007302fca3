/*
 * Shows a full-screen dialog that hosts two ClothingFragment tabs, TYPE_SP and TYPE_Q, and
 * switches between them with two buttons. The static openers pass gender and type as arguments;
 * onActivityCreated reads them, stores the gender in Settings and selects the starting tab. For
 * gender "2" it asks the clothing repository whether to show the tab buttons or a store image
 * instead; for any other gender it hides both. While started it listens on EventBus for dismiss
 * requests and balance updates. Every close made through dismiss() clears the clothing cache and
 * the saved location.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ACache;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingWealthEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ShopDismissEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.fragment.ClothingFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClothingStoreDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Both tab fragments are created lazily on their first selection and then kept for the life of
     * the dialog.
     */
    private ClothingFragment spFragment;
    private ClothingFragment qFragment;
    private TextView tvTypeSp;
    private TextView tvTypeQ;
    /**
     * Null until the first switch, which makes switchFragment use replace instead of hide, add or
     * show.
     */
    private BaseFragment currentFragment;
    private View view;
    /**
     * The tab last selected; onClick compares it to ignore taps on the tab already chosen.
     */
    private int type;
    private OnDismissListener onDismissListener;
    /**
     * Handed to each tab fragment only when that fragment is created, so a later setCallback does
     * not reach tabs that already exist.
     */
    private OnResultCallback<Object> callback;
    private View btnBack;
    private TextView tvCoins;
    private TextView tvGems;
    private TextView tvTicket;
    /**
     * Built on the first balance tap and reused afterwards.
     */
    private PopupWindow popupWindow;
    private View wealthView;

    private View typeView;
    private ImageView ivClothingStore;

    public static final int TYPE_SP = 0;
    public static final int TYPE_Q = 1;

    public static final String KEY_TYPE = "type";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_FROM_CREATION = "from_creation";
    public static final String KEY_LOCATION = "location";

    /**
     * 打开古古商城
     * @param gender 性别
     * @param type 古古类型 {@link ClothingStoreDialog#TYPE_SP} {@link ClothingStoreDialog#TYPE_Q}
     * @param fragmentManager fragment事务
     */
    public static ClothingStoreDialog openClothingShop(String gender, int type, FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        args.putString(KEY_GENDER, gender);
        args.putInt(KEY_TYPE, type);
        ClothingStoreDialog clothingStoreDialog = new ClothingStoreDialog();
        clothingStoreDialog.setArguments(args);
        // show commits asynchronously, so a callback set on the returned instance right away is in
        // place before onActivityCreated creates the first tab.
        clothingStoreDialog.show(fragmentManager, "");
        return clothingStoreDialog;
    }

    /**
     * 打开古古商城
     * @param gender 性别
     * @param type 古古类型 {@link ClothingStoreDialog#TYPE_SP} {@link ClothingStoreDialog#TYPE_Q}
     * @param fragmentManager fragment事务
     */
    public static ClothingStoreDialog openClothingShopByCreation(String gender, int type, FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        args.putString(KEY_GENDER, gender);
        args.putInt(KEY_TYPE, type);
        // This flag is the only difference from openClothingShop. It reaches the tab fragments
        // because they receive a copy of this Bundle.
        args.putBoolean(KEY_FROM_CREATION, true);
        ClothingStoreDialog clothingStoreDialog = new ClothingStoreDialog();
        clothingStoreDialog.setArguments(args);
        clothingStoreDialog.show(fragmentManager, "");
        return clothingStoreDialog;
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so both events below arrive only while the dialog
        // is started.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onDismissEvent(ShopDismissEvent event){
        dismiss();
    }

    @Subscribe
    public void onUpdateWealth(ClothingWealthEvent event){
        if (!isDetached()) {
            tvCoins.setText(String.valueOf(event.getAsset().getCoins()));
            tvGems.setText(String.valueOf(event.getAsset().getGems()));
            tvTicket.setText(String.valueOf(event.getAsset().getCloth_ticket()));
            Settings.updateSettingWealth(event.getAsset().getCoins(), event.getAsset().getGems(), event.getAsset().getCloth_ticket());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built, for the LightAppTheme style to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LightAppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_clothing_store, container, false);

        btnBack = view.findViewById(R.id.btn_back);
        wealthView = view.findViewById(R.id.wealth);



        tvTypeSp = view.findViewById(R.id.type_sp);
        tvTypeQ = view.findViewById(R.id.type_q);

        tvCoins = view.findViewById(R.id.tv_coins);
        tvTicket = view.findViewById(R.id.ticket);
        tvGems = view.findViewById(R.id.gems);
        typeView = view.findViewById(R.id.type_btn);
        ivClothingStore = view.findViewById(R.id.iv_clothing_store);

        // The two tab buttons, the back button and all four balance views route to onClick.
        tvTypeSp.setOnClickListener(this);
        tvTypeQ.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        wealthView.setOnClickListener(this);

        tvCoins.setOnClickListener(this);
        tvTicket.setOnClickListener(this);
        tvGems.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // listeners are attached only when a dialog exists.
        if (getDialog() != null)  {
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The listener is optional and is read at dismiss time, so it can be set at
                    // any point before then.
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            });
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent keyEvent) {
                    // Back is handled with this class's dismiss, so the cache cleanup runs;
                    // returning true consumes the key, and other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Tab setup below copies getArguments(), so without arguments the dialog closes
        // instead of opening.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        // A missing type defaults to TYPE_SP; a value other than 0 or 1 selects no tab and leaves
        // the container empty.
        type = getArguments().getInt(KEY_TYPE, 0);
        // Defaults to "2" when the argument is absent; the value is saved in Settings, and the
        // branch below reads it back.
        Settings.setShopGender(getArguments().getString(KEY_GENDER, "2"));
        switch (type) {
            case TYPE_SP:
                selectTypeSp();
                break;
            case TYPE_Q:
                selectTypeQ();
                break;
        }

        if (Settings.getShopGender().equals("2")) {
            RepositoryProvider.getClothingStore().characterCardList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            typeView.setVisibility(View.GONE);
                            ivClothingStore.setVisibility(View.VISIBLE);
                        }
                    })
                    .compose(RxUtil.<CharacterCardList>bindToLifecycle(getView()))
                    .subscribe(new Consumer<CharacterCardList>() {
                @Override
                public void accept(CharacterCardList characterCardList) throws Exception {
                    // Only a qdiy_entry of exactly 1 shows the tab buttons; any other value shows
                    // the store image.
                    if (characterCardList.getQdiy_entry() == 1) {
                        typeView.setVisibility(View.VISIBLE);
                        ivClothingStore.setVisibility(View.GONE);
                    } else {
                        typeView.setVisibility(View.GONE);
                        ivClothingStore.setVisibility(View.VISIBLE);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }else {
            // For any other gender, neither the tab buttons nor the store image is shown.
            typeView.setVisibility(View.GONE);
            ivClothingStore.setVisibility(View.GONE);
        }
    }

    private void selectTypeSp() {
        // Restyles both buttons so that only the chosen one uses the select style.
        tvTypeSp.setTextAppearance(getActivity(), R.style.new_shop_type_btn_select);
        tvTypeSp.setBackgroundResource(R.drawable.bg_fc6a70_left_corner_5_border_0);
        tvTypeQ.setTextAppearance(getActivity(), R.style.new_shop_type_btn_normal);
        tvTypeQ.setBackgroundResource(R.drawable.bg_ffffff_right_corner_5_border_0);
        // Each tab fragment is created once and then reused. It gets the callback as it is at this
        // moment, plus a copy of the dialog's arguments Bundle with KEY_TYPE overwritten.
        if (spFragment == null) {
            spFragment = new ClothingFragment();
            spFragment.setCallback(callback);
            Bundle bundle = new Bundle(getArguments());
            bundle.putInt(KEY_TYPE, TYPE_SP);
            spFragment.setArguments(bundle);
            spFragment.setParentDialog(this);
        }
        switchFragment(currentFragment, spFragment);
    }

    private void selectTypeQ() {
        // Mirrors selectTypeSp, with the styles swapped and the Q fragment as the target.
        tvTypeQ.setTextAppearance(getActivity(), R.style.new_shop_type_btn_select);
        tvTypeQ.setBackgroundResource(R.drawable.bg_fc6a70_right_corner_5_border_0);
        tvTypeSp.setTextAppearance(getActivity(), R.style.new_shop_type_btn_normal);
        tvTypeSp.setBackgroundResource(R.drawable.bg_ffffff_left_corner_5_border_0);
        if (qFragment == null) {
            qFragment = new ClothingFragment();
            qFragment.setCallback(callback);
            Bundle bundle = new Bundle(getArguments());
            bundle.putInt(KEY_TYPE, TYPE_Q);
            qFragment.setArguments(bundle);
            qFragment.setParentDialog(this);
        }
        switchFragment(currentFragment, qFragment);
    }

    /**
     * The first call puts the target fragment in place of any tab restored with the dialog, which
     * lacks its callback and parent. Later calls hide the current one and then add or
     * show the target, so both tabs keep their state. Choosing the tab that is already current
     * does nothing.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        // A new transaction is opened on every call but committed only when the target differs
        // from the current tab.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (from == null) {
            if (currentFragment != to) {
                transaction.replace(R.id.fragment, to).commit();
                currentFragment = to;
            }
        } else {
            if (currentFragment != to) {
                currentFragment = to;
                if (!to.isAdded()) {
                    transaction.hide(from).add(R.id.fragment, to).commit();
                } else {
                    transaction.hide(from).show(to).commit();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coins:
            case R.id.wealth:
            case R.id.gems:
            case R.id.ticket:
                // The first tap builds and shows the popup; later taps show it again only if it is
                // not already showing. The x offset is 20dp minus the tip image's width, which
                // shifts the popup left of the ticket label: for a 200px image at density 3, x =
                // 60 - 200 = -140px.
                if (popupWindow == null) {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.clothing_ticket_tips);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageResource(R.drawable.clothing_ticket_tips);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    popupWindow = new PopupWindow(imageView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    // An empty background together with outside-touchable lets a touch outside the
                    // popup close it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(tvTicket, -drawable.getMinimumWidth() + ScreenUtil.dpToPx(20.0F), 0);
                }else if(!popupWindow.isShowing()){
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.clothing_ticket_tips);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(tvTicket, -drawable.getMinimumWidth() + ScreenUtil.dpToPx(20.0F), 0);
                }
                break;
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.type_sp:
                // The type guard keeps a repeated tap from restyling the buttons and rebuilding
                // the transaction.
                if (type != TYPE_SP) {
                    type = TYPE_SP;
                    selectTypeSp();
                }
                break;
            case R.id.type_q:
                if (type != TYPE_Q) {
                    type = TYPE_Q;
                    selectTypeQ();
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // The back button, the back key and ShopDismissEvent all close through this method, so the
        // clothing cache is cleared and the location reset before the fragment goes.
        ACache.get(Constants.CLOTHING_CACHE_FILE_NAME).clear();
        Settings.cleanSpLocation();
        super.dismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Returns this so it can be chained after openClothingShop; it affects only tabs that have not
     * been created yet.
     */
    public ClothingStoreDialog setCallback(OnResultCallback<Object> callback) {
        this.callback = callback;
        return this;
    }
}
