/*
 * Mirrors the database node "parkings" into an in-memory list and writes changes back to it by
 * position key. The constructor registers a value listener, and every change empties the list and
 * refills it in child order before setting isReady. getParkingArrayList hands out that same list,
 * which each later change refills in place, so callers should wait for getIsReady before reading
 * it. newParking and addWarning overwrite the whole node at a key, while closeWarning changes only
 * its isWarning child.
 */
package mitalix.android.uoc.edu.discaparking.manager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import mitalix.android.uoc.edu.discaparking.model.Parking;

/**
 * Keeps the parkings of the database in a list, each stored under its index in that list as a
 * string ("0", "1", ...).
 */
public class FirebaseManager {

    private static final String PARKINGS = "parkings";

    /**
     * Filled only by the listener below, and only after the first onDataChange has arrived.
     */
    private final ArrayList<Parking> parkingArrayList = new ArrayList<>();

    private final DatabaseReference parkingsReference;

    /**
     * Set on the main thread by the first load and read by another thread's wait loop.
     */
    private volatile boolean isReady = false;

    public FirebaseManager() {
        parkingsReference = FirebaseDatabase.getInstance().getReference(PARKINGS);
        parkingsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each onDataChange delivers the whole node, so without clearing, every update
                // would append a second copy of every parking.
                parkingArrayList.clear();
                for (DataSnapshot parkingSnapshot : dataSnapshot.getChildren()) {
                    // The database builds each Parking through its empty constructor and maps
                    // child keys to its getter names.
                    parkingArrayList.add(parkingSnapshot.getValue(Parking.class));
                }
                // Stays true once set, because later updates refill the list without resetting it.
                isReady = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public boolean getIsReady() {
        return isReady;
    }

    public ArrayList<Parking> getParkingArrayList() {
        // Returns the live list, which the next database change empties and refills under the
        // caller.
        return parkingArrayList;
    }

    public void newParking(String position, Parking parking) {
        parkingsReference.child(position).setValue(parking);
    }

    public void addWarning(String position, Parking parking) {
        parkingsReference.child(position).setValue(parking);
    }

    public void closeWarning(String position, Boolean isWarning) {
        // Writes only the isWarning flag, so the stored warning text is kept.
        parkingsReference.child(position).child("isWarning").setValue(isWarning);
    }
}
