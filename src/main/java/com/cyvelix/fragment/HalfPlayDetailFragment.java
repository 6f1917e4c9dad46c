/*
 * Shows the title, duration and a publish-time line for a media item in a detail panel.
 * onCreateView reads the item passed in the activity's intent under "media" and fills the three
 * text views. When an item is selected elsewhere, onItemSelect refreshes the same views with that
 * item and leaves the stored media field unchanged.
 */
package com.cyvelix.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.tv.R;

public class HalfPlayDetailFragment extends LowerChanneListFragment
		implements LowerChanneListFragment.ItemSelectListener {

	private static final String TAG = "HalfPlayDetailFragment";

	protected MediaInterface media;

	private TextView videoName;

	private TextView videoDuration;
	
	private TextView videoDes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = UIsPlayerLibs.inflate(getActivity(),
				R.layout.half_play_detail_layout, null, false);

		videoName = (TextView) root.findViewById(R.id.video_name_value);
		videoDuration = (TextView) root.findViewById(R.id.duration_value);
		videoDes = (TextView) root.findViewById(R.id.des_value);

		// Must run before updateText, which dereferences media.
		initLaunch();

		updateText(media);

		return root;
	}
	
	private void updateText(MediaInterface media)
	{
		if (media.getTitle() != null) {
			videoName.setText(media.getTitle());
		} else {
			videoName.setText("");
		}
		if (media.getTimeLength() != null) {
			videoDuration.setText(media.getTimeLengthString());
		} else {
			videoDuration.setText("");
		}
		
		// The publish time is shown only when count info is present; otherwise a fixed fallback
		// text appears.
		if (media.getCountInfo() != null) {
			videoDes.setText(media.getPuttime());
		} else {
			videoDes.setText("发布时间：最近7天");
		}
	}

	private void initLaunch() {
		media = (MediaInterface) getActivity().getIntent().getExtras()
				.getSerializable("media");

		Log.d(TAG, "CurrentMedia: " + media.getTitle());
	}

	@Override
	public <T> void onItemSelect(T item) {
		if (item != null && item instanceof MediaInterface) {
			MediaInterface media = (MediaInterface) item;
			updateText(media);
		}
	}
}
