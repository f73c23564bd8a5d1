package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services places (a place service that can't be had here): the kinds of
 * place a search returns. The stand-in search does not filter, so the filter carries nothing.
 */
public class AutocompleteFilter {
    public static final int TYPE_FILTER_NONE = 0;

    private AutocompleteFilter() {
    }

    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
