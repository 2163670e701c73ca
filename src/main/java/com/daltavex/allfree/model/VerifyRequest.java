package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a picture captcha: the captcha type and the tapped points, in image pixels.
 */
public class VerifyRequest implements Serializable {
    private int verificaType;
    private List<FontPoints> fontPoints = new ArrayList<>();

    public int getVerificaType() {
        return verificaType;
    }

    public void setVerificaType(int verificaType) {
        this.verificaType = verificaType;
    }

    public List<FontPoints> getFontPoints() {
        return fontPoints;
    }

    public void setFontPoints(List<FontPoints> fontPoints) {
        this.fontPoints = fontPoints;
    }
}
