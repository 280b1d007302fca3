package com.evneren.gugu.create.manager;

import com.evneren.gugu.utils.Constants;

import org.andengine.entity.primitive.Line;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;

/**
 * Pool of reusable Line primitives. getInstance throws until initialize has run.
 */
public class GraphicLinePoolManager {

	/**
	 * A singleton instance.
	 */
	private static GraphicLinePoolManager _instance;

	/**
	 * The number of lines to fill the pool with at start.
	 */
	public static int START_LINES_COUNT = 10;

	/**
	 * A vertices buffer object manager used for quickly creating resources.
	 */
	protected VertexBufferObjectManager _vbom;

	/**
	 * The pool wrapped in a smart list.
	 */
	protected SmartList<Line> _pool = new SmartList<Line>();

	public static GraphicLinePoolManager getInstance() throws Exception {
		if (_instance == null)
			throw new Exception("Pool has not been initialized.");

		return _instance;
	}

	public void setVBOM(VertexBufferObjectManager manager) {
		_vbom = manager;
	}

	/**
	 * The pool is cleared first, so it always ends holding exactly START_LINES_COUNT fresh lines.
	 * setVBOM must have been called, because each line is built with _vbom.
	 */
	public void fill() {
		if (_pool != null) {
			_pool.clear();
			for (int i = 0; i < START_LINES_COUNT; i++) {
				_pool.add(createNewLine());
			}
		}
	}

	public static GraphicLinePoolManager initialize(
			VertexBufferObjectManager manager) {
		// Later calls keep the existing instance and ignore the manager passed in.
		if (_instance == null) {
			_instance = new GraphicLinePoolManager();
			_instance.setVBOM(manager);
		}
		return _instance;
	}

	public void destroy() {
		setVBOM(null);

		clear();

		_pool = null;
		// Clearing the singleton lets the next initialize build a new pool.
		_instance = null;
	}

	/**
	 * Create a new line.
	 */
	private Line createNewLine() {

		float mBrushSize = Constants.TP_DRAW_BORDER; // STROKE
		float len = Constants.TP_DRAW_PADDING * 4; // 必须4个

		Line line = new Line(0, 0, len, 0, mBrushSize, _vbom); // 长度

		return line;
	}

	/**
	 * Get an available line.
	 */
	public Line getLine() {
		Line line;

		// An empty pool yields a new line, so callers always get a line back.
		if (_pool.size() == 0)
			line = createNewLine();
		else
			line = _pool.removeFirst();

		return line;
	}

	/**
	 * Recycle a line back to the pool.
	 */
	public void recycle(Line line) {
		// Recycling the same line twice puts it in the pool twice.
		_pool.add(line);
	}

	/**
	 * Clear the pool.
	 */
	public void clear() {
		if (_pool != null)
			_pool.clear();
	}
}
