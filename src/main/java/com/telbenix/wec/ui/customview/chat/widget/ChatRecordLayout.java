/*
 * Pull-to-refresh container for the chat message list. It creates a divider-less ListView as its
 * content and installs a header whose circle view spins while a refresh runs. It registers itself
 * as the refresh UI handler so the base layout drives that animation. It also remains the
 * ListView's scroll listener: each scroll callback is checked for the last row being visible to
 * notify an OnBottomListener, then forwarded to an optional external listener.
 */
package com.telbenix.wec.ui.customview.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telbenix.wec.R;
import com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh.PullDownToRefreshLayout;
import com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh.PullRefreshUIHandler;
import com.telbenix.wec.utils.OtherUtils;

/**
 * 消息下拉刷新布局
 */
public class ChatRecordLayout extends PullDownToRefreshLayout implements OnScrollListener,
        PullRefreshUIHandler {

    private ListView mListView;
    /**
     * A single endless 1.2-second linear spin about the circle's center, started when a refresh
     * begins and cleared on reset.
     */
    Animation circleRotateAnim;
    private View mHeaderCircle;
    private OnBottomListener onBottomListener = null;
    private OnScrollListener onScrollListener = null;

    public ChatRecordLayout(Context context) {
        super(context);
        init();
    }

    public ChatRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initContent();
        initHeader();
        // Every constructor registers the refresh animation hooks, not only XML inflation.
        addRefreshUIHandler(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * setHeader must come first, because the circle is looked up inside the header it installs.
     */
    private void initHeader() {
        // 添加自定义的HeaderView(该View定义了在刷新过程中UI的变化）
        setHeader(R.layout.chat_record_refresh_header);
        // 获取其中的圆形View
        mHeaderCircle = getHeader().findViewById(R.id.chat_record_header_circle);
        // 定义Animation
        circleRotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 重复旋转
        circleRotateAnim.setRepeatCount(Animation.INFINITE);
        circleRotateAnim.setFillAfter(true);
        // 匀速
        circleRotateAnim.setInterpolator(new LinearInterpolator());
        // 时间
        circleRotateAnim.setDuration(1200);
        // 向下拉动的刷新头部高度
        setHeaderOffset(OtherUtils.dip2px(getContext(), 30));
    }

    private void initContent() {
        // 实例化一个ListView，用于作为下拉刷新布局的主要内容
        mListView = new ListView(getContext());
        // 生成一个LayoutParams，用于ListView内容填满父布局
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置LayoutParams
        mListView.setLayoutParams(lp);
        // 设置无分隔线
        mListView.setDivider(null);
        // This height is replaced by the setDividerHeight(30) call further down.
        mListView.setDividerHeight(OtherUtils.dip2px(getContext(), 3));
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 设置到最后一行
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // 设置监听
        mListView.setOnScrollListener(this);
        // 设置分割线的高度
        mListView.setDividerHeight(30);
        // 去除分割线
        mListView.setDivider(null);
        // 去除系统自带的滑动蓝色效果
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // 设置ListView作为下拉刷新布局的主要内容。
        setContent(mListView);
    }

    /**
     * Gives callers the list itself, so they can set its adapter and items.
     */
    public ListView getListview() {
        return mListView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null)
            onScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (onBottomListener != null) {
            // True when the last rows are on screen; for example, 10 plus 5 visible equals 15
            // total. It fires on every scroll callback while at the bottom, and also for an empty
            // list, since 0 + 0 == 0.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                onBottomListener.onBottom();
            }
        }
        if (onScrollListener != null)
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Stores the listener for forwarding instead of attaching it to the ListView, which keeps this
     * layout as its scroll listener.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnBottomListener(OnBottomListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    /**
     * Stops the spin once the header is back at rest.
     */
    @Override
    public void onUIReset(PullDownToRefreshLayout frame) {
        mHeaderCircle.clearAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PullDownToRefreshLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PullDownToRefreshLayout frame) {
        mHeaderCircle.startAnimation(circleRotateAnim);
    }

    @Override
    public void onUIRefreshComplete(PullDownToRefreshLayout frame) {
    }

    @Override
    public void onUIPositionChange(PullDownToRefreshLayout frame, boolean isUnderTouch, float currentHeaderHeight, float totalHeight) {
    }

    public void setSelection(int selection) {
        mListView.setSelection(selection);
    }

    /**
     * True once the last position is visible; with 20 items, that is when getLastVisiblePosition
     * reaches 19.
     */
    public boolean isInBottom() {
        return getListview().getLastVisiblePosition() >= getListview().getCount() - 1;
    }

    /**
     * Jumps to the last item, without smooth scrolling, by selecting index count - 1.
     */
    public void scrollToBottom() {
        getListview().setSelection(getListview().getCount() - 1);
    }

    /**
     * Notified from onScroll each time a callback sees the last item visible.
     */
    public interface OnBottomListener {
        void onBottom();
    }
}
