/*
 * Builds Retrofit clients for service interfaces that carry an EndPoint annotation, with request
 * logging switched off.
 */
package com.dorvilix.repost.common.api.core;

import retrofit.RestAdapter;

public class ServiceHandler {

    /**
     * Returns null for an interface without EndPoint; otherwise a system property named by the
     * interface's full class name, if set, overrides the annotated URL.
     */
    public static <T> T getHandler(Class<T> serviceInterface) {
        EndPoint endPoint = serviceInterface.getAnnotation(EndPoint.class);

        return endPoint != null ? new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(System.getProperty(serviceInterface.getName(), endPoint.value())).build().create(serviceInterface) : null;
    }
}
