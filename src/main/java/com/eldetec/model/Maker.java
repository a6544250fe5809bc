/*
 * Holds four values fixed when the object is built: a name, an int image value, an instruction
 * text and a type string, each read back only through its getter.
 */
package com.eldetec.model;

public class Maker {
    String name;
    int image;
    String instruction;
    String makertype;

    public Maker(String name, int image, String instruction,String makertype) {
        this.name = name;
        this.image = image;
        this.instruction = instruction;
        this.makertype = makertype;
    }

    public String getName() { return name; }

    public int getImage() { return image; }

    public String getInstruction() {
        return instruction;
    }

    public String getMakertype() {
        return makertype;
    }
}
