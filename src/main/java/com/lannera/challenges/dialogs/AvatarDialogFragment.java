/*
 * Offers avatar sources in a title-less dialog: taking a photo, importing, and importing from
 * Twitter or Facebook. Each of those four buttons calls its listener method and then dismisses;
 * cancel dismisses only. The two social buttons are turned visible only when ShareController
 * reports that service as logged in.
 */
package com.lannera.challenges.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lannera.challenges.R;
import com.lannera.challenges.helperclasses.ShareController;

public class AvatarDialogFragment extends DialogFragment {

    /**
     * Set by newInstance only, so a fragment recreated by the system has none and its buttons just
     * close the dialog.
     */
    private AvatarDialogListener listener;

    public interface AvatarDialogListener {
        public void onImportButtonClicked();
        public void onImportFromTwitterButtonClicked();
        public void onImportFromFacebookButtonClicked();
        public void onTakePhotoButtonClicked();
    }

    public AvatarDialogFragment() {
        // Required empty public constructor
    }

    public static AvatarDialogFragment newInstance(AvatarDialogListener listener) {
        AvatarDialogFragment fragment = new AvatarDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_avatar_dialog, container, false);

        // No-title must be requested before the view becomes the dialog's content, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // setCancelable is left alone, so back press also closes the dialog, with no listener
        // call.
        Button buttonCancel = (Button) v.findViewById(R.id.avatarDialogCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() closes the dialog and removes this fragment as well.
                dismiss();
            }
        });

        Button buttonTakePhoto = (Button) v.findViewById(R.id.avatarDialogTakePhoto);
        buttonTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener runs first, so it acts while the dialog is still up.
                    listener.onTakePhotoButtonClicked();
                }
                dismiss();
            }
        });

        Button buttonImport = (Button) v.findViewById(R.id.avatarDialogImport);
        buttonImport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImportButtonClicked();
                }
                dismiss();
            }
        });

        Button buttonImportFromTwitter = (Button) v.findViewById(R.id.avatarDialogImportFromTwitter);
        buttonImportFromTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImportFromTwitterButtonClicked();
                }
                dismiss();
            }
        });

        Button buttonImportFromFacebook = (Button) v.findViewById(R.id.avatarDialogImportFromFacebook);
        buttonImportFromFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImportFromFacebookButtonClicked();
                }
                dismiss();
            }
        });

        // Visibility is only raised here, never lowered; when a service is not logged in, its
        // button keeps whatever visibility the layout gives it.
        if (ShareController.isFacebookLogged(getActivity())) {
            buttonImportFromFacebook.setVisibility(View.VISIBLE);
        }

        if (ShareController.isTwitterLogged(getActivity())) {
            buttonImportFromTwitter.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
