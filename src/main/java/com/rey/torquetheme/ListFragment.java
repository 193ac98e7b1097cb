/*
 * Shows the theme gallery as a grid fed by the hosting MainActivity's ImageAdapter and turns a tap
 * on a cell into that theme's detail dialog. The activity is captured in onCreateView, so
 * onItemClick depends on the view having been created first.
 */
package com.rey.torquetheme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rey.torquethemefree2.R;

/**
 * The theme gallery page: the activity's ImageAdapter in a grid; a tap on a theme shows its
 * detail dialog.
 */
public class ListFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = ListFragment.class.getSimpleName();
	private MainActivity activity;

	public static ListFragment newInstance() {
		return new ListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		// The cast requires the host to be MainActivity. The reference is kept for onItemClick.
		activity = (MainActivity) getActivity();
		GridView grid = (GridView) v.findViewById(R.id.list_grid);
		grid.setAdapter(activity.getImageAdapter());
		grid.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is mapped to a file through the same adapter the grid displays, so
		// cells and files stay in step.
		activity.showDialog(activity.getDetailFragment(activity.getImageAdapter().getFile(position)));
	}
}
