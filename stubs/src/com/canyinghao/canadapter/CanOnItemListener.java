// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Receives clicks on item child views registered with {@link CanHolderHelper#setItemChildClickListener(int)}.
 * Every method has an empty default, so a listener overrides only what it needs.
 */
public interface CanOnItemListener {

    /** A registered child view of the item at adapter position {@code position} was clicked. */
    default void onItemChildClick(View view, int position) {
    }

    /** A registered child view was long-clicked; return true to consume the event. */
    default boolean onItemChildLongClick(View view, int position) {
        return false;
    }

    /** A registered compound button of the item changed its checked state. */
    default void onItemChildCheckedChanged(CompoundButton view, int position, boolean isChecked) {
    }
}
