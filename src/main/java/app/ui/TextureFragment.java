/*
 * A BackgroundFragment that lists the texture names under the "Texture" profile instead of its
 * own.
 */
package app.ui;

import com.dalsarix.invitationmaker2.R;

/**
 * The textures tab of the picker: like the backgrounds, but PosterActivity tiles the pick.
 */
public class TextureFragment extends BackgroundFragment {

    public TextureFragment() {
        profile = "Texture";
        items = R.array.texture_names;
    }
}
