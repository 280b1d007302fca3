// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.algorithm.collision;

import org.andengine.util.adt.transformation.Transformation;

public class EntityCollisionChecker extends BaseCollisionChecker {
    /** Writes the four corners of the local rectangle (x, y, w, h), mapped by pTransformation, into pVertices. */
    public static void fillVertices(float pX, float pY, float pWidth, float pHeight, Transformation pTransformation, float[] pVertices) {
        pVertices[0] = pX; pVertices[1] = pY;
        pVertices[2] = pX + pWidth; pVertices[3] = pY;
        pVertices[4] = pX + pWidth; pVertices[5] = pY + pHeight;
        pVertices[6] = pX; pVertices[7] = pY + pHeight;
        pTransformation.transform(pVertices);
    }
}
