/*
 * Screens an image URL with one of three remote content analyses and turns the result into pass or
 * reject. Each filter rewrites the URL with the shared ImageUrlSplicing, asks the Qiniu repository
 * for an analysis, then checks the returned label and score against the config specs it was built
 * with. A pass emits true. A reject throws ToastException inside map, which RxJava delivers to the
 * subscriber as the stream's error, carrying a message meant for the user. With null or empty
 * specs, every filter passes once the analysis returns.
 */
package com.evneren.gugu.data.component.qiniu.model;

import android.text.TextUtils;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.urlbuilder.ImageUrlSplicing;
import com.evneren.gugu.data.component.qiniu.urlbuilder.UrlSplicing;
import com.evneren.gugu.data.model.config.ConfigContent;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public interface ImageFilter {

    /**
     * Emits true when the image at url passes; a rejection, or a failed analysis call, reaches the
     * subscriber as an error instead.
     */
    Observable<Boolean> valid(String url);

    class DEFAULT_TERROR_FILTER implements ImageFilter {

        /**
         * Only each spec's score is read here; null or empty specs let every image through.
         */
        private List<ConfigContent.Spec> specs;

        DEFAULT_TERROR_FILTER(List<ConfigContent.Spec> specs) {
            this.specs = specs;
        }

        @Override
        public Observable<Boolean> valid(String url) {
            UrlSplicing builder = ImageUrlSplicing.get();
            return RepositoryProvider.providerQiniu().analyzerTerror(builder.builder(url))
                    .map(new Function<TerrorInfo, Boolean>() {
                        @Override
                        public Boolean apply(TerrorInfo terrorInfo) throws Exception {
                            // 1 : 暴恐
                            if (terrorInfo.label == 1 && !CollectionUtils.isEmpty(specs)) {
                                for (ConfigContent.Spec spec : specs) {
                                    // Any single spec is enough, so the lowest spec score acts as
                                    // the threshold: with spec scores 0.8 and 0.6, an analysis
                                    // score of 0.7 fails the first, matches the second, and the
                                    // image is rejected.
                                    if (terrorInfo.score >= spec.score) {
                                        LogUtils.e(terrorInfo);
                                        throw new ToastException("图片涉及暴恐内容，请更换！");
                                    }
                                }
                            }
                            return true;
                        }
                    });
        }
    }

    class DEFAULT_POLITICIAN_FILTER implements ImageFilter {

        private List<ConfigContent.Spec> specs;

        DEFAULT_POLITICIAN_FILTER(List<ConfigContent.Spec> specs) {
            this.specs = specs;
        }

        @Override
        public Observable<Boolean> valid(String url) {
            UrlSplicing builder = ImageUrlSplicing.get();
            return RepositoryProvider.providerQiniu().analyzerPolitician(builder.builder(url))
                    .map(new Function<PoliticianInfo, Boolean>() {
                        @Override
                        public Boolean apply(PoliticianInfo p) throws Exception {
                            // Tracked before any check, so this event is recorded for every
                            // analysis that returns.
                            AnalyticsUtil.trackEvent("Z_doyellow_01", "鉴别类型", "政治图片");

                            boolean didHit = false;
                            // Both lists must be non-empty for a hit; otherwise the image passes
                            // and the normal-result event is tracked.
                            if (!CollectionUtils.isEmpty(p.detections) && !CollectionUtils.isEmpty(specs)) {
                                for (ConfigContent.Spec spec : specs) {
                                    // spec.condition is the minimum number of detections: with
                                    // condition "2" and one detection this spec is skipped, and
                                    // with three detections it is checked.
                                    if (p.detections.size() < TypeParseUtil.parseInt(spec.condition)) {
                                        continue;
                                    }
                                    for (PoliticianInfo.Detection detection : p.detections) {
                                        // A detection without a name never counts, whatever its
                                        // score.
                                        if (!TextUtils.isEmpty(detection.value.name) && detection.value.score >= spec.score) {
                                            didHit = true;
                                            // Exits only the detection loop; later specs are still
                                            // checked, and didHit stays true once set.
                                            break;
                                        }
                                    }
                                }
                            }

                            if (didHit) {
                                AnalyticsUtil.trackEvent("Z_doyellow_02", "鉴黄结果", "政治图片");
                                throw new ToastException("图片涉及敏感内容，请更换！");
                            }
                            AnalyticsUtil.trackEvent("Z_doyellow_02", "鉴黄结果", "正常图片");
                            return true;
                        }
                    });
        }
    }

    class DEFAULT_PRON_FILTER implements ImageFilter {

        private List<ConfigContent.Spec> specs;

        DEFAULT_PRON_FILTER(List<ConfigContent.Spec> specs) {
            this.specs = specs;
        }

        @Override
        public Observable<Boolean> valid(String url) {
            UrlSplicing builder = ImageUrlSplicing.get();
            return RepositoryProvider.providerQiniu().analyzerSexy(builder.builder(url))
                    .map(new Function<SexyInfo, Boolean>() {
                        @Override
                        public Boolean apply(SexyInfo s) throws Exception {
                            AnalyticsUtil.trackEvent("Z_doyellow_01", "鉴别类型", "色情图片");
                            if (!CollectionUtils.isEmpty(specs)) {
                                for (ConfigContent.Spec spec : specs) {
                                    // The label is compared as text, so label 0 matches condition
                                    // "0"; if that spec's score is 0.9, an analysis score of 0.95
                                    // rejects the image while 0.85 does not match this spec.
                                    if (TextUtils.equals(String.valueOf(s.label), spec.condition) && s.score >= spec.score) {
                                        AnalyticsUtil.trackEvent("Z_doyellow_02", "鉴黄结果", "色情图片");
                                        LogUtils.e(s);
                                        throw new ToastException("图片涉及敏感内容，请更换！");
                                    }
                                }
                            }
                            AnalyticsUtil.trackEvent("Z_doyellow_02", "鉴黄结果", "正常图片");
                            return true;
                        }
                    });
        }
    }
}
