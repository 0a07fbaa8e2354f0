// Stand-in for SmartRefreshLayout (library not served): a layout whose content can be pulled down
// from its top; a pull past the threshold shows the header and calls onRefresh until finishRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private View header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;
    private final int slop, headerHeight;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setRefreshHeader(View header) {
        if (this.header != null)
            removeView(this.header);
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishRefresh() {
        // The content snaps back at once with no animation, where the library's finishRefresh
        // animates the header closed; the stub also resets without checking whether a refresh is
        // running.
        refreshing = false;
        pull(0);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) != header)
                return getChildAt(i);
        return null;
    }

    private void pull(float offset) {
        View content = content();
        if (content != null)
            content.setTranslationY(offset);
        if (header != null)
            header.setVisibility(offset > 0 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            startY = ev.getY();
        View content = content();
        return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - startY > slop
                && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing)
            return false;
        float offset = Math.max(0, Math.min(headerHeight, (ev.getY() - startY) / 2));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pull(offset);
                return true;
            case MotionEvent.ACTION_UP:
                if (offset >= headerHeight) {
                    refreshing = true;
                    pull(headerHeight);
                    if (listener != null)
                        listener.onRefresh(this);
                } else {
                    pull(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pull(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
