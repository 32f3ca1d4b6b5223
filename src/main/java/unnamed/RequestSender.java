/*
 * Sends portal requests without blocking the caller. confirm turns a confirmed form's title into a
 * ConnectionRequest and passes it to send. send starts a RequestTask thread, which calls run. run
 * reads the whole HTTP reply, decodes it as text and passes its records to dispatch. The active
 * field is the only state shared between threads, and it is read and written only under this
 * object's monitor.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Sends each portal request on a thread of its own and hands the reply on by the request's type:
 * 8 (the services) to ServiceOrderScreen.showOrders, 10 (the version) to the user profile and a
 * form with the result, any other to a form with the reply; an "errdesc" record, or no answer,
 * becomes a message.
 */
public final class RequestSender {
	public boolean pending;
	public boolean waiting;
	private ConnectionRequest active;

	/**
	 * Returns the request a run thread is handling, or null once that run's finally block has
	 * cleared it.
	 */
	public final synchronized ConnectionRequest getActiveTask() {
		return active;
	}

	public final void send(ConnectionRequest request) {
		// Each call gets its own thread and send returns at once, so several requests can be in
		// flight together.
		new Thread(new RequestTask(this, request)).start();
	}

	/**
	 * The portal request a confirmed form asks for, chosen by the form's title.
	 */
	public final void confirm(String title) {
		Controller state = AppState.controller;
		if (title.equals("订购服务") || title.equals("退订服务")) {
			// A selection must exist in the order list. The product id is the first field of the
			// selected row's value, so "1001|name" gives "1001".
			ChoiceItem row = (ChoiceItem) state.serviceOrderScreen.getOrderList().getSelected();
			String id = StringUtil.field(row.getValue().toString(), 1);
			String action = title.equals("订购服务") ? "orderproduct" : "cancelproduct";
			send(new ConnectionRequest("http://portal.example/" + action + "/?productid=" + id, (byte) 23, null, 1));
		} else if (title.equals("注销炫铃服务")) {
			send(new ConnectionRequest("http://portal.example/cancelring/", (byte) 23, null, 1));
		} else if (title.equals("注销会员")) {
			send(new ConnectionRequest("http://service.example/submc/?optype=4", (byte) 25, null, 1));
		} else if (title.equals("修改昵称")) {
			// If encoding fails, body stays null and the request is still sent, with no body.
			byte[] body = null;
			try {
				body = state.userProfile.getNickname().getBytes("UTF-8");
			} catch (Exception e) {
				Log.log("[RequestSender]" + e);
			}
			send(new ConnectionRequest("http://portal.example/setnickname/", (byte) 23, body, 1));
		}
	}

	final void run(ConnectionRequest request) {
		synchronized (this) {
			active = request;
		}
		HttpConnection con = HttpUtil.open(request.getUrl(), request.getBody());
		InputStream in = null;
		String reply = null;
		try {
			// Only a 200 status is read; any other code leaves reply null, which produces the
			// failure message.
			if (HttpUtil.getResponseCode(con) == HttpConnection.HTTP_OK) {
				in = ConnectionHandler.openInputStream(con);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// The body is copied in 1024-byte chunks until end of stream, so the whole reply
				// is held in memory before it is decoded.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				reply = TextDecoder.decode(out.toByteArray(), 0, out.size());
			}
		} catch (Exception e) {
			Log.log("[RequestSender]" + request.getUrl() + " " + e);
		} finally {
			IoUtil.close(in);
			ConnectionHandler.closeConnection(con);
			// These steps sit in finally so that the mode change and the clearing of active happen
			// whether the read succeeded or threw.
			request.setMode(3);
			synchronized (this) {
				active = null;
			}
		}
		// A null reply covers both a non-200 status and a caught exception. An empty 200 body
		// gives "", which is dispatched as zero records.
		if (reply == null) {
			AppState.controller.showMessage("连接服务器失败");
			return;
		}
		dispatch(request.getType(), StringUtil.records(reply));
	}

	private void dispatch(byte type, ItemList records) {
		Controller state = AppState.controller;
		// Type 8 goes straight to the order screen and never touches the info form.
		if (type == 8) {
			state.serviceOrderScreen.showOrders(records);
			return;
		}
		StringBuffer text = new StringBuffer();
		String title = "服务信息";
		if (type == 10) {
			title = "版本升级";
			state.userProfile.parse(records);
			// When the parsed profile carries an error description, that text replaces the update
			// details and is then cleared on the profile.
			if (state.userProfile.getErrorDesc() != null) {
				text.append(state.userProfile.getErrorDesc());
				state.userProfile.clearErrorDesc(null);
			} else {
				text.append("最新版本：").append(state.userProfile.getUpdateVersion()).append('\n');
				text.append(state.userProfile.getUpdateInfo()).append('\n');
				text.append(state.userProfile.getUpdateUrl());
			}
		} else {
			for (int i = 0; i < records.size(); i++) {
				String row = records.get(i).toString();
				// The first errdesc record ends dispatch. With "ok|1\nerrdesc|busy", only "busy"
				// is shown as a message and the earlier row is dropped.
				if (StringUtil.field(row, 1).equals("errdesc")) {
					state.showMessage(StringUtil.field(row, 2));
					return;
				}
				// Separators become spaces, so the record "a|b" is shown as the line "a b".
				text.append(row.replace(StringUtil.SEPARATOR, ' ')).append('\n');
			}
		}
		// The shared form is emptied and retitled on each reply, so earlier text does not
		// accumulate.
		state.infoForm.deleteAll();
		state.infoForm.setTitle(title);
		state.infoForm.append(text.toString());
		AppState.getDisplay().setCurrent(state.infoForm);
	}
}

/**
 * One request's thread.
 */
final class RequestTask implements Runnable {
	private final RequestSender sender;
	private final ConnectionRequest request;

	RequestTask(RequestSender sender, ConnectionRequest request) {
		this.sender = sender;
		this.request = request;
	}

	public final void run() {
		sender.run(request);
	}
}
