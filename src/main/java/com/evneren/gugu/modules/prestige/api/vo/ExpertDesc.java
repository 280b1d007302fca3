package com.evneren.gugu.modules.prestige.api.vo;

import java.io.Serializable;

/**
 * Description of the expert title; each privilege is an image with a caption.
 */
public class ExpertDesc implements Serializable {

    public static class Privilege implements Serializable {
        private String image;
        private String desc;

        public String getImage() {
            return image;
        }

        public String getDesc() {
            return desc;
        }
    }
}
