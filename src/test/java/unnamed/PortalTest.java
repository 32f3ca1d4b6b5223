/*
 * Works the portal features through the app's menus against the server that PortalPhone starts for
 * the class, and reads each reply from the form or alert that the app shows. Before each test the
 * phone goes home, so every menu path starts from the same screen. One test stops the server and
 * expects the connection-failure alert. The last two tests check how reply records are split into
 * fields and how an error record becomes a message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Against the portal stand-in: 版本升级, the services tab and the club tab; then the
 * record format the replies are read with.
 */
public class PortalTest extends PortalPhone {
	/**
	 * Going home first makes the menu paths below independent of where the previous test ended.
	 */
	@org.junit.Before
	public void home() {
		Phone.home();
	}

	/**
	 * 我的音乐's tab (1 services, 2 club) with row i selected.
	 */
	static ListPanel tab(int tab, int row) {
		// Opens 我的音乐 on tab 0; each RIGHT moves one tab over.
		Phone.myMusic(0);
		for (int i = 0; i < tab; i++) {
			Phone.key(Phone.RIGHT);
		}
		ListPanel menu = (ListPanel) AppState.controller.myMusicScreen.children.getCurrent();
		// Steps down until the row is selected; a row the list doesn't have never matches, and the
		// loop doesn't end.
		while (menu.getSelectedIndex() != row) {
			Phone.key(Phone.DOWN);
		}
		return menu;
	}

	static String orders() {
		ListPanel orders = AppState.controller.serviceOrderScreen.getOrderList();
		// Waits for the order list to be on top with both of its services, then joins their texts,
		// for example "已订购,未订购".
		Phone.waitFor("the services", () -> Phone.top() == orders && orders.getItemCount() == 2);
		return ((ChoiceItem) orders.getItemAt(0)).getText() + "," + ((ChoiceItem) orders.getItemAt(1)).getText();
	}

	@Test
	public void versionUpgradeShowsThePortalsAnswer() {
		// Entry 0 of menu group 2 is 版本升级; the form shows the reply's fields one per line.
		Phone.musicMenu(2, 0);
		String text = Phone.form("版本升级");
		assertEquals("最新版本：1.40\n新增在线歌词和歌单同步\nhttp://update.example/download/music140.jad", text);
	}

	@Test
	public void servicesAreOrderedAndCancelledAtThePortal() {
		Controller c = AppState.controller;
		tab(1, 0);
		Phone.key(Phone.FIRE);
		assertEquals("已订购,未订购", orders());
		// DOWN and FIRE pick the second service, which is not ordered, so the form offers ordering
		// it.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		assertTrue(Phone.form("订购服务").contains("音乐下载包"));
		Phone.command(c.confirmCommand);
		assertTrue(Phone.form("服务信息").contains("订购成功：音乐下载包"));
		Phone.command(c.backCommand);
		// UP and FIRE go back to the first service, which is ordered, so the form offers
		// cancelling it.
		Phone.keys(Phone.UP, Phone.FIRE);
		assertTrue(Phone.form("退订服务").contains("是否确认退订该业务"));
		Phone.command(c.confirmCommand);
		Phone.form("服务信息");
		Phone.command(c.backCommand);
		// The list is closed and opened again, so the states after both changes are shown,
		// swapped.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", () -> Phone.top() == c.myMusicScreen);
		Phone.key(Phone.FIRE);
		assertEquals("未订购,已订购", orders());
	}

	@Test
	public void ringBackNicknameCollectionAndOnlineLists() {
		Controller c = AppState.controller;
		tab(1, 1);
		// Options 0 and 1 on the ring-back row open and then cancel the service.
		Phone.option(0);
		assertTrue(Phone.form("服务信息").contains("炫铃服务已开通"));
		Phone.command(c.backCommand);
		Phone.option(1);
		Phone.form("注销炫铃服务");
		Phone.command(c.confirmCommand);
		assertTrue(Phone.form("服务信息").contains("已注销炫铃服务"));
		Phone.command(c.backCommand);

		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.form("修改昵称");
		try {
			// The field's maximum size is below 21, so setString throws IllegalArgumentException;
			// reaching the next line means the long name was taken.
			c.nicknameField.setString("一二三四五六七八九十一二三四五六七八九十多");
			throw new AssertionError("a 21-character nickname was taken");
		} catch (IllegalArgumentException e) {
			// Typed as the keypad types: into the text field that has the focus.
			((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste("小明");
		}
		// The saved name goes to the user profile, and the portal's reply echoes it.
		Phone.command(c.saveCommand);
		assertEquals("小明", c.userProfile.getNickname());
		assertTrue(Phone.form("服务信息").contains("nickname 小明"));
		Phone.command(c.backCommand);

		// The next two rows show the collection and the online lists.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		assertTrue(Phone.form("服务信息").contains("晴天 周杰伦"));
		Phone.command(c.backCommand);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		assertTrue(Phone.form("服务信息").contains("热门新歌 20首"));
		Phone.command(c.backCommand);
	}

	@Test
	public void theClubsMembershipAndItsPage() {
		Controller c = AppState.controller;
		// Options 0 to 3 on the club row ask for membership and then join, upgrade and cancel it.
		tab(2, 0);
		Phone.option(0);
		assertTrue(Phone.form("服务信息").contains("member 非会员"));
		Phone.command(c.backCommand);
		Phone.option(1);
		assertTrue(Phone.form("服务信息").contains("已开通普通会员"));
		Phone.command(c.backCommand);
		Phone.option(2);
		assertTrue(Phone.form("服务信息").contains("已开通高级会员"));
		Phone.command(c.backCommand);
		Phone.option(3);
		Phone.form("注销会员");
		// Cancelling is confirmed with okCommand, not confirmCommand.
		Phone.command(c.okCommand);
		assertTrue(Phone.form("服务信息").contains("已注销高级会员"));
		Phone.command(c.backCommand);

		// The club's page opens in the browser, which is only seen on standard output, so that
		// output is captured.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
			Phone.waitFor("the club's page", () -> seen.toString().contains("[Browser] http://wap.portal.example"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void zWithoutThePortalTheUpgradeSaysItFailed() {
		// Stops the server shared by the class, so the upgrade request can't connect and an alert
		// shows instead.
		server.stop();
		Phone.musicMenu(2, 0);
		Phone.waitFor("the failure", () -> AppState.getDisplay().getCurrent() instanceof Alert
				&& "连接服务器失败".equals(((Alert) AppState.getDisplay().getCurrent()).getString()));
	}

	@Test
	public void recordsAreSplitIntoFieldsAndErrorsAreMarked() {
		// The CRLF line and the errdesc line become records, and the empty line between them is
		// dropped, giving 2.
		ItemList records = StringUtil.records("1001|彩铃包月|每月5元|1\r\n\nerrdesc|没有这项业务\n");
		assertEquals(2, records.size());
		// Fields count from 1: field 2 of the first record is 彩铃包月 and field 4 is "1".
		assertEquals("彩铃包月", StringUtil.field(records.get(0).toString(), 2));
		assertEquals("1", StringUtil.field(records.get(0).toString(), 4));
		// A field past the record's end comes back as an empty string, not an error.
		assertEquals("", StringUtil.field(records.get(0).toString(), 5));
		UpdateInfo info = new UpdateInfo();
		// parse takes the text of the errdesc record as the error description.
		info.parse(records);
		assertEquals("没有这项业务", info.getErrorDesc());
	}

	@Test
	public void anErrorRecordBecomesAMessage() {
		// The server answers this unknown request with an error record, which the app shows as an
		// alert.
		AppState.controller.requestSender.send(new ConnectionRequest("http://portal.example/nothing/", (byte) 23, null, 1));
		Phone.waitFor("the error", () -> AppState.getDisplay().getCurrent() instanceof Alert
				&& "未知的请求".equals(((Alert) AppState.getDisplay().getCurrent()).getString()));
	}
}
