/*
 * Turns a selection made in the cover editor's menu into a change to the editor, by switching on
 * ResourceType in covert. Depending on the type, it downloads character JSON or a background
 * image, fetches part lists from the creation repository, builds filter or decoration entities, or
 * opens the crop, picker or gallery screen with a fixed request code. Each asynchronous chain is
 * composed with view.bindLoadingAndLife() and applies its result on the main thread, either to the
 * ICoverEditorInput or to the CharacterEntityData carried in the resource.
 * selectResourceByBackground uploads a local image and adds the result as the editor background.
 */
package com.evneren.gugu.module.cover.menu;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorInput;
import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; both methods need the menu view for its context, its cover type and
 * its loading and lifecycle binding.
 */
final class SelectResourceProcess {

	/**
	 * The runtime type expected for resource depends on the ResourceType. When the instanceof
	 * checks fail, most branches silently do nothing. The CHARACTER_* branches change the
	 * CharacterEntityData they are given, not the editor.
	 */
	public static void covert(@NonNull final CoverMenuRootView view, @Nullable final ICoverEditorInput iCoverEditor, @NonNull final ResourceType type, @NonNull Object resource) {
		switch (type) {
			case COVER_CHARACTER_APPEND:{
				String json = null;
				if (resource instanceof CharacterInfo) {
					json = ((CharacterInfo) resource).jsonData;
				}
				// A null or empty jsonData skips the download entirely and gives no feedback. The
				// download runs even when iCoverEditor is null; only the final add is skipped.
				if (!TextUtils.isEmpty(json)) {
					// jsonData is used as the remote location. The fixed URL is what gets fetched,
					// and the Qiniu path taken from it names the local file under the server dir,
					// so the cache mirrors the remote layout.
					String url = QiniuUtil.fixQiniuServerUrl(json);
					File target = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(json));
					// The first observeOn moves deserialization to the io scheduler, off the main
					// thread. The second returns to the main thread before the editor is touched.
					RepositoryProvider.providerDownload().download(url, target)
							.observeOn(Schedulers.io())
							.map(new Function<File, CharacterEntityData>() {
								@Override
								public CharacterEntityData apply(File file) throws Exception {
									// If deserialization throws, the error consumer receives it
									// and the editor is left unchanged.
									return CreationDataFactory.get().deserializeCharacter(file);
								}
							})
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.<CharacterEntityData>bindLoadingAndLife())
							.subscribe(new Consumer<CharacterEntityData>() {
								@Override
								public void accept(CharacterEntityData characterEntityData) {
									if (iCoverEditor != null) {
										iCoverEditor.addCharacter(characterEntityData);
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) {
									// In both character branches a failure is only logged, with no
									// toast to the user.
									LogUtils.e(throwable);
									ExceptionUtils.getDescription(throwable);
								}
							});
				}
				break;
			}
			// Identical download and parse path as COVER_CHARACTER_APPEND, but the parsed
			// character replaces the current one instead of being added.
			case COVER_CHARACTER_REPLACE:{
				String json = null;
				if (resource instanceof CharacterInfo) {
					json = ((CharacterInfo) resource).jsonData;
				}
				if (!TextUtils.isEmpty(json)) {
					String url = QiniuUtil.fixQiniuServerUrl(json);
					File target = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(json));
					RepositoryProvider.providerDownload().download(url, target)
							.observeOn(Schedulers.io())
							.map(new Function<File, CharacterEntityData>() {
								@Override
								public CharacterEntityData apply(File file) throws Exception {
									return CreationDataFactory.get().deserializeCharacter(file);
								}
							})
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.<CharacterEntityData>bindLoadingAndLife())
							.subscribe(new Consumer<CharacterEntityData>() {
								@Override
								public void accept(CharacterEntityData characterEntityData) {
									if (iCoverEditor != null) {
										iCoverEditor.replaceCharacter(characterEntityData);
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) {
									LogUtils.e(throwable);
									ExceptionUtils.getDescription(throwable);
								}
							});
				}
				break;
			}
			case COVER_BG: {
				if (resource instanceof CoverResourceInfo) {
					// Wrapping the resource in just() and building the request in flatMap defers
					// composing the URL until subscription. The same imgObj URL is the suffix of
					// the public Qiniu URL and the relative path under the public dir.
					Observable.just((CoverResourceInfo) resource)
							.flatMap(new Function<CoverResourceInfo, ObservableSource<File>>() {
								@Override
								public ObservableSource<File> apply(CoverResourceInfo resource) {
									String url = Config.getQiniuPublicUrl() + resource.imgObj.getUrl();
									File target = FileUtil.getFile(FileUtil.getServerPublicDir(), resource.imgObj.getUrl());
									return RepositoryProvider.providerDownload().download(url, target);
								}
							})
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.<File>bindLoadingAndLife())
							.subscribe(new Consumer<File>() {
								@Override
								public void accept(File file) {
									ImageSize selectSize;
									// Cover type 2 crops to a portrait 716x1036; any other value,
									// for example 1, crops to a landscape 640x400.
									if (view.getCoverType() == 2) {
										selectSize = new ImageSize(716, 1036);
									} else {
										selectSize = new ImageSize(640, 400);
									}
									// The crop screen reports back under request code 46510, which
									// the host's result handling must match to continue with the
									// cropped image.
									ImageOperateHelper.openCrop(
											new ContextProxy(view.getContext()),
											file,
											selectSize.getWidth(), selectSize.getHeight(),
											46510
									);
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) {
									LogUtils.e(throwable);
									ExceptionUtils.getDescription(throwable);
								}
							});
				}
				break;
			}
			case COVER_BG_TAKE_PHOTO: {
				// Opens the image chooser for a single image, with the result arriving under
				// request code 46512.
				ImageOperateHelper.openChoose(new ContextProxy(view.getContext()),
						1,
						46512
				);
				break;
			}
			case COVER_LABEL_TEXT: {
				if (resource instanceof String) {
					String text = (String) resource;
					if (iCoverEditor != null) {
						// Only the text is supplied here, with the style argument null;
						// COVER_LABEL_STYLE does the reverse.
						iCoverEditor.updateSelectedTextField(text, null);
					}
				}
				break;
			}
			case COVER_LABEL_STYLE: {
				if (resource instanceof TextStyle) {
					TextStyle style = (TextStyle) resource;
					if (iCoverEditor != null) {
						iCoverEditor.updateSelectedTextField(null, style);
					}
				}
				break;
			}
			case CHARACTER_ACTION: {
				// Expects a Pair of the character and the ResourceInfoAtom of the chosen action.
				// The atom id selects which action's parts are fetched.
				if (resource instanceof Pair && ((Pair) resource).first instanceof CharacterEntityData && ((Pair) resource).second instanceof ResourceInfoAtom) {
					final CharacterEntityData characterEntityData = (CharacterEntityData) ((Pair) resource).first;
					if (characterEntityData != null) {
						ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) ((Pair) resource).second;
						// bindLoadingAndLife is composed before observeOn, so the map that
						// converts beans runs on the main thread.
						RepositoryProvider.providerCreationRepository()
								.getClothActionInfo(resourceInfoAtom.id)
								.compose(view.<List<CharacterPartBean>>bindLoadingAndLife())
								.observeOn(AndroidSchedulers.mainThread())
								.map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
									@Override
									public List<CharacterPartEntityData> apply(@NonNull List<CharacterPartBean> bean) throws Exception {
										List<CharacterPartEntityData> resultList = new ArrayList<>();
										for (int i = 0; i < bean.size(); i++) {
											// Each bean becomes a part facing the character's
											// current direction, so the new parts match its
											// orientation.
											resultList.add(CreationUtil.newPartData(bean.get(i), characterEntityData.getDirection()));
										}
										return resultList;
									}
								})
								.subscribe(new Consumer<List<CharacterPartEntityData>>() {
									@Override
									public void accept(List<CharacterPartEntityData> actionData) {
										// replaceParts receives only the action's parts, unlike
										// the suit branch, which keeps some old parts and calls
										// replaceAllParts.
										characterEntityData.replaceParts(actionData);
									}
								}, new Consumer<Throwable>() {
									@Override
									public void accept(Throwable throwable) {
										LogUtils.e(throwable);
									}
								});
					}
				}
				break;
			}
			case CHARACTER_PART: {
				// The second element picks the source. A List is used as local beans and converted
				// at once. A ResourcePackageInfo supplies its id, and a String is taken as the
				// package id. Anything else leaves packageId null, and nothing happens.
				if (resource instanceof Pair && ((Pair) resource).first instanceof CharacterEntityData) {
					final CharacterEntityData characterEntityData = (CharacterEntityData) ((Pair) resource).first;
					if (characterEntityData != null) {
						if (((Pair) resource).second instanceof List) {
							//本地数据
							List<CharacterPartBean> partBeanList = (List<CharacterPartBean>) ((Pair) resource).second;
							List<CharacterPartEntityData> resultList = new ArrayList<>();
							for (int i = 0; i < partBeanList.size(); i++) {
								resultList.add(CreationUtil.newPartData(partBeanList.get(i), characterEntityData.getDirection()));
							}
							characterEntityData.replaceParts(resultList);
							// Leaves the switch right after the local replacement, so the remote
							// package lookup below is skipped.
							break;
						}
						String packageId = null;
						if (((Pair) resource).second instanceof ResourcePackageInfo) {
							packageId = ((ResourcePackageInfo) ((Pair) resource).second).id;
						}
						if (((Pair) resource).second instanceof String) {
							packageId = (String) (((Pair) resource).second);
						}
						// An empty id, such as an empty String second element, skips the request.
						if (!TextUtils.isEmpty(packageId)) {
							RepositoryProvider.providerCreationRepository().getPackagePartInfo(packageId)
									.compose(view.<List<CharacterPartBean>>bindLoadingAndLife())
									.observeOn(AndroidSchedulers.mainThread())
									.map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
										@Override
										public List<CharacterPartEntityData> apply(List<CharacterPartBean> partBeanList) {
											List<CharacterPartEntityData> resultList = new ArrayList<>();
											for (int i = 0; i < partBeanList.size(); i++) {
												resultList.add(CreationUtil.newPartData(partBeanList.get(i), characterEntityData.getDirection()));
											}
											return resultList;
										}
									})
									.subscribe(new Consumer<List<CharacterPartEntityData>>() {
										@Override
										public void accept(List<CharacterPartEntityData> actionData) {
											characterEntityData.replaceParts(actionData);
										}
									}, new Consumer<Throwable>() {
										@Override
										public void accept(Throwable throwable) {
											LogUtils.e(throwable);
										}
									});
						}
					}
				}
				break;
			}
			case CHARACTER_CLOTHING_SUIT: {
				// instanceof is false for null, so the character taken from the Pair here is
				// non-null without a separate check.
				if (resource instanceof Pair && ((Pair) resource).first instanceof CharacterEntityData && ((Pair) resource).second instanceof SuitInfo) {
					final CharacterEntityData characterEntityData = (CharacterEntityData) ((Pair) resource).first;
					SuitInfo suitInfo = (SuitInfo) ((Pair) resource).second;
					RepositoryProvider.providerCreationRepository()
							.suitSpCharacter(suitInfo.id, characterEntityData.getIntGender())
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.<List<CharacterPartBean>>bindLoadingAndLife())
							.map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
								@Override
								public List<CharacterPartEntityData> apply(@NonNull List<CharacterPartBean> characterPartBeans) throws Exception {
									List<CharacterPartEntityData> finalParts = new ArrayList<>();
									// The result keeps every old part whose category ID is "2" and
									// then appends every suit part. For example, old parts in
									// categories 1, 2 and 3 become the category-2 part followed by
									// the suit's parts.
									List<CharacterPartEntityData> oldParts = characterEntityData.getCharacterParts();
									int direction = characterEntityData.getDirection();
									// keep the parts of category "2" from the current character
									for (CharacterPartEntityData data : oldParts) {
										if ("2".equals(data.getCategoryID())) {
											finalParts.add(data);
										}
									}
									for (int i = 0; i < characterPartBeans.size(); i++) {
										finalParts.add(CreationUtil.newPartData(characterPartBeans.get(i), direction));
									}
									return finalParts;
								}
							})
							.subscribe(new Consumer<List<CharacterPartEntityData>>() {
								@Override
								public void accept(List<CharacterPartEntityData> characterPartEntityData) {
									// replaceAllParts is given the merged list, so the kept
									// category-2 parts survive the swap.
									characterEntityData.replaceAllParts(characterPartEntityData);
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) {
									LogUtils.e(throwable);
									// Unlike the other part branches, this failure is also shown
									// to the user as a toast.
									ToastUtils.show(ExceptionUtils.getDescription(throwable));
								}
							});
				}
				break;
			}
			case COVER_FILTER: {
				if (resource instanceof ResourceInfoAtom) {
					ResourceInfoAtom resourceInfoAtom = (ResourceInfoAtom) resource;
					// An empty fileName stands for "no filter": the filter is cleared, and the
					// analytics event is sent only when an editor is present.
					if (TextUtils.isEmpty(resourceInfoAtom.fileName)) {
						if (iCoverEditor != null) {
							iCoverEditor.clearFilter();
							AnalyticsUtil.trackEvent("xqb152");
						}
					} else {
						// The filter entity is created under type "fg_filter". The atom's sprite
						// data, size, file name, name and id go to the constructor, and position
						// and animation fields are set afterwards.
						CloudEntityData cloudEntityData = new CloudEntityData("fg_filter", resourceInfoAtom.data, resourceInfoAtom.width, resourceInfoAtom.height, resourceInfoAtom.fileName, resourceInfoAtom.name, null, null, resourceInfoAtom.id);
						cloudEntityData.setX(resourceInfoAtom.x);
						cloudEntityData.setY(resourceInfoAtom.y);
						cloudEntityData.setFps(resourceInfoAtom.fps);
						cloudEntityData.setFrames(resourceInfoAtom.frames);
						cloudEntityData.setIsAnimated(resourceInfoAtom.isAnimated);
						// For an animated filter the atom's size covers the whole frame sheet.
						// Dividing by the frame columns and rows gives one frame, so a 1000x600
						// sheet with 5 columns and 3 rows becomes 200x200.
						if (resourceInfoAtom.isAnimated == 1) {
							cloudEntityData.setWidth(cloudEntityData.getWidth() / cloudEntityData.getFrameCol());
							cloudEntityData.setHeight(cloudEntityData.getHeight() / cloudEntityData.getFrameRow());
						}
						// Filters get layer 200, larger than the 100 given to decorations in
						// COVER_MATERIAL.
						cloudEntityData.setLayer(200);
						if (iCoverEditor != null) {
							iCoverEditor.addFilter(cloudEntityData);
						}
					}
				}
				break;
			}
			case COVER_MATERIAL: {
				// The casts are unchecked: the Pair must hold the original path String and a
				// CoverResourceInfo, or a ClassCastException is thrown.
				if (resource instanceof Pair) {
					final String originalPath = (String) ((Pair) resource).first;
					final CoverResourceInfo resourceInfo = (CoverResourceInfo) ((Pair) resource).second;
					// A resource without imgObj cannot be sized or located, so the user gets a
					// failure toast and no decoration is added.
					if (resourceInfo.imgObj != null) {
						// The decoration is typed "entity" with empty data. The image URL serves
						// as its file name, and the original path is kept on the entity.
						CloudEntityData cloudEntityData = new CloudEntityData("entity", "", resourceInfo.imgObj.getWidth(), resourceInfo.imgObj.getHeight(), resourceInfo.imgObj.getUrl(), resourceInfo.name, null, originalPath, resourceInfo.id);
						cloudEntityData.setLayer(100);
						if (iCoverEditor != null) {
							iCoverEditor.addDecoration(cloudEntityData);
						}
					} else {
						ToastUtils.show("添加失败");
					}
				}
				break;
			}
			case GOTO_CHARACTER_GALLERY: {
				// The gallery is opened only when the view's context is an Activity, because the
				// result must come back to it under request code 46513.
				if (view.getContext() instanceof Activity) {
					SpCharacterGalleryActivity.openFromCreateMenu((Activity) view.getContext(), 46513);
				}
				break;
			}
			default:
				// Any type without a branch is only logged, together with the resource it arrived
				// with.
				LogUtils.e("type: " + type + "   resource: " + resource);
				break;
		}
	}


	/**
	 * 以背景的形式上传文件
	 *
	 * @param file
	 */
	static void selectResourceByBackground(@NonNull final CoverMenuRootView view, @Nullable final ICoverEditorInput iCoverEditor, @NonNull File file, boolean checkResource) {
		// Without an editor there is nowhere to put the background, so the upload is not started
		// at all.
		if (iCoverEditor == null) {
			return;
		}

		// The remote path is generated from the local file's name in the comic background
		// namespace.
		String qiniuPath = QiniuUtil.newQiniuComicBgPath(file.getName());
		Observable<Pair<String, ImageSize>> observable;
		// With checkResource the upload uses the global-settings UploadConfig; otherwise the
		// two-argument overload is used.
		if (checkResource) {
			observable = ImageUploadManager.upload(qiniuPath, file, UploadConfig.fromGlobalSettings());
		} else {
			observable = ImageUploadManager.upload(qiniuPath, file);
		}

		observable
				.compose(view.<Pair<String, ImageSize>>bindLoadingAndLife())
				.subscribe(new Consumer<Pair<String, ImageSize>>() {
					@Override
					public void accept(Pair<String, ImageSize> stringImageSizePair) {
						ImageSize imageSize = stringImageSizePair.second;
						// The uploaded path from the pair is passed to BgEntityData in both string
						// positions, with the size reported by the upload.
						BgEntityData bgEntityData = new BgEntityData(stringImageSizePair.first, imageSize.getWidth(), imageSize.getHeight(), stringImageSizePair.first);
						// Logs the local file the entity resolves to and whether it exists,
						// alongside its URL.
						LogUtils.d("file=" + bgEntityData.getLocalFile().getAbsolutePath() + ", " + FileUtils.exists(bgEntityData.getLocalFile()) + "  size=" + imageSize);
						LogUtils.d("url=" + bgEntityData.getFileUrl());
						iCoverEditor.addBackground(bgEntityData);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						LogUtils.e(throwable);
						// Upload failures are logged and shown as a toast, and the editor keeps
						// its current background.
						ToastUtils.show(ExceptionUtils.getDescription(throwable));
					}
				});
	}
}
