/*
 * Gson model for one article, whose data holds a single object. All its fields are strings except
 * the keywords list, including the counts and like state.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

//文章详情返回数据
public class ArticleDetailRep extends BaseRep {
    public ArticleDetailData data;

    public class ArticleDetailData implements Serializable{
        public String created_at;
        public String title;
        public String id;
        public String photo;
        public String details;
        public String like_count;
        public String is_like;
        public String comment_count;
        public List<String> keywords;
        public String is_count;

    }
}
