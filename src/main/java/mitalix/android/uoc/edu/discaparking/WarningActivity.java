/*
 * Lets the user pick a reason for a parking warning and returns the caller's Parking with the
 * warning flag and text set. The parking arrives as a serialized extra. onClickAddWarning reads
 * the checked radio button, takes the text from a string resource or from the free-text field, and
 * finishes with RESULT_OK. onRadioButtonClicked shows the free-text field and its label only while
 * the other choice is picked.
 */
package mitalix.android.uoc.edu.discaparking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import mitalix.android.uoc.edu.discaparking.model.Parking;

public class WarningActivity extends AppCompatActivity {

    private RadioButton radioButton_construction;
    private RadioButton radioButton_not_exists;
    private RadioButton radioButton_other;

    private EditText editText_other;

    private TextView textView_other;

    private Parking mParking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        radioButton_construction = (RadioButton) findViewById(R.id.rb_warning_construction);
        radioButton_not_exists = (RadioButton) findViewById(R.id.rb_warning_not_exists);
        radioButton_other = (RadioButton) findViewById(R.id.rb_warning_other);

        editText_other = (EditText) findViewById(R.id.et_warning_other);

        textView_other = (TextView) findViewById(R.id.tv_warning_other);

        // Hidden at start, because the free-text choice is not picked yet.
        editText_other.setVisibility(View.INVISIBLE);
        textView_other.setVisibility(View.INVISIBLE);

        mParking = (Parking) getIntent().getExtras().getSerializable("parking");
    }

    public void onClickAddWarning(View view) {
        // The flag is set even when no reason is checked, and in that case the warning text stays
        // empty.
        mParking.setIsWarning(true);
        String warning = "";
        if (radioButton_construction.isChecked()) {
            // The stored text comes from string resources, so it is in the language the device
            // uses when the warning is made.
            warning = getResources().getString(R.string.in_construccion_bdd);
        } else if (radioButton_not_exists.isChecked()) {
            warning = getResources().getString(R.string.not_exists_bdd);
        } else if (radioButton_other.isChecked()) {
            warning = editText_other.getText().toString();
            if (editText_other.getText().toString().isEmpty()) {
                editText_other.setText(" ");
            }
        }
        mParking.setWarning(warning);
        Intent data = new Intent();
        data.putExtra("parking", mParking);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called with the clicked radio button: the two fixed reasons hide the free-text field and its
     * label, and the other choice shows them.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rb_warning_construction:
                // hide edit text
                if (checked) {
                    editText_other.setVisibility(View.INVISIBLE);
                }
                textView_other.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_warning_not_exists:
                // hide edit text
                if (checked) {
                    editText_other.setVisibility(View.INVISIBLE);
                }
                textView_other.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_warning_other:
                // show edit text
                if (checked) {
                    editText_other.setVisibility(View.VISIBLE);
                }
                textView_other.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Finishing without a result makes the caller skip the warning.
     */
    public void onCancel(View view) {
        finish();
    }
}
