/*
 * Turns a vertical drag on the list into refresh or load-more requests. onTouchEvent measures the
 * drag from finger down to finger up. startRefresh and startLoadMore call the listener only when
 * that action is enabled, not already running and a listener exists, and they set a busy flag. The
 * caller must call stopRefresh or stopLoadMore when its work ends, or later pulls are ignored.
 */
package com.telnotix.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-to-refresh (drag down at the top) and load-more (drag up at the end, or
 * tap the footer). The listener hears both with the id it was registered with.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onPullRefresh(int id);

        void onPullLoadMore(int id);
    }

    /**
     * The smallest vertical drag, in touch-coordinate pixels, that counts as a pull.
     */
    private static final int PULL_DISTANCE = 60;

    private XListViewListener listener;
    private int listenerId;
    /**
     * Refresh is on by default; load-more stays off, with its footer hidden, until
     * setPullLoadEnable(true).
     */
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    /**
     * Busy flags set by the start methods and cleared only by stopRefresh and stopLoadMore.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private final TextView headerView;
    private final TextView footerView;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        footerView = new TextView(context);
        footerView.setText("加载更多");
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as not selectable, so taps on the header or footer do not fire the list's item
        // click; the footer's own click listener still runs.
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(XListViewListener listener, int id) {
        this.listener = listener;
        this.listenerId = id;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public boolean isPullLoadEnable() {
        return pullLoadEnable;
    }

    /** Shows the time of the last refresh in the header. */
    public void setRefreshTime() {
        // Locale.US keeps the digits ASCII; the time shown is the device's current local time in
        // 24-hour form.
        headerView.setText("最后更新: " + new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only down and up matter. Pressing at y 300 and releasing at 400 gives dy 100, a pull
        // down; releasing at 200 gives -100, a pull up.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            // A pull down counts only when the first row is visible, and a pull up only when the
            // last position, which includes the footer, is visible.
            if (dy > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
                startRefresh();
            } else if (dy < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
                startLoadMore();
            }
        }
        // The event is always passed on, so normal scrolling and clicks still work alongside the
        // pull checks.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        if (pullRefreshEnable && !refreshing && listener != null) {
            refreshing = true;
            listener.onPullRefresh(listenerId);
        }
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onPullLoadMore(listenerId);
        }
    }
}
