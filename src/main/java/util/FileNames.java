package util;

/**
 * Builds file names piece by piece.
 */
public final class FileNames {

	private FileNames() {
	}

	/**
	 * A builder holding the start of a file name, for example "lq-", to which the rest is
	 * appended.
	 */
	public static StringBuilder startName(String prefix) {
		return new StringBuilder(prefix);
	}
}
