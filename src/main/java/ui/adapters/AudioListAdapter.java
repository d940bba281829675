/*
 * Lists an array of track names, showing for each the string resource found under that name
 * through AppUtils.getResId. The row whose name was passed to setSelected is highlighted. A tap
 * reports the name at the row's current position to the listener, which must be set before the
 * first tap.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import com.dalsarix.invitationmaker2.R;

/**
 * Lists the bundled tracks by their labels (the string of the same name as the track). A tap gives
 * the track's name to the listener; the track named by setSelected is marked.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    private final Context context;
    private final String[] names;
    private AudioSelectListener listener;
    /**
     * The name of the highlighted track; null, its starting value, highlights none, since equals
     * on null is false.
     */
    private String selected;

    public AudioListAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    public void setListener(AudioSelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(String name) {
        selected = name;
        // Rebinds every row, so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_list, parent, false);
        return new AudioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        String name = names[position];
        // setText here takes a resource id, so each name needs a string resource of exactly that
        // name.
        holder.title.setText(AppUtils.getResId(context, "string", name));
        // Resource 0 clears the background; this is needed because a recycled row may still carry
        // the highlight of another track.
        holder.itemView.setBackgroundResource(name.equals(selected) ? R.color.audio_selected : 0);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public interface AudioSelectListener {
        void onAudioSelected(String name);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        AudioViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.txt_item);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAudioSelected(names[getLayoutPosition()]);
                }
            });
        }
    }
}
