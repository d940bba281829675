/*
 * Contract for an overlay that can be shown, hidden, reloaded and given a loading view.
 */
package app.survey;

import android.view.View;

public interface SurveyOverlay {
    void show();
    
    void hide();
    
    void reload();
    
    LoadingView getPollfishLoadingView();
    
    void setLoadingView(View v);
}
