/*
 * Hosts the editor's lower menu panels (a package grid, a resource grid, a color list and a
 * turn-around control) and turns menu selections and taps into editing actions. show(menu1, menu2)
 * hides every panel, then fills one according to _type: 1 for project editing, 0 for DIY, 2 for
 * creating a project in DIY form. Taps come back through the onItemClick overloads, which route by
 * _type to the project, DIY or project-DIY handlers. Lookup tables chosen by setType and setGender
 * map each menu pair to category ids, reflective setter names, event names, cache flags and body
 * parts. Edits go out through one EditorSendEvent, built by init or setDIYController, and DIY taps
 * need body and face ids set beforehand through setCharacterData or the setters.
 */
package com.evneren.gugu.create.views.android.view.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.events.DIYEvent;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.game.data.PartData.Part;
import com.evneren.gugu.create.manager.ConversionModelManager;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.data.CacheManager;
import com.evneren.gugu.create.views.android.db.EditorSendEvent;
import com.evneren.gugu.create.views.android.inf.GuguEditorOperation;
import com.evneren.gugu.create.views.android.util.MethodUtil;
import com.evneren.gugu.create.views.android.view.util.ColorChooseListView;
import com.evneren.gugu.create.views.android.view.util.ColorChooseListView.OnColorCLickListener;
import com.evneren.gugu.create.views.android.view.util.CreateDiyUmengUtil;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.create.views.android.view.util.GuguEditGridsView.OnItemGridViewListener;
import com.evneren.gugu.create.views.android.view.util.ResourceErrorUtil;
import com.evneren.gugu.create.views.android.view.value.GuguPackagetGridsView;
import com.evneren.gugu.create.views.android.view.value.GuguResGridsView;
import com.evneren.gugu.create.views.android.view.value.TurnAroundView;
import com.evneren.gugu.create.views.android.view.value.TurnAroundView.OnTurnAroundListener;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.db.EditDBManage;
import com.evneren.gugu.db.EditDBManage.DIYFacing;
import com.evneren.gugu.model.category;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.res;
import com.evneren.gugu.model.resatom;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.evneren.gugu.create.game.data.PartData.Part.*;

/**
 * Acts as the listener for both grids, the color list and the turn-around control, so every tap in
 * the panel lands in this class.
 */
public class GuguEditCenterView extends FrameLayout implements OnItemGridViewListener, GuguEditorOperation, OnColorCLickListener,
		OnTurnAroundListener
{

	/**
	 * When non-null, DIY clear taps go to this controller and index the part table with menu1 as
	 * is, and getActivity falls back to it when no editor view is set.
	 */
	private DIYController			mDIYController;

	/**
	 * In type 2, the menu pair (0, 1) lists body-move resources, and taps there go to
	 * onDIYBodyResSelected instead of the normal DIY path.
	 */
	public static int				MENU_CREATE_DIY_BOTTOM_DONGZUO	= 0;
	public static int				MENU_CREATE_DIY_TOP_DONGZUO		= 1;


	/**
	 * 模式： 0->人形编辑 1->编辑器 2->创建作品
	 */
	private int						_type							= -1;
	/**
	 * Holds 0 for female and 1 for anything else, as setCharacterData maps the character's gender
	 * string.
	 */
	private int						_gender							= 0;

	/**
	 * 对话框筛选用的code
	 */
	private final static String[]	CODES							= { "dl_a_ios_transparent", "dl_a_ios_semi", "dl_a_ios_opaque", "dl_a_002_c" };

	/**
	 * 设置(点选某项,或加入图片,或设置)的事务名字
	 */
	private String[][]				_SET_SETTING_NAME_EVENT;

	/**
	 * 直接设置某项的方法
	 */
	private String[][]				_SET_SETTING_METHOD;

	/**
	 * category id
	 */
	private String[][]				_CATEGORY_ID;

	/**
	 * 是否缓存 1缓存，0不缓存
	 */
	private int[][]					_IS_CACHE_CLICK_HOT;

	/**
	 * Indexed as [row][menu2][position]. Type 0 uses menu1 as the row and type 2 uses menu1 - 1.
	 * The rows hold nine head cells, seven clothing cells and one hands cell, and each cell lists
	 * the parts a clear tap at that position removes.
	 */
	private PartData.Part[][][]		_DIY_CATEGORY_ID;

	/**
	 * 项目编辑模式
	 */
	public final String[][]			_SET_SETTING_METHOD_PROJECT		=
																	{
																	{ "setBgImage", "", "", "" },
																	{ "", "sendEvent", "sendEvent", "" },
																	{ "sendEvent", "sendEvent", "" },
																	{ "setFGSImage", "", "" },
																	{ "sendAddDialogData", "", "" } };

	/**
	 * Category per menu cell, used to fetch packages and resources; its rows line up cell for cell
	 * with the reflective method table above. Several empty method cells are menus handled
	 * directly: (0,2) opens the color list, (1,0) lists characters, (3,1) sends the effect, and
	 * (4,1) is remapped to (4,0), whose category it also reads.
	 */
	public final String[][]				_CATEGORY_ID_PROJECT			= { { Constants.TP_CATEGORY_BACKGROUNDS_ID, "", "", "" }, { "", Constants.TP_CATEGORY_STICKERS_ID, Constants.TP_CATEGORY_STICKERS_ID, "" },
		{ Constants.TP_CATEGORY_PROPS_ID, Constants.TP_CATEGORY_SFXWORDS_ID, "" }, { Constants.TP_CATEGORY_FGS_ID, Constants.TP_CATEGORY_EFFECTS_ID, "" }, { Constants.TP_CATEGORY_DIALOGS_ID, "", "" } };

	/**
	 * Passed as the second argument of the reflective setter call, so each name must sit in the
	 * same cell as its method name.
	 */
	public final String[][]				_SET_SETTING_NAME_EVENT_PROJECT	= { { "bgChanged", "", "", "" }, { "", "itemAdded", "itemAdded", "" }, { "itemAdded", "itemAdded", "" }, { "fgChanged", "", "" },
		{ "dialogAdded", "", "" } };

	/**
	 * A 1 makes taps in that cell get saved by CacheManager and makes the package grid show its
	 * head view.
	 */
	public final int[][]				_IS_CACHE_CLICK_HOT_PROJECT		= { { 1, 0, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 0 }, { 1, 1, 1 }, { 1, 1, 1 } };


	/**
	 * DIY模式
	 */
	public final String[][]				_SET_SETTING_METHOD_DIY			= { { "setBgImage", "", "", "" }, { "", "", "sendEvent", "" }, { "sendEvent", "" }, { "setFGSImage", "", "" },
		{ "sendAddDialogData", "", "" } };

	/**
	 * Same layout as the project tables with shorter rows; row 2 has two cells here instead of
	 * three.
	 */
	public final String[][]				_CATEGORY_ID_DIY				= { { Constants.TP_CATEGORY_BACKGROUNDS_ID, "", "", "" }, { "", Constants.TP_CATEGORY_STICKERS_ID, Constants.TP_CATEGORY_STICKERS_ID, "" },
		{ Constants.TP_CATEGORY_PROPS_ID, "" }, { Constants.TP_CATEGORY_FGS_ID, Constants.TP_CATEGORY_EFFECTS_ID, "" }, { Constants.TP_CATEGORY_DIALOGS_ID, "", "" } };

	/**
	 * Event names for DIY mode, aligned cell by cell with the DIY method and category tables.
	 */
	public final String[][]				_SET_SETTING_NAME_EVENT_DIY		= { { "bgChanged", "", "", "" }, { "", "", "itemAdded", "" }, { "itemAdded", "" }, { "fgChanged", "", "" }, { "dialogAdded", "", "" } };

	/**
	 * Cache flags for DIY mode; unlike project mode, cell (2,2) is 1 here.
	 */
	public final int[][]				_IS_CACHE_CLICK_HOT_DIY			= { { 1, 0, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } };



	/**
	 * 在果果编辑器DIY，类型为真DIY编辑
	 */
	public final PartData.Part[][][]	_DIY_CATEGORY_ID_FEMALE			= { { { faces }, { hairs_front_female, hairs_front_total }, { facialsets }, { eyesbrows }, { eyes }, { noses }, { mouses },
		{ features }, { accessories } }, { { dresses_female, dresses_total }, { tops_female, tops_total }, { pants_female, pants_total }, { skirts_female, skirts_total }, { hairsets_front },
		{ shoes_female, shoes_total }, { socks_female, socks_total } }, { { hands_gesture, hands_items } } };

	/**
	 * Same shape as the female table, with male variants of the gendered parts; setGender picks it
	 * for any gender other than 0 when _type is 0.
	 */
	public final PartData.Part[][][]	_DIY_CATEGORY_ID_MALE			= { { { faces }, { hairs_front_male, hairs_front_total }, { facialsets }, { eyesbrows }, { eyes }, { noses }, { mouses },
		{ features }, { accessories } }, { { dresses_male, dresses_total }, { tops_male, tops_total }, { pants_male, pants_total }, { skirts_male, skirts_total }, { hairsets_front },
		{ shoes_male, shoes_total }, { socks_male, socks_total } }, { { hands_gesture, hands_items } } };

	/**
	 * 创建作品模式，类型为伪DIY编辑
	 */
	public final PartData.Part[][][]	_DIY_CREATE_CATEGORY_ID_FEMALE	= { { { faces }, { hairs_front_female, hairs_front_total }, { facialsets }, { eyesbrows }, { eyes }, { noses }, { mouses },
		{ features }, { accessories } }, { { dresses_female, dresses_total }, { tops_female, tops_total }, { pants_female, pants_total }, { skirts_female, skirts_total }, { hairsets_front },
		{ shoes_female, shoes_total }, { socks_female, socks_total } }, { { hands_gesture, hands_items } } };

	/**
	 * Same contents as the DIY male table; setGender picks it whenever _type is not 0 and gender
	 * is not 0.
	 */
	public final PartData.Part[][][]	_DIY_CREATE_CATEGORY_ID_MALE	= { { { faces }, { hairs_front_male, hairs_front_total }, { facialsets }, { eyesbrows }, { eyes }, { noses }, { mouses },
		{ features }, { accessories } }, { { dresses_male, dresses_total }, { tops_male, tops_total }, { pants_male, pants_total }, { skirts_male, skirts_total }, { hairsets_front },
		{ shoes_male, shoes_total }, { socks_male, socks_total } }, { { hands_gesture, hands_items } } };


	/**
	 * Assigned only once, by the first init call with a non-null view, and the clear methods
	 * dispatch to it directly.
	 */
	private EditorView		mEditorView;
	/**
	 * Receives every editing action, including setters that are called by name through reflection.
	 */
	private EditorSendEvent	mEditorSendEvent;

	/**
	 * Created in initView, so it exists before any show or tap handling.
	 */
	private EditDBManage	mEditDBManage;


	/**
	 * 色块列表
	 */
	private ColorChooseListView		mColorChooseListView;

	/**
	 * The last menu pair passed to show, kept so that backMenu can restore the package grid's head
	 * view for the same cell.
	 */
	private int						_menu1	= 0, _menu2 = 0;
	/**
	 * Set when a package's resources were opened with a back entry; onBackPress only consumes the
	 * back key while it is true.
	 */
	private boolean					_isTwoMenu;


	/**
	 * Declared with a part type but not assigned in this class.
	 */
	private PartData.Part					_part;


	/**
	 * Both constructors inflate the layout and wire the children, so the panels exist before init,
	 * setType or show is called.
	 */
	public GuguEditCenterView(Context context)
	{
		super(context);
		initView();
	}

	public GuguEditCenterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}


	/**
	 * A later call does not replace an existing editor view. An existing sender, possibly built by
	 * setDIYController, is rebound to the editor view instead of being rebuilt.
	 */
	public void init(EditorView view)
	{
		CreateUtils.trace(this, "init() editor view is set here. " + view);
		if (mEditorView == null)
			mEditorView = view;
		if (mEditorSendEvent == null)
		{
			mEditorSendEvent = new EditorSendEvent(getContext(), mEditorView);
		} else
		{
			mEditorSendEvent.setEditorView(mEditorView);
		}
	}
	

	/**
	 * Always builds a new sender bound to the controller, so calling this after init replaces the
	 * sender that was bound to the editor view.
	 */
	public void setDIYController(DIYController controller){
		CreateUtils.trace(this, "setDIYController() diy controller view is set here.");
		mDIYController = controller;
		mEditorSendEvent = new EditorSendEvent(getContext(), controller);
	}

	/**
	 * Inflates the layout into this view, looks up the four child panels, and registers this class
	 * as their listener; the package grid also gets this class as its edit-operation view.
	 */
	private void initView()
	{
		mEditDBManage = new EditDBManage(getContext());
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_value_legacy, this);
		mGuguPackagetGridsView = (GuguPackagetGridsView) findViewById(R.id.packagetGridsView);
		mGuguResGridsView = (GuguResGridsView) findViewById(R.id.editGridsView);
		mColorChooseListView = (ColorChooseListView) findViewById(R.id.color_Choose_ListView);
		mTurnAroundView = (TurnAroundView) findViewById(R.id.turnAroundView);


		mGuguPackagetGridsView.setOnItemGridViewListener(GuguEditCenterView.this);
		mGuguResGridsView.setOnItemGridViewListener(GuguEditCenterView.this);
		mColorChooseListView.setOnColorClickLister(this);
		mGuguPackagetGridsView.setGuguEditOpView(this);
		mTurnAroundView.setOnTurnAroundListener(this);

	}

	/**
	 * Only 1 and 0 select tables. Any other value, such as 2, keeps whatever tables were set
	 * before, which are null if none were.
	 */
	public void setType(int type)
	{
		this._type = type;
		if (type == 1)
		{
			_SET_SETTING_METHOD = _SET_SETTING_METHOD_PROJECT;
			_CATEGORY_ID = _CATEGORY_ID_PROJECT;
			_SET_SETTING_NAME_EVENT = _SET_SETTING_NAME_EVENT_PROJECT;
			_IS_CACHE_CLICK_HOT = _IS_CACHE_CLICK_HOT_PROJECT;
		} else if (type == 0)
		{
			_SET_SETTING_METHOD = _SET_SETTING_METHOD_DIY;
			_CATEGORY_ID = _CATEGORY_ID_DIY;
			_SET_SETTING_NAME_EVENT = _SET_SETTING_NAME_EVENT_DIY;
			_IS_CACHE_CLICK_HOT = _IS_CACHE_CLICK_HOT_DIY;
		}
	}

	/**
	 * The table set depends on _type (DIY tables for 0, create tables otherwise), so setType must
	 * run first; with _type still -1 the create tables are chosen.
	 */
	public void setGender(int gender)
	{
		_gender = gender;
		if (_type == 0)
		{
			if (gender == 0)
			{
				_DIY_CATEGORY_ID = _DIY_CATEGORY_ID_FEMALE;
			} else
			{
				_DIY_CATEGORY_ID = _DIY_CATEGORY_ID_MALE;
			}
		} else
		{
			if (gender == 0)
			{
				_DIY_CATEGORY_ID = _DIY_CREATE_CATEGORY_ID_FEMALE;
			} else
			{
				_DIY_CATEGORY_ID = _DIY_CREATE_CATEGORY_ID_MALE;
			}
		}
	}

	public int getType()
	{
		return _type;
	}


	/**
	 * 显示左第2/第三菜单项
	 * 
	 * @param menu1
	 * @param menu2
	 * @param object
	 */
	@Override
	public void show(int menu1, int menu2, final Object object)
	{
		// Every panel is hidden first so that only the one chosen below shows. The menu pair is
		// saved for backMenu, and the two-level flag is cleared.
		CreateUtils.trace(this, "show() " + menu1 + ", menu2 " + menu2);
		_menu1 = menu1;
		_menu2 = menu2;
		_isTwoMenu = false;
		boolean _isResGridViewHead = false;
		closeResGridsView();
		closePackgestGridsView();
		closeColorListView();
		closeTurnArroundView();
		// Reports the menu click for analytics before any branching, so every menu pair is
		// counted.
		CreateUmengUtil.clickMenu(_type, menu1, menu2);
		// 项目编辑
		if (_type == 1)
		{
			// 背景色
			if (menu1 == 0 && menu2 == 2)
			{
				// Background color: only the color list is shown and no grid is filled.
				showColorListView();
				// 粒子特效
			} else if (menu1 == 3 && menu2 == 1)
			{

				// Effects: a sentinel with id -3 is placed first, and onItemClick(res) treats a
				// tap on it as clearing the effect instead of applying a resource.
				List<res> reses = EditorSendEvent.getRes();
				res re = new res();
				re.setId(-3);
				reses.add(0, re);
				setResGridViewData(reses, menu1, menu2);

				// 放入图片
			} else if (menu1 == 0 && menu2 == 1)
			{
				// Photo menu: the resource grid gets a photo-choosing head over an empty list; the
				// flag keeps the reset at the end of show from removing that head.
				mGuguResGridsView.setAddHead(true, GuguResGridsView.HEAD_CHOOSE_PHOTO);
				setResGridViewData(new ArrayList<res>(), menu1, menu2);
				_isResGridViewHead = true;
				// 角色编辑
			} else if (menu1 == 1 && menu2 == 0)
			{
				setCharacterRes(menu1, menu2);

				// 保存项目
			} else if (menu1 == 5 && menu2 == 0)
			{

				saveProject();

			} else
			{
				List<packaget> packagets;
				// 短信聊天
				if (menu1 == 4 && menu2 == 1)
				{
					// Chat menu (4,1) reads packages from column 0's category and keeps a package
					// only if at least one of its resources passes isAdjustDialog; the break adds
					// each package once.
					packagets = mEditDBManage.getPackaget(_CATEGORY_ID[menu1][0]);

					List<packaget> noneEmptyPackage = new ArrayList<packaget>();
					for (packaget t : packagets)
					{
						CreateUtils.trace(this, "show() packages " + t.getName() + ", " + t.getDb_id());
						List<res> rests = mEditDBManage.getPackageResByParentId(t, _CATEGORY_ID[menu1][0]);
						if (rests.size() > 0)
						{
							for (res r : rests)
							{
								if (isAdjustDialog(r))
								{
									noneEmptyPackage.add(t);
									break;
								}
							}
						}
					}
					packagets = noneEmptyPackage;

				} else
				{
					CreateUtils.trace(this, "show() packages ID：" + _CATEGORY_ID[menu1][menu2]);
					packagets = mEditDBManage.getPackaget(_CATEGORY_ID[menu1][menu2]);
				}

				// Cells (1,1) and (1,2) narrow the package list through ResourceErrorUtil before
				// the count check, so the single-package shortcut applies to the filtered list.
				if (menu1 == 1 && menu2 == 1)
					packagets = ResourceErrorUtil.removeOthers(packagets);

				// 表情
				if (menu1 == 1 && menu2 == 2)
				{
					packagets = ResourceErrorUtil.getEmoji(packagets);
				}


				CreateUtils.trace(this, "show() packages found " + packagets.size());

				// With exactly one package, the grid is skipped and its resources open directly
				// with hasBack false, so no back entry is added.
				if (packagets.size() == 1)
				{
					onItemClick(0, packagets.get(0), menu1, menu2, false);
				} else
				{
					CreateUtils.trace(this, "show() packages found " + packagets.size());
					// Base-addon packages are moved to the front while keeping their order. For
					// example, [A, B(base), C, D(base)] becomes [B, D, A, C].
					List<packaget> baseAddons = new ArrayList<packaget>();
					Iterator<packaget> it = packagets.iterator();
					while (it.hasNext())
					{
						packaget t = it.next();
						if (DBManage.isPackageIdBaseAddon(t.getDb_id()))
						{
							CreateUtils.trace(this, "show() packages found base addon " + t.getDb_id());
							baseAddons.add(t);
							it.remove();
						}
					}

					CreateUtils.trace(this, "show() packages base removed " + packagets.size());
					packagets.addAll(0, baseAddons);
					CreateUtils.trace(this, "show() packages base added " + packagets.size());
					mGuguPackagetGridsView.setAdapter(packagets, menu1, menu2);

					// Head view follows the cache flag; the second flag is true only for (0,0) and
					// (3,0), the same cells that get a clear entry.
					mGuguPackagetGridsView.setAddHeadView(_IS_CACHE_CLICK_HOT[menu1][menu2] == 1, menu1 == 0 && menu2 == 0 || menu1 == 3 && menu2 == 0);

					showPackgestGridsView();
				}
			}
		} else if (_type == 0)
		{
			CreateUtils.trace(this, "show() create diy " + menu1 + ", menu2 " + menu2);
			// Type 0 has no package level: each menu goes straight to a resource list, with a null
			// package.
			onItemClick(0, (packaget) null, menu1, menu2, false);
		} else if (_type == 2)
		{
			CreateUtils.trace(this, "show() create project diy " + menu1 + ", menu2 " + menu2);
			// Type 2: (0,1) lists body moves, (0,0) shows the turn-around control, and every other
			// cell lists DIY resources.
			if (menu1 == MENU_CREATE_DIY_BOTTOM_DONGZUO && menu2 == MENU_CREATE_DIY_TOP_DONGZUO)
			{
				showDIYMoves(menu1, menu2);
			} else if (menu1 == 0 && menu2 == 0)
			{
				showDIYFacings();
			} else
			{
				onItemClick(0, (packaget) null, menu1, menu2, false);
			}
		}
		// Removes the photo head left from an earlier show unless this call set it.
		if (!_isResGridViewHead)
			mGuguResGridsView.setAddHead(false, -1);
	}

	private void showDIYMoves(int menu1, int menu2)
	{
		// Fills the resource grid from the fixed body-move category, whatever character is loaded.
		List<res> reses = mEditDBManage.getResesByCategoryId(EditDBManage.DIY_BODY_MOVES_CATEGORY_ID);
		setResGridViewData(reses, menu1, menu2);
	}

	/**
	 * Filled by setCharacterRes and indexed by tap position in onItemCreateProjectClick, so the
	 * grid must list characters in the same order.
	 */
	private List<characters>	_characterses;

	/**
	 * Builds one grid entry per character. Incomplete characters get a placeholder with id 0 and
	 * empty paths, so grid positions stay aligned with _characterses; the thumbnail field carries
	 * the local thumb path and the x2 field the local JSON path.
	 */
	private void setCharacterRes(int menu1, int menu2)
	{
		_characterses = CharactersDataManager.getInstance().getAllCharacters();
		List<res> reses = new ArrayList<res>();

		for (int i = 0; i < _characterses.size(); i++)
		{
			characters characters = _characterses.get(i);
			if (characters != null && TPUtil.isStrEmpty(characters.getTitle_thumb()) == false && TPUtil.isStrEmpty(characters.getJson_data()) == false)
			{
				CreateUtils.trace(this, "show() found character " + characters.getTitle_thumb() + ", " + characters.getJson_data());
				res res = new res();
				res.setId(characters.getDb_id());

				String thumbpath = Settings.getCharacterTitlesDirectory() + File.separator + TPUtil.stripFilename(characters.getTitle_thumb());
				res.setThumbnail(thumbpath);

				String jsonpath = Settings.getCharacterJsonsDirectory() + File.separator + TPUtil.stripFilename(characters.getJson_data());
				res.setThumbnailx2(jsonpath);

				reses.add(res);
			} else
			{
				CreateUtils.trace(this, "show() empty character.");
				res res = new res();
				res.setId(0);
				res.setThumbnail("");
				res.setThumbnailx2("");
				reses.add(res);
			}
		}
		setResGridViewData(reses, menu1, menu2);

	}

	@Override
	public void saveProject()
	{
		mEditorSendEvent.saveProject();
	}

	/**
	 * Handles resource taps in project mode: caching, effects, character loading, or a reflective
	 * setter call chosen by menu cell.
	 */
	public void onItemCreateProjectClick(final int position, final res res, final int menu1, int menu2)
	{
		CreateUmengUtil.clickRes(res, menu1);
		// Cache key is the concatenation of type and menu indices; for example, type 1 with menu
		// (3,1) gives "131".
		if (_IS_CACHE_CLICK_HOT[menu1][menu2] == 1)
		{
			CacheManager.saveCacheRes(res, "" + _type + menu1 + menu2);
		}
		if (menu1 == 3 && menu2 == 1)
		{
			// Effects send the resource's x2 field.
			mEditorSendEvent.sendRain(res.getThumbnailx2());
		} else if (menu1 == 1 && menu2 == 0)
		{
			// Relies on the tap position matching the _characterses index; placeholders have empty
			// JSON and are passed over by the check below.
			characters characters = _characterses.get(position);
			if (characters != null && TPUtil.isStrEmpty(characters.getJson_data()) == false)
			{
				final String filename = TPUtil.stripFilename(characters.getJson_data());
				final String jsonPath = Settings.getCharacterJsonsDirectory() + File.separator + filename;
				File file = new File(jsonPath);
				// A local JSON file is loaded at once; otherwise it is downloaded to the same
				// path, and both download callbacks close the progress dialog before loading or
				// reporting.
				if (file.exists())
				{
					loadCharacterFile(jsonPath);
				} else
				{
					TPUtil.startProgressDialog(getResources().getString(R.string.common_downloading), getActivity(), true);
					String url = API.getQiniuServerURL() + "app/characters/jsons" + File.separator + filename;
					TPUtil.downFile(url, jsonPath, new RequestCallBack<File>()
					{
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo)
						{
							TPUtil.stopProgressDialog(getActivity());
							if (responseInfo.result != null)
							{
								loadCharacterFile(responseInfo.result.getPath());
							}
						}

						@Override
						public void onFailure(HttpException e, String s)
						{
							TPUtil.stopProgressDialog(getActivity());
							onCharacterFileFailed(e.getLocalizedMessage());
						}
					});
				}
			}
		} else
		{
			// The chat cell has empty table entries, so it is remapped to (4,0). The reflective
			// call then passes (res, event name); for example, (0,0) calls setBgImage(res,
			// "bgChanged") on the sender.
			if (menu1 == 4 && menu2 == 1)
			{
				menu2 = 0;
			}


			// 通过反射调用对应的设置方法
			MethodUtil.invoke(mEditorSendEvent, _SET_SETTING_METHOD[menu1][menu2], new Object[] { res, _SET_SETTING_NAME_EVENT[menu1][menu2] });


		}
	}

	private void onCharacterFileFailed(String s)
	{
		CreateUtils.trace(this, "onItemCreateProjectClick() character json download error " + s, getActivity(), R.string.diy_failed);
	}

	/**
	 * A successful parse hands the CharacterData to the sender's addRole; a read failure leaves
	 * the file on disk.
	 */
	private void loadCharacterFile(String jsonPath)
	{
		try
		{
			// Read and parse errors are reported as failures. An unparsable file is deleted so a
			// later tap downloads it again.
			String json = TPUtil.readFile(jsonPath);
			CreateUtils.trace(this, "onItemCreateProjectClick() " + json);
			JsonElement element = new JsonParser().parse(json);
			CharacterData characterData = CharacterData.fromJSON(element);

			mEditorSendEvent.addRole(characterData);
		} catch (IOException e)
		{
			e.printStackTrace();
			onCharacterFileFailed(e.getLocalizedMessage());
		} catch (JsonParseException | IllegalStateException e)
		{
			e.printStackTrace();
			new File(jsonPath).delete();
			onCharacterFileFailed(e.getLocalizedMessage());
		}
	}

	/**
	 * Prefers the editor view's activity, then the controller's activity, and returns null when
	 * neither is set.
	 */
	private Activity getActivity()
	{
		return mEditorView != null ? mEditorView.getActivity() : mDIYController != null ? mDIYController.getActivity() : null;
	}
	
	public void onItemCreateDIYClick(final int position, final res item, final int menu1, final int menu2)
	{
		// A resource id of -1 is the clear entry that onItemClick(packaget) inserts at index 0.
		CreateUtils.trace(this, "onItemCreateDIYClick() res " + item.getId() + ", menu1 " + menu1 + ", menu2 " + menu2);
		// 当为-1时, 代表消除某一部分Part
		if (item.getId() == -1)
		{
			// The controller path indexes the part table with menu1. The editor path uses menu1 -
			// 1, matching type 2's offset; for example, female menu (2,0) at position 0 gives row
			// 1, cell 0, which is dresses_female.
			ArrayList<Part> datas = new ArrayList<PartData.Part>();
			if (mDIYController != null)
			{
				PartData.Part diyPart = _DIY_CATEGORY_ID[menu1][menu2][position];
				datas.add(diyPart);
				CreateDiyUmengUtil.clickDiyClear();
				mDIYController.dispatchEvent(new DIYEvent("clearParts", datas, this));
			} else if (mEditorView != null)
			{
				PartData.Part diyPart = _DIY_CATEGORY_ID[menu1 - 1][menu2][position];
				datas.add(diyPart);
				CreateDiyUmengUtil.clickDiyClear();
				mEditorView.dispatchEvent(new EditorEvent("characterClearParts", datas, this));
			}
			return;
		}
		// The tapped resource's category decides its part and, below, whether the face or the body
		// is the lookup subject.
		final int categoryId = item.getCategory_id();
		if (mDIYController != null){
			CreateDiyUmengUtil.clickResDiy(menu1, menu2, item);
		} else {
			CreateDiyUmengUtil.clickCreateResDiy(menu1, menu2, item);
		}

		Part itemPart = PartData.getPartById(categoryId);
		int id = mBodyId;

		// Without a body id, or with category 0, nothing is sent and a data-exception message is
		// shown instead.
		if (mBodyId == 0 || categoryId == 0)
		{
			CreateUtils.trace(this, "onItemCreateDIYClick() body not set.", getActivity(), R.string.gugu_data_exception);
			return;
		}

		// Head parts other than faces are looked up against the face id; faces and every other
		// part use the body id.
		if (itemPart.isHead() && itemPart != faces)
		{
			id = mFaceId;
		}

		CreateUtils.trace(this, "onItemCreateDIYClick() subject " + id + " res id " + item.getDb_id());

		// With one candidate it is used directly. With several, the first whose code contains the
		// subject resatom's code wins. With none, target stays null and an error is shown.
		List<resatom> resatoms = mEditDBManage.getResatomsBySubjectId(id, item.getDb_id());
		resatom target = null;
		if (resatoms.size() == 1)
		{
			target = resatoms.get(0);
		} else if (resatoms.size() > 1)
		{
			resatom body = mEditDBManage.getResatomById(id);
			String bodyCode = body.getCode();
			for (resatom ra : resatoms)
			{
				String targetCode = ra.getCode();
				CreateUtils.trace(this, "onItemCreateDIYClick() comparing body " + bodyCode + " to " + targetCode);
				if (targetCode.contains(bodyCode))
				{
					target = ra;
					break;
				}
			}
		}


		if (target == null)
		{
			CreateUtils.trace(this, "onItemCreateDIYClick() resatom not found.", getActivity(), R.string.gugu_data_exception);
		} else
		{
			// When a matching back piece exists, front and back go out together and the method
			// returns; otherwise control falls through and only the front piece is sent below.
			if (itemPart.isHairs())
			{
				CreateUtils.trace(this, "onItemCreateDIYClick() hair " + itemPart);
				resatom fronthair = target;
				resatom backhair = new EditDBManage(getContext()).getHairsBackByHairsFront(id, fronthair);
				if (backhair != null)
				{
					mEditorSendEvent.addDIY(new resatom[] { fronthair, backhair });
					return;
				}
			} else if (itemPart.isHairsets())
			{
				CreateUtils.trace(this, "onItemCreateDIYClick() hairsets " + itemPart);
				resatom frontData = target;
				resatom backData = new EditDBManage(getContext()).getHairsetBackByHairsetFront(id, frontData);
				if (backData != null)
				{
					mEditorSendEvent.addDIY(new resatom[] { frontData, backData });
					return;
				}
			} else if (itemPart.isClothing())
			{
				// Clothing taps also log an analytics tag of the form "category name:resatom name"
				// when the category is found.
				category c = mEditDBManage.getCategoryById(categoryId);
				if (c != null)
				{
					String tag = c.getName() + ":" + target.getName();
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A254, UMEventKey.UM_E254, tag);
				}
			}
			mEditorSendEvent.addDIY(target);
		}
	}

	/**
	 * Database and resource ids of the current body and face. 0 means unset, and
	 * onItemCreateDIYClick refuses taps while mBodyId is 0.
	 */
	private int		mBodyId		= 0;
	private int		mBodyResId	= 0;
	private int		mFaceId		= 0;
	private int		mFaceResId	= 0;

	/**
	 * Type 2 taps: the body-move cell swaps the body, and every other cell behaves like a DIY tap.
	 */
	public void onItemCreateProjectDIYClick(final int position, final res res, final int menu1, final int menu2)
	{
		CreateUtils.trace(this, "onItemCreateProjectDIYClick() res " + res.getId() + ", menu1 " + menu1 + ", menu2 " + menu2);
		if (menu1 == MENU_CREATE_DIY_BOTTOM_DONGZUO && menu2 == MENU_CREATE_DIY_TOP_DONGZUO)
		{
			onDIYBodyResSelected(res, menu1, menu2);
		} else
		{
			onItemCreateDIYClick(position, res, menu1, menu2);
		}
	}

	/**
	 * Character being edited, set by setCharacterData; move and facing changes do nothing while it
	 * is null.
	 */
	private CharacterData	_chartData;

	/**
	 * Swaps the body for the tapped move while trying to keep the current facing, then rebuilds
	 * every part bound to the new body and sends the update. It expects the move to have at least
	 * one body resatom.
	 */
	private void onDIYBodyResSelected(final res res, final int menu1, final int menu2)
	{
		if (_chartData != null && res != null)
		{

			List<resatom> bodies = mEditDBManage.getResatoms(res);

			PartData currentBodyPartData = _chartData.findPartDataByPart(Part.bodies);
			String currentBodyCode = currentBodyPartData.getCode();
			int flip = _chartData.getFlip();

			// The first body with the same facing as the current body code is taken; when none
			// matches, the first body is used and flip is forced to 1.
			resatom body = null;
			for (int i = 0; i < bodies.size(); i++)
			{
				resatom r = bodies.get(i);
				String newCode = r.getCode();
				if (mEditDBManage.isSameFacing(currentBodyCode, newCode))
				{
					body = r;
					break;
				}
			}

			if (body == null)
			{
				// 没有同朝向的身体时取第一个并翻转
				body = bodies.get(0);
				flip = 1;
			}

			EditDBManage.DIYFacing currentFacing = mEditDBManage.parseFacingByBody(body.getCode(), _chartData.getGender(), flip);

			ArrayList<PartData> currentUniqueParts = _chartData.getAllUniqueData();
			List<PartData> partsData = new ArrayList<PartData>();

			PartData bodyData = ConversionModelManager.createPartDummyPartData(body);
			partsData.add(bodyData);
			// Flip is reset from the parsed facing, which was derived using the local flip value.
			_chartData.setFlip(EditDBManage.getFilpByFacing(currentFacing));
			// Looks up, for each unique part currently worn, the resatom bound to the new body;
			// invalid or null results are traced and dropped.
			List<resatom> results = mEditDBManage.getResatomsBindedByNewBodyId(body, currentUniqueParts);
			CreateUtils.trace(this, "onDIYBodyResSelected() turned body parts found " + results.size());
			Boolean isHandIgnored = false;
			for (int i = 0; i < results.size(); i++)
			{
				resatom re = results.get(i);
				if (re != null && re.isValid())
				{
					PartData partData = ConversionModelManager.createPartDummyPartData(re);
					partsData.add(partData);
					if (partData.getPart().isHand())
						isHandIgnored = true;
				} else
				{
					CreateUtils.trace(this, "onDIYBodyResSelected() invalid part resatom");
				}
			}
			// The body entry is always first in the list, followed by the rebound parts.
			mEditorSendEvent.updateDIYMove(_chartData, partsData);
		}
	}

	public void onItemClick(final int position, res item, int menu1, int menu2)
	{
		CreateUtils.trace(this, "onItemClick() res " + item.getId() + ", menu1 " + menu1 + ", menu2 " + menu2);
		// Type 1 sentinels: -1 clears the background in (0,0) or the foreground in (3,0), -2
		// returns to the package grid, and -3 clears the effect. Each returns without calling the
		// project handler.
		if (_type == 1)
		{
			if (item.getId() == -1)
			{ // 点击清空
				// 清空背景
				if (menu1 == 0 && menu2 == 0)
				{
					clearBackground();

				}

				// 清空前景

				if (menu1 == 3 && menu2 == 0)
				{
					clearFront();

				}
				return;

			}

			// 点击返回
			if (item.getId() == -2)
			{
				backMenu();
				return;
			}

			// 清空雨或雪
			if (item.getId() == -3)
			{
				// Like -1 and -2, -3 returns after clearing the effect.
				clearFrontRain();
				return;
			}

			onItemCreateProjectClick(position, item, menu1, menu2);

		} else if (_type == 0)
		{
			// Types 0 and 2 pass every id, including -1, on to their handlers, where -1 clears a
			// part.
			onItemCreateDIYClick(position, item, menu1, menu2);
		} else if (_type == 2)
		{
			onItemCreateProjectDIYClick(position, item, menu1, menu2);
		}
		return;
	}

	/**
	 * Matches when any entry of CODES contains the resource's code. The direction matters: the
	 * listed code must contain the resource code, not the reverse.
	 */
	private boolean isAdjustDialog(res res)
	{
		boolean result = false;
		for (String code : CODES)
		{
			if (code.contains(res.getCode()))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 点击资源包，显示其资源列表
	 */
	public void onItemClick(final int position, packaget item, int menu1, int menu2, boolean hasBack)
	{
		// Builds the resource list for a tapped package or, in types 0 and 2, for a menu cell,
		// then shows it in the resource grid.
		CreateUtils.trace(this, "onItemClick() menu1 " + menu1 + ", menu2 " + menu2);
		List<res> reses = new ArrayList<res>();
		// 项目编辑、短信聊天
		if (_type == 1)
		{
			CreateUmengUtil.clickPackage(item, menu1);
			// The chat cells split one category: (4,1) keeps resources that pass isAdjustDialog
			// and (4,0) keeps the rest.
			if (menu1 == 4 && menu2 == 1)
			{
				reses = mEditDBManage.getPackageResByParentId(item, _CATEGORY_ID[menu1][0]);
				List<res> rs = new ArrayList<res>();
				for (res r : reses)
				{
					if (isAdjustDialog(r))
					{
						rs.add(r);
					}
				}
				reses = rs;
			} else
			{
				reses = mEditDBManage.getPackageResByParentId(item, _CATEGORY_ID[menu1][menu2]);

				if (menu1 == 4 && menu2 == 0)
				{
					List<res> rs = new ArrayList<res>();
					for (res r : reses)
					{
						if (!isAdjustDialog(r))
						{
							rs.add(r);
						}
					}
					reses = rs;
				}

				// 添加清除
				if ((menu1 == 0 && menu2 == 0) || (menu1 == 3 && menu2 == 0))
				{
					// Clear goes in first and back is inserted after it, so (0,0) opened with
					// hasBack gives [-2, -1, r1, ...].
					res re = new res();
					re.setId(-1);
					reses.add(0, re);
				}

				// 显示返回
				if (hasBack)
				{
					_isTwoMenu = true;
					res res = new res();
					res.setId(-2);
					reses.add(0, res);
				}

			}
			// DIY
		} else if (_type == 0)
		{
			// Type 0 subject: (0,0) uses the body, other menu1 = 0 cells and (1,4) use the face,
			// and the rest use the body.
			int id = mBodyId;
			int resId = mBodyResId;
			if (menu1 == 0)
			{
				if (menu2 == 0)
				{
					id = mBodyId;
					resId = mBodyResId;
				} else
				{
					id = mFaceId;
					resId = mFaceResId;
				}
				if (mEditDBManage == null)
					return;
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1][menu2]);
			} else if (menu1 == 1 && menu2 == 4)
			{
				id = mFaceId;
				resId = mFaceResId;
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1][menu2]);
			} else if (menu1 == 2 && menu2 == 0)
			{
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1][menu2]);
			} else
			{
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1][menu2]);
			}

			// Every cell except (0,0) and (2,0) gets a clear entry at index 0.
			if ((menu1 != 0 || menu2 != 0) && (menu1 != 2 || menu2 != 0))
			{
				res re = new res();
				re.setId(-1);
				reses.add(0, re);
			}
			CreateUtils.trace(this, "onItemClick() id " + id + ", res " + resId + ", part " + _DIY_CATEGORY_ID[menu1][menu2]);
		} else if (_type == 2)
		{
			CreateUtils.trace(this, "onItemClick() type create project diy " + menu1 + ", menu2 " + menu2);
			// Type 2 indexes tables with menu1 - 1. (1,0) uses the body, other menu1 = 1 cells and
			// (2,4) use the face, and the rest use the body.
			int id = mBodyId;
			int resId = mBodyResId;
			if (menu1 == 1)
			{
				if (menu2 == 0)
				{
					id = mBodyId;
					resId = mBodyResId;
				} else
				{
					id = mFaceId;
					resId = mFaceResId;
				}
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1 - 1][menu2]);
			} else if (menu1 == 2 && menu2 == 4)
			{
				id = mFaceId;
				resId = mFaceResId;
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1 - 1][menu2]);
			} else
			{
				reses = mEditDBManage.getResesBySubjectId(id, resId, _DIY_CATEGORY_ID[menu1 - 1][menu2]);
			}
			// 添加清除
			if (!(menu1 == 1 && menu2 == 0) && !(menu1 == 3 && menu2 == 0))
			{
				// Clear is left out for (1,0) and (3,0), which map to table rows 0 and 2, cell 0.
				res re = new res();
				re.setId(-1);
				reses.add(0, re);
			}
		} else
		{
			// Any other type shows nothing.
			return;
		}
		setResGridViewData(reses, menu1, menu2);
	}

	@Override
	public void onDIYSetFacing(DIYFacing facing)
	{
		// Called by the turn-around control. It finds the body code for the requested facing, then
		// rebuilds bound parts the same way a body move does.
		CreateUtils.trace(this, "onDIYSetFacing() " + mEditorSendEvent + ", facing " + facing + ", chartData " + _chartData);

		if (_chartData == null || facing == null)
		{
			return;
		}

		PartData part = _chartData.findPartDataByPart(Part.bodies);
		if (part == null)
			return;

		// 此处有可能会出现性别不同，身体数据不存在的情况。例如性别为girl而身体为rabbit（rabbit没有girl数据因此返回null）
		String code = mEditDBManage.getBodyCodeByFacing(facing, _chartData.getGender(), part.getCode());
		CreateUtils.trace(this, "onDIYSetFacing() " + code);
		// Female characters retry with the male body code when no female resatom exists for that
		// code.
		resatom turnedresatom = mEditDBManage.getResatomBySubjectAndCode(code, part.getResId() + "");
		if (turnedresatom == null && _chartData.getGender().equals("female"))
		{
			code = mEditDBManage.getBodyCodeByFacing(facing, "male", part.getCode());
			turnedresatom = mEditDBManage.getResatomBySubjectAndCode(code, part.getResId() + "");
		}

		if (turnedresatom != null)
		{
			// 转身修正
			// 1. body id 应该是新的body id
			// 2. body code 应该是新的body code
			// 3. flip 需要更改

			ArrayList<PartData> uinqueParts = _chartData.getAllUniqueData();
			// With no unique parts, only a trace is written and no update is sent.
			CreateUtils.trace(this, "onDIYSetFacing() turned body found with " + uinqueParts.size() + " parts.");
			// 需要修正的数据：各资源部件的body id 部件的body code

			if (uinqueParts.size() == 0)
			{
				CreateUtils.trace(this, "onDIYSetFacing() something went wrong.");
			} else
			{

				List<PartData> partsData = new ArrayList<PartData>();

				// As in onDIYBodyResSelected, the new body is first in the list, followed by valid
				// rebound parts.
				PartData bodyData = ConversionModelManager.createPartDummyPartData(turnedresatom);
				partsData.add(bodyData);

				_chartData.setFlip(EditDBManage.getFilpByFacing(facing));

				List<resatom> results = mEditDBManage.getResatomsBindedByNewBodyId(turnedresatom, uinqueParts);
				CreateUtils.trace(this, "onDIYSetFacing() turned body parts found " + results.size());
				Boolean isHandIgnored = false;
				for (int i = 0; i < results.size(); i++)
				{
					resatom re = results.get(i);
					if (re != null && re.isValid())
					{
						PartData partData = ConversionModelManager.createPartDummyPartData(re);
						partsData.add(partData);
						if (partData.getPart().isHand())
							isHandIgnored = true;
					} else
					{
						CreateUtils.trace(this, "onDIYSetFacing() invalid part resatom");
					}
				}
				mEditorSendEvent.updateDIYFacing(_chartData, partsData);
			}
		} else
		{
			// This failure message takes its activity from mEditorView rather than getActivity, so
			// the editor view must be set.
			CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", mEditorView.getActivity(), R.string.create_diy_missing);
		}

	}



	/**
	 * A 0 here leaves DIY taps blocked by the guard in onItemCreateDIYClick.
	 */
	public void setBodyId(int bodyId)
	{
		CreateUtils.trace(this, "setBodyId() " + bodyId);
		this.mBodyId = bodyId;
	}

	public void setBodyResId(int bodyResId)
	{
		this.mBodyResId = bodyResId;
	}

	public void setFaceId(int db_id)
	{
		CreateUtils.trace(this, "setFaceId() " + db_id);
		this.mFaceId = db_id;
	}

	public void setFaceResId(int res_id)
	{
		this.mFaceResId = res_id;
	}

	/**
	 * Always shows the resource grid and hides the package grid, whatever was visible before.
	 */
	private void setResGridViewData(List<res> reses, int menu1, int menu2)
	{
		CreateUtils.trace(this, "setResGridViewData() ");
		mGuguResGridsView.setAdapter(reses, menu1, menu2);
		showResGridsView();
		closePackgestGridsView();
	}


	/**
	 * Package taps always pass hasBack true, so their resource lists gain a back entry in type 1;
	 * items of any other type are ignored.
	 */
	@Override	public void onItemClick(int position, Object item, int menu1, int menu2)
	{
		CreateUtils.trace(this, "onItemClick() " + menu1 + ", " + menu2);
		if (item instanceof res)
		{
			onItemClick(position, (res) item, menu1, menu2);
		} else if (item instanceof packaget)
		{
			onItemClick(position, (packaget) item, menu1, menu2, true);
		}
	}

	public void setCharacterData(CharacterData chartData)
	{
		this._chartData = chartData;
		// Any gender string other than "female" maps to 1. Because setGender reads _type, setType
		// must be called before this.
		setGender(chartData.getGender().equals("female") ? 0 : 1);

		// Ids are updated only when the parts exist, and the face is read only when a body exists;
		// otherwise earlier ids stay.
		PartData data = chartData.findPartDataByPart(Part.bodies);
		if (data != null)
		{
			setBodyId(data.getDbId());
			setBodyResId(data.getResId());

			PartData faceData = chartData.findPartDataByPart(Part.faces);
			if (faceData != null)
			{
				CreateUtils.trace(this, "setCharacterData() face found.");
				setFaceId(faceData.getDbId());
				setFaceResId(faceData.getResId());
			}
		}
	}


	/*************************** 以下为背景色列表 ***************************/


	@Override
	public void onMoveBackgroundColor()
	{

	}

	/**
	 * 包列表
	 */
	private GuguPackagetGridsView	mGuguPackagetGridsView; // 包列表


	/**
	 * 返回操作
	 */
	public void back()
	{
	}


	/**
	 * 清空背景
	 */
	public void clearBackground()
	{
		// The clear actions dispatch directly on mEditorView rather than through the sender, so
		// init must have run first.
		mEditorView.dispatchEvent(new EditorEvent("clearBG", null, this));
	}

	/**
	 * 清空前景
	 */
	public void clearFront()
	{
		mEditorView.dispatchEvent(new EditorEvent("clearFG", null, this));
	}



	/**
	 * 清空雨或雪
	 */
	public void clearFrontRain()
	{
		mEditorView.dispatchEvent(new EditorEvent("clearEffect", null, this));

	}

	/**
	 * 清空diy
	 */
	private void clearDiy()
	{
		mEditorView.dispatchEvent(new EditorEvent("clearFG", null, this));
	}


	/*************************** 以下为编辑器列表 ***************************/

	/**
	 * 编辑器列表文件
	 */
	private GuguResGridsView	mGuguResGridsView;

	/**
	 * 判断是否有列表返回操作
	 * 
	 * @return true 关闭列表返回其操作 false 无关闭的列表
	 */
	public boolean onBackPress()
	{
		// The back key is consumed only when a package's resource list was opened from the package
		// grid.
		boolean result = false;
		if (_isTwoMenu)
		{
			result = backMenu();
		}

		return result;
	}

	private boolean backMenu()
	{
		closeResGridsView();
		showPackgestGridsView();
		// The adapter is not reset here, so the package list shown earlier reappears with the head
		// view set for the saved menu.
		mGuguPackagetGridsView.setAddHeadView(_IS_CACHE_CLICK_HOT[_menu1][_menu2] == 1, _menu1 == 0 && _menu2 == 0 || _menu1 == 3 && _menu2 == 0);
		_isTwoMenu = false;
		return true;
	}



	private void closeResGridsView()
	{
		mGuguResGridsView.setVisibility(View.GONE);
	}

	private void showResGridsView()
	{
		mGuguResGridsView.setVisibility(View.VISIBLE);
	}

	private void closePackgestGridsView()
	{
		mGuguPackagetGridsView.setVisibility(View.GONE);
	}

	private void showPackgestGridsView()
	{
		mGuguPackagetGridsView.setVisibility(View.VISIBLE);
	}

	private void showColorListView()
	{
		// The list's parent view is shown and hidden rather than the list itself.
		CreateUtils.trace(this, "---show  color  view--");
		((View) mColorChooseListView.getParent()).setVisibility(View.VISIBLE);
	}

	private void closeColorListView()
	{
		((View) mColorChooseListView.getParent()).setVisibility(View.GONE);
	}

	/* 转身控件 */
	private void closeTurnArroundView()
	{
		mTurnAroundView.setVisibility(View.GONE);
	}

	private void showDIYFacings()
	{
		// Shows the turn-around control, whose callback is onDIYSetFacing.
		mTurnAroundView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onColorListener(int color)
	{
		// Logs the color click, then passes the color to the sender.
		CreateUmengUtil.clickColorBg();
		mEditorSendEvent.setBgColor(color);
	}


	/**
	 * Looked up in initView and hidden at the start of every show call.
	 */
	private TurnAroundView	mTurnAroundView;

}
