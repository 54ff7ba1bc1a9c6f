// Stand-in for the Google Maps SDK's GoogleMap: it shows the camera's target and zoom on the first
// line of its view, and each marker as a line with its icon and title that, when tapped, calls the
// OnMarkerClickListener with that marker.
package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout view;
    private final TextView cameraView;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener onMarkerClickListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(LinearLayout view) {
        this.view = view;
        cameraView = new TextView(view.getContext());
        view.addView(cameraView);
        showCamera();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Does nothing in this stub, whereas the Maps SDK shows the device's location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void clear() {
        view.removeViews(1, view.getChildCount() - 1);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.position);
        TextView markerView = new TextView(view.getContext());
        markerView.setText(options.title);
        markerView.setCompoundDrawablesWithIntrinsicBounds(
                new BitmapDrawable(view.getResources(), options.icon.bitmap), null, null, null);
        // The listener's return value is ignored here, whereas with false the Maps SDK also
        // centres on the marker and opens its info window.
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(markerView);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        showCamera();
    }

    /**
     * Moves at once, whereas the Maps SDK animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void showCamera() {
        cameraView.setText(target.latitude + "," + target.longitude + " zoom " + zoom);
    }
}
