/*
 * Hands out display colors from a fixed palette, preferring colors nobody currently holds, and
 * tracks holders by reference count. nextColor only picks a color; callers must call acquire to
 * count a use and release when done, otherwise the same color keeps being offered.
 */
package eu.zaldarex.operator.utils;

import java.util.ArrayList;

public class ColorPool {
	private static int[] PALETTE = {
		0xFFCF0101,
		0xFF5EA1DD,
		0xFF077F4C,
		0xFFA91095,
		0xFFFBDF8E,
		0xFF6FAD36,
		0xFFCF8601,
		0xFFF21CA0,
		0xFFD2F10E,
		0xFF116897,
		0xFFE5D951,
		0xFF87311F,
		0xFFA0B7DA,
		0xFF9EA544,
		0xFFCF6201,
	};

	private int cursor = -1;

	private ArrayList<ColorSlot> slots;

	public ColorPool() {
		slots = new ArrayList<>();
		fillPalette();
	}

	private void fillPalette() {
		for (int color : PALETTE) {
			ColorSlot slot = new ColorSlot(this);
			slot.color = color;
			slot.refCount = 0;

			slots.add(slot);
		}
	}

	public int nextColor() {
		for (int i = 0; i < slots.size(); i++) {
			// The scan starts just after the last pick and wraps, e.g. with cursor 2 and 15 slots
			// it checks 3, 4, …, 14, 0, 1, 2; the initial -1 makes the first scan begin at slot 0.
			int curSlot = (cursor + i + 1) % slots.size();
			ColorSlot slot = slots.get(curSlot);

			if (slot.refCount == 0) {
				cursor = curSlot;
				return slot.color;
			}
		}

		// nothing free found above, take the next one in rotation
		cursor = (cursor + 1) % slots.size();
		return slots.get(cursor).color;
	}

	public void acquire(int color) {
		for (ColorSlot slot : slots) {
			if (slot.color == color) {
				slot.refCount++;
				return;
			}
		}

		// if above not found, add a new one for this color
		ColorSlot slot = new ColorSlot(this);
		slot.color = color;
		slot.refCount = 1;
		this.slots.add(slot);
	}

	public void release(int color) {
		for (ColorSlot slot : slots) {
			if (slot.color == color) {
				slot.refCount--;
				break;
			}
		}
	}
}
