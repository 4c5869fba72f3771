package jp.co.recruit_lifestyle.android.floatingview;

/**
 * Small working replacement of FloatingView: told when the floating view has been removed.
 */
public interface FloatingViewListener {
    void onFinishFloatingView();
}
