package com.android.sensu.medical;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The favourites of each kind, and the settings' cache and version. */
@Config(qualifiers = "w360dp-h800dp")
public class FavouriteSettingJobsTest extends AppTest {

    /** A package, a doctor, a hospital and an article favourited through the app are listed on their tabs and open. */
    @Test
    public void favouritesListEachKindAndOpenIt() {
        loggedIn();
        host.tap("home").tap("东京·基础体检套餐").tap("collect").back();
        host.tap("doctor").tap("山田健一").tap("is_collection").back();
        host.tap("home").tap("rl_search").type("search_edit", "东京").tap("search").scroll("product_more");
        host.tap("hospital_more").tap("日本 东京樱华大学附属医院").tap("collection").back().back().back();
        host.tap("rl_search").tap("article_more").tap("collect").back().back();
        host.tap("mine").tap("tv_collect");
        assertScreen("CollectionActivity");
        host.tap("东京·基础体检套餐");
        assertScreen("PEActivity");
        host.back().tap("doctor_layout").tap("山田健一");
        assertScreen("DoctorDetailActivity");
        host.back().tap("hospital_layout").tap("日本 东京樱华大学附属医院");
        assertScreen("HospitalDetailActivity");
        host.back().tap("information_layout").tap("出国体检前需要做哪些准备？");
        assertScreen("InformationDetailActivity");
    }

    /** The version is shown, and clearing the cache leaves 0B. */
    @Test
    public void settingsShowTheVersionAndClearTheCache() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/1.0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        launchToMain().tap("mine").tap("setting");
        assertScreen("SettingActivity");
        assertShows("version TextView \"V1.0\"", "cache_size TextView \"2.00KB\"");
        host.tap("clean_data_layout");
        assertShows("cache_size TextView \"0B\"");
    }
}
