/*
 * Loads every assessment for the given place as a job and posts the list in a GetAllRatingsEvent.
 * If the call fails with a Retrofit error, the listener posts the same event type built from the
 * error, so a subscriber handles success and failure in one place.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.GetAllRatingsEvent;
import com.melnedor.client.managers.AssessmentManager;
import com.melnedor.client.model.Assessment;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import java.util.List;

import retrofit.RetrofitError;

public class JobGetAllRatings extends CustomJob {

    public JobGetAllRatings(final String placeId) {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<List<Assessment>> response = AssessmentManager.getAllRatings(placeId);
                      BusManager.getInstance().post(new GetAllRatingsEvent(response));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        BusManager.getInstance().post(new GetAllRatingsEvent(error));

                    }
                }
        );
    }
}
