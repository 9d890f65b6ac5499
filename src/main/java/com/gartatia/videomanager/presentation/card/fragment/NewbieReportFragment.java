/*
 * Fragment that only inflates a fixed report layout through the base class's inflateView and has
 * no data or logic of its own; NewbieActivity places it in its frame.
 */
package com.gartatia.videomanager.presentation.card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.fragment.BaseHomeFragment;

public class NewbieReportFragment extends BaseHomeFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return  inflateView(R.layout.tw_newbie_report_fragment, inflater, container);
	}
	
	

}
