/*
 * Translates raw key codes into the game's own key values: configured direction, ok and soft-key
 * codes map to fixed results, and some raw codes pass through or alias those results. The
 * constructor must run first so that /txt/keyset.txt can replace the default codes.
 */
package unnamed;

public final class KeyMapper {
	/**
	 * Defaults stay in force for any key whose configured value reads as 0.
	 */
	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyOk = -5;
	public static byte keySoftLeft = -7;
	public static byte keySoftRight = -6;

	public KeyMapper() {
		loadKeySet();
	}

	/**
	 * Unmatched codes return 0. The model-specific pairs are tested before the configured codes,
	 * so they win when both match.
	 */
	public static int mapKeyCode(int keyCode) {

		if (GameCanvas.modelName.equals("M608C")) {
			if (keyCode == 116 || keyCode == 121)
				return 1;
			if (keyCode == 118 || keyCode == 98)
				return 6;
			if (keyCode == 100 || keyCode == 102)
				return 2;
			if (keyCode == 106 || keyCode == 107)
				return 5;
			if (keyCode == 103 || keyCode == 104)
				return 8;
			if (keyCode == 113 || keyCode == 119)
				return keySoftRight;
			if (keyCode == 111 || keyCode == 112)
				return keySoftLeft;
		}
		if (keyCode == keyUp)
			return 1;
		if (keyCode == keyDown)
			return 6;
		if (keyCode == keyLeft)
			return 2;
		if (keyCode == keyRight)
			return 5;
		if (keyCode == keyOk)
			return 8;
		// On models in the listed set the two soft keys are swapped.
		if (keyCode == keySoftLeft) {
			if (!GameCanvas.modelName.equals("L6")
					&& !GameCanvas.modelName.equals("E398")
					&& !GameCanvas.modelName.equals("L7")
					&& !GameCanvas.modelName.equals("V8")
					&& !GameCanvas.modelName.equals("E2")

					&& !GameCanvas.modelName.equals("K1")
					&& !GameCanvas.modelName.equals("E6")
					&& !GameCanvas.modelName.equals("E680"))
				return keySoftLeft;
			return keySoftRight;
		}
		if (keyCode == keySoftRight) {
			if (!GameCanvas.modelName.equals("L6")
					&& !GameCanvas.modelName.equals("E398")
					&& !GameCanvas.modelName.equals("L7")
					&& !GameCanvas.modelName.equals("V8")
					&& !GameCanvas.modelName.equals("E2")

					&& !GameCanvas.modelName.equals("K1")
					&& !GameCanvas.modelName.equals("E6")
					&& !GameCanvas.modelName.equals("E680"))
				return keySoftRight;
			return keySoftLeft;
		}
		// 50, 52, 53, 54 and 56 give the same results as the up, left, ok, right and down keys;
		// the other listed codes return themselves.
		switch (keyCode) {
		case 48:
			return 48;
		case 49:
			return 49;
		case 50:
			return 1;
		case 51:
			return 51;
		case 52:
			return 2;
		case 53:
			return 8;
		case 54:
			return 5;
		case 55:
			return 55;
		case 56:
			return 6;
		case 57:
			return 57;
		case 42:
			return 42;
		case 35:
			return 35;
		}
		return 0;

	}
	
	/**
	 * 读取按键配置
	 */
	private static void loadKeySet(){
		String ks = ResourceLoader.readText("/txt/keyset.txt");
		byte v;
		// Values are read as bytes, so a configured code must fit in -128 to 127.
		if (( v = ResourceLoader.readByte(ks, "上")) != 0 )
			keyUp = v;
		if (( v = ResourceLoader.readByte(ks, "下")) != 0 )
			keyDown = v;
		if (( v = ResourceLoader.readByte(ks, "左")) != 0 )
			keyLeft = v;
		if (( v = ResourceLoader.readByte(ks, "右")) != 0 )
			keyRight = v;
		if (( v = ResourceLoader.readByte(ks, "确定")) != 0 )
			keyOk = v;
		
		if (( v = ResourceLoader.readByte(ks, "左软")) != 0 )
			keySoftLeft = v;
		if (( v = ResourceLoader.readByte(ks, "右软")) != 0 )
			keySoftRight = v;
		System.gc();
	}
}
