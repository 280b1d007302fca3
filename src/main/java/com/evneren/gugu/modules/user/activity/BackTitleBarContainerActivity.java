/*
 * Hosts a title bar above a fragment container, and a controller built from the launch Intent
 * decides what they show. onCreate builds the controller and wraps it in a ViewHandler. The
 * ViewHandler inflates the layout and routes the title bar's back and action taps to the
 * controller. The handler is then given back to the controller, which sets the title and inserts
 * its fragment. The controller is also registered as an activity-life listener. Concrete
 * controllers supply only the title resource and the fragment.
 */
package com.evneren.gugu.modules.user.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;

public class BackTitleBarContainerActivity extends BaseActivity {
    private ViewHandler viewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the built object is not an
        // AbsBackTitleBarContainerController subclass.
        AbsBackTitleBarContainerController controller = (AbsBackTitleBarContainerController) ControllerBuilder.create(getIntent()).build();
        viewHandler = new ViewHandler(controller);
        // This must follow the ViewHandler constructor, because setViewHandler sets the title and
        // replaces into fl_container, and both exist only after the layout is inflated there.
        controller.setViewHandler(viewHandler);
        addActivityLife(controller);
    }

    public ViewHandler getViewHandler() {
        return viewHandler;
    }

    public class ViewHandler {
        private AbsBackTitleBarContainerController controller;
        private TextActionTitleBar titleBarView;

        public ViewHandler(AbsBackTitleBarContainerController controller) {
            this.controller = controller;
            // The layout is inflated here, so the title bar lookup below works only after this
            // call.
            setContentView(R.layout.activity_back_title_bar_container);
            titleBarView = (TextActionTitleBar) findViewById(R.id.title_bar);
            titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHandler.this.controller.onBackPressed();
                }
            });
            titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHandler.this.controller.onClickAction();
                }
            });
        }

        public BaseActivity getActivity() {
            return BackTitleBarContainerActivity.this;
        }

        public TextView getTvTitleAction() {
            return titleBarView.getTextActionView();
        }

        public TextView getTvTitle() {
            return titleBarView.getTitleTextView();
        }

        public TextActionTitleBar getTitleBarView() {
            return titleBarView;
        }

        public void setTitleBar(int resId) {
            titleBarView.setTitle(resId);
        }


        public void setTitleBar(String str) {
            titleBarView.setTitle(str);
        }

        //内容中加入fragment
        public void replaceFragment(Fragment fragment) {
            // replace removes any fragment already in fl_container, so each call leaves exactly
            // one fragment there.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }

    }


    public static abstract class AbsBackTitleBarContainerController extends AbsActivityLife {
        protected ViewHandler viewHandler;

        /**
         * The handler is stored first, and then the title and fragment are applied at once. A
         * controller therefore shows its content as soon as it is attached.
         */
        public void setViewHandler(ViewHandler viewHandler) {
            this.viewHandler = viewHandler;
            // getTitleBarText returns an int, so the resource-id overload of setTitleBar is used.
            viewHandler.setTitleBar(getTitleBarText());
            viewHandler.replaceFragment(getContainerFragment());
        }

        @Override
        public boolean onBackPressed() {
            // Back taps from the title bar arrive here and are forwarded to the host activity's
            // own back handling. Returning true marks the event as handled.
            viewHandler.getActivity().onBackPressed();
            return true;
        }

        /**
         * By default the action text does nothing. Controllers override this to react to taps on
         * it.
         */
        protected void onClickAction() {

        }

        public abstract int getTitleBarText();

        public abstract Fragment getContainerFragment();

    }
}
