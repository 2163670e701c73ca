// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter.much;

import java.io.Serializable;
import java.util.List;

/** One group of {@link CanRVMuchAdapter}: the items of the group, shown in order. */
public class MuchBean<T extends MuchItemBean> implements Serializable {

    public List<T> list;

    public MuchBean() {
    }
}
