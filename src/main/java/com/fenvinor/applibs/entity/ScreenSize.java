/*
 * Immutable width and height pair; both fields are final and set once.
 */
package com.fenvinor.applibs.entity;

import java.io.Serializable;

public class ScreenSize implements Serializable {
    private final int width;
    private final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
