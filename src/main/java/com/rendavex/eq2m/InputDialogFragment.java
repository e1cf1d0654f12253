/*
 * Shows a dialog with a single text field, prefilled with the stored widget signature URL, and
 * hands the trimmed text to the host activity when Done is tapped. The host must implement
 * InputDialogListener; the dialog itself stores nothing.
 */
package com.rendavex.eq2m;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rendavex.eq2m.classes.SharedPref;

public class InputDialogFragment extends SherlockDialogFragment {

    public static final String DIALOG_TAG = "InputDialog";
    
    public interface InputDialogListener {
        void onFinishInputDialog(String inputText);
    }
    
    public InputDialogFragment() {}

    public static InputDialogFragment newInstance() {
        return new InputDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	final View v = inflater.inflate(R.layout.dialog_inputfragment, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setView(v);
        final EditText inputValue = (EditText) v.findViewById(R.id.inputValue);
        final Button btnDone = (Button) v.findViewById(R.id.btnDone);
        String EQ2WireSigImageURL = SharedPref.getWidgetSignatureURL();
        inputValue.setText(EQ2WireSigImageURL);
        btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			// The host is cast at tap time, so an activity without InputDialogListener fails
    			// here with a ClassCastException.
    			InputDialogListener activity = (InputDialogListener) getActivity();
    			activity.onFinishInputDialog(inputValue.getText().toString().trim());
    			dismiss();
			}
		});
        Dialog dialog = builder.create();
        // Asks for the soft keyboard to show when the dialog window gets focus, so the field can
        // be edited without tapping it first.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

}
