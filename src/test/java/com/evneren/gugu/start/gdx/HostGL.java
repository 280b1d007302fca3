package com.evneren.gugu.start.gdx;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host's GL (ES 2.0) stand-in, in the place of a device's GPU driver: it draws nothing. Objects get fresh
 * names, shaders compile and link, framebuffers are complete, the limits asked for are a small device's, pixels
 * read back are zero; every other call is answered with nothing (0, false, an empty string).
 */
public final class HostGL {
    /** The GL the host's surface hands its renderer: GL10 for the version strings, GL20 for the rest. */
    public static final Object GL = Proxy.newProxyInstance(HostGL.class.getClassLoader(),
            new Class<?>[]{GL20.class, GL10.class}, (proxy, method, args) -> answer(method.getName(), args, method.getReturnType()));

    private static final AtomicInteger names = new AtomicInteger();
    private static final int[] viewport = new int[4];

    private HostGL() {
    }

    private static Object answer(String name, Object[] args, Class<?> type) {
        switch (name) {
            case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer": case "glGenTexture":
            case "glCreateProgram": case "glCreateShader": case "glGetAttribLocation": case "glGetUniformLocation":
                return names.incrementAndGet();
            case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": case "glGenTextures":
                IntBuffer ids = (IntBuffer) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    ids.put(ids.position() + i, names.incrementAndGet());
                }
                return null;
            case "glGetShaderiv": case "glGetProgramiv": // compile and link status: done
                int pname = (int) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glViewport":
                for (int i = 0; i < 4; i++) {
                    viewport[i] = (int) args[i];
                }
                return null;
            case "glGetIntegerv":
                IntBuffer values = (IntBuffer) args[1];
                switch ((int) args[0]) {
                    case GL20.GL_MAX_TEXTURE_SIZE: case GL20.GL_MAX_RENDERBUFFER_SIZE:
                        values.put(values.position(), 4096);
                        break;
                    case GL20.GL_MAX_TEXTURE_IMAGE_UNITS: case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS: case GL20.GL_MAX_VERTEX_ATTRIBS:
                        values.put(values.position(), 16);
                        break;
                    case GL20.GL_VIEWPORT:
                        for (int i = 0; i < 4; i++) {
                            values.put(values.position() + i, viewport[i]);
                        }
                        break;
                    default:
                        values.put(values.position(), 0);
                }
                return null;
            case "glGetString":
                return (int) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 host" : (int) args[0] == GL20.GL_EXTENSIONS ? "" : "host";
            case "glReadPixels":
                if (args[6] instanceof ByteBuffer) {
                    ByteBuffer pixels = (ByteBuffer) args[6];
                    for (int i = pixels.position(); i < pixels.limit(); i++) {
                        pixels.put(i, (byte) 0);
                    }
                }
                return null;
            default:
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : type == float.class ? (Object) 0f
                        : type == String.class ? "" : null;
        }
    }
}
