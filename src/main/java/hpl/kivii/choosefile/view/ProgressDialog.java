/*
 * Shows a modal, untitled dialog with a spinning image and an optional line of text. The message
 * travels through the fragment's argument bundle: newInstance stores it, onCreate reads it back,
 * and onCreateView hides the text view when the message is null or empty. The dialog cannot be
 * cancelled by the user, and its window is not dimmed, so the screen behind stays unshaded.
 */
package hpl.kivii.choosefile.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import hpl.kivii.choosefile.R;

public class ProgressDialog extends DialogFragment {

    private String message;

    public static ProgressDialog newInstance(String message) {
        Bundle bundle = new Bundle();
        // The "message" key must match the one read back in onCreate.
        bundle.putString("message", message);
        ProgressDialog dialog = new ProgressDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TranslucentDialog);
        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getString("message");
        }
        // With cancelling off, neither back press nor outside touch closes the dialog, so the
        // caller must dismiss it itself.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        ImageView ivProgress = view.findViewById(R.id.iv_progress);
        Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.progress);
        ivProgress.startAnimation(animation);
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // Setting dim amount to zero and clearing the dim flag together keep the content
            // behind fully visible.
            window.setDimAmount(0);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return view;
    }

    public void show(FragmentManager fragmentManager) {
        // A fixed tag means every instance shown this way is registered under the same name in the
        // fragment manager.
        super.show(fragmentManager, "ProgressDialog");
    }

}
