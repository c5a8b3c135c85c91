package com.dorbetor.intecom.vtc.enums;

/**
 * State of the last request of a connection. TYPE_CONNECTION is the state after a 200, which
 * VtcConnection reads as "parse the body".
 */
public enum TypeErrorConnection {
    TYPE_CONNECTION,
    TYPE_CONNECTION_ERROR,
    TYPE_CONNECTION_ERROR_FROM_SERVER,
    TYPE_CONNECTION_NOT_CONNECT_SERVER,
    TYPE_CONNECTION_NO_INTERNET,
    TYPE_CONNECTION_TIMEOUT
}
