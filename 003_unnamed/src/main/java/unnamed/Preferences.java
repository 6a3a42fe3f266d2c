package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What an account keeps: the login info (settings userName and password), the domains offered
 * when adding a contact (setting domains, separated by commas; the last choice is a full address),
 * and the five quick texts (setting quickTexts, separated by commas, at first), saved in the
 * record store "prefs-<account>".
 */
public final class Preferences {
	public Object loginInfo;
	public String[] quickTexts = new String[5];
	private int accountId;

	public Preferences(int accountId) {
		this.accountId = accountId;
		loginInfo = new String[] {Device.getString(accountId, "userName", ""), Device.getString(accountId, "password", "")};
		String texts = Device.getString(accountId, "quickTexts", "");
		for (int i = 0; i < quickTexts.length; i++) {
			quickTexts[i] = i < Easing.count(texts, ',') ? Easing.token(texts, ',', i + 1) : Strings.get(Strings.DEFAULT_TEMPLATE_TEXT);
		}
		try {
			RecordStore store = RecordStore.openRecordStore("prefs-" + accountId, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			for (int i = 0; i < quickTexts.length; i++) {
				quickTexts[i] = in.readUTF();
			}
			store.closeRecordStore();
		}
		catch (Exception e) {
			// nothing saved yet
		}
	}

	public String[] getDomains() {
		String setting = Device.getString(accountId, "domains", "");
		int count = Easing.count(setting, ',');
		if (count == 0) {
			return null;
		}
		String[] domains = new String[count + 1];
		for (int i = 0; i < count; i++) {
			domains[i] = Easing.token(setting, ',', i + 1);
		}
		domains[count] = Strings.get(accountId, Strings.ADDRESS_LABEL);
		return domains;
	}

	/**
	 * A user name is letters, digits and ". _ - @", with something before any '@'.
	 */
	public boolean isValidUsername(String name) {
		if (name.length() == 0 || name.charAt(0) == '@') {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isDigit(c) && !Character.isLowerCase(c) && !Character.isUpperCase(c) && ".-_@".indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < quickTexts.length; i++) {
				out.writeUTF(quickTexts[i]);
			}
			RecordStore store = RecordStore.openRecordStore("prefs-" + accountId, true);
			byte[] data = bytes.toByteArray();
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			}
			else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e) {
			Log.error("Preferences.save", e, "quick texts not saved");
		}
	}
}
