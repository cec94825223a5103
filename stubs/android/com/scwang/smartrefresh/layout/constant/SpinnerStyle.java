// Stands in for SmartRefreshLayout 1.0.x's SpinnerStyle; Scale (the header takes the pulled-open
// height) is the one style the stand-in layout draws.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
