package it.neokree.materialtabs;

/**
 * Stand-in for the MaterialTabs library (it.neokree:MaterialTabs, not served): what a
 * MaterialTabHost reports about its tabs.
 */
public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
