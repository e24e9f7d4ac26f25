/*
 * Lets a subclass supply the fragment's whole view as a ScrollView: onCreateView only forwards its
 * arguments to createView and returns that view.
 */
package com.vellezo.happytao.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Fragment whose content is the ScrollView that a subclass creates.
 */
public abstract class StickHeaderScrollViewFragment extends Fragment {

	/**
	 * Called from onCreateView each time the fragment builds its view, so the returned ScrollView
	 * becomes the fragment's root view.
	 */
	public abstract ScrollView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}
}
