/*
 * Lists AudioFolder entries from a list held by reference, each row showing the folder's name and
 * a plural-aware count of its files. The holder is an inner class that reads folders and listener
 * from the adapter. A tap therefore passes the folder at the row's current position, and
 * setListener must come before the first tap.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AudioFile;
import app.media.AudioFolder;

import com.dalsarix.invitationmaker2.R;

import java.util.ArrayList;

/**
 * Lists folders of audio files by name with their file counts. A tap gives the folder to the
 * listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private final Context context;
    private final ArrayList<AudioFolder> folders;
    private OnFolderClickListener listener;

    public FolderAdapter(Context context, ArrayList<AudioFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        AudioFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        // The first size picks the plural form and the second fills the string's format, so 1 file
        // and 5 files can use different wording.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.audio_count,
                folder.getFiles().size(), folder.getFiles().size()));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public interface OnFolderClickListener {
        /**
         * The parameter is typed AudioFolder<AudioFile> while the list holds raw AudioFolder,
         * which is why the call site suppresses the unchecked warning.
         */
        void onFolderClick(AudioFolder<AudioFile> folder);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        FolderViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.txt_folder);
            count = v.findViewById(R.id.txt_count);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    listener.onFolderClick(folders.get(getLayoutPosition()));
                }
            });
        }
    }
}
