/*
 * Shows the entries of the shared AppUtils.audioList in a vertical list. When one is picked, its
 * path goes back to the host activity as an OK result and that activity finishes. onCreateView
 * only inflates the layout. onViewCreated then sets up the RecyclerView, divider, adapter and
 * selection listener.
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

import app.media.AppUtils;
import app.media.DividerDecoration;

import com.dalsarix.invitationmaker2.R;

import ui.adapters.AudioListAdapter;

public class AudioFragment extends Fragment {
    private RecyclerView audioList;
    private AudioListAdapter audioAdapter;

    public AudioFragment() {
    }

    /**
     * Both parameters are ignored, and the fragment always gets an empty arguments bundle.
     */
    public static AudioFragment newInstance(String param1, String param2) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_audio, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.audioList = view.findViewById(R.id.audioRecyclerView);
        // Fixed size tells the RecyclerView that adapter changes never resize the list view
        // itself, so it skips re-measuring for them.
        this.audioList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.audioList.setLayoutManager(layoutManager);
        this.audioList.addItemDecoration(new DividerDecoration(this.getActivity(), DividerDecoration.VERTICAL, R.drawable.vw_divider_rv_file));
        this.audioAdapter = new AudioListAdapter(this.getActivity(), AppUtils.audioList);
        this.audioList.setAdapter(this.audioAdapter);
        this.audioAdapter.setListener(new AudioListAdapter.AudioSelectListener() {
            @Override
            public void onAudioSelected(String resourcePath) {
                Bundle bundle = new Bundle();
                // isRawFile true marks resourcePath as an AppUtils.audioList entry.
                // LocalAudioFragment sends false with an AudioFile path instead.
                bundle.putBoolean("isRawFile", true);
                bundle.putString("resourcePath", resourcePath);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result is set before finish so that it is delivered to the caller when the
                // activity closes.
                AudioFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                AudioFragment.this.getActivity().finish();
            }
        });
    }
}
