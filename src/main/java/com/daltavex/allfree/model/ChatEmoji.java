package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * One emoji of the emoji list: its name (the text key) and the asset path of its picture.
 */
public class ChatEmoji implements Serializable {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
