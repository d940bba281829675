/*
 * Closes the survey panel when any view this listener is attached to is clicked.
 */
package app.survey;

import android.view.View;

public final class PanelClickListener implements View.OnClickListener {
    public final SurveyPanel panel;

    @Override
    public final void onClick(View view) {
        this.panel.close();
    }

    public PanelClickListener(SurveyPanel panel) {
        this.panel = panel;
    }
}
