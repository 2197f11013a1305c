/*
 * Passes a QR validation request to the client held by the shared ClientServer instance and
 * returns that client's plan response unchanged.
 */
package com.melnedor.client.model;

import com.melnedor.client.server.ClientServer;
import com.melnedor.liblib.server.ServerResponse;

public class QRManager {

    public static ServerResponse<Plan> validateQR(ValidateQrRequest validateQrRequest) {
        NotificationClient client = ClientServer.getInstance().getClient();
        return client.validateQR(validateQrRequest);
    }
}
