package com.daltavex.allfree.view.danmu;

import java.io.Serializable;

/**
 * One barrage (danmu): the server fields (msg, uId, fontColor, isVIP, size_type) and the drawing
 * state DanmuBackView keeps on it (track, position, speed, measured text size).
 */
public class DanmuInfo implements Serializable {
    public String msg;
    public String uId;
    /** Text colour, with or without a leading '#', e.g. "ffffff". */
    public String fontColor;
    public int isVIP;
    /** 1: small, 3: big, otherwise normal. */
    public int size_type;

    /** Pixels moved per frame; 0 until set. */
    public float speed;
    public int currentScrollX;
    public int currentScrollY;
    public int trajectoryNum;
    public boolean isShowing;
    public int text_width;
    public int text_height;
}
