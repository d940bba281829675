/*
 * Lists saved pictures or videos, chosen by the isVideo argument, in a two-column grid with the
 * newest first, and lets the user open or delete them. onCreate reads the flag, and onViewCreated
 * starts LoadMediaTask. That task scans two folders off the main thread, then in onPostExecute
 * either attaches a GalleryAdapter or shows the empty text. A tap, throttled by isClickAllowed, or
 * Open in the long-press options dialog stores selectedPath and passes this fragment to
 * GalleryActivity.showAd as its AdDismissListener. onAdDismissed then opens ShareImageActivity for
 * that path. Delete asks for confirmation, calls deleteMediaFile, then updates the adapter and the
 * empty view.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.GalleryActivity;
import com.dalsarix.invitationmaker2.main.NpaGridLayoutManager;
import com.dalsarix.invitationmaker2.main.ShareImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import share.AdDismissListener;

import ui.adapters.GalleryAdapter;

public class GalleryFragment extends Fragment implements AdDismissListener {
    /**
     * Stays false when no arguments were given, so the fragment then lists pictures.
     */
    private boolean isVideo = false;
    private RecyclerView galleryList;
    /**
     * Time of the last accepted tap on the elapsedRealtime clock. Starting at 0 lets the first tap
     * through once the device has been up for more than 1.5 seconds.
     */
    private long lastClickTime = 0L;
    /**
     * Path shared between the tap or Open handler and onAdDismissed. While it is null,
     * onAdDismissed opens nothing. It is not cleared after use.
     */
    private String selectedPath = null;
    private TextView emptyView;

    public GalleryFragment() {
    }

    /**
     * Tries up to three deletions and stops once the file no longer exists: File.delete, then
     * delete on the canonical path (which resolves symlinks), then Context.deleteFile with just
     * the file name, which targets the app's private files folder. The value returned is whatever
     * the last attempt reported. A media-scanner broadcast for the file follows whenever nothing
     * throws. Any exception, such as a null uri path, shows the error toast and returns false.
     */
    private boolean deleteMediaFile(Uri uri) {
        boolean result = false;

        try {
            File file = new File(uri.getPath());
            result = file.delete();
            if (file.exists()) {
                try {
                    result = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (file.exists()) {
                    result = this.getActivity().getApplicationContext().deleteFile(file.getName());
                }
            }

            this.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            Toast.makeText(this.getActivity(), this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * isVideo true lists videos, false lists pictures.
     */
    public static GalleryFragment newInstance(boolean isVideo) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Read back under the same key in onCreate.
        args.putBoolean("param1", isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for confirmation, then deletes the file. position is the adapter index captured at
     * long-press time, and it is removed from the adapter only if the deletion succeeded. When the
     * last item goes, the empty text appears with the picture or video wording. Otherwise a
     * failure toast is shown. The dialog is dismissed in both outcomes.
     */
    private void showDeleteDialog(Uri uri, int position) {
        final Dialog dialog = new Dialog(this.getActivity());
        // Must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.delete_confirm);
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GalleryFragment.this.deleteMediaFile(uri)) {
                    ((GalleryAdapter)GalleryFragment.this.galleryList.getAdapter()).removeItem(position);
                    if (GalleryFragment.this.galleryList.getAdapter().getItemCount() == 0) {
                        GalleryFragment.this.emptyView.setVisibility(View.VISIBLE);
                        if (GalleryFragment.this.isVideo) {
                            GalleryFragment.this.emptyView.setText(GalleryFragment.this.getResources().getString(R.string.no_saved_videos));
                        } else {
                            GalleryFragment.this.emptyView.setText(GalleryFragment.this.getResources().getString(R.string.no_saved_pics));
                        }
                    }
                } else {
                    Toast.makeText(GalleryFragment.this.getActivity(), GalleryFragment.this.getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });
        // The animation is set on the dialog's own window attributes before show, so it applies to
        // the dialog opening and closing.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    private void showOptionsDialog(final String path, final int position) {
        final Dialog dialog = new Dialog(this.getActivity());
        // As in showDeleteDialog, the no-title feature has to be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        // Open skips the isClickAllowed throttle that plain taps go through.
        dialog.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // selectedPath must be set before handing this fragment to the activity, since
                // onAdDismissed() reads it.
                GalleryFragment.this.selectedPath = path;
                ((GalleryActivity)GalleryFragment.this.getActivity()).showAd(GalleryFragment.this);
            }
        });
        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // path is a plain file path. For ordinary file names, Uri.parse gives a Uri whose
                // getPath returns that same path for deleteMediaFile.
                GalleryFragment.this.showDeleteDialog(Uri.parse(path), position);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Accepts a tap only if 1500 ms have passed since the last accepted one, and rejected taps do
     * not move the timer. For example, after a tap accepted at 10000 ms, a tap at 11000 is refused
     * (1000 < 1500) and one at 11600 passes. elapsedRealtime is unaffected by wall-clock changes.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1500L) {
            return false;
        } else {
            this.lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Opens ShareImageActivity on selectedPath. It marks the launch as not coming from the editor
     * and sets forImages to the inverse of isVideo.
     */
    @Override
    public void onAdDismissed() {
        if (this.selectedPath != null) {
            Intent intent = new Intent(this.getActivity(), ShareImageActivity.class);
            intent.putExtra("uri", this.selectedPath);
            intent.putExtra("fromEditor", false);
            intent.putExtra("forImages", !this.isVideo);
            this.startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // getBoolean returns false when "param1" is missing.
            this.isVideo = this.getArguments().getBoolean("param1");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.galleryList = view.findViewById(R.id.recycler_gallery);
        // Two columns per row.
        NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(this.getActivity(), 2);
        this.galleryList.setLayoutManager(layoutManager);
        this.emptyView = view.findViewById(R.id.no_item);
        PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        this.getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        (new LoadMediaTask()).execute();
    }

    /**
     * Scans the DCIM "Invitation Maker" folder and AppUtils.getSaveDirectory() off the main
     * thread. It keeps image or video files by name ending, depending on isVideo.
     */
    public class LoadMediaTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(String... v) {
            List<String> paths = new ArrayList();
            List<File> files = new ArrayList();
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The first source is the public DCIM directory with "/Invitation Maker" appended.
            File fileSaveDirectory = new File(file + "/Invitation Maker");
            // listFiles() is null for a folder that is missing or cannot be read.
            File[] savedFiles = fileSaveDirectory.listFiles();
            if (savedFiles != null) {
                for (File f : savedFiles) {
                    if (!GalleryFragment.this.isVideo) {
                        // Matching uses the end of the full path with exact case. a.JPG and b.png
                        // pass but c.Png does not. The video branch accepts lowercase endings
                        // only, so clip.MP4 is skipped.
                        if (f.getAbsolutePath().endsWith("jpg") || f.getAbsolutePath().endsWith("jpeg") || f.getAbsolutePath().endsWith("JPG") || f.getAbsolutePath().endsWith("JPEG") || f.getAbsolutePath().endsWith("png") || f.getAbsolutePath().endsWith("PNG")) {
                            files.add(f);
                        }
                    } else if (f.getAbsolutePath().endsWith("mp4") || f.getAbsolutePath().endsWith("m4v") || f.getAbsolutePath().endsWith("mov")) {
                        files.add(f);
                    }
                }
            }

            // The same filter is applied to AppUtils.getSaveDirectory(). Hits from both folders go
            // into one list before sorting.
            File[] cameraFiles = AppUtils.getSaveDirectory().listFiles();
            if (cameraFiles != null) {
                for (File f : cameraFiles) {
                    if (!GalleryFragment.this.isVideo) {
                        if (f.getAbsolutePath().endsWith("jpg") || f.getAbsolutePath().endsWith("jpeg") || f.getAbsolutePath().endsWith("JPG") || f.getAbsolutePath().endsWith("JPEG") || f.getAbsolutePath().endsWith("png") || f.getAbsolutePath().endsWith("PNG")) {
                            files.add(f);
                        }
                    } else if (f.getAbsolutePath().endsWith("mp4") || f.getAbsolutePath().endsWith("m4v") || f.getAbsolutePath().endsWith("mov")) {
                        files.add(f);
                    }
                }
            }

            // newest first; files with the same modification time all stay
            Collections.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (File f : files) {
                // Uri.fromFile followed by getPath turns each File back into a path string for the
                // adapter.
                paths.add(Uri.fromFile(f).getPath());
            }

            return paths;
        }

        @Override
        protected void onPostExecute(List<String> paths) {
            if (paths != null) {
                try {
                    // When there are results, the empty text is hidden and a new adapter replaces
                    // any earlier one. Its tap handler shares the throttle and selectedPath with
                    // the Open option, and a long press opens the options dialog.
                    if (paths.size() > 0) {
                        GalleryFragment.this.emptyView.setVisibility(View.GONE);
                        GalleryAdapter galleryAdapter = new GalleryAdapter(GalleryFragment.this.getActivity(), paths, GalleryFragment.this.isVideo);
                        galleryAdapter.setListener(new GalleryAdapter.OnGalleryItemListener() {
                            @Override
                            public void onItemClick(String path, int position) {
                                if (GalleryFragment.this.isClickAllowed()) {
                                    GalleryFragment.this.selectedPath = path;
                                    ((GalleryActivity)GalleryFragment.this.getActivity()).showAd(GalleryFragment.this);
                                }

                            }

                            @Override
                            public void onItemLongClick(String path, int position) {
                                GalleryFragment.this.showOptionsDialog(path, position);
                            }
                        });
                        GalleryFragment.this.galleryList.setAdapter(galleryAdapter);
                    } else {
                        // With no matching files, the empty text is shown with the wording for
                        // videos or pictures.
                        GalleryFragment.this.emptyView.setVisibility(View.VISIBLE);
                        if (GalleryFragment.this.isVideo) {
                            GalleryFragment.this.emptyView.setText(GalleryFragment.this.getResources().getString(R.string.no_saved_videos));
                        } else {
                            GalleryFragment.this.emptyView.setText(GalleryFragment.this.getResources().getString(R.string.no_saved_pics));
                        }
                    }
                } catch (Exception e) {
                    // Exceptions, such as getResources on a fragment that is no longer attached,
                    // are printed and otherwise ignored, leaving the list as it was.
                    e.printStackTrace();
                }
            }

        }
    }
}
