/*
 * Holds a view, a cancel flag and its FragmentRoot; getView returns null and onRelease does
 * nothing unless a subclass overrides them.
 */
package com.telralor.game.ui.common;

import android.view.View;

import com.telralor.game.roots.FragmentRoot;

public class FragmentPanel {
	
	protected View view;
	
	protected boolean cancelable = false;
	
	protected FragmentRoot root;
	
	public FragmentPanel(FragmentRoot root) {
		this.root = root;
	}
	
	public View getView() {
		return null;
	}
	
	public void onRelease() {
		
		
	}

}
