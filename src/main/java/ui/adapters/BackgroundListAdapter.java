/*
 * Shows an array of drawable resource ids as Glide thumbnails and marks at most one row with a
 * selection icon. The selection is one index held in the adapter. Tapping a row redraws the old
 * row and the new row, while setSelectedPosition lets a caller set the index and redraws every
 * row.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;

public class BackgroundListAdapter extends RecyclerView.Adapter<BackgroundListAdapter
        .BackgroundViewHolder> {

    Context context;
    int[] resourceIds;

    /**
     * Starts at 500, which matches no row unless the array has more than 500 entries, so no icon
     * shows at first.
     */
    int selectedPosition = 500;

    public BackgroundListAdapter(Context context, int[] resourceIds) {
        this.context = context;
        this.resourceIds = resourceIds;
    }

    @Override
    public void onBindViewHolder(final BackgroundViewHolder holder, final int position) {

        Glide.with(context)
                .load(resourceIds[position])
                .thumbnail(0.1F)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.image);


        // Holders are reused between rows, so both branches must set the icon. INVISIBLE keeps the
        // icon's space in the layout.
        if (selectedPosition == position) {
            holder.selectionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old row is redrawn before the index moves and the new row after it, so only
                // those two rows bind again instead of the whole list.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapterbg, parent, false);

        BackgroundViewHolder vh = new BackgroundViewHolder(v);
        // This clears focus on the RecyclerView itself, not on the new row, and it repeats for
        // every holder created.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return vh;
    }

    /**
     * Any value is accepted. A value outside 0..length-1 leaves every icon hidden after the full
     * redraw.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return resourceIds.length;
    }

    @Override
    public long getItemId(int position) {
        // These ids have an effect only if stable ids are turned on for this adapter.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position
        // it was created for.
        return position;
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        ImageView image, selectionIcon;
        LinearLayout container;

        public BackgroundViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.item_image);
            selectionIcon = view.findViewById(R.id.view_image);
            container = view.findViewById(R.id.lay);
        }

    }

}
