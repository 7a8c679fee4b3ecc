/*
 * Holds a title, name, size and level; the size setters parse through ResourceLoader.toInt.
 */
package unnamed;

/**
 * 配置项
 */
public final class Config {
	public final void setWidth(final String dataIn) {
		width = ResourceLoader.toInt(dataIn);
	}

	public final void setHeight(final String dataIn) {
		height = ResourceLoader.toInt(dataIn);
	}

	public final void setLevel(final String dataIn) {
		// Byte.parseByte throws NumberFormatException for text outside -128 to 127 or not numeric.
		level = Byte.parseByte(dataIn);
	}

	public String title;
	public String name;
	public int width;
	public int height;
	public byte level;

}
