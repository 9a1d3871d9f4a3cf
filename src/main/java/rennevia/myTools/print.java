/*
 * Collects three static helper methods, each callable without creating an instance.
 */
package rennevia.myTools;

public class print {

	public static void string(String content) {
	}

	public static void object(Object content) {
	}

	public static void memory() {
	}
}
