// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter.much;

import java.io.Serializable;

/**
 * Base of the items shown by {@link CanRVMuchAdapter}: {@code layoutId} is both the layout the
 * row is inflated from and its view type; {@code spanSize} is the number of grid columns the row
 * takes (0 or less means 1).
 */
public class MuchItemBean implements Serializable {

    public int layoutId;

    public int spanSize;

    public MuchItemBean() {
    }
}
