package unnamed;

/**
 * A tab page that takes LEFT and RIGHT itself while text is being entered.
 */
public class TrackList extends BaseContainer {
}
