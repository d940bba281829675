/*
 * Fragment with one button that hands the choice of a photo to the hosting
 * SelectImageTwoActivity's pickImage.
 */
package app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.SelectImageTwoActivity;

/**
 * The own-image tab of the picker: a button that lets the user choose a photo to crop.
 */
public class ImagePickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_picker, container, false);
        // The host is cast at click time, not at creation, and must be SelectImageTwoActivity or
        // the cast throws.
        view.findViewById(R.id.btn_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectImageTwoActivity) getActivity()).pickImage();
            }
        });
        return view;
    }
}
