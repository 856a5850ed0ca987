// Stand-in for daimajia swipe's SimpleSwipeListener (com.daimajia.swipe:library, not served by any
// registry): a SwipeListener that does nothing, for callers to override one method.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
