/*
 * Drives a service menu and an order list, both of them ListPanels shown on AppState.screenStack,
 * with this object as the listener of each. The constructor fills the menu with five labelled
 * entries. Picking an entry either sends a ConnectionRequest through the controller's
 * requestSender or fills the controller's shared form and makes it current. showOrders takes a
 * list of records, turns each into a ChoiceItem whose value is the record string, and pushes the
 * order list; handle later builds a confirmation form from the selected record's fields. The
 * select and back buttons belong to both panels, so handle tells the panels apart by its screen
 * argument.
 */
package unnamed;

public final class ServiceOrderScreen implements WidgetListener {
    /**
     * The height leaves room for Resources.topBar and Resources.bottomBar, so both must already be
     * loaded when this class is built.
     */
    private ListPanel menu = new ListPanel(0, 0, AppState.screenWidth, AppState.screenHeight - Resources.topBar.getHeight() - Resources.bottomBar.getHeight(), false);
						/**
						 * handle matches these labels by value, so changing a label here also
						 * needs the matching equals check changed.
						 */
						private String[] menuLabels = new String[]{"变更订购服务", "变更炫铃服务", "修改昵称", "我的收藏", "在线播放列表"};
						private Button selectCommand = new Button(1, "打开");
						private Button backCommand = new Button(1, "返回");
						private Button openRingbackCommand = new Button(1, "开通炫铃服务");
						private Button cancelRingbackCommand = new Button(1, "注销炫铃服务");
    /**
     * One full-screen panel that every showOrders call reuses; its items and buttons are cleared
     * each time.
     */
    private ListPanel	orderList = new ListPanel(0, 0, AppState.screenWidth, AppState.screenHeight, true);
						/**
						 * Set by markDirty; in this class showOrders only resets it and never acts
						 * on it.
						 */
						private boolean		dirty;

						public final void markDirty(boolean value){
								dirty = value;
								}

						public final ListPanel getOrderList(){
								return orderList;
							}

						public ServiceOrderScreen(){
								// Adds one ChoiceItem per label, and after the last one wires the
								// buttons, listener and host of both panels; the loop ends only
								// through the return.
								int i = 0;
										do{
											if(i >= this.menuLabels.length){
												this.menu.addButton(this.selectCommand);
												this.menu.setBackButton(this.backCommand);
												this.menu.setListener(this);
												this.menu.setHost(AppState.screenStack);
												this.orderList.setListener(this);
												this.orderList.setHost(AppState.screenStack);
												return;
												}

										this.menu.addItem(new ChoiceItem(Resources.itemIcon, this.menuLabels[i],
																																										null));
										++i;
									}while(true);
							}

						public final BaseContainer getMenu(){
								return this.menu;
							}

						public final void showOrders(ItemList list){
								this.orderList.clearItems();
								this.orderList.clearButtons();
								this.orderList.setText("变更订购服务");
							    ChoiceItem option = new ChoiceItem();
								int i = 0;
										do{
												// The order list is pushed even for an empty record
												// list, which shows an empty panel.
												if(i >= list.size()){
													this.orderList.addButton(this.selectCommand);
													this.orderList.setBackButton(this.backCommand);
													this.orderList.setWidth(AppState.screenWidth);
													this.orderList.animateTo(0, 0, "arrive");
													if(this.dirty){
															this.dirty = false;
														}

													AppState.screenStack.push(this.orderList);
													return;
											   	}

										// Each record is read with StringUtil.field; when field 1
										// is "errdesc", field 2 is shown as a message and nothing
										// is pushed, and any items added from earlier records stay
										// in the panel.
										Log.debug(list.get(i).toString());
																if(StringUtil.field(list.get(i).toString(), 1).equals("errdesc")){
																AppState.controller.showMessage(StringUtil.field(list.get(i).toString(), 2));
																return;
															}

																// Field 2 becomes the item text, field 4 equal to
																// "0" picks the first status label and any other
																// value picks the second, and the whole record
																// string is kept as the item's value for handle.
																if(StringUtil.field(list.get(i).toString(), 4).equals("0")){option = new ChoiceItem(StringUtil.field(list.get(i).toString(),
																																										2), "未订购", list.get(i).toString(), AppState.screenWidth/2);}
																else{option = new ChoiceItem(StringUtil.field(list.get(i).toString(), 2), "已订购", list.get(i).toString(),
																																					AppState.screenWidth/2);}
																this.orderList.addItem(option);
																++i;
																}while(true);
							}

						public final void handle(Button command, BaseContainer screen, Component component) {
							    // The menu's selection is read for every command, even one from
							    // the order list; a null selection makes the menu branches return
							    // without effect.
							    ChoiceItem option      = (ChoiceItem)this.menu.getSelected();
							 ConnectionRequest request;
								if(command == this.backCommand){
										// Back on the order list only pops it, which returns to
										// the menu below it.
										if(screen == this.orderList) {
											    AppState.screenStack.pop();
												return;
											}
										// Back on the menu pops it, passes it to
										// AppState.startTransition, then pushes the home screen.
										AppState.startTransition(AppState.screenStack.pop(), false);
								  	AppState.screenStack.push(AppState.controller.playerView);
									return;
								}
								// A button labelled "change" swaps the menu's buttons: the two
								// ringback buttons when the second label is selected, and the
								// plain open button otherwise.
								if(command.getLabel().equals("change")){
									    if(option == null) {
											return;
										}

										if(option.getLabel().equals("变更炫铃服务")){
											this.menu.clearButtons();
											this.menu.addButton(this.openRingbackCommand);
											this.menu.addButton(this.cancelRingbackCommand);
											this.menu.setBackButton(this.backCommand);
										}
										else{
											this.menu.clearButtons();
											this.menu.addButton(this.selectCommand);
											this.menu.setBackButton(this.backCommand);
										}
										return;
								}
								if(command == this.openRingbackCommand){
									   if(option == null) {
										    return;
									    }
                                    // Sends a request with byte 22 and marks requestSender
                                    // pending; this class does not handle the response.
                                    request = new ConnectionRequest("http://portal.example/help/?class=4", (byte)22, null, 1);
									AppState.controller.requestSender.send(request);
									AppState.controller.requestSender.pending = true;
									return;
								}
								if(command == this.cancelRingbackCommand) {
									    if(option == null){
											return;
										}
										// The controller's single form is reused: it is cleared,
										// and its back command is swapped for confirm and cancel
										// before it is shown.
										AppState.controller.form.deleteAll();
										AppState.controller.form.removeCommand(AppState.controller.backCommand);
										AppState.controller.form.addCommand(AppState.controller.confirmCommand);
										AppState.controller.form.addCommand(AppState.controller.cancelCommand);
										AppState.controller.form.setTitle("注销炫铃服务");
										AppState.controller.form.append("确认变更此服务？");
										AppState.getDisplay().setCurrent(AppState.controller.form);
										return;
								}
								// Only the select button, or a button labelled "select", gets past
								// this point; every other command is ignored.
								if(!(command == this.selectCommand || command.getLabel().equals("select"))){
										return;
								}
										if(screen == this.orderList){
												// Select on an empty order list does nothing;
												// otherwise field 2 of the selected record names the
												// service, and field 3 is added as a detail line
												// only when field 4 is "0", with the other title and
												// wording used in every other case.
												if(this.orderList.getList().size() > 0) {
													AppState.controller.form.deleteAll();
																				AppState.controller.form.removeCommand(AppState.controller.backCommand);
												    AppState.controller.form.addCommand(AppState.controller.confirmCommand);
																				AppState.controller.form.addCommand(AppState.controller.cancelCommand);
													if(StringUtil.field(((ChoiceItem)this.orderList.getSelected()).getValue().toString(),
																																4).equals("0")){
														AppState.controller.form.setTitle("订购服务");

														AppState.controller.form.append("您要订购的业务是：" + StringUtil.field(((ChoiceItem)this.orderList.getSelected()).getValue().toString(),
																																																									2));
														AppState.controller.form.append("\n");
														AppState.controller.form.append(StringUtil.field(((ChoiceItem)this.orderList.getSelected()).getValue().toString(),
																																																									3));
														AppState.controller.form.append("\n");
														AppState.controller.form.append("是否确认订购该业务！");
														}
														else {
														    AppState.controller.form.setTitle("退订服务");

												            AppState.controller.form.append("您要退订的业务是：" + StringUtil.field(((ChoiceItem)this.orderList.getSelected()).getValue().toString(),
																																																									2));
														    AppState.controller.form.append("\n");
														    AppState.controller.form.append("是否确认退订该业务！");
											 		}
														AppState.getDisplay().setCurrent(AppState.controller.form);
												return;
						}
					}else{
			   if(option == null){
													     return;
							}
					    // Menu entries are matched by label: the first, fourth and fifth send a
					    // query with their own byte value, the third opens the nickname form, and
					    // the second has no select action here.
					    if(option.getLabel().equals("变更订购服务")){
					     	    request = new ConnectionRequest("http://portal.example/getproductinfo/", (byte)8, null, 1);// Query service information
								AppState.controller.requestSender.send(request);
								return;
							}else {
					    if(option.getLabel().equals("修改昵称")){
												// Back is removed before it is added again so it
												// appears once, after save; the field is preset with
												// the current nickname and capped at 20 characters.
												AppState.controller.form.deleteAll();
																AppState.controller.form.removeCommand(AppState.controller.backCommand);
																AppState.controller.form.addCommand(AppState.controller.saveCommand);
																AppState.controller.form.addCommand(AppState.controller.backCommand);
																AppState.controller.form.setTitle("修改昵称");
																AppState.controller.nicknameField.setString(AppState.controller.userProfile.getNickname());
																AppState.controller.nicknameField.setMaxSize(20);
																AppState.controller.form.append(AppState.controller.nicknameField);
																AppState.getDisplay().setCurrent(AppState.controller.form);
												return;
							}else {
							if(option.getLabel().equals("我的收藏")){
												    request = new ConnectionRequest(
																																				"http://portal.example/qrycollect/", (byte)15, null,
																																				1);// Query collected items
											    AppState.controller.requestSender.send(request);
												return;
							}else {
					    if(option.getLabel().equals("在线播放列表")){
												    request = new ConnectionRequest(
																																				"http://portal.example/qryplaylist/", (byte)17, null,
																																				1); // Query playlist information
											    AppState.controller.requestSender.send(request);
												return;
												}
						}
						}
				 }
			 }
			}
}
