/*
 * Drives the article screens from the home search, the article section's more link and the article
 * detail, checking the printed screen and the toasts. Commenting, replying, liking and favouriting
 * need a logged-in user, so those tests call loggedIn first, while a guest is sent to the login
 * screen. After acting, a test leaves and reopens the screen, so what it then sees is reloaded
 * rather than the views it just changed.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Articles, comments, replies, likes and favourites, sharing. */
@Config(qualifiers = "h2000dp") // a tall screen, so that whole lists show without scrolling
public class ArticleJobsTest extends AppTest {

    @Test
    public void articleListShowsTheArticlesOfTheSearchKeyword() {
        // Only articles matching the typed keyword are listed; an article on another topic must be
        // absent.
        launchToMain().tap("rl_search").type("search_edit", "肺结节").tap("search").tap("article_more");
        assertScreen("ArticleActivity");
        String list = host.screen();
        assertTrue(list, list.contains("肺结节是癌吗？一文读懂随访策略"));
        assertTrue(list, list.contains("大多数肺结节为良性，关键在于规范随访。"));
        assertFalse(list, list.contains("出国体检前需要做哪些准备？"));
    }

    @Test
    public void articleIsReadAndCommented() {
        loggedIn();
        openArticle("质子治疗适合哪些肿瘤");
        assertTrue(host.screen(), host.screen().contains("title TextView \"质子治疗适合哪些肿瘤\""));
        host.tap("review").type("review_edit", "质子治疗的疗程多长？").tap("send");
        assertEquals("评论成功", lastToast());
        // The send button is gone once the comment is posted, showing the comment input has
        // closed.
        assertNull(host.screen(), host.find("send"));
        assertTrue(host.screen(), host.screen().contains("质子治疗的疗程多长？"));
        // Reopening the article from the list reloads it, so the comment and the count of 1 come
        // from the backend.
        host.back();
        host.tap("质子治疗适合哪些肿瘤");
        String detail = host.screen();
        assertTrue(detail, detail.contains("质子治疗的疗程多长？"));
        assertTrue(detail, detail.contains("review_num TextView \"1\""));
    }

    @Test
    public void commentIsRepliedTo() {
        loggedIn();
        openArticle("甲状腺结节需要手术吗");
        host.tap("review").type("review_edit", "结节3毫米要复查吗？").tap("send");
        host.back().tap("甲状腺结节需要手术吗").tap("结节3毫米要复查吗？");
        assertScreen("ReplyActivity");
        // The reply screen's title counts the comment's replies, 0 before and 1 after sending.
        assertEquals("0条评论", text("title_name"));
        host.type("review_edit", "半年复查一次超声即可").tap("review_send");
        assertEquals("回复成功", lastToast());
        assertEquals("1条评论", text("title_name"));
        assertTrue(host.screen(), host.screen().contains("半年复查一次超声即可"));
        host.back().back().tap("甲状腺结节需要手术吗");
        assertTrue(host.screen(), host.screen().contains("review_count TextView \"1条评论\""));
    }

    @Test
    public void articleIsLikedAndFavouritedFromTheList() {
        loggedIn();
        host.tap("home").tap("rl_search").tap("article_more");
        // The like count is read first, so after reopening the list it must be one more, e.g. 12
        // becomes 13, with the view selected.
        int likes = Integer.parseInt(text("prise_count"));
        host.tap("prise_count");
        assertEquals("点赞成功", lastToast());
        host.tap("collect");
        assertEquals("收藏成功", lastToast());
        host.back().tap("article_more");
        String list = host.screen();
        assertTrue(list, list.contains("prise_count TextView \"" + (likes + 1) + "\" [selected]"));
        assertTrue(list, list.contains("collect ImageView [selected]"));
    }

    @Test
    public void articleIsSharedToWeChat() {
        launchToMain().tap("rl_search").tap("article_more").tap("高血压患者的日常管理").tap("sub_img");
        // The share sheet is a popup window, printed in the screen under a popup marker; choosing
        // WeChat friends closes it.
        assertTrue(host.screen(), host.screen().contains("-- popup"));
        host.tap("wx_friends");
        assertEquals("成功了", lastToast());
        assertNull(host.screen(), host.find("wx_friends"));
    }

    @Test
    public void guestsAreSentToLoginToLikeOrFavourite() {
        // Without a login, liking and favouriting each open the login screen instead of acting.
        launchToMain().tap("rl_search").tap("article_more").tap("prise_count");
        assertScreen("LoginActivity");
        host.back().tap("collect");
        assertScreen("LoginActivity");
    }

    /** From the home tab: search, the article section's "more" link, then the article. */
    private void openArticle(String title) {
        host.tap("home").tap("rl_search").tap("article_more").tap(title);
        assertScreen("InformationDetailActivity");
    }
}
