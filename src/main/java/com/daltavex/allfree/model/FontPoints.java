package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * A tapped point of the captcha image, in image pixels.
 */
public class FontPoints implements Serializable {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
