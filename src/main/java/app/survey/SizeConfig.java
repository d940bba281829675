/*
 * Implementations return two percentages, one per axis, for sizing the panel.
 */
package app.survey;

/** The survey panel's size, as percentages of the space it has. */
public interface SizeConfig {
    int getWidthPercentage();

    int getHeightPercentage();
}
