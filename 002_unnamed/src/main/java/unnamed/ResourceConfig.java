package unnamed;

/**
 * Where the voice prompts are: basePath + language + "/" + id + extension.
 */
public final class ResourceConfig {
	public static String language;
	public static String basePath;
	public static String extension;

	public static void setBasePath(String path) {
		basePath = path;
	}

	public static void setExtension(String ext) {
		extension = ext;
	}

	/**
	 * The sound id to play, or -1 when there are no sounds.
	 */
	public static int mapSound(int id) {
		return (extension == null) ? -1 : id;
	}

	public static int resolve(int id) {
		return mapSound(id);
	}

	public static String path(int id) {
		return basePath + language + "/" + id + extension;
	}
}
