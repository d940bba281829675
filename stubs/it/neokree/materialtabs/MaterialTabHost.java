package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MaterialTabs library's tab bar (it.neokree:MaterialTabs, not served): lays its
 * tabs out side by side in equal widths and tells each tab's listener when it is selected,
 * reselected or unselected, by a tap or by setSelectedNavigationItem.
 */
public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    /**
     * The library's XML attributes, such as primaryColor, accentColor, textColor and hasIcons, are
     * not read here; a fixed colour is used only when the layout sets no background.
     */
    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(0xFF3F51B5);
        }
    }

    /** The first tab added starts selected, without a callback. */
    public void addTab(final MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tab.getView().setOnClickListener(v -> {
            if (tab.getPosition() == selected) {
                MaterialTabListener listener = tab.getTabListener();
                if (listener != null) listener.onTabReselected(tab);
            } else {
                setSelectedNavigationItem(tab.getPosition());
            }
        });
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected < 0) {
            selected = 0;
            tab.setSelected(true);
        }
    }

    public void setSelectedNavigationItem(int position) {
        if (position == selected || position < 0 || position >= tabs.size()) return;
        MaterialTab old = selected >= 0 ? tabs.get(selected) : null;
        MaterialTab tab = tabs.get(position);
        selected = position;
        if (old != null) {
            old.setSelected(false);
            if (old.getTabListener() != null) old.getTabListener().onTabUnselected(old);
        }
        tab.setSelected(true);
        if (tab.getTabListener() != null) tab.getTabListener().onTabSelected(tab);
    }
}
