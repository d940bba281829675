/*
 * Supplies the TextViews of a font grid from an array of asset font paths. getView reuses recycled
 * TextViews and loads each font's Typeface once into a cache indexed like fonts. Each row shows
 * the file name without its extension. setSelected changes which position is drawn black on white
 * and refreshes the views.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.media.AppUtils;

/**
 * The editor's font grid: each font's name drawn in that font (a font file in the assets), the
 * selected one marked.
 */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;
    /**
     * A cache parallel to fonts; an entry stays null until its row is first shown, and after that
     * the font is never loaded again.
     */
    private final Typeface[] typefaces;
    private int selected = -1;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        typefaces = new Typeface[fonts.length];
    }

    /**
     * -1 marks none.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextViews for its rows.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(context, 48)));
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
        }
        if (typefaces[position] == null)
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), fonts[position]);
        String name = fonts[position];
        // Cuts at the last dot, so "CALIBRI.ttf" shows as "CALIBRI". A name with no dot, or whose
        // only dot comes first as in ".ttf", shows whole.
        view.setText(name.substring(0, name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length()));
        view.setTypeface(typefaces[position]);
        // Both colours are set on every call, so a recycled view loses a highlight left from
        // another position.
        view.setTextColor(position == selected ? Color.BLACK : Color.WHITE);
        view.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
        return view;
    }
}
