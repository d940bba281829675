/*
 * Previews an invitation template as an OpenGL animation on a texture view with a looping
 * background track, and lets the user change animation style and audio, remove the watermark and
 * export an MP4. onCreate reads the template id, watermark flag, animation type and audio source
 * from the intent and builds the MediaPlayer. It then waits for layout to measure the canvas
 * before calling setupRenderer, directly or after the first-run beta dialog closes. Renderer
 * callbacks drive the progress dialog and start or pause the music, while muted, paused and
 * skipNextResume carry state between callbacks, lifecycle methods and activity results. Saving
 * runs SaveVideoTask, which writes outputPath; the ad shown afterwards calls onAdDismissed, which
 * opens the share screen with that file.
 */
package com.dalsarix.invitationmaker2.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.invitationmaker2.utility.AutoResizeTextView;
import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.texture.GLTextureView;

import java.io.File;

import ui.adapters.AudioListAdapter;

import app.database.Template;
import app.database.TemplateDatabase;

import app.ui.ImageUtils;

import share.AdDismissListener;

import app.template.LoadingDialog;

import app.media.AppUtils;

import codec.test.CodecTester;

/**
 * onClick dispatches on view id for the animation choices, panels, replay, save, make changes and
 * watermark; onAdDismissed continues the save flow once the post-save ad closes.
 */
public class RendererActivity extends AppCompatActivity implements View.OnClickListener, AdDismissListener {
    /**
     * Id used to load the template row and passed to both the renderer and the encoder.
     */
    private int templateId;
    /**
     * screenWidth and canvasHeight are the space available in pixels; renderWidth and renderHeight
     * are the even-adjusted render size that setupRenderer computes and the export reuses.
     */
    private float screenWidth, canvasHeight, renderWidth, renderHeight;
    private LoadingDialog progressDialog = null;
    private GLTextureView textureView;
    private MediaPlayer mediaPlayer;
    private Button muteButton;
    /**
     * Animation style 1, 2 or 3; 2 unless the intent supplies another.
     */
    private int animationType = 2;
    /**
     * audioResId holds a raw resource name and audioPath a file or URI string; audioPath is
     * non-null only while a file track is selected, which is how "make changes" tells the two
     * apart.
     */
    private String outputPath, audioResId = "dooblydoo", audioPath = null;
    private RelativeLayout anim1Layout, anim2Layout, anim3Layout, changeStyleLayout, changeAudioLayout, styleLayout, audioLayout, parentLayout, watermarkLayout;
    /**
     * muted survives track swaps and is reapplied to each new player; skipNextResume is set by a
     * render error so the next audio-list result does not restart; paused mirrors the activity
     * lifecycle for the load callback.
     */
    private boolean muted = false, skipNextResume = false, paused = false;
    private TextView selectedToneText;
    private RecyclerView audioRecycler;
    private AudioListAdapter audioAdapter;
    private LinearLayout audioListLayout;
    private InvitationApplication app;
    private Context context;
    private ImageButton replayButton;
    private ImageView iconUp, watermarkImage;
    private AutoResizeTextView watermarkText;
    private AnimatorSet outAnimator, inAnimator;
    /**
     * true while the text is the animated-in side of the watermark and the logo the animated-out
     * side.
     */
    private boolean watermarkShown = false;
    /**
     * When false, the watermark overlay is hidden and the renderer and encoder are told to omit
     * it.
     */
    private boolean showWatermark = true;
    /**
     * Posts the next logo/text swap one second after each in-animation; stopWatermark clears it.
     */
    private Handler watermarkHandler = new Handler();
    private SharedPreferences prefs;

    /**
     * Registered as a field initializer because a launcher must be registered before the activity
     * reaches STARTED.
     */
    ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result is handled; a cancelled premium screen leaves the
                    // watermark in place.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        Bundle bundle = data.getExtras();
                        String value = bundle.getString("value");
                        String from = bundle.getString("from");
                        // The "from" extra may be absent, so it is null-checked before comparing.
                        if(from != null){
                            if(from.equals("forWatermark")){
                                showWatermark = false;
                                // Cancelling the animators and the pending post means no further
                                // swap runs on the now hidden layout.
                                watermarkLayout.clearAnimation();
                                stopWatermark();
                                watermarkLayout.setVisibility(View.GONE);
                            }
                        }


                    }
                }
            });


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is inflated fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_renderer);
        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        app = (InvitationApplication) getApplication();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels caps the render and view width in setupRenderer.
        screenWidth = displayMetrics.widthPixels;
        // rendering needs OpenGL ES 2.0 or later
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion stores the major version in the upper 16 bits, so 0x20000 means ES 2.0.
        boolean supportsGLES2 = info.reqGlEsVersion >= 0x20000;
        // Created before the GL check so every later callback can rely on it; showProgress makes
        // it non-cancelable while loading.
        progressDialog = new LoadingDialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(true);
        progressDialog.setContentView(R.layout.simple_progress_dialog);

        if (supportsGLES2) {
            parentLayout = findViewById(R.id.lay_Parent);
            watermarkLayout = findViewById(R.id.watermark_rel);
            watermarkImage = findViewById(R.id.watermark_image);
            watermarkText = findViewById(R.id.watermark_text);
            iconUp = findViewById(R.id.icon_up);
            textureView = findViewById(R.id.textureView);
            RelativeLayout mainLayout = findViewById(R.id.main_rel);
            anim1Layout = findViewById(R.id.rel_anim1);
            anim2Layout = findViewById(R.id.rel_anim2);
            anim3Layout = findViewById(R.id.rel_anim3);
            changeStyleLayout = findViewById(R.id.rel_change_style);
            changeAudioLayout = findViewById(R.id.rel_change_audio);
            styleLayout = findViewById(R.id.style_rel);
            audioLayout = findViewById(R.id.audio_rel);
            selectedToneText = findViewById(R.id.txt_selected_tone);
            audioListLayout = findViewById(R.id.audioRecyclerView_layout);
            muteButton = findViewById(R.id.mute);
            replayButton = findViewById(R.id.btn_replay);

            // Defaults when extras are missing: template 0, watermark shown, animation style 2.
            templateId = getIntent().getIntExtra("templateId", 0);
            showWatermark = getIntent().getBooleanExtra("showWithWatermark", true);
            animationType = getIntent().getIntExtra("mAnimationType", 2);

            // The "audioResId" extra carries a raw resource name when isRawFile is true and a file
            // path or URI string otherwise.
            boolean isRawFile = getIntent().getBooleanExtra("isRawFile", true);
            if(isRawFile){
                audioResId = getIntent().getStringExtra("audioResId");
                int audioResourceId = AppUtils.getResId(this, "raw", audioResId);
                // MediaPlayer.create returns null if the player cannot be created, which is why
                // every later use is null-checked.
                mediaPlayer = MediaPlayer.create(context, audioResourceId);
            }else{
                audioPath = getIntent().getStringExtra("audioResId");
                mediaPlayer = MediaPlayer.create(context, Uri.parse(audioPath));
            }

            // A bundled track's label is the string resource with the track's name; a file's is
            // its file name.
            if (isRawFile) {
                selectedToneText.setText(AppUtils.getResId(this, "string", audioResId));
            } else {
                selectedToneText.setText(AppUtils.getFileName(audioPath));
            }
            if (mediaPlayer != null) {
                // Looping keeps the music running for as long as the animation plays.
                mediaPlayer.setLooping(true);
            }

            audioRecycler = findViewById(R.id.audioRecyclerView);
            audioRecycler.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            audioRecycler.setLayoutManager(llm);

            // Any touch-down on the audio panel collapses the track list; returning false lets the
            // touch still reach the panel's children.
            audioLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (audioListLayout.getVisibility() == View.VISIBLE) {
                            audioListLayout.setVisibility(View.GONE);
                        }
                    }
                    return false;
                }
            });

            audioAdapter = new AudioListAdapter(this, AppUtils.audioList);
            audioAdapter.setListener(new AudioListAdapter.AudioSelectListener() {
                @Override
                public void onAudioSelected(String name) {
                    // Replacing a track stops and releases the old player first, then builds a new
                    // one, reapplies the mute state to it and restarts the animation so music and
                    // picture start together.
                    audioListLayout.setVisibility(View.GONE);
                    iconUp.setVisibility(View.VISIBLE);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    // This local holds the resource id and shadows the field, which receives the
                    // track name on the next line.
                    int audioResId = AppUtils.getResId(RendererActivity.this, "raw", name);
                    RendererActivity.this.audioResId = name;
                    // A bundled track replaces a file track, for the video and "make changes" too.
                    audioPath = null;
                    audioAdapter.setSelected(RendererActivity.this.audioResId);
                    mediaPlayer = MediaPlayer.create(context, audioResId);
                    if (mediaPlayer != null) {
                        mediaPlayer.setLooping(true);
                        if (!muted) {
                            mediaPlayer.setVolume(1f, 1f);
                            muteButton.setBackgroundResource(R.drawable.unmute);
                        } else {
                            mediaPlayer.setVolume(0f, 0f);
                            muteButton.setBackgroundResource(R.drawable.mute);
                        }
                    }
                    textureView.restart();
                    selectedToneText.setText(AppUtils.getResId(RendererActivity.this, "string", name));
                }
            });
            audioRecycler.setAdapter(audioAdapter);
            // Highlights the track that came with the intent; for a file track the field still
            // holds its initial default name.
            audioAdapter.setSelected(RendererActivity.this.audioResId);

            // Posting defers the work until after layout, when parentLayout has a measured height.
            // The renderer starts only once the beta notice has been acknowledged or dismissed.
            parentLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Canvas height is the parent's height plus the header dimension.
                    canvasHeight = parentLayout.getHeight() + (getResources().getDimension(R.dimen.headerHeight));
                    if(prefs.getBoolean("betaInstruction", false)){
                        setupRenderer();
                    }else{
                        showBetaDialog();
                    }
                }
            });

            // Simulates a tap so the stored style is highlighted and sent to the renderer; values
            // other than 1 to 3 select nothing.
            if (animationType == 1) {
                findViewById(R.id.rel_anim1).performClick();
            } else if (animationType == 2) {
                findViewById(R.id.rel_anim2).performClick();
            } else if (animationType == 3) {
                findViewById(R.id.rel_anim3).performClick();
            }
        } else {
            // Without OpenGL ES 2.0 the preview cannot run, so the activity reports an error and
            // closes.
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Needs canvasHeight, so it runs only from the posted layout callback or the beta dialog's
     * dismiss listener. It picks the source size: a "w:h" ratio string gives, for example, 4 and
     * 5; a template of profile type "Temp_Path" uses its image's pixel size; anything else uses
     * the screen and canvas size.
     */
    private void setupRenderer() {
        showProgress();
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        Template template = db.getTemplate(templateId);
        // The database is closed as soon as the single template row is read.
        db.close();
        int width = (int) screenWidth;
        int height = (int) canvasHeight;
        String sizeNotation = template.getRatio();
        if (!"".equals(sizeNotation)) {
            String[] split = sizeNotation.split(":");
            width = Integer.parseInt(split[0]);
            height = Integer.parseInt(split[1]);
        } else {
            if (template.getProfileType().equals("Temp_Path")) {
                File file = new File(template.getTempPath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills only outWidth and outHeight without allocating the
                // bitmap's pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                width = options.outWidth;
                height = options.outHeight;
            }
        }
        // finalSize becomes the render and export size. finalSizewithToggleBar is computed against
        // a height 50 dp smaller and sizes the on-screen view and the watermark position.
        int[] finalSize = ImageUtils.computeScaledSize(width, height, (int) screenWidth, (int) canvasHeight);

        int[] finalSizewithToggleBar = ImageUtils.computeScaledSize(width, height, (int) screenWidth, (int) canvasHeight - AppUtils.dpToPx(this, 50));
        // render size must be even
        if (finalSize[0] % 2 != 0) {
            finalSize[0] -= 1;
        }
        if (finalSize[1] % 2 != 0) {
            finalSize[1] -= 1;
        }

        renderWidth = finalSize[0];
        renderHeight = finalSize[1];

        // The view is centred in its parent at the smaller, toggle-bar-adjusted size, so the
        // preview can be slightly smaller than the render size.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(finalSizewithToggleBar[0], finalSizewithToggleBar[1]);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textureView.setLayoutParams(parms);

        // onLoaded and onProgress hand their UI work to runOnUiThread, so these callbacks may
        // arrive off the main thread.
        textureView.setTextureAnimListener(new GLTextureView.TextureAnimListener() {
            @Override
            public void onLoaded() {
                RendererActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        replayButton.setVisibility(View.GONE);
                        // If the activity was paused while loading, the animation is frozen on
                        // arrival and replay is offered instead of playing.
                        if (paused) {
                            textureView.setPaused(true);
                            replayButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Music starts from position 0 on every load so it lines up with the first frame;
                // it stays silent while the activity is paused.
                if (mediaPlayer != null && !paused) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }

            @Override
            public void onPaused() {
                // The replay button appears only when a player exists.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    replayButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                // Marks the failure so the next audio-list result skips its restart; onRestart
                // clears the flag again.
                skipNextResume = true;
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(int percentage) {
                RendererActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows text such as "(40%) " followed by the init-data string.
                        progressDialog.setMessage("(" + percentage + "%) " + getResources().getString(R.string.init_data));
                    }
                });
            }

            @Override
            public void onRestart() {
                // Re-renders at 20 fps with the current style and watermark flag, so style, audio
                // or watermark changes take effect on restart.
                showProgress();
                textureView.setFps(20);
                textureView.render(templateId, animationType, renderWidth, renderHeight, !showWatermark);
                skipNextResume = false;
            }
        });

        textureView.setListener(new GLTextureView.TextureListener() {
            @Override
            public void onReportRequested(String message) {
                // The renderer supplies the report text, which the dialog can forward by email.
                showReportDialog(message);
            }
        });

        textureView.render(templateId, animationType, renderWidth, renderHeight, true);
        // A non-opaque texture view lets whatever lies behind it show through transparent areas.
        textureView.setOpaque(false);
        textureView.setVisibility(View.VISIBLE);
        // Muting changes only the volume, so the track keeps its position and stays in step with
        // the animation.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (muted) {
                        mediaPlayer.setVolume(1f, 1f);
                        muteButton.setBackgroundResource(R.drawable.unmute);
                        muted = false;
                    } else {
                        mediaPlayer.setVolume(0f, 0f);
                        muteButton.setBackgroundResource(R.drawable.mute);
                        muted = true;
                    }
                }
            }
        });

        if (!showWatermark) {
            watermarkLayout.setVisibility(View.GONE);
        } else {
            // The logo bitmap is built from the preview width, and its own size then fixes the
            // overlay's size and position.
            Bitmap logo = ImageUtils.createLogoBitmap(this, finalSizewithToggleBar[0]);
            watermarkImage.setImageBitmap(logo);
            watermarkText.setText(getResources().getString(R.string.tap_to_remove));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(logo.getWidth(), logo.getHeight());
            watermarkLayout.setLayoutParams(layoutParams);
            // Pins the overlay to the preview's bottom-right corner; for example, a 720-pixel-wide
            // view and a 200-pixel-wide logo give x = 520.
            watermarkLayout.setX(finalSizewithToggleBar[0] - logo.getWidth());
            watermarkLayout.setY(finalSizewithToggleBar[1] - logo.getHeight());

            // The same two animator sets are reused and retargeted between logo and text on every
            // swap.
            outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
            inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);

            // alternate logo and text after each in-animation
            inAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Waits 1 s after each in-animation and then swaps again. toggleWatermark
                    // restarts inAnimator, so the swap keeps cycling until stopWatermark.
                    watermarkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleWatermark();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // The first call animates the text in and the logo out and starts the repeating cycle;
            // tapping the overlay opens the premium screen through onClick.
            toggleWatermark();
            watermarkLayout.setOnClickListener(this);
        }
    }




    /**
     * Builds a mailto URI with the support address and encoded subject and body; ACTION_SENDTO
     * with mailto limits the choice to mail apps. Request code 478 makes onActivityResult finish
     * the activity afterwards, and the catch also finishes, so this path always ends the screen.
     */
    private void sendFeedbackEmail(String feedback) {
        String uriText = "mailto:" + getResources().getString(R.string.email_id) +
                "?cc=" + "&subject=" +

                Uri.encode(getResources().getString(R.string.app_name) + " V1.9 11") +
                "&body=" + Uri.encode(getResources().getString(R.string.email_message)) +
                "\n\n" + Uri.encode(feedback);

        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse(uriText));
        try {
            startActivityForResult(Email, 478);
        } catch (Exception ex) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * The dismiss listener calls setupRenderer on any dismissal, including back, so the preview
     * starts either way. Only the OK button stores betaInstruction, so a dialog closed by other
     * means shows again next time.
     */
    private void showBetaDialog() {
        final Dialog betaDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        betaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        betaDialog.setCancelable(true);
        betaDialog.setContentView(R.layout.beta_dialog);
        TextView title = betaDialog.findViewById(R.id.header);
        title.setText(getString(R.string.beta_title));
        TextView textView = betaDialog.findViewById(R.id.txt_free);
        textView.setText(getString(R.string.beta_message) + "\n" + getString(R.string.beta_message1));
        final ImageView ok = betaDialog.findViewById(R.id.btn_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("betaInstruction",true);
                // commit writes synchronously, so the flag is stored before dismissal starts the
                // renderer.
                e.commit();
                betaDialog.dismiss();

            }
        });

        betaDialog.show();
        betaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setupRenderer();
            }
        });

    }

    /**
     * Not cancelable, so only the Report button closes it, which continues to the feedback email.
     * An exception from building or showing the dialog is printed and ignored.
     */
    private void showReportDialog(String feedback) {
        try {
            final Dialog reportDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            reportDialog.setCancelable(false);
            reportDialog.setContentView(R.layout.report_dialog);
            TextView report = reportDialog.findViewById(R.id.btn_report);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDialog.dismiss();
                    sendFeedbackEmail(feedback);
                }
            });
            reportDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Resets the message left by onProgress and blocks cancellation while the renderer loads.
     */
    private void showProgress() {
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Each call fades one side out while the other comes in and flips watermarkShown. The first
     * call brings the text in; the next, posted one second after that in-animation ends, brings
     * the logo back.
     */
    public void toggleWatermark() {
        if (!watermarkShown) {
            outAnimator.setTarget(watermarkImage);
            inAnimator.setTarget(watermarkText);
            outAnimator.start();
            inAnimator.start();
            watermarkShown = true;
        } else {
            outAnimator.setTarget(watermarkText);
            inAnimator.setTarget(watermarkImage);
            outAnimator.start();
            inAnimator.start();
            watermarkShown = false;
        }
    }

    /**
     * Ends the swap when the watermark is removed or the activity is destroyed. The animators are
     * cancelled first, because their end listener posts the next swap.
     */
    private void stopWatermark() {
        // inAnimator is null when the watermark was never set up, as when it is off or
        // setupRenderer never ran; outAnimator is assigned alongside it.
        if (inAnimator != null) {
            inAnimator.cancel();
            outAnimator.cancel();
        }
        // Passing null removes every pending post, including a queued swap.
        watermarkHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any launched screen counts as resumed for the load callback.
        paused = false;
        // 478 is the feedback email request; returning from it closes the preview.
        if (requestCode == 478) {
            finish();
        }

        // 598 is the audio list result; the handling mirrors the in-panel track picker but also
        // accepts file tracks.
        if (resultCode == RESULT_OK && requestCode == 598) {
            boolean isRawFile = data.getBooleanExtra("isRawFile", true);
            String resourcePath = data.getStringExtra("resourcePath");
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (isRawFile) {
                // A bundled track clears audioPath so later saves and "make changes" treat it as a
                // resource.
                audioPath = null;
                int audioResId = AppUtils.getResId(this, "raw", resourcePath);
                this.audioResId = resourcePath;
                mediaPlayer = MediaPlayer.create(context, audioResId);
                selectedToneText.setText(AppUtils.getResId(this, "string", resourcePath));
            } else {
                audioPath = resourcePath;
                mediaPlayer = MediaPlayer.create(context, Uri.parse(resourcePath));
                selectedToneText.setText(AppUtils.getFileName(resourcePath));
            }
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                if (!muted) {
                    mediaPlayer.setVolume(1f, 1f);
                    muteButton.setBackgroundResource(R.drawable.unmute);
                } else {
                    mediaPlayer.setVolume(0f, 0f);
                    muteButton.setBackgroundResource(R.drawable.mute);
                }
            }
            // Restarting waits until the renderer is ready; after a render error, this result uses
            // up the skip flag instead of restarting.
            if (textureView.isReady()) {
                if (skipNextResume) {
                    skipNextResume = false;
                } else {
                    textureView.restart();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls through to the empty default.
        switch (v.getId()) {
            case R.id.rel_anim1:
                // Stores the style for restart, export and "make changes", tells the renderer, and
                // highlights only the chosen option.
                animationType = 1;
                textureView.setAnimationType(1);
                anim1Layout.setBackgroundResource(R.drawable.border_selected);
                anim2Layout.setBackgroundResource(0);
                anim3Layout.setBackgroundResource(0);
                break;
            case R.id.rel_anim2:
                animationType = 2;
                textureView.setAnimationType(2);
                anim1Layout.setBackgroundResource(0);
                anim2Layout.setBackgroundResource(R.drawable.border_selected);
                anim3Layout.setBackgroundResource(0);
                break;
            case R.id.rel_anim3:
                animationType = 3;
                textureView.setAnimationType(3);
                anim1Layout.setBackgroundResource(0);
                anim2Layout.setBackgroundResource(0);
                anim3Layout.setBackgroundResource(R.drawable.border_selected);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.rel_change_style:
                // Switches the bottom area from the audio panel to the style panel and collapses
                // the track list.
                audioListLayout.setVisibility(View.GONE);
                iconUp.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.VISIBLE);
                changeAudioLayout.setBackgroundResource(R.drawable.overlay);
                changeStyleLayout.setBackgroundResource(R.drawable.trans);
                break;
            case R.id.rel_change_audio:
                // The audio list opens only after the animation has finished playing.
                if (textureView.isFinished()) {
                    Intent intent = new Intent(this, AudioListActivity.class);
                    startActivityForResult(intent, 598);
                }
                break;
            case R.id.btn_replay:
                // Replay works only once the current run has finished.
                if (textureView.isFinished()) {
                    textureView.restart();
                }
                break;
            case R.id.rel_save_video:
                // Passes the resource id looked up from the current track name, plus the render
                // size as both the output size and the crop values; the task also reads audioPath
                // directly.
                new SaveVideoTask(context, AppUtils.getResId(this, "raw", audioResId), templateId, (int) renderWidth, (int) renderHeight, (int) renderWidth, (int) renderHeight).execute();
                break;

            case R.id.rel_make_changes:
                // audioPath is null exactly when a bundled track is selected.
                boolean isRawFile = audioPath == null;
                Intent intent = new Intent();
                intent.putExtra("oldTemplateId", templateId);
                intent.putExtra("isRawFile", isRawFile);
                // The same "audioResId" key carries either the track name or the file path,
                // matching what onCreate reads.
                intent.putExtra("audioResId", isRawFile ? audioResId : audioPath);
                intent.putExtra("mAnimationType", animationType);
                intent.putExtra("showWithWatermark", showWatermark);
                // Returns the current settings to the caller so it can reopen this screen with
                // them.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.selected_tone:
                // The arrow icon is shown only while the track list is collapsed.
                if (audioListLayout.getVisibility() == View.VISIBLE) {
                    audioListLayout.setVisibility(View.GONE);
                    iconUp.setVisibility(View.VISIBLE);
                } else {
                    audioListLayout.setVisibility(View.VISIBLE);
                    iconUp.setVisibility(View.GONE);
                }
                break;

            case R.id.watermark_rel:
                Intent intent1 = new Intent(this, PremiumActivity.class);
                // The launcher's callback removes the watermark only when the result's "from"
                // extra is "forWatermark".
                intent1.putExtra("rewardedDialog", "forWatermark");
                premiumLauncher.launch(intent1);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Read by onLoaded so a load finishing in the background does not start music.
        paused = true;
        if (mediaPlayer != null) {
            // The animation is frozen and replay offered only if music was actually playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                textureView.setPaused(true);
                replayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // With a reward active, only the flag changes here; the next restart render and any export
        // then omit the watermark.
        if(AppUtils.isRewardActive(this)) {
            showWatermark = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {

            // A playing track is stopped before release, and the field is cleared so nothing later
            // uses the released player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cancels pending swaps so none runs against views of a destroyed activity.
        stopWatermark();
        super.onDestroy();
    }

    @Override
    public void onAdDismissed() {
        // Opens the share screen for the video path that SaveVideoTask stored.
        Intent intent = new Intent(this, ShareImageActivity.class);
        intent.putExtra("uri", outputPath);
        intent.putExtra("fromEditor", true);
        intent.putExtra("forImages", false);
        startActivity(intent);

    }

    /**
     * Encodes the animation to an MP4 in the video directory. It writes the activity's outputPath,
     * which onAdDismissed and the failure cleanup read later.
     */
    public class SaveVideoTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        /**
         * A raw resource id, unlike the activity's field of the same name, which holds a name.
         */
        private int audioResId;
        private int templateId;
        private int height;
        private int width;
        /**
         * From the only call in the activity, these receive the render width and height as well.
         */
        private int cropX;
        private int cropY;

        private ProgressDialog progressDialog;

        public SaveVideoTask(Context context, int audioResId, int templateId, int width, int height, int cropX, int cropY) {
            this.context = context;
            this.audioResId = audioResId;
            this.templateId = templateId;
            this.height = height;
            this.width = width;
            this.cropX = cropX;
            this.cropY = cropY;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog blocks the screen while encoding runs in the background.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.saving_video_));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            CodecTester tester = new CodecTester();
            try {
                File directory = AppUtils.getVideoDir();
                // A failed mkdirs is only logged; the following file creation then throws and the
                // task returns FALSE.
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                    }
                }

                // The millisecond timestamp gives each export a distinct name, such as Video_
                // followed by the current time and ".mp4".
                String fileName = "Video_" + System.currentTimeMillis() + ".mp4";
                outputPath = directory.getPath() + File.separator + fileName;
                File file = new File(outputPath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Runs on the background thread and reads the activity's current audioPath,
                // animationType and showWatermark; any Throwable from here reports failure instead
                // of crashing.
                tester.configure(audioPath,audioResId, this.context, width, height, cropX, cropY, templateId, outputPath, animationType, !showWatermark);
                return Boolean.TRUE;
            } catch (Throwable t) {
                t.printStackTrace();
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // Scanning the file, plus the legacy broadcast, lets gallery apps list the new
                // video.
                MediaScannerConnection.scanFile(RendererActivity.this, new String[]{outputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                // This activity is passed as the AdDismissListener; its onAdDismissed opens the saved
                // video.
                app.adManager.showAd(RendererActivity.this, RendererActivity.this);
            } else {
                // On failure, any partly written file is deleted before the error toast.
                File videoFile = new File(outputPath);
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                Toast.makeText(context, getResources().getString(R.string.save_err), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
