package cn.fenvinor.hdscapp.entity.enumeration;

/**
 * The value being edited in the area position panel: left, top, width or height.
 */
public enum ControlAeaEditType {
    X,
    Y,
    W,
    H
}
