/*
 * Response model for physical exam package booking dates, a list of BookDate entries.
 */
package com.android.sensu.medical.response;

import java.util.ArrayList;

/**
 * 体检套餐预约时间
 */

public class PEBookDateRep extends BaseRep {

    public ArrayList<BookDate> data;

}
