/*
 * Runs the lottery choose screen. After initialize(), setupEvents() attaches the touch listeners
 * and registers the controller with the engine, so each frame goes through onUpdate() into
 * onGameManagedUpdate(). That method drains the resource queue, updates the view and starts the
 * looping background music once. Picking horoscope or card game records an analytics event, dims
 * the quit controls, stores the choice in _selected and runs the view's exit transition with this
 * controller as the modifier listener; when the transition finishes, transitionComplete() starts
 * the matching flow. The back key, the quit button, the quit text and failed() all lead to
 * closeActivity().
 */
package com.evneren.gugu.modules.lottery.controller;

import android.app.Activity;
import android.view.KeyEvent;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.BaseController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.lottery.model.ChooseModel;
import com.evneren.gugu.modules.lottery.view.ChooseView;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class ChooseController extends BaseController implements IUpdateHandler, IOnSceneTouchListener, IOnAreaTouchListener, SizedButton.OnClickListener, IModifier.IModifierListener<IEntity>
{
	/**
	 * onGameManagedUpdate() does its per-frame work only in STATE_SHOWING, which initialize()
	 * sets.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_SHOWING = 0x1;
	/**
	 * Values stored in _selected, where -1 means nothing has been chosen yet; the quit text only
	 * responds at -1.
	 */
	public static final int SELECTED_HOROSCOPE = 0x1;
	public static final int SELECTED_CARDGAME = 0x2;
	private Scene _mainScene;
	private VertexBufferObjectManager _vbom;
	private Music _bgMusic = null;
	/**
	 * Set true on the first frame the music starts; pause(), resume() and destroy() check it so
	 * they only act on music that was actually played.
	 */
	private Boolean _bgPlaying = false;
	private int _state = STATE_STOPPED;
	private int _selected = -1;
	/**
	 * _counter runs 1 to 1024 and then wraps to 0; _delayCounter only counts down while above
	 * zero, so it never goes negative.
	 */
	private int _counter = 0;
	private int _delayCounter = 0;
	
	public ChooseController(final Activity activity)
	{
		super(activity);
	}
	
	@Override
	public LotteryActivity getActivity()
	{
		return (LotteryActivity) _activity;
	}
	
	public ChooseModel getModel()
	{
		return (ChooseModel) _model;
	}
	
	public ChooseView getView()
	{
		return (ChooseView) _view;
	}
	
	public Scene getScene()
	{
		return _mainScene;
	}

	public void setScene(final Scene scene)
	{
		_mainScene = scene;
	}
	
	public VertexBufferObjectManager getVBOM()
	{
		return _vbom;
	}
	
	public void initialize()
	{
		// Fetched before super.initialize() so getVBOM() already returns it while the base class
		// initializes.
		_vbom = getActivity().getVertexBufferObjectManager();
		
		super.initialize();

		// The music is looked up once per instance; with no sound manager _bgMusic stays null and
		// every music step is skipped.
		if (_bgMusic == null && LotteryActivity.getSndManager() != null)
		{
			_bgMusic = LotteryActivity.getSndManager().getMusic("bg");
		}

		// A re-shown choose screen starts with no choice, so its quit text works again.
		_selected = -1;

		_state = STATE_SHOWING;
	}

	@Override
	public void destroy()
	{
		super.destroy();

		_mainScene = null;

		// Stops only music that was started and not yet released; nulling _bgMusic afterwards
		// makes later pause() or resume() calls do nothing.
		if (_bgPlaying && _bgMusic != null && !_bgMusic.isReleased())
		{
			_bgMusic.stop();
		}

		_vbom = null;
		_bgMusic = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean used = false;

		// Back is handled on key-up with repeat count 0 and closes the activity through onBack();
		// every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			onBack();

			used = true;
		}
		else
		{
			used = super.onKeyUp(keyCode, event);
		}

		return used;
	}

	@Override
	public void setupEvents()
	{
		super.setupEvents();

		_mainScene.setOnSceneTouchListener(this);
		_mainScene.setOnAreaTouchListener(this);
		
		// Must be undone by removeEvents(), or the engine keeps calling onUpdate() on this
		// controller.
		getActivity().getEngine().registerUpdateHandler(this);
	}

	@Override
	public void removeEvents()
	{
		super.removeEvents();

		// Guards for the case where destroy() has already cleared _mainScene.
		if (_mainScene != null)
		{
			_mainScene.setOnSceneTouchListener(null);
			_mainScene.setOnAreaTouchListener(null);
		}
		
		if (getActivity().getEngine() != null)
		{
			getActivity().getEngine().unregisterUpdateHandler(this);
		}
	}

	@Override
	public boolean onSceneTouchEvent(final Scene scene, final TouchEvent touchEvent)
	{
		// Returning false leaves scene touches unhandled, so only area touches matter here.
		return false;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent touchEvent, final ITouchArea touchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
	{
		boolean processed = false;

		if (touchEvent.isActionUp())
		{
			// Once a choice is made, touches on the quit text fall through and the method returns
			// false.
			if (touchArea.equals(getView().getQuitText()) && _selected == -1)
			{
				trace("onAreaTouched() quit text detected " + touchArea);
				onQuit();

				processed = true;
			}
		}

		return processed;
	}

	public void onUpdate(final float pSecondsElapsed)
	{
		this.onGameManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Detaches listeners and the update handler; setupEvents() must run again to reattach them.
	 */
	public void reset()
	{
		getView().reset();

		removeEvents();
	}

	public void onClick(final SizedButton buttonSprite, final float pTouchX, final float pTouchY)
	{
		// Buttons are matched by identity against the view's instances; any other button is
		// ignored.
		if (buttonSprite == getView().getQuitButton())
		{
			trace("onClickNext() quit button clicked");
			onQuit();
		}
		else if (buttonSprite == getView().getHoroscopeButton())
		{
			trace("onClickNext() horroscope button clicked");
			onHoroscope();
		}
		else if (buttonSprite == getView().getCardButton())
		{
			trace("onClickNext() cardgame button clicked");
			onCard();
		}
	}
	
	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
	{
		
	}

	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
	{
		// Every finished modifier reported here calls transitionComplete(), which does nothing
		// while _selected is -1.
		transitionComplete();
	}
	
	public void createResources()
	{
		ResManager resManager = LotteryActivity.getResManager();
		LotteryActivity.getSndManager();

		try
		{
			// Both images load at 300 by 250; a failure is only printed, so the screen still
			// proceeds without them.
			resManager.loadRes("button-horoscope", ("Images/Lottery/hs_choose.png"), ResPathType.TYPE_ASSET, 300, 250);
			resManager.loadRes("button-cardgame", ("Images/Lottery/cg_choose.png"), ResPathType.TYPE_ASSET, 300, 250);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void onCard()
	{
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A257);
		// After a choice, the quit button is dimmed and disabled, and the quit text is dimmed;
		// onAreaTouched() ignores it once a choice is made.
		getView().getQuitButton().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		getView().getQuitButton().setEnabled(false);
		getView().getQuitText().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		// Set before transitOut() because transitionComplete() reads it when the transition ends.
		_selected = SELECTED_CARDGAME;
		getView().shine(_selected);
		getView().transitOut(this);
	}
	
	private void onHoroscope()
	{
		// Same steps as onCard(), differing only in the event id and the stored choice.
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A256);
		getView().getQuitButton().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		getView().getQuitButton().setEnabled(false);
		getView().getQuitText().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_selected = SELECTED_HOROSCOPE;
		getView().shine(_selected);
		getView().transitOut(this);
	}
	
	public void transitionComplete()
	{
		trace("transitionComplete()");
		
		if (_selected == SELECTED_HOROSCOPE)
		{
			getActivity().startHoroscope();
		}
		else if (_selected == SELECTED_CARDGAME)
		{
			getActivity().startLottery();
		}
	}
	
	private void onQuit()
	{
		onBack();
	}
	
	public void onGameManagedUpdate(final float pElapsedSeconds)
	{
		// All per-frame work is skipped unless initialize() has set the showing state.
		if (_state == STATE_SHOWING)
		{
			if (LotteryActivity.getResManager() != null)
			{
				LotteryActivity.getResManager().clearQueue();
			}

			if (_view != null)
			{
				getView().onGameManagedUpdate(pElapsedSeconds);
			}

			// _bgPlaying makes this start the looping music only once instead of every frame.
			if (!_bgPlaying && _bgMusic != null)
			{
				_bgPlaying = true;
				_bgMusic.setLooping(true);
				_bgMusic.play();
			}

			if (++_counter > 1024)
			{
				_counter = 0;
			}

			if (_delayCounter > 0)
			{
				_delayCounter--;
			}
		}
	}

	public Size getBounds()
	{
		return getActivity().getBounds();
	}

	public void pause()
	{
		if (_bgPlaying && _bgMusic != null)
		{
			_bgMusic.pause();
		}
	}

	public void resume(Activity activity)
	{
		// Replaces the stored activity so getActivity() casts the new instance.
		_activity = activity;

		if (_bgPlaying && _bgMusic != null)
		{
			_bgMusic.resume();
		}
	}

	public void onBack()
	{
		closeActivity();
	}

	public void failed(String message)
	{
		CreateUtils.trace(this, "failed()", message);

		closeActivity();
	}

	public void closeActivity()
	{
		// Posts the work so the progress dialog stop and finish() run on the UI thread whatever
		// thread calls this.
		runOnUIThread(new Runnable()
		{
			public void run()
			{
				TPUtil.stopProgressDialog(getActivity());
				getActivity().finish();
			}
		});
	}
}
