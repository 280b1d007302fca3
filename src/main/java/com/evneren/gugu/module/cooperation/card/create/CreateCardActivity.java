/*
 * Runs a three-step wizard that creates an author card: pick a card type, pick tags, then
 * optionally list works, and submit. Each step is a fragment tagged "Fragment#" plus its step
 * number. Switching steps shows the target fragment and hides the one being left, so earlier steps
 * keep their inputs. nextStepToSelectTags records type and nextStepToSelectArts records tags; done
 * sends both, and both survive recreation. After a successful submit, a card dialog posts
 * CreateCardEvent and finishes the activity.
 */
package com.evneren.gugu.module.cooperation.card.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.CardInfo;
import com.evneren.gugu.module.cooperation.card.info.CardDialog;
import com.evneren.gugu.module.cooperation.card.info.CardDialogCreator;
import com.evneren.gugu.module.cooperation.publish.PublishCooperationActivity;
import com.evneren.gugu.modules.home.category.data.Category;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateCardActivity extends BaseActivity {

    public static final String EXTRA_DATA = "extra_data_card";
    public static final String EXTRA_FORWARD_PUBLISH = "extra_forward_publish";
    private BackTitleBar titleBarView;
    /**
     * Step currently shown, from 1 to 3. changeFragmentByStep reads it to find the fragment to
     * hide, and onBackPressed reads it to pick the previous step.
     */
    int currentStep = 1;

    /**
     * A null cardInfo leaves EXTRA_DATA unset, so step fragments get null. forwardPublish chooses
     * the success dialog's variant and whether the publish screen opens.
     */
    public static void open(Context context, @Nullable CardInfo cardInfo, boolean forwardPublish) {
        Intent intent = new Intent(context, CreateCardActivity.class);
        intent.putExtra(EXTRA_FORWARD_PUBLISH, forwardPublish);
        if (cardInfo != null) {
            intent.putExtra(EXTRA_DATA, cardInfo);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_card);
        titleBarView = (BackTitleBar) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only a first launch adds the step 1 fragment. After recreation, the fragment manager
        // restores the step fragments itself, so only the step, type, tag IDs and title are
        // restored here. The tags list is not restored, which is why savedTagIds exists.
        if (savedInstanceState == null) {
            changeFragmentByStep(1);
        } else {
            currentStep = savedInstanceState.getInt(STATE_STEP, 1);
            type = savedInstanceState.getInt(STATE_TYPE);
            savedTagIds = savedInstanceState.getString(STATE_TAG_IDS);
            setStepTitle(currentStep);
        }
    }

    private static final String STATE_STEP = "state_step";
    private static final String STATE_TYPE = "state_type";
    private static final String STATE_TAG_IDS = "state_tag_ids";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_STEP, currentStep);
        outState.putInt(STATE_TYPE, type);
        // Tags chosen in this instance take priority; otherwise the restored IDs are saved again,
        // so they survive repeated recreation.
        outState.putString(STATE_TAG_IDS, tags != null ? split(tags, ",") : savedTagIds);
    }

    /**
     * Card type chosen in step 1; it is given to the step 3 fragment and sent as user_type.
     */
    int type;

    public void nextStepToSelectTags(int type){
        this.type = type;
        changeFragmentByStep(2);
    }

    /**
     * Null until step 2 completes, and null again after recreation.
     */
    List<Category> tags;

    /**
     * Joined tag IDs kept across recreation, used when tags is not set.
     */
    private String savedTagIds;

    public void nextStepToSelectArts(@NonNull List<Category> tags) {
        this.tags = tags;
        changeFragmentByStep(3);
    }

    /**
     * The loading dialog opens on subscribe and closes on success or error. A result that is not a
     * success closes it silently, while an error shows its message as a toast. A null
     * magnumOpusList leaves that parameter out.
     */
    public void done(@Nullable String magnumOpusList) {
        createCard(type, tags != null ? split(tags, ",") : savedTagIds, magnumOpusList)
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean success) throws Exception {
                        if (success) {
                            showSuccessDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Joins the category ids with the separator. For example, ids 4, 7, 12 with "," give "4,7,12",
     * and an empty list gives an empty string.
     */
    private String split(List<Category> categories, String separator) {
        StringBuilder sb = new StringBuilder();
        StringBuilder nameSb = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            sb.append(category.id);
            nameSb.append(category.name);
            if (i != categories.size() - 1) {
                sb.append(separator);
                nameSb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Either of the two handled action labels, or an outside dismissal, posts CreateCardEvent and
     * finishes; any other label does nothing. The publish screen opens only for the first label,
     * and only when forwarding was requested.
     */
    private void showSuccessDialog() {
        CardDialogCreator.Builder creatorBuilder = new CardDialogCreator.Builder(this);
        if (shouldForwardToPublish()) {
            creatorBuilder.viewCooperationPublish();
        } else {
            creatorBuilder.viewCooperationApply();
        }
        creatorBuilder.userId(SettingsManagement.getUserId())
                .onActionListener(new CardDialog.OnActionListener() {
                    @Override
                    public void onActionClick(String action) {
                        if (action.equals("找人合作")) {
                            if (shouldForwardToPublish()) {
                                PublishCooperationActivity.open(CreateCardActivity.this);
                            }
                            EventBus.getDefault().post(new CreateCardEvent());
                            finish();
                        } else if (action.equals("立即合作")) {
                            EventBus.getDefault().post(new CreateCardEvent());
                            finish();
                        }
                    }
                })
                .onOutSideDismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EventBus.getDefault().post(new CreateCardEvent());
                        CreateCardActivity.this.finish();
                    }
                })
                .build()
                .show();
    }

    /**
     * Sends user_type and tags, plus magnum_opus_list when mO is not null. The ApiResult is mapped
     * to its isSuccess flag, so a server-side failure arrives as false rather than as an error.
     */
    private Observable<Boolean> createCard(int type, @NonNull String tags, @Nullable String mO) {
        Request request = Request.build("?m=Api&c=Cooperation&a=user_card_edit")
                .setMethod(1)
                .addBodyParams("user_type", String.valueOf(type))
                .addBodyParams("tags", tags);
        if (mO != null)
            request.addBodyParams("magnum_opus_list", mO);
        return request.rx()
                .map(new Function<ApiResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.isSuccess();
                    }
                });
    }

    /**
     * Step 1 leaves the activity; steps 2 and 3 go back one step instead.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == 1) {
            super.onBackPressed();
        } else if (currentStep == 2) {
            changeFragmentByStep(1);
        } else if (currentStep == 3) {
            changeFragmentByStep(2);
        }
    }

    /**
     * Reuses the fragment already tagged for the step, or creates one with the intent's card info.
     * lastStepNameTag is built before currentStep changes, so it names the step being left.
     */
    private void changeFragmentByStep(final int step) {
        final String tag = "Fragment#" + step;
        String lastStepNameTag = "Fragment#" + currentStep;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (step == 1) {
                fragment = SelectCardTypeFragment.newInstances(getCardInfoFromIntent());
            } else if (step == 2) {
                fragment = SelectTagsFragment.newInstances(getCardInfoFromIntent());
            } else if (step == 3) {
                fragment = SelectArtFragment.newInstances(getCardInfoFromIntent());
                ((SelectArtFragment) fragment).setCurrentType(type);
            }
            // On first launch, step and currentStep are both 1. Because commit runs later, the
            // lookup below does not yet find the new fragment, so it is not hidden.
            fragmentManager.beginTransaction()
                    .add(R.id.content, fragment, tag)
                    .commit();
        } else {
            // A reused step 3 fragment gets the type again, since the user may have gone back and
            // picked another type.
            if (step == 3) {
                if (fragment instanceof SelectArtFragment) {
                    ((SelectArtFragment) fragment).setCurrentType(type);
                }
            }
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
        }
        // The previous step is hidden rather than removed, so going back shows it as it was left.
        Fragment lastStepFragment = fragmentManager.findFragmentByTag(lastStepNameTag);
        if (lastStepFragment != null) {
            fragmentManager.beginTransaction()
                    .hide(lastStepFragment)
                    .commit();
        }
        setStepTitle(step);
        currentStep = step;
    }

    /**
     * Only steps 1 to 3 have a title; any other value leaves the title unchanged.
     */
    private void setStepTitle(int step) {
        if (step == 1) {
            titleBarView.setTitle("定制你的作者名片！");
        } else if (step == 2) {
            titleBarView.setTitle("你更擅长哪些类型作品？");
        } else if (step == 3) {
            titleBarView.setTitle("你的代表作有哪些？");
        }
    }

    /**
     * Null when open was given no card info.
     */
    @Nullable
    private CardInfo getCardInfoFromIntent() {
        return getIntent().getParcelableExtra(CreateCardActivity.EXTRA_DATA);
    }

    private boolean shouldForwardToPublish() {
        return getIntent().getBooleanExtra(EXTRA_FORWARD_PUBLISH, false);
    }
}
