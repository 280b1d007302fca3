/*
 * Shows an auto-scrolling banner pager with a dot indicator and opens the target of a tapped
 * banner. The constructor sizes the pager from the screen width. setData gives a new
 * BannerAdapter, linked to the dots, to the pager and starts the scrolling. Each page loads its
 * image and routes its taps through performBannerClick, which first tells the optional callback
 * about the tap and then navigates.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.model.pencil.BannerData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import java.util.List;

public class CreateBannerView extends FrameLayout {

    private AutoHomeScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;

    public CreateBannerView(@NonNull Context context) {
        this(context, null);
    }

    public CreateBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.v_create_banner, this);
        vnFLVPNews = (AutoHomeScrollViewPager) findViewById(R.id.vnFLVPNews);
        if(!isInEditMode()) {
            // The pager is the screen width less 12dp on each side, and its height is that width
            // divided by 2.153846. E.g. on a 1080px screen with 12dp as 24px, the pager is 1080 -
            // 48 = 1032 wide and 479 high. This sizing is skipped in the layout editor.
            int parentWidth = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(12f) * 2;
            vnFLVPNews.setLayoutParams(new FrameLayout.LayoutParams(parentWidth, (int)(parentWidth / 2.153846D)));
        }
        vnRLRGPointer = (SmallDotView) findViewById(R.id.vnRLRGPointer);
    }

    private BannerViewClickCallBack mCallback;

    public void setCallback(BannerViewClickCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * Resets the dots to one per banner with the first one selected, sets a 3000 ms auto-scroll
     * delay, installs a fresh adapter over the given list and starts scrolling.
     */
    public void setData(@NonNull List<BannerData> bannerDataList){
        vnRLRGPointer.setCount(bannerDataList.size());
        vnRLRGPointer.setIndex(0);
        vnFLVPNews.setDelayTime(3000);
        vnFLVPNews.setPageMargin(bannerDataList.size());
        vnFLVPNews.setAdapter(new BannerAdapter(bannerDataList), vnRLRGPointer);
        vnFLVPNews.startAutoScroll();
    }

    private class BannerAdapter extends AutoHomeScrollViewPager.BasePagerAdapter<BannerData>{

        BannerAdapter(List<BannerData> dataList) {
            super(dataList);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.v_create_banner_item, container, false);
            SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
            final BannerData banner = getRealDataItem(position);
            if(banner!=null){
                // TPUtil.parseImg builds the image URL from the banner's image and the size 350 by
                // 162.
                imageView.setImageURI(TPUtil.parseImg(banner.obj_img, 350, 162));
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performBannerClick(v.getContext(), banner);
                    }
                });
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * The callback fires on every tap before any navigation, even for types that open nothing.
         * Jump type 2 opens obj_url through IntentUtil and shows a toast if nothing handled it.
         * For any other jump type, obj_type picks the screen, with obj_id passed as a string;
         * types other than 1, 6, 7, 8 and 9 do nothing.
         */
        private void performBannerClick(Context context, BannerData banner) {
            if(mCallback != null) {
                mCallback.onClick();
            }
            if(banner.obj_jump_type == 2) {
                boolean isHandled = IntentUtil.openWebUrl(new ContextProxy(context), banner.obj_url);
                if (!isHandled) {
                    ToastUtils.show(R.string.fail_open_web_url);
                }
            }else{
                switch (banner.obj_type){
                    case 1:
                        NewsActivity.open(new ContextProxy(context), String.valueOf(banner.obj_id));
                        break;
                    case 6:
                        // Type 6 opens no screen and only shows the expired-match toast.
                        ToastUtils.show(R.string.toast_match_expired);
                        break;
                    case 7:
                        ComicSerialsActivity.read(context, String.valueOf(banner.obj_id));
                        break;
                    case 8:
                        // Type 8 opens obj_url in the in-app web screen, unlike jump type 2, which
                        // goes through IntentUtil.
                        GuguWebActivity.open(new ContextProxy(context), banner.obj_url);
                        break;
                    case 9:
                        DramaSerialsActivity.openDetail(new ContextProxy(context), String.valueOf(banner.obj_id));
                        break;
                }
            }
        }
    }

    /**
     * Lets the host react to any banner tap; it carries no banner data.
     */
    public interface BannerViewClickCallBack {
        void onClick();
    }
}
