/*
 * Shows a box sign-in dialog and hands its data work to a controller chosen through the fragment
 * arguments. open stores the controller class and the purchase id in a Bundle. onCreateView
 * inflates the layout into mView, and onActivityCreated then builds the controller from those
 * arguments. It registers the controller for fragment life callbacks and gives it a
 * BoxSignViewHandler. The controller fills the views only through that handler, which reads the
 * purchase id back from the same arguments.
 */
package com.evneren.gugu.modules.user.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.manager.AbsFragmentLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.user.controllers.BoxSignController;

/**
 * Dialog 宝箱签到
 */

public class BoxSignDialog extends BaseDialogFragment {
    private View mView;
    private IBoxSignController mController;

    public static void open (FragmentManager fm, int purchaseId){
        BoxSignDialog dialog = new BoxSignDialog();
        // The controller class travels in the arguments, so onActivityCreated can rebuild the
        // controller from getArguments().
        Bundle bundle = ControllerBuilder.attachControllerToArgument(new Bundle(), BoxSignController.class);
        bundle.putInt("purchase_id", purchaseId);
        dialog.setArguments(bundle);
        dialog.show(fm, "boxSign");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.color_transparent_100)));
        mView = inflater.inflate(R.layout.dialog_box_sign, container, false);
        mView.findViewById(R.id.box_sign_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mView already exists when the handler created below
        // looks up its views.
        mController = (IBoxSignController) ControllerBuilder.create(getArguments()).build();
        addFragmentLife(mController);
        // mController has to be set before this line, because the handler's constructor calls
        // mController.getAdapter.
        mController.setIBoxSignViewHandler(new BoxSignViewHandler());
    }

    /**
     * Wraps the inflated views so the controller never touches them directly; it is only valid
     * after mView has been inflated.
     */
    public class BoxSignViewHandler implements IBoxSignViewHandler {
        private TextView tvBoxTitle;
        private TextView tvBoxDate;
        /**
         * One builder is shared by both setters, so each setter clears it before and after use to
         * avoid carrying text over.
         */
        private HtmlStringBuilder textBuilder;
        private RecyclerView recyclerView;

        public BoxSignViewHandler() {
            initView();
        }

        private void initView() {
            tvBoxTitle = (TextView) mView.findViewById(R.id.box_sign_msg);
            tvBoxDate = (TextView) mView.findViewById(R.id.box_sign_date);
            recyclerView = (RecyclerView) mView.findViewById(R.id.box_sign_recycler_view);
            textBuilder = new HtmlStringBuilder(getFgActivity().getResources());
            //noinspection ConstantConditions
            recyclerView.setLayoutManager(new GridLayoutManager(getFgActivity(), 7));
            recyclerView.setAdapter(mController.getAdapter(getFgActivity()));
        }

        @Override
        public FragmentActivity getFgActivity() {
            return getActivity();
        }

        @Override
        public int getPurchaseId() {
            //noinspection ConstantConditions
            return getArguments().getInt("purchase_id");
        }

        @Override
        public void setBoxSignTitle(int day, int gems) {
            String title = getFgActivity().getResources().getString(R.string.dialog_box_sign_title);
            textBuilder.clear();
            // The text is the formatted title with day inserted, then the drawable, then "x" plus
            // gems in yellow and "颗" in white; for example, gems 5 ends in "x5颗".
            textBuilder
                    .appendStr(String.format(title, day))
                    .appendSpace()
                    .appendDrawable(R.drawable.zs_24x24)
                    .appendSpace()
                    .appendColorStr("#fff265", "x" + gems)
                    .appendColorStr("#ffffff", "颗");
            tvBoxTitle.setText(textBuilder.build());
            textBuilder.clear();
        }

        @Override
        public void setBoxDate(String start, String end) {
            // The code expects dash-separated values and uses parts 1 and 2, so "y-3-5" and
            // "y-3-11" become "3月5日 - 3月11日". A value with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String[] starts = start.split("-");
            String[] ends = end.split("-");
            textBuilder.clear();
            textBuilder
                    .appendStr(starts[1])
                    .appendStr("月")
                    .appendStr(starts[2])
                    .appendStr("日")
                    .appendSpace()
                    .appendStr("-")
                    .appendSpace()
                    .appendStr(ends[1])
                    .appendStr("月")
                    .appendStr(ends[2])
                    .appendStr("日");
            tvBoxDate.setText(textBuilder.build());
            textBuilder.clear();
        }
    }

    /**
     * Keeps the handler in a protected field for subclasses; the field stays null until
     * setIBoxSignViewHandler is called.
     */
    public abstract static class AbsBoxSignController extends AbsFragmentLife implements IBoxSignController {
        protected IBoxSignViewHandler mViewHandler;

        @Override
        public void setIBoxSignViewHandler(IBoxSignViewHandler boxSignViewHandler) {
            this.mViewHandler = boxSignViewHandler;
        }
    }

    public interface IBoxSignController extends IFragmentLife {
        RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter(FragmentActivity fgActivity);
        void setIBoxSignViewHandler(IBoxSignViewHandler boxSignViewHandler);
    }

    public interface IBoxSignViewHandler {
        FragmentActivity getFgActivity();
        int getPurchaseId();
        void setBoxSignTitle(int day, int gems);
        void setBoxDate(String start, String end);
    }
}
