/*
 * Shows a grid of template thumbnails and reports taps and long presses to a listener with the
 * template's position and object. When source is "MY_TEMP", each thumbUri is treated as a file
 * path. Otherwise it is treated as a drawable resource name in this app's package. Every bind sets
 * the tile height to half the height given to the constructor and sets a premium badge from the
 * price type and purchase state. The static itemClicked flag is shared by all instances and is
 * only ever set to true here.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.database.Template;
import app.media.AppUtils;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;

import java.io.File;
import java.util.List;

public class TemplateGridAdapter extends RecyclerView.Adapter<TemplateGridAdapter.TemplateViewHolder> {

    Context context;
    String source;
    List<Template> items;
    private OnTemplateClickListener listener;
    /**
     * Tiles get half of this value at each bind. Integer division turns 601 into 300.
     */
    int itemHeight;

    /**
     * Static, so one flag covers every grid. This code only sets it to true, so resetting it is
     * left to other code.
     */
    public static boolean itemClicked = false;

    public void setListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    public TemplateGridAdapter(Context context, List<Template> items, String source, int height) {
        super();

        this.context = context;
        this.source = source;
        this.items = items;
        this.itemHeight = height;
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
        // Any exception in binding is printed, and the tile keeps whatever the recycled holder
        // last showed.
        try {

            holder.imageLayout.getLayoutParams().height = (itemHeight / 2);
            holder.image.getLayoutParams().height = (itemHeight / 2);

            Template t = items.get(position);

            // A null source throws here, and the outer catch then skips the whole bind.
            if (source.equals("MY_TEMP")) {

                // For the user's own templates, thumbUri is read as a file system path.
                File img = new File(t.getThumbUri());

                try {
                    Glide.with(context)
                            .load(img.getAbsoluteFile())
                            .thumbnail(0.1F)
                            .dontAnimate()
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .into(holder.image);
                } catch (NullPointerException e) {
                    // Only a NullPointerException from the Glide chain reaches this fallback. It
                    // decodes the no_image drawable and sets it directly.
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.no_image);

                    holder.image.setImageBitmap(icon);
                }

            } else {

                String s = t.getThumbUri();
                // getIdentifier returns 0 when no drawable has that name in this package.
                int resId = context.getResources().getIdentifier(s, "drawable", context.getPackageName());

                Glide.with(context)
                        .load(resId)
                        .thumbnail(0.1F)
                        .dontAnimate()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(holder.image);
            }

            // The badge is hidden for free templates, or for any template once a purchase exists.
            // Price types other than "Free" and "Paid" (a user's template has none) leave the
            // badge as the reused holder had it.
            if (t.getFreePaid() != null && (AppUtils.isPurchased(context) || t.getFreePaid().equals("Free"))) {
                holder.premiumIcon.setVisibility(View.GONE);
            } else if ("Paid".equals(t.getFreePaid())) {
                holder.premiumIcon.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // The exception is only logged, and nothing is redrawn.
            e.printStackTrace();
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_itemthumb, parent, false);

        return new TemplateViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refresh() {
        // Rebinds every tile, which is needed after items or the purchase state change, because
        // each bind reads both again.
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(TemplateViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public interface OnTemplateClickListener {
        void onTemplateClick(int position, Template t);

        void onTemplateLongClick(int position, Template t);
    }

    /**
     * This is an inner class, so the handlers use the adapter's current listener and items.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout imageLayout;
        final ImageView image, premiumIcon;

        public TemplateViewHolder(View view) {
            super(view);

            imageLayout = view.findViewById(R.id.lay_image);
            image = view.findViewById(R.id.image);
            premiumIcon = view.findViewById(R.id.premium_icon);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag is set before the listener runs, so it stays true even when the
                        // call below throws.
                        itemClicked = true;
                        // The item is read from the outer adapter at tap time; a tile that is
                        // being removed has no position (-1) and throws. Any exception is logged,
                        // and the grid is redrawn.
                        listener.onTemplateClick(getBindingAdapterPosition(), items.get(getBindingAdapterPosition()));

                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyDataSetChanged();
                    }
                }
            });


            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // There is no null check on listener. Without setListener, a long press throws
                    // NullPointerException, which is logged before the grid redraws.
                    try {
                        listener.onTemplateLongClick(getBindingAdapterPosition(), items.get(getBindingAdapterPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyDataSetChanged();
                    }
                    // Returning false leaves the long press unconsumed, so lifting the finger also
                    // triggers the click handler, which sets itemClicked and calls
                    // onTemplateClick.
                    return false;
                }
            });
        }
    }
}
