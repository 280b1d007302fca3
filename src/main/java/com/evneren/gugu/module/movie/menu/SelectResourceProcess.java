/*
 * Turns one selection from the movie menu into an RxJava Observable that yields the action to add
 * to the scene. The selection arrives as a ResourceType plus an untyped payload, and each case
 * casts that payload to the one type it expects. Some cases build the action at once. Others first
 * look up a resource atom in the repository, download a character file, upload a picked image, or
 * open a cloud shop dialog. The character insert and cloud shop cases act on MovieMenuRootView
 * directly, and the cloud shop case feeds the dialog's result back through the same conversion.
 * Types with no case produce an error observable.
 */
package com.evneren.gugu.module.movie.menu;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceAtomEntity;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.ChatCharacterMenu;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.DismissAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.data.action.HappeningImageAction;
import com.evneren.gugu.module.movie.data.action.HappeningResAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicEffectAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.module.movie.menu.op.InsertActionOp;
import com.evneren.gugu.module.movie.menu.op.ModifyActionOp;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the static conversion method; the private constructor keeps it from being
 * instantiated.
 */
class SelectResourceProcess {

    private SelectResourceProcess() {}

    @NonNull
    static Observable<? extends BaseAction> covert(@NonNull final MovieMenuRootView menuRootView, @NonNull final ResourceType type, @NonNull Object data) {
        // Stays null only when the switch matches no case; the return statement turns that into an
        // error observable.
        Observable<? extends BaseAction> observable = null;
        switch (type) {
            case MOVIE_ACTION_CUSTOM: {
                // Payload must be a TemplateResource; its thumbnail serves both as the thumbnail
                // and as the displayed image.
                TemplateResource resource = (TemplateResource) data;
                final HappeningCustomAction action = new HappeningCustomAction();
                action.order = -1;
                action.actionId = SecureUtil.getRandomInt();
                action.name = resource.name;
                action.thumb = resource.thumbnail;
                action.img = resource.thumbnail;

                // TextUtils.isEmpty treats null and "" alike, so dataJson is used when it has
                // content; otherwise motionJson is taken as is, even when it is also empty.
                if (!TextUtils.isEmpty(resource.dataJson)) {
                    action.blockJsonUrl = resource.dataJson;
                } else {
                    action.blockJsonUrl = resource.motionJson;
                }

                observable = Observable.just(action);
            } break;
            case MOVIE_ACTION: {
                //targetID, resource
                final Pair<String, ResourceAtom> p = (Pair<String, ResourceAtom>) data;
                // An atom whose type equals 1 becomes a static image action built from its
                // filename, with no lookup. Every other type value is fetched from the repository
                // to obtain its entity list.
                if (p.second.type == 1) {
                    final HappeningImageAction action = new HappeningImageAction();
                    action.order = -1;
                    action.actionId = SecureUtil.getRandomInt();
                    action.name = p.second.name;
                    action.thumb = p.second.filename;
                    action.img = p.second.filename;

                    observable = Observable.just(action);
                } else {
                    observable = RepositoryProvider.providerMovieMenu()
                            .findResourceAtom(p.first, p.second.id)
                            .map(new Function<ResourceAtom, BaseAction>() {
                                @Override
                                public BaseAction apply(ResourceAtom resourceAtom) {
                                    List<MovieFlashEntity> entities = new ArrayList<>();
                                    // A null or empty data list yields an action with an empty
                                    // entity list rather than a failure.
                                    if (!CollectionUtils.isEmpty(resourceAtom.data)) {
                                        for (ResourceAtomEntity atomEntity : resourceAtom.data) {
                                            MovieFlashEntity entity = new MovieFlashEntity(atomEntity);
                                            // Prefixes each entity's res_id with the fetched
                                            // atom's id: atom id 12 and res_id 3 give "12-3". The
                                            // background and pic resource cases prefix the same
                                            // way.
                                            entity.res_id = resourceAtom.id + "-" + entity.res_id;
                                            entities.add(entity);
                                        }
                                    }
                                    HappeningResAction action = new HappeningResAction();
                                    action.order = -1;
                                    action.actionId = SecureUtil.getRandomInt();
                                    // Name comes from the fetched atom, but the thumbnail comes
                                    // from the atom selected in the menu (p.second).
                                    action.name = resourceAtom.name;
                                    action.thumb = p.second.filename;
                                    action.entities = entities;

                                    return action;
                                }
                            });
                }
            } break;
            case MOVIE_ACTION_IMAGE: {
                //file
                observable = ImageUploadManager.upload((File) data, UploadConfig.fromGlobalSettings())
                        .map(new Function<Pair<String, ImageSize>, BaseAction>() {
                            @Override
                            public BaseAction apply(Pair<String, ImageSize> p) {
                                String path = p.first;
                                final HappeningCustomAction action = new HappeningCustomAction();
                                action.order = -1;
                                action.actionId = SecureUtil.getRandomInt();
                                action.name = "相册事件";
                                action.thumb = path;
                                action.img = path;

                                return action;
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                menuRootView.update();
                            }
                        });
            } break;
            case MOVIE_BACKGROUND: {
                //targetID, resource
                final Pair<String, ResourceAtom> p = (Pair<String, ResourceAtom>) data;
                // Same split as for actions: type 1 gives a static image background, and any other
                // type is looked up to build an animated background with entities.
                if (p.second.type == 1) {
                    observable = Observable.just(
                            new BgImageAction(p.second.name, p.second.filename)
                    );
                } else {
                    observable = RepositoryProvider.providerMovieMenu()
                            .findResourceAtom(p.first, p.second.id)
                            .map(new Function<ResourceAtom, BgDynamicAction>() {
                                @Override
                                public BgDynamicAction apply(ResourceAtom resourceAtom) {
                                    List<MovieFlashEntity> entities = new ArrayList<>();
                                    if (!CollectionUtils.isEmpty(resourceAtom.data)) {
                                        for (ResourceAtomEntity atomEntity : resourceAtom.data) {
                                            MovieFlashEntity entity = new MovieFlashEntity(atomEntity);
                                            entity.res_id = resourceAtom.id + "-" + entity.res_id;
                                            entities.add(entity);
                                        }
                                    }
                                    // Both name and thumbnail come from the selected atom here;
                                    // only the entity list comes from the fetched one.
                                    BgDynamicAction action = new BgDynamicAction(p.second.name, p.second.filename);
                                    action.entities = entities;

                                    return action;
                                }
                            });
                }
            } break;

            case MOVIE_BACKGROUND_COLOR: {
                //int
                int color = (int) data;
                observable = Observable.just(
                        new BgColorAction(CreationUtil.formatARGBColorToRGBAColor(color))
                );
            } break;

            case MOVIE_PIC_EFFECT:
                //noinspection RedundantCast
                observable = Observable.just((PicEffectAction) data);
                break;
            case MOVIE_CHARACTER_DISMISS:
            case MOVIE_ACTION_DISMISS:
            case MOVIE_PIC_DISMISS: {
                // Maps the three dismiss types to the action type to remove.
                // MOVIE_CHARACTER_DISMISS gives Character, MOVIE_PIC_DISMISS gives Pic, and
                // MOVIE_ACTION_DISMISS falls to Happening.
                final ActionType type1 = (type == ResourceType.MOVIE_CHARACTER_DISMISS ? ActionType.Character : (type == ResourceType.MOVIE_PIC_DISMISS ? ActionType.Pic : ActionType.Happening));

                 final ActionOp actionOp = menuRootView.getCurrentActionOp();
                 // When the current op edits an action that is already a dismiss, the user is told
                 // and nothing is emitted. The break leaves the switch early, so the rest of this
                 // case is skipped.
                 if (actionOp instanceof ModifyActionOp && menuRootView.getAction(((ModifyActionOp) actionOp).source) instanceof DismissAction) {
                     ToastUtils.show(type1.label+ "已经消失啦！");
                     observable = Observable.empty();
                     break;
                 }

                // Finds the most recent action of this kind relative to the current op; null means
                // there is nothing of that kind to dismiss.
                final BaseAction lastAction = menuRootView.findLastActionByCurrentOp(type1);
                // Refuses only when no such action exists and the user is not modifying an action
                // (no op, or an insert op). Under a ModifyActionOp a dismiss is still built even
                // when no earlier action is found.
                if (lastAction == null && (actionOp == null || actionOp instanceof InsertActionOp)) {
                    ToastUtils.show("无" + type1.label + "可消失！");
                    observable = Observable.empty();
                    break;
                }

                String theDismissType;
                // The dismiss targets the concrete type of the action found. The fixed type
                // strings are used only when no action was found, which is possible only under a
                // modify op.
                if (lastAction != null) {
                    theDismissType = lastAction.type;
                } else if (type == ResourceType.MOVIE_CHARACTER_DISMISS) {
                    theDismissType = "character";
                } else if (type == ResourceType.MOVIE_PIC_DISMISS) {
                    theDismissType = "pic_res";
                } else {
                    theDismissType = "happening_res";
                }
                final DismissAction action = new DismissAction();
                action.order = -1;
                action.actionId = SecureUtil.getRandomInt();
                action.name = "";
                action.thumb = "";
                action.dismissType = theDismissType;

                observable = Observable.just(action);
            } break;
            // Payload is a catalog Character. Its JSON file is downloaded, then turned into a
            // positioned character action.
            case MOVIE_CHARACTER: {
                final com.evneren.gugu.data.model.clothing.Character character
                        = (com.evneren.gugu.data.model.clothing.Character) data;
                observable = Observable.just(character)
                        .flatMap(new Function<com.evneren.gugu.data.model.clothing.Character, ObservableSource<File>>() {
                            @Override
                            public ObservableSource<File> apply(com.evneren.gugu.data.model.clothing.Character character) {
                                // The URL is normalized for download. The local file sits under
                                // the server directory at the path taken from the same URL, so
                                // each remote file maps to one local path.
                                String url = QiniuUtil.fixQiniuServerUrl(character.getJson_data());
                                File temp = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(character.getJson_data()));
                                return RepositoryProvider.providerDownload().download(url, temp);
                            }
                        })
                        .map(new Function<File, CharacterAction>() {
                            @Override
                            public CharacterAction apply(File file) throws Exception {
                                CharacterEntityData characterEntityData = CreationDataFactory.get().deserializeCharacter(file);
                                // Overrides the deserialized ID and name with the catalog
                                // Character's values.
                                characterEntityData.setCharacterID(character.getCharacter_id());
                                characterEntityData.setName(character.getName());
                                // Centers the character against fixed sizes and moves it down 100.
                                // For example, width 150 gives x = (750 - 150) / 2 = 300, and
                                // height 334 gives y = (1334 - 334) / 2 + 100 = 600. Scale is then
                                // fixed at 2.6 whatever the file held.
                                characterEntityData.setX((750 - characterEntityData.getWidth()) / 2f);
                                characterEntityData.setY((1334 - characterEntityData.getHeight()) / 2f + 100);
                                characterEntityData.setScale(2.6f);

                                CharacterAction action = new CharacterAction();
                                action.order = -1;
                                action.actionId = SecureUtil.getRandomInt();
                                action.name = character.getName();
                                action.thumb = character.getTitle_thumb();
                                action.character = characterEntityData;
                                action.characterId = character.getCharacter_id();
                                return action;
                            }
                        });
            } break;
            case MOVIE_CHARACTER_INSERT: {
                // Payload's second value is an action already built elsewhere. It is put into the
                // view, the list is refreshed, the turn-around view is shown, and the screen is
                // given the actions up to it. Nothing is emitted, so subscribers add nothing more.
                Pair<String, CharacterAction> p = (Pair<String, CharacterAction>) data;
                final CharacterAction action = p.second;
                menuRootView.putAction(action, false);
                menuRootView.notifyUpdateListAction();
                menuRootView.getActionListenerAdapter().showCharacterTurnAroundView(action);
                if (menuRootView.getScene() !=  null) {
                    List<BaseAction> actionCopy = menuRootView.getScene().actions;
                    try {
                        // With the action at index 4, the screen gets the first five actions. If
                        // the action is absent, indexOf returns -1 and the sublist is empty. Any
                        // exception leaves the scene's full list. subList returns a view backed by
                        // the scene's list, not a copy.
                        actionCopy = menuRootView.getScene().actions.subList(0, menuRootView.getScene().actions.indexOf(action) + 1);
                    } catch (Exception ignore) {
                    }
                    menuRootView.getActionListenerAdapter().setScreenData(actionCopy);
                }
                observable = Observable.empty();
            } break;
            // Downloads and deserializes exactly as MOVIE_CHARACTER does, but leaves position and
            // scale as read from the file and starts the dialogue text empty.
            case MOVIE_DIALOGUE_CHARACTER:
                final com.evneren.gugu.data.model.clothing.Character character
                        = (com.evneren.gugu.data.model.clothing.Character) data;
                observable = Observable.just(character)
                        .flatMap(new Function<com.evneren.gugu.data.model.clothing.Character, ObservableSource<File>>() {
                            @Override
                            public ObservableSource<File> apply(com.evneren.gugu.data.model.clothing.Character character) {
                                String url = QiniuUtil.fixQiniuServerUrl(character.getJson_data());
                                File temp = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(character.getJson_data()));
                                return RepositoryProvider.providerDownload().download(url, temp);
                            }
                        })
                        .map(new Function<File, DialogueCharacterAction>() {
                            @Override
                            public DialogueCharacterAction apply(File file) throws Exception {
                                CharacterEntityData characterEntityData = CreationDataFactory.get().deserializeCharacter(file);
                                characterEntityData.setCharacterID(character.getCharacter_id());
                                characterEntityData.setName(character.getName());

                                DialogueCharacterAction action = new DialogueCharacterAction();
                                action.order = -1;
                                action.actionId = SecureUtil.getRandomInt();
                                action.name = character.getName();
                                action.thumb = character.getTitle_thumb();
                                action.character = characterEntityData;
                                action.characterId = character.getCharacter_id();
                                action.text = "";

                                return action;
                            }
                        });
                break;
            case MOVIE_DIALOGUE_NARRATOR: {
                //null
                final DialogueNarratorAction action = new DialogueNarratorAction();
                action.order = -1;
                action.actionId = SecureUtil.getRandomInt();
                action.name = "";
                action.thumb = "";
                action.text = "";

                observable = Observable.just(action);
            } break;
            case MOVIE_MUSIC_DISMISS: {
                // null
                final MusicAction action = new MusicAction();
                action.order = -1;
                action.actionId = SecureUtil.getRandomInt();
                action.name = "";
                action.thumb = "";
                action.res = null;

                observable = Observable.just(action);
            } break;
            case MOVIE_MUSIC: {
                final MovieMusicData musicData = (MovieMusicData) data;
                final MusicAction action = new MusicAction();
                action.order = -1;
                action.actionId = SecureUtil.getRandomInt();
                action.name = musicData.musicName;
                action.thumb = "";
                action.res = musicData;

                observable = Observable.just(action);
            } break;
            case MOVIE_SOUND: {
                // Built the same way as MOVIE_MUSIC, but as a SoundAction.
                final MovieMusicData musicData = (MovieMusicData) data;
                final SoundAction action = new SoundAction();
                action.order = -1;
                action.actionId = SecureUtil.getRandomInt();
                action.name = musicData.musicName;
                action.thumb = "";
                action.res = musicData;

                observable = Observable.just(action);
            } break;
            case MOVIE_CHAT_USER: {
                // Copies name, side, avatar and both character IDs from the chat character. Unlike
                // most cases, order is not set here or for the system chat action.
                ChatCharacterMenu chatCharacter = (ChatCharacterMenu) data;
                observable = Observable.just(chatCharacter)
                        .map(new Function<ChatCharacterMenu, ChatUserAction>() {
                            @Override
                            public ChatUserAction apply(ChatCharacterMenu chatCharacterMenu) {
                                ChatUserAction action = new ChatUserAction();
                                action.text = "";
                                action.name = chatCharacterMenu.name;
                                action.side = chatCharacterMenu.side;
                                action.thumb = chatCharacterMenu.avatar;
                                action.characterId = chatCharacterMenu.id;
                                action.charCopyId = chatCharacterMenu.idCopy;
                                action.actionId = SecureUtil.getRandomInt();

                                return action;
                            }
                        });
            } break;
            case MOVIE_CHAT_SYS: {
                final ChatSysAction action = new ChatSysAction();
                action.actionId = SecureUtil.getRandomInt();
                action.text = "";

                observable = Observable.just(action);
            } break;
            case MOVIE_BACKGROUND_IMAGE: {
                // Uploads the picked File and builds a block background from the returned URL
                // under a fixed display name.
                observable = ImageUploadManager.upload((File) data, UploadConfig.fromGlobalSettings())
                        .map(new Function<Pair<String, ImageSize>, BaseAction>() {
                            @Override
                            public BaseAction apply(Pair<String, ImageSize> p) {
                                String urlPath = p.first;
                                return new BgBlockAction("相册背景", urlPath);
                            }
                        });
            } break;
            case MOVIE_BACKGROUND_CUSTOM: {
                TemplateResource resource = (TemplateResource) data;
                // Uses the same dataJson-then-motionJson choice as the custom action case, with
                // the template thumbnail as the background image.
                BgBlockAction action = new BgBlockAction(resource.name, resource.thumbnail);
                if (!TextUtils.isEmpty(resource.dataJson)) {
                    action.blockJsonUrl = resource.dataJson;
                } else {
                    action.blockJsonUrl = resource.motionJson;
                }
                observable = Observable.just((BaseAction) action);
            } break;
            case MOVIE_PIC_RES:
                //targetID, resource
                final Pair<String, ResourceAtom> p = (Pair<String, ResourceAtom>) data;
                if (p.second.type == 1) {
                    final PicResAction action = new PicResAction();
                    action.order = 0;
                    action.actionId = SecureUtil.getRandomInt();
                    action.name = p.second.name;
                    action.thumb = p.second.filename;

                    observable = Observable.just(action);
                } else {
                    observable = RepositoryProvider.providerMovieMenu()
                            .findResourceAtom(p.first, p.second.id)
                            .map(new Function<ResourceAtom, PicResAction>() {
                                @Override
                                public PicResAction apply(ResourceAtom resourceAtom) {
                                    List<MovieFlashEntity> entities = new ArrayList<>();
                                    if (!CollectionUtils.isEmpty(resourceAtom.data)) {
                                        for (ResourceAtomEntity atomEntity : resourceAtom.data) {
                                            MovieFlashEntity entity = new MovieFlashEntity(atomEntity);
                                            entity.res_id = resourceAtom.id + "-" + entity.res_id;
                                            entities.add(entity);
                                        }
                                    }
                                    PicResAction action = new PicResAction();
                                    action.order = 0;
                                    action.actionId = SecureUtil.getRandomInt();
                                    action.name = p.second.name;
                                    action.thumb = p.second.filename;
                                    action.entities = entities;

                                    return action;
                                }
                            });
                }
                break;
            case GOTO_CLOUD_SHOP: {
                // Payload is a support-library Pair of category and column IDs, unlike the
                // android.util.Pair used in the other cases. Unboxing a null ID throws
                // NullPointerException.
                android.support.v4.util.Pair<Integer, Integer> p1 = (android.support.v4.util.Pair<Integer, Integer>) data;
                final int targetCategoryID = p1.first;
                final int targetColumnID = p1.second;
                // Observable.create defers showing the dialog until subscription, and each
                // subscription opens its own dialog.
                observable = Observable.create(new ObservableOnSubscribe<BaseAction>() {
                    @Override
                    public void subscribe(final ObservableEmitter<BaseAction> emitter) {
                        // Without a FragmentActivity no fragment manager is available, so the
                        // observable completes without emitting.
                        if (!(menuRootView.getContext() instanceof FragmentActivity)) {
                            emitter.onComplete();
                            return;
                        }
                        CloudDialogFragment.newInstance("1", targetCategoryID, targetColumnID)
                                .setCallback(new OnResultCallback<android.support.v4.util.Pair<ResourceType, ResourceInfoAtom>>() {
                                    @Override
                                    public void onResult(android.support.v4.util.Pair<ResourceType, ResourceInfoAtom> pair) {
                                        // Converts the resource picked in the shop by calling this
                                        // method again, then forwards its first action and
                                        // completes. An error from that conversion is passed on as
                                        // this observable's error.
                                        covert(menuRootView, pair.first, pair.second)
                                                .subscribe(new Consumer<BaseAction>() {
                                                    @Override
                                                    public void accept(BaseAction baseAction) {
                                                        emitter.onNext(baseAction);
                                                        emitter.onComplete();
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {
                                                        emitter.onError(throwable);
                                                    }
                                                });
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        emitter.onComplete();
                                        menuRootView.update();
                                    }
                                })
                                .show(((FragmentActivity) menuRootView.getContext()).getSupportFragmentManager(), "");
                    }
                });

            } break;
        }
        // Any type without a case produces an error whose message carries the type name.
        return observable != null ? observable : Observable.error(new Exception("不支持的素材类型 type:" + type));
    }
}
