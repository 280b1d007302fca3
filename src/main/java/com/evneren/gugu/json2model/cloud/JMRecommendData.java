/*
 * Maps the cloud shop's featured-page reply: a status string, a message object and a data block
 * holding banners and featured package lists. Every field is private with a getter only, so
 * callers can read the reply but not change it.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the cloud shop's featured page: its status, message and data.
 */
public class JMRecommendData implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private RecommendData data;

    public RecommendData getData() {
        return data;
    }

    /** The featured page: its banners and lists. */
    public static class RecommendData implements Serializable {
    private List<Banner> banner;
    private List<PackageList> featured;

    public List<Banner> getBanner() {
        return banner;
    }

    public List<PackageList> getFeatured() {
        return featured;
    }

        /**
         * Each banner pairs an image address with the ids of a cloud package and a category, all
         * kept as strings.
         */
        public static class Banner implements Serializable {
    private String banner_image;
    private String cloud_package_id;
    private String category_id;

    public String getBanner_image() {
        return banner_image;
    }

    public String getCloud_package_id() {
        return cloud_package_id;
    }

    public String getCategory_id() {
        return category_id;
    }
        }
    }
}
