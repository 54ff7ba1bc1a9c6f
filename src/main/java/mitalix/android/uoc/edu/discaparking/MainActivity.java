/*
 * Shows a map of the parkings held by FirebaseManager, tracks the device position and starts the
 * screens that view, add or report a parking. Startup waits for two things that can finish in
 * either order: the map from getMapAsync, and the manager's ready flag, which a worker thread
 * polls. Whichever finishes second clicks the location button, which starts location updates and
 * draws the markers. The stored latitude and longitude supply the new parking's id and address,
 * the camera position and the route start passed to ParkingActivity. Child activities return
 * through onActivityResult, which hands their Parking or flag to the manager under
 * mParkingPosition, the list index chosen on a marker click or at insertion.
 */
package mitalix.android.uoc.edu.discaparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import mitalix.android.uoc.edu.discaparking.manager.FirebaseManager;
import mitalix.android.uoc.edu.discaparking.model.Parking;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener {

    /**
     * Request codes for the three child activities, matched in onActivityResult.
     */
    private static final int DATA_INTENT_PARKING = 1;
    private static final int DATA_INTENT_ADDPARKING = 2;
    private static final int DATA_INTENT_WARNING = 3;
    private static final String POLICE_PHONE_NUMBER = "092";


    private GoogleMap mMap;
    private UiSettings uiSettings;

    private Location location;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Stored position; it stays 0.0, 0.0 until a location arrives, and the id, address and camera
     * use whatever point it holds.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    private static final int LOCATION_REQUEST_CODE = 1;

    private SearchView searchView_address;

    private TextView textView_latitude;
    private TextView textView_longitude;

    private ImageButton imageButton_location;

    private FirebaseManager firebaseManager;

    private Parking mParking;

    /**
     * Set by OK in the warning dialog; the next matching marker click opens WarningActivity
     * instead of ParkingActivity and clears it.
     */
    private Boolean isWarningSelected = false;

    /**
     * Index into the manager's parking list, kept as text: set by onMarkerClick, or to the list
     * size when a parking is added.
     */
    private String mParkingPosition;

    /**
     * Written on the UI thread by instanceFirebase and read by onMapReady; together with a
     * non-null mMap, it decides which path clicks the location button and dismisses the spinner.
     */
    private Boolean isFirebaseReady = false;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchView_address = (SearchView) findViewById(R.id.sv_search_address);
        textView_latitude = (TextView) findViewById(R.id.tv_latitude);
        textView_longitude = (TextView) findViewById(R.id.tv_longitude);
        imageButton_location = (ImageButton) findViewById(R.id.button_location);
        // progress is assigned here, before either ready path can dismiss it.
        instanceFirebase();

            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * A spinner covers the screen while a worker thread waits for the manager. Once both it and the
     * map are ready, the location button is clicked on the UI thread, because views may only be
     * touched there.
     */
    private void instanceFirebase() {
        progress = ProgressDialog.show(this, "Firebase", "Loading", true);
        new Thread(new Runnable() {
            public void run() {
                firebaseManager = new FirebaseManager();
                // Polls the manager's flag without pausing until it reports ready.
                while (!firebaseManager.getIsReady()) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is set only after the wait loop above has exited. When the map
                        // comes later, onMapReady makes the click instead.
                        isFirebaseReady = true;
                        if (mMap != null) {
                            imageButton_location.performClick();
                            progress.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that is cancelled or finishes without data gives null data, so nothing changes.
        if(data != null) {
            if (requestCode == DATA_INTENT_PARKING && resultCode == RESULT_OK) {
                // ParkingActivity returns the text "false" as the intent data, so this passes
                // false for the parking picked on the marker click.
                firebaseManager.closeWarning(mParkingPosition, Boolean.valueOf(data.getDataString()));
            }
            if (requestCode == DATA_INTENT_WARNING && resultCode == RESULT_OK) {
                // WarningActivity returns the parking with its warning flag and text set; it is
                // stored at the index picked on the marker click.
                mParking = (Parking) data.getExtras().getSerializable("parking");
                firebaseManager.addWarning(mParkingPosition, mParking);
            }
            if (requestCode == DATA_INTENT_ADDPARKING && resultCode == RESULT_OK) {
                mParking = (Parking) data.getExtras().getSerializable("parking");
                // The new parking takes the next index; with 5 parkings already loaded, it becomes
                // "5".
                mParkingPosition = String.valueOf(firebaseManager.getParkingArrayList().size());
                firebaseManager.newParking(mParkingPosition, mParking);
            }
        }
    }

    public void onClickSearch(View view) {
        // Show search view
        searchView_address.setVisibility(View.VISIBLE);
        // Each click replaces the previous listener.
        searchView_address.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String addressName) {
                addressName = searchView_address.getQuery().toString();
                getPlace(addressName, null);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }
    /**
     * Callers pass null for addressList, which makes the geocoder run; a non-null list skips the
     * lookup and is used directly.
     */
    public void getPlace(String addressName, List<Address> addressList) {
        if (addressName != null && !addressName.equals("")) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            int maxResult = 3;
            // The lookup repeats while the result is still null, at most 3 attempts; any non-null
            // result, even an empty one, ends the loop.
            for (int position = 0; addressList == null && position < maxResult; position++)
            {
                try {
                    addressList = geocoder.getFromLocationName(addressName, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only the first match is used; with no match the camera stays where it is, but the
            // zoom and the hiding below still run.
            if (addressList != null && addressList.size()>0) {
                Address address = addressList.get(0);
                LatLng latLng = new LatLng(address.getLatitude(),address.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                Toast.makeText(getApplicationContext(), R.string.address_not_found, Toast.LENGTH_LONG).show();
            }
            mMap.animateCamera( CameraUpdateFactory.zoomTo(16) );
            searchView_address.setVisibility(View.INVISIBLE);
        }
    }

    public void onClickAddParking(View view) {
        createDialog(R.string.di_add_parking, R.string.di_add_parking_inf, "OK", R.string.cancel, 1);
    }

    public void onClickAddWarning(View view) {
        createDialog(R.string.di_add_warning, R.string.di_add_warning_inf, "OK", R.string.cancel, 2);
    }

    public void onClickCall(View view) {
        createDialog(R.string.di_call, R.string.di_call_inf, "OK", R.string.cancel, 3);
    }

    /**
     * button selects what OK does: 1 opens AddParkingActivity, 2 arms the next marker click as a
     * warning, and 3 opens the dialer with POLICE_PHONE_NUMBER.
     */
    public void createDialog(
            int diTitle,
            int diMessage,
            String positiveButton,
            int negativeButton,
            final Integer button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(diTitle)
                .setMessage(diMessage)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        switch (button) {
                            case 1:
                                addParking();
                                break;
                            case 2:
                                // No screen opens yet; the user must now tap a marker, which
                                // onMarkerClick handles.
                                isWarningSelected = true;
                                break;
                            case 3:
                                // ACTION_DIAL only fills in the dialer, so no call permission is
                                // needed.
                                startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + POLICE_PHONE_NUMBER)));
                                break;
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // remove the dialog
                    }
                });

        final Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * id and address come from the stored position, so 41.38, 2.17 gives id "41.38,2.17"; before
     * any fix the point is 0.0, 0.0.
     */
    private void addParking() {
        Intent intent = new Intent(this, AddParkingActivity.class);
        intent.putExtra("id", myId(myPosition()));
        // Reverse geocoding; an empty string is sent if no address is found.
        intent.putExtra("address", getAddressFromLatLng(myPosition()));
        intent.putExtra("latitude", mLatitude);
        intent.putExtra("longitude", mLongitude);
        startActivityForResult(intent, DATA_INTENT_ADDPARKING);
    }

    /**
     * Also run by performClick at startup once the map and the manager are both ready, so mMap is
     * already set on that path.
     */
    public void onClickGetMyPosition(View view) {
        // Permissions
        int hasLocationsPermission = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        if (hasLocationsPermission == PackageManager.PERMISSION_GRANTED) {
            // Location we have a permission
            mMap.setMyLocationEnabled(true);
            // location
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Can be null when GPS has no fix yet; onNewLocation then keeps the old position.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The listener of an earlier click is replaced, so each update arrives once.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    MainActivity.this.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // Both providers use 0 ms and 0 m, so every update is delivered. Each update becomes the
            // stored position and is shown in the text views.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            // Unlike onLocationChanged, this only stores the position and leaves the text views
            // unchanged.
            onNewLocation(location);
        } else {
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION);
            // When a rationale should be shown, no request is made and the position stays as it
            // was.
            if (!shouldProvideRationale) {
                // request permissions
                ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION},
                        LOCATION_REQUEST_CODE);
            }
        }
        // Runs with or without permission, so every click redraws the markers and moves the camera
        // to the stored position.
        setMarkersOnMap();
    }

    private void onNewLocation(Location location) {
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
    }

    public LatLng myPosition() {
        return new LatLng(mLatitude, mLongitude);
    }

    public String myId(LatLng myPosition) {
        // Plain double text joined by a comma, so 41.38 and 2.17 give "41.38,2.17"; callers use it
        // as a parking id.
        return myPosition.latitude + "," + myPosition.longitude;
    }

    private void setMarkersOnMap() {
        // All markers are removed first, so after each call the map matches the manager's list.
        mMap.clear();
        for(Parking parking: firebaseManager.getParkingArrayList()) {
            int image;
            if(parking.getIsWarning()) {
                image = R.mipmap.ic_marker_warning;
            } else {
                image = R.mipmap.ic_marker;
            }
            LatLng position = new LatLng(parking.getLatitude(),parking.getLongitude());
            // Anchor 0.5, 1 puts the bottom centre of the icon on the parking's point; each title
            // is a reverse-geocoded address, one lookup per parking.
            mMap.addMarker(
                    new MarkerOptions()
                            .position(position)
                            .title(getAddressFromLatLng(position))
                            .anchor(0.5f, 1)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(getResources(), image))
                            )
            );
        }
        mMap.moveCamera( CameraUpdateFactory.newLatLng(myPosition()));
        mMap.animateCamera( CameraUpdateFactory.zoomTo(16) );
    }

    /**
     * Returns the first address line of the first match, or an empty string when there is no match
     * or an IOException.
     */
    private String getAddressFromLatLng( LatLng latLng ) {
        Geocoder geocoder = new Geocoder( this, Locale.getDefault() );

        String address = "";
        try {
            List<Address> addresses = geocoder
                    .getFromLocation( latLng.latitude, latLng.longitude, 1 );
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get( 0 ).getAddressLine( 0 );
            }
        } catch (IOException e ) {
        }

        return address;
    }

    @Override
    protected void onDestroy() {
        // locationManager is set in the same branch that sets the listener, so it is non-null
        // here.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Enable ui
        uiSettings = mMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setAllGesturesEnabled(true);
        // Enable marker click
        mMap.setOnMarkerClickListener(this);
        // The second half of the startup handshake in instanceFirebase: if the manager was ready
        // first, this click draws the markers and removes the spinner.
        if (isFirebaseReady) {
            imageButton_location.performClick();
            progress.dismiss();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reached through the listener registered in onClickGetMyPosition, which forwards here;
        // each update overwrites the stored position and both text views.
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            textView_latitude.setText(Double.toString(mLatitude));
            textView_longitude.setText(Double.toString(mLongitude));
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Counts list entries, so a match yields its index, which onActivityResult later passes to
        // the manager.
        int position = 0;
        for (Parking parking: firebaseManager.getParkingArrayList()) {
            // Matches by exact equality of coordinates, so the marker must be built from the same
            // latitude and longitude, as setMarkersOnMap does.
            if(marker.getPosition().equals(
                    new LatLng(
                            parking.getLatitude(),
                            parking.getLongitude()))) {
                mParking = parking;
                mParkingPosition = String.valueOf(position);
                if (isWarningSelected) {
                    isWarningSelected = false;
                    Intent intent = new Intent(this, WarningActivity.class);
                    intent.putExtra("parking", mParking);
                    startActivityForResult(intent, DATA_INTENT_WARNING);
                } else {
                    Intent intent = new Intent(this, ParkingActivity.class);
                    intent.putExtra("parking", mParking);
                    // The current position goes as a parcelable LatLng, which ParkingActivity uses
                    // as the route start.
                    intent.putExtra("location", myPosition());
                    startActivityForResult(intent, DATA_INTENT_PARKING);
                }
            }
            position++;
        }
        // Returning true consumes the click, so the map neither shows the info window nor moves
        // the camera.
        return true;
    }
}
