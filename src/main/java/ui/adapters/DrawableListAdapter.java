/*
 * Shows drawables looked up by name as Glide thumbnails and marks at most one row as selected. The
 * names array gives the order, and each name is resolved to a resource id through
 * AppUtils.getResId at every bind. Selection is one index: a tap moves it and redraws two rows,
 * while selectByName finds the first matching name and redraws the whole list.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AppUtils;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;

public class DrawableListAdapter extends RecyclerView.Adapter<DrawableListAdapter
        .ThumbnailViewHolder> {

    Context context;
    String[] names;

    /**
     * Starts at 500, which matches no row unless names has more than 500 entries, so nothing shows
     * as selected at first.
     */
    int selectedPosition = 500;

    public DrawableListAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public void onBindViewHolder(final ThumbnailViewHolder holder, final int position) {

        // The name is resolved again on every bind, and no ids are cached.
        int drawable = AppUtils.getResId(context, "drawable", names[position]);

        Glide.with(context)
                .load(drawable)
                .thumbnail(0.1F)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.image);


        // Both branches are needed because holders are recycled between rows.
        if (selectedPosition == position) {
            holder.selectionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previously selected row is redrawn first so its icon hides, then the newly
                // tapped row is redrawn so its icon shows.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter, parent, false);

        ThumbnailViewHolder vh = new ThumbnailViewHolder(v);
        // This clears focus on the parent RecyclerView, not on the row.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return vh;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A view type per position means holders are reused only for the same position.
        return position;
    }

    /**
     * name must not be null. If nothing matches, no row is selected. Either way the whole list is
     * redrawn.
     */
    public void selectByName(String name) {
        selectedPosition = 500;
        for (int i = 0; i < names.length; i++) {
            // Calling equals on name keeps a null entry in names from throwing. With duplicate
            // names the first index wins, because the loop breaks.
            if (name.equals(names[i])) {
                selectedPosition = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The three views are looked up once per holder and reused on every bind.
     */
    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView image, selectionIcon;
        LinearLayout container;

        public ThumbnailViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.item_image);
            selectionIcon = view.findViewById(R.id.view_image);
            container = view.findViewById(R.id.lay);
        }

    }

}
