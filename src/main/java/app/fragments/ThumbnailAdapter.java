/*
 * Supplies square thumbnails for an array of path strings. Each path goes through
 * JniUtils.decryptResourceJNI, and Glide loads the result. Later items show a lock icon unless
 * AppUtils.isPurchased. Rows are reused through a ViewHolder kept in the view tag. getItem returns
 * null and getItemId returns 0, so callers can only work with positions.
 */
package app.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.JniUtils;
import com.dalsarix.invitationmaker2.utility.CustomSquareImageView;

import app.media.AppUtils;

public class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    String[] paths;

    public ThumbnailAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
        LayoutInflater.from(context);
    }

    void loadThumbnail(String imagePath, ImageView imageHolder) {
        // Glide first shows a 10% size thumbnail, uses no_image as both placeholder and error
        // image, skips the crossfade and centre-crops.
        Glide.with(this.context).load(JniUtils.decryptResourceJNI(this.context, imagePath)).thumbnail(0.1F).dontAnimate().centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imageHolder);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.paths.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // the tag.
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_snap, null);
            holder = new ViewHolder();
            holder.thumbnail = view.findViewById(R.id.thumbnail_image);
            holder.lockIcon = view.findViewById(R.id.img_lock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        this.loadThumbnail(this.paths[position], holder.thumbnail);
        // items after the first nine are locked unless unlocked
        if (position > 8) {
            // isPurchased is read on every bind. So from position 9, the tenth cell, onward, the
            // icon disappears on the first refresh after a purchase.
            if (AppUtils.isPurchased(this.context)) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Set explicitly so that a recycled row from a locked position does not keep its icon.
            holder.lockIcon.setVisibility(View.GONE);
        }

        return view;
    }

    public class ViewHolder {
        CustomSquareImageView thumbnail;
        ImageView lockIcon;
    }
}
