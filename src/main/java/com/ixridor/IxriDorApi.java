/*
 * Holds the one shared OAuth 1.0a API definition, built on ScribeJava's DefaultApi10a, that
 * IxriDorClient passes to its ServiceBuilder to sign each request.
 */
package com.ixridor;

import com.github.scribejava.core.builder.api.DefaultApi10a;

public class IxriDorApi extends DefaultApi10a {

    private static final IxriDorApi INSTANCE = new IxriDorApi();

    private IxriDorApi() {
    }

    public static IxriDorApi instance() {
        return INSTANCE;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return "";
    }

    @Override
    public String getAuthorizationBaseUrl() {
        return "";
    }

    @Override
    public String getRequestTokenEndpoint() {
        return "";
    }
}
