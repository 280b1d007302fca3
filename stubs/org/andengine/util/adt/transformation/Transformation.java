// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.adt.transformation;

/** 2D affine map: x' = a*x + c*y + tx, y' = b*x + d*y + ty. The post* calls apply a step after the current map. */
public class Transformation {
    private float a = 1, b, c, d = 1, tx, ty;

    public Transformation setToIdentity() { a = 1; b = 0; c = 0; d = 1; tx = 0; ty = 0; return this; }
    public Transformation setTo(Transformation t) { a = t.a; b = t.b; c = t.c; d = t.d; tx = t.tx; ty = t.ty; return this; }

    private Transformation post(float pA, float pB, float pC, float pD, float pTX, float pTY) {
        float na = pA * a + pC * b, nb = pB * a + pD * b, nc = pA * c + pC * d, nd = pB * c + pD * d;
        float ntx = pA * tx + pC * ty + pTX, nty = pB * tx + pD * ty + pTY;
        a = na; b = nb; c = nc; d = nd; tx = ntx; ty = nty;
        return this;
    }

    public Transformation postTranslate(float pX, float pY) { return post(1, 0, 0, 1, pX, pY); }
    public Transformation postScale(float pX, float pY) { return post(pX, 0, 0, pY, 0, 0); }
    /** Clockwise in degrees, as the engine's y-up rotation is. */
    public Transformation postRotate(float pDegrees) {
        double r = Math.toRadians(-pDegrees);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        return post(cos, sin, -sin, cos, 0, 0);
    }
    public Transformation postConcat(Transformation t) { return post(t.a, t.b, t.c, t.d, t.tx, t.ty); }

    public Transformation invert() {
        float det = a * d - b * c;
        if (det == 0) return this;
        float na = d / det, nb = -b / det, nc = -c / det, nd = a / det;
        float ntx = -(na * tx + nc * ty), nty = -(nb * tx + nd * ty);
        a = na; b = nb; c = nc; d = nd; tx = ntx; ty = nty;
        return this;
    }

    /** Transforms x/y pairs in place. */
    public void transform(float[] pVertices) {
        for (int i = 0; i + 1 < pVertices.length; i += 2) {
            float x = pVertices[i], y = pVertices[i + 1];
            pVertices[i] = a * x + c * y + tx;
            pVertices[i + 1] = b * x + d * y + ty;
        }
    }
}
