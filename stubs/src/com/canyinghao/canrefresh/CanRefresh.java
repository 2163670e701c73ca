// Stand-in for the canyinghao CanRefresh library (com.canyinghao:canrefresh), which is not on Maven Central.
package com.canyinghao.canrefresh;

/**
 * Implemented by header (and footer) views of {@link CanRefreshLayout} that want to follow the
 * pull: the layout reports the pull progress and each state change.
 */
public interface CanRefresh {

    /** Back at rest, nothing pulled. */
    void onReset();

    /** A pull has started. */
    void onPrepare();

    /** Released far enough: refreshing (or loading) now. */
    void onRelease();

    /** The refresh (or load) finished; the view is about to slide away. */
    void onComplete();

    /** Pull distance as a fraction of the distance that triggers a refresh (1 and more: release to refresh). */
    void onPositionChange(float currentPercent);

    /** True when used as the header, false as the footer. */
    void setIsHeaderOrFooter(boolean isHeader);
}
