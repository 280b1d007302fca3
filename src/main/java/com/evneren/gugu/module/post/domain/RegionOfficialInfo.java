/*
 * Pairs a region's detail payload with its banner list in one object.
 */
package com.evneren.gugu.module.post.domain;

public class RegionOfficialInfo {
    public RegionInfoVal info;
    public RegionInfoBannerVal banner;
}
