/*
 * Serializable verification-code payload holding a verification type, a list of font points, an
 * app id and a user identifier. The list and strings start non-null (an empty list, empty
 * strings), but the setters store whatever is passed, including null.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageCode implements Serializable {
    private int verificaType;
    private List<FontPoints> fontPoints = new ArrayList<>();
    private String appId = "";
    private String userIdentifier = "";

    public int getVerificaType() {
        return verificaType;
    }

    public void setVerificaType(int verificaType) {
        this.verificaType = verificaType;
    }

    public List<FontPoints> getFontPoints() {
        return fontPoints;
    }

    /**
     * Stores the given list reference as is, so later changes by the caller show through
     * getFontPoints.
     */
    public void setFontPoints(List<FontPoints> fontPoints) {
        this.fontPoints = fontPoints;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /**
     * appId has no setter here; it keeps its empty default unless field-level deserialization
     * fills it.
     */
    public String getAppId() {
        return appId;
    }
}
