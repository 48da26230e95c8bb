// Stand-in for the swipe-menu list library (not served): fills the menu of each new row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
