/*
 * Keeps a single pool of AndEngine Line objects. initialize creates the one instance with a vertex
 * buffer manager, and fill preloads START_LINES_COUNT lines. getLine hands out a pooled line, or
 * builds a new one when the pool is empty, and recycle puts a line back. getInstance throws until
 * initialize has run, and again after destroy.
 */
package com.evneren.gugu.modules.create.manager;

import com.evneren.gugu.common.utils.Constants;

import org.andengine.entity.primitive.Line;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;

/**
 * Line池管理对象
 * 
 *
 */
public class GraphicLinePoolManager {
	
	public static int START_LINES_COUNT = 10;

	private static GraphicLinePoolManager _instance = null;

	public static GraphicLinePoolManager getInstance() throws Exception {

		if (_instance == null)
			throw new Exception("Pool has not been initialized.");

		return _instance;
	}

	protected SmartList<Line> _pool = new SmartList<Line>();

	protected VertexBufferObjectManager _vbom = null;

	public void setVBOM(final VertexBufferObjectManager pVbom) {
		this._vbom = pVbom;
	}

	/**
	 * Empties the pool before adding exactly START_LINES_COUNT new lines, so it resets the pool
	 * rather than topping it up.
	 */
	public void fill() {

		if (this._pool != null) {

			this._pool.clear();

			for (int i = 0; i < START_LINES_COUNT; i ++) {
				this._pool.add(this.createNewLine());
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param pVbom
	 * @return
	 */
	public static GraphicLinePoolManager initialize(
			final VertexBufferObjectManager pVbom) {

		// Later calls return the existing instance and ignore the manager passed in.
		if (_instance == null) {

			synchronized (GraphicLinePoolManager.class) {

				if (_instance == null) {

					_instance = new GraphicLinePoolManager();
					_instance.setVBOM(pVbom);
				}
			}
		}

		return _instance;
	}

	/**
	 * After destroy, _pool is null, so the old instance must not be used for getLine or recycle.
	 * initialize has to be called again.
	 */
	public void destroy() {
		this.setVBOM(null);
		this.clear();

		this._pool = null;

		_instance = null;
	}

	/**
	 * 创建一个新的线
	 * 
	 * @return
	 */
	private Line createNewLine() {

		float lineWidth = Constants.TP_DRAW_BORDER;
		// Each new line runs horizontally from (0, 0) to four times the dash padding, with the
		// border width as its thickness.
		float lineLength = Constants.TP_DRAW_DASH_PADDING * 4;
		Line line = new Line(0, 0, lineLength, 0, lineWidth, this._vbom);

		return line;
	}

	/**
	 * 获取一个线
	 * 
	 * @return
	 */
	public Line getLine() {
		if (this._pool.size() == 0) {
			return this.createNewLine();
		} else {
			// Pooled lines are returned exactly as they were recycled; no position or width is
			// reset here.
			return this._pool.removeFirst();
		}
	}

	/**
	 * 回收线
	 * 
	 * @param pLine
	 */
	public void recycle(final Line pLine) {
		this._pool.add(pLine);
	}

	public void clear() {

		if (this._pool != null) {
			this._pool.clear();
		}
	}
}
