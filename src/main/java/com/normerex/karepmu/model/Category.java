package com.normerex.karepmu.model;

/**
 * One category of the server's list: child is the number of wallpapers it holds.
 */
public class Category {

    private int id;
    private int child;
    private String name;
    private String image;
    private String thumbnail;

    public Category(int id, int child, String name, String image, String thumbnail) {
        this.id = id;
        this.child = child;
        this.name = name;
        this.image = image;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public int getChild() {
        return child;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
