/*
 * Supplies the app's data repositories through static factory methods, each pairing one repository
 * type with the remote Api interface it fetches from the inherited Api provider. A few factories
 * also attach a local source: a search-history store or a MediaDataSource. Every method puts
 * construction inside an anonymous InitialValue and hands it to the inherited createRepository, so
 * nothing is built until that helper calls initialValue. Whether an instance is reused between
 * calls is decided in createRepository, not here. Callers need no instance of this class, because
 * every member is static.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.local.impl.ChannelSearchHistoryDataSourceImpl;
import com.evneren.gugu.data.local.impl.CooperationSearchHistoryDataSourceImpl;
import com.evneren.gugu.data.local.impl.ResourceSearchHistoryDataSourceImpl;
import com.evneren.gugu.data.local.provide.MediaDataSource;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.remote.api.ActionLogCountApi;
import com.evneren.gugu.data.remote.api.AssessmentApi;
import com.evneren.gugu.data.remote.api.BannerApi;
import com.evneren.gugu.data.remote.api.BiApi;
import com.evneren.gugu.data.remote.api.ChannelApi;
import com.evneren.gugu.data.remote.api.CharacterSettingApi;
import com.evneren.gugu.data.remote.api.ChatApi;
import com.evneren.gugu.data.remote.api.CircleOfConcernApi;
import com.evneren.gugu.data.remote.api.ClothingStoreApi;
import com.evneren.gugu.data.remote.api.ClubApi;
import com.evneren.gugu.data.remote.api.ComicApi;
import com.evneren.gugu.data.remote.api.CommentApi;
import com.evneren.gugu.data.remote.api.CommonApi;
import com.evneren.gugu.data.remote.api.ComplainApi;
import com.evneren.gugu.data.remote.api.ContactHomePageApi;
import com.evneren.gugu.data.remote.api.CooperationApi;
import com.evneren.gugu.data.remote.api.CoverMenuApi;
import com.evneren.gugu.data.remote.api.CreationApi;
import com.evneren.gugu.data.remote.api.CreationPayApi;
import com.evneren.gugu.data.remote.api.DownloadApi;
import com.evneren.gugu.data.remote.api.DramaApi;
import com.evneren.gugu.data.remote.api.FlashApi;
import com.evneren.gugu.data.remote.api.GBApi;
import com.evneren.gugu.data.remote.api.GiftApi;
import com.evneren.gugu.data.remote.api.GradeApi;
import com.evneren.gugu.data.remote.api.HomeApi;
import com.evneren.gugu.data.remote.api.IMApi;
import com.evneren.gugu.data.remote.api.InviteApi;
import com.evneren.gugu.data.remote.api.LiveApi;
import com.evneren.gugu.data.remote.api.MenuApi;
import com.evneren.gugu.data.remote.api.MovieApi;
import com.evneren.gugu.data.remote.api.MovieEggApi;
import com.evneren.gugu.data.remote.api.MovieMenuApi;
import com.evneren.gugu.data.remote.api.MyTaskApi;
import com.evneren.gugu.data.remote.api.NewsApi;
import com.evneren.gugu.data.remote.api.NotificationApi;
import com.evneren.gugu.data.remote.api.PostApi;
import com.evneren.gugu.data.remote.api.QiniuApi;
import com.evneren.gugu.data.remote.api.RecommendApi;
import com.evneren.gugu.data.remote.api.RewardApi;
import com.evneren.gugu.data.remote.api.SchoolApi;
import com.evneren.gugu.data.remote.api.SearchApi;
import com.evneren.gugu.data.remote.api.ShopApi;
import com.evneren.gugu.data.remote.api.SpecialApi;
import com.evneren.gugu.data.remote.api.SquareApi;
import com.evneren.gugu.data.remote.api.StarApi;
import com.evneren.gugu.data.remote.api.SubscribeApi;
import com.evneren.gugu.data.remote.api.SubscribedApi;
import com.evneren.gugu.data.remote.api.TalkApi;
import com.evneren.gugu.data.remote.api.TaskNewApi;
import com.evneren.gugu.data.remote.api.UpgradeApi;
import com.evneren.gugu.data.remote.api.UserApi;
import com.evneren.gugu.data.remote.api.UserHomeApi;
import com.evneren.gugu.data.remote.api.WealthApi;
import com.evneren.gugu.data.remote.api.YWApi;
import com.evneren.lib.data.AbsRepositoryProvider;

/**
 * Declared final with only static methods, so it is used as a lookup point rather than
 * instantiated or extended. The base class supplies createRepository and the InitialValue type
 * used by every method below, and getApiProvider used by all but the media factory.
 */
public final class RepositoryProvider extends AbsRepositoryProvider {

    /**
     * Shows the shape each factory repeats: an anonymous InitialValue subclass carries the
     * construction code, and createRepository receives it instead of a finished object. The type
     * argument ties createRepository's result to ContactHomePageRepository, so the method returns
     * it without a cast, and building a different type inside would fail to compile.
     */
    public static ContactHomePageRepository providerContactHomePage() {
        return createRepository(new InitialValue<ContactHomePageRepository>() {
            @Override
            public ContactHomePageRepository initialValue() {
                // The Api is requested by its class literal, so the provider returns an
                // implementation of exactly that interface. The lookup runs only when
                // createRepository calls initialValue, not when providerContactHomePage is
                // entered.
                return new ContactHomePageRepository(getApiProvider().provideApi(ContactHomePageApi.class));
            }
        });
    }

    /**
     * Behaves exactly like the provider-prefixed factories; the get prefix brings no different
     * construction path, so callers can treat both naming styles alike.
     */
    public static IMRepository getIMRepository(){
        return createRepository(new InitialValue<IMRepository>() {
            @Override
            public IMRepository initialValue() {
                // getApiProvider is called inside initialValue rather than in getIMRepository
                // itself, so the Api provider is consulted only at the moment the repository is
                // actually constructed.
                return new IMRepository(getApiProvider().provideApi(IMApi.class));
            }
        });
    }

    public static YWRepository getYWRepository(){
        // This override is protected while some others here are public. Because protected
        // overrides compile, the base method is protected, and Java lets the public overrides
        // widen that access without changing how createRepository uses them.
        return createRepository(new InitialValue<YWRepository>() {
            @Override
            protected YWRepository initialValue() {
                return new YWRepository(getApiProvider().provideApi(YWApi.class));
            }
        });
    }

    public static GBRepository getGBRepository(){
        return createRepository(new InitialValue<GBRepository>() {
            @Override
            public GBRepository initialValue() {
                return new GBRepository(getApiProvider().provideApi(GBApi.class));
            }
        });
    }

    /**
     * Unlike most factories, this one gives CooperationRepository three collaborators: the remote
     * Api and two separate search-history stores.
     */
    public static CooperationRepository providerCooperation(){
        return createRepository(new InitialValue<CooperationRepository>() {
            @Override
            public CooperationRepository initialValue() {
                // Two distinct history stores are created, the first for WorksClassify.Comic and
                // the second for WorksClassify.Plays, and passed by position after the Api.
                // Swapping them would hand each category's history to the other's constructor
                // slot.
                return new CooperationRepository(getApiProvider().provideApi(CooperationApi.class)
                        , new CooperationSearchHistoryDataSourceImpl(WorksClassify.Comic)
                        , new CooperationSearchHistoryDataSourceImpl(WorksClassify.Plays));
            }
        });
    }

    public static MyTaskRepository providerMyTask(){
        return createRepository(new InitialValue<MyTaskRepository>() {
            @Override
            public MyTaskRepository initialValue() {
                return new MyTaskRepository(getApiProvider().provideApi(MyTaskApi.class));
            }
        });
    }

    /**
     * Pairs ChannelApi with a local search-history store, so the channel repository can serve both
     * remote data and locally kept searches.
     */
    public static ChannelRepository providerChannel(){
        return createRepository(new InitialValue<ChannelRepository>() {
            @Override
            public ChannelRepository initialValue() {
                // The ChannelSearchHistoryDataSourceImpl is created with no arguments, unlike the
                // cooperation stores, which each take a WorksClassify value.
                return new ChannelRepository(getApiProvider().provideApi(ChannelApi.class),
                        new ChannelSearchHistoryDataSourceImpl());
            }
        });
    }

    public static ChatRepository providerChat(){
        return createRepository(new InitialValue<ChatRepository>() {
            @Override
            public ChatRepository initialValue() {
                return new ChatRepository(getApiProvider().provideApi(ChatApi.class));
            }
        });
    }

    /**
     * SubscribedRepository is a different type from the SubscribeRepository built further down;
     * each wraps its own Api interface, SubscribedApi here and SubscribeApi there.
     */
    public static SubscribedRepository providerSubscribed(){
        return createRepository(new InitialValue<SubscribedRepository>() {
            @Override
            public SubscribedRepository initialValue() {
                return new SubscribedRepository(getApiProvider().provideApi(SubscribedApi.class));
            }
        });
    }

    /**
     * Despite the Api in its name, this returns the TalkRepo repository; the TalkApi instance is
     * only the constructor argument and is not handed to the caller.
     */
    public static TalkRepo providerTalkApi() {
        return createRepository(new InitialValue<TalkRepo>() {
            @Override
            public TalkRepo initialValue() {
                return new TalkRepo(getApiProvider().provideApi(TalkApi.class));
            }
        });
    }

    public static HomeRepository getHomeRepository(){
        return createRepository(new InitialValue<HomeRepository>() {
            @Override
            public HomeRepository initialValue() {
                return new HomeRepository(getApiProvider().provideApi(HomeApi.class));
            }
        });
    }

    /**
     * Besides MovieApi, the movie repository takes a local media source as its second constructor
     * argument.
     */
    public static MovieRepository getMovieRepository(){
        return createRepository(new InitialValue<MovieRepository>() {
            @Override
            public MovieRepository initialValue() {
                // A new MediaDataSource is constructed each time this initialValue runs. The movie
                // repository therefore does not share that object with the school or media
                // repositories, which build their own.
                return new MovieRepository(getApiProvider().provideApi(MovieApi.class),
                        new MediaDataSource());
            }
        });
    }

    public static SearchRepository getSearchRepository(){
        return createRepository(new InitialValue<SearchRepository>() {
            @Override
            public SearchRepository initialValue() {
                // Only the remote SearchApi is passed; no search-history store is attached here,
                // unlike the channel, cooperation and menu factories.
                return new SearchRepository(getApiProvider().provideApi(SearchApi.class));
            }
        });
    }

    public static UpgradeRepository getUpgradeRepository() {
        return createRepository(new InitialValue<UpgradeRepository>() {
            @Override
            protected UpgradeRepository initialValue() {
                return new UpgradeRepository(getApiProvider().provideApi(UpgradeApi.class));
            }
        });
    }

    public static ComicRepository getComicRepository(){
        return createRepository(new InitialValue<ComicRepository>() {
            @Override
            public ComicRepository initialValue() {
                return new ComicRepository(getApiProvider().provideApi(ComicApi.class));
            }
        });
    }

    public static DramaRepository getDramaRepository() {
        return createRepository(new InitialValue<DramaRepository>() {
            @Override
            protected DramaRepository initialValue() {
                return new DramaRepository(getApiProvider().provideApi(DramaApi.class));
            }
        });
    }

    public static ClubRepository providerClub() {
        return createRepository(new InitialValue<ClubRepository>() {
            @Override
            public ClubRepository initialValue() {
                return new ClubRepository(getApiProvider().provideApi(ClubApi.class));
            }
        });
    }

    /**
     * Named without a Repository suffix, but it still returns the ClothingStoreRepository built
     * around ClothingStoreApi, not the Api itself.
     */
    public static ClothingStoreRepository getClothingStore(){
        return createRepository(new InitialValue<ClothingStoreRepository>() {
            @Override
            public ClothingStoreRepository initialValue() {
                return new ClothingStoreRepository(getApiProvider().provideApi(ClothingStoreApi.class));
            }
        });
    }

    public static QiniuRepository providerQiniu(){
        return createRepository(new InitialValue<QiniuRepository>() {
            @Override
            public QiniuRepository initialValue() {
                return new QiniuRepository(getApiProvider().provideApi(QiniuApi.class));
            }
        });
    }

    public static CommonRepository providerCommon() {
        return createRepository(new InitialValue<CommonRepository>() {
            @Override
            protected CommonRepository initialValue() {
                return new CommonRepository(getApiProvider().provideApi(CommonApi.class));
            }
        });
    }

    public static UserRepository providerUser() {
        return createRepository(new InitialValue<UserRepository>() {
            @Override
            protected UserRepository initialValue() {
                return new UserRepository(getApiProvider().provideApi(UserApi.class));
            }
        });
    }

    public static GradeRepository providerGrade() {
        return createRepository(new InitialValue<GradeRepository>() {
            @Override
            public GradeRepository initialValue() {
                return new GradeRepository(getApiProvider().provideApi(GradeApi.class));
            }
        });
    }

    /**
     * The Repository suffix on this and several later method names has no effect; each variant
     * goes through createRepository in the same way as the shorter names.
     */
    public static AssessmentRepository providerAssessmentRepository(){
        return createRepository(new InitialValue<AssessmentRepository>() {
            @Override
            public AssessmentRepository initialValue() {
                return new AssessmentRepository(getApiProvider().provideApi(AssessmentApi.class));
            }
        });
    }

    public static SubscribeRepository providerSubscribeRepository(){
        return createRepository(new InitialValue<SubscribeRepository>() {
            @Override
            public SubscribeRepository initialValue() {
                return new SubscribeRepository(getApiProvider().provideApi(SubscribeApi.class));
            }
        });
    }

    public static SquareRepository providerSquareRepository(){
        return createRepository(new InitialValue<SquareRepository>() {
            @Override
            public SquareRepository initialValue() {
                return new SquareRepository(getApiProvider().provideApi(SquareApi.class));
            }
        });
    }

    public static CommentRepository providerCommentRepository() {
        return createRepository(new InitialValue<CommentRepository>() {
            @Override
            public CommentRepository initialValue() {
                return new CommentRepository(getApiProvider().provideApi(CommentApi.class));
            }
        });
    }

    public static DownloadRepository providerDownload() {
        return createRepository(new InitialValue<DownloadRepository>() {
            @Override
            public DownloadRepository initialValue() {
                return new DownloadRepository(getApiProvider().provideApi(DownloadApi.class));
            }
        });
    }

    /**
     * CreationRepository wraps CreationApi only; the separate CreationPayRepository further down
     * is built around its own CreationPayApi, so obtaining one does not construct the other.
     */
    public static CreationRepository providerCreationRepository(){
        return createRepository(new InitialValue<CreationRepository>() {
            @Override
            protected CreationRepository initialValue() {
                return new CreationRepository(getApiProvider().provideApi(CreationApi.class));
            }
        });
    }

    /**
     * Besides MenuApi, the menu repository receives a new ResourceSearchHistoryDataSourceImpl; no
     * other factory here attaches that history type.
     */
    public static MenuRepository providerMenuRepository(){
        return createRepository(new InitialValue<MenuRepository>() {
            @Override
            protected MenuRepository initialValue() {
                // The history store is created with no arguments, so this factory alone decides
                // which store the menu repository uses; swapping the argument order would not
                // compile unless the constructor accepts the other order.
                return new MenuRepository(getApiProvider().provideApi(MenuApi.class),
                        new ResourceSearchHistoryDataSourceImpl());
            }
        });
    }

    public static InviteRepository providerInvite() {
        return createRepository(new InitialValue<InviteRepository>() {
            @Override
            protected InviteRepository initialValue() {
                return new InviteRepository(getApiProvider().provideApi(InviteApi.class));
            }
        });
    }

    public static FlashRepository providerFlashRepository(){
        return createRepository(new InitialValue<FlashRepository>() {
            @Override
            protected FlashRepository initialValue() {
                return new FlashRepository(getApiProvider().provideApi(FlashApi.class));
            }
        });
    }

    public static CircleOfConcernRepository providerCircleOfConcern() {
        return createRepository(new InitialValue<CircleOfConcernRepository>() {
            @Override
            protected CircleOfConcernRepository initialValue() {
                return new CircleOfConcernRepository(getApiProvider().provideApi(CircleOfConcernApi.class));
            }
        });
    }

    public static NotificationRepository providerNotification() {
        return createRepository(new InitialValue<NotificationRepository>() {
            @Override
            protected NotificationRepository initialValue() {
                return new NotificationRepository(getApiProvider().provideApi(NotificationApi.class));
            }
        });
    }

    /**
     * MovieMenuRepository receives only MovieMenuApi and no MediaDataSource, unlike
     * MovieRepository, so it has no local media source.
     */
    public static MovieMenuRepository providerMovieMenu(){
        return createRepository(new InitialValue<MovieMenuRepository>() {
            @Override
            protected MovieMenuRepository initialValue() {
                return new MovieMenuRepository(getApiProvider().provideApi(MovieMenuApi.class));
            }
        });
    }

    public static RewardRepository providerRewardRepository() {
        return createRepository(new InitialValue<RewardRepository>() {
            @Override
            protected RewardRepository initialValue() {
                return new RewardRepository(getApiProvider().provideApi(RewardApi.class));
            }
        });
    }

    public static SchoolRepository providerSchoolRepository() {
        return createRepository(new InitialValue<SchoolRepository>() {
            @Override
            protected SchoolRepository initialValue() {
                // Like MovieRepository, SchoolRepository takes a MediaDataSource as its second
                // argument, and it gets its own instance from its own initialValue.
                return new SchoolRepository(getApiProvider().provideApi(SchoolApi.class),
                        new MediaDataSource());
            }
        });
    }

    public static NewsRepository providerNewsRepository() {
        return createRepository(new InitialValue<NewsRepository>() {
            @Override
            protected NewsRepository initialValue() {
                return new NewsRepository(getApiProvider().provideApi(NewsApi.class));
            }
        });
    }

    public static ComplainRepository providerComplainRepository() {
        return createRepository(new InitialValue<ComplainRepository>() {
            @Override
            protected ComplainRepository initialValue() {
                return new ComplainRepository(getApiProvider().provideApi(ComplainApi.class));
            }
        });
    }

    /**
     * CoverMenuRepository is separate from MenuRepository: it wraps CoverMenuApi and gets no
     * search-history store.
     */
    public static CoverMenuRepository providerCoverMenu() {
        return createRepository(new InitialValue<CoverMenuRepository>() {
            @Override
            protected CoverMenuRepository initialValue() {
                return new CoverMenuRepository(getApiProvider().provideApi(CoverMenuApi.class));
            }
        });
    }

    public static WealthRepository providerWealth(){
        return createRepository(new InitialValue<WealthRepository>() {
            @Override
            protected WealthRepository initialValue() {
                return new WealthRepository(getApiProvider().provideApi(WealthApi.class));
            }
        });
    }

    public static BannerRepository providerBannerRepository() {
        return createRepository(new InitialValue<BannerRepository>() {
            @Override
            public BannerRepository initialValue() {
                return new BannerRepository(getApiProvider().provideApi(BannerApi.class));
            }
        });
    }

    public static StarRepository providerStarRepository() {
        return createRepository(new InitialValue<StarRepository>() {
            @Override
            protected StarRepository initialValue() {
                return new StarRepository(getApiProvider().provideApi(StarApi.class));
            }
        });
    }

    /**
     * The repository is CharacterRoleRepo but the Api it receives is CharacterSettingApi. This
     * line is the only place the two are paired, so changing either type means editing it here.
     */
    public static CharacterRoleRepo providerCharacterRoleRepo() {
        return createRepository(new InitialValue<CharacterRoleRepo>() {
            @Override
            protected CharacterRoleRepo initialValue() {
                return new CharacterRoleRepo(getApiProvider().provideApi(CharacterSettingApi.class));
            }
        });
    }

    public static RecommendRepository providerRecommend() {
        return createRepository(new InitialValue<RecommendRepository>() {
            @Override
            protected RecommendRepository initialValue() {
                return new RecommendRepository(getApiProvider().provideApi(RecommendApi.class));
            }
        });
    }

    public static SpecialRepository providerSpecial() {
        return createRepository(new InitialValue<SpecialRepository>() {
            @Override
            protected SpecialRepository initialValue() {
                return new SpecialRepository(getApiProvider().provideApi(SpecialApi.class));
            }
        });
    }

    /**
     * TaskNewRepository and MyTaskRepository are distinct types backed by different Api
     * interfaces, TaskNewApi and MyTaskApi; obtaining one does not construct the other.
     */
    public static TaskNewRepository providerTaskNew() {
        return createRepository(new InitialValue<TaskNewRepository>() {
            @Override
            protected TaskNewRepository initialValue() {
                return new TaskNewRepository(getApiProvider().provideApi(TaskNewApi.class));
            }
        });
    }

    public static CreationPayRepository providerCreationPay() {
        return createRepository(new InitialValue<CreationPayRepository>() {
            @Override
            protected CreationPayRepository initialValue() {
                return new CreationPayRepository(getApiProvider().provideApi(CreationPayApi.class));
            }
        });
    }

    public static PostRepository providerPost() {
        return createRepository(new InitialValue<PostRepository>() {
            @Override
            protected PostRepository initialValue() {
                return new PostRepository(getApiProvider().provideApi(PostApi.class));
            }
        });
    }

    public static ShopRepository providerShop() {
        return createRepository(new InitialValue<ShopRepository>() {
            @Override
            protected ShopRepository initialValue() {
                return new ShopRepository(getApiProvider().provideApi(ShopApi.class));
            }
        });
    }

    /**
     * The only factory that never calls getApiProvider: MediaRepository is built from a local
     * MediaDataSource alone, so obtaining it needs no Api lookup.
     */
    public static MediaRepository providerMedia() {
        return createRepository(new InitialValue<MediaRepository>() {
            @Override
            protected MediaRepository initialValue() {
                // This MediaDataSource is yet another separate instance, distinct from those given
                // to the movie and school repositories, so any state it holds is not shared with
                // them.
                return new MediaRepository(new MediaDataSource());
            }
        });
    }

    public static LiveRepository providerLiveRepo() {
        return createRepository(new InitialValue<LiveRepository>() {
            @Override
            protected LiveRepository initialValue() {
                return new LiveRepository(getApiProvider().provideApi(LiveApi.class));
            }
        });
    }

    /**
     * MovieEggRepository wraps MovieEggApi only and is independent of MovieRepository; neither
     * factory builds the other.
     */
    public static MovieEggRepository providerMovieEgg() {
        return createRepository(new InitialValue<MovieEggRepository>() {
            @Override
            protected MovieEggRepository initialValue() {
                return new MovieEggRepository(getApiProvider().provideApi(MovieEggApi.class));
            }
        });
    }

    public static GiftRepository providerGift() {
        return createRepository(new InitialValue<GiftRepository>() {
            @Override
            protected GiftRepository initialValue() {
                return new GiftRepository(getApiProvider().provideApi(GiftApi.class));
            }
        });
    }

    public static ActionLogCountRepository providerActionLogCount() {
        return createRepository(new InitialValue<ActionLogCountRepository>() {
            @Override
            protected ActionLogCountRepository initialValue() {
                return new ActionLogCountRepository(getApiProvider().provideApi(ActionLogCountApi.class));
            }
        });
    }

    /**
     * UserHomeRepository is separate from the UserRepository of providerUser: it wraps UserHomeApi
     * rather than UserApi.
     */
    public static UserHomeRepository providerUserHomeRepo() {
        return createRepository(new InitialValue<UserHomeRepository>() {
            @Override
            protected UserHomeRepository initialValue() {
                return new UserHomeRepository(getApiProvider().provideApi(UserHomeApi.class));
            }
        });
    }

    /**
     * Follows the same one-Api shape as the factories above it. A new repository added to this
     * class repeats that shape: an anonymous InitialValue whose initialValue constructs the
     * repository, passed to createRepository.
     */
    public static BiRepository providerBiRepo() {
        return createRepository(new InitialValue<BiRepository>() {
            @Override
            protected BiRepository initialValue() {
                return new BiRepository(getApiProvider().provideApi(BiApi.class));
            }
        });
    }

}
