/*
 * A mutable 3D vector of doubles, used for positions, sizes, rotations, cameras and lights in the
 * viewer. The fields are public and are changed in place; the *AndCreate methods return new vectors.
 */
package com.belvanex.threedviewer.math;

public class Vector3 {
    public enum Axis {
        X, Y, Z
    }

    public double x;
    public double y;
    public double z;

    public Vector3() {
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Adds v to this vector in place and returns this vector.
     */
    public Vector3 add(Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public static Vector3 addAndCreate(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3 subtractAndCreate(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    @Override
    public Vector3 clone() {
        return new Vector3(x, y, z);
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + ", " + z + "}";
    }
}
