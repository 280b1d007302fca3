package com.evneren.gugu.common.json2model.user;

import com.evneren.gugu.data.model.comic.Comics;
import java.util.List;

/**
 * A page of the user's works.
 */
public class JMMyProdutionData {
    private List<Comics> data;

    public List<Comics> getData() {
        return data;
    }

}
