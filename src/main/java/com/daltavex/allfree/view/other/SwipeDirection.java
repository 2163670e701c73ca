/*
 * Lists the four swipe directions: all, left, right or none.
 */
package com.daltavex.allfree.view.other;

public enum SwipeDirection {

	all, left, right, none;

}
