/*
 * Builds a two-item music club list and routes its button presses: "change" swaps the buttons to
 * fit the selected item, selecting the visit item opens a browser, the membership buttons send
 * requests through the shared request sender, and cancel hands off to a confirmation form. Every
 * action except back returns without doing anything when no item is selected.
 */
package unnamed;

public final class MembershipScreen implements WidgetListener {

	/**
	 * Height leaves room for the top and bottom bars.
	 */
	private ListPanel menu = 
		new ListPanel(0, 
					0,
					AppState.screenWidth, 
					AppState.screenHeight -
					Resources.topBar.getHeight() -
					Resources.bottomBar.getHeight(),
					false);
	/**
	 * The labels double as keys: handle compares the selected item's label against these exact
	 * strings.
	 */
	private String[] labels = 
	{
		"加入音乐俱乐部",
		"访问音乐俱乐部",
	};
	
	private Button openCommand    = new Button(1, "打开");
	private Button backCommand    = new Button(1, "返回") ;
	private Button queryCommand   = new Button(1, "查询会员级别") ;
	private Button normalMemberCommand = new Button(1, "开通普通会员");
	private Button vipCommand     = new Button(1, "开通高级会员");
	private Button cancelCommand  = new Button(1, "注销会员");

	public MembershipScreen() 
	{
		for (int i = 0; i < labels.length; i++)
		{
			menu.addItem(
			new ChoiceItem(Resources.defaultIcon, labels[i], null));
		}
		// These are the same four buttons the "change" event installs for the join item.
		menu.addButton(this.queryCommand);
		menu.addButton(this.normalMemberCommand);
		menu.addButton(this.vipCommand);
		menu.addButton(this.cancelCommand);
		menu.setBackButton(backCommand);
		menu.setListener(this);
		menu.setHost(AppState.screenStack);
	}
	
	public final BaseContainer getDisplayable() 
	{
		return this.menu;
	}

	public final void handle(
		Button command, 
		BaseContainer displayable, 
		Component c) 
	{
		ChoiceItem item = (ChoiceItem)this.menu.getSelected();
		command.getLabel().equals("select");
		if (command == this.backCommand)
		{
			// The popped screen is handed to the transition before the player view is pushed back
			// on top.
			AppState.startTransition(AppState.screenStack.pop(), false);
			// restore the screen,
			AppState.screenStack.push(AppState.controller.playerView);
		}
		else if (
			(command == this.openCommand)|| 
			command.getLabel().equals("select"))
		{
			if (item == null) return;
			if(item.getLabel().equals("访问音乐俱乐部"))
			{
					if(Constants.serviceUrl==null)
						Browser.open("http://wap.portal.example");
					else
						Browser.open(Constants.serviceUrl);
					return;
					
			}
		}
		else if (command.getLabel().equals("change"))//改变内容
		{
			// On "change", the join item gets the four membership buttons and any other item gets
			// only open; clearing first keeps buttons from piling up.
			if (item == null) return;//直接返回
			if(item.getLabel().equals("加入音乐俱乐部"))
			{	
				this.menu.clearButtons();//先把原来的清除掉
				menu.addButton(this.queryCommand);
				menu.addButton(this.normalMemberCommand);
				menu.addButton(this.vipCommand);
				menu.addButton(this.cancelCommand);
				this.menu.setBackButton(this.backCommand);
				
			}else
			{
				this.menu.clearButtons();//先把原来的清除掉
				this.menu.addButton(this.openCommand);
				this.menu.setBackButton(this.backCommand);	
			}
		} 
		else if(command==this.queryCommand)
		{
			if  (item == null)
				return;
			// send query command
			ConnectionRequest rq = new ConnectionRequest("http://service.example/submc/?optype=3",(byte)25,null,1);
			AppState.controller.requestSender.send(rq);
		}
		else if(command == this.normalMemberCommand)
		{
			if  (item == null)
				return;
			ConnectionRequest rq = new ConnectionRequest("http://service.example/help/?class=1&subclass=1",(byte)22,null,1);
			
			AppState.controller.requestSender.send(rq);
			// Both join buttons send type-22 help requests; helpFlag tells them apart, true for
			// normal and false for premium, and waiting is cleared right after the send.
			AppState.controller.helpFlag = true;
			AppState.controller.requestSender.waiting=false;
		}
		else if(command == this.vipCommand)
		{
			if  (item == null)
				return;
			ConnectionRequest rq = new ConnectionRequest("http://service.example/help/?class=1&subclass=2",(byte)22,null,1);
			
			AppState.controller.requestSender.send(rq);
			AppState.controller.helpFlag = false;
			AppState.controller.requestSender.waiting=false;
		}
		else if(command == this.cancelCommand)
		{
			if  (item == null)
				return;
			
			// The shared cancel form is rebuilt each time: contents cleared, the default command
			// swapped for ok and back, then shown as the current display.
			AppState.controller.cancelForm.deleteAll();
			AppState.controller.cancelForm.removeCommand(AppState.controller.defaultCommand);
			AppState.controller.cancelForm.addCommand(AppState.controller.okCommand);
			AppState.controller.cancelForm.addCommand(AppState.controller.backCommand);
			AppState.controller.cancelForm.setTitle("注销会员");
			AppState.controller.cancelForm.append("确认变更此服务？");
			AppState.getDisplay().setCurrent(AppState.controller.cancelForm);
			return ;
		}
	}
}
