/*
 * Shows a list of AudioFile entries as rows inflated from item_audio_list, each showing the file's
 * name. The view holder is an inner class that reads the adapter's items and listener. A tap
 * therefore resolves to the entry at the row's current position and goes to the listener given
 * through setListener.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AudioFile;

import com.dalsarix.invitationmaker2.R;

import java.util.List;

/**
 * Shows each AudioFile by name. Taps go to the listener given through setListener.
 */
public class AudioFileAdapter extends RecyclerView.Adapter<AudioFileAdapter.AudioViewHolder> {

    private List<AudioFile> items;
    private OnAudioClickListener listener;

    public void setListener(OnAudioClickListener listener) {
        this.listener = listener;
    }

    /**
     * The context argument is not kept. The list is held by reference, so changes made by the
     * caller appear after a notify call.
     */
    public AudioFileAdapter(Context context, List<AudioFile> items) {
        super();
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // Only the title changes per bind; the click handler set in the holder needs no rebinding
        // because it looks up the item at tap time.
        AudioFile f = items.get(position);
        holder.title.setText(f.getName());
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, parent, false);
        return new AudioViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnAudioClickListener {
        void onAudioClick(AudioFile audioFile);
    }

    /**
     * The class is non-static so its click handler can reach the items and listener of the adapter
     * that created it.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public AudioViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.txt_item);
            ImageView thumb = v.findViewById(R.id.ic_audio);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires setListener to have been called before the first tap. The position
                    // is read at tap time, so it matches the row's current entry in items.
                    listener.onAudioClick(items.get(getLayoutPosition()));
                }
            });
        }
    }
}
