/*
 * Turns a server answer code into a readable message.
 */
package com.zaldenia.sdk;

public enum CodeType {
    /**
     * The single constant through which callers reach getCodeType.
     */
    COMMON_TYPE;

    /**
     * Maps the status codes the server answers with to log text; any code not listed, such as 302
     * or 0, gives "unknown error: " followed by the number.
     */
    public String getCodeType(int code) {
        switch (code) {
            case 200:
                return "success";
            case 400:
                return "bad request";
            case 401:
                return "not logged in or token invalid";
            case 403:
                return "forbidden";
            case 404:
                return "not found";
            case 500:
                return "server error";
            default:
                return "unknown error: " + code;
        }
    }
}
