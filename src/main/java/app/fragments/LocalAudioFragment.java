/*
 * Lets the user pick an audio file by choosing a folder and then a file. It uses two RecyclerViews
 * in the same layout, and only one is visible at a time. AudioLoader.load supplies the folders
 * through a callback. Clicking a folder fills the file list and swaps visibility. Clicking a file
 * returns its path to the host activity as an OK result and finishes it. backToFolders undoes the
 * swap so the host's back handling can return to the folder list.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AudioFile;
import app.media.AudioFolder;
import app.media.AudioLoader;
import app.media.DividerDecoration;
import app.media.LoadCallback;

import com.dalsarix.invitationmaker2.R;

import java.util.ArrayList;
import java.util.List;

import ui.adapters.AudioFileAdapter;
import ui.adapters.FolderAdapter;

public class LocalAudioFragment extends Fragment {
    private RecyclerView localAudioList;
    private RecyclerView folderList;
    private FolderAdapter folderAdapter;
    private AudioFileAdapter localAudioAdapter;

    public LocalAudioFragment() {
    }

    /**
     * Both parameters are ignored, and the arguments bundle is always empty.
     */
    public static LocalAudioFragment newInstance(String param1, String param2) {
        LocalAudioFragment fragment = new LocalAudioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when it switched from the file list back to the folder list, so the caller
     * knows the back press was handled. It returns false when the folder list is already showing.
     * It also returns false before onViewCreated has set the views, because the resulting
     * exception is caught.
     */
    public boolean backToFolders() {
        try {
            if (this.localAudioList.getVisibility() == View.VISIBLE) {
                this.folderList.setVisibility(View.VISIBLE);
                this.localAudioList.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_audio, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists get the same setup: fixed size, their own vertical LinearLayoutManager and
        // the same divider drawable.
        this.folderList = view.findViewById(R.id.folderRecyclerView);
        this.folderList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.folderList.setLayoutManager(layoutManager);
        this.folderList.addItemDecoration(new DividerDecoration(this.getActivity(), DividerDecoration.VERTICAL, R.drawable.vw_divider_rv_file));
        this.localAudioList = view.findViewById(R.id.localAudioRecyclerView);
        this.localAudioList.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.getActivity());
        this.localAudioList.setLayoutManager(layoutManager2);
        this.localAudioList.addItemDecoration(new DividerDecoration(this.getActivity(), DividerDecoration.VERTICAL, R.drawable.vw_divider_rv_file));
        // The callback uses the final view parameter to reach txt_no_audio. The folder adapter and
        // its listener are created only inside this callback.
        AudioLoader.load(this.getActivity(), new LoadCallback<AudioFile>() {
            @Override
            public void onLoaded(List<AudioFolder<AudioFile>> folders) {
                // With no folders, the no-audio text is shown and the folder list is left without
                // an adapter.
                if (folders.size() == 0) {
                    view.findViewById(R.id.txt_no_audio).setVisibility(View.VISIBLE);
                } else {
                    // The folders are copied into a new raw-typed list, which is then handed to
                    // FolderAdapter.
                    final ArrayList<AudioFolder> folders2 = new ArrayList();
                    folders2.addAll(folders);
                    LocalAudioFragment.this.folderAdapter = new FolderAdapter(LocalAudioFragment.this.getActivity(), folders2);
                    LocalAudioFragment.this.folderList.setAdapter(LocalAudioFragment.this.folderAdapter);
                    LocalAudioFragment.this.folderAdapter.setListener(new FolderAdapter.OnFolderClickListener() {
                        @Override
                        public void onFolderClick(AudioFolder<AudioFile> folder) {
                            // Each folder click builds a new AudioFileAdapter for that folder's
                            // files, replacing the previous one, and hides the folder list.
                            final List<AudioFile> files = folder.getFiles();
                            LocalAudioFragment.this.folderList.setVisibility(View.GONE);
                            LocalAudioFragment.this.localAudioList.setVisibility(View.VISIBLE);
                            LocalAudioFragment.this.localAudioAdapter = new AudioFileAdapter(LocalAudioFragment.this.getActivity(), files);
                            LocalAudioFragment.this.localAudioList.setAdapter(LocalAudioFragment.this.localAudioAdapter);
                            LocalAudioFragment.this.localAudioAdapter.setListener(new AudioFileAdapter.OnAudioClickListener() {
                                @Override
                                public void onAudioClick(AudioFile audioFile) {
                                    Bundle bundle = new Bundle();
                                    // isRawFile is false here, paired with the AudioFile path,
                                    // whereas AudioFragment sends true for its own entries.
                                    bundle.putBoolean("isRawFile", false);
                                    bundle.putString("resourcePath", audioFile.getPath());
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    // As in AudioFragment, the result is set before finish so that
                                    // it reaches the caller when the activity closes.
                                    LocalAudioFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                                    LocalAudioFragment.this.getActivity().finish();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
