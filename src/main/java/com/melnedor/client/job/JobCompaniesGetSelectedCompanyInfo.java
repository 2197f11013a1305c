/*
 * Fetches the selected company's info as a job and reports it on the event bus. The executor calls
 * the manager synchronously and posts the response. A Retrofit failure instead posts the same
 * event type built from the error, so subscribers watch one event class for both outcomes.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.CompaniesGetSelectedCompanyInfoEvent;
import com.melnedor.client.managers.CompanyManager;
import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobCompaniesGetSelectedCompanyInfo extends CustomJob {

    public JobCompaniesGetSelectedCompanyInfo() {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<CokeUserBusiness> response = CompanyManager.getSelectedCompanyInfo();
                      BusManager.getInstance().post(new CompaniesGetSelectedCompanyInfoEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new CompaniesGetSelectedCompanyInfoEvent(error));
                    }
                }
        );
    }
}
