/*
 * Main menu whose three rows open the note list, the favorite list and the settings screens.
 * createView runs once, when rootView is first built, and stores the hosting activity. Each row's
 * click goes through openActivity, which starts the target screen from that stored activity.
 */
package com.obterix.zhongxue.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.activity.FavoriteListActivity;
import com.obterix.zhongxue.activity.NoteListActivity;
import com.obterix.zhongxue.activity.SettingsActivity;

public class MainMenuFragment extends Fragment {
	private View rootView;
	private Activity activity;
	
	public MainMenuFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.rootView == null) {
			this.createView(inflater, container);
		}
		return this.rootView;
	}
	
	public void createView(LayoutInflater inflater, ViewGroup container) {
		// Captured only on the first onCreateView, so every later click uses this same activity
		// instance.
		this.activity = this.getActivity();
		this.rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
		this.rootView.findViewById(R.id.noteLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(NoteListActivity.class);
			}
		});
		this.rootView.findViewById(R.id.favoriteLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FavoriteListActivity.class);
			}
		});
		this.rootView.findViewById(R.id.settingsLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(SettingsActivity.class);
			}
		});
	}
	
	// does nothing when the target is the activity already shown
	private void openActivity(Class<?> cls) {
		// Compares the exact runtime class, so a subclass of the target still counts as a
		// different screen.
		if (activity.getClass() != cls) {
			Intent intent = new Intent();
			intent.setClass(activity, cls);
			activity.startActivity(intent);
		}
	}
}
