// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): where a downloaded picture is kept.
package com.canyinghao.canokhttp.downpic;

public class PictureBean {

    /** Full path of the picture file. */
    public String path;

    public PictureBean(String path) {
        this.path = path;
    }
}
