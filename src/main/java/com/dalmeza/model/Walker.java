/*
 * Plain mutable value holder. Its fields are package-private, so classes in com.dalmeza.model can
 * read them directly, while other code uses the getters and setters.
 */
package com.dalmeza.model;

/**
 * Holds an image id, a distance text in feet and a text.
 */
public class Walker {

    int image;
    String inFeet;
    String text;

    public Walker(int image, String inFeet,String text) {
        this.image = image;
        this.inFeet = inFeet;
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getInFeet() {
        return inFeet;
    }

    public void setInFeet(String inFeet) {
        this.inFeet = inFeet;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
