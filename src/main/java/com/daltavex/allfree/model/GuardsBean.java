/*
 * Serializable record pairing a url with an optional source url, a path and a size; the strings
 * start empty, not null.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class GuardsBean implements Serializable {
    public String path = "";
    public String url = "";
    public String sourceUrl = "";
    public long size;

    public GuardsBean(String url) {
        this.url = url;
    }

    public GuardsBean(String url, String sourceUrl) {
        this.url = url;
        this.sourceUrl = sourceUrl;
    }
}
