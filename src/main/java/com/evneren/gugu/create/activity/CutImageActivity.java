/*
 * Lets the user crop an image to a requested aspect ratio, saves the crop as a JPEG in the SD card
 * cache and hands the saved path to the screen named by the from extra. open packs the source
 * path, width, height and origin into an intent. onCreate reads them, sizes the crop frame to the
 * full screen width, centres it vertically under a dimmed overlay and loads the source into
 * CutImageView. The action bar home button cuts the bitmap and saves it on an AsyncTask, and the
 * task's result chooses a follow-up activity or a broadcast.
 */
package com.evneren.gugu.create.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.MyInfoActivity;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.activity.user.UserComicStripActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.image.FileUtil;
import com.evneren.gugu.image.ImageLoader;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.SDCardUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.widget.editor.CutImageView;

import java.io.File;
import java.io.FileOutputStream;

public class CutImageActivity extends LeiLeiBaseActivity {
    private static final String TAG = "CutImageActivity";
    public static final String FROM_USER = "user";
    public static final String FROM_USER_GROUP = "user_group";
    public static final String FROM_CREATE = "create";
    public static final String FROM_GROUP = "group";
    public static final String FROM_TOPIC = "newtask";
    public static final String KEY_FROM = "from";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_SOURCE = "source";
    /**
     * The two-argument open uses this as its default source.
     */
    public static final String CAPTURE_TEMPLE_FILE = FileUtil.getSDCardCachePath("ChuMan") + "/capture/tem.jpg";
    private static final String CUT_CACHE_DIR = "/cut";
    private static final String CUT_CACHE_FILE = "cut";
    /**
     * Matches the path that saveToSDcard writes, because it joins the same cache directory and
     * file name.
     */
    public static final String CUT_TEMPLE_FILE = FileUtil.getSDCardCachePath("ChuMan") + CUT_CACHE_DIR + "/" + CUT_CACHE_FILE;
    private String mSource;
    private String mFrom;
    private CutImageView mCutImageView;
    private ImageView mCutBg;
    private ImageView mCutStroke;
    /**
     * Only the ratio between these two matters, because the frame is always drawn at full screen
     * width.
     */
    private int mReqWidth, mReqHeight;
    private ImageView mTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        getTransData(bundle);
        setContentView(R.layout.acitivity_cut_image);
        initChildView();
        setChildViewData();
    }

    private void getTransData(final Bundle bundle) {
        mReqWidth = bundle.getInt(KEY_WIDTH);
        mReqHeight = bundle.getInt(KEY_HEIGHT);
        mSource = bundle.getString(KEY_SOURCE);
        mFrom = bundle.getString(KEY_FROM);
    }

    private void setChildViewData() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mCutBg.getLayoutParams();
        // Scales the requested ratio to the screen width, which needs a nonzero requested width.
        // For example, a 1080 px screen with a 600 by 400 request gives 720.
        layoutParams.height = ScreenUtil.getWidthPixels() * mReqHeight / mReqWidth;
        layoutParams.width = ScreenUtil.getWidthPixels();
        mCutBg.setLayoutParams(layoutParams);

        int width = ScreenUtil.getWidthPixels();
        int height = layoutParams.height;
        //ActionBar 44dp
        int viewHeight = ScreenUtil.getHeightPixels() - ScreenUtil.dpToPx(44) - ScreenUtil.getStateBarHeight(getResources());
        int x = 0;
        // Centres the frame vertically, so a 1600 px view with a 720 px frame gives y = 440.
        int y = (viewHeight - layoutParams.height) / 2;
        setBg(width, viewHeight, x, y);
        mCutImageView.setCut(x, y, width, height);
        ImageLoader imageManager = new ImageLoader();
        // Asks the loader to fit the source within the screen width and the full screen height.
        imageManager.loadImage(mSource, width, ScreenUtil.getHeightPixels(), mCutImageView);
    }

    private void initChildView() {
        mCutImageView = (CutImageView)findViewById(R.id.cut_image);
        mCutBg = (ImageView)findViewById(R.id.cut_bg);
        mCutStroke = (ImageView)findViewById(R.id.cut_stroke);
        mTest = (ImageView)findViewById(R.id.test);
        mBarTitle.setText(R.string.gugu_image_cut);
        mHome.setImageResource(R.drawable.screenshot_finish);
    }

    public static void open(Context context, String from) {
        open(context, CAPTURE_TEMPLE_FILE, from);
    }

    /**
     * The default height keeps the drawing block's width-to-height ratio at screen width.
     */
    public static void open(Context context, String source, String from) {
        open(
            context,
            source,
            ScreenUtil.getWidthPixels(),
            (int) (ScreenUtil.getWidthPixels() * Constants.TP_DRAW_BLOCK_HEIGHT / Constants.TP_DRAW_BLOCK_WIDTH),
            from);
    }

    public static void open(Context context, String source, int width, int height, String from) {
        Intent intent = new Intent(context, CutImageActivity.class);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_SOURCE, source);
        intent.putExtra(KEY_WIDTH, width);
        intent.putExtra(KEY_HEIGHT, height);
        context.startActivity(intent);
    }

    /**
     * 根据裁剪的大小生成背景（阴影）
     */
    private void setBg(int W, int H, int x, int y) {
        // The four rectangles dim everything outside the window from (x, y) to (W - x, H - y).
        // With x = 0 the left and right rectangles have no width, so only the top and bottom bands
        // are drawn.
        Bitmap bitmapNew = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapNew);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#4D434343"));

        // 上
        canvas.drawRect(0, 0, W, y, paint);

        // 左
        canvas.drawRect(0, y, x, H - y, paint);

        // 右
        canvas.drawRect(W - x, y, W , H - y, paint);

        // 下
        canvas.drawRect( 0, H - y, W, H, paint);

        mCutStroke.setImageBitmap(bitmapNew);
    }

    @Override
    protected void onActionBarHome() {
        // The cut runs on the UI thread, and only the file write runs in the background.
        Bitmap bitmap = mCutImageView.cut();
        new SaveImageTask().execute(bitmap);
    }

    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            String str = saveToSDcard(params[0]);
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // Nothing was saved, so no screen is handed a path.
            if (str == null) return;
            Intent intent = null;
            // FROM_GROUP and any other value match no case, so nothing is started and this
            // activity stays open.
            switch (mFrom) {
                case FROM_USER:
                    intent = new Intent(CutImageActivity.this, MyInfoActivity.class);
                    // The result extra carries the saved file path and goes back under request 10.
                    intent.putExtra("request", 10);
                    intent.putExtra("result", str);
                    break;
                case FROM_USER_GROUP:
                    intent = new Intent(CutImageActivity.this, UserComicStripActivity.class);
                    intent.putExtra("request", 10);
                    intent.putExtra("result", str);
                    break;
                case FROM_CREATE:
                    intent = new Intent(CutImageActivity.this, CreateActivity.class);
                    // CreateActivity's onNewIntent forwards request 1 to its editor operation
                    // view.
                    intent.putExtra("request", 1);
                    intent.putExtra("result", str);
                    break;
                case FROM_TOPIC:
                    Bundle bundle=new Bundle();
                    bundle.putString("photopath",str);
                    // Finishes this screen first and then broadcasts the path under code 10
                    // instead of starting an activity.
                    finish();
                    ReceiverUtils.sendReceiver(10,bundle);
                    break;

            }
            if(intent != null) {
                startActivity(intent);
            }

        }
    }

    private String saveToSDcard(Bitmap bitmap) {
        String sourceFile = null;
        if (SDCardUtils.isSDCardMounted()) {
            String path =
                FileUtil.getSDCardCachePath("ChuMan") + CUT_CACHE_DIR;
            File dir = new File(path);
            // Creates the cut directory when needed, and because the file name is fixed each save
            // overwrites the previous crop.
            dir.mkdirs();
            File file = new File(dir, CUT_CACHE_FILE);
            try {
                FileOutputStream Os = new FileOutputStream(file);
                // Compresses at JPEG quality 70 straight into the cache file.
                bitmap.compress(Bitmap.CompressFormat.JPEG , 70, Os);
                Os.close();
            }
            catch(Exception e){
                e.printStackTrace();
                return null;
            }
            // The path is returned only if writing succeeded.
            sourceFile = file.getPath();
        } else {
            CreateUtils.trace(this, "saveToSDcard()", getString(R.string.gugu_sdcard_error));
            finish();
        }
        // Null when no SD card is mounted or writing failed.
        return sourceFile;
    }
}
