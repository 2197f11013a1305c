/*
 * Fetches one page of notifications synchronously through the NotificationClient held by the
 * ClientServer singleton. One method returns WhatsRed notifications and the other returns general
 * notification results. Both pass numPage straight through and return the ServerResponse, which
 * wraps a PaginatorServerResponse of the list, unchanged.
 */
package com.melnedor.client.managers;

import com.melnedor.client.model.NotificationClient;
import com.melnedor.client.model.NotificationResult;
import com.melnedor.client.model.NotificationWhatsRed;
import com.melnedor.client.server.ClientServer;
import com.melnedor.client.server.PaginatorServerResponse;
import com.melnedor.liblib.server.ServerResponse;

import java.util.List;

public class MessageManager {

    private static final String TAG = MessageManager.class.getSimpleName();

    public static ServerResponse<PaginatorServerResponse<List<NotificationWhatsRed>>> getNotificationsCommunicationsClient(int numPage){
        NotificationClient notificationClient = ClientServer.getInstance().getClient();
        return notificationClient.getNotificationWhatsRedClient(numPage);
    }

    public static ServerResponse<PaginatorServerResponse<List<NotificationResult>>> getMessageCommunications(int numPage) {
        NotificationClient notificationClient = ClientServer.getInstance().getClient();
        return notificationClient.getNotificationClient(numPage);
    }

}
