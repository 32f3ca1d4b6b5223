/*
 * A panel that holds one ItemListView as wide as itself, placed under the title strip when
 * hasTitle is set, and works out how many rows show from its height. Every other method passes
 * straight through to that list.
 */
package unnamed;

public class ListPanel extends BaseScreen {
	protected ItemListView content;

	public ListPanel(int x, int y, int w, int h, boolean hasTitle) {
		super(x, y, w, h);
		
		content = new ItemListView(0, 0, w);
		if(hasTitle){
			add(content,0,titleHeight);
			// The rows that fit: the height less the title, both borders and the gap, over the row
			// height.
			content.setVisibleRows((h - titleHeight - (content.getBorder() << 1) - Metrics.gap) / content.getItemHeight());
		}else{
			add(content,0,0);
			// Without a title, the whole height less both borders and the gap is shared out among
			// the rows.
			content.setVisibleRows((h - (content.getBorder() << 1) - Metrics.gap) / content.getItemHeight());
		}
		// Row height scales with the screen height at 30 pixels per 320; a 480-pixel screen gives
		// 30 * 480 / 320 = 45.
		content.setItemHeight(30 * AppState.screenHeight / 320);
		Log.log(this.x + "" + this.y);
	}
	
	public final void setVisibleRows(int rows){
		content.setVisibleRows(rows);
	}
	
	public final void setItems(ItemList items){
		content.setItems(items);
	}
	
	public final void setText(String text){
		content.setText(text);
	}
	
	public final void addItem(Object item){
		content.add(item);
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

	public final int getItemCount() {
		return content.size();
	}

	public final Object getSelected() {
		return content.getSelectedItem();
	}

	public final int getSelectedIndex() {
		return content.getSelectedIndex();
	}

	public final Object getItemAt(int i) {
		return content.get(i);
	}
	
	/**
	 * Gives callers the inner list for anything the pass-through methods do not cover.
	 */
	public final ItemListView getList(){
		return content;
	}
}
