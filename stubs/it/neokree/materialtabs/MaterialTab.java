/*
 * The library's tab also has icon and colour setters such as setIcon, setTextColor,
 * setPrimaryColor and setAccentColor; here only the title text can be set.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the MaterialTabs library (it.neokree:MaterialTabs, not served): one tab of a
 * MaterialTabHost, shown as a title. The title view is the private field "c", which the activities
 * style by reflection.
 */
public class MaterialTab {
    private final TextView c;
    private MaterialTabListener listener;
    private int position;

    /** hasIcon is taken for the library's signature; these tabs show text only. */
    public MaterialTab(Context context, boolean hasIcon) {
        c = new TextView(context);
        c.setGravity(Gravity.CENTER);
        c.setTextColor(Color.WHITE);
        c.setSingleLine(true);
        setSelected(false);
    }

    public MaterialTab setText(CharSequence text) {
        c.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public MaterialTabListener getTabListener() {
        return listener;
    }

    /** The index the host gave the tab when it was added. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TextView getView() {
        return c;
    }

    /** A selected tab has full-strength text on a lighter band; the others are dimmed. */
    public void setSelected(boolean selected) {
        c.setSelected(selected);
        c.setAlpha(selected ? 1f : 0.6f);
        c.setBackgroundColor(selected ? 0x40FFFFFF : Color.TRANSPARENT);
    }
}
