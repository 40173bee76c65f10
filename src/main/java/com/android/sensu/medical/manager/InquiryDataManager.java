/*
 * Carries the state of one inquiry flow between screens on an eagerly created singleton, through
 * plain setters and getters. That state is the chosen doctor, the ask-doctor response, the service
 * item, the translation response, and the selected day and time. resetData sets the response
 * objects to null but day and time to "". So getDay and getTime return null before any set call
 * and "" after a reset. The public mIsChat and mEndTime fields are outside resetData and keep
 * their values across resets.
 */
package com.android.sensu.medical.manager;

import com.android.sensu.medical.response.AskDoctorRep;
import com.android.sensu.medical.response.DoctorDetailRep;
import com.android.sensu.medical.response.ServiceRep;
import com.android.sensu.medical.response.TranslateRep;

/**
 * 问诊所需的数据存储类
 */

public class InquiryDataManager {

    private DoctorDetailRep mDoctorDetailRep;
    private AskDoctorRep mAskDoctorRep;
    private ServiceRep.ServiceItem mServiceItem;
    private TranslateRep mTranslateRep;
    private String mDay, mTime;
    public boolean mIsChat = true;
    public long mEndTime;

    /**
     * Created during class initialization, so getInstance needs no locking and always returns this
     * same object.
     */
    private static final InquiryDataManager ourInstance = new InquiryDataManager();

    public static InquiryDataManager getInstance() {
        return ourInstance;
    }

    private InquiryDataManager() {

    }

    public void setDoctor(DoctorDetailRep doctor) {
        mDoctorDetailRep = doctor;
    }

    public DoctorDetailRep getDoctor() {
        return mDoctorDetailRep;
    }

    public void setAskDoctorRep(AskDoctorRep askDoctorRep) {
        mAskDoctorRep = askDoctorRep;
    }

    public AskDoctorRep getAskDoctorRep() {
        return mAskDoctorRep;
    }

    public void setServiceItem(ServiceRep.ServiceItem serviceItem) {
        mServiceItem = serviceItem;
    }

    public ServiceRep.ServiceItem getServiceItem() {
        return mServiceItem;
    }

    public void setTranslateRep(TranslateRep translateRep) {
        mTranslateRep = translateRep;
    }

    public TranslateRep getTranslateRep() {
        return mTranslateRep;
    }

    public void setDay(String day) {
        mDay = day;
    }

    public String getDay() {
        return mDay;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getTime() {
        return mTime;
    }

    public void resetData() {
        mDoctorDetailRep = null;
        mAskDoctorRep = null;
        mServiceItem = null;
        mTranslateRep = null;
        mDay = "";
        mTime = "";
    }
}
