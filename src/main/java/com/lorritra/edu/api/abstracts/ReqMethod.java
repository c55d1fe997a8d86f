/*
 * HTTP methods an ApiBase call can use, each mapped to a Volley method.
 */
package com.lorritra.edu.api.abstracts;

public enum ReqMethod {
    get,
    post,
    put,
    delete,
    head;
}
