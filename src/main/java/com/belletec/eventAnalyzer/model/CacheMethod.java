package com.belletec.eventAnalyzer.model;

/**
 * A report call made before init, replayed once init finishes.
 */
public class CacheMethod {
    public final String method;
    public final CacheParam cacheParam;

    public CacheMethod(String method, CacheParam cacheParam) {
        this.method = method;
        this.cacheParam = cacheParam;
    }
}
