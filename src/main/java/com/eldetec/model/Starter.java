/*
 * Holds a name, an image number and a type, set by the constructor and read back through getters.
 */
package com.eldetec.model;

public class Starter {
    String name;
    int image;
    String type;

    public Starter(String name, int image, String type) {
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public String getName() { return name; }

    public int getImage() { return image; }

    public String getType() {
        return type;
    }
}
