/*
 * Converts a MovieVideoData to and from JSON by hand, writing six keys and reading them back in
 * any order while skipping unknown keys. localUrl is not part of this format, so it is always null
 * after reading.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MovieVideoTypeAdapter extends TypeAdapter<MovieVideoData> {

    @Override
    public void write(JsonWriter out, MovieVideoData value) throws IOException {
        // A null value is written as JSON null rather than as an empty object.
        if (value != null) {
            out.beginObject();
            out.name("video_img").value(value.img);
            out.name("video_url").value(value.url);
            out.name("video_duration").value(value.duration);
            out.name("width").value(value.width);
            out.name("height").value(value.height);
            out.name("name").value(value.name);
            out.endObject();
        } else {
            out.nullValue();
        }
    }

    @Override
    public MovieVideoData read(JsonReader in) throws IOException {
        MovieVideoData data = new MovieVideoData();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "video_img":
                    data.img = in.nextString();
                    break;
                case "video_url":
                    data.url = in.nextString();
                    break;
                case "video_duration":
                    // nextInt accepts 15.0 as 15 but throws on 15.5.
                    data.duration = in.nextInt();
                    break;
                case "width":
                    // Read as double and narrowed to float to match the field type; for example
                    // 1280 becomes 1280.0f.
                    data.width = (float)in.nextDouble();
                    break;
                case "height":
                    data.height = (float)in.nextDouble();
                    break;
                case "name":
                    data.name = in.nextString();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return data;
    }
}
