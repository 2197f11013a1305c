/*
 * Asks the server to select the company with the given id and posts the result as a
 * CompaniesSelectCompanyEvent. On a Retrofit failure the same event type is posted with the error,
 * so one subscriber covers both outcomes.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.CompaniesSelectCompanyEvent;
import com.melnedor.client.managers.CompanyManager;
import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobCompaniesSelectCompany extends CustomJob {

	public JobCompaniesSelectCompany(final String companyId) {
		super(new Executor() {
				  @Override
				  public void execute() {
					  ServerResponse<CokeUserBusiness> response = CompanyManager.selectCompany(companyId);
					  BusManager.getInstance().post(new CompaniesSelectCompanyEvent(response));
				  }
			  },
				new OnFailureError() {
					@Override
					public void onFailureErrorListener(RetrofitError error) {
						BusManager.getInstance().post(new CompaniesSelectCompanyEvent(error));

					}
				}
		);
	}
}
