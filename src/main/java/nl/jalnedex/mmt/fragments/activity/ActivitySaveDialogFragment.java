/*
 * Dialog for entering comments on a finished activity. The text field is bound TWO_WAY to the view
 * model's Comments property, and the button runs the view model's save-comments command.
 * setViewModel must be called before the dialog shows, because onCreateView uses mViewModel
 * directly.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bindroid.BindingMode;
import com.bindroid.ui.EditTextTextProperty;
import com.bindroid.ui.UiBinder;

import nl.jalnedex.bindroid.commands.CommandBinder;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.viewmodels.ActivitySaveViewModel;

public class ActivitySaveDialogFragment extends DialogFragment {

    private Button saveButton;
    private ActivitySaveViewModel mViewModel;

    public ActivitySaveDialogFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The title is set on the dialog window, so this requires the fragment to be shown as a
        // dialog.
        getDialog().setTitle(getString(R.string.activity_save_comments));
        View v = inflater.inflate(R.layout.activity_save_activity_dialog, container, false);
        saveButton = (Button) v.findViewById(R.id.save_comments_button);
        CommandBinder.bind(saveButton, this.mViewModel.getSaveCommentsCommand());
        UiBinder.bind(new EditTextTextProperty((EditText)v.findViewById(R.id.txtCommentaarInput)),
                mViewModel.mDataViewModel, "Comments", BindingMode.TWO_WAY);
        return v;
    }

    public void setViewModel(ActivitySaveViewModel viewModel) {
        mViewModel = viewModel;
    }
}
