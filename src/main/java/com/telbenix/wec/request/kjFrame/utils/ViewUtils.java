/*
 * Returns true only for VISIBLE; both INVISIBLE and GONE count as not visible.
 */
package com.telbenix.wec.request.kjFrame.utils;

import android.view.View;

public class ViewUtils {

    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
