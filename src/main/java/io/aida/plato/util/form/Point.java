/*
 * An immutable pair of float coordinates, x and y.
 */
package io.aida.plato.util.form;

public final class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }
}
