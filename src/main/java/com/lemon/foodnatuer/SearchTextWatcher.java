/*
 * Hooks the search box to MainUI. Each edit hands the whole current text to filterItems, so typing
 * "ap" calls it first with "a" and then with "ap".
 */
package com.lemon.foodnatuer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the list by the search box's text after every change.
 */
class SearchTextWatcher implements TextWatcher{
	@Override
	public void afterTextChanged(Editable s){
		activity.filterItems(s.toString());
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
	}
	final MainUI activity;
	SearchTextWatcher(MainUI activity) {
		this.activity = activity;
	}
}
