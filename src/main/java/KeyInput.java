public final class KeyInput {

	public static int	defaultValue	= 127;

	/**
	 * 按键值Map
	 */

	public static final int	keyCodes[]	= { //
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57
			, -10, -11
			, -13, -12
			, -20, -21
			, -1, -2, -3, -4, -6, -7
			, 21, 22
			, 1, 6, 2, 5
			, 8
			, -5
			, 42
	};

	/**
	 * 映射
	 * -66 marks an unused slot
	 */
	private static final int	virtualCodes[]	= { //
												/* */0, 17, //
			1, 18, //
			2, 10, //
			3, 17, //
			4, 12, //
			5, 14, //
			6, 13, //
			7, 20, //
			8, 11, //
			9, 19,
			10, -66, //
			11, -66, //
			12, -66, //
			13, -66, //
			15, -66, //
			16, -66, //
			10, -66, //
			11, -66, //
			12, -66, //
			13, -66, //
			15, -66, //
			16, -66, //
			15, -66, //
			16, -66, //
			10, -66, //
			11, -66, //
			12, -66, //
			13, -66, //
			14, -66, //
			14, -66, //
			14, -66,
	};

	/**
	 * One flag per virtual code 0 to 20, the range virtualCodes produces.
	 */
	public static boolean	keys[]			= new boolean[21];

	private static int	head	= 0, tail = 0;

	// Circular key queue
	private static int	qkeys[]	= new int[20];

	/**
	 * 按键号转换为模拟手机按键号
	 * 
	 * @param keyCode 按键号
	 * @return 模拟手机号
	 */
	public static int[] keyToCodes(int keyCode) {
		// keyCodes[i] maps to the pair virtualCodes[2i], virtualCodes[2i+1]; keycode 48 gives 0 and 17.
		// Unmapped keycodes give null.
		for (int i = 0; i < keyCodes.length; i++)
			if (keyCode == keyCodes[i])
				return new int[] { virtualCodes[i << 1], virtualCodes[(i << 1) + 1] };
		return null;
	}

	/** 接按键放入队列 */
	public static void pressKey(int keyCode) {
		// translates the native keycode to virtual key (multiple keycodes)
		int codes[] = keyToCodes(keyCode);
		if (codes != null) {
			// The second code is handled first, so keycode 48 queues 17 before 0.
			int k = 2;
			while (--k >= 0) {
				int code = codes[k];
				if (code == -66)
					continue;
				enqueueKey(code);
				keys[code] = true;
			}
		}
	}

	/** 按键入队 */
	private static void enqueueKey(int key) {
		qkeys[tail++] = key;

		if (tail >= 20) // max size 20 keys
			tail = 0;

		// Tail reaching head means full, so the oldest key is dropped; at most 19 keys are held.
		if (tail == head) {
			// full queue
			++head;
			if (head >= 20) {
				head = 0;
			}
		}
	}

	/** 释放按键 */
	public static void releaseKey(int keyCode) {
		int codes[] = keyToCodes(keyCode);

		if (codes != null) {
			int k = 2;
			while (--k >= 0) {
				int code = codes[k];
				if (code != -66 && keys[code]) {
					keys[code] = false;
				}
			}
		}
	}

	public static boolean isPressed(int keyCode) {
		return keys[keyCode];
	}

	public static int dequeueKey() {
		// Equal indices mean empty, reported with the same -66 marker.
		if (head ==tail)
			return -66;
		int key = qkeys[head++];
		if (head >= 20)
			head = 0;
		return key;
	}

	public static void clearPressed() {
		int count = keys.length;

		while (--count >= 0)
			keys[count] = false;
	}

	public static void flushKeys() {
		// flush the whole queue
		tail = head;
		clearPressed();
	}
}
