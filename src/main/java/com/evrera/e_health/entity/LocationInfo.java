/*
 * Root Gson model for location data: the "Location" key holds a LocationEntity, whose
 * "CountryRegion" list leads down through CountryRegion and State to City.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationInfo {
    @SerializedName("Location")
    private LocationEntity Location;

    public void setLocation(LocationEntity Location) {
        this.Location = Location;
    }

    public LocationEntity getLocation() {
        return Location;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing LocationInfo.
     */
    public class LocationEntity {
        @SerializedName("CountryRegion")
        private List<CountryRegion> CountryRegion;

        public void setCountryRegion(List<CountryRegion> CountryRegion) {
            this.CountryRegion = CountryRegion;
        }

        public List<CountryRegion> getCountryRegion() {
            return CountryRegion;
        }
    }
}
