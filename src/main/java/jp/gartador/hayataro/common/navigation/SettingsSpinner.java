/*
 * A Spinner that opens a SettingsDialog fragment on click instead of its own dropdown, passing the
 * current title and cancelable flag. It can also fire a listener on every setSelection, even when
 * the position is unchanged. performClick casts the context to FragmentActivity, so the spinner
 * must be created with one.
 */
package jp.gartador.hayataro.common.navigation;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import jp.gartador.hayataro.R;

public class SettingsSpinner extends Spinner{

    private Context context;
    private String title = null;
    private boolean cancelable = true;
    SettingsDialog dialog;
    AdapterView.OnItemSelectedListener itemSelectedListener;


    public SettingsSpinner(Context context) {
        super(context);
        this.context = context;
        // This default comes from a string resource; set_title replaces it for the next click.
        title = context.getString(R.string.menu_settings);

    }

    /**
     * Resource release.
     */
    public void release() {

        this.context = null;
        
        if (dialog != null){
        	dialog = null;
        }
        
        itemSelectedListener = null;
    }

    @Override
    public boolean performClick(){

        Bundle bundle = new Bundle();
        bundle.putString( "title", title );
        // A new dialog is made on every click and holds a reference back to this spinner.
        dialog = new SettingsDialog();
        dialog.setArguments(bundle);
        dialog.setTitle( title );
        dialog.setSpinner( this );
        dialog.setCancelable( cancelable );
        dialog.show( ((FragmentActivity)context).getSupportFragmentManager(), "spinner");

        return true;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * The listener is called on every call, with a null parent and view and id 0.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if( itemSelectedListener != null ) {
            itemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }
    public void set_cancelable(boolean cancelable){
        this.cancelable = cancelable;
    }
    public void set_title(String title){
        this.title = title;
    }
}
