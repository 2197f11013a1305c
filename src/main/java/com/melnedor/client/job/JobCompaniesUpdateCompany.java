/*
 * Sends an updated company to the server as a job and reports the outcome on the event bus. The
 * event is built from the response on success, or from the error on a Retrofit failure.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.CompaniesCreateCompanyEvent;
import com.melnedor.client.managers.CompanyManager;
import com.melnedor.client.model.Company;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobCompaniesUpdateCompany extends CustomJob {

    public JobCompaniesUpdateCompany(final Company company) {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<Company> response = CompanyManager.updateCompany(company);
                      // Posts the same event type as company creation, so its subscribers receive
                      // update results too and can't tell the two apart by type.
                      BusManager.getInstance().post(new CompaniesCreateCompanyEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new CompaniesCreateCompanyEvent(error));

                    }
                }
        );
    }
}
