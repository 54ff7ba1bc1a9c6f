/*
 * Collects a new parking's layout, load sides and place count from a form and returns them as a
 * Parking to the activity that started it for a result. The caller supplies id, address, latitude
 * and longitude as extras, which onCreate reads once. onClickAddParking combines them with the
 * checked boxes, the radio buttons and the place count, then finishes with RESULT_OK. onAddPicture
 * opens the camera, and onActivityResult shrinks the returned thumbnail and uploads it to Firebase
 * Storage under a name built from the same id, reporting the outcome with a toast. Cancelling
 * finishes without setting a result.
 */
package mitalix.android.uoc.edu.discaparking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

import mitalix.android.uoc.edu.discaparking.model.Parking;

public class AddParkingActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches the camera result against.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private Double latitude;
    private Double longitude;
    /**
     * Coordinate text from the caller, such as "41.38,2.17"; it is the parking id and, prefixed
     * with "p", the picture's storage name.
     */
    private String id;
    private String address;

    private Parking mParking;

    private RadioButton radioButton_batery;
    private RadioButton radioButton_line;

    private CheckBox checkBox_left_load;
    private CheckBox checkBox_right_load;
    private CheckBox checkBox_rear_load;

    private EditText editText_places;

    private FirebaseStorage firebaseStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_parking);

        radioButton_batery = (RadioButton) findViewById(R.id.rb_add_parking_batery);
        radioButton_line = (RadioButton) findViewById(R.id.rb_add_parking_line);

        checkBox_left_load = (CheckBox) findViewById(R.id.cb_add_parking_left_load);
        checkBox_right_load = (CheckBox) findViewById(R.id.cb_add_parking_right_load);
        checkBox_rear_load = (CheckBox) findViewById(R.id.cb_add_parking_rear_load);

        editText_places = (EditText) findViewById(R.id.et_add_parking_places);

        // getExtras() must be non-null, so this activity must be started with its extras;
        // getDouble gives 0.0 for a missing key.
        id = getIntent().getExtras().getString("id");
        address = getIntent().getExtras().getString("address");
        latitude = getIntent().getExtras().getDouble("latitude");
        longitude = getIntent().getExtras().getDouble("longitude");

        firebaseStorage = FirebaseStorage.getInstance();
    }

    public void onCancel(View view) {
        finish();
    }

    public void onClickAddParking(View view) {
        // An empty place count is written back as "1" before parsing, so one place is both stored
        // and shown.
        if (editText_places.getText().toString().isEmpty()) {
            editText_places.setText("1");
        }
        // The fourth argument, "p"+id, is the same name the upload in onActivityResult uses inside
        // pictures/; for example, id "41.38,2.17" gives "p41.38,2.17".
        mParking = new Parking(
                id,
                address,
                "092",
                "p"+id,
                "",
                false,
                checkBox_right_load.isChecked(),
                checkBox_left_load.isChecked(),
                checkBox_rear_load.isChecked(),
                radioButton_batery.isChecked(),
                radioButton_line.isChecked(),
                Integer.parseInt(editText_places.getText().toString()),
                latitude,
                longitude
        );
        Intent data = new Intent();
        // The caller reads this back with getSerializable("parking"), under the same key.
        data.putExtra("parking", mParking);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onAddPicture(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, the click does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Without an output URI, the camera app returns only a small thumbnail bitmap under
            // the "data" extra.
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            // Scaled to exactly 250 by 140 pixels whatever the source aspect ratio; false turns
            // off filtering.
            Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, 250, 140, false);
            // Gives a storage path such as pictures/p41.38,2.17.jpg, and a second capture uses the
            // same path.
            StorageReference storageRef = firebaseStorage.getReference().child("pictures/p"+id+".jpg");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the whole image is held in memory and sent
            // as one byte array.
            resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            UploadTask uploadTask = storageRef.putBytes(byteArray);
            // The upload runs asynchronously and only a toast reports its outcome; the form result
            // set in onClickAddParking does not wait for it.
            uploadTask
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(getBaseContext(),"Fail upload",Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                              @Override
                                              public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                  Toast.makeText(getBaseContext(),"Upload succesfull",Toast.LENGTH_LONG).show();
                                              }
                                          }
                    );
        }
    }
}
