// Stand-in for the guide-pager library's CallBack, written for this project from its callers.
package com.click.guide.guide_lib.interfaces;

public interface CallBack {

    /** A page became the selected one. */
    void callSlidingPosition(int position);

    /** The user dragged on past the last page. */
    void callSlidingLast();
}
