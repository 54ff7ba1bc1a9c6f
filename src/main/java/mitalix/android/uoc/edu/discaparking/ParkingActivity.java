/*
 * Shows one parking, passed in as a serialized Parking: its address, place count, load sides,
 * layout, a picture from Firebase Storage and any warning. onCreate fills the views once, while
 * getPicture fetches the picture asynchronously and loads it into the image view with Glide. For a
 * parking with a warning, turning the switch on finishes with RESULT_OK and the text "false" as
 * intent data, which the caller reads back as a boolean. onClickGoToParking hands a route from the
 * caller's position to the parking to whichever app handles the view intent.
 */
package mitalix.android.uoc.edu.discaparking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import mitalix.android.uoc.edu.discaparking.model.Parking;

public class ParkingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView textView_address;
    private TextView textView_places;
    private TextView textView_warning;

    private ImageView imageView_picture;
    private ImageView imageView_warning;

    private Switch switch_active;

    private CheckBox checkBox_left_load;
    private CheckBox checkBox_rear_load;
    private CheckBox checkBox_right_load;

    private RadioButton radioButton_batery;
    private RadioButton radioButton_line;

    private StorageReference mStorageReference;

    private Parking mParking;

    /**
     * The caller's position, received as a parcelable LatLng and used as the route's start point.
     */
    private LatLng mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);

        textView_address = (TextView) findViewById(R.id.tv_parking_adress);
        textView_places = (TextView) findViewById(R.id.tv_parking_places_number);
        textView_warning = (TextView) findViewById(R.id.tv_parking_warning);

        checkBox_left_load = (CheckBox) findViewById(R.id.cb_parking_left_load);
        checkBox_right_load = (CheckBox) findViewById(R.id.cb_parking_right_load);
        checkBox_rear_load = (CheckBox) findViewById(R.id.cb_parking_rear_load);

        radioButton_batery = (RadioButton) findViewById(R.id.rb_parking_batery);
        radioButton_line = (RadioButton) findViewById(R.id.rb_parking_line);

        switch_active = (Switch) findViewById(R.id.sw_parking_active);

        imageView_picture = (ImageView) findViewById(R.id.iv_parking_picture);
        imageView_warning = (ImageView) findViewById(R.id.iv_parking_warning);

        // Both extras must be present, because everything below reads mParking and the route uses
        // mLocation.
        mParking = (Parking) getIntent().getExtras().getSerializable("parking");
        mLocation = getIntent().getExtras().getParcelable("location");

        // Started before the fields are filled; the download completes later on its own.
        getPicture();

        textView_address.setText(mParking.getAdress());
        textView_places.setText(String.valueOf(mParking.getPlaces()));

        checkBox_left_load.setChecked(mParking.getLeftLoad());
        checkBox_right_load.setChecked(mParking.getRightLoad());
        checkBox_rear_load.setChecked(mParking.getRearLoad());

        radioButton_batery.setChecked(mParking.getBateryParking());
        radioButton_line.setChecked(mParking.getLineParking());
        // The warning text, switch and icon appear only for a parking with a warning, and only
        // then is the switch listener attached.
        if (mParking.getIsWarning()) {
            textView_warning.setVisibility(View.VISIBLE);
            textView_warning.setText(mParking.getWarning());
            switch_active.setVisibility(View.VISIBLE);
            switch_active.setOnCheckedChangeListener(this);
            imageView_warning.setVisibility(View.VISIBLE);
        }
    }

    private void getPicture() {
        mStorageReference = FirebaseStorage.getInstance().getReference();
            // The name is pictures/ plus getPicture() plus .jpg, the same form AddParkingActivity
            // uploads to, for example pictures/p41.38,2.17.jpg.
            mStorageReference
                    .child("pictures/"+mParking.getPicture()+".jpg")
                    .getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Glide is bound to this activity, so the load follows the activity's
                            // lifecycle.
                            Glide.with(ParkingActivity.this).load(uri).into(imageView_picture);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                                              @Override
                                              public void onFailure(@NonNull Exception e) {
                                                  Toast.makeText(ParkingActivity.this,"No picture found",Toast.LENGTH_LONG).show();
                                              }
                                          }
                    );
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only turning the switch on sends a result; turning it off again does nothing.
        if (isChecked) {
            Boolean isWarning = false;
            Intent data = new Intent();
            // The boolean travels as the data URI's text, "false", which the caller turns back
            // into a boolean with Boolean.valueOf.
            data.setData(Uri.parse(String.valueOf(isWarning)));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void onClickGoToParking(View view) {
        // saddr is the caller's position and daddr is the parking, each as latitude,longitude, for
        // example saddr=41.38,2.17&daddr=41.39,2.16.
        String req = "http://maps.google.com/maps?saddr="+mLocation.latitude+","+mLocation.longitude+"&daddr="+
                mParking.getLatitude()+","+mParking.getLongitude();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(req));
        startActivity(intent);
    }

    /**
     * Finishing without a result gives the caller null data, which it ignores.
     */
    public void onCancel(View view) {
        finish();
    }
}
