/*
 * Static switches: logs and network follow BuildSettings, while trace and cheats are fixed off in
 * the static initializer.
 */
package unnamed;

public final class FeatureFlags{
	
		public static final boolean enableLogs = BuildSettings.logsEnabled;
		
		public static final boolean enableTrace;
		
		public static final boolean enableCheats;
		
		public static final boolean enableNetwork;
		
		static {
			enableTrace = false;
			enableCheats = false;
			enableNetwork = BuildSettings.networkEnabled;
		}
	}
