package unnamed;

/**
 * Callback through which components such as CoverFlow report their events.
 */
public interface WidgetListener {
	
	/**
	 * Handles an event fired by a component.
	 * @param action the event that was fired
	 * @param source the container the event comes from
	 * @param caller the component that fired the event
	 */
	void handle(Button action, BaseContainer source, Component caller);
}
