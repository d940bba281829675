/*
 * Shows a list of image paths as Glide thumbnails, with an optional video badge on every row, and
 * passes taps and long presses to a listener. The paths list is shared with the caller: removeItem
 * changes it and notifies the removal, and the click handlers read the row's position at tap time
 * to pick the path from the same list.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsarix.invitationmaker2.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private Context context;
    /**
     * The caller's list is stored by reference. Changes made outside this adapter show only after
     * a notify call, and removeItem changes the caller's list too.
     */
    private List<String> paths;
    private OnGalleryItemListener listener;
    private boolean showVideoIcon = false;

    public GalleryAdapter(Context context, List<String> paths, boolean showVideoIcon) {
        super();
        this.context = context;
        this.paths = paths;
        this.showVideoIcon = showVideoIcon;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // Disk and memory caching are both off, so every bind reads the file again from its path.
        // A file rewritten under the same path then shows its new content. thumbnail(0.1F) first
        // shows a tenth-size version.
        Glide.with(context)
                .load(paths.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.1F)
                .dontAnimate()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image)
                .into(holder.image);

        // One flag covers every row. Both branches are set for reused holders, and GONE also frees
        // the badge's space.
        if (showVideoIcon) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_adapter_item, parent, false);

        GalleryViewHolder vh = new GalleryViewHolder(v);
        // This clears focus on the RecyclerView itself each time a holder is made.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return vh;
    }

    /**
     * pos must be in 0..size-1, or List.remove throws before any notify call. Only the removed row
     * animates out, and the rows after it shift up one place.
     */
    public void removeItem(int pos) {
        paths.remove(pos);
        notifyItemRemoved(pos);
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Passing null turns taps off, because both handlers check for a listener.
     */
    public void setListener(OnGalleryItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // These ids matter only if stable ids are turned on.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    public interface OnGalleryItemListener {
        void onItemClick(String path, int position);

        void onItemLongClick(String path, int position);
    }


    /**
     * This is an inner class, so the click handlers read the adapter's current paths and listener
     * instead of values copied at construction.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView image, videoIcon;

        public GalleryViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.item_image);
            videoIcon = view.findViewById(R.id.ic_video);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. After removeItem, the listener gets
                    // the row's current index and path, not the ones from bind time; a row that
                    // is being removed has none and takes no tap.
                    int position = getBindingAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(paths.get(position), position);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getBindingAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemLongClick(paths.get(position), position);
                    }
                    // Returning false leaves the long press unconsumed, so lifting the finger
                    // afterwards also delivers onItemClick for the same row.
                    return false;
                }
            });

        }
    }

}
