/*
 * Validates a typed pincode through the same QR validation call used for QR data, and posts the
 * resulting plan or the Retrofit error as a PincodeValidateEvent.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.PincodeValidateEvent;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.QRManager;
import com.melnedor.client.model.ValidateQrRequest;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobPincodeValidate extends CustomJob {

    public JobPincodeValidate(final String pincode) {
        super(new Executor() {
                  @Override
                  public void execute() {
                      // The request's QR-data field is left null and the pincode goes in the
                      // second field, the reverse of JobQrValidate.
                      ServerResponse<Plan> response = QRManager.validateQR(new ValidateQrRequest(null, pincode));
                      BusManager.getInstance().post(new PincodeValidateEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new PincodeValidateEvent(error));
                    }
                }
        );
    }
}
