/*
 * Runs the poster editor. It builds a background bitmap from a decrypted resource, a tiled
 * texture, a plain colour, a cropped image or a stored template, shows it in mainRel with a
 * blurred copy and an overlay, and lets the user add, move, style and duplicate text and sticker
 * layers inside stickerContainer. Most edit controls act on whichever child of stickerContainer
 * has its border visible, so that border flag is the selection state that seek bars, pickers and
 * buttons share. Opening a template runs TemplateLoadTask, loadBackgroundFromSource,
 * applyBackground, setBackgroundBitmap, FilterTask and then OverlayLoadTask, and the shared
 * loadingDialog closes at the end of that chain. Saving either writes a PNG or JPEG of mainRel, or
 * stores a Template row with one row per layer through SaveTask and may then open RendererActivity
 * for a video.
 */
package com.dalsarix.invitationmaker2.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.msl.textmodule.TextActivity;
import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.utility.AutoResizeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import ui.adapters.BackgroundListAdapter;
import ui.adapters.CategoryPagerAdapter;
import ui.adapters.DrawableListAdapter;
import ui.adapters.FontAdapter;
import ui.adapters.ItemClickListener;
import uz.shift.colorpicker.OnColorChangedListener;
import app.database.RepeatTouchListener;
import app.database.Template;
import app.database.TemplateDatabase;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import app.fragments.StickerSelectionListener;
import image.AnimationHelper;
import app.image.BlurFilter;
import app.ui.ImageUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import share.AdDismissListener;
import share.ResourceDecryptor;
import sticker.StickerItem;
import sticker.StickerView;
import text.TextInfo;
import text.TextStickerView;
import app.media.AppUtils;
import app.ui.ItemActionListener;
import app.ui.PosterUpdateListener;
import app.ui.ToolbarPanel;
import uz.shift.colorpicker.LineColorPicker;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * One instance is the listener for clicks, seek bars, sticker and text gestures, sticker picker
 * callbacks, toolbar colour actions, ad dismissal and resource decryption. Each callback therefore
 * reaches the same fields and the same bordered layer.
 */
public class PosterActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        StickerView.StickerViewListener, TextStickerView.TextEditListener,
        StickerSelectionListener, PosterUpdateListener, ItemActionListener,
        AdDismissListener, ResourceDecryptor {
    /**
     * Tag given to the toolbar panel fragment when showFragment places it in lay_container.
     */
    private static final String DIALOG_TAG = "fragment";
    /**
     * Minimum gap in milliseconds between two accepted watermark taps, checked by isClickAllowed
     * against elapsed realtime.
     */
    private static final long CLICK_DELAY_MS = 1500;

    /**
     * The current background bitmap. setBackgroundBitmap and setPosterBitmap set it. Texture
     * re-tiling, the temp image written by saveTemplate and the blur rebuilt in
     * onStopTrackingTouch all read it, and releaseResources recycles it.
     */
    public static Bitmap posterBitmap;
    /**
     * Snapshot of mainRel taken just before a PickColorImageActivity is started. saveImage also
     * stores here a copy of the render made before the watermark logo is drawn onto it.
     */
    public static Bitmap pickBitmap;
    /**
     * Set in onCreate to the most recently created editor. Nothing in this class clears it.
     */
    public static PosterActivity instance;
    /**
     * Image from the gallery or camera, already fitted to the screen when small, that is left here
     * for CropActivityTwo to crop into a sticker.
     */
    public static Bitmap cropBitmap;

    private InvitationApplication app;
    private SharedPreferences prefs;
    /**
     * Editor for the "MY_PREFS_NAME" preferences, which are separate from the default preferences
     * in prefs. After a design saves successfully it records "isChanged" when templateType is
     * non-empty.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Full-size capture of mainRel taken on the UI thread before saveImage starts its worker
     * thread, which then reads it, may draw the logo onto it and compresses it.
     */
    private Bitmap renderBitmap;
    /**
     * Elapsed-realtime timestamp of the last accepted watermark tap. Zero means no tap has been
     * accepted yet.
     */
    private long lastClickTime = 0;

    /**
     * Written by the saveImage worker thread with the result of Bitmap.compress, and read by the
     * progress dialog's dismiss listener to choose between the ad and the error dialog.
     */
    boolean saved;

    GuidelineImageView guidelines;

    private RelativeLayout userImageRel;
    private RelativeLayout backgroundRel;
    private RelativeLayout effectRel;
    private RelativeLayout addStickerRel;
    private RelativeLayout addTextRel;
    private RelativeLayout centerRel;
    private RelativeLayout touchRemoveRel;
    private RelativeLayout mainRel;

    LinearLayout fontsPanel, colorPanel, shadowPanel, bgPanel, controlsPanel;
    LinearLayout colorOpacityPanel;
    LinearLayout controlsStickerPanel;
    RelativeLayout colorOpacityLayout, controlStickerLayout;
    LinearLayout dupliTextLayout, editLayout, dupliStickerLayout;
    RelativeLayout stickerContainer;
    RelativeLayout tutorialLayout;
    RelativeLayout stickerLayout, tailsLayout, colorLayout, hueLayout, filterLayout;
    RelativeLayout textMainLayout, stickerMainLayout, seekbarMainLayout;

    private ImageView watermarkImage;
    private AutoResizeTextView watermarkText;
    private RelativeLayout watermarkLayout;

    ImageView backgroundImage;
    ImageView blurImage;
    ImageView transImage;

    /**
     * Headers of the five text-style tabs, in the order controls, fonts, colours, shadow,
     * background. highlightTab marks the one whose id matches and dims the rest.
     */
    private View[] tabViews = new View[5];
    ScrollView scrollView;
    /**
     * Distance that stickerScrollView moved the canvas to keep the selected layer above the open
     * panel. The btn_bck1 click smooth-scrolls to it, and stickerRemoveScrollViewPosition resets
     * it to 0.
     */
    int scrollOffset;
    FrameLayout editorContainer;
    /**
     * Camera output file. It may be null again after the activity is recreated, so the 905 result
     * handler rebuilds the same path.
     */
    private File photoFile = null;

    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    ImageButton backButton, stickerUpDownButton, textUpDownButton, seekbarUpButton;
    private LinearLayout seekbarContainer, effectsLayout, textEditPanel, seekbarHandleLayout;
    /**
     * overlayAlpha starts at 80 to match the opacity bar's first progress. opacityValue and
     * blurValue hold the values read from a template until TemplateLoadTask applies them.
     * savedTemplateId names the template whose layers OverlayLoadTask loads.
     */
    int overlayAlpha = 80, opacityValue, blurValue, savedTemplateId;
    /**
     * Alpha given to the blurred background copy, from 0 to 255. At 0 blurImage is hidden instead
     * of drawn transparent.
     */
    private int blurProgress = 0;
    /**
     * Last value of the text opacity bar. onViewReleased puts it back on the bar when a text layer
     * is released, unless it is 0.
     */
    private int lastTextAlpha;
    private SeekBar alphaSeekBar, hueSeekBar, tailsSeekBar, opacitySeekBar, blurSeekBar, shadowSeekBar, bgAlphaSeekBar;
    SeekBar textAlphaSeekBar = null;
    /**
     * errorNotYetShown keeps the missing-file error dialog to one showing per screen. loadComplete
     * is false while a StickerLoadTask is still restoring a sticker file, which holds back the
     * closing of loadingDialog.
     */
    boolean errorNotYetShown = true, loadComplete = true;
    /**
     * Current text style passed to TextActivity for a new text. A bgDrawable of "0" means the text
     * background is a plain colour, or none, rather than a btxt drawable.
     */
    String fontName = "", bgDrawable = "0", textureName = "";
    /**
     * Style of the last selected or loaded text layer. textColorValue and stickerColorValue are
     * kept apart so the text and sticker pickers each show their own last colour.
     */
    int textColor = Color.WHITE, shadowColor = Color.BLACK, shadowProg = 0,
            textAlpha = 100, bgAlpha = 0, bgColor = 0, textColorValue = Color.parseColor("#ffffff"),
            stickerColorValue = Color.parseColor("#ffffff");
    float rotation = 0;
    /**
     * touchDown prevents posting the drag scroll loop twice during one gesture. textureMode makes
     * restoreEditorPanels show the tile-size bar again.
     */
    boolean touchDown, textureMode = false;
    private Handler handler;
    Runnable repeatRunnable;
    /**
     * Tile-size value saved with a template as its seek value. 90 matches tailsSeekBar's initial
     * progress set in bindViews.
     */
    private int tailsValue = 90;
    /**
     * Delay in milliseconds between two passes of repeatRunnable while a layer is being dragged.
     */
    private int repeatDelay = 50;
    /**
     * screenWidth comes from the display metrics. screenHeight is the measured height of
     * touchRemoveRel, known only after layout. screenScaleX and screenScaleY map the coordinates
     * of a saved template onto this screen and stay 1 for new designs.
     */
    float screenWidth, screenHeight, screenScaleX = 1, screenScaleY = 1;
    /**
     * Window-space values recorded by stickerScrollView: the canvas top in the window, and its
     * distance below touchRemoveRel.
     */
    float scrollTopOffset, scrollWindowY;
    /**
     * Window Y of the canvas recorded after the first background is laid out. centerScrollLayout
     * uses it to move the canvas back. It stays -1 until setBackgroundBitmap's posted runnable has
     * run.
     */
    float scrollBaseY = -1.0F;
    Button doneButton, layControlsButton;
    private View selectedView;
    private View previousView = null;
    /**
     * True from editSelectedText until the text editor returns. While set, a 908 result reloads
     * the last child instead of adding a new text layer. Every other outcome of request 908 clears
     * it.
     */
    private boolean returningFromText = false;
    /**
     * The palette shared by all four line colour pickers. onCreate parses it once, and the sixth
     * entry, "#000000", is the starting shadow and background pick.
     */
    String[] presetColors = {"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000",
            "#ffee90", "#ffd700", "#daa520", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f",
            "#00ff00", "#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999", "#006666",
            "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033"};
    private LineColorPicker colorPicker, stickerColorPicker, shadowColorPicker, bgColorPicker;
    /**
     * Text background drawables in name order, so list position p corresponds to the drawable
     * named "btxt" followed by p. For example, position 3 is btxt3.
     */
    int[] textBgDrawables = {R.drawable.btxt0, R.drawable.btxt1, R.drawable.btxt2, R.drawable.btxt3, R.drawable.btxt4,
            R.drawable.btxt5, R.drawable.btxt6, R.drawable.btxt7, R.drawable.btxt8, R.drawable.btxt9,
            R.drawable.btxt10, R.drawable.btxt11, R.drawable.btxt12, R.drawable.btxt13, R.drawable.btxt14,
            R.drawable.btxt15, R.drawable.btxt16, R.drawable.btxt17, R.drawable.btxt18, R.drawable.btxt19,
            R.drawable.btxt20, R.drawable.btxt21, R.drawable.btxt22, R.drawable.btxt23, R.drawable.btxt24};

    /**
     * Description of the current background that saveTemplate persists. profile is one of
     * "Background", "Texture", "Color" or "Temp_Path" (or "no" as a picker result), and ratio is
     * "", "1:1", "16:9", "9:16", "4:3" or "3:4".
     */
    String tempImagePath = "", ratio, resourceName, profile, hexColor, stickerColorType, stickerKey,
            backgroundName = "", overlayName = "", templateType = "";
    /**
     * Path of the last image that saveImage wrote. onAdDismissed passes it to ShareImageActivity.
     */
    private String savedFilePath;

    /**
     * Progress dialog created by TemplateLoadTask. applyBackground, showErrorDialog,
     * OverlayLoadTask or StickerLoadTask close it, depending on where the load stops.
     */
    ProgressDialog loadingDialog;

    /**
     * enterAnim and textEnterAnim load the same bottom_up animation as separate objects, so the
     * text and sticker panels can start it apart from other panels.
     */
    private Animation enterAnim, exitAnim, textEnterAnim;
    /**
     * The out and in animator sets that take turns fading the watermark logo and its "tap to
     * remove" text. They are loaded once by setupAnimators.
     */
    private AnimatorSet outAnimator, inAnimator;

    FontAdapter fontAdapter;
    BackgroundListAdapter bgAdapter;
    DrawableListAdapter overlayAdapter;
    /**
     * Layers of the loaded template keyed by their saved order, each value being a TextInfo or a
     * StickerItem. Its size is the count that loadedCount must reach before loadingDialog closes.
     */
    HashMap<Integer, Object> stickerMap;
    /**
     * Number of template layers finished: added, counted after an error, or returned from a
     * StickerLoadTask. Nothing in this class resets it.
     */
    int loadedCount = 0;
    CategoryPagerAdapter pagerAdapter;
    PagerSlidingTabStrip tabStrip;
    private ViewPager imagePager;
    public ToolbarPanel toolbarPanel;
    /**
     * Which watermark child toggleGuide hides next. When false, the logo image fades out and the
     * text fades in.
     */
    private boolean toggled = false;
    /**
     * Whether the on-screen and saved watermark applies. It is cleared by a purchase, by the
     * "forWatermark" result, or by the reward when no sticker is pending.
     */
    private boolean showWatermark = true;
    /**
     * Ensures setupAnimators runs only once, even though updateViewBounds runs for every new
     * background.
     */
    private boolean animationStarted = false;
    /**
     * While true, a watermark reward adds the sticker remembered by onLockedStickerSelected
     * instead of hiding the watermark.
     */
    private boolean watermarkRewardPending = true;
    /**
     * -1 unless RendererActivity returned an "oldTemplateId". A value of 0 or more makes Done
     * render the video at once, and SaveTask deletes that older template.
     */
    private int templateId = -1;
    /**
     * Soundtrack, its kind and the animation style passed to RendererActivity. They are replaced
     * by what RendererActivity returns and by the random pick in SaveTask.
     */
    private String audioResId = "dooblydoo";
    private boolean isRawFile = true;
    private int animationType = 2;

    /**
     * Result of PremiumActivity. "forWatermark" hides the watermark for this screen. "forSticker"
     * adds the sticker remembered by onLockedStickerSelected. A RESULT_OK is expected to carry extras.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK is acted on. Cancelling the premium screen leaves both the
                    // watermark and the sticker choice unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Bundle extras = data.getExtras();
                        String value = extras.getString("value");
                        String from = extras.getString("from");
                        // A "forWatermark" result hides the watermark for good on this screen,
                        // because showWatermark false sends every later updateViewBounds down its
                        // hiding branch.
                        if(from != null && from.equals("forWatermark")) {
                            showWatermark = false;
                            watermarkLayout.clearAnimation();
                            watermarkLayout.setVisibility(View.GONE);
                        } else if(from != null && from.equals("forSticker")) {
                            // Passes an empty colour code so onStickerSelected adds the remembered
                            // resource sticker with its remembered colour type.
                            onStickerSelected(stickerKey, stickerColorType, "");
                        }
                    }

                }
            });

    @SuppressLint({"CutPasteId", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is requested before setContentView so the first layout already uses the
        // whole display height, which later becomes screenHeight.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_poster);
        // bindViews must run first: the picker setup, listeners and guideline code below use the
        // fields it fills.
        bindViews();

        decodeOptions.inScaled = false;
        // Published before any background loads, so code that holds the class can reach this
        // editor while it is open.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        app = (InvitationApplication) getApplication();
        // Starts loading an ad now, so it can be shown right after an image save completes.
        app.adManager.loadAd(this, true);

        // The purchase state is checked again in onResume, so buying while this screen is paused
        // also hides the watermark.
        if (!AppUtils.isPurchased(this))
            showWatermark = true;
        else
            showWatermark = false;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Only the width is known here. The height is measured later from touchRemoveRel.
        screenWidth = displaymetrics.widthPixels;
        SharedPreferences pref = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = pref.edit();

        setupTabs();
        scrollView = findViewById(R.id.lay_scroll);

        // Posting waits until touchRemoveRel has been laid out, so its height is real. Every
        // background scale step divides by screenWidth and screenHeight and needs both to be set.
        touchRemoveRel.post(new Runnable() {
            @Override
            public void run() {
                screenHeight = touchRemoveRel.getHeight();
                Intent intent = getIntent();
                // loadUserFrame starts from a new background. That is either one picked from
                // resources ("ratio", "resourceName", "profile", "hex") or, with ratio "cropImg",
                // the bitmap left in CropActivityTwo.croppedBitmap. Otherwise an existing template is
                // opened by its "templateId" extra, which defaults to 0.
                if (intent.getBooleanExtra("loadUserFrame", false)) {
                    Bundle extras = getIntent().getExtras();
                    // The "ratio" extra must be present when loadUserFrame is set, because
                    // getString returns null for a missing key and equals would then throw.
                    if (!extras.getString("ratio").equals("cropImg")) {
                        ratio = extras.getString("ratio");
                        resourceName = extras.getString("resourceName");
                        profile = extras.getString("profile");
                        hexColor = extras.getString("hex");
                        // "nonCreated" makes FilterTask show its own progress dialog and stop
                        // after the blur, without loading template layers.
                        loadBackgroundFromSource(ratio, resourceName, profile, "nonCreated");
                    } else if (extras.getString("ratio").equals("cropImg")) {
                        // A cropped picture has no resource to reload, so it is recorded as
                        // Temp_Path. saveTemplate then writes posterBitmap to a temp file that a
                        // template can later reopen.
                        ratio = "";
                        resourceName = "1";
                        profile = "Temp_Path";
                        hexColor = "";
                        Bitmap bitmap = ImageUtils.scaleBitmapToFit(CropActivityTwo.croppedBitmap, screenWidth, screenHeight);
                        setBackgroundBitmap(bitmap, "nonCreated");
                    }
                } else {
                    Bundle extras = getIntent().getExtras();
                    // A non-empty Temp_Type makes a successful design save set "isChanged" in
                    // MY_PREFS_NAME.
                    templateType = extras.getString("Temp_Type");
                    int templateKey = getIntent().getIntExtra("templateId", 0);
                    // Posting again defers the database load until after this runnable returns, so
                    // it starts on a later pass of the UI queue.
                    centerRel.post(new Runnable() {
                        @Override
                        public void run() {
                            new TemplateLoadTask().execute(new String[]{"" + templateKey});
                        }
                    });
                }
            }
        });
        // Parses each hex string once with Color.parseColor. All four pickers share the resulting
        // int array.
        int size = presetColors.length;
        int[] intColors = new int[size];
        for (int i1 = 0; i1 < size; i1++) {
            intColors[i1] = Color.parseColor(presetColors[i1]);
        }
        colorPicker.setColors(intColors);
        stickerColorPicker.setColors(intColors);
        shadowColorPicker.setColors(intColors);
        bgColorPicker.setColors(intColors);
        colorPicker.setSelectedColor(textColorValue);
        stickerColorPicker.setSelectedColor(stickerColorValue);
        // Shadow and text background pickers both start on the sixth preset instead of following
        // the text colour.
        shadowColorPicker.setSelectedColor(intColors[5]);
        bgColorPicker.setSelectedColor(intColors[5]);
        int txtColor = colorPicker.getColor();
        int stkrColor = stickerColorPicker.getColor();
        int shadowColor = shadowColorPicker.getColor();
        int bgColor = bgColorPicker.getColor();
        // These calls style only bordered layers, so they change nothing until a layer is
        // selected. They also keep textColor and the picker selections in step.
        setTextColorAll(txtColor);
        setTextColorAll(stkrColor);
        setShadowColorAll(shadowColor);
        setBgColorAll(bgColor);

        OnColorChangedListener txtListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setTextColorAll(color);
            }
        };

        OnColorChangedListener txtShadowListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setShadowColorAll(color);
            }
        };

        OnColorChangedListener txtBgListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setBgColorAll(color);
            }
        };
        colorPicker.setOnColorChangedListener(txtListener);
        // The sticker picker shares the text listener because setTextColorAll colours whichever
        // text or sticker is bordered.
        stickerColorPicker.setOnColorChangedListener(txtListener);
        shadowColorPicker.setOnColorChangedListener(txtShadowListener);
        bgColorPicker.setOnColorChangedListener(txtBgListener);

        guidelines = findViewById(R.id.guidelines);

        // All five tool buttons start with the dim overlay. Elsewhere the active tool is marked by
        // switching its background to trans.
        backgroundRel.setBackgroundResource(R.drawable.overlay);
        effectRel.setBackgroundResource(R.drawable.overlay);
        userImageRel.setBackgroundResource(R.drawable.overlay);
        addTextRel.setBackgroundResource(R.drawable.overlay);
        addStickerRel.setBackgroundResource(R.drawable.overlay);

        RelativeLayout rellative = findViewById(R.id.rellative);

        tutorialLayout = findViewById(R.id.tutorial_layout);

        backButton = findViewById(R.id.btn_bck1);
        backButton.setOnClickListener(this);
        // Returning true consumes every touch, so the user cannot scroll the canvas by hand. Only
        // code moves it: smoothScrollTo, setY and height changes.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Parent RelativeLayout params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the canvas holder vertically with wrapped height. centerScrollLayout applies the
        // same parameters whenever the canvas is reset.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
        scrollView.postInvalidate();
        scrollView.requestLayout();

        ImageButton leftButton = findViewById(R.id.btnLeft);
        ImageButton rightButton = findViewById(R.id.btnRight);
        ImageButton upButton = findViewById(R.id.btnUp);
        ImageButton downButton = findViewById(R.id.btnDown);
        ImageButton leftButtonS = findViewById(R.id.btnLeftS);
        ImageButton rightButtonS = findViewById(R.id.btnRightS);
        ImageButton upButtonS = findViewById(R.id.btnUpS);
        ImageButton downButtonS = findViewById(R.id.btnDownS);

        // Each arrow moves the bordered layer one step per callback through moveSelectedView. Up
        // sends decY and down sends incrY because screen Y grows downward.
        leftButton.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decX");
            }
        }));

        rightButton.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrX");
            }
        }));

        upButton.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decY");
            }
        }));

        downButton.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrY");
            }
        }));

        // The "S" arrows sit in the sticker controls and send the same four directions as the text
        // arrows, so both panels move the bordered layer the same way.
        leftButtonS.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decX");
            }
        }));

        rightButtonS.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrX");
            }
        }));

        upButtonS.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decY");
            }
        }));

        downButtonS.setOnTouchListener(new RepeatTouchListener(200, 100, guidelines, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrY");
            }
        }));

        // Created on the UI thread during onCreate, so drag scroll passes and watermark toggles
        // all run on the UI thread.
        handler = new Handler();
        // keeps the scroll position in step with the dragged view
        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    stickerRemoveScrollViewPosition(selectedView);
                }
                // Reposts itself until onTouchUp removes it, so the canvas is checked every
                // repeatDelay milliseconds for the whole drag.
                handler.postDelayed(this, repeatDelay);
            }
        };
    }

    /**
     * Binds the editor's views and gives the seek bars their first ranges and values. It also
     * builds the font, text background and overlay lists and attaches the toolbar fragment, and it
     * must run before any listener that uses these fields.
     */
    private void bindViews() {
        watermarkLayout = findViewById(R.id.watermark_rel);
        watermarkImage = findViewById(R.id.watermark_image);
        watermarkText = findViewById(R.id.watermark_text);
        editorContainer = findViewById(R.id.lay_container);
        layControlsButton = findViewById(R.id.btn_layControls);
        centerRel = findViewById(R.id.center_rel);
        touchRemoveRel = findViewById(R.id.lay_touchremove);
        mainRel = findViewById(R.id.main_rel);
        backgroundImage = findViewById(R.id.background_img);
        blurImage = findViewById(R.id.background_blur);
        stickerContainer = findViewById(R.id.txt_stkr_rel);
        userImageRel = findViewById(R.id.user_image);
        backgroundRel = findViewById(R.id.select_backgnd);
        effectRel = findViewById(R.id.select_effect);
        addStickerRel = findViewById(R.id.add_sticker);
        addTextRel = findViewById(R.id.add_text);
        effectsLayout = findViewById(R.id.lay_effects);
        stickerLayout = findViewById(R.id.lay_sticker);
        tailsLayout = findViewById(R.id.lay_handletails);
        seekbarContainer = findViewById(R.id.seekbar_container);
        seekbarHandleLayout = findViewById(R.id.seekbar_handle);
        RelativeLayout shapeRel = findViewById(R.id.shape_rel);
        tailsSeekBar = findViewById(R.id.seek_tailys);
        alphaSeekBar = findViewById(R.id.alpha_seekBar);
        bgAlphaSeekBar = findViewById(R.id.seekBar3);
        shadowSeekBar = findViewById(R.id.seekBar_shadow);
        hueSeekBar = findViewById(R.id.hue_seekBar);
        transImage = findViewById(R.id.trans_img);
        // These bars all report to onProgressChanged, which tells them apart by view id.
        alphaSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        tailsSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar = findViewById(R.id.seek);
        filterLayout = findViewById(R.id.lay_filter);
        dupliTextLayout = findViewById(R.id.lay_dupliText);
        dupliStickerLayout = findViewById(R.id.lay_dupliStkr);
        editLayout = findViewById(R.id.lay_edit);
        dupliTextLayout.setOnClickListener(this);
        dupliStickerLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        findViewById(R.id.lay_txtleft).setOnClickListener(this);
        findViewById(R.id.lay_txtcenter).setOnClickListener(this);
        findViewById(R.id.lay_txtright).setOnClickListener(this);
        stickerUpDownButton = findViewById(R.id.btn_up_down);
        textUpDownButton = findViewById(R.id.btn_up_down1);
        seekbarUpButton = findViewById(R.id.btn_Up);
        blurSeekBar = findViewById(R.id.seek_blur);
        // The overlay layer starts showing drawable o1 at alpha 80 until the user picks another
        // overlay or o0.
        Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.o1);
        transImage.setImageBitmap(overlayBitmap);
        // Hue starts at 1, the same value addStickerView resets it to for each new sticker.
        hueSeekBar.setProgress(1);
        // Opacity and blur both span 0 to 255 because their progress goes straight into
        // ImageView.setImageAlpha.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(80);
        blurSeekBar.setMax(255);
        shadowSeekBar.setProgress(0);
        bgAlphaSeekBar.setProgress(0);
        // blurProgress is 0 at this point, so the blur layer starts hidden.
        blurSeekBar.setProgress(blurProgress);
        transImage.setImageAlpha(overlayAlpha);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // Tile size runs from 0 to 290 and starts at 90, the same as tailsValue.
        tailsSeekBar.setMax(290);
        tailsSeekBar.setProgress(90);
        doneButton = findViewById(R.id.btn_done);
        layControlsButton = findViewById(R.id.btn_layControls);
        doneButton.setOnClickListener(this);
        layControlsButton.setOnClickListener(this);
        userImageRel.setOnClickListener(this);
        backgroundRel.setOnClickListener(this);
        effectRel.setOnClickListener(this);
        addStickerRel.setOnClickListener(this);
        addTextRel.setOnClickListener(this);
        touchRemoveRel.setOnClickListener(this);
        centerRel.setOnClickListener(this);
        textEditPanel = findViewById(R.id.lay_textEdit);
        textMainLayout = findViewById(R.id.lay_TextMain);
        stickerMainLayout = findViewById(R.id.lay_StkrMain);
        seekbarMainLayout = findViewById(R.id.lay_SeekbarMain);
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        textEnterAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        textAlphaSeekBar = findViewById(R.id.seekBar2);
        textAlphaSeekBar.setOnSeekBarChangeListener(this);
        colorPicker = findViewById(R.id.picker);
        stickerColorPicker = findViewById(R.id.picker1);
        shadowColorPicker = findViewById(R.id.pickerShadow);
        bgColorPicker = findViewById(R.id.pickerBg);
        colorLayout = findViewById(R.id.lay_color);
        hueLayout = findViewById(R.id.lay_hue);
        setupOverlayList();
        // Empty listeners make these panels clickable, so taps on them are consumed instead of
        // reaching centerRel or touchRemoveRel, whose clicks close panels and clear the selection.
        effectsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        textEditPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        seekbarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        seekbarHandleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        fontsPanel = findViewById(R.id.fontsShow);
        colorPanel = findViewById(R.id.colorShow);
        shadowPanel = findViewById(R.id.sadowShow);
        bgPanel = findViewById(R.id.bgShow);
        controlsPanel = findViewById(R.id.controlsShow);
        // The order here must match the ids highlightTab compares. The tab clicks pass these same
        // ids.
        tabViews[0] = findViewById(R.id.lay_controls);
        tabViews[1] = findViewById(R.id.lay_fonts);
        tabViews[2] = findViewById(R.id.lay_colors);
        tabViews[3] = findViewById(R.id.lay_shadow);
        tabViews[4] = findViewById(R.id.lay_backgnd);
        // The controls tab starts highlighted because controlsPanel is the text panel first shown.
        highlightTab(R.id.lay_controls);
        fontAdapter = new FontAdapter(this, getResources().getStringArray(R.array.fonts_array));
        GridView fontGrid = findViewById(R.id.font_gridview);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid item is the font name string. setTextFont stores it as the default for
                // new text and applies it to bordered text.
                String item = (String) fontAdapter.getItem(position);
                setTextFont(item);
                fontAdapter.setSelected(position);
            }
        });
        bgAdapter = new BackgroundListAdapter(this, textBgDrawables);
        RecyclerView bgRecycler = findViewById(R.id.txtBg_recylr);
        bgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgRecycler.setHasFixedSize(true);
        bgRecycler.setAdapter(bgAdapter);
        bgRecycler.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position p becomes "btxt" followed by p, the order of textBgDrawables. For
                // example, the sixth item gives btxt5.
                String bgName = "btxt" + String.valueOf(position);
                setBackgroundDrawable(bgName);
            }
        }));
        colorOpacityLayout = findViewById(R.id.lay_colorOpacity);
        controlStickerLayout = findViewById(R.id.lay_controlStkr);
        colorOpacityPanel = findViewById(R.id.lay_colorOacity);
        controlsStickerPanel = findViewById(R.id.controlsShowStkr);
        colorOpacityLayout.setOnClickListener(this);
        controlStickerLayout.setOnClickListener(this);
        // The panel gets the sticker container, the editor container and the controls button
        // before it is shown, so it can work on them once attached.
        toolbarPanel = new ToolbarPanel();
        toolbarPanel.attachViews(stickerContainer, editorContainer, layControlsButton);
        showFragment(toolbarPanel);
    }

    /**
     * Fills the horizontal overlay list from AppUtils.overlayNames. Tapping an entry records its
     * name for saveTemplate and shows the drawable found under that name.
     */
    private void setupOverlayList() {
        overlayAdapter = new DrawableListAdapter(this, AppUtils.overlayNames);
        RecyclerView overlayRecycler = findViewById(R.id.overlay_recylr);
        overlayRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        overlayRecycler.setHasFixedSize(true);
        overlayRecycler.setAdapter(overlayAdapter);
        overlayRecycler.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                overlayName = AppUtils.overlayNames[position];
                Resources res = getResources();
                // getIdentifier returns 0 when no drawable has that name, and showOverlayImage
                // then decodes id 0.
                int id = res.getIdentifier(overlayName, "drawable", getPackageName());
                showOverlayImage(id);
            }
        }));
    }

    /**
     * Loads the two watermark animator sets. Each end of the in animation schedules the next swap
     * one second later, so the logo and text alternate until onDestroy removes the listener.
     */
    private void setupAnimators() {
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The one-second pause lets each state stay readable before toggleGuide swaps the
                // targets and starts both animators again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleGuide();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The first toggle starts the cycle. Later toggles come only from the end listener above.
        toggleGuide();
    }

    /**
     * Shows the overlay layer with the given drawable. If a full decode runs out of memory, it
     * decodes again with a sample size chosen from the bounds and the shorter side of mainRel.
     */
    private void showOverlayImage(int drawableId) {
        filterLayout.setVisibility(View.VISIBLE);
        transImage.setVisibility(View.VISIBLE);
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId);
            transImage.setImageBitmap(bm);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // The first pass sets inJustDecodeBounds, so it reads only outWidth and outHeight
            // without allocating pixels.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), drawableId, options2);
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // The target is the shorter side of mainRel. For example, a 1080 by 1350 canvas gives
            // 1080.
            ops.inSampleSize = ImageUtils.calculateSampleScale(options2.outWidth, options2.outHeight,
                    (mainRel.getWidth() < mainRel.getHeight() ? mainRel.getWidth() : mainRel.getHeight()));
            options2.inJustDecodeBounds = false;
            Bitmap sampled = BitmapFactory.decodeResource(getResources(), drawableId, ops);
            transImage.setImageBitmap(sampled);
        }
    }

    /**
     * Opens TextActivity for a new text. The text box is square with side min(shorter canvas side,
     * 140dp) and is centred on mainRel, and the current style fields are passed as defaults.
     */
    private void openTextEditor() {
        Intent intent = new Intent(PosterActivity.this, TextActivity.class);
        Bundle bundle = new Bundle();
        int size = 0;
        if (mainRel.getHeight() > mainRel.getWidth()) {
            size = mainRel.getWidth();
        } else {
            size = mainRel.getHeight();
        }

        // Worked example: a canvas 1080 by 1350 at density 2.75 gives 140dp = 385 px, smaller than
        // 1080, so the side is 385.
        int defaultSize = (int) AppUtils.dpToPx(this, 140f);
        if (defaultSize > size)
            size = size;
        else
            size = defaultSize;
        // Integer halves give the centred origin. For 1080 by 1350 and side 385 the box starts at
        // X 540-192 = 348 and Y 675-192 = 483.
        bundle.putFloat("X", (mainRel.getWidth() / 2) - size / 2);
        bundle.putFloat("Y", (mainRel.getHeight() / 2) - size / 2);
        bundle.putInt("wi", size);
        bundle.putInt("he", size);
        bundle.putString("text", "");
        bundle.putString("fontName", fontName);
        bundle.putInt("tColor", textColor);
        bundle.putInt("tAlpha", textAlpha);
        bundle.putInt("shadowColor", shadowColor);
        bundle.putInt("shadowProg", shadowProg);
        bundle.putString("bgDrawable", bgDrawable);
        bundle.putInt("bgColor", bgColor);
        bundle.putInt("bgAlpha", bgAlpha);
        bundle.putFloat("rotation", rotation);
        bundle.putString("view", "mosaic");
        intent.putExtras(bundle);
        // Request 908 comes back to onActivityResult, which adds a new text layer because
        // returningFromText is false here.
        startActivityForResult(intent, 908);
    }

    /**
     * Remembers the sticker's colour type and shows the matching controls: "white" stickers get
     * the colour picker and others the hue bar. It then closes other panels and adds the resource
     * sticker.
     */
    private void applyColorMode(String colorType, String resName) {
        stickerColorType = colorType;
        if (colorType.equals("white")) {
            colorLayout.setVisibility(View.VISIBLE);
            hueLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.GONE);
            hueLayout.setVisibility(View.VISIBLE);
        }
        effectsLayout.setVisibility(View.GONE);
        textMainLayout.setVisibility(View.GONE);
        addStickerView(resName, "", null);
    }

    /**
     * Connects the category ViewPager to its tab strip, uses the tab typeface and starts on the
     * first page. The page and reselect listeners are empty.
     */
    @SuppressLint("NonConstantResourceId")
    private void setupTabs() {
        tabStrip = findViewById(R.id.tabs);
        imagePager = findViewById(R.id.imageviewPager);
        pagerAdapter = new CategoryPagerAdapter(this, getFragmentManager());
        imagePager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(imagePager);
        tabStrip.setTypeface(AppUtils.getTabTypeface(this), 0);
        imagePager.setCurrentItem(0);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int i) {

            }
        });
    }

    /**
     * Gives the first bordered text the gravity "L", "C" or "R". The loop breaks after that text,
     * so at most one layer changes.
     */
    private void setTextAlignment(String alignment) {
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility()) {
                    hasBorderTextView.setTextGravity(alignment);
                    break;
                }
            }
        }

    }


    /**
     * Installs a new background. A null bitmap ends the activity with a toast. Otherwise mainRel
     * is sized to the bitmap's pixels, every layer and the watermark are told the new bounds, the
     * canvas baseline is recorded after layout, and FilterTask builds the blurred copy.
     */
    private void setBackgroundBitmap(Bitmap bitmap, String mode) {
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // mainRel takes the bitmap's exact pixel size, so layer coordinates and captured renders
        // line up one to one with the background.
        mainRel.getLayoutParams().width = bitmap.getWidth();
        mainRel.getLayoutParams().height = bitmap.getHeight();
        mainRel.postInvalidate();
        mainRel.requestLayout();

        backgroundImage.setImageBitmap(bitmap);
        // The shared background is replaced before the blur task starts, because later texture and
        // blur passes read posterBitmap.
        posterBitmap = bitmap;
        updateViewBounds(bitmap.getWidth(), bitmap.getHeight());
        // The nested posts run after mainRel and then scrollView have been laid out again, so the
        // recorded window Y reflects the new size.
        mainRel.post(new Runnable() {
            @Override
            public void run() {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] scrollLoc = new int[2];
                        scrollView.getLocationInWindow(scrollLoc);
                        scrollBaseY = scrollWindowY = scrollLoc[1];
                    }
                });
            }
        });
        // The blur layer keeps the user's blur choice across background changes. At 0 it stays
        // hidden.
        if (blurProgress != 0)
            blurImage.setVisibility(View.VISIBLE);
        else
            blurImage.setVisibility(View.GONE);
        // The mode string decides whether FilterTask goes on to load template layers ("created")
        // or only shows its own progress dialog.
        new FilterTask(PosterActivity.this, bitmap, blurImage, mode).execute("");
    }

    /**
     * Same resizing as setBackgroundBitmap, but without the null check, the baseline capture or
     * the blur rebuild. It is cheap enough to run on every tile-size change.
     */
    private void setPosterBitmap(Bitmap bitmap) {
        mainRel.getLayoutParams().width = bitmap.getWidth();
        mainRel.getLayoutParams().height = bitmap.getHeight();
        mainRel.postInvalidate();
        mainRel.requestLayout();

        backgroundImage.setImageBitmap(bitmap);
        posterBitmap = bitmap;
        updateViewBounds(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Passes the canvas size to every text and sticker layer, then places the watermark logo at
     * the bottom-right corner or hides it. For example, a 1080 by 1350 canvas and a 300 by 90 logo
     * put the watermark at X 780 and Y 1260.
     */
    private void updateViewBounds(int stickerContainerWidth, int stickerContainerHeight) {
        int childCount = stickerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof TextStickerView) {
                ((TextStickerView) view).setContainerSize(stickerContainerWidth, stickerContainerHeight);
            }
            if (view instanceof StickerView) {
                ((StickerView) view).setContainerSize(stickerContainerWidth, stickerContainerHeight);
            }
        }
        // The logo is regenerated from the new width, so its size follows the canvas.
        if (showWatermark) {
            Bitmap logo = ImageUtils.createLogoBitmap(this, stickerContainerWidth);
            watermarkImage.setImageBitmap(logo);
            watermarkText.setText(getResources().getString(R.string.tap_to_remove));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logo.getWidth(), logo.getHeight());
            watermarkLayout.setLayoutParams(params);
            watermarkLayout.setX(stickerContainerWidth - logo.getWidth());
            watermarkLayout.setY(stickerContainerHeight - logo.getHeight());
            watermarkLayout.setOnClickListener(this);
            // The animators are loaded on the first visible watermark only. Later backgrounds just
            // move the layout.
            if (!animationStarted) {
                animationStarted = true;
                setupAnimators();
            }
        } else {
            // Clearing the animation before hiding stops any running view animation from drawing
            // it again.
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the tab with the given id with trans and every other tab with overlay, so exactly one
     * tab looks active when the id is among tabViews.
     */
    public void highlightTab(int tabId) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == tabId) {
                tabViews[i].setBackgroundResource(R.drawable.trans);
            } else {
                tabViews[i].setBackgroundResource(R.drawable.overlay);
            }
        }
    }

    /**
     * Applies the named btxt drawable as the background of each bordered text. If the background
     * opacity bar is at 0 it first moves to 127, about half of 255, so the drawable becomes
     * visible.
     */
    private void setBackgroundDrawable(String backgroundName) {
        Resources res = getResources();
        int id = res.getIdentifier(backgroundName, "drawable", getPackageName());
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility()) {
                    // setProgress fires onProgressChanged, which also sets the bordered text's
                    // background alpha and bgAlpha.
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    hasBorderTextView.setBgDrawable(backgroundName);
                    hasBorderTextView.setBgAlpha(bgAlphaSeekBar.getProgress());
                    // A drawable replaces any plain background colour, so bgColor returns to 0
                    // while bgDrawable takes the text's drawable name.
                    bgColor = 0;
                    TextInfo textInfo = hasBorderTextView.getTextInfo();
                    textInfo.setBgDrawable(backgroundName);
                    bgDrawable = hasBorderTextView.getBgDrawable();
                    bgAlpha = bgAlphaSeekBar.getProgress();
                }
            }
        }
    }

    /**
     * Stores the font as the default for future text and applies it to each bordered text layer.
     */
    private void setTextFont(String fontName) {
        this.fontName = fontName;
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility())
                    hasBorderTextView.setTextFont(fontName);
            }
        }
    }

    /**
     * Shows a title-less dialog with camera and gallery choices. Each choice starts its picker and
     * closes the dialog.
     */
    private void showPhotoPickerDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        TextView tv_title = dialog.findViewById(R.id.txt_title);
        Typeface typefaceCarter = AppUtils.getTabTypeface(this);
        tv_title.setTypeface(typefaceCarter);

        ImageButton img_camera = dialog.findViewById(R.id.img_camera);
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });

        ImageButton img_gallery = dialog.findViewById(R.id.img_gallery);
        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the camera writing into ".temp.jpg" at the external storage root. The file is exposed
     * through the FileProvider authority of package name plus ".provider", and every camera app
     * that can handle the intent gets read and write access. Nothing launches if the file cannot
     * be created.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");
        // An old photo is deleted first, so a cancelled capture cannot hand back the previous
        // picture.
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // createNewFile failures are only logged, so this existence check is what stops a launch
        // without a target file.
        if (photoFile != null && photoFile.exists()) {
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    photoFile);

            // Granting per package covers camera apps that do not honour the intent's grant flags.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // With EXTRA_OUTPUT set, the photo lands in photoFile and the result Intent may be
            // null, which is why request 905 is exempt from the null-data check.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(cameraIntent, 905);
        }
    }

    /**
     * Opens a chooser for picking an image. The result returns with request code 907.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), 907);
    }

    /**
     * Offers three save paths: a design template, a flat image, or a video. The video choice is
     * shown only when the device reports OpenGL ES 2.0 or newer and runs API 18 or newer.
     */
    private void showSaveDialog() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo infos = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means version
        // 2.0.
        boolean supportsES2 = infos.reqGlEsVersion >= 0x20000;
        Dialog dialog1 = new Dialog(PosterActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(true);
        dialog1.setContentView(R.layout.save_dialog);
        Button dialogBtn = dialog1.findViewById(R.id.btn_template);
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                new PosterActivity.SaveTask(false).execute();
            }
        });

        Button btnImage = dialog1.findViewById(R.id.btn_image);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen watermark is hidden during the capture. saveImage draws a fresh
                // logo into the bitmap when one is still required.
                if (showWatermark)
                    watermarkLayout.setVisibility(View.INVISIBLE);
                // The capture happens on the UI thread before saveImage starts its worker thread,
                // because views may only be drawn here.
                renderBitmap = captureView(mainRel);
                if (showWatermark)
                    watermarkLayout.setVisibility(View.VISIBLE);
                saveImage(true);
                dialog1.dismiss();
            }
        });

        // The video button leads to RendererActivity through SaveTask(true).
        if (supportsES2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dialog1.findViewById(R.id.or).setVisibility(View.VISIBLE);
            dialog1.findViewById(R.id.save_video_layout).setVisibility(View.VISIBLE);
            dialog1.findViewById(R.id.save_video_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                    new PosterActivity.SaveTask(true).execute();
                }
            });
        }
        dialog1.show();
    }

    /**
     * Writes renderBitmap to a new file in the save directory on a worker thread while a modal
     * progress dialog shows. When the dialog closes, a good save shows an ad, whose dismissal
     * opens the share screen, and a failed save shows a memory error dialog.
     */
    private void saveImage(boolean png) {
        saved = false;
        final ProgressDialog loadingView = new ProgressDialog(this);
        loadingView.setMessage(getResources().getString(R.string.plzwait));
        loadingView.setCancelable(false);
        loadingView.show();

        // The worker does the file work and the one-second pause. Everything visible happens in
        // the dismiss listener on the UI thread.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                try {
                    //Create Path to save Image
                    File path = AppUtils.getSaveDirectory();
                    // The directory must exist or be creatable. Otherwise the user sees the error
                    // toast and the dialog is dismissed with saved still false.
                    if (!path.exists() && !path.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                            }
                        });
                        loadingView.dismiss();
                        return;
                    }
                    // Names look like Photo_<millis>.png or Photo_<millis>.jpg, so each save gets
                    // its own file.
                    String fileName = "Photo_" + System.currentTimeMillis();
                    if (png)
                        fileName += ".png";
                    else
                        fileName += ".jpg";
                    savedFilePath = path.getPath() + File.separator + fileName;
                    File file = new File(savedFilePath);
                    FileOutputStream fOut = null;
                    try {
                        if (!file.exists())
                            file.createNewFile();
                        // Unpaid saves keep a clean copy in pickBitmap, then draw the logo into
                        // the render's bottom-right corner, the same spot as the on-screen
                        // watermark.
                        if (!AppUtils.isPurchased(PosterActivity.this) && showWatermark) {
                            pickBitmap = renderBitmap.copy(renderBitmap.getConfig(), true);
                            Canvas canvas = new Canvas(renderBitmap);
                            Bitmap logo = ImageUtils.createLogoBitmap(PosterActivity.this, renderBitmap.getWidth());
                            canvas.drawBitmap(logo, (renderBitmap.getWidth() - logo.getWidth()), (renderBitmap.getHeight() - logo.getHeight()), null);
                            logo.recycle();
                            logo = null;
                        }
                        fOut = new FileOutputStream(file);
                        if (png)
                            saved = renderBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        else {
                            // JPEG has no alpha, so the render is first drawn over white and
                            // transparent areas come out white. Both bitmaps are recycled after
                            // the JPEG write.
                            final Bitmap destBitmap = Bitmap.createBitmap(
                                    renderBitmap.getWidth(), renderBitmap.getHeight(), renderBitmap.getConfig());
                            Canvas mTempCanvas = new Canvas(destBitmap);
                            mTempCanvas.drawColor(Color.WHITE);
                            mTempCanvas.drawBitmap(renderBitmap, 0, 0, null);
                            saved = destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            destBitmap.recycle();
                            renderBitmap.recycle();
                            renderBitmap = null;
                        }
                        fOut.flush();
                        fOut.close();
                        // Asks the media scanner to index the new file so it shows up in the
                        // gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps the progress dialog visible for at least a second even when
                    // compression is fast.
                    Thread.sleep(1000);

                } catch (Exception e) {
                }
                // Dialog.dismiss may be called from this worker thread, and the dialog runs the
                // dismiss listener on its own thread.
                loadingView.dismiss();
            }
        });
        t1.start();
        // The outcome is decided only on dismissal, after the worker has set saved.
        loadingView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (saved) {
                    app.adManager.showAd(PosterActivity.this, PosterActivity.this);
                } else {
                    AlertDialog dialogM = new AlertDialog.Builder(PosterActivity.this, android.R.style.Theme_DeviceDefault_Dialog)
                            .setMessage(AppUtils.getStyledText(PosterActivity.this, Typeface.DEFAULT, R.string.memoryerror))
                            .setPositiveButton(AppUtils.getStyledText(PosterActivity.this, Typeface.DEFAULT, R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialogM.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                    dialogM.show();
                }
            }
        });
    }

    /**
     * Saves the design as a template. The canvas is captured on the UI thread in onPreExecute, the
     * rows are written in the background, and onPostExecute opens RendererActivity for a video,
     * shows the success dialog, or shows a memory error for a negative id.
     */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {
        final ProgressDialog progress = new ProgressDialog(PosterActivity.this);
        Bitmap bitmap = null;
        boolean video;

        public SaveTask(boolean video) {
            this.video = video;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (showWatermark)
                    watermarkLayout.setVisibility(View.INVISIBLE);
                mainRel.setDrawingCacheEnabled(true);
                // The drawing cache is copied before caching is turned off, so the task keeps its
                // own bitmap.
                bitmap = Bitmap.createBitmap(mainRel.getDrawingCache());
                mainRel.setDrawingCacheEnabled(false);
                if (showWatermark)
                    watermarkLayout.setVisibility(View.VISIBLE);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // If the drawing cache failed, the view is drawn into a new ARGB_8888 bitmap of
            // mainRel's size instead.
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(mainRel.getWidth(), mainRel.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mainRel.draw(canvas);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
            progress.setMessage(AppUtils.getStyledText(PosterActivity.this, AppUtils.getTabTypeface(PosterActivity.this), R.string.plzwait));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int templateId = -1;
            try {
                // The capture is needed only for the thumbnail, so it is recycled right after
                // saveTemplate returns.
                templateId = saveTemplate(bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                if (templateId >= 0) {
                    // For a video, an existing PosterActivity.this.templateId (set on return from
                    // RendererActivity) is deleted from the database. Otherwise a random
                    // entry of AppUtils.audioList becomes the soundtrack, marked as a raw
                    // resource.
                    if (video) {
                        if (PosterActivity.this.templateId >= 0)
                            TemplateDatabase.getInstance(PosterActivity.this).deleteTemplate(PosterActivity.this.templateId);
                        else {
                            final Random myRandom = new Random();
                            String[] audioResIds = AppUtils.audioList;
                            int index = myRandom.nextInt(audioResIds.length);
                            audioResId = audioResIds[index];
                            isRawFile = true;
                        }
                    }
                    // After any successful save the stored render id is dropped, so the next Done
                    // asks again unless RendererActivity returns a new one.
                    PosterActivity.this.templateId = -1;
                }
                return templateId;
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer templateId) {
            super.onPostExecute(templateId);
            progress.dismiss();
            // Positive ids continue, negative ids show the error dialog, and an id of 0 matches
            // neither branch, so nothing is shown.
            if (templateId > 0) {
                if (video) {
                    Intent intent = new Intent(PosterActivity.this, RendererActivity.class);
                    intent.putExtra("templateId", templateId.intValue());
                    intent.putExtra("audioResId", audioResId);
                    intent.putExtra("mAnimationType", animationType);
                    intent.putExtra("isRawFile", isRawFile);
                    intent.putExtra("showWithWatermark", showWatermark);
                    intent.putExtra("loadUserFrame", false);
                    startActivityForResult(intent, 9583);
                } else {
                    showSaveSuccessDialog();
                }
                // Only edits of a typed starting design mark "isChanged" in MY_PREFS_NAME.
                if (!templateType.equals("")) {
                    prefsEditor.putBoolean("isChanged", true);
                    prefsEditor.commit();
                }
            } else if (templateId < 0) {
                final Dialog d = new Dialog(PosterActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCancelable(true);
                d.setContentView(R.layout.error_dialog);
                TextView txtError = d.findViewById(R.id.txt);
                txtError.setText(getResources().getString(R.string.memoryerror_save_design));
                d.findViewById(R.id.btn_ok).setVisibility(View.GONE);
                Button btnConti = d.findViewById(R.id.btn_conti);
                btnConti.setText(getResources().getString(R.string.ok));
                btnConti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                d.show();
            }
        }
    }

    /**
     * Confirms a template save. Pressing OK shows an ad with an empty dismissal callback and
     * closes the dialog.
     */
    private void showSaveSuccessDialog() {
        final Dialog d = new Dialog(PosterActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(R.layout.save_success_dialog);
        Button btnOk = d.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.adManager.showAd(PosterActivity.this, new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {

                    }
                });
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Writes a thumbnail and a Template row, then one row per layer, and returns the new row id.
     * On any exception or error it closes the database, deletes the temp image and thumbnail files
     * it made, and returns -1.
     */
    private int saveTemplate(Bitmap saveBitmap) {
        String shapePath = null;
        TemplateDatabase db = null;
        try {
            // Only Temp_Path backgrounds are written out as pixels, so the template can reopen
            // them from tempImagePath.
            if (profile.equals("Temp_Path"))
                tempImagePath = AppUtils.saveTempImage(this, posterBitmap);
            // The thumbnail fits within a third of the screen. For example, a 1080 by 1920 screen
            // gives at most 360 by 640.
            Bitmap resized = ImageUtils.scaleBitmapToFit(saveBitmap, (int) screenWidth / 3, (int) screenHeight / 3);
            shapePath = AppUtils.saveTemplateImage(this, resized);
            if (shapePath != null) {
                Template template = new Template();
                template.setThumbUri(shapePath);
                template.setFrameName(backgroundName);
                template.setRatio(ratio);
                template.setProfileType(profile);
                template.setSeekValue(String.valueOf(tailsValue));
                template.setType("USER");
                template.setTempPath(tempImagePath);
                template.setTempColor(hexColor);
                template.setOverlayName(overlayName);
                template.setOverlayOpacity(opacitySeekBar.getProgress());
                template.setOverlayBlur(blurSeekBar.getProgress());
                template.setScreenWidth((int) screenWidth);
                template.setScreenHeight((int) screenHeight);
                db = TemplateDatabase.getInstance(getApplicationContext());
                // The template row is added first because each layer row needs its id.
                long tempId = db.addTemplate(template);
                saveLayers(tempId, db);
                db.close();
                return (int) tempId;
            }
        } catch (Exception | Error e) {
            Log.i("testing", "Exception " + e.getMessage());
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
        // This cleanup runs only when the method did not return an id: after an exception, or when
        // the thumbnail could not be written.
        if (profile.equals("Temp_Path") && tempImagePath != null) {
            File tempFile = new File(tempImagePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        if (shapePath != null) {
            File tempFile = new File(shapePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return -1;
    }

    /**
     * Stores each child of stickerContainer as a layer row tagged with the template id. Text
     * children become TEXT rows, and every other child is saved as a sticker.
     */
    private void saveLayers(long tempId, TemplateDatabase db) {
        final int layerCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < layerCount; i1++) {

            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextInfo textInfo = ((TextStickerView) view).getTextInfo();
                textInfo.setTemplateId((int) tempId);
                // The child index becomes the saved order, so OverlayLoadTask rebuilds the same
                // stacking by sorting on it.
                textInfo.setOrder(i1);
                textInfo.setType("TEXT");
                db.addText(textInfo);
            } else {
                saveStickerLayer(tempId, i1, 9072, db);
            }
        }
    }

    @Override
    public byte[] decryptResource(Context context, String resName) {
        // Call the native method to load and decrypt the resource
        return JniUtils.decryptResourceJNI(context, resName);
    }

    /**
     * Builds the background for one profile and passes it to applyBackground. A profile of "no"
     * does nothing. Texture backgrounds also show the tile-size bar and turn textureMode on, and
     * other profiles hide it.
     */
    private void loadBackgroundFromSource(String ratio, String resourceName, String profile, String mode) {
        stickerLayout.setVisibility(View.GONE);
        if (!profile.equals("no")) {
            if (profile.equals("Background")) {
                tailsLayout.setVisibility(View.GONE);
                // The resource bytes come from the native decryptor and are decoded twice: once
                // for bounds, then with a sample size.
                byte[] decryptedData = JniUtils.decryptResourceJNI(this, resourceName);
                backgroundName = resourceName;
                tempImagePath = "";
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length, options1);

                BitmapFactory.Options options2 = new BitmapFactory.Options();

                float width = screenWidth;
                float height = screenHeight;
                float minVal = width < height ? width : height;
                // The sample size targets the shorter screen side. For example, a 1080 by 2000
                // screen targets 1080.
                options2.inSampleSize = ImageUtils.calculateSampleScale(options1.outWidth, options1.outHeight, (int) minVal);
                options1.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length, options2);
                applyBackground(ratio, profile, bitmap, mode);
            } else if (profile.equals("Texture")) {
                backgroundName = resourceName;
                tempImagePath = "";
                textureName = resourceName;
                textureMode = true;
                tailsLayout.setVisibility(View.VISIBLE);
                // The texture is first tiled over a blank screen-sized bitmap at the current tile
                // size. applyBackground then tiles it again over the scaled result.
                Bitmap bitmap = AppUtils.applyTexture(this, textureName, Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888), tailsSeekBar.getProgress(), 1, 1);
                applyBackground(ratio, profile, bitmap, mode);
            } else if (profile.equals("Color")) {
                tailsLayout.setVisibility(View.GONE);
                tempImagePath = "";
                // A plain colour starts as a 500 by 650 bitmap filled with "#" plus hexColor, so
                // hexColor must be six or eight hex digits without the hash, or Color.parseColor
                // throws.
                Bitmap bitmap = Bitmap.createBitmap(500, 650, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor("#" + hexColor));
                applyBackground(ratio, profile, bitmap, mode);
            } else if (profile.equals("Temp_Path")) {
                this.profile = "Temp_Path";

                // tempImagePath must already hold the saved temp path, set by TemplateLoadTask or
                // a previous saveTemplate.
                File img = new File(tempImagePath);
                if (img.exists()) {
                    Uri imageUri = Uri.parse(tempImagePath);
                    try {
                        float width = screenWidth;
                        float height = screenHeight;
                        float maxVal = width > height ? width : height;
                        // Decodes to fit a square as large as the longer screen side, so either
                        // orientation keeps enough resolution for the ratio crop.
                        Bitmap bitmap = AppUtils.decodeScaledUri(this, imageUri, maxVal, maxVal);
                        applyBackground(ratio, profile, bitmap, mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        applyBackground(ratio, profile, null, mode);
                    }
                } else {
                    // A missing file can be rebuilt only for templates with a ratio. Otherwise the
                    // error dialog is shown, once per screen, and the loading dialog closes.
                    if (!ratio.equals("")) {
                        String tempName = img.getName().replace(".png", "");
                        new TempImageLoadTask().execute(new String[]{tempName, ratio, profile, mode});
                    } else {
                        if (errorNotYetShown) {
                            showErrorDialog();
                            errorNotYetShown = false;
                        }
                        applyBackground(ratio, profile, null, mode);
                    }
                }
            }
        }
    }

    /**
     * Crops to the named ratio, fits the result to the screen and, for "Texture", tiles the
     * texture over it. An empty ratio keeps the whole image, and an unknown ratio string passes
     * null on. When nothing can be shown while a template loads, its loading dialog is closed.
     */
    private void applyBackground(String ratio, String profile, Bitmap bitmap, String mode) {
        if (bitmap != null) {
            try {
                // An empty ratio keeps the whole image. Each named ratio is centre-cropped by
                // cropToRatio before scaling.
                if (!ratio.equals("")) {
                    if (ratio.equals("1:1"))
                        bitmap = cropToRatio(bitmap, 1, 1);
                    else if (ratio.equals("16:9"))
                        bitmap = cropToRatio(bitmap, 16, 9);
                    else if (ratio.equals("9:16"))
                        bitmap = cropToRatio(bitmap, 9, 16);
                    else if (ratio.equals("4:3"))
                        bitmap = cropToRatio(bitmap, 4, 3);
                    else if (ratio.equals("3:4"))
                        bitmap = cropToRatio(bitmap, 3, 4);
                    else
                        bitmap = null;
                }
                // Fits the cropped image within the screen size, so mainRel never exceeds the
                // display.
                Bitmap background = ImageUtils.scaleBitmapToFit(bitmap, screenWidth, screenHeight);
                if (profile.equals("Texture")) {
                    Bitmap textured = AppUtils.applyTexture(this, textureName, background, tailsSeekBar.getProgress(), 1, 1);
                    setBackgroundBitmap(textured, mode);
                } else {
                    setBackgroundBitmap(background, mode);
                }
                // Returning here leaves loadingDialog open, because the load continues in
                // FilterTask and OverlayLoadTask.
                return;
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        // Only a template load ("created") has a loadingDialog waiting, so only that mode closes
        // it on failure.
        if (mode.equals("created") && loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Centre-crops to ratioW:ratioH, keeping the full side that already fits. For example, 1000 by
     * 800 at 1:1 needs width 800, so it keeps x 100 to 900 at full height. At 16:9 it needs height
     * 562.5, so it keeps rows 118 to 680 at full width.
     */
    public Bitmap cropToRatio(Bitmap originalBitmap, int ratioW, int ratioH) {
        float originalWidth = originalBitmap.getWidth();
        float originalHeight = originalBitmap.getHeight();

        float ratioHeight = computeScaledHeight(ratioW, ratioH, originalWidth, originalHeight);
        float ratioWidth = computeScaledWidth(ratioW, ratioH, originalWidth, originalHeight);
        Bitmap croppedBitmap = null;
        // A narrower target width means the image is too wide for the ratio, so the sides are cut
        // evenly.
        if ((ratioWidth <= originalWidth) && (ratioWidth < originalWidth)) {
            croppedBitmap = Bitmap.createBitmap(originalBitmap, (int) ((originalWidth - ratioWidth) / 2), 0, (int) ratioWidth, (int) originalHeight);
        }
        if ((ratioHeight <= originalHeight) && (ratioHeight < originalHeight)) {
            croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, (int) ((originalHeight - ratioHeight) / 2), (int) originalWidth, (int) ratioHeight);
        }
        // An image already at the ratio is returned as is, with no copy.
        if (ratioWidth == originalWidth && ratioHeight == originalHeight)
            croppedBitmap = originalBitmap;
        return croppedBitmap;
    }

    /**
     * Returns the index of the last bordered text or sticker in stickerContainer, or 0 when none
     * is bordered. The pick-colour buttons send it as "visiPosition".
     */
    public int findActiveIndex() {
        int index = 0;
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility())
                    index = i1;
            }
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                if (stickerView.getBorderVisibility())
                    index = i1;
            }
        }
        return index;
    }

    /**
     * Reports missing image files. OK ends the editor. Continue closes the dialog and any
     * loadingDialog and keeps editing with what did load.
     */
    private void showErrorDialog() {
        final Dialog d = new Dialog(PosterActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(R.layout.error_dialog);
        Button btnOk = d.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Continue is the way out of a template load that could not finish its layers.
        Button btnConti = d.findViewById(R.id.btn_conti);
        btnConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        });
        d.show();
    }


    /**
     * Despite its name, this colours both kinds of layer: text gets the text colour and stickers
     * get a tint. The matching picker and remembered value are updated for each.
     */
    private void setTextColorAll(int color) {
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility()) {
                    hasBorderTextView.setTextColor(color);
                    textColor = color;
                    textColorValue = color;
                    colorPicker.setSelectedColor(color);
                }
            }
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                if (stickerView.getBorderVisibility()) {
                    stickerView.setColor(color);
                    stickerColorValue = color;
                    stickerColorPicker.setSelectedColor(color);
                }
            }
        }
    }

    /**
     * Makes view the selected layer and copies its style into the fields and controls. A touch
     * ("hideboder") first clears every border, while rotate and scale keep them. The guidelines
     * are shown while the layer is handled.
     */
    private void selectView(View view, String action) {
        selectedView = view;
        // Clearing borders first means that, after the touch, only the touched layer is styled by
        // the bars and pickers.
        if (action.equals("hideboder")) {
            deselectAllViews();
        }
        if (view instanceof StickerView) {
            effectsLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            StickerView stickerView = (StickerView) view;
            stickerColorValue = stickerView.getColor();
            stickerColorPicker.setSelectedColor(stickerColorValue);
            alphaSeekBar.setProgress(stickerView.getAlphaProg());
            hueSeekBar.setProgress(stickerView.getHueProg());
        }
        if (view instanceof TextStickerView) {
            effectsLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            TextStickerView textView = (TextStickerView) view;
            textColorValue = textView.getTextColor();
            colorPicker.setSelectedColor(textColorValue);
            fontName = textView.getFontName();
            textColor = textView.getTextColor();
            shadowColor = textView.getTextShadowColor();
            shadowProg = textView.getTextShadowProg();
            textAlpha = textView.getTextAlpha();
            bgDrawable = textView.getBgDrawable();
            bgAlpha = textView.getBgAlpha();
            rotation = view.getRotation();
            bgColor = textView.getBgColor();
            // Highlights the layer's font in the grid, or nothing (-1) when its font is not in
            // fonts_array.
            String[] fonts = getResources().getStringArray(R.array.fonts_array);
            fontAdapter.setSelected(-1);
            for (int i = 0; i < fonts.length; i++) {
                if (fonts[i].equals(fontName)) {
                    fontAdapter.setSelected(i);
                }
            }
            // background drawables are named btxt0..btxtN
            if (!bgDrawable.equals("0") && bgAlpha != 0) {
                String position = bgDrawable.replace("btxt", "");
                bgAdapter.setSelectedPosition(Integer.parseInt(position));
            } else {
                bgAdapter.setSelectedPosition(500);
            }
            // Each setProgress also runs onProgressChanged, which writes the same values back to
            // the bordered text.
            textAlphaSeekBar.setProgress(textAlpha);
            shadowSeekBar.setProgress(shadowProg);
            bgAlphaSeekBar.setProgress(bgAlpha);
        }
        // The guidelines stay visible until the layer is released.
        if (guidelines.getVisibility() == View.GONE) {
            guidelines.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs for every move, rotate or scale step. It keeps the sticker bars showing the layer's
     * values and hides the effect, text and sticker panels, so the canvas is unobstructed while
     * dragging.
     */
    private void onViewMoved(View view) {
        if (view instanceof StickerView) {
            alphaSeekBar.setProgress(((StickerView) view).getAlphaProg());
            hueSeekBar.setProgress(((StickerView) view).getHueProg());
        } else {
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (view instanceof StickerView) {
            effectsLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (view instanceof TextStickerView) {
            effectsLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a gesture ends. It reopens the panel that fits the layer's kind, marks its tool
     * button, then scrolls so the layer stays above the panel. It also hides the guidelines and
     * the background bar.
     */
    private void onViewReleased(View view) {
        // The edit panels are forced open unless the same layer was just collapsed with an up/down
        // button.
        if (previousView != selectedView) {
            seekbarContainer.setVisibility(View.VISIBLE);
            textEditPanel.setVisibility(View.VISIBLE);
        }
        if (view instanceof TextStickerView) {
            if (textMainLayout.getVisibility() == View.GONE) {
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.trans);
                addStickerRel.setBackgroundResource(R.drawable.overlay);

                textMainLayout.setVisibility(View.VISIBLE);
                textMainLayout.startAnimation(enterAnim);
                // The scroll check waits until the panel has been laid out, because
                // stickerScrollView compares against its window position.
                textMainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });
            }
            // Restores the last text opacity the user set. Through onProgressChanged it also
            // applies that value to the bordered text.
            if (lastTextAlpha != 0) {
                textAlphaSeekBar.setProgress(lastTextAlpha);
            }
        }
        if (view instanceof StickerView) {
            // Concatenating with "" turns a null colour type into the string "null", so the check
            // cannot throw. Only "white" selects the colour picker.
            String colorType = "" + ((StickerView) view).getColorType();
            if (colorType.equals("white")) {
                colorLayout.setVisibility(View.VISIBLE);
                hueLayout.setVisibility(View.GONE);
            } else {
                colorLayout.setVisibility(View.GONE);
                hueLayout.setVisibility(View.VISIBLE);
            }
            if (stickerMainLayout.getVisibility() == View.GONE) {
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.trans);

                stickerMainLayout.setVisibility(View.VISIBLE);
                stickerMainLayout.startAnimation(enterAnim);
                stickerMainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });
            }
        }
        if (guidelines.getVisibility() == View.VISIBLE) {
            guidelines.setVisibility(View.GONE);
        }
        // The background bar cannot stay open together with a layer panel.
        if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
            seekbarMainLayout.startAnimation(exitAnim);
            seekbarMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a plain background colour on each bordered text. An invisible background (bar at 0)
     * first moves to 127 so the colour shows. bgDrawable returns to "0" because the colour
     * replaces any drawable.
     */
    private void setBgColorAll(int color) {
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility()) {
                    // setProgress fires onProgressChanged, which also stores bgAlpha.
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    hasBorderTextView.setBgAlpha(bgAlphaSeekBar.getProgress());
                    hasBorderTextView.setBgColor(color);
                    bgColor = color;
                    bgDrawable = "0";
                }
            }
        }
    }

    /**
     * Sets the shadow colour of each bordered text. A shadow size of 0 first moves to 5 so the
     * colour becomes visible.
     */
    private void setShadowColorAll(int color) {
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility()) {
                    // The setProgress call runs onProgressChanged, which applies the shadow size
                    // and stores shadowProg.
                    if (shadowSeekBar.getProgress() == 0) {
                        shadowSeekBar.setProgress(5);
                    }
                    hasBorderTextView.setTextShadowColor(color);
                    shadowColor = color;
                }
            }
        }
    }

    /**
     * Nudges each bordered text or sticker one step in the named direction. It then checks whether
     * that layer's centre lies within one pixel of the canvas centre on each axis and lights the
     * matching guidelines.
     */
    private void moveSelectedView(String direction) {
        int childCount = stickerContainer.getChildCount();
        for (int i1 = 0; i1 < childCount; i1++) {
            View view = stickerContainer.getChildAt(i1);
            if (view instanceof TextStickerView) {
                TextStickerView hasBorderTextView = (TextStickerView) view;
                if (hasBorderTextView.getBorderVisibility()) {
                    if (direction.equals("incrX")) {
                        hasBorderTextView.incrX();
                    }
                    if (direction.equals("decX")) {
                        hasBorderTextView.decX();
                    }
                    if (direction.equals("incrY")) {
                        hasBorderTextView.incrY();
                    }
                    if (direction.equals("decY")) {
                        hasBorderTextView.decY();
                    }
                }
            }
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                if (stickerView.getBorderVisibility()) {
                    if (direction.equals("incrX")) {
                        stickerView.incrX();
                    }
                    if (direction.equals("decX")) {
                        stickerView.decX();
                    }
                    if (direction.equals("incrY")) {
                        stickerView.incrY();
                    }
                    if (direction.equals("decY")) {
                        stickerView.decY();
                    }
                }
            }
            // Unbordered children are skipped, so the guidelines reflect only the moved layer.
            boolean bordered = view instanceof TextStickerView ? ((TextStickerView) view).getBorderVisibility()
                    : view instanceof StickerView && ((StickerView) view).getBorderVisibility();
            if (!bordered)
                continue;
            float containerWidth = mainRel.getWidth();
            float containerHeight = mainRel.getHeight();
            int width = view.getWidth();
            int height = view.getHeight();
            // Integer halves of the view size give its centre, with rotation ignored. For example,
            // x 340 and width 400 give centre 540.
            int centerX = (int) (view.getX() + width / 2);
            int centerY = (int) (view.getY() + height / 2);
            float tolerance = 1;
            // With a canvas 1080 wide, only a centre strictly between 539 and 541, so 540, counts
            // as centred.
            boolean centeredX = centerX > containerWidth / 2.0F - tolerance && centerX < containerWidth / 2.0F + tolerance;
            boolean centeredY = centerY > containerHeight / 2.0F - tolerance && centerY < containerHeight / 2.0F + tolerance;
            if (centeredX && centeredY) {
                guidelines.setHighlights(true, true);
            } else if (centeredX) {
                guidelines.setHighlights(true, false);
            } else if (centeredY) {
                guidelines.setHighlights(false, true);
            } else {
                guidelines.setHighlights(false, false);
            }
        }
    }

    /**
     * Replaces whatever fragment is in lay_container. The commit is asynchronous, so the fragment
     * attaches on a later pass.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lay_container, fragment, DIALOG_TAG)
                .commit();
    }

    /**
     * Draws view into a new ARGB_8888 bitmap of its current size, including every child layer and
     * any visible selection frame. Bitmap.createBitmap throws when the view has zero width or
     * height.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } finally {
            // Clears any drawing cache the view still holds, whether or not drawing succeeded.
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Hides the guidelines and effects panel and clears the border of every text and sticker,
     * which leaves no layer selected. Exceptions are only logged.
     */
    public void deselectAllViews() {
        try {
            guidelines.setVisibility(View.GONE);
            effectsLayout.setVisibility(View.GONE);
            int childCount = stickerContainer.getChildCount();
            for (int i1 = 0; i1 < childCount; i1++) {
                View view = stickerContainer.getChildAt(i1);
                if (view instanceof TextStickerView) {
                    TextStickerView hasBorderTextView = (TextStickerView) view;
                    hasBorderTextView.setBorderVisibility(false);
                }
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    stickerView.setBorderVisibility(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens TextActivity with the full TextInfo of the topmost layer. The flag makes the 908
     * result replace that layer instead of adding one.
     */
    private void editSelectedText() {
        returningFromText = true;
        // The last child must be a TextStickerView for this cast. The lay_edit click catches a
        // failure, while onDoubleTap calls this directly.
        TextStickerView hasBorderTextView = ((TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1));
        TextInfo textInfo = hasBorderTextView.getTextInfo();
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", textInfo.getPosX());
        bundle.putFloat("Y", textInfo.getPosY());
        bundle.putInt("wi", textInfo.getWidth());
        bundle.putInt("he", textInfo.getHeight());
        bundle.putString("text", textInfo.getText());
        bundle.putString("fontName", textInfo.getFontName());
        bundle.putInt("tColor", textInfo.getTextColor());
        bundle.putInt("tAlpha", textInfo.getTextAlpha());
        bundle.putInt("shadowColor", textInfo.getShadowColor());
        bundle.putInt("shadowProg", textInfo.getShadowProg());
        bundle.putString("bgDrawable", textInfo.getBgDrawable());
        bundle.putInt("bgColor", textInfo.getBgColor());
        bundle.putInt("bgAlpha", textInfo.getBgAlpha());
        bundle.putFloat("rotation", textInfo.getRotation());
        // Gravity travels as "gravity" and comes back into TextInfo's field four in
        // onActivityResult.
        bundle.putString("gravity", textInfo.getFieldFour());
        intent.putExtras(bundle);
        startActivityForResult(intent, 908);
    }

    /**
     * Called when a reward is earned. A pending sticker unlock adds the remembered sticker, and
     * otherwise the watermark is hidden for the rest of this screen.
     */
    @Override
    public void onWatermarkRewarded() {
        if(watermarkRewardPending)
            onStickerSelected(stickerKey, stickerColorType, "");
        else {
            showWatermark = false;
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Remembers which locked sticker was chosen, then opens PremiumActivity tagged "forSticker".
     * resultLauncher adds the sticker on RESULT_OK.
     */
    @Override
    public void onLockedStickerSelected(String resName, String colorType, String colorCode) {
        stickerKey = resName;
        stickerColorType = colorType;
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("rewardedDialog", "forSticker");
        resultLauncher.launch(intent);
    }

    /**
     * An empty colorCode adds a resource sticker: resName is the resource name, and colorType
     * "white" selects colour controls while any other value selects hue. A non-empty colorCode
     * adds a plain colour sticker tagged "colored".
     */
    @Override
    public void onStickerSelected(String resName, String colorType, String colorCode) {
        stickerLayout.setVisibility(View.GONE);
        addStickerRel.setBackgroundResource(R.drawable.trans);
        doneButton.setVisibility(View.VISIBLE);
        layControlsButton.setVisibility(View.VISIBLE);
        // The text panel is closed because the new sticker will be selected and only its own panel
        // should show.
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(exitAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        stickerColorType = colorType;
        // The type stored above is overwritten with "colored" for colour stickers.
        if (colorCode.equals(""))
            applyColorMode(colorType, resName);
        else {
            stickerColorType = "colored";
            addStickerView("", colorCode, null);
        }
    }

    /**
     * Turns the image cropped in CropActivityTwo into a "colored" sticker through the bitmap form
     * of addStickerView.
     */
    @Override
    public void onCropped() {
        stickerColorType = "colored";
        addStickerView("", "", CropActivityTwo.croppedBitmap);
    }

    /**
     * Adds one sticker centred on the canvas, sized like new text at min(shorter canvas side,
     * 140dp), with rotation 0, opacity 100 and the reset hue. It becomes the only bordered layer.
     * Failures are only logged.
     */
    private void addStickerView(String resName, String colorCode, Bitmap croppedBitmap) {
        try {
            if (stickerMainLayout.getVisibility() == View.GONE) {
                stickerMainLayout.setVisibility(View.VISIBLE);
                stickerMainLayout.startAnimation(enterAnim);
            }
            hueSeekBar.setProgress(1);
            // Borders are cleared before the add, so the new sticker ends up as the only selected
            // layer.
            deselectAllViews();
            StickerItem item = new StickerItem();
            // Worked example: on an 800 by 1000 canvas, with 140dp = 385 px, the side is 385 and
            // the origin is X 208, Y 308.
            int size = 0;
            if (mainRel.getHeight() > mainRel.getWidth()) {
                size = mainRel.getWidth();
            } else {
                size = mainRel.getHeight();
            }

            int defaultSize = (int) AppUtils.dpToPx(this, 140f);
            if (defaultSize > size)
                size = size;
            else
                size = defaultSize;

            item.setPosX((mainRel.getWidth() / 2) - size / 2);
            item.setPosY((mainRel.getHeight() / 2) - size / 2);
            item.setWidth(size);
            item.setHeight(size);
            item.setRotation(0);
            item.setResId(resName);
            item.setBitmap(croppedBitmap);
            item.setColorType(stickerColorType);
            item.setType("STICKER");
            item.setStcOpacity(100);
            item.setFieldOne(0);
            item.setFieldFour(colorCode);
            item.setStcHue(hueSeekBar.getProgress());
            item.setFieldThree("0,0");
            final StickerView stickerView = new StickerView(PosterActivity.this);
            stickerView.setScreenSize(screenWidth, screenHeight);
            stickerView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
            stickerView.setStickerListener(PosterActivity.this);
            stickerView.setComponentInfo(item);
            stickerView.setId(View.generateViewId());
            Log.e("delll", mainRel.getWidth() + " ," + mainRel.getHeight());
            // The view is added before its border is shown, so the border change happens in the
            // container.
            stickerContainer.addView(stickerView);
            stickerView.setBorderVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the ad shown for a saved image closes. It opens the share screen with the saved
     * file path and the watermark state.
     */
    @Override
    public void onAdDismissed() {
        Intent intent = new Intent(this, ShareImageActivity.class);
        intent.putExtra("uri", savedFilePath);
        intent.putExtra("fromEditor", true);
        intent.putExtra("forImages", true);
        intent.putExtra("showWithWatermark", showWatermark);
        startActivity(intent);
    }

    /**
     * Applies a colour from the toolbar to the layer at position. "txtShadow" and "txtBg" change
     * text shadow or background, and anything else sets text or sticker colour. A colour of 0
     * (fully transparent) is never applied: it closes the panels instead.
     */
    @Override
    public void onItemAction(int color, String action, int position) {

        if (color != 0) {
            int count = stickerContainer.getChildCount();
            if (action.equals("txtShadow")) {
                for (int i1 = 0; i1 < count; i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        // Each pass borders the layer at position, which must be a text layer for
                        // this cast. The colour then goes to every bordered text.
                        TextStickerView hasBordered = ((TextStickerView) stickerContainer.getChildAt(position));
                        hasBordered.setBorderVisibility(true);
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            if (shadowSeekBar.getProgress() == 0) {
                                shadowSeekBar.setProgress(5);
                            }
                            shadowColor = color;
                            hasBorderTextView.setTextShadowColor(color);
                        }
                    }
                }
            } else if (action.equals("txtBg")) {
                for (int i1 = 0; i1 < count; i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        TextStickerView hasBordered = ((TextStickerView) stickerContainer.getChildAt(position));
                        hasBordered.setBorderVisibility(true);
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            if (bgAlphaSeekBar.getProgress() == 0) {
                                bgAlphaSeekBar.setProgress(127);
                            }
                            bgColor = color;
                            bgDrawable = "0";
                            hasBorderTextView.setBgColor(color);
                            hasBorderTextView.setBgAlpha(bgAlphaSeekBar.getProgress());
                        }
                    }
                }
            } else {
                // Here the position may hold either kind, and only the layer at position is
                // coloured.
                View view = stickerContainer.getChildAt(position);
                if (view instanceof TextStickerView) {
                    TextStickerView hasBordered = ((TextStickerView) stickerContainer.getChildAt(position));
                    hasBordered.setBorderVisibility(true);
                    TextStickerView hasBorderTextView = (TextStickerView) view;
                    if (hasBorderTextView.getBorderVisibility()) {
                        textColor = color;
                        textColorValue = color;
                        hasBorderTextView.setTextColor(color);
                    }
                }
                if (view instanceof StickerView) {
                    StickerView hasBordered = ((StickerView) stickerContainer.getChildAt(position));
                    hasBordered.setBorderVisibility(true);
                    StickerView stickerView = (StickerView) view;
                    if (stickerView.getBorderVisibility()) {
                        stickerColorValue = color;
                        stickerView.setColor(color);
                    }
                }

            }
        } else {
            // Zero closes the text and sticker panels and resets the canvas position.
            centerScrollLayout();
            if (textMainLayout.getVisibility() == View.VISIBLE) {
                textMainLayout.startAnimation(exitAnim);
                textMainLayout.setVisibility(View.GONE);
            }
            if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                stickerMainLayout.startAnimation(exitAnim);
                stickerMainLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The child at position has to be a StickerView. saveLayers calls this only for children
     * that are not text.
     */
    public void saveStickerLayer(long tempId, int position, int color, TemplateDatabase db) {
        StickerView stickerView = ((StickerView) stickerContainer.getChildAt(position));
        StickerItem item = stickerView.getComponentInfo();
        item.setTemplateId((int) tempId);
        item.setType("STICKER");
        item.setOrder(position);
        db.addComponent(item);
    }

    /**
     * Closes the topmost open panel, checking in this order: text, sticker picker, sticker
     * controls, background bar, effects, editor drawer. Only when none is open, or a collapsed
     * text or sticker panel is showing, does it ask before leaving.
     */
    @Override
    public void onBackPressed() {
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            if (textEditPanel.getVisibility() == View.VISIBLE) {
                hideTextPanel();
                centerScrollLayout();
            } else {
                showLeaveDialog();
            }
        } else if (stickerLayout.getVisibility() == View.VISIBLE) {
            // Leaving the picker restores Done and the controls button, which add_sticker had
            // hidden.
            stickerLayout.setVisibility(View.GONE);
            addStickerRel.setBackgroundResource(R.drawable.trans);
            doneButton.setVisibility(View.VISIBLE);
            layControlsButton.setVisibility(View.VISIBLE);
        } else if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            if (seekbarContainer.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
                centerScrollLayout();
            } else {
                showLeaveDialog();
            }
        } else if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
            seekbarMainLayout.startAnimation(exitAnim);
            seekbarMainLayout.setVisibility(View.GONE);
        } else if (effectsLayout.getVisibility() == View.VISIBLE) {
            effectsLayout.startAnimation(exitAnim);
            effectsLayout.setVisibility(View.GONE);
        } else if (editorContainer.getVisibility() == View.VISIBLE) {
            // Slides the drawer off to the left over 200 ms, then hides it once the slide ends and
            // brings the controls button back.
            editorContainer.animate().translationX(-editorContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorContainer.setVisibility(View.GONE);
                    layControlsButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            showLeaveDialog();
        }
    }

    /**
     * Asks before leaving. Yes finishes the editor, and No only closes the dialog.
     */
    private void showLeaveDialog() {
        final Dialog d = new Dialog(PosterActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(R.layout.leave_dialog);
        Button btnYes = d.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
            }
        });

        Button btnno = d.findViewById(R.id.btn_no);
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Expands the text edit panel, flips the up/down icon and re-runs the scroll check after
     * layout, so the layer stays above the taller panel.
     */
    private void showTextPanel() {
        textUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textEditPanel.setVisibility(View.VISIBLE);
        textMainLayout.startAnimation(textEnterAnim);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
        textMainLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Collapses the text edit panel and re-runs the scroll check after layout with the shorter
     * panel.
     */
    private void hideTextPanel() {
        textUpDownButton.setBackgroundResource(R.drawable.textlib_incup);
        textMainLayout.startAnimation(exitAnim);
        textEditPanel.setVisibility(View.GONE);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
        textMainLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Expands the sticker controls and re-runs the scroll check after layout.
     */
    private void showStickerPanel() {
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_decdwn);
        seekbarContainer.setVisibility(View.VISIBLE);
        stickerMainLayout.startAnimation(textEnterAnim);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
        stickerMainLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Collapses the sticker controls and re-runs the scroll check after layout.
     */
    private void hideStickerPanel() {
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_incup);
        stickerMainLayout.startAnimation(exitAnim);
        seekbarContainer.setVisibility(View.GONE);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
        stickerMainLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }


    /**
     * Expands the background adjustment handle with the enter animation and flips the up button's
     * icon.
     */
    private void expandSeekbarHandle() {
        seekbarUpButton.setBackgroundResource(R.drawable.textlib_decdwn);
        seekbarHandleLayout.setVisibility(View.VISIBLE);
        seekbarMainLayout.startAnimation(enterAnim);
    }

    /**
     * Collapses the background adjustment handle with the exit animation and flips the up button's
     * icon back.
     */
    private void hideBackgroundPanel() {
        seekbarUpButton.setBackgroundResource(R.drawable.textlib_incup);
        seekbarMainLayout.startAnimation(exitAnim);
        seekbarHandleLayout.setVisibility(View.GONE);
    }


    /**
     * Accepts a tap only if CLICK_DELAY_MS has passed since the last accepted one. For example,
     * taps at 10000 and 10800 ms give 800 < 1500, so the second is refused. A refused tap leaves
     * lastClickTime unchanged.
     */
    private boolean isClickAllowed() {
        long currentTimestamp = SystemClock.elapsedRealtime();

        // Check if the time interval has elapsed since the last click event
        if (currentTimestamp - lastClickTime < CLICK_DELAY_MS) {
            return false; // Click event is not allowed
        }

        // The time is stored only when accepting, so a steady stream of fast taps cannot keep
        // extending the wait.
        lastClickTime = SystemClock.elapsedRealtime();
        return true; // Click event is allowed
    }

    /**
     * Dispatches every view that has this activity as its click listener, by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Done closes every panel and clears selection so the capture shows no frames or
            // guides. It then saves.
            case R.id.btn_done:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                if(editorContainer.getVisibility() == View.VISIBLE) {
                    editorContainer.animate().translationX(-editorContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editorContainer.setVisibility(View.GONE);
                            layControlsButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                centerScrollLayout();
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                effectsLayout.setVisibility(View.GONE);
                deselectAllViews();
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(exitAnim);
                    textMainLayout.setVisibility(View.GONE);
                }
                if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                    stickerMainLayout.startAnimation(exitAnim);
                    stickerMainLayout.setVisibility(View.GONE);
                }
                guidelines.setVisibility(View.GONE);
                // With no render id the user picks template, image or video. With one, the design
                // is saved and rendered again straight away.
                if(templateId < 0)
                    showSaveDialog();
                else
                    new PosterActivity.SaveTask(true).execute();
                break;

            // Toggles the editor drawer after closing every panel and clearing the selection.
            case R.id.btn_layControls:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                centerScrollLayout();
                deselectAllViews();
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(exitAnim);
                    textMainLayout.setVisibility(View.GONE);
                }
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }

                if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                    stickerMainLayout.startAnimation(exitAnim);
                    stickerMainLayout.setVisibility(View.GONE);
                }

                // Opening slides the drawer in over 200 ms. The second tutorial shows on the first
                // opening during a re-edit of a rendered design.
                if(editorContainer.getVisibility() == View.GONE) {
                    layControlsButton.setVisibility(View.GONE);
                    toolbarPanel.setPanelVisible(true);
                    editorContainer.setVisibility(View.VISIBLE);
                    layControlsButton.setVisibility(View.GONE);
                    editorContainer.animate().translationX(editorContainer.getLeft()).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                    // templateId of 0 or more means the user came back from RendererActivity to
                    // make changes.
                    if(templateId >= 0 && !prefs.getBoolean("isTutorialCompleted2",false)) {
                        tutorialLayout.setVisibility(View.VISIBLE);
                        tutorialLayout.startAnimation(AnimationHelper.getShowAnimation());
                        findViewById(R.id.tutorial1).setVisibility(View.GONE);
                        findViewById(R.id.tutorial2).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Closing mirrors onBackPressed: slide out, then hide after 200 ms.
                    editorContainer.setVisibility(View.VISIBLE);
                    editorContainer.animate().translationX(-editorContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editorContainer.setVisibility(View.GONE);
                            layControlsButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }

                break;

            case R.id.btn_bckprass:
                onBackPressed();
                break;

            // The target offset is recorded by stickerScrollView, which triggers this click
            // through performClick.
            case R.id.btn_bck1:
                scrollView.smoothScrollTo(0, scrollOffset);
                break;

            // Tapping outside the layers deselects them, closes layer panels and brings back the
            // background bar.
            case R.id.center_rel:
                effectsLayout.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.GONE);
                guidelines.setVisibility(View.GONE);
                restoreEditorPanels();
                break;

            case R.id.lay_touchremove:
                effectsLayout.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.GONE);
                guidelines.setVisibility(View.GONE);
                restoreEditorPanels();
                break;

            // Toggles the background adjustment handle open or closed.
            case R.id.btn_Up:
                if (seekbarHandleLayout.getVisibility() == View.VISIBLE)
                    hideBackgroundPanel();
                else
                    expandSeekbarHandle();
                break;

            // Adds a photo as a sticker. The image goes through the 905 or 907 result, then
            // CropActivityTwo, then onCropped.
            case R.id.user_image:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                centerScrollLayout();
                deselectAllViews();
                effectsLayout.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.GONE);
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.trans);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.overlay);
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(exitAnim);
                    textMainLayout.setVisibility(View.GONE);
                }
                showPhotoPickerDialog();
                break;

            // Opens the background picker. Its result returns with request 4.
            case R.id.select_backgnd:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                centerScrollLayout();
                deselectAllViews();
                effectsLayout.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.GONE);
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }
                backgroundRel.setBackgroundResource(R.drawable.trans);
                effectRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.overlay);
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(exitAnim);
                    textMainLayout.setVisibility(View.GONE);
                }
                // Request code 4 is exempt from the null-data check in onActivityResult, but its
                // own branch runs only when data is present.
                startActivityForResult(new Intent(PosterActivity.this, SelectImageTwoActivity.class), 4);
                break;

            // Opens the overlay effects panel, animating it only if it is not already visible.
            case R.id.select_effect:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                centerScrollLayout();
                deselectAllViews();
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }

                if (effectsLayout.getVisibility() != View.VISIBLE) {
                    effectsLayout.setVisibility(View.VISIBLE);
                    effectsLayout.startAnimation(enterAnim);
                }
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(exitAnim);
                    textMainLayout.setVisibility(View.GONE);
                }

                stickerMainLayout.setVisibility(View.GONE);
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.trans);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.overlay);
                break;

            // Clears the selection and opens TextActivity for a new centred text.
            case R.id.add_text:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                centerScrollLayout();
                deselectAllViews();
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }
                effectsLayout.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.GONE);
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                textMainLayout.setVisibility(View.GONE);
                openTextEditor();
                break;

            // Shows the sticker picker. Done and the controls button stay hidden until a sticker
            // is chosen or back is pressed.
            case R.id.add_sticker:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                centerScrollLayout();
                deselectAllViews();
                if (seekbarMainLayout.getVisibility() == View.VISIBLE) {
                    seekbarMainLayout.startAnimation(exitAnim);
                    seekbarMainLayout.setVisibility(View.GONE);
                }
                effectsLayout.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.GONE);
                backgroundRel.setBackgroundResource(R.drawable.overlay);
                effectRel.setBackgroundResource(R.drawable.overlay);
                userImageRel.setBackgroundResource(R.drawable.overlay);
                addTextRel.setBackgroundResource(R.drawable.overlay);
                addStickerRel.setBackgroundResource(R.drawable.overlay);
                // Hiding Done keeps the user from saving while the picker covers the canvas.
                doneButton.setVisibility(View.GONE);
                layControlsButton.setVisibility(View.GONE);
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(exitAnim);
                    textMainLayout.setVisibility(View.GONE);
                }
                stickerLayout.setVisibility(View.VISIBLE);
                break;

            // Duplicates each bordered text into a new layer on top and moves the border to the
            // copy. The count is read before the loop, so copies added here are not visited.
            case R.id.lay_dupliText:
                int textChildCount = stickerContainer.getChildCount();
                for (int i1 = 0; i1 < textChildCount; i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            TextStickerView stickerTextView = new TextStickerView(PosterActivity.this);
                            // The copy is added before loadTextInfo, so it is already in the
                            // container when its content and size are set.
                            stickerContainer.addView(stickerTextView);
                            deselectAllViews();
                            stickerTextView.loadTextInfo(hasBorderTextView.getTextInfo(), false);
                            stickerTextView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                            stickerTextView.setId(View.generateViewId());
                            stickerTextView.setListener(PosterActivity.this);
                            stickerTextView.setBorderVisibility(true);
                        }
                    }
                }
                break;

            case R.id.lay_edit:
                try {
                    editSelectedText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Duplicates each bordered sticker from its component info and selects the copy. The
            // loop count is fixed first, so copies are not duplicated again.
            case R.id.lay_dupliStkr:
                int stickerChildCount = stickerContainer.getChildCount();
                for (int i1 = 0; i1 < stickerChildCount; i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof StickerView) {
                        StickerView hasBorderSticker = (StickerView) view;
                        if (hasBorderSticker.getBorderVisibility()) {
                            StickerView stkrView = new StickerView(PosterActivity.this);
                            stkrView.setStickerListener(PosterActivity.this);
                            stkrView.setComponentInfo(hasBorderSticker.getComponentInfo());
                            stkrView.setId(View.generateViewId());
                            stkrView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                            stickerContainer.addView(stkrView);
                            deselectAllViews();
                            stkrView.setBorderVisibility(true);
                        }
                    }
                }
                break;

            // Records the selected index, clears the frames so they are not in the snapshot, and
            // hands the snapshot through pickBitmap to PickColorImageActivity to pick the text
            // colour.
            case R.id.btn_piclColor:
                int visiPosition = findActiveIndex();
                deselectAllViews();
                pickBitmap = captureView(mainRel);
                Intent piclColor = new Intent(PosterActivity.this, PickColorImageActivity.class);
                piclColor.putExtra("way", "txtColor");
                piclColor.putExtra("visiPosition", visiPosition);
                piclColor.putExtra("color", textColorValue);
                startActivity(piclColor);
                break;

            // Same flow for the shadow colour, starting from the current shadowColor.
            case R.id.btn_piclColor2:
                int visiPosition2 = findActiveIndex();
                deselectAllViews();
                pickBitmap = captureView(mainRel);
                Intent piclColor2 = new Intent(PosterActivity.this, PickColorImageActivity.class);
                piclColor2.putExtra("way", "txtShadow");
                piclColor2.putExtra("visiPosition", visiPosition2);
                piclColor2.putExtra("color", shadowColor);
                startActivity(piclColor2);
                break;

            case R.id.btn_piclColor3:
                int visiPosition3 = findActiveIndex();
                deselectAllViews();
                pickBitmap = captureView(mainRel);
                Intent piclColor3 = new Intent(PosterActivity.this, PickColorImageActivity.class);
                piclColor3.putExtra("way", "txtBg");
                piclColor3.putExtra("visiPosition", visiPosition3);
                piclColor3.putExtra("color", bgColor);
                startActivity(piclColor3);
                break;

            // Same flow for the sticker colour, starting from stickerColorValue.
            case R.id.btn_piclColorS:
                int visiPositionS = findActiveIndex();
                deselectAllViews();
                pickBitmap = captureView(mainRel);
                Intent piclColorS = new Intent(PosterActivity.this, PickColorImageActivity.class);
                piclColorS.putExtra("way", "stkr");
                piclColorS.putExtra("visiPosition", visiPositionS);
                piclColorS.putExtra("color", stickerColorValue);
                startActivity(piclColorS);
                break;

            // Collapses or expands the sticker controls. Remembering the layer stops the next
            // release from forcing the panels open again.
            case R.id.btn_up_down:
                previousView = selectedView;
                centerScrollLayout();
                stickerMainLayout.requestLayout();
                stickerMainLayout.postInvalidate();
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    hideStickerPanel();
                } else {
                    showStickerPanel();
                }
                break;

            // Collapses or expands the text edit panel, remembering the layer for the same reason.
            case R.id.btn_up_down1:
                previousView = selectedView;
                centerScrollLayout();
                textMainLayout.requestLayout();
                textMainLayout.postInvalidate();
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    hideTextPanel();
                } else {
                    showTextPanel();
                }
                break;

            // Each tab shows its own panel, hides the other four and highlights its header.
            case R.id.lay_fonts:
                fontsPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.GONE);
                highlightTab(R.id.lay_fonts);
                break;

            case R.id.lay_colors:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.GONE);
                highlightTab(R.id.lay_colors);
                break;

            // Opens a colour dialog starting at 0 and colours the bordered layer on OK.
            case R.id.btnColor:
                new AmbilWarnaDialog(PosterActivity.this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setTextColorAll(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                }).show();
                break;

            case R.id.btn_txtColor:
                new AmbilWarnaDialog(PosterActivity.this, textColorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setTextColorAll(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                }).show();
                break;

            // The sticker colour dialog uses setTextColorAll as well, because that method also
            // tints bordered stickers.
            case R.id.btn_txtColor1:
                new AmbilWarnaDialog(PosterActivity.this, stickerColorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setTextColorAll(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                }).show();
                break;

            case R.id.btn_txtColor2:
                new AmbilWarnaDialog(PosterActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setShadowColorAll(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                }).show();
                break;

            case R.id.btn_txtColor3:
                new AmbilWarnaDialog(PosterActivity.this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setBgColorAll(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                }).show();
                break;

            case R.id.lay_shadow:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.GONE);
                highlightTab(R.id.lay_shadow);
                break;

            case R.id.lay_backgnd:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.VISIBLE);
                controlsPanel.setVisibility(View.GONE);
                highlightTab(R.id.lay_backgnd);
                break;

            case R.id.lay_controls:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                controlsPanel.setVisibility(View.VISIBLE);
                highlightTab(R.id.lay_controls);
                break;

            // Removes the background of each bordered text by setting its alpha to 0. Moving the
            // bar to 0 and selecting position 500 leaves no list entry marked.
            case R.id.txt_bg_none:
                bgAlphaSeekBar.setProgress(0);
                bgAdapter.setSelectedPosition(500);
                int bgChildCount = stickerContainer.getChildCount();
                for (int i1 = 0; i1 < bgChildCount; i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            hasBorderTextView.setBgAlpha(0);
                            bgDrawable = "0";
                            bgColor = 0;
                        }
                    }
                }
                break;

            // "L", "C" and "R" are the gravity codes that TextStickerView.setTextGravity receives.
            case R.id.lay_txtleft:
                setTextAlignment("L");
                break;

            case R.id.lay_txtcenter:
                setTextAlignment("C");
                break;

            case R.id.lay_txtright:
                setTextAlignment("R");
                break;

            case R.id.lay_colorOpacity:
                colorOpacityPanel.setVisibility(View.VISIBLE);
                controlsStickerPanel.setVisibility(View.GONE);
                colorOpacityLayout.setBackgroundResource(R.drawable.trans);
                controlStickerLayout.setBackgroundResource(R.drawable.overlay);
                break;

            case R.id.lay_controlStkr:
                colorOpacityPanel.setVisibility(View.GONE);
                controlsStickerPanel.setVisibility(View.VISIBLE);
                controlStickerLayout.setBackgroundResource(R.drawable.trans);
                colorOpacityLayout.setBackgroundResource(R.drawable.overlay);
                break;

            // Each tutorial records its own key, so tutorial 1 and tutorial 2 are completed apart.
            case R.id.got_it1:
                tutorialLayout.startAnimation(AnimationHelper.getHideAnimation());
                tutorialLayout.setVisibility(View.GONE);
                prefs.edit().putBoolean("isTutorialCompleted1", true).commit();
                break;

            case R.id.got_it2:
                tutorialLayout.startAnimation(AnimationHelper.getHideAnimation());
                tutorialLayout.setVisibility(View.GONE);
                prefs.edit().putBoolean("isTutorialCompleted2", true).commit();
                break;

            case R.id.tutorial_layout:
                tutorialLayout.startAnimation(AnimationHelper.getHideAnimation());
                tutorialLayout.setVisibility(View.GONE);

                break;

            // Shadow size moves in steps of 2. SeekBar clamps the value to its range, and
            // onProgressChanged applies it.
            case R.id.img_dec:
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
                break;

            case R.id.img_inc:
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
                break;

            // Removes the overlay: no list selection, an empty name for saveTemplate, and a hidden
            // layer.
            case R.id.o0:
                overlayAdapter.selectByName("");
                overlayName = "";
                filterLayout.setVisibility(View.GONE);
                transImage.setVisibility(View.GONE);
                break;

            // The debounce prevents several premium screens from stacking up from quick taps on
            // the watermark.
            case R.id.watermark_rel:
                if(isClickAllowed()) {
                    Intent intent = new Intent(PosterActivity.this, PremiumActivity.class);
                    intent.putExtra("rewardedDialog", "forWatermark");
                    resultLauncher.launch(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Puts the canvas holder back at its baseline. If its window Y differs from touchRemoveRel's,
     * it is set to scrollBaseY minus that base. For example, a baseline of 300 and a base of 200
     * give Y 100. Centred wrap-height parameters are then restored.
     */
    private void centerScrollLayout() {
        int[] scrollLoc = new int[2];
        scrollView.getLocationInWindow(scrollLoc);
        final float posY = scrollLoc[1];
        int[] touchRemoveLoc = new int[2];
        touchRemoveRel.getLocationInWindow(touchRemoveLoc);
        final float baseY = touchRemoveLoc[1];

        // Positions are compared before the layout changes, and the same offset is applied again
        // after layout.
        if (posY != baseY) {
            scrollView.setY(scrollBaseY - baseY);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
        scrollView.postInvalidate();
        scrollView.requestLayout();
        // The new layout params reset position, so the offset is applied once more after the
        // layout pass.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (posY != baseY)
                    scrollView.setY(scrollBaseY - baseY);
            }
        });
    }

    /**
     * Returns to the background editing state: panels reset, canvas re-centred, tool buttons
     * dimmed, text panel closed, tile bar shown for textures, background bar open, and every layer
     * deselected.
     */
    private void restoreEditorPanels() {
        seekbarContainer.setVisibility(View.VISIBLE);
        textEditPanel.setVisibility(View.VISIBLE);
        centerScrollLayout();
        backgroundRel.setBackgroundResource(R.drawable.overlay);
        effectRel.setBackgroundResource(R.drawable.overlay);
        userImageRel.setBackgroundResource(R.drawable.overlay);
        addTextRel.setBackgroundResource(R.drawable.overlay);
        addStickerRel.setBackgroundResource(R.drawable.overlay);
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(exitAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        // Only a texture background uses the tile-size bar.
        if (textureMode) {
            tailsLayout.setVisibility(View.VISIBLE);
        }

        if (seekbarMainLayout.getVisibility() == View.GONE) {
            seekbarMainLayout.setVisibility(View.VISIBLE);
            seekbarMainLayout.startAnimation(enterAnim);
        }

        deselectAllViews();
    }

    /**
     * Handles the results of the text editor (908), the gallery (907), the camera (905), the
     * background picker (4) and RendererActivity (9583).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // Any successful result hides the sticker controls before its branch runs.
        if (resultCode == Activity.RESULT_OK) {
            stickerMainLayout.setVisibility(View.GONE);
            // Only camera, background and text results may arrive without data. Any other null
            // result shows the "pick an image" dialog.
            if (data == null && requestCode != 905 && requestCode != 4 && requestCode != 908) {
                AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
                        .setMessage(AppUtils.getStyledText(this, Typeface.DEFAULT, R.string.picUpImg))
                        .setPositiveButton(AppUtils.getStyledText(this, Typeface.DEFAULT, R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                dialog1.cancel();
                            }
                        }).create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                dialog.show();
            } else {
                // Builds TextInfo from the editor's extras, using defaults for absent keys, and
                // copies the same values into the style fields for the next new text.
                if (requestCode == 908 && data != null) {
                    Bundle bundle = data.getExtras();
                    TextInfo textInfo = new TextInfo();
                    textInfo.setPosX(bundle.getFloat("X", 0));
                    textInfo.setPosY(bundle.getFloat("Y", 0));
                    textInfo.setWidth(bundle.getInt("wi", (int) AppUtils.dpToPx(this, 200f)));
                    textInfo.setHeight(bundle.getInt("he", (int) AppUtils.dpToPx(this, 200f)));
                    textInfo.setText(bundle.getString("text", ""));
                    textInfo.setFontName(bundle.getString("fontName", ""));
                    textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                    textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                    textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                    textInfo.setShadowProg(bundle.getInt("shadowProg", 5));
                    textInfo.setBgColor(bundle.getInt("bgColor", 0));
                    textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                    textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                    textInfo.setRotation(bundle.getFloat("rotation", 0));
                    textInfo.setFieldTwo(bundle.getString("field_two", ""));
                    textInfo.setFieldFour(bundle.getString("gravity", "C"));

                    // These fields become the defaults openTextEditor sends next time.
                    fontName = bundle.getString("fontName", "");
                    textColor = bundle.getInt("tColor", Color.parseColor("#4149b6"));
                    shadowColor = bundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                    shadowProg = bundle.getInt("shadowProg", 0);
                    textAlpha = bundle.getInt("tAlpha", 100);
                    bgDrawable = bundle.getString("bgDrawable", "0");
                    bgAlpha = bundle.getInt("bgAlpha", 255);
                    rotation = bundle.getFloat("rotation", 0);
                    bgColor = bundle.getInt("bgColor", 0);
                    // An edit replaces the content of the last child, the layer editSelectedText
                    // read, instead of adding one.
                    if (returningFromText) {
                        TextStickerView existing = ((TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1));
                        existing.loadTextInfo(textInfo, false);
                        existing.setBorderVisibility(true);
                        returningFromText = false;
                    } else {
                        // A new text starts fully opaque on the text opacity bar.
                        textAlphaSeekBar.setProgress(100);
                        shadowSeekBar.setProgress(shadowSeekBar.getProgress());
                        bgAlphaSeekBar.setProgress(bgAlphaSeekBar.getProgress());

                        TextStickerView stickerTextView = new TextStickerView(PosterActivity.this);
                        stickerContainer.addView(stickerTextView);
                        stickerTextView.loadTextInfo(textInfo, false);
                        stickerTextView.setId(View.generateViewId());
                        stickerTextView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                        stickerTextView.setListener(PosterActivity.this);
                        stickerTextView.setBorderVisibility(true);
                    }
                    // The text tool is marked and its panel shown unless it is already open.
                    if (textMainLayout.getVisibility() == View.GONE) {
                        backgroundRel.setBackgroundResource(R.drawable.overlay);
                        effectRel.setBackgroundResource(R.drawable.overlay);
                        addStickerRel.setBackgroundResource(R.drawable.overlay);
                        userImageRel.setBackgroundResource(R.drawable.overlay);
                        addTextRel.setBackgroundResource(R.drawable.trans);
                        textMainLayout.setVisibility(View.VISIBLE);

                        textMainLayout.startAnimation(enterAnim);
                    }
                } else if (requestCode == 908) {
                    returningFromText = false;
                }
                // Decodes the picked image to fit the screen. Images smaller than the screen on
                // their short side are scaled to fit, the rest are used as decoded, and the result
                // goes to CropActivityTwo as a sticker.
                if (requestCode == 907) {
                    //from gallery
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        try {
                            bitmap = AppUtils.decodeScaledUri(PosterActivity.this, selectedImageUri, screenWidth, screenHeight);

                            // fit to screen
                            if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getHeight() < (int) screenHeight) {
                                // For example, a 1200 by 500 picture on a 1920-high screen is
                                // landscape with 500 < 1920, so it is scaled up.
                                cropBitmap = ImageUtils.scaleBitmapToFit(bitmap, screenWidth, screenHeight);
                            } else if (bitmap.getWidth() < bitmap.getHeight() && bitmap.getWidth() < (int) screenWidth) {
                                cropBitmap = ImageUtils.scaleBitmapToFit(bitmap, screenWidth, screenHeight);
                            } else
                                cropBitmap = bitmap;
                            // The crop result returns through onCropped, not through
                            // onActivityResult.
                            Intent intent = new Intent(PosterActivity.this, CropActivityTwo.class);
                            intent.putExtra("value", "sticker");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reads the captured photo from the file named in openCamera, since EXTRA_OUTPUT
                // results carry no image data.
                if (requestCode == 905) {
                    // The field can be null after the activity is recreated, so the same path is
                    // rebuilt.
                    if (photoFile == null)
                        photoFile = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");

                    if (photoFile != null && photoFile.exists()) {
                        try {
                            Uri photoURI = Uri.fromFile(photoFile);
                            if (photoURI != null) {
                                bitmap = AppUtils.decodeScaledUri(PosterActivity.this, photoURI, screenWidth, screenHeight);

                                // fit to screen
                                if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getHeight() < (int) screenHeight) {
                                    cropBitmap = ImageUtils.scaleBitmapToFit(bitmap, screenWidth, screenHeight);
                                } else if (bitmap.getWidth() < bitmap.getHeight() && bitmap.getWidth() < (int) screenWidth) {
                                    cropBitmap = ImageUtils.scaleBitmapToFit(bitmap, screenWidth, screenHeight);
                                } else
                                    cropBitmap = bitmap;
                                Intent intent = new Intent(PosterActivity.this, CropActivityTwo.class);
                                intent.putExtra("value", "sticker");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Applies a new background from the picker. A profile of "no" means the image was
                // cropped, and it is taken from CropActivityTwo.croppedBitmap as a Temp_Path
                // background.
                if (requestCode == 4 && data != null) {
                    Bundle data1 = data.getExtras();
                    profile = data1.getString("profile");
                    // The tile bar shows only for textures, and the background bar opens for every
                    // choice.
                    if (!profile.equals("no")) {
                        if (!profile.equals("Texture")) {
                            textureMode = false;
                            tailsLayout.setVisibility(View.GONE);
                        } else {
                            textureMode = true;
                            tailsLayout.setVisibility(View.VISIBLE);
                        }

                        if (seekbarMainLayout.getVisibility() == View.GONE) {
                            seekbarMainLayout.setVisibility(View.VISIBLE);
                            seekbarMainLayout.startAnimation(enterAnim);
                        }
                        ratio = data1.getString("ratio");
                        String resName = data1.getString("resourceName");
                        hexColor = data1.getString("hex");
                        loadBackgroundFromSource(ratio, resName, profile, "nonCreated");
                    } else {
                        textureMode = false;
                        tailsLayout.setVisibility(View.GONE);
                        if (seekbarMainLayout.getVisibility() == View.GONE) {
                            seekbarMainLayout.setVisibility(View.VISIBLE);
                            seekbarMainLayout.startAnimation(enterAnim);
                        }
                        // The same field values are used as a cropped start in onCreate, so
                        // saveTemplate writes the image to a temp file.
                        ratio = "";
                        resourceName = "1";
                        profile = "Temp_Path";
                        hexColor = "";
                        Bitmap bm = ImageUtils.scaleBitmapToFit(CropActivityTwo.croppedBitmap, screenWidth, screenHeight);
                        setBackgroundBitmap(bm, "nonCreated");
                    }

                }
            }
        } else {
            if (requestCode == 908) {
                returningFromText = false;
            }
        }
        // Handled outside the RESULT_OK block. A successful render keeps its template id for
        // re-edits, while any other result resets the header title.
        if (requestCode == 9583) {
            if (resultCode == RESULT_OK) {
                // Keeping this id makes the next Done go straight to a video render. It also lets
                // SaveTask delete the old template.
                templateId = data.getIntExtra("oldTemplateId", -1);
                // Keeping the render settings means a re-render after changes reuses the same
                // audio and animation.
                audioResId = data.getStringExtra("audioResId");
                animationType = data.getIntExtra("mAnimationType", 2);
                isRawFile = data.getBooleanExtra("isRawFile", true);
                TextView txt = findViewById(R.id.txtheader);
                txt.setText(getResources().getString(R.string.make_changes));
                if(!prefs.getBoolean("isTutorialCompleted1",false)) {
                    tutorialLayout.setVisibility(View.VISIBLE);
                    tutorialLayout.startAnimation(AnimationHelper.getShowAnimation());
                    findViewById(R.id.tutorial1).setVisibility(View.VISIBLE);
                    findViewById(R.id.tutorial2).setVisibility(View.GONE);
                }
                if(!showWatermark) {
                    watermarkLayout.clearAnimation();
                    watermarkLayout.setVisibility(View.GONE);
                }
            } else {
                TextView txt = findViewById(R.id.txtheader);
                txt.setText(getResources().getString(R.string._invitation));
            }
        }
    }

    @Override
    public void onTextUpdated(String text) {

    }

    /**
     * A touch selects the layer alone. If no drag loop runs yet, one is started on the next UI
     * pass to follow the layer.
     */
    @Override
    public void onTouchDown(View view) {
        selectView(view, "hideboder");
        // touchDown is set inside the posted runnable, so it becomes true on the next UI pass.
        if (!touchDown) {
            stickerMainLayout.post(new Runnable() {
                @Override
                public void run() {
                    touchDown = true;
                    handler.post(repeatRunnable);
                }
            });
        }
    }

    @Override
    public void onTouchMove(View view) {
        onViewMoved(view);
    }

    /**
     * Stops the drag loop before onViewReleased reopens panels and adjusts the scroll.
     */
    @Override
    public void onTouchUp(View view) {
        touchDown = false;
        handler.removeCallbacks(repeatRunnable);
        onViewReleased(view);
    }

    /**
     * Rotating keeps existing borders ("viewboder") and only makes this layer the style source.
     */
    @Override
    public void onRotateDown(View view) {
        selectView(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        onViewMoved(view);

    }

    @Override
    public void onRotateUp(View view) {
        onViewReleased(view);

    }

    @Override
    public void onScaleDown(View view) {
        selectView(view, "viewboder");
    }

    @Override
    public void onScaleMove(View view) {
        onViewMoved(view);

    }

    @Override
    public void onScaleUp(View view) {
        onViewReleased(view);

    }

    @Override
    public void onTextEditStart() {

    }

    @Override
    public void onTextEditEnd() {

    }

    /**
     * Layers report centring themselves. These callbacks only light the matching guidelines.
     */
    @Override
    public void onCenterX(View view) {
        guidelines.setHighlights(true, false);
    }

    @Override
    public void onCenterY(View view) {
        guidelines.setHighlights(false, true);
    }

    @Override
    public void onCenterXY(View view) {
        guidelines.setHighlights(true, true);
    }

    @Override
    public void onOtherXY(View view) {
        guidelines.setHighlights(false, false);
    }

    /**
     * A double tap on a text layer opens the editor for the topmost text through editSelectedText.
     */
    @Override
    public void onDoubleTap() {
        editSelectedText();
    }

    /**
     * After a layer is deleted, closes both layer panels, resets the canvas and dims every tool
     * button.
     */
    @Override
    public void onDelete() {
        seekbarContainer.setVisibility(View.VISIBLE);
        textEditPanel.setVisibility(View.VISIBLE);
        centerScrollLayout();
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(exitAnim);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(exitAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        backgroundRel.setBackgroundResource(R.drawable.overlay);
        effectRel.setBackgroundResource(R.drawable.overlay);
        userImageRel.setBackgroundResource(R.drawable.overlay);
        addTextRel.setBackgroundResource(R.drawable.overlay);
        addStickerRel.setBackgroundResource(R.drawable.overlay);
        guidelines.setVisibility(View.GONE);
    }

    /**
     * Applies each bar's value. Background bars change image alphas or the texture, and layer bars
     * change only bordered layers. Programmatic setProgress calls also arrive here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        switch (seekBar.getId()) {
            // Overlay opacity is an ImageView alpha from 0 to 255.
            case R.id.seek:
                overlayAlpha = progress;
                transImage.setImageAlpha(overlayAlpha);
                break;
            // Blur strength is the alpha of the blurred copy drawn over the background. At 0 the
            // layer is hidden.
            case R.id.seek_blur:
                blurProgress = progress;
                if (progress != 0) {
                    blurImage.setVisibility(View.VISIBLE);
                    blurImage.setImageAlpha(blurProgress);
                } else
                    blurImage.setVisibility(View.GONE);
                break;
            // Re-tiles the texture on each change. The blur copy is hidden because it still shows
            // the previous tiling until onStopTrackingTouch rebuilds it.
            case R.id.seek_tailys:
                blurImage.setVisibility(View.GONE);
                tailsValue = progress;
                applyTexture(textureName);
                break;
            // Sticker opacity and hue change only the bordered sticker.
            case R.id.alpha_seekBar:
                for (int i1 = 0; i1 < stickerContainer.getChildCount(); i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof StickerView) {
                        StickerView stickerView = (StickerView) view;
                        if (stickerView.getBorderVisibility()) {
                            stickerView.setAlphaProg(progress);
                        }
                    }
                }
                break;
            case R.id.hue_seekBar:
                for (int i1 = 0; i1 < stickerContainer.getChildCount(); i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof StickerView) {
                        StickerView stickerView = (StickerView) view;
                        if (stickerView.getBorderVisibility()) {
                            stickerView.setHueProg(progress);
                        }
                    }
                }
                break;
            // The value is kept so onViewReleased can restore it, even when no text is bordered.
            case R.id.seekBar2:
                lastTextAlpha = progress;
                for (int i1 = 0; i1 < stickerContainer.getChildCount(); i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            hasBorderTextView.setTextAlpha(progress);
                        }
                    }
                }
                break;
            // bgAlpha follows the bar only when a bordered text takes it.
            case R.id.seekBar3:
                for (int i1 = 0; i1 < stickerContainer.getChildCount(); i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            hasBorderTextView.setBgAlpha(progress);
                            bgAlpha = progress;
                        }
                    }
                }
                break;
            // shadowProg follows the bar only when a bordered text takes it.
            case R.id.seekBar_shadow:
                for (int i1 = 0; i1 < stickerContainer.getChildCount(); i1++) {
                    View view = stickerContainer.getChildAt(i1);
                    if (view instanceof TextStickerView) {
                        TextStickerView hasBorderTextView = (TextStickerView) view;
                        if (hasBorderTextView.getBorderVisibility()) {
                            hasBorderTextView.setTextShadowProg(progress);
                            shadowProg = progress;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * After a tile-size drag, the blur copy is rebuilt once from the new posterBitmap instead of
     * on every step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seek_tailys:
                if (blurProgress != 0)
                    blurImage.setVisibility(View.VISIBLE);
                else
                    blurImage.setVisibility(View.GONE);
                // "nonCreated" shows FilterTask's own dialog and does not reload layers.
                new FilterTask(PosterActivity.this, posterBitmap, blurImage, "nonCreated").execute("");
                break;
            default:
                break;
        }
    }


    /**
     * Blurs a bitmap in the background and shows it in the given ImageView. In "created" mode it
     * then clears the layers and loads the template's layers, and otherwise it closes the progress
     * dialog it opened.
     */
    public class FilterTask extends AsyncTask<String, Void, String> {

        Bitmap bm = null;
        ImageView imageView;
        Activity activity;
        private ProgressDialog dialog;
        String mode;

        public FilterTask(PosterActivity activity, Bitmap bitmap, ImageView imageView, String mode) {
            this.activity = activity;
            this.bm = bitmap;
            this.imageView = imageView;
            this.mode = mode;
        }

        @Override
        protected String doInBackground(String... strings) {
            // applyGpuFilter returns the input bitmap unchanged if the GPU blur fails.
            bm = applyGpuFilter(activity, bm);
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            imageView.setImageBitmap(bm);
            // In "created" mode no dialog was opened here, and loadingDialog is closed later by
            // the layer loading.
            if (mode.equals("created")) {
                stickerContainer.removeAllViews();
                new OverlayLoadTask().execute(new String[]{"" + savedTemplateId});
            } else {
                dialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            if (!mode.equals("created")) {
                dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getResources().getString(R.string.plzwait));
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Renders bitmap through GPUImage with a Gaussian blur filter. Any exception or error returns
     * the original bitmap, so a caller always gets an image for a non-null input.
     */
    private Bitmap applyGpuFilter(Activity activity, Bitmap bitmap) {
        Bitmap bm = null;
        try {
            GPUImage gpuImage = new GPUImage(activity);
            GPUImageGaussianBlurFilter blurEffect = new GPUImageGaussianBlurFilter();
            gpuImage.setFilter(blurEffect);
            BlurFilter blurFilter = new BlurFilter(blurEffect);
            blurFilter.setBlurSize(100);
            gpuImage.requestRender();
            // getBitmapWithFilterApplied returns a new bitmap, and the input is left as it was.
            bm = gpuImage.getBitmapWithFilterApplied(bitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return bitmap;
        }
        return bm;
    }

    /**
     * Rebuilds the text and sticker layers of savedTemplateId. Both kinds go into one map keyed by
     * getOrder and are added in ascending key order, which sets their stacking order. If a text and
     * a sticker share a key, only the one put last is kept.
     */
    private class OverlayLoadTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            TemplateDatabase db = TemplateDatabase.getInstance(getApplicationContext());
            // Saved positions and sizes come back already scaled by the factors TemplateLoadTask
            // computed for this screen.
            ArrayList<TextInfo> textInfos = db.getScaledTexts(savedTemplateId, screenScaleX, screenScaleY);
            ArrayList<StickerItem> stickerItems = db.getScaledComponents(savedTemplateId, "STICKER", screenScaleX, screenScaleY);
            db.close();
            // A fresh map for each load. Its size is the total that loadedCount is compared with.
            stickerMap = new HashMap<>();
            for (TextInfo item : textInfos) {
                stickerMap.put(item.getOrder(), item);
            }
            for (StickerItem item : stickerItems) {
                stickerMap.put(item.getOrder(), item);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With no layers there is nothing to add, so the template load ends here.
            if (stickerMap.size() == 0)
                loadingDialog.dismiss();
            // Sorting the Integer keys gives ascending saved order, so each addView stacks layers
            // as they were saved.
            List keys = new ArrayList<>(stickerMap.keySet());
            Collections.sort(keys);
            int stickerSize = keys.size();
            for (int i = 0; i < stickerSize; i++) {
                Object object = stickerMap.get(keys.get(i));
                if (object instanceof StickerItem) {
                    StickerItem item = (StickerItem) object;
                    String path = item.getStkrPath();
                    // A sticker with no file path needs nothing from disk and is added straight
                    // from its saved item.
                    if (path.equals("")) {
                        StickerView stickerView = new StickerView(PosterActivity.this);
                        stickerContainer.addView(stickerView);
                        stickerView.setStickerListener(PosterActivity.this);
                        stickerView.setScreenSize(screenWidth, screenHeight);
                        stickerView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                        stickerView.setComponentInfo(item);
                        stickerView.setId(View.generateViewId());
                        stickerView.setBorderVisibility(false);
                        loadedCount += 1;
                    } else {
                        // Sticker files live in the "category1" directory. If it is missing and
                        // cannot be created, a toast is shown and the remaining layers are not
                        // added.
                        File directory = AppUtils.getCategoryDir(PosterActivity.this, "category1");
                        if (!directory.exists() && !directory.mkdirs()) {
                            Log.d("", "Can't create directory to save image.");
                            Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (AppUtils.getCategoryDir(PosterActivity.this, "category1").exists()) {
                            File photoFile = new File(path);
                            if (photoFile.exists()) {
                                StickerView stickerView = new StickerView(PosterActivity.this);
                                stickerContainer.addView(stickerView);
                                stickerView.setScreenSize(screenWidth, screenHeight);
                                stickerView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                                stickerView.setStickerListener(PosterActivity.this);
                                stickerView.setComponentInfo(item);
                                stickerView.setId(View.generateViewId());
                                stickerView.setBorderVisibility(false);
                                loadedCount += 1;
                            } else {
                                String tempName = photoFile.getName().replace(".png", "");
                                // A missing file whose name is shorter than 7 characters is
                                // restored by StickerLoadTask from the drawable of that name. For
                                // example, "s12.png" gives "s12". Longer names show the error once
                                // and count as loaded.
                                if (tempName.length() < 7) {
                                    loadComplete = false;
                                    new StickerLoadTask(object).execute(new String[]{tempName});
                                } else {
                                    // Only the first missing file shows the dialog, and each one
                                    // still counts toward loadedCount.
                                    if (errorNotYetShown) {
                                        loadComplete = true;
                                        showErrorDialog();
                                        errorNotYetShown = false;
                                    }
                                    loadedCount += 1;
                                }
                            }
                        } else {
                            File photoFile = new File(path);
                            if (photoFile.exists()) {
                                StickerView stickerView = new StickerView(PosterActivity.this);
                                stickerContainer.addView(stickerView);
                                stickerView.setScreenSize(screenWidth, screenHeight);
                                stickerView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                                stickerView.setStickerListener(PosterActivity.this);
                                stickerView.setComponentInfo(item);
                                stickerView.setId(View.generateViewId());
                                stickerView.setBorderVisibility(false);
                                loadedCount += 1;
                            } else {
                                String tempName = photoFile.getName().replace(".png", "");
                                if (tempName.length() < 7) {
                                    loadComplete = false;
                                    new StickerLoadTask(object).execute(new String[]{tempName});
                                } else {
                                    if (errorNotYetShown) {
                                        loadComplete = true;
                                        showErrorDialog();
                                        errorNotYetShown = false;
                                    }
                                    loadedCount += 1;
                                }
                            }
                        }
                    }
                } else {
                    // Text layers are added unselected, and each one overwrites the style fields,
                    // so after the loop they hold the style of the highest-order text.
                    TextStickerView stickerTextView = new TextStickerView(PosterActivity.this);
                    stickerContainer.addView(stickerTextView);
                    TextInfo textInfo = (TextInfo) object;
                    stickerTextView.loadTextInfo(textInfo, false);
                    stickerTextView.setId(View.generateViewId());
                    stickerTextView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                    stickerTextView.setListener(PosterActivity.this);
                    stickerTextView.setBorderVisibility(false);
                    // These become the defaults openTextEditor sends for the next new text.
                    fontName = textInfo.getFontName();
                    textColor = textInfo.getTextColor();
                    shadowColor = textInfo.getShadowColor();
                    shadowProg = textInfo.getShadowProg();
                    textAlpha = textInfo.getTextAlpha();
                    bgDrawable = textInfo.getBgDrawable();
                    bgAlpha = textInfo.getBgAlpha();
                    rotation = textInfo.getRotation();
                    bgColor = textInfo.getBgColor();
                    loadedCount += 1;
                }
            }
            // The dialog closes here only if every layer is counted and no StickerLoadTask is
            // pending. Otherwise the last StickerLoadTask closes it.
            int mapSize = stickerMap.size();
            if (mapSize == loadedCount && loadComplete)
                loadingDialog.dismiss();
        }
    }

    /**
     * Re-tiles the named texture over posterBitmap at the current tile size and installs the
     * result without rebuilding the blur. An empty name, meaning no texture background, does
     * nothing.
     */
    private void applyTexture(String textureName) {
        if (textureName.equals(""))
            return;
        setPosterBitmap(AppUtils.applyTexture(this, textureName, posterBitmap, tailsSeekBar.getProgress(), 1, 1));
    }


    /**
     * Recreates one missing sticker file from the drawable whose name matches the file, then adds
     * the sticker layer. Each run counts once toward loadedCount whether it succeeds or not.
     */
    private class StickerLoadTask extends AsyncTask<String, String, Boolean> {

        Object item;
        String path;

        public StickerLoadTask(Object object) {
            item = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The name is the file name without ".png". The file is written back to the item's own
            // stkrPath.
            String name = strings[0];
            path = ((StickerItem) item).getStkrPath();
            try {
                Resources res = getResources();
                int id = res.getIdentifier(name, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                if (bitmap != null) {
                    return AppUtils.saveStickerBitmap(PosterActivity.this, bitmap, path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Counted on both success and failure, so a failed restore cannot keep the loading
            // dialog open.
            loadedCount += 1;
            int mapSize = stickerMap.size();
            if (mapSize == loadedCount)
                loadComplete = true;
            // A failed restore adds no layer, and the design continues without that sticker.
            if (result) {
                StickerView stickerView = new StickerView(PosterActivity.this);
                stickerContainer.addView(stickerView);

                stickerView.setScreenSize(screenWidth, screenHeight);
                stickerView.setContainerSize(mainRel.getWidth(), mainRel.getHeight());
                stickerView.setStickerListener(PosterActivity.this);
                stickerView.setComponentInfo((StickerItem) item);
                stickerView.setId(View.generateViewId());
                stickerView.setBorderVisibility(false);
            }
            if (loadComplete)
                loadingDialog.dismiss();
        }
    }


    /**
     * Reads a template row in the background, fills the background fields and scale factors, and
     * then on the UI thread applies the tile size, overlay, opacity and blur before loading the
     * background in "created" mode.
     */
    private class TemplateLoadTask extends AsyncTask<String, String, Boolean> {

        int templateKey = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(PosterActivity.this);
            loadingDialog.setMessage(getResources().getString(R.string.plzwait));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The key arrives as the decimal string built in onCreate.
            templateKey = Integer.parseInt(strings[0]);
            TemplateDatabase db = TemplateDatabase.getInstance(PosterActivity.this);
            Template template = db.getTemplate(templateKey);
            savedTemplateId = template.getId();
            backgroundName = template.getFrameName();
            tempImagePath = template.getTempPath();
            ratio = template.getRatio();
            profile = template.getProfileType();
            hexColor = template.getTempColor();
            overlayName = template.getOverlayName();
            opacityValue = template.getOverlayOpacity();
            blurValue = template.getOverlayBlur();
            // A ratio such as "16:9" splits into 16 and 9. Together with the saved and current
            // screen sizes, these give the scale applied to every saved layer.
            if (!ratio.equals("")) {
                String[] values = ratio.split(":");
                int ratioW = Integer.parseInt(values[0]);
                int ratioH = Integer.parseInt(values[1]);
                int savedWidth = template.getScreenWidth();
                int savedHeight = template.getScreenHeight();
                float[] scale = AppUtils.computeScaleFactors(ratioW, ratioH, savedWidth, savedHeight, screenWidth, screenHeight);
                screenScaleX = scale[0];
                screenScaleY = scale[1];
            } else {
                screenScaleX = 1;
                screenScaleY = 1;
            }
            try {
                // Fetch tailsValue and multiply by screenScaleX
                tailsValue = Integer.parseInt(template.getSeekValue());

                // Only multiply if the value is greater than 0
                if (tailsValue > 0) {
                    tailsValue = (int) (tailsValue * screenScaleX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Runs on the UI thread, so it can set seek bars and start the background load.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a texture background uses the tile-size bar.
            if (profile.equals("Texture")) {
                tailsSeekBar.setProgress(tailsValue);
            }
            if (!overlayName.equals("")) {
                overlayAdapter.selectByName(overlayName);
                Resources res = getResources();
                int id = res.getIdentifier(overlayName, "drawable", getPackageName());
                showOverlayImage(id);
            }
            // Each setProgress runs onProgressChanged, which applies the saved overlay alpha and
            // blur alpha right away.
            opacitySeekBar.setProgress(opacityValue);
            blurSeekBar.setProgress(blurValue);
            // The template's frame name goes in as resourceName, and "created" makes FilterTask go
            // on to load the layers.
            loadBackgroundFromSource(ratio, backgroundName, profile, "created");
        }
    }

    /**
     * Recreates a missing Temp_Path image from the drawable whose name matches its file name,
     * writing it back to tempImagePath, and then hands it to applyBackground. The strings are, in
     * order, name, ratio, profile and mode.
     */
    private class TempImageLoadTask extends AsyncTask<String, String, Boolean> {

        private String ratio, profile, mode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String name = strings[0];
            ratio = strings[1];
            profile = strings[2];
            mode = strings[3];
            try {
                Resources res = getResources();
                int id = res.getIdentifier(name, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                if (bitmap != null) {
                    // The decoded drawable is written back to tempImagePath, so the Temp_Path
                    // branch finds the file next time.
                    return AppUtils.saveStickerBitmap(PosterActivity.this, bitmap, tempImagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Uri imageUri = Uri.parse(tempImagePath);
                try {
                    float width = screenWidth;
                    float height = screenHeight;
                    float maxVal = width > height ? width : height;
                    Bitmap bitmap = AppUtils.decodeScaledUri(PosterActivity.this, imageUri, maxVal, maxVal);
                    applyBackground(ratio, profile, bitmap, mode);
                } catch (IOException e) {
                    e.printStackTrace();
                    applyBackground(ratio, profile, null, mode);
                }
                // Layers are cleared after the background is applied. In "created" mode FilterTask
                // then clears them again and reloads them.
                stickerContainer.removeAllViews();
            } else
                applyBackground(ratio, profile, null, mode);
        }
    }

    /**
     * Swaps which watermark child fades out and which fades in, by retargeting the same two
     * animator sets and flipping toggled.
     */
    public void toggleGuide() {
        if(!toggled) {
            outAnimator.setTarget(watermarkImage);
            inAnimator.setTarget(watermarkText);
            outAnimator.start();
            inAnimator.start();
            toggled = true;
        } else {
            outAnimator.setTarget(watermarkText);
            inAnimator.setTarget(watermarkImage);
            outAnimator.start();
            inAnimator.start();
            toggled = false;
        }
    }

    /**
     * Re-checks the purchase on each resume, so buying elsewhere hides the watermark here right
     * away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isPurchased(this)) {
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
            showWatermark = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removing the listener first stops the end callback from posting another toggle while the
     * animators are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the watermark swap: no further toggle is posted or run.
        if (inAnimator != null) {
            inAnimator.removeAllListeners();
            inAnimator.cancel();
            outAnimator.cancel();
        }
        // Removes the drag loop and any pending watermark toggle before the fields are cleared.
        handler.removeCallbacksAndMessages(null);
        releaseResources();
    }

    /**
     * Recycles the render and the three static bitmaps and sets them to null, then drops the view
     * and adapter references and asks the runtime for garbage collection. Nothing in this class
     * rebuilds them afterward.
     */
    public void releaseResources() {

        if (renderBitmap != null) {
            renderBitmap.recycle();
            renderBitmap = null;
        }
        if (posterBitmap != null) {
            posterBitmap.recycle();
            posterBitmap = null;
        }
        if (pickBitmap != null) {
            pickBitmap.recycle();
            pickBitmap = null;
        }
        if (cropBitmap != null) {
            cropBitmap.recycle();
            cropBitmap = null;
        }

        userImageRel = null;
        backgroundRel = null;
        effectRel = null;
        addStickerRel = null;
        addTextRel = null;
        centerRel = null;
        touchRemoveRel = null;
        mainRel = null;
        fontsPanel = null;
        colorPanel = null;
        shadowPanel = null;
        bgPanel = null;
        controlsPanel = null;
        colorOpacityPanel = null;
        controlsStickerPanel = null;
        colorOpacityLayout = null;
        controlStickerLayout = null;
        dupliTextLayout = null;
        editLayout = null;
        dupliStickerLayout = null;
        stickerContainer = null;
        stickerLayout = null;
        tailsLayout = null;
        colorLayout = null;
        hueLayout = null;
        filterLayout = null;
        textMainLayout = null;
        stickerMainLayout = null;
        seekbarMainLayout = null;
        alphaSeekBar = null;
        hueSeekBar = null;
        tailsSeekBar = null;
        opacitySeekBar = null;
        blurSeekBar = null;
        shadowSeekBar = null;
        bgAlphaSeekBar = null;
        scrollView = null;
        editorContainer = null;
        seekbarContainer = null;
        effectsLayout = null;
        textEditPanel = null;
        seekbarHandleLayout = null;
        stickerUpDownButton = null;
        textUpDownButton = null;
        seekbarUpButton = null;
        backgroundImage = null;
        blurImage = null;
        transImage = null;
        guidelines = null;
        tabStrip = null;
        imagePager = null;
        textAlphaSeekBar = null;
        doneButton = null;
        layControlsButton = null;
        colorPicker = null;
        stickerColorPicker = null;
        shadowColorPicker = null;
        bgColorPicker = null;
        tabViews = null;
        backButton = null;
        textBgDrawables = null;
        fontAdapter = null;
        stickerMap = null;
        overlayAdapter = null;
        bgAdapter = null;
        toolbarPanel = null;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Runs repeatedly while a layer is dragged. If the rotated layer's top rises above the canvas
     * holder's top in window coordinates, it scrolls back by a quarter of the overshoot and grows
     * the holder by the same amount. When that scroll would go below 0, it resets to a wrapped
     * layout.
     */
    public void stickerRemoveScrollViewPosition(View view) {
        int[] location = new int[2];
        scrollView.getLocationInWindow(location);
        float scrollY = location[1];

        float width = view.getWidth();
        float height = view.getHeight();

        float left = view.getX();
        // The layer's top is moved into window coordinates, less the current recorded shift.
        float top = view.getY() + scrollY - scrollOffset;

        float rotation = 0;
        if (view instanceof StickerView)
            rotation = ((StickerView) view).getRotation();
        else
            rotation = ((TextStickerView) view).getRotation();

        Matrix m = new Matrix();

        // Rotation pivot
        float px = left + width / 2;
        float py = top + height / 2;

        RectF rect = new RectF(left, top, left + width, top + height);
        // Rotating the box about its centre and mapping it gives the axis-aligned bounds. For
        // example, a 100 by 100 layer at 45 degrees spans about 141, so its top rises by about
        // 20.7.
        m.postRotate(rotation, px, py);
        m.mapRect(rect);

        float minY = Math.min(rect.top, rect.bottom);
        // For example, a holder top at 300 and a bounds top at 220 give an overshoot of 80, a
        // scroll back of 20 and a height gain of 20.
        if (scrollY > minY) {
            float dif = (int) (scrollY - minY);
            try {
                float scrollYDiff = scrollView.getScrollY();
                if (scrollYDiff > 0f) {
                    // Integer division by 4 makes overshoots under 4 pixels scroll by nothing.
                    float scrollValue = scrollYDiff - ((int) dif / 4);
                    if (scrollValue >= 0) {
                        scrollView.smoothScrollTo(0, (int) scrollValue);
                        float value = scrollView.getHeight() + (dif / 4.0F);
                        scrollView.getLayoutParams().height = (int) value;
                        scrollView.postInvalidate();
                        scrollView.requestLayout();
                    } else {
                        scrollOffset = 0;
                        // Parent ScrollView params
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        scrollView.setLayoutParams(params);
                        scrollView.postInvalidate();
                        scrollView.requestLayout();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a panel opens, checks whether the bottom of the rotated layer is below the top of the
     * panel that covers it. For stickers that panel is seekbarContainer and for text it is
     * textEditPanel. If so, it lifts the canvas by the overlap, either by moving the holder or by
     * shrinking it and recording scrollOffset.
     */
    public void stickerScrollView(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            float width = view.getWidth();
            float height = view.getHeight();
            float rotation = 0;
            if (view instanceof StickerView)
                rotation = ((StickerView) view).getRotation();
            else
                rotation = ((TextStickerView) view).getRotation();

            int[] scrollLoc = new int[2];
            scrollView.getLocationInWindow(scrollLoc);
            scrollWindowY = scrollLoc[1];

            float left = view.getX();
            // The layer's top is put into window coordinates through the holder's window Y.
            float top = view.getY() + scrollWindowY;

            int[] touchRemoveLoc = new int[2];
            touchRemoveRel.getLocationInWindow(touchRemoveLoc);
            final float baseY = touchRemoveLoc[1];
            // How far the holder currently sits below touchRemoveRel, which is the room available
            // for lifting with setY.
            scrollTopOffset = scrollWindowY - baseY;

            Matrix m = new Matrix();

            // Rotation pivot
            float px = left + width / 2;
            float py = top + height / 2;
            RectF rect = new RectF(left, top, left + width, top + height);
            m.postRotate(rotation, px, py);
            m.mapRect(rect);
            float partY = location[1];
            // The lowest edge of the rotated bounds, less any scroll the holder already has.
            float maxY = Math.max(rect.top, rect.bottom);
            float scrollYDiff = scrollView.getScrollY();
            if (scrollYDiff > 0)
                maxY -= scrollYDiff;

            // Text and stickers each have their own panel, so the panel's window top is the line
            // the layer must stay above.
            int[] targetRect = new int[2];
            if (view instanceof StickerView) {
                seekbarContainer.getLocationInWindow(targetRect);
            } else {
                textEditPanel.getLocationInWindow(targetRect);
            }
            float compareY = targetRect[1];
            float scrollHeight = scrollWindowY + scrollView.getHeight();
            // The bottom is clamped to the holder's visible bottom, so parts already off the
            // holder are not counted.
            maxY = scrollHeight < maxY ? scrollHeight : maxY;
            // For example, a bottom at 1500 and a panel top at 1300 give an overlap of 200. With
            // 250 of room the holder is set to Y 50.
            if (maxY > compareY) {
                int dif = (int) (maxY - compareY);
                scrollOffset = dif;
                // A small overlap is absorbed by moving the holder up. A larger one needs the
                // height change below.
                if (dif < scrollTopOffset) {
                    float value = scrollWindowY - baseY;
                    scrollView.setY(value - dif);
                } else {
                    int scrollViewTop = scrollView.getScrollY();

                    // Parent ScrollView params
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    scrollView.setLayoutParams(params);
                    scrollView.postInvalidate();
                    scrollView.requestLayout();

                    // The part of the overlap beyond the available room shrinks the holder and
                    // adds to the recorded scroll offset.
                    int difValue = (int) (maxY - scrollTopOffset - compareY);
                    int value = scrollView.getHeight() - difValue;
                    scrollOffset = scrollViewTop + difValue;
                    scrollView.getLayoutParams().height = value;
                    scrollView.postInvalidate();
                    scrollView.requestLayout();
                }
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The holder is never left above the window top. The btn_bck1 click then
                        // scrolls to the recorded offset.
                        if (scrollView.getY() < 0)
                            scrollView.setY(0);
                        backButton.performClick();
                    }
                });
            }
        }
    }

    /**
     * Height that a box of the given width needs at ratioW:ratioH. For example, 16:9 with width
     * 1000 gives 562.5.
     */
    private float computeScaledHeight(int ratioW, int ratioH, float width, float height) {
        return ratioH * width / ratioW;
    }

    /**
     * Width that a box of the given height needs at ratioW:ratioH. For example, 16:9 with height
     * 800 gives about 1422.
     */
    private float computeScaledWidth(int ratioW, int ratioH, float width, float height) {
        return ratioW * height / ratioH;
    }

}
