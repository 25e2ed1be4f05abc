// Stand-in for Google Play services' API token (com.google.android.gms.common.api.Api): what the app hands to
// GoogleApiClient.Builder.addApi (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
