/*
 * Gson model of a Directions API reply, filled through @SerializedName: Route holds routes, each
 * RoutesEntity holds legs, each LegsEntity holds steps, and each StepsEntity holds a start and end
 * LocationEntity. Only these keys are mapped, and Gson skips any other JSON member. The toString
 * methods nest into one string, e.g. Route{routes=[{legs=[{steps=[1.0,2.0->1.5,2.5]}]}]} for one
 * route with one leg and one step.
 */
package com.evrera.e_health.entity.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Directions API answer: routes, each of legs, each of steps with their start and end points.
 */
public class Route {

    /**
     * Null when the reply has no "routes" key, since Gson leaves an absent field unset. The same
     * holds for legs and steps, so getRoutes, getLegs and getSteps can return null.
     */
    @SerializedName("routes")
    private List<RoutesEntity> routes;

    public List<RoutesEntity> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return "Route{routes=" + routes + "}";
    }

    public static class RoutesEntity {
        @SerializedName("legs")
        private List<LegsEntity> legs;

        public List<LegsEntity> getLegs() {
            return legs;
        }

        @Override
        public String toString() {
            return "{legs=" + legs + "}";
        }

        public static class LegsEntity {
            @SerializedName("steps")
            private List<StepsEntity> steps;

            public List<StepsEntity> getSteps() {
                return steps;
            }

            @Override
            public String toString() {
                return "{steps=" + steps + "}";
            }

            public static class StepsEntity {
                @SerializedName("start_location")
                private LocationEntity start_location;
                @SerializedName("end_location")
                private LocationEntity end_location;

                public LocationEntity getStart_location() {
                    return start_location;
                }

                public LocationEntity getEnd_location() {
                    return end_location;
                }

                @Override
                public String toString() {
                    return start_location + "->" + end_location;
                }

                public static class LocationEntity {
                    /**
                     * A missing lat or lng reads as 0.0, the primitive default, not as an error.
                     */
                    @SerializedName("lat")
                    private double lat;
                    @SerializedName("lng")
                    private double lng;

                    public double getLat() {
                        return lat;
                    }

                    public double getLng() {
                        return lng;
                    }

                    /**
                     * Prints "lat,lng" with Java's double formatting, e.g. 48.85,2.35, which
                     * StepsEntity joins with "->".
                     */
                    @Override
                    public String toString() {
                        return lat + "," + lng;
                    }
                }
            }
        }
    }
}
