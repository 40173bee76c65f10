/*
 * Gson model for an article list, where data wraps items and each item carries summary, counts and
 * like state as strings.
 */
package com.android.sensu.medical.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

//文章列表返回信息
public class ArticleRep extends BaseRep {
    public ArticleData data;

    public class ArticleData implements Serializable{
        public List<ArticleItem> items;


    }

    public class ArticleItem implements Serializable{
        public String created_at;
        public String id;
        /**
         * The JSON key is a Java keyword, so SerializedName maps it onto mAbstract; Expose matters
         * only if the Gson instance requires exposed fields.
         */
        @SerializedName("abstract")
        @Expose
        public String mAbstract;
        public String photo;
        public String is_like;
        public String like_count;//点赞数目
        public String comment_count;//评论数目
        public String is_count;
        public String title;
    }


}
