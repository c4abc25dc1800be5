/*
 * Marker for the Retrofit service interfaces; RetrofitUtils and VolleyUtils register one host per
 * service class.
 */
package com.velsavik.sdk.http.service;

public interface GoatService {
}
