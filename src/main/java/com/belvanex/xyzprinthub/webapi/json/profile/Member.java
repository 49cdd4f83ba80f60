/*
 * Holds one member profile as Gson reads it from JSON. Most fields are plain strings. stateCode,
 * countryCode, industry and jobTitle are read into the gallery types State, Country, Industry and
 * Job, so those JSON values must fit whatever shape those classes accept.
 */
package com.belvanex.xyzprinthub.webapi.json.profile;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.gallery.Country;
import com.belvanex.xyzprinthub.webapi.json.gallery.Industry;
import com.belvanex.xyzprinthub.webapi.json.gallery.Job;
import com.belvanex.xyzprinthub.webapi.json.gallery.State;

public class Member {

    @SerializedName("memberId")
    public String memberId;
    @SerializedName("email")
    public String email;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("address")
    public String address;
    @SerializedName("stateCode")
    public State state;
    @SerializedName("countryCode")
    public Country country;
    @SerializedName("phone")
    public String phone;
    @SerializedName("company")
    public String company;
    @SerializedName("companyPhone")
    public String companyPhone;
    /**
     * gender is a primitive int, so a missing key leaves it at 0.
     */
    @SerializedName("gender")
    public int gender;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("industry")
    public Industry industry;
    /**
     * The JSON key jobTitle fills the field job.
     */
    @SerializedName("jobTitle")
    public Job job;
    /**
     * The JSON key isReviewer is stored in adminRole as a string, not a boolean.
     */
    @SerializedName("isReviewer")
    public String adminRole;
    @SerializedName("profileImageURL")
    public String profileImage;
    @SerializedName("facebookId")
    public String facebookId;
}
