// Stand-in for SmartRefreshLayout's RefreshLayout interface (library not served): the calls Main makes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /**
     * Returns void here; in the library this returns the layout for chaining.
     */
    void setRefreshHeader(View header);

    void setOnRefreshListener(OnRefreshListener listener);

    /** Ends a refresh: hides the header and lets the content back up. */
    void finishRefresh();
}
