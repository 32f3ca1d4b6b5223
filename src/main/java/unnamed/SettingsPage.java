/*
 * Settings screen that slides in from above and lists the lyric directory, the download directory
 * and, on a full refresh, a backlight toggle. Edits stay in this page's copies and reach AppState
 * and settingsStore only when save is pressed. Selecting a directory row opens
 * AppState.fileBrowser, and the chosen path comes back through setLyricPath or setDownloadPath.
 * Back slides the page off upward without saving.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SettingsPage extends BaseContainer implements WidgetListener
{
	private ItemListView settingsList;
	private Button saveCommand, backCommand;
	private String lyricPath, downloadPath;
	
	public SettingsPage()
	{
		// Starts one screen height above view; animateTo(0, 0) then slides it down into place.
		super(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight);
		settingsList=new ItemListView(0, 0, AppState.screenWidth);
		saveCommand=new Button(1, "保存设置");
		backCommand=new Button(1, "返回");
		refreshItems(true);
		add(settingsList, 0, 0);
		addButton(saveCommand);
		setBackButton(backCommand);
		setListener(this);
		setHost(AppState.screenStack);
		setOpaque(false);
		animateTo(0, 0, "arrive");
	}
	
	public final void refreshItems(boolean init)
	{
		ChoiceItem item=null;
		// Edits are held in these copies and reach AppState only on save, so each opening
		// starts again from AppState's paths.
		lyricPath=AppState.lyricPath;
		downloadPath=AppState.currentDownloadPath;
		settingsList.clear();
		// substring(1) drops the leading slash, so "/c:/music/" is shown as "c:/music/".
		settingsList.add(new ChoiceItem("歌词目录：", AppState.lyricPath.substring(1), null));
		settingsList.add(new ChoiceItem("下载目录：", AppState.currentDownloadPath.substring(1), null));
		// Only a full refresh adds the backlight row, so after refreshItems(false) the list has
		// two rows and save skips the backlight setting.
		if(init)
		{
			Image image=null;
			boolean isOn=AppState.backlightOn;
			if(isOn)
			{
				image=Resources.onIcon;
			}
			else
			{
				image=Resources.offIcon;
			}
			settingsList.add(new ChoiceItem(image, "播放时背景灯常亮", new Boolean(isOn)));
		}
	}
	
	public final void onShow()
	{
		setOpaque(false);
		animateTo(0, 0, "arrive");
	}
	
	public final void setLyricPath(String lyricPath)
	{
		this.lyricPath=lyricPath;
		// Relies on refreshItems putting the lyric row at index 0 and the download row at index 1.
		ChoiceItem item=(ChoiceItem) settingsList.get(0);
		item.setText(lyricPath.substring(1));
	}
	
	public final void setDownloadPath(String downloadPath)
	{
		this.downloadPath=downloadPath;
		ChoiceItem item=(ChoiceItem) settingsList.get(1);
		item.setText(downloadPath.substring(1));
	}
	
	public final void handle(Button command, BaseContainer screen, Component c)
	{
		if(command==backCommand)
		{
			setOpaque(false);
			animateTo(0, -AppState.screenHeight, "over");
		}
		if(command==saveCommand)
		{
			AppState.lyricPath=lyricPath;
			AppState.currentDownloadPath=downloadPath;
			AppState.settingsStore.putString("songtip", AppState.lyricPath);
			AppState.settingsStore.putString("downloadpath", AppState.currentDownloadPath);
			if(settingsList.size()>2)
			{
				ChoiceItem item=(ChoiceItem) settingsList.get(2);
				boolean on=((Boolean) item.getValue()).booleanValue();
				AppState.backlightOn=on;
				if(on)
				{
					AppState.settingsStore.putInt("backlight", 1);
				}
				else
				{
					AppState.settingsStore.putInt("backlight", 0);
				}
			}
			AppState.settingsStore.flush();
			AppState.controller.showMessage("设置成功");
		}
		// A row selection arrives as a button labelled "select". Toggling row 2 changes only the
		// item's icon and value; nothing is stored until save.
		if(command.getLabel().equals("select"))
		{
			int index=settingsList.getSelectedIndex();
			ChoiceItem item=(ChoiceItem) settingsList.getSelectedItem();
			if(index==2)
			{
				boolean on=((Boolean) item.getValue()).booleanValue();
				on=!on;
				if(on)
				{
					item.setIcon(Resources.onIcon);
				}
				else
				{
					item.setIcon(Resources.offIcon);
				}
				item.setValue(new Boolean(on));
			}
			else if(index==0)
			{
				AppState.fileBrowser.open("歌词目录", true);
				AppState.getDisplay().setCurrent(AppState.fileBrowser.view);
			}
			else if(index==1)
			{
				AppState.fileBrowser.open("下载目录", true);
				AppState.getDisplay().setCurrent(AppState.fileBrowser.view);
			}
		}
	}
	
	public final void onPause()
	{
	}
}
