/*
 * Holds a screen's name, card id, card model, width and height, set only through its constructors,
 * since the class has getters but no setters. The five-argument constructor forwards to the
 * six-argument one with false.
 */
package com.fenvinor.applibs.entity.model;

import java.io.Serializable;

public class ScreenSettingModel implements Serializable {
    private String name;
    private int width;
    private int height;
    private String cardId;
    private String cardModel;

    public String getCardId() {
        return cardId;
    }

    public String getCardModel() {
        return cardModel;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public ScreenSettingModel(String name, String cardId, String cardModel, int width, int height) {
        this(name, cardId, cardModel, width, height, false);
    }

    /**
     * Sets only the size, so getName, getCardId and getCardModel return null for objects built
     * this way.
     */
    public ScreenSettingModel(int width, int height) {
        this.height = height;
        this.width = width;
    }

    // the flag is not used; it only distinguishes this overload
    public ScreenSettingModel(String name, String cardId, String cardModel, int width, int height, boolean flag) {
        this.name = name;
        this.cardId = cardId;
        this.cardModel = cardModel;
        this.width = width;
        this.height = height;
    }
}
