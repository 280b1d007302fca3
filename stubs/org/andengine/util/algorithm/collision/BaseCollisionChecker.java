// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.algorithm.collision;

public class BaseCollisionChecker {
    /** Whether the point lies inside the polygon given as pVertexCount x/y pairs (even-odd rule). */
    public static boolean checkContains(float[] pVertices, int pVertexCount, float pX, float pY) {
        boolean inside = false;
        for (int i = 0, j = pVertexCount - 1; i < pVertexCount; j = i++) {
            float xi = pVertices[2 * i], yi = pVertices[2 * i + 1], xj = pVertices[2 * j], yj = pVertices[2 * j + 1];
            if ((yi > pY) != (yj > pY) && pX < (xj - xi) * (pY - yi) / (yj - yi) + xi) inside = !inside;
        }
        return inside;
    }
}
