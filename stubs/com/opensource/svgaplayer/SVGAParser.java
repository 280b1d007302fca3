// Stand-in for the SVGA player's parser (com.opensource.svgaplayer): reads the file's bytes (asset or URL) into an entity, or calls onError when they can't be read; decodes nothing. Callbacks arrive on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        byte[] data = null;
        try (InputStream in = context.getAssets().open(name)) {
            data = readAll(in);
        } catch (IOException ignored) {
        }
        deliver(data, callback);
    }

    public void parse(String assetName, ParseCompletion callback) {
        decodeFromAssets(assetName, callback);
    }

    public void parse(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try (InputStream in = url.openStream()) {
                    data = readAll(in);
                } catch (IOException ignored) {
                }
                deliver(data, callback);
            }
        }, "SVGAParser").start();
    }

    private void deliver(final byte[] data, final ParseCompletion callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.length == 0) {
                    callback.onError();
                } else {
                    // The bytes are kept undecoded in this stub, unlike the SVGA player, which
                    // parses the file, so any non-empty read counts as success.
                    callback.onComplete(new SVGAVideoEntity(data));
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
