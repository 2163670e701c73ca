/*
 * Serializable storage choice with title, path, write and phone flags and preformatted size text.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * SD卡选择
 */

public class SDCardChooseBean implements Serializable{

    public String title;
    public String path;
    public boolean isCanWrite;
    public boolean isPhoneExt;
    public String sizeStr;

}
