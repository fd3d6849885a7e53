package jp.gartador.hayataro.common.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.DialogFragment;

/**
 * The choice dialog a SettingsSpinner opens: its title and the spinner's items, the current one
 * checked. A pick selects that item on the spinner and closes the dialog.
 */
public class SettingsDialog extends DialogFragment {

    private String title;
    private SettingsSpinner spinner;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSpinner(SettingsSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setSpinner must be called before the dialog is created.
        SpinnerAdapter adapter = spinner.getAdapter();
        CharSequence[] items = new CharSequence[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            // Each item is shown as its String.valueOf text; a null item shows as "null".
            items[i] = String.valueOf(adapter.getItem(i));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, spinner.getSelectedItemPosition(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spinner.setSelection(which);
                        dismiss();
                    }
                })
                .create();
    }
}
