/*
 * Hosts a VIP screen whose behaviour lives in a controller chosen at launch. open attaches
 * VipCenterController to the intent, and initView rebuilds it with ControllerBuilder, registers it
 * for activity lifecycle callbacks and hands it a VipCenterViewHandler. The handler owns the views
 * (a level progress bar, a three-column grid and a title text) and forwards level taps to the
 * controller. The grid adapter asks the controller to create and bind every row, so each side
 * reaches the other only through these two interfaces.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.user.controllers.VipCenterController;
import com.evneren.gugu.modules.user.view.SectionProgressBar;

import java.util.List;

public class VipCenterActivity extends BaseActivity {


    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VipCenterActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, VipCenterController.class);
        context.startActivity(intent);
    }

    /**
     * Contract the activity expects from its controller: lifecycle callbacks, back handling,
     * creating and binding grid rows, and reacting to a tapped level.
     */
    public interface IVipCenterController extends IActivityLife {
        void setIVipCenterViewHandler(IVipCenterViewHandler handler);

        void onBack();

        RecyclerView.ViewHolder getRecyclerItemHolder(ViewGroup parent, int viewType);

        void setRecyclerData(RecyclerView.ViewHolder holder, int position, Object data);

        void onLevelClick(int level);
    }

    /**
     * Base for controllers that keeps the handler passed by the activity in a protected field for
     * subclasses; the field is null until setIVipCenterViewHandler runs.
     */
    public abstract static class AbsVipCenterController extends AbsActivityLife implements IVipCenterController {
        protected IVipCenterViewHandler handler;

        @Override
        public void setIVipCenterViewHandler(IVipCenterViewHandler handler) {
            this.handler = handler;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        initView();
    }

    private IVipCenterController centerController;

    private void initView() {
        // The cast throws ClassCastException if the controller class attached to the intent does
        // not implement IVipCenterController. The field is assigned before the handler is built,
        // since the handler's listeners and the adapter call back into it.
        centerController = (IVipCenterController) ControllerBuilder.create(getIntent()).build();
        addActivityLife(centerController);
        centerController.setIVipCenterViewHandler(new VipCenterViewHandler());
    }

    @Override
    public void onBackPressed() {
        centerController.onBack();
        super.onBackPressed();
    }

    /**
     * Everything on screen that the controller may read or change.
     */
    public interface IVipCenterViewHandler {
        FragmentActivity getActivity();

        VipCenterFunctionAdapter getAdapter();

        List<Object> getList();

        void setProgressLevel(int userLevel, int[] levelArr);

        void setFunctionTitleBarText(String text);

        void setProgressIndex(int index);
    }

    /**
     * Constructing it looks up the activity's views, so it must be created after setContentView.
     */
    public class VipCenterViewHandler implements IVipCenterViewHandler {
        private SectionProgressBar sectionProgressBar;
        private RecyclerView recyclerView;

        private VipCenterFunctionAdapter vipCenterFunctionAdapter;
        private TextView tvFunctionTitleBar;

        public VipCenterViewHandler() {
            init();
        }

        private void init() {
            sectionProgressBar = (SectionProgressBar) findViewById(R.id.section_progress);
            recyclerView = (RecyclerView) findViewById(R.id.rv_vip_function);
            tvFunctionTitleBar = (TextView) findViewById(R.id.title_date);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            vipCenterFunctionAdapter = new VipCenterFunctionAdapter(getActivity());
            recyclerView.setAdapter(vipCenterFunctionAdapter);
            // The bar's level position is passed to the controller unchanged.
            sectionProgressBar.setOnLevelClickListener(new SectionProgressBar.OnLevelClickListener() {
                @Override
                public void onClick(int position) {
                    centerController.onLevelClick(position);
                }
            });
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipCenterActivity.this.onBackPressed();
                }
            });
        }

        @Override
        public FragmentActivity getActivity() {
            return VipCenterActivity.this;
        }

        @Override
        public VipCenterFunctionAdapter getAdapter() {
            return vipCenterFunctionAdapter;
        }

        @Override
        public List<Object> getList() {
            return vipCenterFunctionAdapter.getList();
        }

        @Override
        public void setProgressLevel(int userLevel, int[] levelArr) {
            sectionProgressBar.setCurrent(userLevel, levelArr);
        }

        @Override
        public void setFunctionTitleBarText(String text) {
            tvFunctionTitleBar.setText(text);
        }

        @Override
        public void setProgressIndex(int index) {
            sectionProgressBar.setIndex(index);
        }
    }


    /**
     * Holds plain Objects and leaves holder creation and binding to the controller, passing each
     * row's item from getList by position.
     */
    public class VipCenterFunctionAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, Object> {
        public VipCenterFunctionAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return centerController.getRecyclerItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            centerController.setRecyclerData(holder, position, getList().get(position));
        }
    }
}
