/*
 * Replaces Matrix4's native calls with Java loops over column-major arrays, where element (row,
 * col) sits at index row + 4 * col. The vector calls share one transform: w is 1 for points and 0
 * for directions, and prj divides by the projected w. The batch forms step through one array by a
 * stride counted in floats.
 */
package com.evneren.gugu.start.gdx;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * libGDX's native matrix maths (column-major 4x4 matrices, as Matrix4 keeps them) done in Java on the host.
 */
@Implements(Matrix4.class)
public class ShadowMatrix4 {

    /** a = a × b */
    @Implementation
    protected static void mul(float[] a, float[] b) {
        // The product is built in a scratch array because a is still read until the last element
        // is done.
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    // A row of a times a column of b; e.g. index 12 (row 0, column 3) multiplies
                    // a[0], a[4], a[8], a[12] by b[12] to b[15].
                    sum += a[row + 4 * k] * b[k + 4 * col];
                }
                r[row + 4 * col] = sum;
            }
        }
        System.arraycopy(r, 0, a, 0, 16);
    }

    @Implementation
    protected static void mulVec(float[] mat, float[] vec) {
        transform(mat, vec, 0, 1, false);
    }

    @Implementation
    protected static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            // Vectors start at offset, offset + stride and so on; with offset 0 and stride 5 they
            // are read at 0, 5 and 10.
            transform(mat, vecs, offset + i * stride, 1, false);
        }
    }

    @Implementation
    protected static void prj(float[] mat, float[] vec) {
        transform(mat, vec, 0, 1, true);
    }

    @Implementation
    protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            transform(mat, vecs, offset + i * stride, 1, true);
        }
    }

    @Implementation
    protected static void rot(float[] mat, float[] vec) {
        transform(mat, vec, 0, 0, false);
    }

    @Implementation
    protected static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            transform(mat, vecs, offset + i * stride, 0, false);
        }
    }

    @Implementation
    protected static boolean inv(float[] values) {
        Matrix4 m = new Matrix4(values);
        // A singular matrix returns false before any inverting, and values are left as they were.
        if (m.det() == 0) {
            return false;
        }
        System.arraycopy(m.inv().val, 0, values, 0, 16);
        return true;
    }

    @Implementation
    protected static float det(float[] values) {
        return new Matrix4(values).det();
    }

    /** The 3-vector at v[o] times the matrix, translated when w is 1, divided by its w when projected. */
    private static void transform(float[] m, float[] v, int o, float w, boolean project) {
        // All three coordinates are read before any is written, because the results overwrite v in
        // place.
        float x = v[o], y = v[o + 1], z = v[o + 2];
        // Under float rules, a projected w of zero gives an infinite scale.
        float scale = project ? 1f / (x * m[3] + y * m[7] + z * m[11] + m[15]) : 1f;
        v[o] = (x * m[0] + y * m[4] + z * m[8] + w * m[12]) * scale;
        v[o + 1] = (x * m[1] + y * m[5] + z * m[9] + w * m[13]) * scale;
        v[o + 2] = (x * m[2] + y * m[6] + z * m[10] + w * m[14]) * scale;
    }
}
