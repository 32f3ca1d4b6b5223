/*
 * Collects the fields of a server reply from a list of entries: parse matches field 1 of each
 * entry's text against a fixed set of keys and stores field 2, and the getters return the stored
 * strings, which stay null for keys the reply lacked.
 */
package unnamed;

public final class UpdateInfo {
	private String member;
	private String errorDesc;
	private String needUpdate;
	private String updateVersion;	
	private String updateInfo;
	private String updateUrl;
	private String nickname;
	private String catalogStamp;
	
	/**
	 * Entries with an unknown key are skipped, and a key that appears twice keeps the later value.
	 * Fields are not reset first, so values from an earlier parse stay unless overwritten, and an
	 * empty list changes nothing.
	 */
	public final void parse(ItemList data) {
		int i = 0;

		while (i < data.size())
		{
			// Each matched value is also written to the log.
			if (StringUtil.field(data.get(i).toString(), 1).equals("errdesc"))
			{
				errorDesc = StringUtil.field(data.get(i).toString(), 2);
				Log.log(errorDesc);
			}
			else
				if (StringUtil.field(data.get(i).toString(), 1).equals("needupdate"))
				{
					needUpdate = StringUtil.field(data.get(i).toString(), 2);
					Log.log(needUpdate);
				}
				else
					if (StringUtil.field(data.get(i).toString(), 1).equals("updateversion"))
					{
						updateVersion = StringUtil.field(data.get(i).toString(), 2);
						Log.log(updateVersion);
					}
					else
						if (StringUtil.field(data.get(i).toString(), 1).equals("updateinfo"))
						{
							updateInfo = StringUtil.field(data.get(i).toString(), 2);
							Log.log(updateInfo);
						}
						else
							if (StringUtil.field(data.get(i).toString(), 1).equals("updateurl"))
							{
								updateUrl = StringUtil.field(data.get(i).toString(), 2);
								Log.log(updateUrl);
							}
							else if (StringUtil.field(data.get(i).toString(), 1).equals("member"))
							{
								member = StringUtil.field(data.get(i).toString(), 2);
								Log.log(member);
							}
							else if (StringUtil.field(data.get(i).toString(), 1).equals("nickname"))
							{
								nickname = StringUtil.field(data.get(i).toString(), 2);
								Log.log(nickname);
							}
							else if (StringUtil.field(data.get(i).toString(), 1).equals("catalogstamp"))
							{
								catalogStamp = StringUtil.field(data.get(i).toString(), 2);
								Log.log(catalogStamp);
							}
			i++;
		}
	}
	
	public final String getErrorDesc() {
		return errorDesc;
	}

	public final String getNeedUpdate() {
		return needUpdate;
	}

	public final String getNickname() {
		return nickname;
	}

	public final String getUpdateInfo() {
		return updateInfo;
	}

	public final String getUpdateUrl() {
		return updateUrl;
	}

	public final String getUpdateVersion() {
		return updateVersion;
	}

	public final void clearErrorDesc(String string) {
		errorDesc = null;
	}

	public final void setNickname(String string) {
		nickname = string;
	}
	
}
