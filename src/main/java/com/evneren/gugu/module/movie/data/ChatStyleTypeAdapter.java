/*
 * Converts a chat style to and from JSON by hand with Gson's streaming reader and writer, so the
 * key names are kept here and not in annotations on ChatStyle or ChatBubble. The writer emits
 * style_id, name and up to two nested bubble objects, each with img, bubble_text_color and four
 * edge paddings. The reader accepts the same shape in any key order. Both bubble blocks use
 * identical keys, so a change to one bubble's format must be made in both branches of each method.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.evneren.gugu.data.model.creation.ChatBubble;
import com.evneren.gugu.data.model.creation.ChatStyle;

import java.io.IOException;

public class ChatStyleTypeAdapter extends TypeAdapter<ChatStyle> {

    /**
     * Fields of value are read without a null check, so callers must pass a non-null style. A null
     * bubble is left out rather than written as JSON null, and the reader then leaves that bubble
     * null, so a missing bubble survives a round trip.
     */
    @Override
    public void write(JsonWriter out, ChatStyle value) throws IOException {
        out.beginObject();
        out.name("style_id").value(value.id);
        out.name("name").value(value.name);
        if (value.leftBubble != null) {
            out.name("left_bubble");
            out.beginObject();
            out.name("img").value(value.leftBubble.image);
            out.name("bubble_text_color").value(value.leftBubble.textColor);
            out.name("left").value(value.leftBubble.leftEdgePadding);
            out.name("top").value(value.leftBubble.topEdgePadding);
            out.name("right").value(value.leftBubble.rightEdgePadding);
            out.name("bottom").value(value.leftBubble.bottomEdgePadding);
            out.endObject();
        }
        if (value.rightBubble != null) {
            out.name("right_bubble");
            out.beginObject();
            out.name("img").value(value.rightBubble.image);
            out.name("bubble_text_color").value(value.rightBubble.textColor);
            out.name("left").value(value.rightBubble.leftEdgePadding);
            out.name("top").value(value.rightBubble.topEdgePadding);
            out.name("right").value(value.rightBubble.rightEdgePadding);
            out.name("bottom").value(value.rightBubble.bottomEdgePadding);
            out.endObject();
        }
        out.endObject();
    }

    @Override
    public ChatStyle read(JsonReader in) throws IOException {
        // Starts from a fresh style, so any key absent from the input keeps whatever value a new
        // ChatStyle holds.
        ChatStyle chatStyle = new ChatStyle();
        in.beginObject();
        // Keys are matched by name, so their order does not matter. A repeated key overwrites the
        // earlier value, and a repeated bubble key replaces the whole earlier bubble.
        while (in.hasNext()) {
            String key = in.nextName();
            switch (key) {
                case "style_id":
                    // nextString also accepts a JSON number and returns its text, but a JSON null
                    // here throws, as do nulls met by the nextString and nextInt calls below.
                    chatStyle.id = in.nextString();
                    break;
                case "name":
                    chatStyle.name = in.nextString();
                    break;
                case "right_bubble":
                    in.beginObject();
                    ChatBubble rightBubble = new ChatBubble();
                    while (in.hasNext()) {
                        switch (in.nextName()) {
                            case "img":
                                rightBubble.image = in.nextString();
                                break;
                            case "bubble_text_color":
                                rightBubble.textColor = in.nextString();
                                break;
                            case "left":
                                // Paddings are read with nextInt, so a whole number written as 8.0
                                // parses as 8, but 8.5 throws a NumberFormatException and aborts
                                // the whole read.
                                rightBubble.leftEdgePadding = in.nextInt();
                                break;
                            case "top":
                                rightBubble.topEdgePadding = in.nextInt();
                                break;
                            case "right":
                                rightBubble.rightEdgePadding = in.nextInt();
                                break;
                            case "bottom":
                                rightBubble.bottomEdgePadding = in.nextInt();
                                break;
                            default:
                                // Unknown bubble keys are skipped along with any nested value, so
                                // extra fields in the input do not break parsing.
                                in.skipValue();
                                break;
                        }
                    }
                    chatStyle.rightBubble = rightBubble;
                    // Closes the bubble object so the reader is back at the style level before the
                    // next key is read.
                    in.endObject();
                    break;
                case "left_bubble":
                    in.beginObject();
                    ChatBubble leftBubble = new ChatBubble();
                    while (in.hasNext()) {
                        switch (in.nextName()) {
                            case "img":
                                leftBubble.image = in.nextString();
                                break;
                            case "bubble_text_color":
                                leftBubble.textColor = in.nextString();
                                break;
                            case "left":
                                leftBubble.leftEdgePadding = in.nextInt();
                                break;
                            case "top":
                                leftBubble.topEdgePadding = in.nextInt();
                                break;
                            case "right":
                                leftBubble.rightEdgePadding = in.nextInt();
                                break;
                            case "bottom":
                                leftBubble.bottomEdgePadding = in.nextInt();
                                break;
                            default:
                                in.skipValue();
                                break;
                        }
                    }
                    chatStyle.leftBubble = leftBubble;
                    in.endObject();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return chatStyle;
    }
}
