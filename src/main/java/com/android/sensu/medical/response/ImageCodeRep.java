/*
 * Response model for a graphic verification code; ImageCodeData is static, so it needs no
 * enclosing ImageCodeRep instance.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 图形验证码
 */

public class ImageCodeRep extends BaseRep {

    public ImageCodeData data;

    public static class ImageCodeData implements Serializable {
        public String code;
        public String id;
    }
}
