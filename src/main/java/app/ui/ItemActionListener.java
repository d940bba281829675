/*
 * Single callback the editor implements to receive a picked colour int, with its way and position.
 */
package app.ui;

/**
 * The editor hears through this the colour picked by PickColorImageActivity: way says what it
 * colours ("txtColor", "txtShadow", "txtBg" or "stkr") and position the layer it was picked for.
 */
public interface ItemActionListener {
    void onItemAction(int color, String way, int position);
}
