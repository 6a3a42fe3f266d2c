/*
 * Keeps one module's localized names and descriptions, install state and versions, and turns its
 * document text into a list of TaskQueue sections. parseSections walks the text line by line,
 * opens a new queue at each "=section=" key, adds clip, image and text items to it, and closes
 * each queue with a lookup item. fillIndexEntry and applyVersionInfo write the same fields back
 * into the block of a config text that carries this module's id. Wrapped texts are cached per
 * table until setNames or setDescriptions replaces the table.
 */
package com.sonyericsson.photomate;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * One module's document and config data: name and description strings, installed state,
 * versions, and the section queues parsed from the document.
 */
public final class ModuleDocument {
	
	/**
	 * Stays -1 until set; it forms the module's media path and selects its block in the config.
	 */
	private int moduleId;
	/**
	 * Set once parsing gets past the empty check, and cleared only when setDocument stores a
	 * document.
	 */
	private boolean parsed;
	private String document;
	private boolean active;
	private Hashtable names;
	/**
	 * Null means the cache must be rebuilt; setNames clears it.
	 */
	private Hashtable wrappedNames;
	private Hashtable descriptions;
	private Hashtable wrappedDescriptions;
	private boolean installed;
	private double localVersion;
	private double remoteVersion;
	private boolean marked;
	private TaskQueue[] sections;
	
	public ModuleDocument() {
		moduleId = -1;
		names = new Hashtable();
		installed = false;
		localVersion = 0;
		remoteVersion = 0;
		descriptions = new Hashtable();
		marked = false;
		active = true;
		sections = new TaskQueue[0];
	}
	
	/**
	 * Only the first document is kept; later calls are ignored until reset clears it.
	 */
	public void setDocument(final String content) {
		if (document == null) {
			document = content;
			parsed = false;
		}
	}
	
	public boolean hasDocument() {
		if (document != null) {
			return true;
		}
		return false;
	}
	
	public void setModuleId(final int id) {
		moduleId = id;
	}
	
	public int getModuleId() {
		return moduleId;
	}
	
	public void setNames(final Hashtable localized) {
		names = localized;
		wrappedNames = null;
	}
	
	public String getName(final String field) {
		return (String)names.get(field);
	}
	
	/**
	 * The cache is built for every key on the first call, with that call's font and width; later
	 * calls return those lines even if they pass a different font or width.
	 */
	public String[] getWrappedNames(final String field, 
			final Font font, final int width) {
		if (wrappedNames == null) {
			wrappedNames = new Hashtable();
			for (Enumeration e = names.keys(); e.hasMoreElements(); ) {
				final String key = (String) e.nextElement();
				final String[] wrapped = StringUtils.wrapText((String)names.get(key), 
						width, font, key);
				wrappedNames.put(key, wrapped);
			}
		}
		return (String[]) wrappedNames.get(field);
	}
	
	public void setInstalled(final boolean value) {
		installed = value;
	}
	
	public void reset() {
		clearSections();
		installed = false;
		document = null;
	}
	
	public boolean isInstalled() {
		return installed;
	}
	
	public void setLocalVersion(final double value) {
		localVersion = value;
	}
	
	public void setRemoteVersion(final double value) {
		remoteVersion = value;
	}
	
	/**
	 * Needs both installed and a strictly higher remote version: local 1.0 and remote 1.1 give
	 * true, while equal versions or an uninstalled module give false.
	 */
	public boolean isUpdateNeeded() {
		if (installed) {
			if (remoteVersion > localVersion) {
				return true;
			} 
		}
		return false;
	}
	
	public void setDescriptions(final Hashtable localized) {
		descriptions = localized;
		wrappedDescriptions = null;
	}
	
	/**
	 * Same caching rule as getWrappedNames: the font and width of the first call decide all lines.
	 */
	public String[] getWrappedDescriptions(final String field, 
			final Font font, final int width) {
		if (wrappedDescriptions == null) {
			wrappedDescriptions = new Hashtable();
			for (Enumeration e = descriptions.keys(); e.hasMoreElements(); ) {
				final String key = (String) e.nextElement();
				final String[] wrapped = StringUtils.wrapText((String)descriptions.get(key), 
						width, font, key);
				wrappedDescriptions.put(key, wrapped);
			}
		}
		return (String[]) wrappedDescriptions.get(field);
	}
	
	public void parseSections(final String baseUrl) {
		// A whitespace-only document returns before parsed is set, so a later call tries again; a
		// call after a full parse only logs.
		if ((document != null) && (!parsed)) {
			if (document.trim().length() == 0) {
				// Empty document - stop here. 
				return;
			}
			parsed = true;
			TaskQueue currentSection = null;
			int startIndex = 0;
			final int lbLength = TextConstants.LINE_BREAK_LENGTH;
			// For baseUrl "base/" and moduleId 3 this gives "base/module_3/", the prefix of every
			// media path below.
			final String moduleUrl = baseUrl + "module_" + moduleId + "/";
			// The sections of the document are parsed into items
			// and added to their section queues.
			String sub = document;
			// Skip the leading header lines:
			final int skip = (UiStrings.strings[0].length << 1) + 4;
			for (int i = 0; i < skip; ++i) {
				startIndex = sub.indexOf("\r\n");
				sub = sub.substring(startIndex + lbLength);
			}
			sub = StringUtils.expandPlaceholders(sub);
			// The loop ends when no line break remains, so a final key with no line break after it
			// is not handled.
			while (sub.length() > 0) {
				startIndex = sub.indexOf("\r\n");
				if (startIndex == -1) {
					break;
				}
				final String key = sub.substring(0, startIndex);
				sub = sub.substring(startIndex + "\r\n".length());
				// The queue in progress gets a lookup item with ready false before a new one
				// opens; only the last queue is closed with ready true.
				if (key.equals("=section=")) {
					if (currentSection != null) {
						finishSection(currentSection, false);
						addSection(currentSection);
					}
					currentSection = new TaskQueue(this);
				} else {
					// Text items read their field table, other items the value up to the next "\r\n":
					String value = "";
					Hashtable breakDefinition = null;
					if (key.equals("=header=") || key.equals("=body=")
							|| key.equals("=bullet=")) {
						// The field table is read from the lines that follow, and then 2L lines
						// are skipped to reach the next key; three languages skip six.
						breakDefinition = ConfigParser.parseFields(sub);
						int skipLines = UiStrings.strings[0].length << 1;
						for (int i = 0; i < skipLines; ++i) {
							startIndex = sub.indexOf("\r\n");
							sub = sub.substring(startIndex + lbLength);
						}
					} else {
						// Other keys take exactly one value line; trimming afterwards drops blank
						// lines before the next key.
						startIndex = sub.indexOf("\r\n");
						if (startIndex != -1) {
							value = sub.substring(0, startIndex);
							sub = sub.substring(startIndex + lbLength);
							sub = sub.trim();
						} else {
							value = sub.substring(0, sub.length());
							sub = "";	
						}
					}
					if (key.equals("=header=")) {
						final TableCache t = (TableCache) currentSection.createItem(1);
						t.table = breakDefinition;
						currentSection.add(t);
					} else if (key.equals("=body=")) {
						final WrappedTextItem t = (WrappedTextItem) currentSection.createItem(2);
						t.sourceTexts = breakDefinition;
						currentSection.add(t);
					} else if (key.equals("=bullet=")) {
						final WrappedTextCache t = (WrappedTextCache) currentSection.createItem(9);
						t.sourceTexts = breakDefinition;
						currentSection.add(t);
					} else if (key.equals("=image=")) {
						final String path = moduleUrl + "" + value;
						final ImageEntry t = (ImageEntry) currentSection.createItem(3);
						t.imagePath = path;
						t.loaded = false;
						currentSection.add(t);
					} else if (key.equals("=imageBA=")) {
						// The value holds two file names split at its first space, so "b.jpg
						// a.jpg" gives a before URL and an after URL; with no space, no item is
						// added.
						int sepIndex = value.indexOf(" ");
						if (sepIndex != -1) {
							final String before = value.substring(0, sepIndex);
							final String after = value.substring(sepIndex + 1);
							final String beforeUrl = moduleUrl + "" + before;
							final String afterUrl = moduleUrl + "" + after;
							final ImagePair t = (ImagePair) currentSection.createItem(7);
							t.names = new String[] {beforeUrl, afterUrl};
							t.loaded = false;
							currentSection.add(t);
						}
					} else if (key.equals("=clip=")) {
						final String path = moduleUrl + "" + value;
						final ClipModule t = (ClipModule) currentSection.createItem(5);
						t.setClipUrl(path);
						currentSection.add(t);
					}
				}
			}
			if (currentSection != null) {
				finishSection(currentSection, true);
				addSection(currentSection);
			}
			System.gc();
		} else {
			Log.log("Module id " + moduleId + " parseAll() error. document = null: " 
					+ (document == null));
			Log.log("parsed: " + parsed);
		}
	}
	
	/**
	 * Appends a lookup item with a null table; its ready flag is true only for the section that
	 * closes the document.
	 */
	private static void finishSection(final TaskQueue section, final boolean allElementsParsed) {
		final LookupCache t = (LookupCache) section.createItem(8);
		t.table = null;
		t.ready = allElementsParsed;
		section.add(t);
	}
	
	/**
	 * Reads the whole config, updates this module's block and writes it back as UTF-8; if reading
	 * or decoding fails, nothing is written.
	 */
	public void applyVersionInfo(final String configName) {
		// Write the module's data back into the config file
		String versionInfo = "";
		final ModuleDownloader loader = ModuleDownloader.getInstance();
		try {
			final byte[] versionInfoBytes = loader.readFile(configName);
			versionInfo = new String(versionInfoBytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		versionInfo = fillIndexEntry(versionInfo);
		try {
			loader.writeFile(configName, versionInfo.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String fillIndexEntry(String versionInfo) {
		// Replace the missing data:
		final String idTag = "=id=";
		// The id value starts two characters after "=id=", past the "\r\n", and ends one before
		// the next "\n", which drops the "\r": for "=id=\r\n7\r\n" at p, index0 is p + 6 and
		// index1 is p + 7, giving "7".
		int position = versionInfo.indexOf(idTag);
		int index0 = position + idTag.length() + 2;
		int index1 = versionInfo.indexOf("\n", index0) - 1;
		// Find correct module section, matching Id:
		String modId = versionInfo.substring(index0, index1);
		final String myId = "" + moduleId;
		// Each further search starts after the id just read and stops at an id equal to moduleId
		// or when no tag is left.
		while (position != -1 && !modId.equals(myId)) {
			position = versionInfo.indexOf(idTag, index1);
			index0 = position + idTag.length() + 2;
			index1 = versionInfo.indexOf("\n", index0) - 1;
			modId = versionInfo.substring(index0, index1);
		}
		if (position == -1) {
			// A new id gets its own block at the end of the index, filled in below.
			String languages = "";
			for (int i = 0; i < UiStrings.strings[0].length; i++) {
				languages += "=" + UiStrings.strings[0][i] + "=\r\n\r\n";
			}
			// Fields are then looked up from the start of the new block, whose name and
			// description lines hold one empty value per language code.
			position = versionInfo.length();
			versionInfo += "=module=\r\n=id=\r\n" + myId + "\r\n=name=\r\n" + languages
					+ "=installed=\r\n\r\n=localversion=\r\n\r\n=remoteversion=\r\n\r\n=description=\r\n" + languages;
		}
		if (position != -1) {
			// Name lines are written from "=name=" onward and description lines from
			// "=description=" onward, both within this module's part of the config.
			final int refPosition = 
					versionInfo.indexOf("=name=", position);
			// Fill in the names:
			for (Enumeration e = names.keys(); e.hasMoreElements(); ) {
				final String key = (String) e.nextElement();
				versionInfo = StringUtils.replaceLine(key, 
						(String)names.get(key), versionInfo, refPosition);
			}
			// Fill in installed state
			versionInfo = StringUtils.replaceLine(
					"=installed=", installed + "", versionInfo, position);
			// Fill in local and remote version:
			versionInfo = StringUtils.replaceLine(
					"=localversion=", localVersion + "", versionInfo, position);
			versionInfo = StringUtils.replaceLine(
					"=remoteversion=", remoteVersion + "", versionInfo, position);
			// Fill in the description strings:
			final int descStartIndex = versionInfo.indexOf("=description=", 
					position);
			for (Enumeration e = descriptions.keys(); e.hasMoreElements(); ) {
				final String key = (String) e.nextElement();
				versionInfo = StringUtils.replaceLine(key, 
						(String)descriptions.get(key), versionInfo, descStartIndex);
			}
		}
		return versionInfo;
	}
	
	public void setMarked(final boolean isMarked) {
		marked = isMarked;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	public void markRead(final boolean isRead) {
		active = false;
	}
	
	/**
	 * Active only while installed and before markRead has been called.
	 */
	public boolean isActive() {
		if (installed) {
			return active;
		}
		return false;
	}
	
	public void loadSection(int id) {
		if (0 < sections.length) {
			sections[0].start();
		} else {
			System.err.println("loadSection: could not load section " + 0 + ", not parsed yet");
		}
	}
	
	public void startSections() {
		for (int i = 0; i < sections.length; ++i) {
			sections[i].start();
		}
	}
	
	public void stopSections() {
		for (int i = 0; i < sections.length; ++i) {
			sections[i].stop();
		}
	}
	
	/**
	 * Stops every section except the first, which keeps running.
	 */
	public void stopExtraSections() {
		for (int i = 1; i < sections.length; ++i) {
			sections[i].stop();
		}
	}
	
	/**
	 * Each queue is stopped before it is cleared; the array is then replaced by an empty one, so
	 * getSectionCount returns 0.
	 */
	public void clearSections() {
		for (int i = 0; i < sections.length; ++i) {
			sections[i].stop();
			sections[i].clear();
			sections[i] = null;
		}
		sections = new TaskQueue[0];
	}
	
	public boolean isSectionLoaded(int id) {
		if (0 < sections.length) {
			return sections[0].isStarted();
		}
		return false;
	}
	
	/**
	 * Returns null for an id at or past the end; a negative id throws.
	 */
	public TaskQueue getSection(int id) {
		if (id < sections.length) {
			return sections[id];
		}
		return null;
	}
	
	/**
	 * Copies into an array one slot longer, so sections keep the order they were parsed in; old
	 * slots are nulled as they are copied.
	 */
	private void addSection(final TaskQueue section) {
		final TaskQueue[] newSections = new TaskQueue[sections.length + 1];
		for (int i = 0; i < sections.length; ++i) {
			newSections[i] = sections[i];
			sections[i] = null;
		}
		newSections[newSections.length - 1] = section;
		sections = newSections;
	}

	public int getSectionCount() {
		return sections.length;
	}
	
}
