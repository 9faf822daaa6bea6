/* Stand-in for the pull-to-refresh library's ILoadingLayout: the texts and image of the pull labels. */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Unlike the library's interface, setTextTypeface is absent.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
