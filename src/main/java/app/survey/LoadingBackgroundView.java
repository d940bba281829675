/*
 * Full-size plain view used as a backdrop. Its color is taken from the provider's configuration
 * when it is constructed, and show and hide only toggle visibility.
 */
package app.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The lint suppression is needed because the view has no (Context, AttributeSet) constructor, so
 * it can only be created in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public final class LoadingBackgroundView extends View implements LoadingView {
    
    public final ConfigurationProvider provider;
    
    public LoadingBackgroundView(Context context, ConfigurationProvider provider) {
        super(context);
        this.provider = provider;
        
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        
        this.applyBackground();
    }
    
    @Override
    public void hide() {
        // GONE, so the hidden view takes no layout space.
        this.setVisibility(View.GONE);
    }
    
    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }
    
    /**
     * Falls back to white when there is no configuration or when Color.parseColor rejects the
     * string with IllegalArgumentException. The method is public, so calling it again picks up a
     * newer configuration.
     */
    public final void applyBackground() {
        SurveyConfiguration configuration = this.provider.getConfiguration();
        if (configuration != null) {
            try {
                this.setBackgroundColor(Color.parseColor(configuration.backgroundColor));
            } catch (IllegalArgumentException e) {
                this.setBackgroundColor(Color.WHITE);
            }
        } else {
            this.setBackgroundColor(Color.WHITE);
        }
    }
}
