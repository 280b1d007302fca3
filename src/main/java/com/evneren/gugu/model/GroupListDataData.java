/*
 * Holds a slide list and a comic strip list. The accessors are named SlideInfos and Groups, but a
 * field-based mapper such as Gson reads the keys slide and list.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class GroupListDataData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private List<SlideInfo> slide;
    private List<ComicStripInfo> list;
    
    public List<SlideInfo> getSlideInfos() {
        return slide;
    }
    
    public void setSlideInfos(List<SlideInfo> slideInfos) {
        this.slide = slideInfos;
    }
    
    public List<ComicStripInfo> getGroups() {
        return list;
    }
    
    public void setGroups(List<ComicStripInfo> groups) {
        this.list = groups;
    }
    
}
