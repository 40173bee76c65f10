/*
 * An unchecked exception that carries a server code and a message, with the message also used as
 * the exception's own message.
 */
package com.android.sensu.medical.utils.client;

public class ApiException extends IllegalArgumentException {

    public String code;

    public String msg;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

}
