/*
 * Scans a directory tree on a background thread and adds newly found audio and video files to
 * AppState.songStore. startScan or restartScan starts a thread whose run() lists the starting
 * folder and walks it depth-first through scanDirectory, building each file's full path from the
 * currentPath field and pathStack. When the walk ends, run() flushes the store and builds a
 * summary of the count, size and time. That summary goes either into the confirmation alert, whose
 * commandAction can switch playback to the full list, or into progressLabel.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * 音乐搜索
 */
public final class MusicScanner implements Runnable, CommandListener {
    private String currentPath = "";
    /**
     * Holds the accumulated path of each directory being walked, innermost on top, so the parent's
     * path can be restored when a subdirectory finishes.
     */
    private Stack pathStack = new Stack();
    private ScanListener listener;
    private WaveBar waveBar;
    private TextLabel progressLabel;
    private Enumeration entries;
    private long totalBytes;
    private int addedCount;
    private long startTime = 0L;
    private long endTime = 0L;
    private Alert confirmAlert = new Alert("温馨提示", "", null, AlertType.CONFIRMATION);
    private Command yesCommand = new Command("是", Command.OK, 0);
    private Command noCommand = new Command("否", Command.OK, 0);
    /**
     * Selects where the summary goes when a scan ends: true shows it in confirmAlert with a
     * question, false writes it to progressLabel.
     */
    private boolean askToSwitchList;
    private String rootPath = "/";

    public MusicScanner() {
        this.waveBar = new WaveBar(AppState.screenWidth);
        this.progressLabel = new TextLabel("", AppState.screenWidth - 10, 100);
    }

    public final void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * This reuses rootPath and askToSwitchList from the previous startScan call and does not clear
     * songStore.
     */
    public final void restartScan(){
        currentPath = "";
        this.progressLabel.setText(" ");

        new Thread(this).start();
    }

    public final void startScan(String rootDir) {
        // The store is emptied only for a full scan from "/", so scanning a subfolder adds to the
        // existing entries.
        if (rootDir.equals("/")) {
            AppState.songStore.clear();
        }
        this.currentPath = "";
        this.rootPath = rootDir;
        this.progressLabel.setText(" ");
        // Removing both commands before adding them keeps repeated scans from attaching the same
        // command twice.
        this.confirmAlert.removeCommand(this.yesCommand);
        this.confirmAlert.removeCommand(this.noCommand);
        this.confirmAlert.addCommand(this.yesCommand);
        this.confirmAlert.addCommand(this.noCommand);
        this.confirmAlert.setCommandListener(this);
        this.askToSwitchList = true;

        new Thread(this).start();
    }

    /**
     * Runs on the thread started by startScan or restartScan, so the listener's "start" and "over"
     * events arrive off the UI thread.
     */
    public final void run() {
        this.totalBytes = 0L;
        this.addedCount = 0;

        if (this.listener != null) {
            this.listener.onEvent(this, "start", null);
        }

        this.startTime = System.currentTimeMillis();

        // A rootPath of "/" lists the file system roots instead of a folder.
        if (this.rootPath.equals("/")) {
            this.entries = FileSystem.listRoots();
        } else {
            this.entries = FileSystem.list(this.rootPath);
        }
        if (this.entries != null) {
            scanDirectory(this.rootPath, this.entries, "");
        }
        // Flushing after the walk writes every put made during the scan in one step.
        AppState.songStore.flush();
        this.endTime = System.currentTimeMillis();

        // Scans of one full second or more report seconds and shorter ones milliseconds; sizes use
        // integer MB, so 3,500,000 bytes shows as 3MB.
        if ((this.endTime -this.startTime) / 1000L > 0L) {
            if (this.askToSwitchList) {
                this.confirmAlert.setString(new StringBuffer().append("共更新了").append(this.addedCount).append("首歌曲 ").append("总大小").append(this.totalBytes / 1048576L).append("MB 耗时").append((this.endTime - this.startTime) / 1000L).append("秒 是否将当前列表设置为全部列表？").toString());
            } else {
                this.progressLabel.setText(new StringBuffer().append("共更新了").append(this.addedCount).append("首歌曲 总大小").append(this.totalBytes / 1048576L).append("MB 耗时").append((this.endTime - this.startTime) / 1000L).append("秒").toString());
            }

        } else if (this.askToSwitchList) {
            this.confirmAlert.setString(new StringBuffer().append("共更新了").append(this.addedCount).append("首歌曲 ").append("总大小").append(this.totalBytes / 1048576L).append("MB 耗时").append(this.endTime - this.startTime).append("毫秒 是否将当前列表设置为全部列表？").toString());
        } else {
            this.progressLabel.setText(new StringBuffer().append("共更新了").append(this.addedCount).append("首歌曲 总大小").append(this.totalBytes / 1048576L).append("MB 耗时").append((this.endTime - this.startTime)).append("毫秒").toString());
        }

        if (this.listener != null) {
            this.listener.onEvent(this, "over", new Integer(this.addedCount));
        }
        if (this.askToSwitchList) {
            // A timeout of -2 is Alert.FOREVER, so the alert stays until yes or no is chosen, and
            // afterwards the main canvas is shown.
            this.confirmAlert.setTimeout(-2);
            AppState.getDisplay().setCurrent(this.confirmAlert, AppState.getMainCanvas());
        }
    }

    /**
     * The parameter currentPath is the enumeration of entries and shadows the field of the same
     * name. Entries ending in "/" are directories. For example, with the field at "root/" and an
     * item "music/", the child is listed as "root/music/".
     */
    private void scanDirectory(String currentDir, Enumeration currentPath, String sortOrder) {
        this.currentPath = new StringBuffer().append(this.currentPath).append(currentDir).toString();
        this.pathStack.push(this.currentPath);

        while (currentPath.hasMoreElements()) {
            String item = (String) currentPath.nextElement();
            if (item.endsWith("/")) {
                Enumeration subEntries = FileSystem.list(new StringBuffer().append(this.currentPath).append(item).toString());
                // Empty or unlistable subdirectories are not entered, so nothing is pushed for
                // them.
                if (subEntries != null && subEntries.hasMoreElements()) {
                    scanDirectory(item, subEntries, sortOrder);
                }
            } else {
                this.progressLabel.setText(new StringBuffer().append(this.currentPath).append(item).toString());
                if (AppState.isAudioFile(item)) {
                    CacheEntry listItem = new CacheEntry(new StringBuffer().append(this.currentPath).append(item).toString(), (byte) 0);
                    // A path already in the store is skipped, so a rescan counts and sizes only
                    // new files.
                    if (AppState.songStore.getBytes(listItem.getPath()) == null) {
                        listItem.loadInfo();
                        Log.debug(new StringBuffer().append("").append(System.currentTimeMillis()).toString());
                        listItem.setAddedTime(System.currentTimeMillis());
                        AppState.songStore.put(listItem.getPath(), listItem.getData());
                        this.addedCount += 1;
                        this.totalBytes += listItem.getSize();
                    }

                } else if (AppState.isVideoFile(item)) {
                    // Video entries are stored as type 1 without loadInfo(), so they carry no read
                    // tags.
                    CacheEntry listItem = new CacheEntry(new StringBuffer().append(this.currentPath).append(item).toString(), (byte) 0);
                    listItem.setType((byte) 1);
                    if (AppState.songStore.getBytes(listItem.getPath()) == null) {
                        AppState.songStore.put(listItem.getPath(), listItem.getData());
                        this.addedCount += 1;
                        this.totalBytes += listItem.getSize();
                    }
                }

            }

            //切换 暂停一个时长
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Popping and peeking restores the parent's path for the remaining siblings; after the
        // outermost call the stack is empty and the field keeps the starting path.
        this.pathStack.pop();
        if (!this.pathStack.empty()) {
            this.currentPath = (String) this.pathStack.peek();
        }
    }

    public final TextLabel getProgressLabel() {
        return this.progressLabel;
    }

    public final WaveBar getWaveBar() {
        return this.waveBar;
    }

    /**
     * Either command closes the alert and returns to the main canvas; only yes replaces the
     * current list with AppState.allSongs.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == this.yesCommand) {
            AppState.musicPlayer.switchList(AppState.allSongs, "");
        }
        AppState.getDisplay().setCurrent(AppState.getMainCanvas());
    }

}
