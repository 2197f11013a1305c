/*
 * Runs a company creation on the server as a job and reports the outcome on the event bus. Success
 * and Retrofit failure both post a CompaniesCreateCompanyEvent, built from the server response in
 * one case and from the error in the other. Subscribers therefore handle both cases through a
 * single event type.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.CompaniesCreateCompanyEvent;
import com.melnedor.client.managers.CompanyManager;
import com.melnedor.client.model.Company;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobCompaniesCreateCompany extends CustomJob {

    public JobCompaniesCreateCompany(final Company company) {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<Company> response = CompanyManager.createCompany(company);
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
