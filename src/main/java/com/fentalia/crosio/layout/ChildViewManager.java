/*
 * Keeps a list of views alongside a ViewGroup, seeded with the parent's children at construction,
 * plus an int indicator kept for callers. addChild adds a view to both the parent and the list,
 * and removeAll empties both. removeChild and attachToParent change only the parent, so afterwards
 * the list can differ from the parent's real children.
 */
package com.fentalia.crosio.layout;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ChildViewManager {

	private int indicator;
	private ViewGroup parent;
	private List<View> children;

	public ChildViewManager(ViewGroup parent, int indicator) {
		this.parent = parent;
		this.indicator = indicator;
		int childCount = parent.getChildCount();
		children = new ArrayList<View>(childCount);
		for (int i = 0; i < childCount; i++){
			children.add(parent.getChildAt(i));
		}
	}

	public void setIndicator(int indicator) {
		this.indicator = indicator;
	}

	public void addChild(View child) {
		attachToParent(child);
		children.add(child);
	}

	private void clearChildren() {
		if (hasChildren()){
			children.clear();
		}
	}

	public boolean hasChildren(){
		return children != null && children.size() != 0;
	}

	public void removeChild(View view) {
		parent.removeView(view);
	}

	public void removeAll(){
		parent.removeAllViews();
		clearChildren();
	}

	public void attachToParent(View child){
		parent.addView(child);
	}

	public ViewGroup getParent() {
		return parent;
	}

	public int getIndicator() {
		return indicator;
	}

	public List<View> getChildren() {
		return children;
	}
}
