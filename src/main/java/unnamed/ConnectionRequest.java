/*
 * Carries one request's URL, type code, body and mode to the request sender; MembershipScreen
 * builds them with a null body and mode 1.
 */
package unnamed;

public final class ConnectionRequest 
{
	private String url;
	private byte type;
	private byte[] body;
	private int mode;

	public ConnectionRequest( String Url , byte Type ,byte[] Body ,int Mode)
	{
		url = Url;
		type = Type;
		body = Body;
		mode = Mode;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = 3;
	}
	
	public byte getType()
	{
		return type;
	}
	public String getUrl()
	{
		return url;
	}
	public byte[] getBody()
	{	
		return body;
	}
}
