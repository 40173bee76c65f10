/*
 * Response model whose data holds a single content string.
 */
package com.android.sensu.medical.response;

public class BuyNoticeResultRep extends BaseRep {
    public static class BuyNoticeRep {
        public String content;

    }

    public BuyNoticeRep data;
}
