/*
 * Completion callback for SVGAParser: it forwards the parsed entity or a failure to the Observable
 * emitter from LiveAudienceViewModel.parseSVGA, and stores a successful entity in svgEntityCache
 * under the requested url, keeping any entry already there.
 */
package com.evneren.gugu.module.live.audience;

import android.support.annotation.NonNull;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.ObservableEmitter;

class SVGAParseCallback implements SVGAParser.ParseCompletion {
    final LiveAudienceViewModel viewModel;
    final ObservableEmitter<SVGAVideoEntity> emitter;

    final String url;

    SVGAParseCallback(LiveAudienceViewModel viewModel, ObservableEmitter<SVGAVideoEntity> observableEmitter, String str) {
        this.viewModel = viewModel;
        this.emitter = observableEmitter;
        this.url = str;
    }

    @Override
    public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
        this.emitter.onNext(svgaVideoEntity);
        if (!this.viewModel.svgEntityCache.containsKey(this.url)) {
            this.viewModel.svgEntityCache.put(this.url, svgaVideoEntity);
        }
        this.emitter.onComplete();
    }

    @Override
    public void onError() {
        // The failure carries no cause, so subscribers only see this generic exception.
        this.emitter.onError(new Exception("解析SVGA动画失败"));
    }
}
