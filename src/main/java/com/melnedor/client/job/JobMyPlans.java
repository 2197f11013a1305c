/*
 * Retrieves the client's own plans as a job and posts them in a PlansEvent. A Retrofit failure
 * posts the same event type carrying the error instead. Subscribers therefore tell the two cases
 * apart by what the event holds, not by its class.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.PlansEvent;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import java.util.List;

import retrofit.RetrofitError;

public class JobMyPlans extends CustomJob {

    public JobMyPlans() {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<List<Plan>> response = PlansManager.getMyPlansClient();
                      BusManager.getInstance().post(new PlansEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new PlansEvent(error));

                    }
                }
        );
    }
}
