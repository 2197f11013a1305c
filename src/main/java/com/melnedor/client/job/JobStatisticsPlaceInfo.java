/*
 * Loads statistics for the given place as a job and posts them as a StatisticsGetStatsInfoEvent. A
 * Retrofit failure posts the same event type with the error instead.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.StatisticsGetStatsInfoEvent;
import com.melnedor.client.managers.StatsManager;
import com.melnedor.client.model.StatsData;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class JobStatisticsPlaceInfo extends CustomJob {

	public JobStatisticsPlaceInfo(final String placeId) {
		super(new Executor() {
				  @Override
				  public void execute() {
					  // The place id goes straight to the manager's getMyStats call; nothing here
					  // checks it.
					  ServerResponse<StatsData> response = StatsManager.getMyStats(placeId);
					  BusManager.getInstance().post(new StatisticsGetStatsInfoEvent(response));
				  }
			  },
				new OnFailureError() {
					@Override
					public void onFailureErrorListener(RetrofitError error) {
						BusManager.getInstance().post(new StatisticsGetStatsInfoEvent(error));
					}
				}
		);
	}
}
