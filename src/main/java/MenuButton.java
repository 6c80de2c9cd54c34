public class MenuButton {

	public int	selectIndex;

	public int actionType;

	public int slotIndex;
	
	public int	groupId;
	
	public int	tagIndex;

	public int animFrame;

	public int frameCounter;

	public boolean	active;
	
	public boolean	locked;

	public int state;

	public int left;

	public int top;

	public MenuButton(int index) {
		selectIndex = index;
	}

	public void update() {
		if (!active) {
			return;
		}
		// hit test against the button's size for its action type
		if (Game.pointerX >= left && Game.pressX <= left + Game.buttonSizes[actionType << 1] && Game.pointerY >= top && Game.pointerY - 6 <= top + Game.buttonSizes[(actionType << 1) + 1]) {
			// buttonSizes holds two entries per action type, the horizontal extent at 2*type and
			// the vertical at 2*type+1; type 3 reads entries 6 and 7.
			switch (actionType) {
			case 0:
				// Type 0 does nothing while screenState is 6.
				if (Game.screenState != 6) {
					active = false;
					Game.setScreen(2, null);
					if (Game.stage < 4) {
						Game.showMessage(Game.getText(0, 28), 2);
					}
					Game.setView(-1);
					break;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// This returns rather than breaks, so the animation step below is skipped too.
				if (Game.stage == 1) {
					return;
				}
				// The button's own slot is marked first, so it counts toward its set when it falls
				// in the range.
				Game.collected[slotIndex] = true;
				int first = 0;
				int last = 0;
				// Each type checks an inclusive range of slots and passes type-2 to completeSet;
				// type 4 checks slots 5 to 8 and calls completeSet(2).
				switch (actionType) {
				case 2:
					first = 63;
					last = 64;
					break;
				case 3:
					first = 2;
					last = 4;
					break;
				case 4:
					first = 5;
					last = 8;
					break;
				case 5:
					first = 9;
					last = 14;
					break;
				}
				boolean allOwned = true;
				for (int idx = first; idx <= last; idx++) {
					if (!Game.collected[idx]) {
						allOwned = false;
					}
				}
				if (allOwned) {
					Game.showMessage(Game.getText(0, 17), 2);
					Game.completeSet(actionType - 2);
				} else {
					Game.incompleteSet = true;
				}
				Game.setView(-1);
				active = false;
				break;
			case 7:
				active = false;
				Game.pickupCount++;
				Game.collected[slotIndex] = true;
				// The third and every later pickup shows message 18 instead of the hint.
				if (Game.pickupCount < 3) {
					if (Game.hintState == 0) {
						Game.showMessage(Game.getText(0, 26), 2);
					}
				} else {
					Game.showMessage(Game.getText(0, 18), 2);
				}
				Game.setView(2);
				break;
			case 8:
				state = 0;
				if (Game.dialogState == 0) {
					Game.showMessage(Game.getText(0, 6), 1);
					Game.dialogShown = true;
				}
				break;
			case 9:
				String message;
				// A slotIndex of -1 is tested first, so collected is never indexed with it.
				if (slotIndex == -1) {
					message = Game.getText(0, 27);
				} else if (!Game.allUnlocked && !Game.collected[slotIndex]) {
					message = Game.getText(0, 7);
				} else {
					message = Game.getText(0, 8);
				}
				Game.showMessage(message, 1);
				state = 0;
				Game.selectedIndex = selectIndex;
				break;
			}
		} else {
			// Types 8 and 9 hold state 0 while hit and 2 otherwise.
			switch (actionType) {
			case 8:
			case 9:
				state = 2;
				break;
			}
		}
		// advance the animation of types 8 and 9
		switch (actionType) {
		case 8:
		case 9:
			frameCounter++;
			// Type 8 advances a frame every update; type 9 every second update unless allUnlocked.
			if (Game.allUnlocked || frameCounter > 1 || actionType == 8) {
				frameCounter = 0;
				animFrame++;
				if (animFrame == Game.animFrames.length) {
					animFrame = 0;
				}
			}
			break;
		}
	}
}
