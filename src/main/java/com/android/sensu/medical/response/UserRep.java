/*
 * Carries the login result in data: user id, access and refresh tokens with their expiry values, a
 * rong token, profile fields and a nested CardInfo.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class UserRep extends BaseRep {
    public LoginData data;

    public class LoginData implements Serializable {
        public String user_id;
        public String access_token_expire;//过期时间
        public String fresh_token_expire;//过期时间
        public String fresh_token;
        public String access_token;
        public String rong_token;
        public String sex;
        public String username;
        public String nickname;
        public String avatar;
        public String email;
        public String birth;
        public String alias;
        /**
         * is_bind_wx is text, not a boolean, so check its string value.
         */
        public String is_bind_wx;
        public CardInfo card_info;
    }

    /**
     * CardInfo has the same count and name pair as VipInfoRep.VipInfoData.
     */
    public class CardInfo implements Serializable {
        public String count;
        public String name;
    }
}
