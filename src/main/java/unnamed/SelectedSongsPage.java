/*
 * A list panel for choosing songs: each added item's value is wrapped in a CheckedValue, and
 * getCheckedSongs unwraps the checked ones into a new list in panel order.
 */
package unnamed;

public final class SelectedSongsPage extends ListPanel
{
	public SelectedSongsPage(int x, int y, int width, int height, boolean hasTitle)
	{
		super(x, y, width, height, hasTitle);
	}
	
	public final void wrapItem(ChoiceItem item)
	{
		Object value=item.getValue();
		item.setValue(new CheckedValue(value));
		super.addItem(item);
	}
	
	public final ItemList getCheckedSongs()
	{
		ItemList list=new ItemList();
		for(int k=0; k<content.size(); k++)
		{
			ChoiceItem item=(ChoiceItem) content.get(k);
			CheckedValue value=(CheckedValue) item.getValue();
			if(value.isChecked())
			{
				list.add(value.getValue());
			}
		}
		return list;
	}
}
