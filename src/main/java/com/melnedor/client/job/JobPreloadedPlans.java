/*
 * Fetches the preloaded plans as a job and posts the list in a PreloadPlansEvent. The failure
 * listener posts the same event type built from the Retrofit error. One subscriber therefore
 * receives either the response or the error and can tell which by what the event carries.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.PreloadPlansEvent;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import java.util.List;

import retrofit.RetrofitError;

public class JobPreloadedPlans extends CustomJob {

    public JobPreloadedPlans() {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<List<Plan>> response = PlansManager.getPreloadedPlans();
                      BusManager.getInstance().post(new PreloadPlansEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new PreloadPlansEvent(error));

                    }
                }
        );
    }
}
