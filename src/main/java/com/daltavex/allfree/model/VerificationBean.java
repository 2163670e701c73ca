package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * A picture captcha: the picture (base64), its size in pixels and the text to tap in order.
 */
public class VerificationBean implements Serializable {
    public String Image;
    public int Width;
    public int Height;
    public String Content;
}
