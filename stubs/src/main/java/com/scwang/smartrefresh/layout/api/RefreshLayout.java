// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout (library not served).
// The app only receives it as the argument of its refresh / load-more listeners.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, while the library's interface declares finishRefresh, setEnableRefresh and more.
 */
public interface RefreshLayout {
}
