package com.evneren.lib.core.common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evneren.lib.core.app.ResourcesUtils;

import java.lang.ref.WeakReference;

public class HtmlStringBuilder {
	/**
	 * Marker written by appendDrawable and stripped by the image getter; only img sources starting
	 * with it are loaded.
	 */
	private static final String SCHEMA_DRAWABLE = "drawable://";

	/**
	 * Accumulated HTML markup; toString and build read it, and clear empties it.
	 */
	private StringBuilder cacheStr = new StringBuilder();
	/**
	 * Listener given to every link span that build creates; it stays null until setLinkClickable
	 * is called.
	 */
	private IOnClickLink onClickLink;
	/**
	 * When null, strings and drawables are looked up through ResourcesUtils instead.
	 */
	private Resources resources;
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Returns null for any source without the prefix, or whose parsed id is 0.
			int res = 0;
			Drawable drawable = null;
			if (source.startsWith(SCHEMA_DRAWABLE)) {
				source = source.replace(SCHEMA_DRAWABLE, "");
				res = TypeParseUtil.parseInt(source);
				if (res != 0) {
					drawable = resources != null ? resources.getDrawable(res) : ResourcesUtils.getDrawable(res);
					if (drawable != null) {
						// A drawable's bounds start empty, so the intrinsic size is set here;
						// CenterAlignImageSpan also measures and positions the image from these
						// bounds.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
				}
			}
			return drawable;
		}
	};

	public HtmlStringBuilder() {
	}

	/**
	 * Drawables and string resources are then looked up in the given resources.
	 */
	public HtmlStringBuilder(Resources resources) {
		this.resources = resources;
	}

	@Override
	public String toString() {
		return cacheStr.toString();
	}

	/**
	 * Only the markup is reset; the stored link listener is kept.
	 */
	public HtmlStringBuilder clear() {
		cacheStr.delete(0, cacheStr.length());
		return this;
	}

	public HtmlStringBuilder appendStr(String content) {
		// Appended without escaping, so any tags in content are interpreted by build; a null
		// content appends the text "null".
		cacheStr.append(content);
		return this;
	}

	public HtmlStringBuilder appendStrRes(@StringRes int res) {
		cacheStr.append(resources != null ? resources.getString(res) : ResourcesUtils.getString(res));
		return this;
	}

	public HtmlStringBuilder appendInt(int value) {
		cacheStr.append(value);
		return this;
	}

	public HtmlStringBuilder appendBool(boolean value) {
		cacheStr.append(value);
		return this;
	}

	public HtmlStringBuilder appendFloat(float value) {
		cacheStr.append(value);
		return this;
	}

	public HtmlStringBuilder appendLong(long value) {
		cacheStr.append(value);
		return this;
	}

	public HtmlStringBuilder appendDouble(double value) {
		cacheStr.append(value);
		return this;
	}

	public HtmlStringBuilder appendSpace() {
		// An entity is used because runs of plain spaces collapse when the HTML is parsed.
		cacheStr.append("&nbsp;");
		return this;
	}

	/**
	 * @param res drawable res
	 */
	public HtmlStringBuilder appendDrawable(@DrawableRes int res) {
		cacheStr.append("<img src=\"")
				.append(SCHEMA_DRAWABLE)
				.append(res)
				.append("\"/>");
		return this;
	}

	/**
	 * @param color format: #FFFFFF
	 * @param content colored string
	 */
	public HtmlStringBuilder appendColorStr(String color, String content) {
		// Null or empty content becomes "". The content is HTML-escaped and shows literally,
		// unlike appendStr and appendLink; the color is inserted as given.
		content = StringUtils.isStrEmpty(content) ? "" : content;
		cacheStr.append("<font color=\"")
				.append(color)
				.append("\">")
				.append(TextUtils.htmlEncode(content))
				.append("</font>");
		return this;
	}

	/**
	 * link string
	 * @param name link text
	 * @param value link target
     */
	public HtmlStringBuilder appendLink(String name, String value) {
		// Both the target and the text are inserted without escaping.
		cacheStr.append("<a href=\"")
				.append(value)
				.append("\">")
				.append(name)
				.append("</a>");
		return this;
	}

	/**
	 * add a line break
	 */
	public HtmlStringBuilder appendNewLine() {
		cacheStr.append("<br>");
		return this;
	}

	/**
	 * append styled string
	 */
	public HtmlStringBuilder appendStyleStr(StyleTextBuilder builder) {
		// StyleTextBuilder.build resets its own buffer, so the same builder can be appended again
		// after changing its settings.
		cacheStr.append(builder.build());
		return this;
	}

	public HtmlStringBuilder setLinkClickable(TextView textView, IOnClickLink onClickLink) {
		// The movement method is a single shared instance; the listener reaches only spans created
		// by later build calls.
		textView.setMovementMethod(HtmlLinkMovementMethod.getInstance());
		this.onClickLink = onClickLink;
		return this;
	}

	public CharSequence build() {
		// Spans can only be replaced when the parsed result is a mutable SpannableStringBuilder;
		// otherwise it is returned unchanged.
		Spanned spanned = Html.fromHtml(cacheStr.toString(), imageGetter, null);
		if (spanned instanceof SpannableStringBuilder) {
			int size = spanned.length();
			ImageSpan[] imageSpans = spanned.getSpans(0, size, ImageSpan.class);
			for (ImageSpan span : imageSpans) {
				int start = spanned.getSpanStart(span);
				int end = spanned.getSpanEnd(span);
				// Each replacement keeps the original span's range and drawable.
				CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(span.getDrawable(), ImageSpan.ALIGN_BASELINE);
				SpannableStringBuilder ssb = (SpannableStringBuilder) spanned;
				ssb.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				ssb.removeSpan(span);
			}
			URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
			for (URLSpan span : urlSpans) {
				int start = spanned.getSpanStart(span);
				int end = spanned.getSpanEnd(span);
				CustomUrlSpan customUrlSpan = new CustomUrlSpan(span.getURL());
				// The span holds the listener only weakly, so a listener with no other strong
				// reference can be collected, and clicks then do nothing.
				customUrlSpan.setOnClickLink(onClickLink);
				SpannableStringBuilder ssb = (SpannableStringBuilder) spanned;
				ssb.setSpan(customUrlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.removeSpan(span);
			}
		}
		return spanned;
	}

	/**
	 * Receives the clicked view and the link's href.
	 */
	public interface IOnClickLink {
		void onClickLink(View view, String url);
	}

	/**
	 * Places an image so that its vertical center lines up with the center of the surrounding
	 * text.
	 */
	private static final class CenterAlignImageSpan extends ImageSpan {

		CenterAlignImageSpan(Drawable b, int verticalAlignment) {
			super(b, verticalAlignment);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			// fm may be null when only the width is requested. Example: font height 40 gives
			// centerY 20 and detla 10; drawable height 30 gives drCenterY 15, so ascent is -25 and
			// descent 5, reserving 25 above the baseline and 5 below.
			if (fm != null) {
				Paint.FontMetrics fmPaint = paint.getFontMetrics();
				int fontHeight = (int) (fmPaint.bottom - fmPaint.top);
				int drHeight = rect.bottom - rect.top;
				int centerY = fontHeight / 2;
				int drCenterY = drHeight / 2;
				int detla = centerY / 2;
				fm.ascent = -(drCenterY + detla);
				fm.bottom = drCenterY - detla;
				fm.descent = drCenterY - detla;
				fm.top = fm.ascent;
			}
			// The bounds start at 0, so right equals the drawable width.
			return rect.right;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
						 int bottom, Paint paint) {
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			Drawable d = getDrawable();
			// Midpoint between the text's ascent and descent, moved up by half the drawable
			// height. Example: y 100, ascent -30, descent 8 give 89; a bottom of 20 gives 79, so
			// the image spans 79 to 99.
			int transY = (y + y + fm.descent + fm.ascent) / 2;
			transY = transY - (d.getBounds().bottom / 2);
			// Save and restore keep the translation from affecting later drawing on the canvas.
			canvas.save();
			canvas.translate(x, transY);
			d.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Wraps one piece of content in style tags; its settings persist across build calls until
	 * clean resets them.
	 */
	public static final class StyleTextBuilder {
		private String content;
		private String color;
		/**
		 * Number of nested big or small tags; each scaleBig or scaleSmall call adds one more
		 * level.
		 */
		private int bigTagCount = 0, smallTagCount = 0;
		private boolean isItalic = false, isUnderLine = false,
				isEm = false, isBold = false;
		private String href;
		private StringBuilder strBuilder = new StringBuilder();

		public StyleTextBuilder setContent(String content) {
			this.content = content;
			return this;
		}

		public StyleTextBuilder setColor(String color) {
			this.color = color;
			return this;
		}

		/**
		 * scale big
		 */
		public StyleTextBuilder scaleBig() {
			bigTagCount++;
			return this;
		}

		/**
		 * scale small
		 */
		public StyleTextBuilder scaleSmall() {
			smallTagCount++;
			return this;
		}

		/**
		 * scale to normal size
		 */
		public StyleTextBuilder scaleToNormal() {
			bigTagCount = smallTagCount = 0;
			return this;
		}

		public StyleTextBuilder setItalic(boolean isItalic) {
			this.isItalic = isItalic;
			return this;
		}

		public StyleTextBuilder setUnderLine(boolean isUnderLine) {
			this.isUnderLine = isUnderLine;
			return this;
		}

		public StyleTextBuilder setEm(boolean isEm) {
			this.isEm = isEm;
			return this;
		}

		public StyleTextBuilder setBold(boolean isBold) {
			this.isBold = isBold;
			return this;
		}

		public StyleTextBuilder setHref(String href) {
			this.href = href;
			return this;
		}

		public StyleTextBuilder clean() {
			strBuilder.delete(0, strBuilder.length());
			content = color = href = null;
			bigTagCount = smallTagCount = 0;
			isItalic = isUnderLine = isEm = isBold = false;
			return this;
		}

		/**
		 * Opens font, a, big, small, i, u, em, b in that order and closes them in reverse so the
		 * tags nest. Example: color "#FF0000", one scaleBig, bold and content "Hi" give <font
		 * color="#FF0000"><big><b>Hi</b></big></font>. A null content appends "null", and color
		 * and href are inserted as given.
		 */
		public String build() {
			strBuilder.delete(0, strBuilder.length());
			if (!TextUtils.isEmpty(color)) {
				strBuilder.append("<font color=\"")
						.append(color)
						.append("\">");
			}
			if (!TextUtils.isEmpty(href)) {
				strBuilder.append("<a href=\"")
						.append(href)
						.append("\">");
			}
			if (bigTagCount > 0) {
				for (int i = 0; i < bigTagCount; i++) {
					strBuilder.append("<big>");
				}
			}
			if (smallTagCount > 0) {
				for (int i = 0; i < smallTagCount; i++) {
					strBuilder.append("<small>");
				}
			}
			if (isItalic) {
				strBuilder.append("<i>");
			}
			if (isUnderLine) {
				strBuilder.append("<u>");
			}
			if (isEm) {
				strBuilder.append("<em>");
			}
			if (isBold) {
				strBuilder.append("<b>");
			}
			strBuilder.append(content);
			if (isBold) {
				strBuilder.append("</b>");
			}
			if (isEm) {
				strBuilder.append("</em>");
			}
			if (isUnderLine) {
				strBuilder.append("</u>");
			}
			if (isItalic) {
				strBuilder.append("</i>");
			}
			if (smallTagCount > 0) {
				for (int i = 0; i < smallTagCount; i++) {
					strBuilder.append("</small>");
				}
			}
			if (bigTagCount > 0) {
				for (int i = 0; i < bigTagCount; i++) {
					strBuilder.append("</big>");
				}
			}
			if (!TextUtils.isEmpty(href)) {
				strBuilder.append("</a>");
			}
			if (!TextUtils.isEmpty(color)) {
				strBuilder.append("</font>");
			}
			return strBuilder.toString();
		}
	}

	/**
	 * One lazily created instance is shared by every TextView passed to setLinkClickable.
	 */
	private static class HtmlLinkMovementMethod extends LinkMovementMethod {
		static HtmlLinkMovementMethod sInstance;

		public static HtmlLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new HtmlLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch point into layout coordinates by removing padding and adding
				// the scroll offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Spans are looked up at the single character offset nearest the touch.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					// Release fires the first span found and clears the selection; press only
					// highlights that span's range.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
						Selection.removeSelection(buffer);
					}
					else {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					// Returns true, which consumes touches that land on a link.
					return true;
				}
				else {
					Selection.removeSelection(buffer);
				}
			}

			// Moves, cancels and touches outside links fall through to the standard link handling.
			return super.onTouchEvent(widget, buffer, event);
		}
	}

	private static final class CustomUrlSpan extends URLSpan {
		/**
		 * Needed for parceling; a span rebuilt from a parcel has no listener.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			@Override
			public CustomUrlSpan createFromParcel(Parcel parcel) {
				return new CustomUrlSpan(parcel);
			}

			@Override
			public CustomUrlSpan[] newArray(int i) {
				return new CustomUrlSpan[i];
			}
		};
		private WeakReference<IOnClickLink> onClickLink;

		public CustomUrlSpan(String url) {
			super(url);
		}

		public CustomUrlSpan(Parcel src) {
			super(src);
		}

		public void setOnClickLink(IOnClickLink onClickLink) {
			this.onClickLink = new WeakReference<>(onClickLink);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
		}

		@Override
		public void onClick(View widget) {
			// Replaces URLSpan's default click, which opens the URL, and does nothing when no
			// listener is set or it has been collected.
			if (onClickLink != null && onClickLink.get() != null) {
				onClickLink.get().onClickLink(widget, getURL());
			}
		}
	}
}
