package com.dalmeza.model;

/**
 * Holds an image id, a distance text in feet and a text. The tex accessors read and write text.
 */
public class Walker {

    int image;
    String inFeet;
    String text;

    public Walker(int image, String inFeet,String tex) {
        this.image = image;
        this.inFeet = inFeet;
        this.text = tex;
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

    public String getTex() {
        return text;
    }

    public void setTex(String tex) {
        this.text = tex;
    }
}
