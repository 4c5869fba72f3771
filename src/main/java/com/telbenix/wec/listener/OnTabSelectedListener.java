/*
 * Callback for a tab choice, given all tab views and the selected index.
 */
package com.telbenix.wec.listener;

import android.view.View;

import java.util.List;

public interface OnTabSelectedListener {

    void onSelected(List<View> views, int position);
}
