/*
 * Validates QR data against the server and posts the returned plan, or the Retrofit error, as a
 * QrValidateEvent.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.QrValidateEvent;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.QRManager;
import com.melnedor.client.model.ValidateQrRequest;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobQrValidate extends CustomJob {

    public JobQrValidate(final String qrData) {
        super(new Executor() {
                  @Override
                  public void execute() {
                      // Only the QR data field is filled and the pincode field stays null.
                      // JobPincodeValidate fills the opposite field of the same request.
                      ServerResponse<Plan> response = QRManager.validateQR(new ValidateQrRequest(qrData, null));
                      BusManager.getInstance().post(new QrValidateEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new QrValidateEvent(error));
                    }
                }
        );
    }
}
