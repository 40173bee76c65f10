/*
 * Drives the Mine tab as a logged-in user to edit the profile, manage delivery addresses and
 * manage examinee archives, checking both what the screens show and what the backend store holds.
 * Each test logs in a fresh user through loggedIn, takes that user's record with Saved.user, and
 * reads its lists of addresses or persons, which the assertions inspect after the taps. Fixture
 * addresses are put in that list before the address screen opens, so the screen loads them from
 * the backend.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import backend.Saved;
import backend.Store;

/** The profile, delivery addresses and examinee archives of a logged-in user. */
public class AccountProfileJobsTest extends AppTest {

    /**
     * Reads a field of a stored address or person as a string; a missing key makes Gson's get
     * return null, so the call throws instead of returning.
     */
    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    // Nickname, sex and birthday are saved and shown; the avatar offers camera and gallery
    @Test
    public void editProfile() {
        // The user's backend record; the assertions below read its fields after each save, so each
        // edit is checked where it was stored as well as on screen.
        Store.User user = Saved.user(backend, loggedIn());
        host.tap("mine").tap("user_name");
        assertScreen("UserInfoActivity");
        assertShows("sex_text TextView \"保密\"");

        // An empty nickname leaves Save disabled, so the nickname cannot be saved blank.
        host.tap("nick_layout").type("nick_edit", "");
        assertShows("save TextView \"保存\" [disabled]");
        host.type("nick_edit", "小明").tap("save");
        assertToast("修改成功");
        assertScreen("UserInfoActivity");
        assertShows("nick_text TextView \"小明\"");
        assertEquals("小明", user.nickname);

        host.tap("sex_layout");
        assertShows("save TextView \"保存\" [disabled]");
        host.tap("female").tap("save");
        assertShows("sex_text TextView \"女\"");
        // The profile stores female as "0", while the examinee form below stores it as "2".
        assertEquals("0", user.sex);

        // Completing the date picker without turning it keeps its starting value, 1990-01-01,
        // which is what gets saved.
        host.tap("birth_layout").tap("complete");
        assertShows("birth_text TextView \"1990-01-01\"");
        assertEquals("1990-01-01", user.birth);

        host.tap("head_layout");
        assertNotNull(host.screen(), host.find("take_photo"));
        // Choosing the gallery closes the camera-or-gallery chooser and returns to the profile
        // screen.
        host.tap("pre_picture");
        assertNull(host.screen(), host.find("pre_picture"));
        assertScreen("UserInfoActivity");

        // Back on the main screen, the Mine tab shows the new nickname.
        host.back().tap("mine");
        assertShows("user_name AppCompatTextView \"小明\"");
    }

    // Add (after the required-fields check), edit and delete an address
    @Test
    public void addEditAndDeleteAnAddress() {
        Store.User user = Saved.user(backend, loggedIn());
        List<JsonObject> saved = Saved.addresses(user);
        host.tap("mine").tap("setting").tap("address_manager");
        assertScreen("AddressActivity");
        host.tap("add_address").type("name", "张三").type("phone", "13800000001").tap("save");
        assertToast("请完善信息");
        // assertToast only checks that the text appears somewhere in the toast list, and the same
        // message was already shown, so the count proves a second toast came for the missing
        // region.
        int shown = host.toasts().size();
        host.type("detail_address", "长安街1号").tap("save"); // no region yet
        assertEquals(shown + 1, host.toasts().size());
        assertEquals("请完善信息", lastToast());
        assertScreen("AddAddressActivity");
        assertTrue(saved.isEmpty());

        // Confirming the region picker untouched takes its first entries, as the region line
        // shows, and the save then succeeds.
        host.tap("choose_region_layout").tap("sure");
        assertShows("region TextView \"北京市 北京市 东城区\"");
        host.tap("save");
        assertScreen("AddressActivity");
        assertShows("address TextView \"北京市 北京市 东城区 长安街1号\"");
        assertEquals(1, saved.size());
        assertEquals("北京市", s(saved.get(0), "province"));
        assertEquals("东城区", s(saved.get(0), "region"));
        assertEquals("13800000001", s(saved.get(0), "phone"));

        host.tap("address_edit");
        assertShows("name EditText \"张三\"");
        host.type("detail_address", "长安街2号").tap("save");
        assertShows("address TextView \"北京市 北京市 东城区 长安街2号\"");
        // Editing keeps one entry and replaces its address field rather than adding a second
        // address.
        assertEquals(1, saved.size());
        assertEquals("长安街2号", s(saved.get(0), "address"));

        host.tap("address_delete");
        // With the only address deleted, no edit button is left in the list.
        assertNull(host.screen(), host.find("address_edit"));
        assertTrue(saved.isEmpty());
    }

    // Setting another address as the default
    @Test
    public void setTheDefaultAddress() {
        Store.User user = Saved.user(backend, loggedIn());
        List<JsonObject> saved = Saved.addresses(user);
        // 李四 starts with is_default "1" and is listed first with its switch unselected, 王五 with
        // "2"; tapping the switch flips both values, so "2" marks the default and only one address
        // holds it.
        saved.add(address("1", "李四", "1"));
        saved.add(address("2", "王五", "2"));
        host.tap("mine").tap("setting").tap("address_manager");
        assertShows("name TextView \"李四\"");
        assertFalse(host.find("default_address").isSelected());

        host.tap("default_address");
        assertTrue(host.find("default_address").isSelected());
        assertEquals("2", s(saved.get(0), "is_default"));
        assertEquals("1", s(saved.get(1), "is_default"));
    }

    /**
     * Builds a stored address with every field as a string; only id, name and is_default vary, and
     * the street comes from the id, e.g. id "1" gives 王府井1号.
     */
    private static JsonObject address(String id, String name, String isDefault) {
        JsonObject a = new JsonObject();
        String[][] fields = {{"id", id}, {"name", name}, {"phone", "13800000002"}, {"province", "北京市"}, {"city", "北京市"},
            {"region", "东城区"}, {"address", "王府井" + id + "号"}, {"province_id", "1"}, {"city_id", "2"}, {"region_id", "3"},
            {"is_default", isDefault}};
        for (String[] f : fields) {
            a.addProperty(f[0], f[1]);
        }
        return a;
    }

    // Add, edit and delete an examinee
    @Test
    public void addEditAndDeleteAnExaminee() {
        Store.User user = Saved.user(backend, loggedIn());
        List<JsonObject> saved = Saved.persons(user);
        host.tap("mine").tap("tv_contract");
        assertScreen("ContractListActivity");
        host.tap("tv_add");
        assertShows("title_name AppCompatTextView \"新增档案\"");
        host.type("edt_name", "李四").tap("rb_female").type("edt_phone", "13800000003").type("edt_id", "110101199001011234")
                .tap("title_right");
        assertScreen("ContractListActivity");
        assertShows("tv_report_name AppCompatTextView \"李四\"");
        assertEquals(1, saved.size());
        // Female is stored as "2" for examinees.
        assertEquals("2", s(saved.get(0), "sex"));
        assertEquals("110101199001011234", s(saved.get(0), "identity_card"));

        // The edit form reopens with the saved values, its title changing from new to edit.
        host.tap("rv_edit");
        assertShows("title_name AppCompatTextView \"编辑档案\"");
        assertShows("rb_female AppCompatRadioButton \"女\" [checked]");
        host.type("edt_phone", "13800000004").tap("title_right");
        assertShows("tv_time AppCompatTextView \"13800000004\"");
        assertEquals(1, saved.size());
        assertEquals("13800000004", s(saved.get(0), "phone"));

        host.tap("iv_delete");
        // Deleting first asks for confirmation naming the examinee; only the dialog's 确定 removes
        // the record.
        assertShows("您确定需要删除体检者李四吗？");
        host.tap("确定");
        assertToast("已删除");
        assertNull(host.screen(), host.find("tv_report_name"));
        assertTrue(saved.isEmpty());
    }

    // The form's checks, then the server refusing a phone number
    @Test
    public void examineeFormChecks() {
        Store.User user = Saved.user(backend, loggedIn());
        // Each tap of the title bar's save button stops at the first failing check, in the order
        // name present, name length 2 to 15, phone present; a one-character name fails the length
        // check.
        host.tap("mine").tap("tv_contract").tap("tv_add").tap("title_right");
        assertToast("请输入姓名");
        host.type("edt_name", "李").tap("title_right");
        assertToast("姓名有效个数为2-15");
        host.type("edt_name", "李四").tap("title_right");
        assertToast("请输入电话号码");
        // The five-digit number passes the form's own checks; the refusal comes from the server,
        // shown after the 更新失败 prefix, with the form left open and nothing stored.
        host.type("edt_phone", "12345").tap("title_right");
        assertToast("更新失败:请输入正确的手机号");
        assertScreen("ContractInfoActivity");
        assertTrue(Saved.persons(user).isEmpty());
    }
}
