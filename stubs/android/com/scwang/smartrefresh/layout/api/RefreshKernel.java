// Stands in for SmartRefreshLayout 1.0.x's RefreshKernel, the handle a header gets on its layout;
// the app's header calls nothing on it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
