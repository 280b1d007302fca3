/*
 * Shows one school module's courses as a list of plates, each plate drawn as a single course row
 * or a tree of course groups depending on how many groups it holds. createRequest fetches the
 * module once, colours each course by its plate's position and whether it can be joined, and
 * appends two end placeholders. When loading finishes, the list scrolls to the plate holding the
 * server-chosen course and may show the study guide. Tapping a course opens it, blocks it, or
 * offers a purchase dialog. That dialog shares the moneyCount view with refreshMyWealth and
 * onResume so the shown balance stays current until the dialog is dismissed.
 */
package com.evneren.gugu.module.school.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.beginner.ChumanCollegeStudyGuide;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.school.CourseInfo;
import com.evneren.gugu.data.model.school.ModuleCourseEnvelop;
import com.evneren.gugu.data.model.school.Plate;
import com.evneren.gugu.data.model.school.PlateInfo;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.course.CourseInfoActivity;
import com.evneren.gugu.module.school.home.event.CourseBonusEvent;
import com.evneren.gugu.module.school.home.event.LocationModuleEvent;
import com.evneren.gugu.module.school.home.view.ModuleItemLinearView;
import com.evneren.gugu.module.school.home.view.ModuleItemTreeView;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.data.response.ResponseWrapper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevelStageFragment extends RefreshListFragment {

    /**
     * Bundle keys written by newInstance and read back by getModuleId and getModuleName.
     */
    private static final String ARG_MODULE_ID = "module_id";
    private static final String ARG_MODULE_NAME = "module_name";

    /**
     * Kept from setupRecyclerView so that doLocationInternal can scroll it and checkShowGuide can
     * anchor the guide to it.
     */
    private RecyclerView recyclerView;
    /**
     * Balance text view of the purchase dialog that is currently open. It is null when no dialog
     * is open. onResume and refreshMyWealth use the null check to know whether a balance refresh
     * is needed.
     */
    private TextView moneyCount;

    /**
     * Factory that stores the module id and name as arguments, so they are restored along with the
     * fragment.
     */
    public static LevelStageFragment newInstance(String moduleId, String moduleName) {
        LevelStageFragment fragment = new LevelStageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MODULE_ID, moduleId);
        bundle.putString(ARG_MODULE_NAME, moduleName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the event handlers below run only
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregister before the base class tears down the view, so no event can reload a list
        // whose view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private String getModuleId() {
        // Returns an empty id when there are no arguments, and that id is passed as-is to the
        // course module request.
        return getArguments() != null ? getArguments().getString(ARG_MODULE_ID) : "";
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // A vertical LinearLayoutManager keeps adapter index and scroll position the same, which
        // findPlateIndexByCourseId relies on.
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationModuleEvent event) {
        // Both events trigger the same first-page reload. That reload fetches the module again,
        // resets locationCourseId and scrolls to the returned course once loading ends.
        loadFirstPageData(false);
    }

    @Subscribe
    public void onCourseBonusEvent(CourseBonusEvent event) {
        // Unlike onLocationEvent this subscription names no thread mode, so it runs on the thread
        // that posted the event.
        loadFirstPageData(false);
    }

    @Override
    protected void endOfPage(boolean hasData) {
        super.endOfPage(hasData);
        // Relocates only when the last response carried a course id. A load-more pass sets
        // locationCourseId to null first, so it does not scroll again.
        if (!TextUtils.isEmpty(locationCourseId)) {
            doLocationInternal(locationCourseId);
        }
    }

    private void doLocationInternal(String courseId) {
        // Returns -1 when the course is not on screen. In that case no scroll happens, but the
        // guide check still runs.
        int position = findPlateIndexByCourseId(courseId);
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
        checkShowGuide();
    }

    @SuppressWarnings("ConstantConditions")
    private int findPlateIndexByCourseId(String courseId) {
        // Walks plates, then their course groups, then their courses, and returns the index of the
        // first plate that contains courseId. Non-plate items such as the trailing placeholders
        // are skipped, as are empty groups.
        List<Object> listData = getListData();
        if (CollectionUtils.isEmpty(listData)) {
            return -1;
        }

        for (int i = 0; i < listData.size(); i++) {
            Object object = listData.get(i);
            if (object instanceof Plate) {
                Plate plate = (Plate) object;
                List<PlateInfo> plateInfos = plate.plateInfos;
                if (CollectionUtils.isEmpty(plateInfos)) {
                    continue;
                }
                for (PlateInfo plateInfo : plateInfos) {
                    List<CourseInfo> courses = plateInfo.courses;
                    if (CollectionUtils.isEmpty(courses)) {
                        continue;
                    }
                    for (CourseInfo course : courses) {
                        if (TextUtils.equals(courseId, course.id)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // Plates are rendered by ItemRegister and the two trailing placeholders by
        // SpaceItemRegister.
        return toList(new ItemRegister(), new SpaceItemRegister());
    }

    /**
     * Course to scroll to after loading. It is filled from the module response and cleared by the
     * load-more branch of createRequest.
     */
    private String locationCourseId;

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object loadMoreFlag, int currentPage) {
        // Paging does not apply: any load-more call returns an empty list at once instead of
        // hitting the server, so the whole module comes from the first request.
        if (loadMoreFlag != null) {
            return Observable.just(Collections.<Object>emptyList())
                    .doOnNext(new Consumer<List<Object>>() {
                        @Override
                        public void accept(List<Object> objects) {
                            // Clears the pending location so endOfPage after a load-more does not
                            // scroll the list again.
                            locationCourseId = null;
                        }
                    });
        }
        return RepositoryProvider.providerSchoolRepository().getSchoolCourseModule(getModuleId())
                .doOnNext(new Consumer<ModuleCourseEnvelop>() {
                    @Override
                    public void accept(ModuleCourseEnvelop envelop) {
                        // Captured before the envelope is mapped down to its plate list, because
                        // only the list reaches the adapter.
                        locationCourseId = envelop.locationCourseId;
                    }
                })
                .map(new Function<ModuleCourseEnvelop, List<Plate>>() {
                    @Override
                    public List<Plate> apply(ModuleCourseEnvelop envelop) {
                        return envelop.plateList;
                    }
                })
                .map(new Function<List<Plate>, List<Plate>>() {
                    @Override
                    public List<Plate> apply(List<Plate> plates) {
                        // Four rotating plate colours plus a grey used for courses that cannot be
                        // joined.
                        final int color1 = Color.parseColor("#8dcd33");
                        final int color2 = Color.parseColor("#f9cf29");
                        final int color3 = Color.parseColor("#1596ea");
                        final int color4 = Color.parseColor("#aa22dd");
                        final int colorDefault = Color.parseColor("#bdbdbd");
                        for (int i = 0; i < plates.size(); i++) {
                            Plate plate = plates.get(i);
                            final int bgColor;
                            // Since i is never negative, i % 4 is always 0 to 3 and the default
                            // branch is not reached for the index. For example, plate 5 gives 5 %
                            // 4 = 1 and takes color2, and plate 8 gives 0 and takes color1.
                            switch (i % 4) {
                                case 0:
                                    bgColor = color1;
                                    break;
                                case 1:
                                    bgColor = color2;
                                    break;
                                case 2:
                                    bgColor = color3;
                                    break;
                                case 3:
                                    bgColor = color4;
                                    break;
                                default:
                                    bgColor = colorDefault;
                            }
                            if (!CollectionUtils.isEmpty(plate.plateInfos)) {
                                for (PlateInfo plateInfo: plate.plateInfos) {
                                    if (!CollectionUtils.isEmpty(plateInfo.courses)) {
                                        for (CourseInfo courseInfo : plateInfo.courses) {
                                            // Only courses with canJoin equal to 1 get the plate
                                            // colour. Every other course in the same plate is
                                            // drawn in colorDefault.
                                            courseInfo.bgColor = courseInfo.canJoin == 1 ? bgColor : colorDefault;
                                        }
                                    }
                                }
                            }
                        }
                        return plates;
                    }
                })
                .map(new Function<List<Plate>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<Plate> plates) {
                        List<Object> list = new ArrayList<>();
                        list.addAll(plates);
                        // Placeholders are appended only for a non-empty module, so an empty
                        // response stays an empty list. Each placeholder's type is its layout id,
                        // which SpaceItemRegister returns as the layout.
                        if (!CollectionUtils.isEmpty(plates)) {
                            list.add(new PlaceHolderData(R.layout.recycle_item_space_holder));
                            list.add(new PlaceHolderData(R.layout.recycle_item_course_module_end));
                        }
                        return list;
                    }
                });
    }

    private void checkShowGuide() {
        // Waits 500 ms off the main thread, then returns to it. The subscription is cut at
        // DESTROY_VIEW, so the guide is never attached to a torn-down list.
        Observable.timer(500, TimeUnit.MILLISECONDS, Schedulers.io())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long next) {
                        // The guide is shown only if, after the delay, the fragment is still
                        // resumed and visible, the visibility flag is set and data has been
                        // loaded.
                        if (isResumed() && isVisible() && isVisible && isDataInitiated) {
                            if (ChumanCollegeStudyGuide.isShouldGuide()) {
                                ChumanCollegeStudyGuide.show(recyclerView);
                            }
                        }
                    }
                });
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Plates are matched by id and placeholders by type, which is their layout id. A plate is
        // never matched with a placeholder.
        if (oldItem instanceof Plate && newItem instanceof Plate) {
            Plate oldPlate = (Plate) oldItem;
            Plate newPlate = (Plate) newItem;
            return TextUtils.equals(oldPlate.id, newPlate.id);
        }
        if (oldItem instanceof PlaceHolderData && newItem instanceof PlaceHolderData) {
            PlaceHolderData oldHolder = (PlaceHolderData) oldItem;
            PlaceHolderData newHolder = (PlaceHolderData) newItem;
            return oldHolder.getPlaceHolderType() == newHolder.getPlaceHolderType();
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof Plate && newItem instanceof Plate) {
            Plate oldPlate = (Plate) oldItem;
            Plate newPlate = (Plate) newItem;
            if (!TextUtils.equals(oldPlate.id, newPlate.id)) {
                return false;
            }
            if (CollectionUtils.isEmpty(oldPlate.plateInfos) && CollectionUtils.isEmpty(newPlate.plateInfos)) {
                return true;
            }
            // Compares course groups by position. Two plates with different group counts always
            // differ.
            boolean isPlateInfosSameSize = oldPlate.plateInfos.size() == newPlate.plateInfos.size();
            if (!isPlateInfosSameSize) {
                return false;
            }
            // Counts the groups whose type, sort, course count and every course field all match. A
            // group that fails the type, sort or size test is skipped without being counted, so it
            // still makes the plate differ.
            int countPlateInfoTheSame = 0;
            for (int i = 0; i < oldPlate.plateInfos.size(); i++) {
                PlateInfo oldPlateInfo = oldPlate.plateInfos.get(i);
                PlateInfo newPlateInfo = newPlate.plateInfos.get(i);
                boolean isPlateInfoTheSame = oldPlateInfo.type == newPlateInfo.type
                        && oldPlateInfo.sort == newPlateInfo.sort;
                int oldCoursesSize = oldPlateInfo.courses == null ? 0 : oldPlateInfo.courses.size();
                int newCoursesSize = newPlateInfo.courses == null ? 0 : newPlateInfo.courses.size();
                boolean isCoursesSameSize = oldCoursesSize == newCoursesSize;
                if (!isPlateInfoTheSame || !isCoursesSameSize) {
                    continue;
                }
                int countCoursesTheSame = 0;
                for (int j = 0; j < oldCoursesSize; j++) {
                    CourseInfo oldCourse = oldPlateInfo.courses.get(j);
                    CourseInfo newCourse = newPlateInfo.courses.get(j);
                    // Each listed field is compared, and bgColor and the plate title are left out.
                    // A change to any of the listed fields, such as hasPurchased, makes the row
                    // differ.
                    if (TextUtils.equals(oldCourse.id, newCourse.id)
                            && TextUtils.equals(oldCourse.title, newCourse.title)
                            && TextUtils.equals(oldCourse.enabledCoverUrl, newCourse.enabledCoverUrl)
                            && TextUtils.equals(oldCourse.disabledCoverUrl, newCourse.disabledCoverUrl)
                            && oldCourse.type == newCourse.type
                            && oldCourse.currencyType == newCourse.currencyType
                            && oldCourse.currencyCount == newCourse.currencyCount
                            && oldCourse.canJoin == newCourse.canJoin
                            && oldCourse.hasPurchased == newCourse.hasPurchased) {
                        countCoursesTheSame++;
                    }
                }
                // Example: in a plate with 2 groups where one course in the second group changes
                // canJoin from 0 to 1, the second group counts 0 of its courses as the same, so
                // countPlateInfoTheSame ends at 1, which is not 2, and the row is redrawn.
                boolean isAllCourseTheSame = countCoursesTheSame == oldCoursesSize;
                if (isAllCourseTheSame) {
                    countPlateInfoTheSame++;
                }
            }
            // True only when every group passed. Zero groups on both sides has already returned
            // true above.
            return countPlateInfoTheSame == oldPlate.plateInfos.size();
        }
        if (oldItem instanceof PlaceHolderData && newItem instanceof PlaceHolderData) {
            PlaceHolderData oldHolder = (PlaceHolderData) oldItem;
            PlaceHolderData newHolder = (PlaceHolderData) newItem;
            return oldHolder.getPlaceHolderType() == newHolder.getPlaceHolderType();
        }
        return false;
    }

    /**
     * Renders a Plate with one of two layouts, and both are declared to the base register in the
     * constructor.
     */
    private class ItemRegister extends AbsRecyclerRegister<Plate> {

        public ItemRegister() {
            super(R.layout.recycler_module_item, R.layout.recycler_module_multi_item);
        }

        @Override
        public Class<? extends Plate> getDataClass() {
            return Plate.class;
        }

        @Override
        public int getLayoutRes(Plate data) {
            // A plate with exactly one course group uses the linear layout, and any other count
            // uses the tree layout.
            return data.plateInfos.size() == 1 ? R.layout.recycler_module_item : R.layout.recycler_module_multi_item;
        }

        @Override
        public BaseRecyclerHolder<Plate> onCreateHolder(View itemView, int layoutRes) {
            // The holder type follows the chosen layout, so ViewHolder only ever receives plates
            // with a single group.
            return layoutRes == R.layout.recycler_module_item ? new ViewHolder(itemView, layoutRes) : new MultiViewHolder(itemView, layoutRes);
        }

        private class MultiViewHolder extends BaseRecyclerHolder<Plate> {

            TextView title;
            ModuleItemTreeView moduleView;

            MultiViewHolder(View view, int layoutRes) {
                super(view, layoutRes);
                title = (TextView) view.findViewById(R.id.tree_name);
                moduleView = (ModuleItemTreeView) view.findViewById(R.id.level_tree);
            }

            @Override
            public void setData(Plate data) {
                super.setData(data);
                title.setText(data.title);
                // The tree view gets every course group and the shared click listener at once.
                moduleView.setData(data.plateInfos, mOnItemClickListener);
            }
        }

        private class ViewHolder extends BaseRecyclerHolder<Plate> {

            TextView title;
            ModuleItemLinearView moduleView;

            ViewHolder(View view, int layoutRes) {
                super(view, layoutRes);
                title = (TextView) view.findViewById(R.id.tree_name);
                moduleView = (ModuleItemLinearView) view.findViewById(R.id.level_tree);
            }

            @Override
            public void setData(Plate data) {
                super.setData(data);
                title.setText(data.title);
                // Safe to read index 0 because this holder is created only for plates whose group
                // list has size 1.
                moduleView.setData(data.plateInfos.get(0).courses);
                moduleView.setOnItemClickListener(mOnItemClickListener);
            }
        }

        /**
         * One listener shared by both holder types. It records analytics, sends guests to the
         * welcome screen, and otherwise routes by canJoin, type and hasPurchased.
         */
        private ModuleItemLinearView.OnItemClickListener mOnItemClickListener = new ModuleItemLinearView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CourseInfo courseInfo) {
                AnalyticsUtil.trackEvent("sy19", "点击单个教程", courseInfo.title);
                AnalyticsUtil.trackEvent("sy31");
                // A logged-out user is sent to the welcome screen, and no join or purchase check
                // happens.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(view.getContext(), false);
                    return;
                }
                // canJoin 0 blocks the course. Any other value falls through to the type check.
                if (courseInfo.canJoin == 0) {
                    showCannotJoinDialog();
                } else {
                    // Type 2 courses open only after purchase and show the pay dialog otherwise.
                    // Every other type opens directly.
                    if (courseInfo.type == 2) {
                        if (courseInfo.hasPurchased == 1) {
                            goCourseDetailPage(courseInfo);
                        } else {
                            showPayCourseDialog(courseInfo);
                        }
                    } else {
                        goCourseDetailPage(courseInfo);
                    }
                }
            }
        };
    }

    /**
     * Draws the two trailing placeholders that createRequest appends after the plates.
     */
    private class SpaceItemRegister extends AbsRecyclerRegister<PlaceHolderData> {
        SpaceItemRegister() {
            super(R.layout.recycle_item_space_holder, R.layout.recycle_item_course_module_end);
        }

        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }

        @Override
        public int getLayoutRes(PlaceHolderData data) {
            // The placeholder type is itself the layout id passed to PlaceHolderData in
            // createRequest.
            return data.getPlaceHolderType();
        }
    }

    private void showCannotJoinDialog() {
        new CommandDialog.Builder(getContext())
                .setMessage(R.string.school_course_cannot_join)
                .setPositiveButton(R.string.message_i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showPayCourseDialog(final CourseInfo courseInfo) {
        // Builds the purchase dialog's content. Its balance view is stored in moneyCount so that a
        // later balance refresh can update it.
        View view = getLayoutInflater().inflate(R.layout.view_dialog_school_buy_course, null, false);
        View moneyLayout = view.findViewById(R.id.money_layout);
        moneyCount = (TextView) view.findViewById(R.id.diamond_count);
        ImageView addBtn = (ImageView) view.findViewById(R.id.add_btn);
        TextView message = (TextView) view.findViewById(R.id.message);
        int currencyIconId = R.drawable.icon_coin_24;
        // currency type 2 is coins, anything else is diamonds
        if (courseInfo.currencyType == 2) {
            currencyIconId = R.drawable.icon_coin_24;
            moneyLayout.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_ffc440);
            addBtn.setImageResource(R.drawable.icon_plus);
            moneyCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_24, 0, 0, 0);
        } else {
            currencyIconId = R.drawable.icon_diamond_24;
            moneyLayout.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_85cbfc);
            addBtn.setImageResource(R.drawable.icon_plus_school);
            moneyCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
        }
        // The currency type is kept on the view so refreshMyWealth knows whether to show coins (2)
        // or gems (1).
        moneyCount.setTag(courseInfo.currencyType);
        // Shows 0 until refreshMyWealth answers. If the balance request fails or the type is
        // neither 1 nor 2, the text stays 0.
        moneyCount.setText("0");
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountCharge(courseInfo);
            }
        });
        HtmlStringBuilder buyMessage = new HtmlStringBuilder();
        buyMessage
                .appendStrRes(R.string.school_course_pay_message)
                .appendSpace()
                .appendDrawable(currencyIconId)
                .appendSpace()
                .appendStr("x")
                .appendInt(courseInfo.currencyCount);
        message.setText(buyMessage.build());
        final CommentDialogNg dialog = new CommentDialogNg.Builder(getContext())
                .setContentView(view)
                .setPositiveButton(R.string.school_course_pay_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase check reads the balance from the displayed text rather than
                        // from a stored number. For example, a shown 30 against a price of 50
                        // gives 30 < 50, so the cannot-buy dialog opens instead of a purchase
                        // request.
                        int currentCount = TypeParseUtil.parseInt(moneyCount.getText().toString());
                        boolean isEnoughCurrency = currentCount >= courseInfo.currencyCount;
                        if (isEnoughCurrency) {
                            buyCourse(dialog, courseInfo);
                        } else {
                            showCannotBuyDialog(courseInfo);
                        }
                    }
                })
                .setNegativeButton(R.string.school_course_pay_cancel, null)
                .create();
        // Clearing moneyCount on dismiss stops onResume and late balance responses from writing to
        // a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                moneyCount = null;
            }
        });
        dialog.show();
        // Fetches the balance right after the dialog appears, so the displayed 0 is replaced by
        // the current value.
        refreshMyWealth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while a purchase dialog is open, for example when coming back from the
        // recharge screen opened by accountCharge.
        if (moneyCount != null) {
            refreshMyWealth();
        }
    }

    private void refreshMyWealth() {
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MyWealthBean>() {
                    @Override
                    public void accept(MyWealthBean myWealthBean) {
                        // Checks for null again because the dialog may have been dismissed while
                        // the request was in flight.
                        if (moneyCount != null && moneyCount.getTag() != null) {
                            int currencyType = (int) moneyCount.getTag();
                            if (currencyType == 2) {
                                moneyCount.setText(String.valueOf(myWealthBean.getCoins()));
                            } else if (currencyType == 1) {
                                moneyCount.setText(String.valueOf(myWealthBean.getGems()));
                            }
                        }
                    }
                }, LogUtils::e);
    }

    private void buyCourse(final DialogInterface dialog, final CourseInfo courseInfo) {
        // The loading dialog is dismissed on both success and failure, and the purchase dialog
        // closes in both cases.
        showLoadingDialog();
        RepositoryProvider.providerSchoolRepository()
                .buyCourse(courseInfo.id)
                .compose(this.<ResponseWrapper<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseWrapper<Object>>() {
                    @Override
                    public void accept(ResponseWrapper<Object> objectResponseWrapper) {
                        dismissLoadingDialog();
                        // On success the local list is marked as purchased before the dialog
                        // closes, so the row updates without a reload.
                        notifyBuyCourseSuccess(courseInfo);
                        dialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure both dialogs close and the list is left unchanged.
                        dismissLoadingDialog();
                        dialog.dismiss();
                    }
                });
    }

    private void notifyBuyCourseSuccess(CourseInfo courseInfo) {
        // Sets hasPurchased to 1 in place on every matching course across all plates and notifies
        // that plate's row, then opens the course page.
        List<Object> listData = getListData();
        for (int i = 0; i < listData.size(); i++) {
            Object object = listData.get(i);
            if (object instanceof Plate) {
                Plate plate = (Plate) object;
                if (plate.plateInfos == null || plate.plateInfos.isEmpty()) {
                    continue;
                }
                for (PlateInfo plateInfo : plate.plateInfos) {
                    if (plateInfo.courses == null || plateInfo.courses.isEmpty()) {
                        continue;
                    }
                    for (int j = 0; j < plateInfo.courses.size(); j++) {
                        CourseInfo info = plateInfo.courses.get(j);
                        if (TextUtils.equals(courseInfo.id, info.id)) {
                            info.hasPurchased = 1;
                            // The row is redrawn by position, and the in-place change to
                            // hasPurchased means the next tap on this course goes straight to the
                            // detail page.
                            mAdapter.notifyItemChanged(i);
                            // The break stops scanning only the current group's courses. Other
                            // groups and plates are still searched.
                            break;
                        }
                    }
                }
            }
        }

        // Runs even if no matching course was found in the list, so a successful purchase always
        // opens the course page.
        goCourseDetailPage(courseInfo);
    }

    private void showCannotBuyDialog(final CourseInfo courseInfo) {
        new CommentDialogNg.Builder(getContext())
                .setMessage(R.string.school_course_cannot_buy)
                .setPositiveButton(R.string.reward_publish_choose_works_confim_btn_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCharge(courseInfo);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show();
    }

    private void accountCharge(CourseInfo courseInfo) {
        // Course currency type 2 opens the recharge screen with 1, and any other type opens it
        // with 2.
        if (courseInfo.currencyType == 2) {
            WealthRechargeActivity.open(new ContextProxy(getActivity()), 1);
        } else {
            WealthRechargeActivity.open(new ContextProxy(getActivity()), 2);
        }
    }

    private void goCourseDetailPage(CourseInfo courseInfo) {
        CourseInfoActivity.open(getContext(), courseInfo.id, courseInfo.title);
    }

    private String getModuleName() {
        // Defaults to an empty name, which matches neither fixed name in getPageName.
        return getArguments() != null ? getArguments().getString(ARG_MODULE_NAME, "") : "";
    }

    @Nullable
    @Override
    public String getPageName() {
        // Two specific module names get fixed page names. Every other module keeps the base class
        // page name.
        if ("故事创作".equals(getModuleName())) {
            return "xycz";
        }
        if ("漫画技巧".equals(getModuleName())) {
            return "xyjq";
        }
        return super.getPageName();
    }
}
