/*
 * Converts MovieVoiceData to and from a JSON object with the keys music_url, music_duration and
 * music_name, as a Gson TypeAdapter. write emits the three fields in a fixed order, or JSON null
 * for a null value. read fills a new object from whichever of those keys appear, in any order.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MovieVoiceTypeAdapter extends TypeAdapter<MovieVoiceData> {

    @Override
    public void write(JsonWriter out, MovieVoiceData value) throws IOException {
        // A null value becomes JSON null rather than an empty object.
        if (value != null) {
            out.beginObject();

            out.name("music_url").value(value.musicUrl);
            out.name("music_duration").value(value.musicDuration);
            // The name field is stored under music_name, not under name.
            out.name("music_name").value(value.name);

            out.endObject();
        } else {
            out.nullValue();
        }
    }

    @Override
    public MovieVoiceData read(JsonReader in) throws IOException {
        // A key that is absent from the input leaves its field as the newly constructed object has
        // it.
        final MovieVoiceData musicData = new MovieVoiceData();
        in.beginObject();
        while (in.hasNext()) {
            final String key = in.nextName();
            switch (key) {
                case "music_url":
                    musicData.musicUrl = in.nextString();
                    break;
                case "music_duration":
                    // JsonReader also accepts a quoted whole number such as "12" here, but a value
                    // such as 12.5 throws NumberFormatException.
                    musicData.musicDuration = in.nextInt();
                    break;
                case "music_name":
                    musicData.name = in.nextString();
                    break;
                default:
                    // Unknown keys are skipped together with their whole value, so extra fields in
                    // the JSON do not break parsing.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return musicData;
    }
}
