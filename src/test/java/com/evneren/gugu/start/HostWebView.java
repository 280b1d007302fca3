// Stand-in for the device's WebView renderer (Chromium), which the host (Robolectric) lacks; it runs no JavaScript.
package com.evneren.gugu.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's WebView (registered in robolectric.properties). A page is fetched as a device fetches
 * it (http from the replacement back end, file: from disk) and reported to the screen's own
 * clients in a device's order: onPageStarted, progress, an error (onReceivedError,
 * onReceivedHttpError), the title, onPageCommitVisible, onPageFinished. A redirect and a tapped link
 * are navigations the page makes: shouldOverrideUrlLoading decides them. The page shows its text,
 * links and images (Html's own reading of it); its scripts do not run: "javascript:" URLs are
 * recorded, and the bridges the screens add stay callable through getJavascriptInterface.
 * The web comic reader's page (H5Activity's local/mobile/index.html) is the app's own H5 bundle,
 * which this source does not hold: its part is played here through the app's bridge "android",
 * as its script would: on Jstart() it reads the comic JSON that JIgetFullDataPath names, shows its
 * pages' images (JIgetQiniuPathPrefix + block_filename, in their order) and calls JIcomplete and
 * JIloadHide, or JIloadFailed when the JSON can't be had. Bridge calls run off the main thread, as
 * a device's do.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final int PAD = 4;
    @RealObject
    private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The navigation in flight: answers of an older one are dropped. */
    private int navigation;
    private Page page;
    private Layout layout;
    private Integer background;

    /** What a navigation found: the text read, or the redirect, the error or the HTTP status. */
    private static final class Page {
        String url, type = "text/html", location, error, title;
        int status, code;
        byte[] body = new byte[0];
        Spanned content = new SpannableString("");
        boolean reader;
        /** Where the element that the URL's fragment names starts in the text, or -1. */
        int anchor = -1;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url == null) return;
        if (url.startsWith("javascript:")) {
            // a call into the page's script; only the reader's Jstart() is played
            if (page != null && page.reader && url.startsWith("javascript:Jstart(")) {
                int n = navigation;
                background(() -> readComic(n));
            }
            return;
        }
        navigate(url, true);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        String url = TextUtils.isEmpty(baseUrl) ? "about:blank" : baseUrl;
        int n = start(url);
        background(() -> {
            Page p = new Page();
            p.url = url;
            p.status = 200;
            p.body = String.valueOf(data).getBytes(StandardCharsets.UTF_8);
            p.type = mimeType == null ? "text/html" : mimeType;
            render(p);
            main.post(() -> finish(n, p, false));
        });
    }

    @Implementation
    @Override
    protected void goBack() {
        if (!canGoBack()) return;
        super.goBack();
        navigate(copyBackForwardList().getCurrentItem().getUrl(), false);
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        navigation++;
    }

    @Implementation
    @Override
    protected String getUrl() {
        return page == null ? null : page.url;
    }

    @Implementation
    @Override
    protected String getOriginalUrl() {
        return getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return page == null ? null : page.title;
    }

    @Implementation
    @Override
    protected void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        background = color;
    }

    @Implementation
    protected int getContentHeight() {
        return (int) (height(view.getWidth()) / getScale());
    }

    @Implementation
    protected float getScale() {
        return view.getResources().getDisplayMetrics().density;
    }

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        reflector(Real.class, view).onMeasure(widthSpec, heightSpec);
        int mode = View.MeasureSpec.getMode(heightSpec);
        if (mode != View.MeasureSpec.EXACTLY && page != null) {
            int h = height(view.getMeasuredWidth());
            if (mode == View.MeasureSpec.AT_MOST) h = Math.min(h, View.MeasureSpec.getSize(heightSpec));
            ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
                    ClassParameter.from(int.class, view.getMeasuredWidth()), ClassParameter.from(int.class, h));
        }
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background == null ? Color.WHITE : background);
        if (height(view.getWidth()) > 0) {
            canvas.save();
            canvas.translate(PAD, PAD);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /** The text of the page's lines that the view shows now, as a person reads it in the window. */
    public String shownText() {
        if (height(view.getWidth()) == 0 || view.getHeight() == 0) return "";
        int top = layout.getLineForVertical(view.getScrollY() - PAD);
        int bottom = layout.getLineForVertical(view.getScrollY() + view.getHeight() - PAD - 1);
        return page.content.subSequence(layout.getLineStart(top), layout.getLineEnd(bottom)).toString();
    }

    /** A tap on a link is a navigation of the page. */
    @Implementation(methodName = "onTouchEvent")
    protected boolean touch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && height(view.getWidth()) > 0) {
            int line = layout.getLineForVertical((int) event.getY() + view.getScrollY() - PAD);
            int at = layout.getOffsetForHorizontal(line, event.getX() - PAD);
            URLSpan[] links = page.content.getSpans(at, at, URLSpan.class);
            if (links.length > 0) {
                String to = URI.create(page.url.startsWith("about:") ? "" : page.url).resolve(links[0].getURL()).toString();
                if (!override(to, false)) navigate(to, true);
            }
        }
        return true;
    }

    /** A device's renderer sets the view's frame itself (through View's own setFrame). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = reflector(Frame.class, view).setFrame(left, top, right, bottom);
        if (page != null && page.anchor >= 0 && height(view.getWidth()) > 0) {
            // a page opened at a fragment shows the element it names at the top, as far as the page reaches
            int y = layout.getLineTop(layout.getLineForOffset(page.anchor)) + PAD;
            view.scrollTo(0, Math.max(0, Math.min(y, height(view.getWidth()) - view.getHeight())));
            page.anchor = -1;
        }
        return changed;
    }

    @ForType(View.class)
    interface Frame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @ForType(WebView.class)
    interface Real {
        @Direct
        void onMeasure(int widthSpec, int heightSpec);
    }

    private int height(int width) {
        if (page == null || width <= 2 * PAD) return 0;
        if (layout == null || layout.getWidth() != width - 2 * PAD) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(15 * getScale());
            paint.linkColor = 0xff1a5fb4;
            layout = StaticLayout.Builder.obtain(page.content, 0, page.content.length(), paint, width - 2 * PAD).build();
        }
        return layout.getHeight() + 2 * PAD;
    }

    private int start(String url) {
        int n = ++navigation;
        main.post(() -> {
            if (n != navigation) return;
            WebViewClient client = getWebViewClient();
            if (client != null) client.onPageStarted(view, url, null);
            progress(10);
        });
        return n;
    }

    /** The renderer's own thread: fetching and the page's bridge calls run off the main thread. */
    private static void background(Runnable work) {
        Thread t = new Thread(work, "host-web");
        t.setDaemon(true);
        t.start();
    }

    private void navigate(String url, boolean newEntry) {
        int n = start(url);
        background(() -> {
            Page p = fetch(url);
            if (p.location == null) render(p);
            main.post(() -> finish(n, p, newEntry));
        });
    }

    private void finish(int n, Page p, boolean newEntry) {
        if (n != navigation) return;
        if (p.location != null) {
            // the server sent the page on: a navigation the page's client may take over
            if (!override(p.location, true)) navigate(p.location, newEntry);
            return;
        }
        page = p;
        layout = null;
        if (newEntry && !p.url.startsWith("about:")) pushEntryToHistory(p.url);
        view.setWillNotDraw(false);
        view.requestLayout();
        view.invalidate();
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (client != null && p.error != null) {
            client.onReceivedError(view, request(p.url, false), new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return p.code;
                }

                @Override
                public CharSequence getDescription() {
                    return p.error;
                }
            });
        } else if (client != null && p.status >= 400) {
            client.onReceivedHttpError(view, request(p.url, false), new WebResourceResponse(p.type, "UTF-8", p.status,
                    "HTTP " + p.status, Collections.emptyMap(), new ByteArrayInputStream(p.body)));
        }
        progress(80);
        if (chrome != null) chrome.onReceivedTitle(view, p.title);
        if (client != null) client.onPageCommitVisible(view, p.url);
        progress(100);
        if (client != null) client.onPageFinished(view, p.url);
    }

    private void progress(int percent) {
        WebChromeClient chrome = getWebChromeClient();
        if (chrome != null) chrome.onProgressChanged(view, percent);
    }

    private boolean override(String url, boolean redirect) {
        WebViewClient client = getWebViewClient();
        return client != null && client.shouldOverrideUrlLoading(view, request(url, redirect));
    }

    private static WebResourceRequest request(String url, boolean redirect) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return !redirect;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Reads the url: its status and body, its redirect, or the network's error as a device names it. */
    private static Page fetch(String url) {
        Page p = new Page();
        p.url = url;
        try {
            String scheme = Uri.parse(url).getScheme();
            if ("about".equals(scheme)) {
                p.status = 200;
            } else if ("file".equals(scheme)) {
                File file = new File(URI.create(url).getPath());
                // the app's own H5 reader bundle, played here (see above)
                p.reader = file.getPath().endsWith(File.separator + "mobile" + File.separator + "index.html");
                if (!p.reader) p.body = Files.readAllBytes(file.toPath());
                p.status = 200;
                if (url.endsWith(".json")) p.type = "application/json";
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                p.status = c.getResponseCode();
                if (p.status >= 300 && p.status < 400 && c.getHeaderField("Location") != null) {
                    p.location = URI.create(url).resolve(c.getHeaderField("Location")).toString();
                }
                if (c.getContentType() != null) p.type = c.getContentType();
                try (InputStream in = p.status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                    if (in != null) p.body = in.readAllBytes();
                }
            } else {
                fail(p, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
            }
        } catch (UnknownHostException e) {
            fail(p, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED");
        } catch (ConnectException e) {
            fail(p, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED");
        } catch (SocketTimeoutException e) {
            fail(p, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT");
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException e) {
            fail(p, WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND");
        } catch (Exception e) {
            fail(p, WebViewClient.ERROR_UNKNOWN, "net::ERR_FAILED");
        }
        return p;
    }

    private static void fail(Page p, int code, String error) {
        p.code = code;
        p.error = error;
        p.body = new byte[0];
    }

    /** The page as shown: its title, and its body's text, links and images (fetched here). */
    private void render(Page p) {
        String html;
        if (p.error != null) {
            html = TextUtils.htmlEncode(p.url) + "<br>" + p.error;
        } else if (p.type.startsWith("image/")) {
            html = "<img src=\"" + TextUtils.htmlEncode(p.url) + "\">";
        } else if (p.type.startsWith("text/html")) {
            html = p.text();
            java.util.regex.Matcher title = java.util.regex.Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            if (title.find()) p.title = Html.fromHtml(title.group(1), Html.FROM_HTML_MODE_LEGACY).toString().trim();
            html = html.replaceAll("(?is)<(head|script|style)\\b[^>]*>.*?</\\1\\s*>", "");
            // the element that the URL's fragment names, which a device scrolls to
            String fragment = p.url.contains("#") ? p.url.substring(p.url.indexOf('#') + 1) : "";
            if (!fragment.isEmpty()) {
                html = html.replaceFirst("(?i)(<[a-z][^>]*\\s(?:id|name)=\"" + java.util.regex.Pattern.quote(fragment) + "\"[^>]*>)", "$1<anchor></anchor>");
            }
        } else {
            html = TextUtils.htmlEncode(p.text()).replace("\n", "<br>");
        }
        if (p.title == null) p.title = p.url;
        int width = (view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels) - 2 * PAD;
        p.content = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, src -> image(p.url, src, width, p.reader),
                (opening, tag, output, xml) -> {
                    if (opening && tag.equalsIgnoreCase("anchor")) p.anchor = output.length();
                });
    }

    /** An image of the page, as wide as the page at most (the reader's pages: as wide); a grey box where it can't be had. */
    private Drawable image(String pageUrl, String src, int width, boolean fit) {
        Bitmap b = null;
        try {
            Page p = fetch(pageUrl.startsWith("about:") ? src : URI.create(pageUrl).resolve(src.replace(" ", "%20")).toString());
            if (p.status == 200) b = BitmapFactory.decodeByteArray(p.body, 0, p.body.length);
        } catch (IllegalArgumentException e) {
            // not a URL: no image
        }
        Drawable d;
        int w, h;
        if (b == null || b.getWidth() == 0) {
            d = new ColorDrawable(Color.LTGRAY);
            w = h = (int) (24 * getScale());
        } else {
            d = new BitmapDrawable(view.getResources(), b);
            w = fit ? width : Math.min(width, Math.round(b.getWidth() * getScale()));
            h = b.getHeight() * w / b.getWidth();
        }
        d.setBounds(0, 0, w, h);
        return d;
    }

    /** The reader bundle's part on Jstart(): the comic's pages, from the JSON its bridge names. */
    private void readComic(int n) {
        Object bridge = getJavascriptInterface("android");
        try {
            Page json = fetch(String.valueOf(bridge(bridge, "JIgetFullDataPath")));
            if (json.status != 200) {
                bridge(bridge, "JIloadFailed");
                return;
            }
            String prefix = String.valueOf(bridge(bridge, "JIgetQiniuPathPrefix"));
            JSONArray blocks = new JSONObject(json.text()).optJSONArray("blocks");
            List<JSONObject> pages = new ArrayList<>();
            for (int i = 0; blocks != null && i < blocks.length(); i++) {
                JSONObject b = blocks.optJSONObject(i);
                if (b != null && b.optString("type").matches("block|strip|vr_block")) pages.add(b);
            }
            pages.sort((a, b) -> a.optInt("order") - b.optInt("order"));
            StringBuilder html = new StringBuilder();
            for (JSONObject b : pages) {
                String file = b.optString("block_filename");
                html.append("<img src=\"").append(TextUtils.htmlEncode(file.contains("://") ? file : prefix + file)).append("\"><br>");
            }
            Page p = new Page();
            p.url = page.url;
            p.reader = true;
            p.body = html.toString().getBytes(StandardCharsets.UTF_8);
            render(p);
            main.post(() -> {
                if (n != navigation) return;
                page = p;
                layout = null;
                view.requestLayout();
                view.invalidate();
            });
            bridge(bridge, "JIcomplete");
            bridge(bridge, "JIloadHide");
        } catch (Exception e) {
            System.err.println("host web view: the comic reader's page failed: " + e);
        }
    }

    /** A call of the page's script into a bridge the screen added (undefined gives null). */
    private static Object bridge(Object bridge, String name) throws ReflectiveOperationException {
        if (bridge == null) return null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 0 && m.isAnnotationPresent(JavascriptInterface.class)) {
                return m.invoke(bridge);
            }
        }
        return null;
    }
}
