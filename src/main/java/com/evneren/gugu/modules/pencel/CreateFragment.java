/*
 * Hosts the create tab: a pull-to-refresh grid whose content comes from a controller. newInstance
 * stores only the controller class in the arguments. onActivityCreated builds the controller from
 * them, registers it for fragment lifecycle callbacks and hands it a CreateFragmentViewHandler.
 * The controller then uses that handler to fill the adapter and end refreshes.
 * ICreateFragmentController carries user actions from the view to the controller, and
 * ICreateFragmentHandler carries view updates back. When the tab becomes visible or resumes, the
 * fragment posts highlight tip events or re-arms the adapter's one-shot tip. It also shows a
 * themed animated image on the top tab.
 */
package com.evneren.gugu.modules.pencel;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.manager.AbsFragmentLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.nestrefresh.base.AbsRefreshLayout;
import com.evneren.gugu.common.widget.nestrefresh.base.OnPullListener;
import com.evneren.gugu.common.widget.nestrefresh.normalstyle.NestRefreshLayout;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.pencel.model.CreateFragmentTag;
import com.evneren.gugu.modules.pencel.model.CreateMatchData;
import com.evneren.gugu.modules.pencel.model.CreateMaterialData;
import com.evneren.gugu.modules.theme.manager.UiThemeManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateFragment extends BaseFragment implements UiThemeManager.IHomeTopTabTheme {
    /**
     * Root view passed to the adapter and its header and attached to tip events. It must be set
     * before onActivityCreated, because the view handler gives it to the adapter at construction.
     */
    private View actRootView;

    public void setActRootView(View actRootView) {
        this.actRootView = actRootView;
    }

    /**
     * 获取{@link CreateFragment}实例
     * @return 返回{@link CreateFragment}
     */
    public static CreateFragment newInstance() {
        CreateFragment fragment = new CreateFragment();
        // Only the controller class is recorded here. The instance is created later, in
        // onActivityCreated, by ControllerBuilder from these arguments.
        Bundle args = ControllerBuilder.attachControllerToArgument(new Bundle(), CreateFragmentController.class);
        fragment.setArguments(args);
        return fragment;
    }

    /* 控制器使用接口 */
    public interface ICreateFragmentController extends IFragmentLife {
        public FragmentActivity getActivity();

        public FragmentManager getFragmentManager();

        /**
         * 编辑系列漫
         * @param serialsId 系列漫ID
         */
        public void onEditSerials(String serialsId);
        public void onNewSerials();
        public void onNewComic();

        public void onMaterial(CreateMaterialData materialData);

        public void onRefresh();

        public void setICreateFragmentHandler(ICreateFragmentHandler handler);

        public void onSpDiy();


        public void onDiyShop();
        public void onQShop();
        public void onQ();
        public void onMatch(String url, int category);
    }

    /* Controller对View实际触发动作接口 */
    public interface ICreateFragmentHandler {
        public void setSerialsDatas(List datas);
        public void setShopState(boolean isOpen);
        public void setDIYDatas(int isNew, List<CreateMaterialData> datas);
        public void setQDatas(int isNew, List<CreateMaterialData> datas);
        public void setMatchNoice(CreateMatchData noiceUrl);

        public void refreshFinish();

        public View getRootView();

        public FragmentActivity getActivity();

        public Fragment getFragment();

        public FragmentManager getFragmentManager();
    }

    /**
     * Base for controllers. It keeps the handler given through setICreateFragmentHandler and
     * routes getActivity, getFragment and getFragmentManager through it. These getters therefore
     * fail with a null handler if they are called before the handler is set.
     */
    public static abstract class AbsCreateFragmentController extends AbsFragmentLife implements ICreateFragmentController {
        protected ICreateFragmentHandler mViewHandler;

        @Override
        public void setICreateFragmentHandler(ICreateFragmentHandler handler) {
            mViewHandler = handler;
        }

        @Override
        public FragmentManager getFragmentManager() {
            return mViewHandler.getFragmentManager();
        }

        @Override
        public FragmentActivity getActivity() {
            return mViewHandler.getActivity();
        }

        @Override
        public Fragment getFragment() {
            return mViewHandler.getFragment();
        }
    }

    /* View动作实际执行类 */
    public class CreateFragmentViewHandler implements ICreateFragmentHandler {

        /**
         * Needs mView, mController and actRootView ready. It is constructed in onActivityCreated,
         * after onCreateView inflated mView and after mController was built.
         */
        public CreateFragmentViewHandler() {
            refreshLayout = (NestRefreshLayout) mView.findViewById(R.id.refresh_view);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            adapter = new CreateFragmentAdapter(getActivity(), mController, actRootView);
            // Four columns. Header and tag rows take the full span and each material takes one
            // cell, so materials line up four per row under their section tag.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == CreateFragmentAdapter.TYPE_HEADER
                            || adapter.getItemViewType(position) == CreateFragmentAdapter.TYPE_TAG ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

            refreshLayout.setPullRefreshEnable(true);
            // Only pull-to-refresh is used. Load-more is off, which is why onLoading does nothing.
            refreshLayout.setPullLoadEnable(false);
            refreshLayout.setOnLoadingListener(new OnPullListener() {
                @Override
                public void onRefresh(AbsRefreshLayout listLoader) {
                    mController.onRefresh();
                }

                @Override
                public void onLoading(AbsRefreshLayout listLoader) {

                }
            });

        }


        @Override
        public void setSerialsDatas(List datas) {
        }

        @Override
        public void setShopState(boolean isOpen) {
            // Read by onResume. While this flag is false, each resume re-arms the adapter's tip.
            isShopOpen = isOpen;
        }

        @Override
        public View getRootView() {
            return mView;
        }

        @Override
        public FragmentActivity getActivity() {
            return CreateFragment.this.getActivity();
        }

        @Override
        public Fragment getFragment() {
            return CreateFragment.this;
        }

        @Override
        public FragmentManager getFragmentManager() {
            // Child fragment manager, so fragments the controller adds through it belong to this
            // fragment.
            return getChildFragmentManager();
        }

        /**
         * Appends a tag row with type 1, which TagHolder routes to onDiyShop, and then the
         * materials marked with type 0. Nothing is cleared here; rows accumulate until
         * setMatchNoice resets the list.
         */
        @Override
        public void setDIYDatas(int isNew, List<CreateMaterialData> datas) {
            CreateFragmentTag fragmentTag = new CreateFragmentTag();
            fragmentTag.setTitle("服装店");
            fragmentTag.setIsNewTag(isNew);
            fragmentTag.setType(1);
            adapter.add(fragmentTag);
            for (CreateMaterialData data : datas) {
                data.setType(0);
            }
            adapter.addAll(datas);
        }

        /**
         * Same as setDIYDatas but for the material shop section, with the types swapped. The tag
         * gets type 0, routed to onQShop, and the materials get type 1.
         */
        @Override
        public void setQDatas(int isNew, List<CreateMaterialData> datas) {
            CreateFragmentTag fragmentTag = new CreateFragmentTag();
            fragmentTag.setTitle("素材商店");
            fragmentTag.setIsNewTag(isNew);
            fragmentTag.setType(0);
            adapter.add(fragmentTag);
            for (CreateMaterialData data : datas) {
                data.setType(1);
            }
            adapter.addAll(datas);
        }

        @Override
        public void setMatchNoice(CreateMatchData noiceUrl) {
            // Clears every row and puts the match data first, since the adapter always renders
            // position 0 as the header.
            adapter.getList().clear();
            adapter.add(noiceUrl);
            CreateUtils.trace(CreateFragment.this, "setMatchNoice() adapter size = " + adapter.getList().size());
        }

        @Override
        public void refreshFinish() {
            // Ends the pull-refresh indicator once the controller has finished reloading.
            refreshLayout.onLoadFinished();
        }
    }

    /* View */
    private View mView;
    private TextView mTextViewTitle;
    private SimpleDraweeView mSimpleDraweeViewGif;

    /* Controller */
    private ICreateFragmentController mController;

    private CreateFragmentAdapter adapter;
    private boolean isShopOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags the fragment with an analytics location key.
        _screenName = UMLocationKey.UM_L11;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the adapter's tip so the next bound non-header row can post it again. It is
        // skipped once the shop is flagged open.
        if (!isShopOpen && adapter != null) {
            adapter.setShowTip();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible with a non-empty list, the fragment posts the tip event itself. HL11
        // takes precedence over HL3. It then re-arms the adapter so binding can fire the tip
        // again.
        if (!hidden) {
            if (HighLightSettings.getHL11()) {
                if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
                    EventBus.getDefault().post(new HomeTipEvent(8, actRootView));
                }
            } else if (HighLightSettings.getHL3()) {
                if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
                    EventBus.getDefault().post(new HomeTipEvent(7, actRootView));
                }
            }
            if (adapter != null) {
                adapter.setShowTip();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_create, container, false);
        mTextViewTitle = (TextView) mView.findViewById(R.id.textViewTitle);
        mSimpleDraweeViewGif = (SimpleDraweeView) mView.findViewById(R.id.imageGif);
        // Registers with the theme manager after the image view is found, because setTopTabTheme
        // writes to mSimpleDraweeViewGif.
        UiThemeManager.getInstance().setHomeTopTabTheme(this);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The controller must exist before the view handler is made, because the handler's
        // constructor passes mController to the adapter. The controller in turn needs the handler
        // before it can reach the activity or fragment.
        mController = (ICreateFragmentController) ControllerBuilder.create(getArguments()).build();
        addFragmentLife(mController);
        mController.setICreateFragmentHandler(new CreateFragmentViewHandler());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setTopTabTheme(Uri uri) {
        // Loads the themed image at uri with animations playing automatically, then makes the
        // image view visible.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeViewGif.setController(controller);
        mSimpleDraweeViewGif.setVisibility(View.VISIBLE);
    }

    private RecyclerView recyclerView;
    private NestRefreshLayout refreshLayout;

}
