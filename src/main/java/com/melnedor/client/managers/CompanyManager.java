/*
 * Thin synchronous wrappers around the NotificationClient held by the ClientServer singleton. They
 * create and update a company, select one by id, and read the selected company. Each method
 * fetches the client on every call, so it always uses the client the singleton holds at that
 * moment, and returns the ServerResponse as received.
 */
package com.melnedor.client.managers;

import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.client.model.Company;
import com.melnedor.client.model.NotificationClient;
import com.melnedor.client.server.ClientServer;
import com.melnedor.liblib.server.ServerResponse;

/**
 * Company requests. Each call blocks and returns the server response; jobs run them.
 */
public class CompanyManager {

    public static ServerResponse<Company> createCompany(Company company) {
        NotificationClient client = ClientServer.getInstance().getClient();
        return client.createCompany(company);
    }

    public static ServerResponse<Company> updateCompany(Company company) {
        NotificationClient client = ClientServer.getInstance().getClient();
        return client.updateCompany(company);
    }

    /**
     * Returns a CokeUserBusiness, the same type getSelectedCompanyInfo returns for the chosen
     * company.
     */
    public static ServerResponse<CokeUserBusiness> selectCompany(String companyId) {
        NotificationClient client = ClientServer.getInstance().getClient();
        return client.selectCompany(companyId);
    }

    public static ServerResponse<CokeUserBusiness> getSelectedCompanyInfo() {
        NotificationClient client = ClientServer.getInstance().getClient();
        return client.getSelectedCompanyInfo();
    }
}
