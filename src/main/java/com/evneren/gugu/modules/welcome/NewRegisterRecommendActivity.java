/*
 * Hosts a two-step flow after registration: a comic-category picker, then a picker of recommended
 * users, each swapped into the activity's content area. The category step calls
 * gotoFollowAuthorPage, which fetches recommendations, stores them on the activity and then shows
 * the user step. The user step reads that stored list back through getRecommendObjs. Leaving,
 * whether by the back key or after a successful follow, may first open the home screen or a web
 * page, depending on the intent extras.
 */
package com.evneren.gugu.modules.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.H5EventActivity;
import com.evneren.gugu.modules.welcome.api.NewRegisterRecommendApi;
import com.evneren.gugu.modules.welcome.domain.RecommendObj;

import java.util.List;

public class NewRegisterRecommendActivity extends BaseActivity {
    private NewRegisterRecommendApi newRegisterRecommendApi;
    /**
     * Set only by gotoFollowAuthorPage before RecommendUserFragment is created. It is null until
     * then.
     */
    private List<RecommendObj> recommendObjs;
    private boolean isGoHome = false;
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as false, and then leaving only closes this activity.
        isGoHome = getIntent().getBooleanExtra("extra_is_go_home", false);
        webUrl = getIntent().getStringExtra("extra_url");
        newRegisterRecommendApi = new NewRegisterRecommendApi(this);
        // This runs on every onCreate, including recreation, so the category step is put in again
        // each time.
        replaceFragment(new RecommendComicCategoryFragment());
    }

    /**
     * A null fragment is ignored. commitAllowingStateLoss lets a network callback swap fragments
     * even after the activity state was saved.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
                    .replace(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * A null category comes from the category step's skip button. The loading dialog stays up
     * until one of the two callbacks runs.
     */
    public void gotoFollowAuthorPage(String comicCategory) {
        showLoadingDialog();
        newRegisterRecommendApi.getRecommendUser(comicCategory, new IListCallback<RecommendObj>() {
            @Override
            public void onGetListSuccess(List<RecommendObj> list) {
                dismissLoadingDialog();
                // The list is stored before the replace, so the new fragment's onActivityCreated
                // finds it.
                setRecommendObjs(list);
                replaceFragment(new RecommendUserFragment());
            }

            @Override
            public void onGetListFail(String msg) {
                // On failure the user stays on the category step.
                CreateUtils.trace(this, msg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * userIds is a comma-joined list of type_id tokens built by RecommendUserFragment. An empty
     * string means nothing was chosen, so the activity leaves without a request.
     */
    public void followAuthors(String userIds) {
        if (TextUtils.isEmpty(userIds)) {
            onBackPressed();
        } else {
            newRegisterRecommendApi.followObjs(userIds, new StatusCallback(this) {
                @Override
                protected void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    // After a successful follow, the activity leaves through the same path as the
                    // back key.
                    onBackPressed();
                }

                @Override
                public void onFail(String msg) {
                    CreateUtils.trace(this, msg);
                    dismissLoadingDialog();
                }
            });
        }
    }

    public List<RecommendObj> getRecommendObjs() {
        return recommendObjs;
    }

    public void setRecommendObjs(List<RecommendObj> recommendObjs) {
        this.recommendObjs = recommendObjs;
    }

    @Override
    public void onBackPressed() {
        // A non-empty webUrl takes precedence. For example, with isGoHome true and a URL, the H5
        // page opens instead of HomeActivity.
        if (isGoHome) {
            if (TextUtils.isEmpty(webUrl)) {
                IntentUtil.startActivity(this, HomeActivity.class);
            } else {
                H5EventActivity.open(this, webUrl, true);
            }
        }
        // The activity closes in every case, whether or not another screen was started.
        IntentUtil.closeActivity(this);
    }
}
