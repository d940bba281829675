package uz.shift.colorpicker;

/**
 * Stand-in for the listener of the colour picker library uz.shift:colorpicker (not served): told
 * the colour a LineColorPicker tap picked.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
