package cn.fenvinor.singlecolor.model;

/**
 * Content of an area: text, image, clock, animated word, timer, counter or sensor reading. A
 * widget is a leaf of the screen tree.
 */
public class Widget extends Node {

    public Widget() {
    }
}
