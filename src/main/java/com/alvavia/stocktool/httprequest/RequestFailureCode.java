package com.alvavia.stocktool.httprequest;

/**
 * Why a request reached no usable answer.
 */
public enum RequestFailureCode {
    /** The server answered with an HTTP status other than 200. */
    HTTP_STATUS,
    /** No answer came within the connect or read timeout. */
    TIMEOUT,
    /** The connection failed or broke off. */
    IO_ERROR
}
