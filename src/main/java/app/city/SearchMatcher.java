/*
 * Normalizes search queries and tests whether a string can be spelled by prefixes of the query's
 * space-separated words, taken in order. matches2 checks the first character, then matchFrom
 * greedily consumes each word's prefix and pushes a row of (word index, matched length, last
 * matched offset) into matchTable. backtrack shortens or pops the latest row and retries the next
 * word from the freed position. matchCount is the stack depth shared by all three methods.
 */
package app.city;

import com.teltario.deskclock.PrefsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMatcher {

	/**
	 * Column indexes into each matchTable row.
	 */
	private int rowSlot = 0;
	private int lengthSlot = 1;
	private int offsetSlot = 2;

	private int matchTable[][];
	private int matchCount;
	private int patternLength;

	public static boolean isLatin(String q) {

		String n = normalizeQuery(q);

		if (n == null || n == "")
			return true;

		Pattern p = Pattern.compile("[a-zA-Z]*");
		Matcher mat = p.matcher(n);
		return mat.matches();
	}

	public static boolean isChineseLocale() {
		return PrefsUtil.locale.getLanguage().equals("zh");
	}

	/**
	 * Drops spaces and apostrophes and lowercases the result, so "O'Neil Town" becomes
	 * "oneiltown"; null is returned unchanged.
	 */
	public static String normalizeQuery(String q) {

		if (q != null && q != "") {
			String trim = "";

			if (q.length() == 0)
				return trim;

			// A leading space is trimmed before the words are joined.
			if (q.charAt(0) == ' ')
				q = q.trim();

			String[] words = q.split(" ");

			for (int i = 0; i < words.length; i++) {

				String[] apo = words[i].split("'");

				for (int j = 0; j < apo.length; j++) {
					trim = trim + apo[j];
				}

			}

			q = trim.toLowerCase();
		}

		return q;

	}

	public void reset() {
		for (int i = 0; i < patternLength; i++) {
			matchTable[i][rowSlot] = 0;
			matchTable[i][lengthSlot] = 0;
			matchTable[i][offsetSlot] = 0;
		}
		matchCount = 0;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public boolean matches2(String str, String pat) {

		String[] patterns = pat.split(" ");

		matchTable = new int[patterns.length][3];

		if (str.charAt(0) != patterns[0].charAt(0))
			return false;

		reset();
		patternLength = matchCount;
		// Example: for "newyork" against "new york", word 0 consumes "new" and a row (0, 3, 2) is
		// pushed. Word 1 then reaches the end of the string, so the call returns true.
		return matchFrom(str, 1, patterns, 0, 1);
	}

	public boolean matchFrom(String str, int sOff, String[] patterns, int pRow,
			int pOff) {
		if (pRow < patterns.length) {
			while (sOff < str.length()) {
				if (pRow == patterns.length) {
					return backtrack(str, patterns);
				}
				while (pOff < patterns[pRow].length()
						&& str.charAt(sOff) == patterns[pRow].charAt(pOff)) {
					pOff++;
					sOff++;
					if (sOff == str.length()) {
						matchCount++;
						return true;
					}
				}
				if (pOff == 0) {
					return backtrack(str, patterns);
				}
				matchTable[matchCount][rowSlot] = pRow;
				matchTable[matchCount][lengthSlot] = pOff;
				matchTable[matchCount][offsetSlot] = (sOff - 1);
				matchCount += 1;
				pRow++;
				pOff = 0;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A row of length 1 is popped. A longer row gives back its last character, and if that leaves
	 * length 1 it is popped too, before matching resumes from the given-back offset with the next
	 * word. An empty stack returns false.
	 */
	public boolean backtrack(String str, String[] patterns) {
		while (matchCount > 0) {
			if (matchTable[(matchCount - 1)][lengthSlot] == 1) {
				matchCount -= 1;
				matchTable[matchCount][rowSlot] = 0;
				matchTable[matchCount][lengthSlot] = 0;
				matchTable[matchCount][offsetSlot] = 0;
			} else {
				int lastMatchRow = matchTable[(matchCount - 1)][rowSlot] + 1;
				int lastMatchOff = matchTable[(matchCount - 1)][offsetSlot];
				matchTable[(matchCount - 1)][offsetSlot] -= 1;
				matchTable[(matchCount - 1)][lengthSlot] -= 1;
				if (matchTable[(matchCount - 1)][lengthSlot] == 1) {
					matchCount -= 1;
					matchTable[matchCount][rowSlot] = 0;
					matchTable[matchCount][lengthSlot] = 0;
					matchTable[matchCount][offsetSlot] = 0;
				}
				if (matchFrom(str, lastMatchOff, patterns, lastMatchRow, 0)) {
					return true;
				}
			}
		}

		return false;
	}
}
