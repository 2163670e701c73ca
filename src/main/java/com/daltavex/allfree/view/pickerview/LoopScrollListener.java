package com.daltavex.allfree.view.pickerview;

/**
 * Told which item a LoopView settled on after a scroll.
 */
public interface LoopScrollListener {
    void onItemSelect(int item);
}
