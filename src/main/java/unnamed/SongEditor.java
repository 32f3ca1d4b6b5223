/*
 * Edits one song's stored metadata through a seven-row form and a pop-up option list, both hosted
 * on the shared screen stack. fillInfo fills the form from a CacheEntry. The save command rebuilds
 * an entry from the stored record plus the form's text, and saveSong writes it to songStore,
 * reloads the index and refreshes matching entries in the current and custom lists. Selecting the
 * mood or rating row opens optionList and remembers that row in targetField, which the list's
 * choice then overwrites; the first four rows open the controller's text form instead.
 */
package unnamed;

public final class SongEditor implements WidgetListener {
	private ListPanel infoForm;
	
	private Button saveCommand;
	private Button backCommand;
	private Button selectCommand;
	
	private Button cancelCommand;
	
	private String[] ratingStars= {"☆", "☆☆", "☆☆☆", "☆☆☆☆", "☆☆☆☆☆"};
	public String[] themes= {"暗夜传说", "幻红狂想", "绿色和风", "蓝调节奏", 
	        "炫紫迷情"};
	public int[] themeColors= {0x00000000, 0x00A00000, 0x00007800, 0x000000A0, 
            0x00840084};
	private ListPanel optionList;
	private boolean useStars;
	
	/**
	 * The row that was chosen when optionList opened. It is set before the list is pushed and
	 * written when a list option is picked.
	 */
	public ChoiceItem targetField;

	public SongEditor() {
		infoForm= new ListPanel(0, -AppState.screenHeight, AppState.screenWidth, 
		        AppState.screenHeight, false);
		saveCommand= new Button(1, "保存");
		backCommand= new Button(1, "返回");
		selectCommand= new Button(1, "选择");
		cancelCommand= new Button(1, "取消");
		// The list's height is scaled as 200 of a 320-pixel screen and it sits at the bottom: on a
		// screen 640 high it is 400 tall at y 240. Multiplying before dividing keeps integer
		// precision.
		optionList= new ListPanel(0, 
		        AppState.screenHeight- 200* AppState.screenHeight/ 320, 
		        AppState.screenWidth, 200* AppState.screenHeight/ 320, false);
		optionList.setOpaque(false);
		optionList.addButton(selectCommand);
		optionList.setBackButton(cancelCommand);
		optionList.setListener(this);
		optionList.setHost(AppState.screenStack);
		infoForm.addButton(saveCommand);
		infoForm.setBackButton(backCommand);
		infoForm.setOpaque(false);
		infoForm.setListener(this);
		infoForm.setHost(AppState.screenStack);
	}
	
	/**
	 * Writes to songStore without flushing; the save command flushes afterwards. Entries in
	 * customLists that are not an ItemList are skipped.
	 */
	public final void saveSong(CacheEntry songInfo) {
		AppState.songStore.put(songInfo.getKey(), songInfo.getData());
		AppState.controller.refresh();
		AppState.loadAndIndexSongs();
		replaceSong(songInfo, AppState.musicPlayer.getCurrentList());
		
		for (int i= 0; i< AppState.customLists.size(); i++) {
			Object obj;
			if ((obj= AppState.customLists.get(i)) instanceof ItemList) {
				replaceSong(songInfo, (ItemList)obj);
			}
		}
	}
	
	/**
	 * Row order fixes the indices that handle reads: 0 title through 4 mood, 5 rating, 6 path. The
	 * rating must lie in 0..4 to index ratingStars, so a rating of 2 shows three stars.
	 */
	public final void fillInfo(CacheEntry songInfo) {
		infoForm.clearItems();
		infoForm.addItem(new ChoiceItem("标题：", songInfo.getTitle(), 
				null, 4* AppState.smallFont.stringWidth("我")));
		infoForm.addItem(new ChoiceItem("艺术家：", songInfo.getArtist(), 
				null, 5* AppState.smallFont.stringWidth("我")));
		infoForm.addItem(new ChoiceItem("专辑：", songInfo.getAlbum(), null, 
				4* AppState.smallFont.stringWidth("我")));
		infoForm.addItem(new ChoiceItem("流派：", songInfo.getGenre(), null, 
				4* AppState.smallFont.stringWidth("我")));
		infoForm.addItem(new ChoiceItem("心情：", songInfo.getMood(), null, 
				4* AppState.smallFont.stringWidth("我")));
		infoForm.addItem(new ChoiceItem("评分：", 
		        ratingStars[songInfo.getRating()], null, 
		        4* AppState.smallFont.stringWidth("我")));
		infoForm.addItem(new ChoiceItem("路径：", songInfo.getPath(), null, 
				4* AppState.smallFont.stringWidth("我")));
	}
	
	public final BaseContainer getScreen() {
		return infoForm;
	}
	
	/**
	 * Every element equal to modifiedSong is replaced by a fresh entry loaded from songStore by
	 * that element's path, so the list holds the data that was just saved.
	 */
	private static void replaceSong(CacheEntry modifiedSong, ItemList list) {
		for (int i= 0; i< list.size(); i++) {
			CacheEntry songInfo;
			if ((songInfo= (CacheEntry)list.get(i)).equals(modifiedSong)) {
				CacheEntry replacement= new CacheEntry();
				replacement.load(AppState.songStore.getBytes(songInfo.getPath()));
				list.set(i, replacement);
			}
		}
	}

	public final void handle(Button command, BaseContainer holder, 
    Component source) {
		if (holder== infoForm) {
			if (command== saveCommand) {
				// The stored record is the base, so what the form does not show (play count, times,
				// size) is kept.
				CacheEntry songInfo= new CacheEntry();
				songInfo.load(AppState.songStore.getBytes(((ChoiceItem)infoForm.getItemAt(6)).getText()));
				songInfo.setTitle(((ChoiceItem)infoForm.getItemAt(0)).getText());
				songInfo.setArtist(((ChoiceItem)infoForm.getItemAt(1)).getText());
				songInfo.setAlbum(((ChoiceItem)infoForm.getItemAt(2)).getText());
				songInfo.setGenre(((ChoiceItem)infoForm.getItemAt(3)).getText());
				songInfo.setMood(((ChoiceItem)infoForm.getItemAt(4)).getText());
				// If the text matches no star string, the rating loaded from the store is kept.
				String rating= ((ChoiceItem)infoForm.getItemAt(5)).getText();
				for (int i= 0; i< ratingStars.length; i++) {
					if (rating.equals(ratingStars[i])) {
						songInfo.setRating((byte)i);
						break;
					}
				}
				songInfo.setPath(((ChoiceItem)infoForm.getItemAt(6)).getText());
				// mark video files by their path
				if (AppState.isVideoFile(songInfo.getPath())) {
					songInfo.setType((byte)1);
				}
				saveSong(songInfo);
				AppState.songStore.flush();
				AppState.controller.showMessage("保存成功");
			}
			
			if (command== backCommand) {
				infoForm.setOpaque(false);
				// Slides the form back above the screen, where the constructor placed it.
				infoForm.animateTo(0, -AppState.screenHeight, "over");
			}
			
			// Row 6, the path, opens nothing. Rows 4 and 5 fill optionList with themes or stars,
			// and rows 0 to 3 hand their text to the controller's form.
			if (command.getLabel().equals("select")) {
				targetField= (ChoiceItem)infoForm.getSelected();
				if (infoForm.getSelectedIndex()== 4) {
					optionList.clearItems();
					for (int i= 0; i< themes.length; i++) {
						optionList.addItem(new ChoiceItem("", themes[i], null));
					}
					useStars= false;
					AppState.screenStack.push(optionList);
				}
				
				if (infoForm.getSelectedIndex()== 5) {
					optionList.clearItems();
					for (int i= 0; i< ratingStars.length; i++) {
						optionList.addItem(new ChoiceItem("", ratingStars[i], 
						        null));
					}
					useStars= true;
					AppState.screenStack.push(optionList);
				}
				
				if (infoForm.getSelectedIndex()== 0) {
					ChoiceItem item= (ChoiceItem)infoForm.getItemAt(0);
					AppState.controller.form.setTitle("标题");
					AppState.controller.editText(item.getText());
					AppState.getDisplay().setCurrent(AppState.controller.form);
				}
				
				if (infoForm.getSelectedIndex()== 1) {
					ChoiceItem item= (ChoiceItem)infoForm.getItemAt(1);
					AppState.controller.form.setTitle("艺术家");
					AppState.controller.editText(item.getText());
					AppState.getDisplay().setCurrent(AppState.controller.form);
				}
				
				if (infoForm.getSelectedIndex()== 2) {
					ChoiceItem item= (ChoiceItem)infoForm.getItemAt(2);
					AppState.controller.form.setTitle("专辑");
					AppState.controller.editText(item.getText());
					AppState.getDisplay().setCurrent(AppState.controller.form);
				}
				
				if (infoForm.getSelectedIndex()== 3) {
					ChoiceItem item= (ChoiceItem)infoForm.getItemAt(3);
					AppState.controller.form.setTitle("流派");
					AppState.controller.editText(item.getText());
					AppState.getDisplay().setCurrent(AppState.controller.form);
				}
			}
		}
		
		if (holder== optionList) {
			if (command== selectCommand || 
			        command.getLabel().equals("select")) {
				// useStars picks the same array that filled optionList, so the option's position
				// from getSelectedIndex indexes the matching value.
				if (useStars)
					targetField.setText(ratingStars[optionList.getSelectedIndex()]);
				else
					targetField.setText(themes[optionList.getSelectedIndex()]);
				// Popping removes optionList and returns to the form, whose row now shows the
				// chosen value.
				AppState.screenStack.pop();
			}
			
			if (command== cancelCommand) {
				AppState.screenStack.pop();
			}
		}
	}
}
