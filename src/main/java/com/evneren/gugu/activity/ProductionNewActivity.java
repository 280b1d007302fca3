/*
 * Shows the user's comic drafts in a grid and drives a select, cancel and delete button in the
 * action bar. Drafts are fetched on every resume. The success callback updates UserDraftManager,
 * wraps each entry in a Comic, reverses the order and installs a new ProductionAdapter, which also
 * handles item clicks and long clicks. The button's label and toggleState change only through the
 * setXState helpers, and the adapter reports checkbox changes through onSelect. Deleting goes
 * through a confirmation dialog whose positive button removes the chosen drafts through the
 * adapter, and the adapter's all-deleted callback swaps in the empty view.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.ProductionAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.production.ProductionMyComicDraftApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.model.Comic;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.DataNullView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductionNewActivity extends BaseActivity implements View.OnClickListener,
		ProductionMyComicDraftApi.IProductionMyComicDraftApi,
		ProductionAdapter.OnSelectClickListener,
        ICustomDialog,
        ReceiverUtils.MessageReceiver,
        ProductionAdapter.OnAllDeleteSuccessListener {

	public static void open(Context ctx) {
		TPUtil.startActivity(ctx,ProductionNewActivity.class);
		return;
	}

	/**
	 * Button states: SELECT shows the checkboxes, CANCLE hides them, and DELECT asks to delete the
	 * checked drafts.
	 */
	private static final int SELECT_STATE = 0;
	private static final int CANCLE_STATE = 1;
	private static final int DELECT_STATE = 2;
	
	private TextView mBarTitle;
	private TextView mBarSelection;
	private ImageView mBack;
	private GridView mGridView;
	
	/**
	 * Drafts taken from the adapter when delete is tapped; onPositiveButton removes exactly these.
	 */
	private List<Comic> delectComicses;
	private int toggleState = SELECT_STATE;
	private ProductionAdapter mAdapter;
	private List<Comic> mAdapterDatas;
	private ProductionMyComicDraftApi mDraftApi;
    private DataNullView mDataNullView;

	/**
	 * Set to true when the select button is used or a type-7 broadcast arrives; while it is true,
	 * leaving through the back button records no UM_A302 event.
	 */
	private boolean isOperating;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_v3);
        // Registered here and removed in onDestroy, so broadcasts reach onMessage for the
        // activity's whole life.
        ReceiverUtils.addReceiver(this);
		initView();
		setView();
		initListener();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.removeReceiver(this);
    }

    @Override
	protected void onResume() {
		super.onResume();
		UMAnalyticsManager.getInstance().resumeActivity(this);
		// Because the load runs in onResume, the grid is rebuilt each time the screen comes back
		// to the foreground.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMAnalyticsManager.getInstance().pauseActivity(this);
	}

	private void initView() {
		mBarTitle = (TextView) findViewById(R.id.actionBar_title);
		mBarSelection = (TextView) findViewById(R.id.actionBar_select);
		mBack = (ImageView) findViewById(R.id.actionBar_back);
		mGridView = (GridView) findViewById(R.id.gridview);
		mAdapterDatas = new ArrayList<Comic>();
		mDraftApi = new ProductionMyComicDraftApi(this);
	}

	private void setView(){
		mBarTitle.setText(R.string.gugu_my_draft);
	}
	
	private void initListener() {
		mBack.setOnClickListener(this);
		mBarSelection.setOnClickListener(this);
	}


	private void initData() {
		CreateUtils.trace(this, "initData()");
		mDraftApi.getMyComicDraft(this);
	}

	/**
	 * Dispatches on toggleState: select switches to cancel, cancel goes back to select, and delete
	 * opens the confirmation and then moves to cancel.
	 */
	private void select() {
		switch (toggleState) {
		case SELECT_STATE:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A303);
			selectProduction();
			break;
		case CANCLE_STATE:
			cancleProduction();
			break;
		case DELECT_STATE:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A304);
			delectProduction();
			break;
		default:
			break;
		}
	}

	private void selectProduction() {
		setCancleState();
		if (mAdapter != null) {
			mAdapter.showCheckBox(true);
		}
	}

	private void cancleProduction() {
		setSelectState();
		if (mAdapter != null) {
			mAdapter.showCheckBox(false);
		}
	}

	/**
	 * The state becomes cancel as soon as the dialog opens, before the user answers, so the
	 * checkboxes stay visible whichever button is chosen.
	 */
	private void delectProduction() {
		delectComicses = mAdapter.getmDelectDatas();
		CreateUtils.trace(this, "delectComicses.size() = "
				+ delectComicses.size());
		delect();
        setCancleState();
		mAdapter.notifyDataSetChanged();
	}

	private void delect() {
        String message = TPUtil.parseResString(this,R.string.gugu_customdialog_message_deletecomics);
        // 2: dialog with positive and negative buttons
        DialogUtil.createCustomDialog(this,
                getResources().getString(R.string.gugu_customdialog_deletetitle),
                message,
                2,
                this);
	}

	private void setCancleState() {
		mBarSelection.setText(R.string.dialogcancel);
		toggleState = CANCLE_STATE;
	}

	private void setDelectState() {
		mBarSelection.setText(R.string.btndel);
		toggleState = DELECT_STATE;
	}

	private void setSelectState() {
		mBarSelection.setText(R.string.btnselect);
		toggleState = SELECT_STATE;
	}

    /**
     * Builds the empty view only once and reuses it on later calls.
     */
    private void showEmptyView() {
        if(mDataNullView == null){
            mDataNullView = new DataNullView(this);
            mDataNullView.setmStrTop(getString(R.string.gugu_datanull_top_text));
            mDataNullView.setmHasBtn(false);
            mDataNullView.setView();
            CreateUtils.trace(this, "showEmptyView");
        }
        // The empty view is added only when it is not already attached, so a repeated call keeps
        // a single copy.
        if (mDataNullView.getParent() == null) {
            ((ViewGroup) mGridView.getParent()).addView(mDataNullView);
        }
        CreateUtils.trace(this, "showEmptyView=visbility=" + mGridView.getVisibility());
        CreateUtils.trace(this, "showEmptyView=mDataNullView=" + mGridView.getEmptyView());
        setSelectState();
        // The button stays inert until a later load returns drafts and sets the listener again.
        mBarSelection.setOnClickListener(null);
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.actionBar_back:
			if(!isOperating){
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A302);
			}
			onBackPressed();
			break;
		case R.id.actionBar_select:
			isOperating = true;
			select();
			break;
		}
	}

	/**
	 * Rebuilds the grid from a fresh draft list: the list is cleared, UserDraftManager gets the
	 * raw entries, each entry is wrapped in a Comic, and the order is reversed. For example,
	 * drafts A, B, C from the server appear as C, B, A.
	 */
	@Override
	public void onProductionMyComicDraftGetDataSuccess(List<comics> comicses) {
		CreateUtils.trace(this,"comicses.size() = "+comicses.size());
		mAdapterDatas.clear();
		//更新草稿箱
		UserDraftManager.getInstance().updateUserDrafts(comicses);
		for (comics c : comicses) {
			Comic comic = new Comic();
			comic.setComics(c);
			mAdapterDatas.add(comic);
		}
		CreateUtils.trace(this,"mAdapterDatas.size() = "+mAdapterDatas.size());
		Collections.reverse(mAdapterDatas);
		// A new adapter on every load resets checkboxes and pending deletions, so the button
		// returns to the select state.
		mAdapter = new ProductionAdapter(this, mAdapterDatas);
		setSelectState();
		mAdapter.setOnListener(this);
        mAdapter.setOnAllDeleteSuccessListener(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mAdapter);
		mGridView.setOnItemLongClickListener(mAdapter);
        //显示空视图
        if(mAdapter.isEmpty()){
            showEmptyView();
        } else {
            // When drafts are present, any attached empty view is removed and the button listener
            // that showEmptyView cleared is set again.
            if (mDataNullView != null && mDataNullView.getParent() != null) {
                ((ViewGroup) mDataNullView.getParent()).removeView(mDataNullView);
            }
            mBarSelection.setOnClickListener(this);
        }
	}

	/**
	 * Network and data errors leave the grid and the button as they were.
	 */
	@Override
	public void onProductionMyComicDraftiNetworkError() {
	}

	@Override
	public void onProductionMyComicDraftgetDataError() {
	}

	/**
	 * Called by the adapter: true turns the button into delete, false turns it back into cancel.
	 */
	@Override
	public void onSelect(boolean isSelect) {
		if (isSelect) {
			setDelectState();
		} else {
			setCancleState();
		}
	}

	/**
	 * Deletes each stored draft through the adapter and joins their comic ids with commas (ids 12
	 * and 15 give "12,15,") for the trace, which is shown with the success string; then two
	 * analytics events are recorded.
	 */
	@Override
	public void onPositiveButton() {
        StringBuilder stringBuilder = new StringBuilder();
		for (Comic comic : delectComicses) {
			mAdapter.delect(comic);
            stringBuilder.append(comic.getComics().getComic_id()).append(",");
		}
        CreateUtils.trace(this,"delect():comicsId = " +stringBuilder.toString()+"删除成功", this, R.string.gugu_ga_toast_succeed);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A305);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A307);
	}

	@Override
	public void onNegativeButton() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A308);
	}

    @Override
    public void onMessage(int receiverType, Bundle data) {
        // Broadcast type 7 sets the same in-use flag that the select button sets.
        if(receiverType == 7){
            isOperating = true;
        }
    }

    /**
     * Fired by the adapter's all-deleted listener; switches to the empty view, which also resets
     * and disables the button.
     */
    @Override
    public void onAllDeleteSuccess() {
        showEmptyView();
    }
}
