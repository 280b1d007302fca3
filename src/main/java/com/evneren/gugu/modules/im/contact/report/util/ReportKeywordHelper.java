/*
 * Finds report keywords inside text and returns the record of the first one found. The constructor
 * joins all keyword texts into one regex of literal alternatives and maps each text to its record.
 * findFirstKeyword runs that regex and looks the matched text up in the map. haveKeyword only
 * tests that result for null.
 */
package com.evneren.gugu.modules.im.contact.report.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.modules.im.contact.report.data.ReportKeyword;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportKeywordHelper {

    private Pattern pattern;
    private ReportKeyword targetKeyword;

    private Map<String, ReportKeyword> reportKeywordMap = new HashMap<>();
    private boolean isFilter = false;

    public ReportKeywordHelper(List<ReportKeyword> keywords){
         if (keywords != null && keywords.size() > 0){
             StringBuilder sb = new StringBuilder();
             for (ReportKeyword keyword: keywords){
                 // If two records share a keyword text, the map keeps the later one.
                 reportKeywordMap.put(keyword.getKeywords(), keyword);
                 if (sb.length() > 0)
                     sb.append("|");
                 // Quoting makes regex symbols match literally, so the keyword a.b matches only
                 // "a.b" and not "axb".
                 sb.append(Pattern.quote(keyword.getKeywords()));
             }
             pattern = Pattern.compile(sb.toString());
             isFilter = true;
         } else {
             isFilter = false;
         }
    }

    public boolean haveKeyword(String word){
        return findFirstKeyword(word) != null;
    }

    @Nullable
    public ReportKeyword findFirstKeyword(String word){
        targetKeyword = null;
        if (!isFilter || pattern == null || TextUtils.isEmpty(word))
            return targetKeyword;

        Matcher matcher = pattern.matcher(word);
        if (matcher.find()){
            // At each position the alternatives are tried in list order, so with keywords ab then
            // abc the text "abc" yields the ab record.
            targetKeyword = reportKeywordMap.get(matcher.group());
        }

        return targetKeyword;
    }
}
