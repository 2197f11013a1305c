/*
 * Gets the stats for a business id through the NotificationClient held by the ClientServer
 * singleton and returns its ServerResponse directly.
 */
package com.melnedor.client.managers;

import com.melnedor.client.model.NotificationClient;
import com.melnedor.client.model.StatsData;
import com.melnedor.client.server.ClientServer;
import com.melnedor.liblib.server.ServerResponse;

public class StatsManager {

	public static ServerResponse<StatsData> getMyStats(String businessId) {
		NotificationClient client = ClientServer.getInstance().getClient();
		return client.getMyStats(businessId);
	}

}
