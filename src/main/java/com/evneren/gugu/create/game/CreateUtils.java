/*
 * Static helpers for the create code: colour parsing and hex formatting, rotated bounding-box
 * measurement, texture-size rounding, small string utilities, Android status-bar and toast access,
 * recovery-file detection and collection of remote file URLs referenced by a comic JSON. Every
 * trace overload funnels into the five-argument String version, which posts a toast only when it
 * receives a toast string.
 */
package com.evneren.gugu.create.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.models.json.BlockJson;
import com.evneren.gugu.create.models.json.ComicJson;
import com.evneren.gugu.create.models.json.ComicJsonDeserialiser;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.color.ColorUtils;
import org.andengine.util.math.MathUtils;

public class CreateUtils
{
	private static final String TAG = "CreateUtils:";

	public static Color fromHexString(String colorString)
	{
		int rgbInt = 0;
		try
		{
			rgbInt = android.graphics.Color.parseColor(colorString);
		}
		catch (Exception e)
		{
			// An unparseable string becomes packed ARGB 0, which converts to a colour with all
			// channels and alpha at zero.
			rgbInt = 0;
		}

		return ColorUtils.convertARGBPackedIntToColor(rgbInt);
	}

	public static int getNextPowerOfTwo(int num)
	{
		// Rounds up to a power of two between 32 and 2048: 300 gives 512, 20 gives 32, and
		// anything above 1024 gives 2048.
		num = num > 1024 ? 2048 : num > 512 ? 1024 : num > 256 ? 512 : num > 128 ? 256 : num > 64 ? 128 : num > 32 ? 64 : 32;

		return num;
	}

	public static void trace(final Object src, final String s)
	{
		// Passing -1 as the string id means no toast is looked up, so the null context is never
		// dereferenced.
		trace(src, s, null, -1);
	}

	public static void trace(final Object src, final String logString, String toastString)
	{
		trace(src, logString, ContextUtils.getInstance(), toastString, false);
	}

	public static void trace(final Object src, final String s, final Context context, final int stringId)
	{
		trace(src, s, context, stringId, false);
	}

	public static void trace(final Object src, final String s, final Context context, String toastString)
	{
		trace(src, s, context, toastString, false);
	}

	public static void trace(final Object src, final String s, final Context context, final int toastId, final Boolean isError)
	{
		String toast = null;
		// The resource string is resolved only for a real id, so a null context is acceptable
		// together with -1.
		if (toastId != -1)
			toast = context.getString(toastId);
		trace(src, s, context, toast, isError);
	}

	public static void trace(final Object src, final String s, final Context context, final String toastString, final Boolean isError)
	{
		// The src and message arguments produce no output here; only a non-null toast string has
		// an effect.
		if (toastString != null)
		{
			// The toast is posted to the main looper, so callers on any thread reach the UI
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					ToastUtil.makeToast(context, toastString);
				}
			});
		}
	}

	public static void tracerr(final Object src, final String s)
	{
		tracerr(src, s, null, -1);
	}

	public static void tracerr(final Object src, final String s, final Context context, final int stringId)
	{
		trace(src, s, context, stringId, true);
	}

	public static Boolean needsRecovery()
	{
		// An edit is considered recoverable when the temp editing JSON still exists in the temp
		// directory.
		final String tempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_EDITING_JSON;
		final File file = new File(tempPath);
		return file.exists();
	}

	public static Size getMeasuredBounds(float width, float height, float rotation)
	{
		// handle negatives
		if (rotation < 0)
			rotation = Math.abs(rotation);

		// standardize rotation between 0 and 360
		rotation = rotation % 360;

		// get basic angle
		float a = rotation;
		// Reducing modulo 90 turns every rotation into a quarter-turn plus a remainder; the
		// quarter-turn is handled below by swapping the width and height.
		a = a % 90;
		a = MathUtils.degToRad(a);

		// For width 100, height 50 and rotation 30: height is 0.866*50 + 0.5*100 ≈ 93.3 and width
		// is 0.5*50 + 0.866*100 ≈ 111.6.
		final double mHeight = Math.cos(a) * height + Math.sin(a) * width;
		final double mWidth = Math.sin(a) * height + Math.cos(a) * width;

		Size bounds;

		// swap if figure if is none orthogonal
		if ((rotation >= 90 && rotation < 180) || (rotation >= 270 && rotation < 360))
		{
			bounds = new Size(BigDecimal.valueOf(mHeight).floatValue(), BigDecimal.valueOf(mWidth).floatValue());
		}
		else
		{
			bounds = new Size(BigDecimal.valueOf(mWidth).floatValue(), BigDecimal.valueOf(mHeight).floatValue());
		}

		return bounds;
	}

	public static BaseNode createBaseNode(final float pX, final float pY, final float pW, final float pH, final VertexBufferObjectManager pV)
	{
		final BaseNode node = new BaseNode(pX, pY, pW, pH, pV);
		node.setColor(new Color(Color.TRANSPARENT));

		return node;
	}

	// Find Status Bar Height
	public static int getStatusHeight(Activity activity)
	{
		int result = 0;
		// Looks up the platform's own status_bar_height dimension and returns 0 when the platform
		// does not define it.
		final int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static CharSequence wrapString(String src, String pad, int total)
	{
		// Prepends pad once per missing character: ("7", "0", 3) gives "007"; a string already at
		// or above total is returned unchanged.
		final int diff = total - src.length();
		if (diff > 0)
		{
			for (int i = 0; i < diff; i++)
			{
				src = pad + src;
			}
		}

		return src;
	}

	public static String stringBetweenString(String src, String front, String tail)
	{
		final int frontIndex = src.indexOf(front);
		// The search for tail starts after the first occurrence of front; ("a[b]c", "[", "]")
		// gives "b". If tail is not found, substring throws StringIndexOutOfBoundsException.
		final String s = src.substring(front.length() + frontIndex);
		final int tailIndex = s.indexOf(tail);
		return s.substring(0, tailIndex);
	}

	public static String stripBreaklines(String str)
	{
		// Removes every carriage return and line feed, so separate lines are joined with no
		// separator.
		final String repl = str.replaceAll("(\\r|\\n|\\r\\n)+", "");
		return repl;
	}

	public static String toHexString(float colormatrixR, float colormatrixG, float colormatrixB)
	{
		// change values to int
		final int r = Math.round(colormatrixR * 255);
		final int g = Math.round(colormatrixG * 255);
		final int b = Math.round(colormatrixB * 255);

		return "#" + toHexValue(r) + toHexValue(g) + toHexValue(b);
	}

	public static String toHexString(Color color)
	{
		final int r = Math.round(color.getRed() * 255);
		final int g = Math.round(color.getGreen() * 255);
		final int b = Math.round(color.getBlue() * 255);

		return "#" + toHexValue(r) + toHexValue(g) + toHexValue(b);
	}

	private static String toHexValue(final int number)
	{
		// Only the low byte is kept, so 256 becomes "00"; one-digit values are zero-padded and
		// upper-cased, for example 10 gives "0A".
		final StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
		while (builder.length() < 2)
		{
			builder.insert(0, "0");
		}
		return builder.toString().toUpperCase();
	}

	private ArrayList<String> parseFilesToDeleteInComic(final JsonObject jsonObject)
	{
		final ArrayList<String> list = new ArrayList<String>();
		final GsonBuilder builder = new GsonBuilder();
		// The custom deserializer is registered so the comic and its blocks are built through
		// ComicJsonDeserialiser.
		builder.registerTypeAdapter(ComicJson.class, new ComicJsonDeserialiser());
		final Gson gson = builder.create();
		final ComicJson comic = gson.fromJson(jsonObject, ComicJson.class);

		String file = null;

		// Contains a list of blocks
		final ArrayList<BlockJson> blocks = comic.getBlocks();
		for (int i = 0; i < blocks.size(); i++)
		{
			final BlockJson block = blocks.get(i);

			// Get title
			file = block.getBlockFilename();
			// A title file is collected only when its name contains the titles path, and is
			// rebuilt as server URL + titles path + separator + stripped filename.
			if (file != null && file.contains(Constants.QINIU_COMICS_TITLES_PATH))
			{
				list.add(API.getQiniuServerURL() + Constants.QINIU_COMICS_TITLES_PATH + File.separator + TPUtil.stripFilename(file));
			}

			// Get bg
			final JsonElement bgElement = block.getBg();
			if (bgElement != null)
			{
				JsonObject bgObject = bgElement.getAsJsonObject();
				// A background contributes only when its object has a fullpath entry that contains
				// the backgrounds path; it is rebuilt the same way as titles.
				if (bgObject.get("fullpath") != null)
				{
					file = bgObject.get("fullpath").getAsString();

					if (file != null && file.contains(Constants.QINIU_COMICS_BGS_PATH))
					{
						list.add(API.getQiniuServerURL() + Constants.QINIU_COMICS_BGS_PATH + File.separator + TPUtil.stripFilename(file));
					}
				}
			}
		}

		return list;
	}
}
