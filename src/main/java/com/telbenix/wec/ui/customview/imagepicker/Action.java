/*
 * Two intent action strings, for single and for multiple image picking.
 */
package com.telbenix.wec.ui.customview.imagepicker;

public class Action {
    public static final String ACTION_MULTIPLE_PICK = "com.telbenix.mzw.ACTION_MULTIPLE_PICK";
    public static final String ACTION_PICK = "com.telbenix.mzw.ACTION_PICK";
}
