/*
 * Gson model for article comments, where data.items lists top-level comments, each with its
 * sender, receiver, text and a list of replies.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

//文章评论V2
public class ArticleReviewRep extends BaseRep {


    public ArticleReviewData data;

    /**
     * An inner class, while the item classes below are static nested classes.
     */
    public class ArticleReviewData  implements Serializable{
       public List<ArticleReviewItem> items;

    }

    public static class ArticleReviewItem  implements Serializable{
        public String comment_pid;
        public String id;
        public String from_uid;
        public String from_nickname;
        public String from_phone;
        public String from_avatar;
        public String to_uid;
        public String to_nickname;
        public String to_avatar;
        public String comment;
        public String created_at;
        public String article_id;
        /**
         * Replies use ArticleReviewChild, which has the same fields but no child list, so nesting
         * stops at two levels.
         */
        public List<ArticleReviewChild> child;
    }

    public static class ArticleReviewChild  implements Serializable{
        public String comment_pid;
        public String id;
        public String from_uid;
        public String from_nickname;
        public String from_phone;
        public String from_avatar;
        public String to_uid;
        public String to_nickname;
        public String to_avatar;
        public String comment;
        public String created_at;
        public String article_id;
    }

}
