// Stand-in for the SVGA player's parsed animation (com.opensource.svgaplayer); holds the raw bytes only, renders nothing.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
