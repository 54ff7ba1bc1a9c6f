/*
 * Drives the app's screens under Robolectric against the database node "parkings", which is
 * emptied before each test with fine location granted. Each test seeds parkings by index through
 * start and waits for MainActivity's load. It then taps views, answers dialogs and hands finished
 * forms' results back to MainActivity through close. Outcomes are read from the map view, toasts,
 * started intents or a fresh FirebaseManager. TestGeocoder fixes every address and search result,
 * and the helpers share the request field, so opened must run before close for the same form.
 */
package mitalix.android.uoc.edu.discaparking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mitalix.android.uoc.edu.discaparking.manager.FirebaseManager;
import mitalix.android.uoc.edu.discaparking.model.Parking;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real bitmaps, which assertIcon and the photo test compare and decode. The
 * Config installs TestGeocoder in every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DiscaParkingTest.TestGeocoder.class)
public class DiscaParkingTest {

    /** The phone's geocoder: every point is "Street lat,lng"; of names, only "Plaza Mayor" is known. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * For example, (41.38, 2.17) gives the single line "Street 41.38,2.17". The tests expect
         * that text on markers and as a new parking's address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Street " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }

        /**
         * "Plaza Mayor" gives one address at 40.41,-3.7. Any other name gives an empty list, which
         * the app turns into the not-found toast.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(40.41);
            address.setLongitude(-3.7);
            return name.equals("Plaza Mayor") ? Collections.singletonList(address) : new ArrayList<Address>();
        }
    }

    /**
     * The same node FirebaseManager listens to, used here to seed and wipe data.
     */
    private final DatabaseReference parkings = FirebaseDatabase.getInstance().getReference("parkings");
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Intent request;

    @Before
    public void emptyDatabaseAndAllowLocation() {
        // Removing the node keeps parkings from an earlier test out of this one. The permission
        // test revokes the permission again before it calls start.
        parkings.setValue(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    }

    /**
     * Keys "0", "1", ... match the position keys FirebaseManager uses. When start returns, the
     * loading dialog is gone, so the stored parkings are already markers on the map.
     */
    private void start(Parking... stored) throws InterruptedException {
        for (int i = 0; i < stored.length; i++) {
            parkings.child(String.valueOf(i)).setValue(stored[i]);
        }
        // setup drives the activity through create, start and resume, so location updates and the
        // database load begin here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        StartApp.idleUntilLoaded();
    }

    /**
     * Picture and id both come from the coordinates, so each parking's picture name is unique per
     * point.
     */
    private static Parking parking(double latitude, double longitude, boolean isWarning) {
        return new Parking(latitude + "," + longitude, "Street " + latitude, "092", "p" + latitude + "," + longitude,
                isWarning ? "Broken" : "", isWarning, true, false, true, false, true, 3, latitude, longitude);
    }

    /**
     * Sleeps 20 ms and then runs queued main-thread tasks, 25 times (about half a second). This
     * gives database and location callbacks time to be handled before the next assertion.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The simulated fix reaches MainActivity's registered listener during idle. The location
     * button click then acts on that fix.
     */
    private void locateAt(double latitude, double longitude) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
        main.findViewById(R.id.button_location).performClick();
    }

    /**
     * Idling after the click runs whatever the dialog button posted before the test continues.
     */
    private void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 0 of the map view is the camera line, so marker 0 is child 1. Markers follow in the
     * order they were added.
     */
    private View marker(int index) {
        return ((ViewGroup) main.findViewById(R.id.map)).getChildAt(index + 1);
    }

    /**
     * Text of the form "41.38,2.17 zoom 16.0": the target and zoom after the last camera move.
     */
    private String camera() {
        return ((TextView) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0)).getText().toString();
    }

    /**
     * Takes the next intent that from started for a result and checks that it targets form. It
     * then builds form with that same intent and keeps the intent in request so close can send the
     * result back.
     */
    private <T extends Activity> T opened(Activity from, Class<T> form) {
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(form.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(form, request).setup().get();
    }

    private SearchView openSearch() throws InterruptedException {
        start();
        main.findViewById(R.id.button_search).performClick();
        return main.findViewById(R.id.sv_search_address);
    }

    /**
     * Answering yes to the add-warning dialog puts the map in a mode where tapping the first
     * marker opens WarningActivity instead of ParkingActivity.
     */
    private WarningActivity openWarningForm() {
        main.findViewById(R.id.button_add_warning).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        marker(0).performClick();
        return opened(main, WarningActivity.class);
    }

    /**
     * A form that did not finish would mean the button left it open, so the assertion comes before
     * the result is delivered.
     */
    private void close(Activity form, int button) throws InterruptedException {
        form.findViewById(button).performClick();
        assertTrue(form.isFinishing());
        // Delivers the form's result code and data to MainActivity's onActivityResult with the
        // original request, as the system would. The idle that follows lets any database write
        // come back.
        shadowOf(main).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    /**
     * A new manager reads the node afresh, so the list shows what was written rather than what
     * MainActivity holds. Half a second is the time given for its first load.
     */
    private static List<Parking> stored() throws InterruptedException {
        FirebaseManager firebaseManager = new FirebaseManager();
        idle();
        return firebaseManager.getParkingArrayList();
    }

    /**
     * Compares the marker's left compound drawable with the icon resource pixel by pixel.
     */
    private void assertIcon(View marker, int icon) {
        Bitmap shown = ((BitmapDrawable) ((TextView) marker).getCompoundDrawables()[0]).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(main.getResources(), icon)));
    }

    @Test
    public void openShowsAMarkerPerStoredParking() throws Exception {
        // Marker titles come from the geocoder ("Street 41.0,2.0"), not from the stored address
        // "Street 41.0".
        start(parking(41.0, 2.0, false), parking(42.0, 3.0, true));
        // No showing dialog means the loading spinner has closed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Three children: the camera line plus one marker per stored parking.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.map)).getChildCount());
        assertEquals("Street 41.0,2.0", ((TextView) marker(0)).getText().toString());
        assertIcon(marker(0), R.mipmap.ic_marker);
        assertEquals("Street 42.0,3.0", ((TextView) marker(1)).getText().toString());
        assertIcon(marker(1), R.mipmap.ic_marker_warning);
    }

    @Test
    public void locateShowsMyPositionAndMovesTheCameraThere() throws Exception {
        start();
        locateAt(41.38, 2.17);
        assertEquals("41.38", ((TextView) main.findViewById(R.id.tv_latitude)).getText().toString());
        assertEquals("2.17", ((TextView) main.findViewById(R.id.tv_longitude)).getText().toString());
        // Locating centres the camera on the fix at zoom 16.
        assertEquals("41.38,2.17 zoom 16.0", camera());
        LocationManager locationManager = main.getSystemService(LocationManager.class);
        // Exactly one GPS listener while the screen runs. Destroying the activity must remove it,
        // or updates would outlive the screen.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locateWithoutPermissionRequestsIt() throws Exception {
        // Denied before start, so MainActivity asks for fine location as it opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        start();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void searchMovesTheCameraToTheAddress() throws Exception {
        SearchView searchView = openSearch();
        // The true argument submits the query. A found address moves the camera and hides the
        // search view.
        searchView.setQuery("Plaza Mayor", true);
        assertEquals("40.41,-3.7 zoom 16.0", camera());
        assertEquals(View.INVISIBLE, searchView.getVisibility());
    }

    @Test
    public void searchForAnUnknownAddressToastsAndAnEmptyOneDoesNothing() throws Exception {
        SearchView searchView = openSearch();
        // An empty query is ignored: the view stays open and no toast is shown.
        searchView.setQuery("", true);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        // "Nowhere" geocodes to an empty list, which gives the not-found toast.
        searchView.setQuery("Nowhere", true);
        assertEquals(main.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addParkingStoresItUnderTheNextIndex() throws Exception {
        start();
        locateAt(41.38, 2.17);
        // Two rounds add two parkings at the same located point, stored under keys 0 and 1. The
        // first round leaves places empty and the second types 4.
        for (int places = 0; places < 2; places++) {
            main.findViewById(R.id.button_add_parking).performClick();
            answerDialog(AlertDialog.BUTTON_POSITIVE);
            AddParkingActivity form = opened(main, AddParkingActivity.class);
            form.findViewById(R.id.rb_add_parking_line).performClick();
            form.findViewById(R.id.cb_add_parking_rear_load).performClick();
            ((TextView) form.findViewById(R.id.et_add_parking_places)).setText(places == 0 ? "" : "4");
            // The Ok button finishes the form and its result makes MainActivity write the new
            // parking.
            close(form, R.id.button_add_parking_ok);
        }
        List<Parking> stored = stored();
        assertEquals(2, stored.size());
        // The picture name is "p" plus the located latitude,longitude, and the address is the
        // reverse-geocoded line.
        assertEquals("p41.38,2.17", stored.get(0).getPicture());
        assertEquals("Street 41.38,2.17", stored.get(0).getAdress());
        // The empty places field was stored as 1.
        assertEquals(1, stored.get(0).getPlaces());
        assertEquals(4, stored.get(1).getPlaces());
        assertTrue(stored.get(0).getLineParking() && stored.get(0).getRearLoad());
        assertFalse(stored.get(0).getBateryParking() || stored.get(0).getLeftLoad() || stored.get(0).getIsWarning());
        // Tapping the location button again shows the new parking as a marker.
        main.findViewById(R.id.button_location).performClick();
        assertEquals("Street 41.38,2.17", ((TextView) marker(0)).getText().toString());
    }

    @Test
    public void aPhotoOfTheNewParkingIsUploadedAndShown() throws Exception {
        start();
        locateAt(41.5, 2.5);
        main.findViewById(R.id.button_add_parking).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        AddParkingActivity form = opened(main, AddParkingActivity.class);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Makes ACTION_IMAGE_CAPTURE resolve to an app, so the form has a camera to start.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(capture, ShadowResolveInfo.newResolveInfo("Camera", "camera", "camera.Capture"));
        form.findViewById(R.id.button_add_parking_picture).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // Returns a 100x75 thumbnail in the "data" extra, as a capture without an output file
        // does.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888)));
        idle();
        assertEquals("Upload succesfull", ShadowToast.getTextOfLatestToast());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The upload lands at pictures/<picture name>.jpg. The path of its download URL is decoded
        // as a file to read its format and size.
        BitmapFactory.decodeFile(FirebaseStorage.getInstance().getReference().child("pictures/p41.5,2.5.jpg").getDownloadUrl().getResult().getPath(), options);
        // The 100x75 capture is stored as a 250x140 JPEG.
        assertEquals("image/jpeg 250x140", options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
        close(form, R.id.button_add_parking_ok);
        main.findViewById(R.id.button_location).performClick();
        marker(0).performClick();
        ParkingActivity parkingActivity = opened(main, ParkingActivity.class);
        idle();
        // The parking screen loads the uploaded picture at its 250-pixel width.
        assertEquals(250, ((ImageView) parkingActivity.findViewById(R.id.iv_parking_picture)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void seeAWarnedParkingWithoutPhoto() throws Exception {
        start(parking(41.0, 2.0, true));
        marker(0).performClick();
        ParkingActivity parkingActivity = opened(main, ParkingActivity.class);
        idle();
        // With no picture stored, the screen shows a toast and leaves the image empty.
        assertEquals("No picture found", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) parkingActivity.findViewById(R.id.iv_parking_picture)).getDrawable());
        // The screen shows the stored address, unlike the map, which shows the geocoded line.
        assertEquals("Street 41.0", ((TextView) parkingActivity.findViewById(R.id.tv_parking_adress)).getText().toString());
        assertEquals("3", ((TextView) parkingActivity.findViewById(R.id.tv_parking_places_number)).getText().toString());
        assertEquals("Broken", ((TextView) parkingActivity.findViewById(R.id.tv_parking_warning)).getText().toString());
        assertTrue(((Switch) parkingActivity.findViewById(R.id.sw_parking_active)).isShown());
        assertTrue(parkingActivity.findViewById(R.id.iv_parking_warning).isShown());
        assertTrue(((CheckBox) parkingActivity.findViewById(R.id.cb_parking_right_load)).isChecked());
        assertTrue(((RadioButton) parkingActivity.findViewById(R.id.rb_parking_line)).isChecked());
    }

    @Test
    public void aWarningIsStoredAndOnlyTheNextTapOpensItsForm() throws Exception {
        start(parking(41.0, 2.0, false));
        WarningActivity form = openWarningForm();
        // Choosing the construction reason stores the in_construccion_bdd text with isWarning
        // true.
        form.findViewById(R.id.rb_warning_construction).performClick();
        close(form, R.id.button_warning_ok);
        Parking stored = stored().get(0);
        assertTrue(stored.getIsWarning());
        assertEquals(main.getString(R.string.in_construccion_bdd), stored.getWarning());
        main.findViewById(R.id.button_location).performClick();
        assertIcon(marker(0), R.mipmap.ic_marker_warning);
        // Saving the warning ends warning mode, so the next tap opens the parking screen again.
        marker(0).performClick();
        opened(main, ParkingActivity.class);
    }

    @Test
    public void theOtherReasonShowsItsFieldAndStoresTheTypedText() throws Exception {
        start(parking(41.0, 2.0, false));
        WarningActivity form = openWarningForm();
        // The free-text field stays hidden until the other reason is chosen.
        assertFalse(form.findViewById(R.id.et_warning_other).isShown());
        form.findViewById(R.id.rb_warning_other).performClick();
        assertTrue(form.findViewById(R.id.et_warning_other).isShown());
        ((TextView) form.findViewById(R.id.et_warning_other)).setText("Flooded");
        close(form, R.id.button_warning_ok);
        assertEquals("Flooded", stored().get(0).getWarning());
    }

    @Test
    public void switchingOnClosesTheWarningAndSwitchingOffDoesNothing() throws Exception {
        start(parking(41.0, 2.0, true));
        marker(0).performClick();
        ParkingActivity parkingActivity = opened(main, ParkingActivity.class);
        Switch active = parkingActivity.findViewById(R.id.sw_parking_active);
        // Calling the listener directly with false must leave the screen open.
        parkingActivity.onCheckedChanged(active, false);
        assertFalse(parkingActivity.isFinishing());
        // A click toggles the switch, which finishes the screen. Its result then clears isWarning
        // in the database.
        close(parkingActivity, R.id.sw_parking_active);
        assertFalse(stored().get(0).getIsWarning());
    }

    @Test
    public void directionsGoFromMeToTheParking() throws Exception {
        start(parking(41.0, 2.0, false));
        locateAt(41.38, 2.17);
        marker(0).performClick();
        ParkingActivity parkingActivity = opened(main, ParkingActivity.class);
        parkingActivity.findViewById(R.id.button_parking_go).performClick();
        Intent directions = shadowOf(parkingActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the located position and daddr is the parking's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=41.38,2.17&daddr=41.0,2.0", directions.getDataString());
    }

    @Test
    public void callDialsThePoliceAndCancelDoesNothing() throws Exception {
        start();
        main.findViewById(R.id.button_call).performClick();
        // The negative answer starts nothing.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.button_call).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // 092 is the number dialled.
        assertEquals("tel:092", dial.getDataString());
    }

    @Test
    public void cancelClosesEachFormWithNoResult() throws Exception {
        start(parking(41.0, 2.0, true));
        main.findViewById(R.id.button_add_parking).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Cancelling each of the three forms must leave the stored data as seeded.
        close(opened(main, AddParkingActivity.class), R.id.button_add_parking_cancel);
        close(openWarningForm(), R.id.button_warning_cancel);
        marker(0).performClick();
        close(opened(main, ParkingActivity.class), R.id.button_parking_cancel);
        // The single parking keeps its "Broken" warning, so no cancel wrote anything.
        List<Parking> stored = stored();
        assertEquals(1, stored.size());
        assertEquals("Broken", stored.get(0).getWarning());
        assertTrue(stored.get(0).getIsWarning());
    }
}
