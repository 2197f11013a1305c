/*
 * Holds the QR data and PIN code, set only through the constructor.
 */
package com.melnedor.client.model;

public class ValidateQrRequest {
    String qrdata;
    String pincode;

    public ValidateQrRequest(String qrdata, String pincode) {
        this.qrdata = qrdata;
        this.pincode = pincode;
    }
}
