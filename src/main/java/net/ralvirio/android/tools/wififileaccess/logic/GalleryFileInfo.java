package net.ralvirio.android.tools.wififileaccess.logic;

/**
 * This class holds what the gallery pages need of an image or a video of the
 * media store: its id, name, mime type and its thumbnail.
 * 
 * 
 */
public class GalleryFileInfo {
	/**
	 * Every field starts null and nothing here checks it; the gallery pages print whatever the
	 * caller set.
	 */
	private String id;
	private String name;
	private String type;
	private String thumbId;
	private String thumbPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getThumbId() {
		return thumbId;
	}

	public void setThumbId(String thumbId) {
		this.thumbId = thumbId;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
}
