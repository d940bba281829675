package tabs;

/**
 * Stand-in for the MaterialTabs library (it.neokree:MaterialTabs, not served): what a
 * MaterialTabHost reports about its tabs.
 */
public interface TabListener {
    void onTabSelected(TabItem tab);

    void onTabReselected(TabItem tab);

    void onTabUnselected(TabItem tab);
}
