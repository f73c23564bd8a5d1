package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (a service that can't be had here): an API a GoogleApiClient
 * is built with. The stand-ins need no set-up, so it carries nothing.
 */
public class Api {
}
