/*
 * Serializable record for one report keyword: two integer codes, the keyword text and a report id,
 * each read and written through a plain getter and setter with no checks.
 */
package com.evneren.gugu.modules.im.contact.report.data;

import java.io.Serializable;

public class ReportKeyword implements Serializable {
    private int type;
    private int sp_type;
    /**
     * ReportKeywordHelper uses this text both as a map key and as an argument to Pattern.quote, so
     * it must be non-null there.
     */
    private String keywords;
    private String report_id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSp_type() {
        return sp_type;
    }

    public void setSp_type(int sp_type) {
        this.sp_type = sp_type;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }
}
