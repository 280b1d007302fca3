/*
 * Shows a dialog that pages through a box list in a ViewPager, with a controller rebuilt from the
 * fragment arguments supplying the adapter, the back action and the loading of more pages. open
 * records the controller class and shows the dialog; onCreateView finds the views, then
 * onActivityCreated builds the controller, gives it a BoxListViewHandler and wires up the pager.
 * The controller reaches the activity, the child fragment manager and the Dialog only through that
 * handler.
 */
package com.evneren.gugu.modules.user.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.manager.AbsFragmentLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.user.controllers.ShopBoxListController;

public class BoxShopListDialog extends BaseDialogFragment implements View.OnClickListener {
    private ViewPager mVp;
    private IShopBoxListController controller;
    private View rootView;

    /**
     * Stores ShopBoxListController in the arguments as a class, not an instance, so
     * onActivityCreated can rebuild it from them.
     */
    public static BoxShopListDialog open(FragmentManager manager) {
        BoxShopListDialog dialog = new BoxShopListDialog();
        Bundle bundle = ControllerBuilder.attachControllerToArgument(new Bundle(), ShopBoxListController.class);
        dialog.setArguments(bundle);
        dialog.show(manager, "shopBoxList");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppCompatBaseTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color
                .color_transparent_50)));
        View view = inflater.inflate(R.layout.dialog_shop_box_list, container, false);
        mVp = (ViewPager) view.findViewById(R.id.viewpager);
        rootView = view.findViewById(R.id.root_view);
        // onClick does not tell tv1 and tv2 apart, so tapping either one calls
        // controller.onBack().
        view.findViewById(R.id.tv1).setOnClickListener(this);
        view.findViewById(R.id.tv2).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws if the class recorded in the arguments does not implement
        // IShopBoxListController.
        controller = (IShopBoxListController) ControllerBuilder.create(getArguments())
                .build();
        controller.setIShopBoxHandler(new BoxListViewHandler());
        addFragmentLife(controller);
        mVp.setAdapter(controller.getAdapter());
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (rootView != null) rootView.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // With 5 pages, selecting position 4 calls onLoadMore while loadMoreFlag is true,
                // and positions 0 to 3 do nothing. The count is read on each selection, so added
                // pages move the trigger to the new last page.
                if (position == controller.getAdapter().getCount() - 1 && controller.loadMoreFlag()) {
                    controller.onLoadMore();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // Keeps up to 10 pages alive on each side of the current one and puts 20 pixels between
        // pages.
        mVp.setOffscreenPageLimit(10);
        mVp.setPageMargin(20);
        // Forwards touches on the root to the pager, so swipes that start outside its bounds still
        // turn pages.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mVp.dispatchTouchEvent(event);
            }
        });
    }

    public interface IShopBoxListController extends IFragmentLife {
        FragmentStatePagerAdapter getAdapter();
        void onBack();
        void setIShopBoxHandler(IBoxListViewHandler handler);
        void onLoadMore();
        boolean loadMoreFlag();
    }

    /**
     * Starts with loadMoreFlag true, so reaching the last page keeps requesting more until a
     * subclass sets it to false.
     */
    public static abstract class AbsShopBoxListController extends AbsFragmentLife implements IShopBoxListController {
        protected IBoxListViewHandler mViewHandler;
        protected boolean loadMoreFlag = true;

        @Override
        public void setIShopBoxHandler(IBoxListViewHandler handler) {
            this.mViewHandler = handler;
        }

        @Override
        public boolean loadMoreFlag() {
            return loadMoreFlag;
        }
    }

    @Override
    public void onClick(View v) {
        controller.onBack();
    }

    public interface IBoxListViewHandler {
        FragmentActivity getActivity();
        FragmentManager getFragmentManager();
        Dialog getDialog();
    }

    /**
     * The getters read from the enclosing dialog. getFragmentManager returns the child manager, so
     * fragments added through it are nested under this dialog.
     */
    public class BoxListViewHandler implements IBoxListViewHandler {
        @Override
        public FragmentActivity getActivity() {
            return BoxShopListDialog.this.getActivity();
        }

        @Override
        public FragmentManager getFragmentManager() {
            return getChildFragmentManager();
        }

        @Override
        public Dialog getDialog() {
            return BoxShopListDialog.this.getDialog();
        }
    }
}
