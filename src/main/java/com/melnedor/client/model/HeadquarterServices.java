/*
 * Holds three catalogs of Service entries (services, languages and payments) and turns a list of
 * ids into a comma-separated string of matching names. All three lookups follow one pattern. For
 * each id in order, the method scans the catalog and appends the name of every entry whose id
 * equals it.
 */
package com.melnedor.client.model;

import java.util.List;

public class HeadquarterServices {

    private List<Service> services;
    private List<Service> languages;
    private List<Service> payments;

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public List<Service> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Service> languages) {
        this.languages = languages;
    }

    public List<Service> getPayments() {
        return payments;
    }

    public void setPayments(List<Service> payments) {
        this.payments = payments;
    }
    /**
     * Output order follows the id list, not the catalog. The separator depends on the id's
     * position: every id except the last appends ", " after its names. Example: ids ["1","2"] with
     * catalog entries 1 named Wifi and 2 named Bar give "Wifi, Bar". An id with no match adds
     * nothing. Two catalog entries with the same id are both appended.
     */
    public String getAllNameServicesByListId(List<String>  servicesId){
        String nameAllServices = "";
        for (int i=0;i<servicesId.size();i++){
            for (int j=0;j<getServices().size();j++){
                if(servicesId.get(i).equals(getServices().get(j).getId())){
                    if(i!=servicesId.size()-1)
                        nameAllServices+=getServices().get(j).getName()+ ", ";
                    else
                        nameAllServices+=getServices().get(j).getName();
                }
            }
        }
        return nameAllServices;
    }
    /**
     * Same matching and separator rule, applied to the payments catalog.
     */
    public String getAllNamePaymentsByListId(List<String>  paymentsId){
        String nameAllPayment = "";
        for (int i=0;i<paymentsId.size();i++){
            for (int j=0;j<getPayments().size();j++){
                if(paymentsId.get(i).equals(getPayments().get(j).getId())){
                    if(i!=paymentsId.size()-1)
                        nameAllPayment+=getPayments().get(j).getName()+", ";
                    else
                        nameAllPayment+=getPayments().get(j).getName();
                }

            }
        }
        return nameAllPayment;
    }
    /**
     * Same matching and separator rule, applied to the languages catalog.
     */
    public String getAllNameLanguagesByListId(List<String>  languageId){
        String nameAllLanguage = "";
        for (int i=0;i<languageId.size();i++){
            for (int j=0;j<getLanguages().size();j++){
                if(languageId.get(i).equals(getLanguages().get(j).getId())){
                    if(i!=languageId.size()-1)
                        nameAllLanguage+=getLanguages().get(j).getName()+", ";
                    else
                        nameAllLanguage+=getLanguages().get(j).getName();
                }

            }
        }
        return nameAllLanguage;
    }
}
