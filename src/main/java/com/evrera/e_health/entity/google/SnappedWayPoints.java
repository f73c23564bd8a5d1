/*
 * Gson model for a roads snapping JSON response: a list of snapped points, each with a location,
 * the index of the input point it came from and a place identifier. The three classes nest in the
 * same shape as the JSON, so Gson fills them top-down through the @SerializedName keys.
 */
package com.evrera.e_health.entity.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SnappedWayPoints {

    /**
     * Stays null if the JSON has no "snappedPoints" key, so callers must null-check before
     * iterating.
     */
    @SerializedName("snappedPoints")
    private List<SnappedPointsEntity> snappedPoints;

    public void setSnappedPoints(List<SnappedPointsEntity> snappedPoints) {
        this.snappedPoints = snappedPoints;
    }

    public List<SnappedPointsEntity> getSnappedPoints() {
        return snappedPoints;
    }

    /**
     * One snapped point. It is a non-static inner class, so each instance is tied to an enclosing
     * SnappedWayPoints.
     */
    public class SnappedPointsEntity {

        @SerializedName("location")
        private LocationEntity location;
        /**
         * Position in the list of points that was sent; if the key is absent it defaults to 0.
         */
        @SerializedName("originalIndex")
        private int originalIndex;
        @SerializedName("placeId")
        private String placeId;

        public void setLocation(LocationEntity location) {
            this.location = location;
        }

        public void setOriginalIndex(int originalIndex) {
            this.originalIndex = originalIndex;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public LocationEntity getLocation() {
            return location;
        }

        public int getOriginalIndex() {
            return originalIndex;
        }

        public String getPlaceId() {
            return placeId;
        }

        /**
         * Coordinates as doubles. Missing keys leave them at 0.0.
         */
        public class LocationEntity {

            @SerializedName("latitude")
            private double latitude;
            @SerializedName("longitude")
            private double longitude;

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }
        }
    }
}
