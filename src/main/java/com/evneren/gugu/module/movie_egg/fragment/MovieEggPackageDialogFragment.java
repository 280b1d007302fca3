/*
 * Shows the cards of one package in a full-screen dialog as a horizontal, paged, zooming carousel.
 * In onViewCreated the data comes from whichever of the parent fragment or host activity
 * implements ICardPackageDataProvider, checked in that order; the provider supplies the list and
 * the card to start on, and it receives buy taps. Page changes go through scrollTo, which tracks
 * currentPosition, sets the "n of total" title, shows the download action only for owned cards and
 * may show a guide page for the card's type. The download action saves an owned card's image to
 * the public download folder on an IO thread. Level animations are parsed once per asset and
 * cached in drawableHashMap.
 */
package com.evneren.gugu.module.movie_egg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.common.widget.beginner.CardPlayGuidePage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie_egg.detail.CardDetailActivity;
import com.evneren.gugu.module.movie_egg.view.MovieEggCardSvgaView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.security.EncryptUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

public class MovieEggPackageDialogFragment extends BaseDialogFragment{
    private TitleBar vTitleBar;
    private RecyclerView rvCard;
    private MultipleTypeRecyclerAdapter adapter;
    private ImageAction downLoadAction;
    /**
     * Null when neither host implements the interface; the list then stays empty and buy taps do
     * nothing.
     */
    private ICardPackageDataProvider provider;
    /**
     * List size at load, used as the total in the title.
     */
    private int totalCount;
    /**
     * -1 means no page is selected yet, so the first scrollTo always applies and the download
     * action ignores taps.
     */
    private int currentPosition = -1;
    private ScrollZoomLayoutManager layoutManager;

    /**
     * Creates the dialog and shows it at once, tagged with its class name.
     */
    public static MovieEggPackageDialogFragment setView(FragmentManager manager){
        MovieEggPackageDialogFragment fragment = new MovieEggPackageDialogFragment();
        fragment.show(manager, fragment.getClass().getName());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.LightAppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_egg_package, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background lets the layout's own background show.
        Window window = getDialog().getWindow();
        if(window!=null) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        vTitleBar = view.findViewById(R.id.v_title_bar);
        rvCard = view.findViewById(R.id.rv_card);

        //左上角返回
        TitleBar.Action actionBack = vTitleBar.findAction("action_back");
        if(actionBack!=null){
            actionBack.setOnActionListener(v -> dismiss());
        }
        //右上角下载
        downLoadAction = new ImageAction.Builder("action_img", view.getContext())
                .setImageBgDrawableRes(R.drawable.icon_download_40)
                .setOnActionListener(v -> {
                    // Checks bounds because the position stays -1 until a page is selected.
                    if(currentPosition>=0&&currentPosition<adapter.getContents().size()){
                        if(adapter.getContents().get(currentPosition) instanceof Card){
                            final Card card = (Card) adapter.getContents().get(currentPosition);
                            if(card.owned==1&&card.image!=null){ //已拥有的卡牌
                                // The image URL goes through fixQiniuServerUrl without size
                                // arguments; the file name comes from the URL's MD5, so saving the
                                // same card again gives the same name.
                                Observable.just(QiniuUtil.fixQiniuServerUrl(card.image))
                                        .observeOn(Schedulers.io())
                                        .flatMap(url -> {
                                            File file = FileUtil.newFile(FileUtil.getPublicDownloadDir(), "CARD_" + EncryptUtils.md5(url) + ".png");
                                            return RepositoryProvider.providerDownload().download(url, file);
                                        })
                                        .subscribe(file ->{
                                            ToastUtils.show(ResourcesUtils.getString(R.string.toast_format_save_file_success_path,file.getAbsolutePath()));
                                        },throwable -> {
                                            LogUtils.e(throwable);
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                        });
                            }
                        }
                    }
                }).build();
        vTitleBar.addRightAction(downLoadAction);
        // Hidden until scrollTo selects an owned card.
        downLoadAction.setVisible(View.GONE);

        //卡牌列表
        rvCard.setHasFixedSize(true);
        rvCard.addOnScrollListener(new CenterScrollListener());
        layoutManager = new  ScrollZoomLayoutManager(LinearLayoutManager.HORIZONTAL, 1.2f);
        rvCard.setLayoutManager(layoutManager);
        adapter = MultipleTypeRecyclerAdapter
                .create(view.getContext()).register(new CardAdapterItem());
        rvCard.setAdapter(adapter);
        // Each page the layout manager settles on is routed to scrollTo.
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollTo(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //初始化界面数据
        provider=null;
        // The parent fragment is preferred over the activity.
        if(getParentFragment()!=null&&getParentFragment() instanceof ICardPackageDataProvider){
            provider = (ICardPackageDataProvider) getParentFragment();
        }else if(getActivity() != null && getActivity() instanceof ICardPackageDataProvider) {
            provider = (ICardPackageDataProvider) getActivity();
        }

        if(provider!=null){
            adapter.getContents().clear();
            List<Card> list = provider.getCurrentPackageCardList();
            if(list!=null&&list.size()>0){
                totalCount = list.size();
                adapter.getContents().addAll(list);
                adapter.notifyDataSetChanged();
                Card currentCard = provider.getCurrentCard();
                if(currentCard!=null){
                    for (int i = 0; i < list.size(); i++) {
                        // Compared by reference, so the current card must be the same instance as
                        // in the list; if none matches, no page is selected here.
                        if(list.get(i)==currentCard){ //找到当前卡牌
                            // scrollTo is also called directly so the title and download action
                            // update without waiting for the page listener.
                            rvCard.smoothScrollToPosition(i);
                            scrollTo(i);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores positions out of range and repeats of the current one. The title receives the
     * 1-based position and the total, e.g. position 0 of 5 cards passes 1 and 5.
     */
    private void scrollTo(int position){
        if(position>=0&&position< adapter.getContents().size()) {
            if(currentPosition!=position) {
                currentPosition = position;
                vTitleBar.setTitle(Html.fromHtml(ResourcesUtils.getString(R.string.movie_egg_package_current_card,currentPosition+1,totalCount)));
                Object object = adapter.getContents().get(position);
                if(object instanceof Card){
                    Card card = (Card) object;
                    if(downLoadAction!=null) {
                        if (card.owned == 1) {
                            downLoadAction.setVisible(View.VISIBLE);
                            int resId;
                            // The card type picks the guide image, with type 1 and any unknown
                            // type using the picture guide; the guide is considered only for owned
                            // cards and shown only when CardPlayGuidePage.isShouldShow allows it.
                            switch (card.type) {
                                case 1:
                                default:
                                    resId = R.drawable.pic_lead_picture;
                                    break;
                                case 2:
                                    resId = R.drawable.pic_lead_vioce;
                                    break;
                                case 3:
                                    resId = R.drawable.pic_lead_mj;
                                    break;
                                case 4:
                                    resId = R.drawable.pic_lead_mv;
                                    break;
                                case 5:
                                    resId = R.drawable.pic_lead_music;
                                    break;
                            }
                            if (CardPlayGuidePage.isShouldShow(resId)) {
                                CardPlayGuidePage.show(rvCard, resId);
                            }
                        }else {
                            downLoadAction.setVisible(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds one Card into a carousel page.
     */
    class CardAdapterItem extends AdapterItem<Card>{
        @Override
        protected int getLayoutResId(@NonNull Card card) {
            return R.layout.item_movie_egg_package_card;
        }

        @Override
        protected void onViewCreated(@NonNull View itemView) {
            super.onViewCreated(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if(layoutParams!=null) {
                // Each page is the screen width minus 120dp, e.g. a 1080px screen at density 3
                // gives 1080 - 360 = 720px.
                layoutParams.width = DisplayUtils.getWidthPixels()-DisplayUtils.dp2px(120F);
                itemView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void convert(@NonNull ViewHolderHelper viewHolderHelper, @NonNull Card card, int i) {
            SimpleDraweeView sdvCard = (SimpleDraweeView) viewHolderHelper.getView(R.id.sdv_card);
            // Owned cards show the sharp frame image and others a blurred version.
            if(card.owned==1) {
                sdvCard.setImageURI(QiniuUtil.fixQiniuServerUrl(card.frameImage, 345, 570));
            }else {
                sdvCard.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(card.frameImage),690, 1140));
            }

            viewHolderHelper.setVisible(R.id.iv_have_no_get,card.owned != 1);

            viewHolderHelper.itemView.setOnClickListener(v -> {
                // An owned type-3 card opens the reader with cardObjId, and other owned cards open
                // the card detail; an unowned card closes the dialog and passes the card to the
                // provider to buy.
                if(card.owned==1){
                    if(card.type == 3){
                        AnalyticsUtil.trackEvent("ryy302","type","漫剧");
                        if(!TextUtils.isEmpty(card.cardObjId)) {
                            if(getActivity()!=null) {
                                MoviePresenter.readMovieSingle(new ContextProxy(getActivity()),card.cardObjId, false, false);
                            }
                        }
                    }else {
                        if(getActivity()!=null) {
                            CardDetailActivity.open(new ContextProxy(getActivity()), card.id);
                        }
                    }
                }else {
                    //执行购买逻辑
                    if (provider != null) {
                        dismiss();
                        provider.onClickCardBuy(card);
                    }
                }
            });

            MovieEggCardSvgaView svgaCard = (MovieEggCardSvgaView) viewHolderHelper.getView(R.id.svga_card);
            // Only levels 3, 4 and 5 have an animation; any other level clears the view and stops
            // it so a recycled page does not keep animating.
            String anim="";
            switch (card.level){
                case 1:
                case 2:
                default:
                    break;
                case 3:
                    anim="anim/movie_egg_card_sr.svga";
                    break;
                case 4:
                    anim="anim/movie_egg_card_ssr.svga";
                    break;
                case 5:
                    anim="anim/movie_egg_card_sp.svga";
                    break;
            }
            if(!TextUtils.isEmpty(anim)) {
                // The cache is keyed by asset path, so after the first parse completes, later
                // binds reuse the drawable; a failed parse leaves the view unchanged.
                final SVGADrawable drawable = drawableHashMap.get(anim);
                if(drawable==null) {
                    //异步解析
                    SVGAParser parser = new SVGAParser(getContext());
                    final String finalAnim = anim;
                    parser.decodeFromAssets(anim, new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                            SVGADrawable svgaDrawable = new SVGADrawable(svgaVideoEntity);
                            drawableHashMap.put(finalAnim, svgaDrawable);
                            svgaCard.setImageDrawable(svgaDrawable);
                            svgaCard.startAnimation();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }else {
                    svgaCard.setImageDrawable(drawable);
                    svgaCard.startAnimation();
                }
            }else {
                svgaCard.setImageDrawable(null);
                svgaCard.stopAnimation(true);
            }
        }
    }

    /**
     * Shared by all pages and kept for the dialog's lifetime.
     */
    private HashMap<String,SVGADrawable> drawableHashMap=new HashMap<>();

    /**
     * Implemented by the host fragment or activity that opens the dialog.
     */
    public interface ICardPackageDataProvider{
        List<Card> getCurrentPackageCardList();
        Card getCurrentCard();
        void onClickCardBuy(Card card);
    }

}
