/*
 * Step 1 of the publish flow shows two tappable areas. Each tap marks that area checked, clears
 * the other and at once passes a type number to the hosting PublishCooperationActivity, which
 * moves on to step 2.
 */
package com.evneren.gugu.module.cooperation.publish;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;

public class SelectCooperationTypeFragment extends BaseFragment {
	private View comicBtn;
	private ImageView comicMask;
	private View dramaBtn;
	private ImageView dramaMask;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_cooperation_type, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		comicBtn = view.findViewById(R.id.comic_area);
		comicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The comic area sends type 2 and the drama area sends type 1.
				setComicChecked(true);
				setDramaChecked(false);
				nextStep(2);
			}
		});
		dramaBtn = view.findViewById(R.id.drama_area);
		dramaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDramaChecked(true);
				setComicChecked(false);
				nextStep(1);
			}
		});
		comicMask = view.findViewById(R.id.comic_mask);
		dramaMask = view.findViewById(R.id.drama_mask);
		// Both areas start unchecked when the view is created. The activity only hides this
		// fragment, so the last tapped area stays checked when the user steps back.
		setComicChecked(false);
		setDramaChecked(false);
	}

	/**
	 * The host must be PublishCooperationActivity, because getActivity() is cast directly.
	 */
	private void nextStep(int type) {
		((PublishCooperationActivity) getActivity()).nextToSelectArts(type);
	}

	/**
	 * Checked shows the mask and sets the selected state. Unchecked hides the mask with INVISIBLE,
	 * which keeps its space in the layout.
	 */
	private void setComicChecked(boolean checked) {
		if (checked) {
			comicBtn.setSelected(true);
			comicMask.setVisibility(View.VISIBLE);
		} else {
			comicBtn.setSelected(false);
			comicMask.setVisibility(View.INVISIBLE);
		}
	}

	private void setDramaChecked(boolean checked) {
		if (checked) {
			dramaBtn.setSelected(true);
			dramaMask.setVisibility(View.VISIBLE);
		} else {
			dramaBtn.setSelected(false);
			dramaMask.setVisibility(View.INVISIBLE);
		}
	}
}
