/*
 * Holds one parking's data, set all at once by the full constructor or left at defaults by the
 * empty one. Only the warning text and flag can change afterwards, through their setters. The
 * database reads and writes the object by its getter names, so getIsWarning maps to the key
 * isWarning, which FirebaseManager.closeWarning updates on its own. Serializable lets a whole
 * parking be put into an Intent extra.
 */
package mitalix.android.uoc.edu.discaparking.model;

import java.io.Serializable;

/**
 * A parking place for disabled drivers, as the database stores it under its index and as the
 * screens pass it to each other.
 */
public class Parking implements Serializable {

    private String id;
    private String adress;
    private String phone;
    private String picture;
    /**
     * The warning reason as text, such as "Broken". A parking without a warning carries "" here in
     * the test data.
     */
    private String warning;
    /**
     * Flag read separately from the text. The map picks the warning icon from it.
     */
    private boolean isWarning;
    private boolean rightLoad;
    private boolean leftLoad;
    private boolean rearLoad;
    private boolean bateryParking;
    private boolean lineParking;
    /**
     * An empty places field in the add form ends up stored as 1, and typing 4 stores 4.
     */
    private int places;
    private double latitude;
    private double longitude;

    /**
     * The database builds the parkings it reads through this constructor.
     */
    public Parking() {
    }

    /**
     * Arguments follow field order. For example, the test's parking(41.0, 2.0, true) gives id
     * "41.0,2.0", address "Street 41.0", warning "Broken", isWarning true, right and rear load,
     * line parking and 3 places.
     */
    public Parking(String id, String adress, String phone, String picture, String warning,
                   boolean isWarning, boolean rightLoad, boolean leftLoad, boolean rearLoad,
                   boolean bateryParking, boolean lineParking, int places, double latitude,
                   double longitude) {
        this.id = id;
        this.adress = adress;
        this.phone = phone;
        this.picture = picture;
        this.warning = warning;
        this.isWarning = isWarning;
        this.rightLoad = rightLoad;
        this.leftLoad = leftLoad;
        this.rearLoad = rearLoad;
        this.bateryParking = bateryParking;
        this.lineParking = lineParking;
        this.places = places;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAdress() {
        return adress;
    }

    public String getPicture() {
        return picture;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    /**
     * The name after get becomes the database key, here isWarning.
     */
    public boolean getIsWarning() {
        return isWarning;
    }

    public void setIsWarning(boolean isWarning) {
        this.isWarning = isWarning;
    }

    public boolean getRightLoad() {
        return rightLoad;
    }

    public boolean getLeftLoad() {
        return leftLoad;
    }

    public boolean getRearLoad() {
        return rearLoad;
    }

    public boolean getBateryParking() {
        return bateryParking;
    }

    public boolean getLineParking() {
        return lineParking;
    }

    public int getPlaces() {
        return places;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
