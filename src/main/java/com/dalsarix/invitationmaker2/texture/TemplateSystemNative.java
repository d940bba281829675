/*
 * Builds an animated template scene for a native renderer. The constructor creates a native
 * object, then reads a template's background, texts and stickers from the database. Each piece
 * (background, text, sticker and an optional watermark) is drawn into a bitmap, uploaded as a
 * texture and registered with the native side through addComponent. Texts and stickers go in
 * ascending stacking order, and each one advances a shared offset by a per-kind step that is
 * passed along with it. Progress goes to the listener after each component. Afterwards, callers
 * drive the native object through the surface callbacks, drawFrame and releaseNative, and check
 * isInitialized and getError.
 */
package com.dalsarix.invitationmaker2.texture;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.JniUtils;

import app.database.Template;
import app.database.TemplateDatabase;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

import gl.TextureUtils;

import app.image.BlurFilter;
import app.ui.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.media.AppUtils;

import org.json.JSONObject;

import sticker.ColorFilterFactory;
import sticker.StickerItem;

import text.TextInfo;

import app.template.TemplateListener;

public class TemplateSystemNative {

    /**
     * width and height hold the template size given to the constructor; layoutComponents clamps
     * against them. offset grows as layers are added: by step (1.0) per text and stickerStep (0.5)
     * per sticker. The background and watermark are given step and offset 0.
     */
    private float width, height, offset = 0.0f, step = 1.0f, stickerStep = 0.5f;
    /**
     * Handle returned by CreateObjectNative and passed to every native call; it stays 0 if that
     * call throws.
     */
    private long bridge = 0;
    private int animationType = 1;
    /**
     * totalCount is set once in initComponents; doneCount grows in reportProgress, and their ratio
     * gives the reported percentage.
     */
    int totalCount = 0, doneCount = 0;
    private TemplateListener listener = null;
    /**
     * Starts true and becomes false only when the constructor catches a failure; isInitialized
     * exposes it.
     */
    private boolean initialized = true;
    private Throwable error = null;


    private Context context;

    public TemplateSystemNative(Context context, int id, float width, float height, float texWidth, float texHeight,
                                int animationType, boolean purchased, TemplateListener listener, boolean watermark)
    {
        this.listener = listener;

        this.context = context;
        try {

            // The native object must exist before initComponents, because every addComponent call
            // passes bridge to the native side.
            bridge = CreateObjectNative(context);

            // The fields are set before initComponents, because layoutComponents clamps component
            // sizes against this.width and this.height.
            this.width = width;
            this.height = height;
            this.animationType = animationType;

            initComponents(context, id, width, height, texWidth, texHeight,
                    purchased, watermark);

        } catch (Error | Exception e) {
            e.printStackTrace();
            error = e;
            initialized = false;
        }
     }

    private void addTextComponent(TextInfo component, float width, float height,
                                  float scaleX, float scaleY) {

        // The position and size come from layoutComponents, already moved inward by the padding
        // and scaled to texture pixels.
        float x = component.getPosX(), y = component.getPosY();
        float rW = component.getWidth(), rH = component.getHeight();

        int tW = (int) rW;
        int tH = (int) rH;

        // A zero or negative size after scaling and shrinking adds nothing. doneCount is then not
        // advanced for this text.
        if(tW <= 0 || tH <= 0) {
            return;
        }

        Rect rect = new Rect(0, 0, tW, tH);

        try {
            Bitmap textBitmap = createTextBitmap(component, rect, scaleX);

            // The box grows by two paddings on the left and right and one on the top and bottom.
            // With padding 10 px, a 200x50 text at (100,100) becomes a 240x70 bitmap at (80,90),
            // with the text drawn at (20,10).
            int padding = (int) AppUtils.dpToPx(context, 5);

            x = x - (padding + padding);
            y = y - padding;

            rW += (2 * (padding + padding));
            rH += (2 * padding);

            // background bitmap with padding around the text
            Bitmap bmpBackground = Bitmap.createBitmap((int) rW, (int) rH, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmpBackground);

            Paint paint = new Paint();

            if (component.getBgColor() != 0) {
                paint.setColor(component.getBgColor());
            } else paint.setColor(0);

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            canvas.translate(0, 0);
            // setAlpha after setColor replaces the colour's own alpha, so getBgAlpha decides the
            // opacity of both the tiled drawable and the plain colour fill.
            paint.setAlpha(component.getBgAlpha());

            // The string "0" means no drawable. Any other value is taken as a drawable resource
            // name, tiled to the full padded size. A bitmap with no drawable and a zero colour
            // stays transparent.
            if (!component.getBgDrawable().equals("0")) {
                int background = context.getResources().getIdentifier(component.getBgDrawable(),
                        "drawable", context.getPackageName());
                Bitmap bmpRepeat = createTiledBitmap(context, background, (int) rW, (int) rH,
                        scaleX, scaleY);
                canvas.drawBitmap(bmpRepeat, 0, 0, paint);
                bmpRepeat.recycle();
            } else if (component.getBgColor() != 0) {
                canvas.drawPaint(paint);
            }

            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setFilterBitmap(true);
            canvas.drawBitmap(textBitmap, padding + padding, padding, textPaint);

            // bmpBackground is handed on to the texture upload and is not recycled here. Only the
            // intermediate text bitmap is recycled.
            addComponent(x, y, rW, rH, component.getRotation(), bmpBackground, width, height,
                    step, offset, animationType, false);
            // Each text advances offset by step (1.0), each sticker by stickerStep (0.5).
            offset = offset + step;

            textBitmap.recycle();

        } catch (Error e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void reportProgress() {
        // With no listener, doneCount does not change and nothing is reported.
        if(listener == null) return;
        doneCount++;
        // doneCount is counted even when the listener asks to stop; only the callback is skipped.
        // For example, 3 of 7 done reports (int) 42.857 = 42, and the last unit reports exactly
        // 100.
        if(listener.shouldContinue()) {
            if (doneCount == totalCount) {
                listener.onProgress(100);
            } else {
                listener.onProgress((int) ((float) doneCount / (float) totalCount * 100));
            }
        }
    }

    /**
     * Binary search over text sizes in [minSize, maxSize - 1]; with 10 and 400 from
     * createTextBitmap, that is 10..399.
     */
    private int findTextSize(int minSize, int maxSize, String text, RectF rect, TextPaint paint) {
        // The result is the last value given to mid. After a probe that fits (-1), that is the
        // lower bound as it was before the probe. After a probe that does not fit, it is one below
        // the probe. fitsTextSize returns only -1 or 1, so the loop always runs until left passes
        // right.
        int left = minSize;
        int right = maxSize - 1;
        int mid = left;
        while (left <= right) {
            mid = (left + right) >>> 1;
            final int result = fitsTextSize(mid, text, rect, paint);
            if (result < 0) {
                // keep the previous lower bound as the last candidate
                int next = mid + 1;
                mid = left;
                left = next;
            } else if (result > 0) {
                right = mid - 1;
                mid = right;
            } else {
                break;
            }
        }
        return mid;
    }

    private Bitmap blurBitmap(Activity activity, Bitmap bmp) throws InterruptedException {
        try {

            // The blur runs on its own thread, and join blocks the caller until it ends. join also
            // makes the runnable's result and failed fields visible here when they are read next.
            BlurRunnable blurRun = new BlurRunnable(activity, bmp);
            Thread blurProcessingThread = new Thread(blurRun, "blurProcessingThread");

            blurProcessingThread.start();
            blurProcessingThread.join();

            // A caught Error on the blur thread is turned into an OutOfMemoryError here. That
            // sends it down the Error path of addBackgroundComponent, which recycles the
            // background and rethrows.
            if (blurRun.failed)
                throw new OutOfMemoryError();

            // With no result from the blur, the input bitmap is returned unchanged. The caller
            // must then not recycle it.
            if (blurRun.getResult() != null) {
                return blurRun.getResult();
            } else {
                return bmp;
            }
        } catch (Error | Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private int measureTextSize(int minSize, int maxSize, String text, RectF rect, TextPaint paint) {
        return findTextSize(minSize, maxSize, text, rect, paint);
    }


    private Bitmap createTextBitmap(TextInfo component, Rect rect, float scale) {

        String text = component.getText();

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // The density is set before any measuring, because StaticLayout in fitsTextSize measures
        // with this same paint.
        textPaint.density = context.getResources().getDisplayMetrics().density;

        try {
            Typeface tf;
            // The font name is a path inside the app's assets. "default" or an empty name uses
            // Typeface.DEFAULT. If loading throws, the paint keeps the typeface it already had.
            if (!component.getFontName().equals("default") && !component.getFontName().equals("")) {
                tf = Typeface.createFromAsset(context.getAssets(), component.getFontName());
            } else
                tf = Typeface.DEFAULT;
            textPaint.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // rect starts at 0,0 here, so this RectF spans from the origin to the text box's width and
        // height. fitsTextSize sets sizes on the paint while probing, and the next line sets the
        // chosen size again.
        int textSize =  measureTextSize(10, 400, text, new RectF(rect.left, rect.top , rect.width(), rect.height()), textPaint);

        textPaint.setTextSize(textSize);

        textPaint.setColor(component.getTextColor());

        // The stored text alpha is a 0..100 percentage. For example, 50 gives round(127.5) = 128.
        int textAlpha = Math.round(component.getTextAlpha() / 100f * 255f);
        textPaint.setAlpha(textAlpha);

        // The shadow takes the text's alpha so that it fades with the text. Its blur radius is
        // scaled to texture pixels, and zero offsets place it evenly around the glyphs.
        int shadowColor = ColorUtils.setAlphaComponent(component.getShadowColor(), textAlpha);
        textPaint.setShadowLayer(component.getShadowProg() * scale, 0, 0, shadowColor);

        StaticLayout sl = null;

        // getFieldFour selects the alignment: "L" is left (normal), "R" is right (opposite), and
        // null or any other value is centred. The layout wraps at the bitmap width.
        if(component.getFieldFour() == null) {
            sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        }else if (component.getFieldFour().equals("L")) {
            sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        } else if (component.getFieldFour().equals("R")) {
            sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, true);
        }else{
            sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        }

        try {
            Bitmap textBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);
            textCanvas.save();
            // Both heights are ints, so the halving truncates before the float conversion. For
            // example, (100 - 61) / 2 = 19. A layout taller than the box gives a negative offset,
            // and the text then overflows evenly at the top and bottom.
            float paddingY = (rect.height() - sl.getHeight()) / 2;
            float paddingX = rect.left;

            Log.e("SL Padding", sl.getText() + " Top Padding: " + sl.getTopPadding());
            Log.e("SL Padding", sl.getText() + " Bottom Padding: " + sl.getBottomPadding());
            Log.e("SL Width", sl.getText() + " Width: " + sl.getWidth());
            Log.e("SL Height", sl.getText() + " Height(With Padding): " + sl.getHeight());
            Log.e("SL Height", sl.getText() + " Height(Without Padding): " + (sl.getHeight() - (Math.abs(sl.getTopPadding()) + Math.abs(sl.getBottomPadding()))));

            textCanvas.translate(paddingX, paddingY);
            sl.draw(textCanvas);

            if(component.getFieldFour() == null) {
                sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            }else if (component.getFieldFour().equals("L")) {
                sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            } else if (component.getFieldFour().equals("R")) {
                sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
            }else{
                sl = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            }

            Log.e("SL Height", sl.getText() + " Height1(Without Padding): " + sl.getHeight());

            textCanvas.restore();

            return textBitmap;
        } catch (Error e) {
            e.printStackTrace();
            throw e;
        }
    }

    private Bitmap createTiledBitmap(Context context, int drawableResource, int width, int height,
                                     float scaleX, float scaleY) {

        // A scale of zero or less would produce an empty scaled tile, so it falls back to 1.
        if(scaleX <= 0) scaleX = 1.0f;
        if(scaleY <= 0) scaleY = 1.0f;

        Rect destRect = new Rect(0, 0, width, height);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableResource, options);

        // The tile is resized by the texture scale so that the pattern keeps its size relative to
        // the template. A 64x64 tile at scale 2 repeats every 128 px.
        tile = Bitmap.createScaledBitmap(tile, (int)(tile.getWidth() * scaleX),
                (int)(tile.getHeight() * scaleY), false);

        BitmapShader shader;
        // REPEAT in both directions fills the whole rectangle from the top-left corner with copies
        // of the tile.
        shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        Bitmap resultingImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultingImage);
        canvas.drawRect(destRect, paint);

        return resultingImage;
    }

    public static int[] getVideoRecorderParams(Context context) {
        // Static pass-through to native code. No instance, and so no bridge, is needed.
        return getVideoRecorderParamsJNI(context);
    }

    private void initComponents(Context context, int id, float width,
                                float height, float texWidth, float texHeight, boolean purchased,
                                boolean watermark) throws InterruptedException {

        this.context = context;

        this.offset = 0;

        // All three queries are done before the database is closed. Nothing below reads from it
        // again.
        TemplateDatabase db = TemplateDatabase.getInstance(context);

        Template t = db.getTemplate(id);
        ArrayList<TextInfo> textList = db.getTexts(id);
        ArrayList<StickerItem> stickers = db.getComponents(id, "STICKER");
        db.close();

        // This is 1 only when the watermark is requested and the template is not purchased.
        int count = ((!purchased && watermark) ? 1 : 0);
        // One unit of work per text, one for the background, one per sticker, and one more when
        // the watermark is added (not purchased). For example, 3 texts and 2 stickers with the
        // watermark give 7.
        this.totalCount = textList.size() + 1 + stickers.size() + count;

        // Layers are keyed by their saved stacking order, which texts and stickers share.
        HashMap<Integer, Object> layerMap = new HashMap<>();
        for (TextInfo component : textList) {
            // Texts and stickers share one key space. A sticker with the same order as a text
            // replaces it in the map, because stickers are put last.
            layerMap.put(component.getOrder(), component);
        }
        for (StickerItem component : stickers) {
            layerMap.put(component.getOrder(), component);
        }


        // The factors turn template coordinates into texture pixels. For example, a 540-wide
        // template on a 1080-wide texture gives scaleX = 2. From here on, every size passed down
        // is in texture pixels.
        float scaleX = texWidth / width;
        float scaleY = texHeight / height;

        // If the listener already asks to stop, no component is added at all, and the native
        // object holds no layers.
        if (listener == null || listener.shouldContinue()) {

            // The background goes first, so the texts and stickers are added after it.
            addBackgroundComponent(t, texWidth, texHeight, scaleX, scaleY);

            layoutComponents(layerMap, texWidth, texHeight, scaleX, scaleY);

            if (!purchased && watermark) {
                Bitmap watermarkBitmap = ImageUtils.createLogoBitmap(context, (int) texWidth);
                // The watermark is placed at the bottom-right corner of the texture, sized by
                // ImageUtils for the texture width. It is sent through CreateWatermarkComponent
                // with step and offset 0.
                addComponent(texWidth - watermarkBitmap.getWidth(),
                        texHeight - watermarkBitmap.getHeight(),
                        watermarkBitmap.getWidth(),
                        watermarkBitmap.getHeight(),
                        0, watermarkBitmap, texWidth, texHeight, 0, 0, this.animationType, true);
            }
        }
    }

    private void addStickerComponent(StickerItem component, float width, float height,
                                     float scale) {

        String path = component.getResId();
        String filePath = component.getStkrPath();

        float x = component.getPosX(), y = component.getPosY();
        float rW = component.getWidth(), rH = component.getHeight();

        Bitmap bitmap = null;

        try {
            // An empty stored path means the image is a bundled resource, loaded through JniUtils
            // by its resource id. Otherwise it is a file on disk.
            if (filePath.equals("")) {
                byte[] data = JniUtils.decryptResourceJNI(context, path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else {

                File dir = AppUtils.getCategoryDir(context, "category1");

                // If the category directory is missing and cannot be created, a toast is shown and
                // the sticker is skipped. No component is added and no progress is counted.
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                        Toast.makeText(context, context.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                dir = AppUtils.getCategoryDir(context, "category1");

                if (dir.exists()) {
                    File file = new File(filePath);

                    if (file.exists()) {
                        try {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }
            }

            if(bitmap != null) {
                // A decoded bitmap can be immutable. The copy keeps the same config and can be
                // drawn into.
                if (!bitmap.isMutable()) {
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                }

                float originalW = bitmap.getWidth();
                float originalH = bitmap.getHeight();

                float newW = 0f, newH = 0f;

                // Calculate dimensions maintaining aspect ratio
                float aspectRatio = originalW / originalH;

                // hW is the height the image would have at the full box width, and wH is the width
                // it would have at the full box height. When hW fits within rH, the image fills
                // the width and is centred vertically. For example, a 200x100 image in a 300x300
                // box becomes 300x150 with y moved down 75.
                float hW = rW / aspectRatio;
                float wH = rH * aspectRatio;

                // Fit the image inside the component bounds
                if (rW <= rW && hW <= rH) {
                    // Fits the width
                    newW = rW;
                    newH = hW;

                    // Center vertically
                    y += (rH - newH) / 2;
                } else if (wH <= rW && rH <= rH) {
                    // Fits the height
                    newW = wH;
                    newH = rH;

                    // Center horizontally
                    x += (rW - newW) / 2;
                } else {
                    newW = rW;
                    newH = rH;
                }

                rW = newW;
                rH = newH;

                int tW = (int) rW;
                int tH = (int) rH;

                if (tW > 0 && tH > 0) {

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) rW, (int) rH, true);

                    Paint paint = new Paint();

                    // The stored opacity is a 0..100 percentage, turned into a 0..255 paint alpha.
                    paint.setAlpha(Math.round(component.getStcOpacity() / 100f * 255f));

                    ColorFilter filter = null;

                    // The "white" colour type recolours with stcColor, and 0 means no tint. A
                    // LightingColorFilter with multiply 0 sets each pixel's RGB to the add colour
                    // and keeps its alpha.
                    if(component.getColorType().equals("white")) {
                        if(component.getStcColor() != 0)
                            filter = new LightingColorFilter(0x00000000, component.getStcColor());
                    }
                    else{
                        // In the other colour types, hue 0 paints the sticker white and hue 100
                        // paints it black. Values 1 to 5 leave it as it is, and the rest use the
                        // colour filter made by ColorFilterFactory.
                        if(component.getStcHue() == 0)
                            filter = new LightingColorFilter(0x00000000, Color.WHITE);
                        else if (component.getStcHue() == 100)
                            filter = new LightingColorFilter(0x00000000, Color.BLACK);
                        else if(component.getStcHue() >= 1 && component.getStcHue() <= 5) {
                            filter = null;
                        } else
                            filter = ColorFilterFactory.createColorFilter(component.getStcHue());
                    }

                    if(filter != null)
                        paint.setColorFilter(filter);

                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);


                    // The pivot is the centre of the scaled image. Integer division truncates it,
                    // so a 301-wide image pivots at 150.
                    int x1 = (int) rW / 2;
                    int y1 = (int) rH / 2;

                    Matrix matrix = new Matrix();
                    // Any non-zero Y rotation mirrors the sticker horizontally about that centre.
                    // The mirror is drawn into a new bitmap together with the paint's alpha and
                    // filter.
                    if (component.getYRotation() != 0)
                        matrix.preScale(-1.0f, 1.0f, x1, y1);

                    //draw filter color to scaled bmp
                    Bitmap bitmap1 = Bitmap.createBitmap(tW, tH, Bitmap.Config.ARGB_8888);
                    Canvas canvas1 = new Canvas(bitmap1);
                    canvas1.drawBitmap(scaledBitmap, matrix, paint);

                    addComponent(x, y, rW, rH, component.getRotation(), bitmap1, width, height,
                            stickerStep, offset, animationType, false);

                    // The offset only advances for a sticker that was actually added. Skipped
                    // stickers leave it unchanged.
                    offset = offset + stickerStep;

                    // bitmap1 is passed on as the texture source; only the scaled intermediate is
                    // recycled.
                    scaledBitmap.recycle();
                }
            }

        } catch (Error e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void layoutComponents(HashMap<Integer, Object> layerMap, float width,
                                 float height, float scaleX, float scaleY) {

        // An empty map returns at once, so a template with only a background still completes.
        if (0 == layerMap.size()) {
            return;
        }

        // Layers are added in ascending key (stacking) order, and each one advances offset, so
        // that order decides each component's offset.
        List<Integer> layerKeyList = new ArrayList<>(layerMap.keySet()); // Retrieve key set
        Collections.sort(layerKeyList);

        int size = layerKeyList.size();

        for (int layerId = 0; layerId < size; layerId++) {
            try {

                // Any layer that is not a StickerItem is cast to TextInfo.
                Object component = layerMap.get(layerKeyList.get(layerId));

                float rW, rH;

                if (component instanceof StickerItem) {

                    StickerItem sticker = (StickerItem) component;

                    rW = sticker.getWidth();
                    rH = sticker.getHeight();

                    //get position from dao
                    String positionString = (int) sticker.getPosX() + "," + (int) sticker.getPosY();

                    int x = 0, y = 0;
                    if (!"".equals(positionString)) {
                        String[] arr = positionString.split(",");
                        x = Integer.parseInt(arr[0]);
                        y = Integer.parseInt(arr[1]);
                    }

                    // clamp the size to the template bounds
                    int w = (int) this.width;
                    int h = (int) this.height;

                    if (x < 0) {
                        w -= x;
                    }
                    if (y < 0) {
                        h -= y;
                    }

                    if (w < rW) {
                        rW = w;
                    }

                    if (h < rH) {
                        rH = h;
                    }

                    context.getResources();
                    // padding around the component
                    int padding = (int) (3.5f * Resources.getSystem().getDisplayMetrics().density);

                    // These setters change the stored sticker itself, so the shift and scale apply
                    // once per call. For example, with padding 7 and scale 2, a 200x200 sticker at
                    // (100,100) becomes (214,214) with size 372x372.
                    sticker.setPosX((sticker.getPosX() + padding) * scaleX);
                    sticker.setPosY((sticker.getPosY() + padding) * scaleY);

                    // Shrink the bounds by the padding and scale them
                    int paddingBoundsScaled = (int) ((rW - (2 * padding)) * scaleX);
                    int paddingYBoundsScaled = (int) ((rH - (2 * padding)) * scaleY);

                    sticker.setWidth(paddingBoundsScaled);
                    sticker.setHeight(paddingYBoundsScaled);

                    // scaleX is passed as the sticker's scale argument.
                    addStickerComponent(sticker, width, height, scaleX);
                } else {
                    TextInfo tc = (TextInfo) component;

                    rW = tc.getWidth();
                    rH = tc.getHeight();

                    //get position from dao
                    String positionString = (int) tc.getPosX() + "," + (int) tc.getPosY();

                    int x = 0, y = 0;
                    if (!"".equals(positionString)) {
                        String[] arr = positionString.split(",");
                        x = Integer.parseInt(arr[0]);
                        y = Integer.parseInt(arr[1]);
                    }

                    // clamp the size to the template bounds
                    int w = (int) this.width;
                    int h = (int) this.height;

                    if (x < 0) {
                        w -= x;
                    }
                    if (y < 0) {
                        h -= y;
                    }

                    if (w < rW) {
                        rW = w;
                    }

                    if (h < rH) {
                        rH = h;
                    }

                    context.getResources();
                    // padding around the component
                    int padding = (int) (5 * Resources.getSystem().getDisplayMetrics().density);

                    // At density 2 (padding 10) and scale 2, a 300x80 text at (50,60) becomes a
                    // 520x120 box at (140,140). The TextInfo is changed in place.
                    tc.setPosX((tc.getPosX() + (padding + padding)) * scaleX);
                    tc.setPosY((tc.getPosY() + padding) * scaleY);

                    // Shrink the bounds by the padding and scale them
                    int paddingBoundsScaled = (int) ((rW - ((padding + padding) * 2)) * scaleX);
                    int paddingYBoundsScaled = (int) ((rH - (padding * 2)) * scaleY);

                    tc.setWidth(paddingBoundsScaled);
                    tc.setHeight(paddingYBoundsScaled);
                    // The shadow radius is scaled here in template-to-texture terms, and
                    // createTextBitmap multiplies it by the scale again.
                    tc.setShadowProg((int) (tc.getShadowProg() * scaleX));


                    addTextComponent(tc, width, height, scaleX, scaleY);
                }
            } catch (Error e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    public void addComponent(float x, float y, float rw, float rh, float angle, Bitmap bitmap,
                             float width, float height, float step, float offset, int animType, boolean watermark) {

        // Coordinates are divided by the height, so the native side sees units of height. x is
        // also shifted by half the difference between height and width. With 1000x1500, x = 100
        // becomes (250 + 100) / 1500 = 0.233. y has no shift.
        x = ((height - width) / 2 + x) / height;
        y = (y + (height - height) / 2) / height;

        rw = rw / height;
        rh = rh / height;

        // The upload returns the texture id that the native component will draw. It must run where
        // TextureUtils can create textures.
        int texture = TextureUtils.addBitmapTexture(context, bitmap);
        // The angle is mirrored and converted to radians: 90 degrees becomes 270 degrees, or about
        // 4.712 rad.
        float angleRad = (360.0f - angle) * (float) Math.PI / 180.0f;

        if(watermark) {
            CreateWatermarkComponent(bridge, x, y, rw, rh, angleRad, texture, step, offset, animType);
        }else
            CreatePVComponent(bridge, x, y, rw, rh, angleRad, texture, step, offset, animType);

        // Each component that reaches the native side counts once toward progress, including the
        // background and the watermark.
        reportProgress();
    }

    /**
     * Shrinks one side of width x height to match aspectW:aspectH. For 1000x1000 at 16:9, h = 562.5
     * and w is about 1777.8, so the height is cut to 1000 - 437 = 563 and {1000, 563} is returned.
     */
    public int[] fitAspect(float width, float height, int aspectW, int aspectH) {
        float h = computeHeight(aspectW, aspectH, width);
        float w = computeWidth(aspectW, aspectH, height);

        if (w < width) {
            return new int[]{(int) width - (int) (width - w), (int) height};
        }

        if (h < height) {
            return new int[]{(int) width, (int) height - (int) (height - h)};
        }

        return new int[]{(int) width, (int) height};
    }

    public int[] fitAspectFromRatio(int w, int h, String aspectRatio) {

        // An empty ratio keeps the given size. Otherwise the text must be "W:H" with two integers;
        // other text throws from split indexing or parseInt.
        if (aspectRatio.equals("")) {
            return new int[]{w, h};
        }

        String[] arr = aspectRatio.split(":");
        int ratioW = Integer.parseInt(arr[0]);
        int ratioH = Integer.parseInt(arr[1]);

        return this.fitAspect(w, h, ratioW, ratioH);
    }

    private float computeHeight(int aspectW, int aspectH, float width) {
        // Float division, so an aspect width of 0 gives Infinity or NaN rather than an exception.
        return (width * aspectH) / aspectW;
    }

    private float computeWidth(int aspectW, int aspectH, float height) {
        return (height * aspectW) / aspectH;
    }

    /**
     * Centre-crops bmp to the ratio width:height. A 1200x800 bitmap at 1:1 gives srcW = 800, which
     * is cut from x = 200 to give an 800x800 bitmap. The input is returned only when it already
     * matches exactly.
     */
    public Bitmap cropBitmap(Bitmap bmp, int width, int height) {

        float w = bmp.getWidth();
        float h = bmp.getHeight();

        float srcH = computeHeight(width, height, w);
        float srcW = computeWidth(width, height, h);

        Bitmap bitmapWithAspectW = null;
        if (srcW < w) {
            bitmapWithAspectW = Bitmap.createBitmap(bmp,
                    (int) ((w - srcW) / 2), 0, (int) srcW, (int) h);
        }

        Bitmap bitmapWithAspectH = bitmapWithAspectW;
        if (srcH < h) {
            bitmapWithAspectH = Bitmap.createBitmap(bmp, 0,
                    (int) ((h - srcH) / 2), (int) w, (int) srcH);
        }

        if (srcW == w && srcH == h) {
            return bmp;
        } else {
            return bitmapWithAspectH;
        }
    }

    public void releaseNative() {
        // After this, bridge still holds the old handle. No other native call should follow.
        DeleteObjectNative(bridge);
    }

    public void drawFrame(float time) {
        // The time value is passed straight to the native renderer for this frame.
        DrawFrameNative(bridge, time);
    }

    public Throwable getError() {
        return error;
    }

    public float nextOffset() {
        // This gives a start point two units beyond the offset reached by the layers added so far.
        return offset + 2.0f;
    }

    /**
     * Returns -1 when every line break falls after a space, hyphen or newline and both the widest
     * line and the total height fit inside rect; otherwise returns 1. Sets the text size on the
     * passed paint as a side effect.
     */
    public int fitsTextSize(int textSize, String text, RectF rect, TextPaint textPaint) {
        // The paint is left at the last probed size. createTextBitmap sets the chosen size again
        // afterwards.
        textPaint.setTextSize(textSize);

        RectF bounds = new RectF();
        final int w = (int) rect.width();

        StaticLayout sl = new StaticLayout(text, textPaint, w,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        bounds.bottom = sl.getHeight();

        int widest = -1;
        boolean breaksOk = true;

        for (int i = 0; i < sl.getLineCount(); i++) {
            int lineEnd = sl.getLineEnd(i);
            // The last line is never checked, and the index lineEnd exists for any earlier line. A
            // break inside a word makes this size fail even when it fits.
            if (i < sl.getLineCount() - 1 && lineEnd > 0) {
                char c0 = text.charAt(lineEnd - 1);
                char c1 = text.charAt(lineEnd);
                if (isWordBreak(c0, c1) == false) {
                    breaksOk = false;
                    break;
                }
            }
            if (widest < sl.getLineRight(i) - sl.getLineLeft(i)) {
                // The widest line is measured as its right edge minus its left edge, truncated to
                // ints. Leading space from alignment is therefore not counted.
                widest = (int) sl.getLineRight(i) - (int) sl.getLineLeft(i);
            }
        }
        bounds.right = widest;
        // The measured bounds start at 0,0, so the containment test compares them with rect's own
        // origin and extent.
        bounds.offsetTo(0, 0);

        if (breaksOk && rect.contains(bounds)) {
            return -1;
        } else {
            return 1;
        }
    }

    // isWordBreak
    //
    // This method is used to determine if a character qualifies
    // as a word break. A space, a hyphen or a newline before the
    // line end counts as a break.
    //
    public boolean isWordBreak(char c0, char c1) {
        if (c0 == ' ' || c0 == '-' || c0 == '\n') {
            return true;
        }
        return false;
    }

    public void addBackgroundComponent(Template t, float width, float height,
                                       float scaleX, float scaleY) throws InterruptedException {

        Bitmap resultBmp = null;

        try {

            // The profile type selects the background source. Each branch leaves a bitmap in
            // resultBmp, and a type not listed here leaves it null.
            if (t.getProfileType().equals("Background")) {
                // "Background" is a bundled encrypted resource named by getFrameName. It is
                // centre-cropped to the texture's ratio before scaling.
                byte[] data = JniUtils.decryptResourceJNI(context, t.getFrameName());
                BitmapFactory.Options options = new BitmapFactory.Options();
                resultBmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                resultBmp = cropBitmap(resultBmp, (int) width, (int) height);
            } else if (t.getProfileType().equals("Texture")) {

                String val = t.getSeekValue();
                int op;
                try {
                    // The seek value is scaled to texture pixels. A missing or non-numeric value
                    // falls back to 100.
                    op = (int) (Integer.parseInt(val) * scaleX);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    op = 100;
                }

                resultBmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

                resultBmp = AppUtils.applyTexture(context, t.getFrameName(), resultBmp, op, scaleX, scaleY);

            } else if (t.getProfileType().equals("Color")) {

                String colorString = t.getTempColor();
                //choose bkgnd color
                int color = Color.WHITE;
                try {
                    // The stored colour is hex without "#". A bad value keeps the background
                    // white.
                    color = Color.parseColor("#" + colorString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultBmp = ImageUtils.createColorBitmap(color, (int) width, (int) height);

            } else if (t.getProfileType().equals("Gradient")) {

                try {
                    String val = t.getTempColor();
                    // Expected keys are Orient (a GradientDrawable.Orientation name), Color1,
                    // Color2, Type, and Prog_radius for non-LINEAR types. A missing key or bad
                    // value is caught, and the background is white, as for a colour that fails.
                    JSONObject json = new JSONObject(val);

                    String orientation = json.getString("Orient");
                    int color1 = json.getInt("Color1");
                    int color2 = json.getInt("Color2");
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.valueOf(orientation),
                            new int[]{color1, color2});
                    gd.mutate();

                    int w = (int) width, h = (int) height;

                    // size is the texture size reduced to the template's ratio, unchanged when the
                    // ratio is empty.
                    int[] size = this.fitAspectFromRatio(w, h, t.getRatio());

                    if (json.getString("Type").equals("LINEAR")) {

                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        resultBmp = AppUtils.createGradientBitmap(gd, size[0], size[0]);
                        resultBmp = cropBitmap(resultBmp, w, h);

                    } else {

                        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);

                        // The radial radius is Prog_radius percent of the shorter side. For
                        // example, 800x600 at 50 gives 300. The integer arithmetic truncates.
                        if (size[0] > size[1]) {
                            gd.setGradientRadius(size[1] * json.getInt("Prog_radius") / 100);
                        } else {
                            gd.setGradientRadius(size[0] * json.getInt("Prog_radius") / 100);
                        }

                        resultBmp = AppUtils.createGradientBitmap(gd, size[0], size[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultBmp = ImageUtils.createColorBitmap(Color.WHITE, (int) width, (int) height);
                }
            } else if (t.getProfileType().equals("Temp_Path")) {

                File dir = AppUtils.getCategoryDir(context, "category1");

                if (!dir.exists() && !dir.mkdirs()) {
                    Log.d("", "Can't create directory to save image.");
                    Toast.makeText(context, context.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                } else if (AppUtils.getCategoryDir(context, "category1").exists()) {
                    // "Temp_Path" loads a saved file as mutable. A missing file leaves resultBmp
                    // null.
                    File file = new File(t.getTempPath());

                    if (file.exists()) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            resultBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }
            }

            // The build can stop before the scaling, blur, overlay and upload steps. The
            // background is then never added, and its progress unit is not counted.
            if (listener != null && !listener.shouldContinue()) return;

            int w = (int) width, h = (int) height;

            // The background always ends at exactly the texture size. Canvas needs a mutable
            // bitmap, hence the copy that follows.
            resultBmp = Bitmap.createScaledBitmap(resultBmp, w, h, true);

            if (!resultBmp.isMutable()) {
                resultBmp = resultBmp.copy(resultBmp.getConfig(), true);
            }

            if (listener != null && !listener.shouldContinue()) return;

            Canvas canvas1 = new Canvas(resultBmp);

            // getOverlayBlur is a paint alpha (0..255). The blurred copy is drawn over the sharp
            // image at that strength.
            if (t.getOverlayBlur() > 0) {

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(t.getOverlayBlur());

                // This cast needs the context given to the constructor to be an Activity, because
                // the blur's GPUImage is built from it.
                Activity act = (Activity) context;

                Bitmap newResult = blurBitmap(act, resultBmp);
                canvas1.drawBitmap(newResult, 0, 0, paint);
                // Without a blur result it is the background itself, which is still to be uploaded.
                if (newResult != resultBmp) newResult.recycle();

            }

            if (listener != null && !listener.shouldContinue()) return;

            if (!t.getOverlayName().equals("") && t.getOverlayOpacity() > 0) {

                int overlay = context.getResources().getIdentifier(t.getOverlayName(),
                        "drawable", context.getPackageName());

                // The overlay is a drawable named in the template, decoded at a sample size suited
                // to the texture.
                Bitmap overlayImage = ImageUtils.decodeSampledResource(context.getResources(), overlay, w, h);

                Paint paint1 = new Paint();
                paint1.setAlpha(t.getOverlayOpacity());

                // Source Rect
                Rect src = new Rect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                // Destination Rect
                Rect dest = new Rect();
                // The overlay fills a centred square whose side is the longer dimension. At
                // 1000x1500, the square runs from x = -250 to 1250, over the full height.
                if (height > width) {
                    float ratio = (height - width) / 2.0f;
                    dest.left = (int) (-ratio);
                    dest.right = (int) (dest.left + height);
                    dest.top = 0;
                    dest.bottom = (int) height;
                } else {
                    float ratio = (width - height) / 2.0f;
                    dest.top = (int) (-ratio);
                    dest.bottom = (int) (dest.top + width);
                    dest.left = 0;
                    dest.right = (int) width;
                }

                canvas1.drawBitmap(overlayImage, src, dest, paint1);
                overlayImage.recycle();
            }

            if (listener != null && !listener.shouldContinue()) return;

            // The background covers the whole texture at 0,0 with step and offset 0, and no
            // rotation.
            addComponent(0, 0, width, height, 0, resultBmp, width, height, 0, 0,
                    this.animationType, false);

        } catch (Error e) {
            e.printStackTrace();
            // On an Error, the partly built background is recycled before the Error is rethrown to
            // the constructor.
            if (resultBmp != null)
                resultBmp.recycle();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions, including InterruptedException from the blur, are rethrown. The
            // constructor records them in error.
            throw e;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @brief Native surface changed callback
     **/
    public void surfaceChanged(int width, int height) {
        SurfaceChangedNative(bridge, width, height);
    }

    /**
     * @brief Native surface created callback
     **/
    public void surfaceCreated() {
        SurfaceCreatedNative(bridge);
    }

    public void setAnimationType(int animType) {
        // The stored type is used by any later addComponent call. The native object is updated at
        // the same time.
        animationType = animType;
        SetAnimationTypeNative(bridge, animType);
    }

    private native long CreateObjectNative(Context context);

    /**
     * Receives the coordinates in units of the texture height, the angle in radians, the texture
     * id, and the layer's step and offset.
     */
    private native void CreatePVComponent(long bridge, float x, float y,
                                          float rw, float rh, float angle, int texture, float step,
                                          float offset, int animType);

    private native void CreateWatermarkComponent(long bridge, float x, float y,
                                                 float rw, float rh, float angle, int texture, float step,
                                                 float offset, int animType);

    private native void DrawFrameNative(long bridge, float time);

    private native void DeleteObjectNative(long bridge);

    /**
     * @brief Native surface changed callback
     **/
    private native void SurfaceChangedNative(long bridge, int width, int height);

    /**
     * @brief Native surface created callback
     **/
    private native void SurfaceCreatedNative(long bridge);

    private native void SetAnimationTypeNative(long bridge, int animType);

    private static native int[] getVideoRecorderParamsJNI(Context context);

    static {
        // The library loads when the class is first initialized, before any native method here can
        // be called.
        System.loadLibrary("native-lib2");
    }

    private class BlurRunnable implements Runnable {
        private Activity activity;
        private Bitmap source;
        private Bitmap result;
        /**
         * failed is set only when an Error is caught. blurBitmap reads result and failed after
         * join.
         */
        private boolean failed = false;

        public Bitmap getResult() {
            return result;
        }

        public BlurRunnable(Activity act, Bitmap source) {
            this.activity = act;
            this.source = source;
        }

        @Override
        public void run() {

            try {

                jp.co.cyberagent.android.gpuimage.GPUImage gpuImage =
                        new jp.co.cyberagent.android.gpuimage.GPUImage(activity);

                GPUImageGaussianBlurFilter blurEffect = new GPUImageGaussianBlurFilter();
                gpuImage.setFilter(blurEffect);

                BlurFilter blurFilter = new BlurFilter(blurEffect);
                // The blur size is set through the BlurFilter wrapper around the GPUImage filter.
                blurFilter.setBlurSize(100);

                gpuImage.requestRender();
                // The filter is applied off-screen to the source, giving a new bitmap. The source
                // is not changed.
                result = gpuImage.getBitmapWithFilterApplied(source);
            } catch (Error e) {
                e.printStackTrace();
                failed = true;
            }
        }

    }
}
