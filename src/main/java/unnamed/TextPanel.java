package unnamed;

/**
 * Wraps an ItemListView; every public method forwards to content.
 */
public class TextPanel extends BaseScreen {
	protected ItemListView content;

	public TextPanel(int x, int y, int w, int h, boolean hasTitle) {
		super(x, y, w, h);
		
		content = new ItemListView(0, 0, w);
		if(hasTitle){
			addComponent(content,0,titleHeight);
			// The value subtracts the title height, both borders and the margin, then divides by
			// the column count.
			content.setSelectedIndex((h - titleHeight - (content.getBorder() << 1) - Layout.margin) / content.getColumns());
		}else{
			addComponent(content,0,0);
			content.setSelectedIndex((h - (content.getBorder() << 1) - Layout.margin) / content.getColumns());
		}
		// Row height scales with screen height: 30 pixels at a height of 320, so 45 at 480.
		content.setRowHeight(30 * App.screenHeight / 320);
		Log.log(this.x + "" + this.y);
	}
	
	public final void setSelectedIndex(int selectedIndex){
		content.setSelectedIndex(selectedIndex);
	}
	
	public final void setItems(SongList items){
		content.setItems(items);
	}
	
	public final void setText(String text){
		content.setText(text);
	}
	
	public final void addItem(Object item){
		content.addItem(item);
	}
	
	public final void removeItem(Object item){
		content.removeItem(item);
	}
	
	public final void scrollTo(int index){
		content.scrollTo(index);
	}

	public final void clearItems() {
		content.clear();
	}

	public final int getCount() {
		return content.size();
	}

	public final Object getSelected() {
		return content.getSelectedItem();
	}

	public final int getIndex() {
		return content.getSelectedIndex();
	}

	public final Object getItemAt(int i) {
		return content.getItem(i);
	}
	
	public final ItemListView getList(){
		return content;
	}
}
