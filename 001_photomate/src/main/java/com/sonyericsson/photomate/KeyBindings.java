/*
 * Maps device key codes to action ids. init fills a registry of bindings in a fixed order and then
 * overwrites the codes of three of them, which three depending on the flag; findIdForKey scans
 * that registry in order and returns the id of the first binding that lists the key, or 0. init
 * must run before findIdForKey, since the registry is null until then, and each call to init
 * starts a new registry.
 */
package com.sonyericsson.photomate;

import javax.microedition.lcdui.Canvas;

/**
 * 
 * Handles setting commands to shortcuts and checking keyCode mapping.
 *
 */ 
public final class KeyBindings {

	/**
	 * Grows by one slot per register call, so a binding's index is its place in the sequence of
	 * register calls in init.
	 */
	private static KeyBindings[] registry;

	private int id;
	private int[] keyCodes;

	/**
	 * Builds the key bindings and disables one group of them.
	 * @param semcParadigm selects which group of bindings is disabled
	 */
	public static void init(boolean semcParadigm) {
		registry = new KeyBindings[0];

		KeyBindings action;
		action = new KeyBindings(1);
		action.addKeyCode(-5);
		action.addKeyCode(-6);
		action.addKeyCode(Canvas.KEY_NUM5);
		if (PhotoMate.getInstance().emulate) {
			action.addKeyCode(Canvas.KEY_STAR);
		}
		register(action);
		action = new KeyBindings(2);
		action.addKeyCode(-11);
		if (PhotoMate.getInstance().emulate) {
			action.addKeyCode(Canvas.KEY_NUM9);
		}
		register(action);
		action = new KeyBindings(10);
		action.addKeyCode(-1);
		action.addKeyCode(Canvas.KEY_NUM2);
		register(action);
		action = new KeyBindings(11);
		action.addKeyCode(-2);
		action.addKeyCode(Canvas.KEY_NUM8);
		register(action);
		action = new KeyBindings(12);
		action.addKeyCode(-4);
		action.addKeyCode(Canvas.KEY_NUM6);
		register(action);
		action = new KeyBindings(13);
		action.addKeyCode(-3);
		action.addKeyCode(Canvas.KEY_NUM4);
		register(action);
		action = new KeyBindings(4);
		action.addKeyCode(-8);
		register(action);
		action = new KeyBindings(3);
		action.addKeyCode(-7);
		if (PhotoMate.getInstance().emulate) {
			action.addKeyCode(Canvas.KEY_POUND);
		}
		register(action);
		action = new KeyBindings(20);
		action.addKeyCode(-6);
		if (PhotoMate.getInstance().emulate) {
			action.addKeyCode(Canvas.KEY_STAR);
		}
		register(action);
		action = new KeyBindings(21);
		action.addKeyCode(-5);
		if (PhotoMate.getInstance().emulate) {
			action.addKeyCode(Canvas.KEY_NUM0);
		}
		register(action);
        action = new KeyBindings(22);
        action.addKeyCode(-7);
        if (PhotoMate.getInstance().emulate) {
            action.addKeyCode(Canvas.KEY_POUND);
        }
        register(action);

		// Indexes follow the register order: 0 is id 1, 1 is id 2, 7 is id 3, 8 is id 20, 9 is id
		// 21 and 10 is id 22. Codes -5, -6 and -7 appear in both groups, and findIdForKey takes
		// the first match, so with the flag set -5 yields 1; otherwise id 1 is cleared and -5
		// yields 21.
		if (semcParadigm) {
			clearCodes(registry[8]);
			clearCodes(registry[9]);
			clearCodes(registry[10]);
		} else {
			clearCodes(registry[0]);
			clearCodes(registry[1]);
			clearCodes(registry[7]);
		}
	}

	/**
	 * Keeps the array length and overwrites every code with the same constant, so the binding
	 * stops answering the keys it had.
	 */
	private static void clearCodes(KeyBindings binding) {
		for (int i = 0; i < binding.keyCodes.length; i++) {
			binding.keyCodes[i] = 5953;
		}
	}

	/**
	 * Register keybindings.
	 * @param binding
	 */
	private static void register(KeyBindings binding) {
		KeyBindings[] newRegistry = new KeyBindings[registry.length + 1];
		for (int i = 0; i < registry.length; i++) {
			newRegistry[i] = registry[i];
			registry[i] = null;
		}
		newRegistry[newRegistry.length - 1] = binding;
		registry = newRegistry;
	}

	/**
	 * Returns the id bound to a key code.
	 * @param keyCode
	 * @return the id, or 0 if the key code is not bound
	 */
	public static int findIdForKey(int keyCode) {
		int targetCode = keyCode;
		int result = 0;
		for (int i = 0; i < registry.length; i++) {
			KeyBindings binding = registry[i];
			boolean match = false;
			for (int j = 0; j < binding.keyCodes.length; j++) {
				if (targetCode == binding.keyCodes[j]) {
					match = true;
					break;
				}
			}
			if (match) {
				result = registry[i].id;
				break;
			}
		}
		return result;
	}

	private KeyBindings(int id) {
		keyCodes = new int[0];
		this.id = id;
	}

	/**
	 * A code already in the list makes the method return before keyCodes is replaced, so the list
	 * never holds the same code twice.
	 */
	private void addKeyCode(int keyCode) {
		int[] newKeyCodes = new int[keyCodes.length + 1];
		for (int i = 0; i < keyCodes.length; i++) {
			if (keyCodes[i] == keyCode) {
				return;
			}
			newKeyCodes[i] = keyCodes[i];
		}
		newKeyCodes[newKeyCodes.length - 1] = keyCode;
		keyCodes = newKeyCodes;
	}

}
