package com.ralverex.graphics;

/**
 * A pair of ints: a position or a size in pixels.
 */
public class PointInt {
    /**
     * The fields are public and mutable, so every holder of one instance sees every change.
     */
    public int X;
    public int Y;

    public PointInt(int x, int y) {
        X = x;
        Y = y;
    }
}
