/*
 * Holds one examined person's record as Gson reads it from the list reply. Sex is kept as a code
 * string, and a local selection flag sits beside the server fields. Because the class is
 * Serializable, a whole record can travel between screens in an Intent.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * A person examined (体检者), from v3/person/list. Sex is "1" for male and "2" for female.
 */
public class Contract implements Serializable {

    /**
     * Has no setter, so the id only comes from deserialisation; a record built locally keeps 0.
     */
    private int id;
    private String name;
    private String phone;
    private String sex;
    private String birthday;
    private String identity_card;
    private String passport;
    private String email;
    private String address;
    private String symptom;

    /**
     * Chosen in the list; local only.
     */
    public boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Writes only "1" or "2". Any other code the server sent is kept until this is called.
     */
    public void setSex(boolean isMan) {
        this.sex = isMan ? "1" : "2";
    }

    /**
     * Any value other than "1", including null or an unknown code, reads as not male. A null sex
     * gives false without throwing because the constant is the receiver.
     */
    public boolean isMan() {
        return "1".equals(sex);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
}
