/**
 * Each frame, update checks whether the player's bounds overlap this button's rectangle and, while
 * the button is active, runs the effect tied to its actionType, reading and writing static game
 * state in GameCanvas such as collected slots, stage, messages and the view. Pickups deactivate
 * the button after firing. Types 8 and 9 also set state from the overlap and cycle animFrame.
 */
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
		if (GameCanvas.playerRight >= left && GameCanvas.playerLeft <= left + GameCanvas.buttonSizes[actionType << 1] && GameCanvas.playerY >= top && GameCanvas.playerY - 6 <= top + GameCanvas.buttonSizes[(actionType << 1) + 1]) {
			switch (actionType) {
			case 0:
				if (GameCanvas.screenState != 6) {
					active = false;
					GameCanvas.setScreen(2, null);
					if (GameCanvas.stage < 4) {
						GameCanvas.showMessage(GameCanvas.getText(0, 28), 2);
					}
					GameCanvas.setView(-1);
					break;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Returning here leaves the button active and also skips the animation step below.
				if (GameCanvas.stage == 1) {
					return;
				}
				GameCanvas.collected[slotIndex] = true;
				int first = 0;
				int last = 0;
				// Each set type checks a fixed inclusive slot range; type 4 checks slots 5 to 8,
				// and completeSet then receives 2.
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
					if (!GameCanvas.collected[idx]) {
						allOwned = false;
					}
				}
				if (allOwned) {
					GameCanvas.showMessage(GameCanvas.getText(0, 17), 2);
					GameCanvas.completeSet(actionType - 2);
				} else {
					GameCanvas.incompleteSet = true;
				}
				GameCanvas.setView(-1);
				active = false;
				break;
			case 7:
				active = false;
				GameCanvas.pickupCount++;
				GameCanvas.collected[slotIndex] = true;
				// The third and later pickups show text 18 instead of the conditional text 26.
				if (GameCanvas.pickupCount < 3) {
					if (GameCanvas.hintState == 0) {
						GameCanvas.showMessage(GameCanvas.getText(0, 26), 2);
					}
				} else {
					GameCanvas.showMessage(GameCanvas.getText(0, 18), 2);
				}
				GameCanvas.setView(2);
				break;
			case 8:
				state = 0;
				if (GameCanvas.dialogState == 0) {
					GameCanvas.showMessage(GameCanvas.getText(0, 6), 1);
					GameCanvas.dialogShown = true;
				}
				break;
			case 9:
				String message;
				// A slotIndex of -1 selects a fixed message without indexing collected.
				if (slotIndex == -1) {
					message = GameCanvas.getText(0, 27);
				} else if (!GameCanvas.allUnlocked && !GameCanvas.collected[slotIndex]) {
					message = GameCanvas.getText(0, 7);
				} else {
					message = GameCanvas.getText(0, 8);
				}
				GameCanvas.showMessage(message, 1);
				state = 0;
				GameCanvas.selectedIndex = selectIndex;
				break;
			}
		} else {
			switch (actionType) {
			case 8:
			case 9:
				// State is 0 while the player overlaps and 2 otherwise.
				state = 2;
				break;
			}
		}
		// advance the animation of types 8 and 9
		switch (actionType) {
		case 8:
		case 9:
			frameCounter++;
			// Type 8 advances every frame; type 9 every second frame unless allUnlocked.
			if (GameCanvas.allUnlocked || frameCounter > 1 || actionType == 8) {
				frameCounter = 0;
				animFrame++;
				if (animFrame == GameCanvas.animFrames.length) {
					animFrame = 0;
				}
			}
			break;
		}
	}
}
