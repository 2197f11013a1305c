/*
 * Models an app user read from JSON through Gson: name, nickname, avatar, a Media block, a
 * Companies list and a CokeUserBusiness. The no-argument constructor fills the three nested
 * objects with empty instances. The copy constructor and clone both build separate nested objects,
 * so a duplicate can be edited without touching the source. birthDate lives only in memory and
 * drives isOverEighteen.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;
import com.melnedor.liblib.utils.LogD;

import java.io.Serializable;
import java.util.Calendar;

public class CokeUser implements Serializable, Cloneable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("media")
    private Media media;
    @SerializedName("companies")
    private Companies companies;
    @SerializedName("avatar")
    private String avatar;
    private CokeUserBusiness business;

    /**
     * transient keeps this field out of Gson and out of Java serialization. A deserialized user
     * has no birth date, and isOverEighteen returns false, until setBirthDate is called.
     */
    private transient Calendar birthDate;

    public CokeUser() {
        this.media = new Media();
        this.companies = new Companies();
        this.business = new CokeUserBusiness();
    }

    /**
     * Deep-copies the nested objects through their copy constructors. birthDate is not carried
     * over.
     */
    public CokeUser(CokeUser cokeUser) {
        this.id = cokeUser.id;
        this.name = cokeUser.name;
        this.nickname = cokeUser.nickname;
        this.avatar = cokeUser.avatar;
        this.media = new Media(cokeUser.media);
        this.companies = new Companies(cokeUser.companies);
        this.business = new CokeUserBusiness(cokeUser.business);
    }

    /**
     * Stores the given nested objects by reference, unlike the other constructors.
     */
    public CokeUser(String name, String nickname, Media media, Companies companies, String avatar, String id, CokeUserBusiness business) {
        this.name = name;
        this.nickname = nickname;
        this.avatar = avatar;
        this.id = id;
        this.companies = companies;
        this.media = media;
        this.business = business;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Companies getCompanies() {
        return companies;
    }

    public void setCompanies(Companies companies) {
        this.companies = companies;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "CokeUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", media=" + media +
                ", companies=" + companies +
                ", avatar='" + avatar + '\'' +
                ", business=" + business +
                '}';
    }

    /**
     * super.clone copies every field, including the birthDate reference. Then media, companies and
     * business are replaced by their own clones, so the copy shares none of them. If cloning is
     * refused, the error is logged and an empty user is returned instead of null.
     */
    public CokeUser clone() {
        CokeUser cokeUser;
        try {
            cokeUser = (CokeUser) super.clone();
            cokeUser.media = cokeUser.media.clone();
            cokeUser.companies = cokeUser.companies.clone();
            cokeUser.business = cokeUser.business.clone();
        } catch (CloneNotSupportedException ex) {
            LogD.e("CokeUser", " no se puede duplicar");
            cokeUser = new CokeUser();
        }

        return cokeUser;
    }

    public Calendar getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Calendar birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Counts full years: the year difference, minus one while this year's birthday is still ahead.
     * Example: a year difference of 18, born on the 15th and today the 10th of the same month,
     * gives monthDiff 0 and 10 < 15. That makes 17 years, so the result is false. A null birth
     * date gives false.
     */
    public boolean isOverEighteen() {
        boolean moreThanEighteenYears = false;
        if(birthDate != null) {
            Calendar today = Calendar.getInstance();
            int years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
            // Birthday not reached yet this year
            int monthDiff = today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH);
            if (monthDiff < 0 || (monthDiff == 0 && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            if (years >= 18)
                moreThanEighteenYears = true;
        }
        return moreThanEighteenYears;
    }

    public CokeUserBusiness getBusiness() {
        return business;
    }

    public void setBusiness(CokeUserBusiness business) {
        this.business = business;
    }

}
