/*
 * Holds integer resource id constants, grouped into nested classes that match the prefix in each
 * constant's name. Nothing here runs any code; callers read the values directly, for example
 * Ids7f02.ID_7F020000. EmptyIds declares no members, and Ids7f03 has a single constant.
 */
package cn.uc.gamesdk.sa.plugin.init;

public final class ResourceIds {
	public static final class EmptyIds {

	}

	/**
	 * Each constant's value is a plain decimal literal, and within a group the numbers run in
	 * steps of one.
	 */
	public static final class Ids7f02 {
		public static final int ID_7F020000 = 2130837504;
		public static final int ID_7F020001 = 2130837505;
		public static final int ID_7F020002 = 2130837506;
		public static final int ID_7F020003 = 2130837507;
		public static final int ID_7F020004 = 2130837508;
		public static final int ID_7F020005 = 2130837509;
	}

	public static final class Ids7f05 {
		public static final int ID_7F050000 = 2131034112;
		public static final int ID_7F050002 = 2131034114;
		public static final int ID_7F050001 = 2131034113;
		public static final int ID_7F050003 = 2131034115;
		public static final int ID_7F050004 = 2131034116;
		public static final int ID_7F050005 = 2131034117;
		public static final int ID_7F050006 = 2131034118;
	}

	public static final class Ids7f03 {
		public static final int ID_7F030000 = 2130903040;
	}

	public static final class Ids7f04 {
		public static final int ID_7F040000 = 2130968576;
		public static final int ID_7F040001 = 2130968577;
	}
}
