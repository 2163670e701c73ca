package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * When an ad was last shown and which of its media was shown, kept per advertise id. Stored as
 * "id&lastPosition&showLastTime"; showLastTime is in seconds.
 */
public class AdvertiseShowTimePostionBean implements Serializable {
    public int advertiseId;
    public int lastPosition;
    public long showLastTime;
}
